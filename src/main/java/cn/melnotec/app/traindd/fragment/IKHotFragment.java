/*
 * Shows two grids of popular items, hot categories and hot test papers, from one server request
 * made in setData. The reply returns through handler to hotResultHandle. For each row of the
 * reply, showCategorys reads its "tlst" list and showTestPaper reads its "elst" list, and each
 * adds to its own backing list before refreshing its own adapter. Tapping either grid opens
 * StartAnswerActivity; the "page" extra is 0 for a category and 1 for a test paper, and the other
 * extras differ to match.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.adapter.TestPaperGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门
 * 
 */
public class IKHotFragment extends BaseFragment {

	private static final String TAG = "IKHotFragment";
	/**
	 * Latest parsed server reply, stored by handler just before hotResultHandle reads it.
	 */
	private Map<String, Object> hotResult;
	private static final int FLAG_REQUEST_HOT_LIST = 12;

	/**
	 * Backing list of the category grid; its position indexes match gvCategory's taps.
	 */
	private List<CommonSelect> hotCategorys;
	private TestPaperGridViewAdapter ikCategoryAdapter;
	List<List<CommonSelect>> childData = new ArrayList<List<CommonSelect>>();

	/**
	 * Backing list of the test-paper grid, filled from "elst" entries.
	 */
	private List<CommonSelect> hotTestPapers;
	private TestPaperGridViewAdapter testPageAdapter;

	@ViewInject(R.id.gv_hot_category)
	private GridView gvCategory;

	@ViewInject(R.id.gv_hot_testpaper)
	private GridView gvTestPaper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_ik_hot, container,
					false);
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
			hotCategorys = new ArrayList<CommonSelect>();
			ikCategoryAdapter = new TestPaperGridViewAdapter(context,
					hotCategorys);
			gvCategory.setAdapter(ikCategoryAdapter);

			hotTestPapers = new ArrayList<CommonSelect>();
			testPageAdapter = new TestPaperGridViewAdapter(context,
					hotTestPapers);
			gvTestPaper.setAdapter(testPageAdapter);

			loadData(FLAG_REQUEST_HOT_LIST);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void addListeners() {
		try {
			gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CommonSelect select = hotCategorys.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("ccode", select.getKey());
					bundle.putString("cname", select.getValue());
					// page 0 marks a category start; the paper grid below sends 1 with
					// testid/testname instead of ccode/cname.
					bundle.putInt("page", 0);
					enterPage(StartAnswerActivity.class, bundle);
				}
			});

			gvTestPaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CommonSelect select = hotTestPapers.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("testid", select.getKey());
					bundle.putString("testname", select.getValue());
					bundle.putInt("page", 1);
					enterPage(StartAnswerActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(int requestCode) {
		try {
			HttpUtils http = new HttpUtils();
			// Cached GET replies expire after five seconds.
			http.configCurrentHttpCacheExpiry(1000 * 5);
			RequestParams params = RequestUtils.getRequestParams();
			// Only FLAG_REQUEST_HOT_LIST sends a request; any other code does nothing.
			switch (requestCode) {
			case FLAG_REQUEST_HOT_LIST:
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_IK_HOT, params,
						new MyHttpRequestCallBack(handler,
								FLAG_REQUEST_HOT_LIST));
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);

		}
	}

	// ================================================ RESPONSE DATA HANDLE
	@SuppressWarnings("unchecked")
	protected void hotResultHandle() {
		try {
			if (null != hotResult && !"".equals(hotResult)
					&& "1".equals(hotResult.get("code"))) { // 如果code等于1说明数据加载成功
				Map<String, Object> data = (Map<String, Object>) hotResult
						.get("data");

				List<Map<String, Object>> rows = (List<Map<String, Object>>) data
						.get("Rows");
				// Each row can add to both grids, so two rows each carrying "tlst" entries are
				// combined into one category grid.
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> item = rows.get(i);
					showCategorys(item);
					showTestPaper(item);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void showCategorys(Map<String, Object> item) {

		// Each "tlst" entry holds its data under "properties"; "code" becomes the key and "name"
		// the label.
		List<Map<String, Object>> hotlist = (List<Map<String, Object>>) item
				.get("tlst");

		if (null != hotlist && hotlist.size() > 0) {
			Map<String, Object> mapHotlist;
			for (int j = 0; j < hotlist.size(); j++) {
				mapHotlist = (Map<String, Object>) hotlist.get(j).get(
						"properties");
				CommonSelect select = new CommonSelect();
				select.setKey(StringUtils.toString(mapHotlist.get("code")));
				select.setValue(StringUtils.toString(mapHotlist.get("name")));
				hotCategorys.add(select);
			}
			// The adapter is refreshed only when this row added categories; an empty or missing
			// "tlst" leaves the grid unchanged.
			ikCategoryAdapter.updateData(hotCategorys);
		}
	}

	@SuppressWarnings("unchecked")
	private void showTestPaper(Map<String, Object> item) {
		List<Map<String, Object>> hotlist = (List<Map<String, Object>>) item
				.get("elst");

		if (null != hotlist && hotlist.size() > 0) {
			Map<String, Object> mapHotlist;
			for (int j = 0; j < hotlist.size(); j++) {
				mapHotlist = (Map<String, Object>) hotlist.get(j).get(
						"properties");
				CommonSelect select = new CommonSelect();
				// Test papers are keyed by "id", not "code", and the key is later passed as
				// testid.
				select.setKey(StringUtils.toString(mapHotlist.get("id")));
				select.setValue(StringUtils.toString(mapHotlist.get("name")));
				hotTestPapers.add(select);
			}
			testPageAdapter.updateData(hotTestPapers);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_HOT_LIST:
					// A null obj is passed on as well, and hotResultHandle's null check then skips
					// it.
					hotResult = (Map<String, Object>) msg.obj;
					if (null != hotResult) {
						LogUtil.i(TAG, hotResult.toString());
					}
					hotResultHandle();
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
}
