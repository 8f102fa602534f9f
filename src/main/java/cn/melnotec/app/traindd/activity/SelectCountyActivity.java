/*
 * Lists the areas of one city and reports the one the user taps. setData reads "city" from the
 * "initValues" bundle and asks CommonBiz for that city's areas by its code; the click listener
 * reads the tapped row back from the same adapter.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.City;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 选择县级
 */
public class SelectCountyActivity extends BaseBackActivity {
	/**
	 * Lists the areas of the city passed in. The choice is sent as a
	 * "cn.melnotec.traindd.select.county" broadcast, not through setResult, so the caller must
	 * register a receiver for that action.
	 */
	private static final String TAG = "SelectCountyActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft; // 返回按钮
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle; // 标题
	@ViewInject(R.id.lv_select_county)
	private ListView lvCounty;
	// 工具类
	private CommonBiz commonBiz;
	// 适配器
	private SelectSortListViewAdapter countyAdapter;
	private City city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_select_county);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		this.tvTitle.setText(R.string.select_county_title);
		this.commonBiz = new CommonBiz(this.context);
		Bundle bundle = this.getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("city"))
				city = (City) bundle.getSerializable("city");
		}
		// city comes only from the "city" key, so the caller must supply it.
		List<CommonSelect> areas = commonBiz.getAreas(city.getCode());
		// The adapter is set only when areas exist; with none the list has no rows to tap, so
		// countyAdapter is never read.
		if (areas != null && areas.size() > 0) {
			countyAdapter = new SelectSortListViewAdapter(context, areas);
			lvCounty.setAdapter(countyAdapter);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			lvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CommonSelect item = countyAdapter.getItem(position);
					Intent intent = new Intent();
					// Both the area's key and value and the city's name and code are sent, so the
					// receiver gets the full pick without a lookup.
					intent.putExtra("value", item.getValue());
					intent.putExtra("key", item.getKey());
					intent.putExtra("cityName", city.getName());
					intent.putExtra("cityCode", city.getCode());
					intent.setAction("cn.melnotec.traindd.select.county");
					sendBroadcast(intent);
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

}
