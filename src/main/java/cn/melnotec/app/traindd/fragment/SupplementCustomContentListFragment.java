/*
 * Shows a list of CustomDetailSupplement entries, with an empty-state view when the list is empty.
 * setData binds an adapter to an initially empty list, and the host then pushes rows through
 * updateData or picks the empty-state look through setNoData.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CustomSupplementAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SupplementCustomContentListFragment extends BaseFragment {
	
	private final static String TAG = "AddCustomContentListFragment";
	
	@ViewInject(R.id.lv_custom_detail_supplement)
	private ListView  lvSupplement;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	
	private CustomSupplementAdapter customSupplementAdapter;
	/**
	 * 专属定制集合
	 */
	private List<CustomDetailSupplement> customLists;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_custom_supplement_list, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}
	
	

	@Override
	protected void setData() {
		try {
			// ListViewEmptyUtils is given lvSupplement here, which is what lets setNoData change
			// the list's empty view.
			listViewEmptyUtils = new ListViewEmptyUtils(context, lvSupplement);
			customLists = new ArrayList<CustomDetailSupplement>();
			customSupplementAdapter = new CustomSupplementAdapter(context, customLists);
			lvSupplement.setAdapter(customSupplementAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		
	}
	
	
	/**
	 * Replaces the adapter's rows. The adapter exists only after onCreateView has run setData, so
	 * calling this earlier fails with a null adapter.
	 */
	public void updateData(List<CustomDetailSupplement> customLists) {
		customSupplementAdapter.updateData(customLists);
	}

	
	/**
	 * Only flag 1 shows the "no supplements yet" text with the no_data image; any other value
	 * shows just the no_network image.
	 */
	public void setNoData(int flag){
		if (flag == 1) {
			listViewEmptyUtils.setEmptyTextAndImage("该专属定制，还没有发布补充哟，请随时关注哟。", R.drawable.no_data);
		}else{
			listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
		}
	}

}
