/*
 * Shows a short list of experience topics under a detail page and lets the user open one or open
 * the full list. setData parses the arguments, binds an empty topics list to the adapter and calls
 * loadData. onResume calls loadData again, so the list is refetched every time the fragment
 * resumes. The response goes from the callback to the handler, then to topPicResultResultHandle,
 * which refills topics and updates the adapter or hides the section. A row opens topic detail for
 * a result, and the "more" text opens the full experience list.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.DetailMoreExperienceListActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.TopicCommentNewListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailExperienceListFragment extends BaseFragment  {
	private static final String TAG = "DetailExperienceListFragment";
	/**
	 * msg.what value posted by MyHttpRequestCallBack and matched by the handler switch.
	 */
	private static final int FLAG_REQUEST_EXPERIENCE_LIST = 10;
	@ViewInject(R.id.tv_detail_more_experience)
	private TextView tvMoreExperience;
	@ViewInject(R.id.lv_detail_experience)
	private ListView lvExperienceList;
	@ViewInject(R.id.ll_detail_experience)
	private LinearLayout llDetailExperience;
	/**
	 * Shared with topicAdapter and read by position in the row click handler, so both always see
	 * the same order.
	 */
	private List<Topic> topics;
	private TopicCommentNewListViewAdapter topicAdapter;
	private Map<String, Object> topicResult;
	private String categorypcode;
	/** 判断从哪个页面进入 */
	private int frompage;
	@ViewInject(R.id.tvrelate)
	private TextView tvName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try { 
			thisView = inflater.inflate(R.layout.detail_correlation_experience, container, false);
			init();
			// setData must run before addListeners because addListeners registers callbacks on
			// topicAdapter, which setData creates.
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
			// 接收上个acitivity传递过来的数据
			Bundle bundle = getArguments(); // 从activity传过来的Bundle
			parseBundle(bundle);
			// A fresh list is created here and then refilled in place by the result handler.
			topics = new ArrayList<Topic>();
			// 初始化适配器
			topicAdapter = new TopicCommentNewListViewAdapter(context, topics, true);
			// 设置数据适配器
			lvExperienceList.setAdapter(topicAdapter);
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the first display sends a second request as well.
		// Later resumes, such as returning from topic detail, refresh the list.
		loadData();
	}

	@Override
	protected void addListeners() {
		try {
			// 查看更多经验
			tvMoreExperience.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入更多经验列表
					Bundle initValues = new Bundle();
					initValues.putString("categorypcode", categorypcode);
					// The more-list page receives the category code with experienceid fixed to
					// "0", matching the raidersid sent by loadData.
					initValues.putString("experienceid", "0");
					enterPage(DetailMoreExperienceListActivity.class, initValues);

				}
			});
			lvExperienceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 进入话题详情
					Bundle bundle = new Bundle();
					// The position indexes topics, the same list the adapter shows, so the id
					// belongs to the tapped row.
					bundle.putString("raidersid", topics.get(position).getId());
					bundle.putInt("position", position);
					enterPageForResult(TopicDetailActivity.class, bundle, 4097);
				}
			});
			topicAdapter.setCustomItemClickListener(new cn.melnotec.app.traindd.adapter.TopicCommentNewListViewAdapter.ItemClickListener() {

				@Override
				public void zanClick(int position) {

				}

				@Override
				public void pingLunClick(int position) {

				}

				@Override
				public void deleteClick(int position) {

				}

				@Override
				public void categoryTwoClick(String categorytwo, int position) {

				}

				@Override
				public void categoryThereClick(String categoryname, int position) {

				}

				@Override
				public void categoryOneClick(String categoryName, int position) {
				}

				@Override
				public void caiClick(int position) {

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Copies only the keys that are present; a missing categorypcode stays null, and loadData then
	 * omits that query parameter.
	 */
	private void parseBundle(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey("categorypcode")) {
				categorypcode = bundle.getString("categorypcode");
			}
			if (bundle.containsKey("frompage")) {
				frompage = bundle.getInt("frompage");
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// 设置500ms内读取缓存
		http.configCurrentHttpCacheExpiry(500);
		// 创建RequestParams请求
		RequestParams params = RequestUtils.getRequestParams();
		// Requests the first page of two rows with raidersid "0"; the category filter is added
		// only when a code was passed in.
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("raidersid", "0");
		if (!StringUtils.isEmpty(categorypcode)) {
			params.addQueryStringParameter("categorypcode", categorypcode);
		}
		params.addQueryStringParameter("pageRows", "2");
		// 发起经验列表的请求
		http.send(HttpMethod.GET, RequestConstant.REQUEST_OTHER_EXPERIENCE_LIST_URL, params, new MyHttpRequestCallBack(handler,
				FLAG_REQUEST_EXPERIENCE_LIST));

	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// The response map is stored in topicResult because the result method reads that
				// field.
				case FLAG_REQUEST_EXPERIENCE_LIST:
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, "experienceResult" + topicResult.toString());
					}
					topPicResultResultHandle();
					break;

				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void topPicResultResultHandle() {
		try {
			if (topicResult != null && !"".equals(topicResult)) {
				// Only code "1" counts as success; any other code, or a null response, hides the
				// experience section.
				if ("1".equals(topicResult.get("code"))) {// 请求成功
					Map<String, Object> data = (Map<String, Object>) topicResult.get("data");
					// Clearing first means a resume-triggered reload replaces the rows instead of
					// appending to them.
					topics.clear();
					// 共几条数据
					int total = StringUtils.toInt(data.get("Total"));
					// Visibility follows Total rather than the row count, so Total 0 hides the
					// section even though the loop still runs over Rows.
					if (total == 0) {
						llDetailExperience.setVisibility(View.GONE);
					} else {
						llDetailExperience.setVisibility(View.VISIBLE);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Topic topic = new Topic();

						topic.setId(StringUtils.toString(map.get("id")));
						topic.setContent(StringUtils.toString(map.get("content")));
						topic.setTitle(StringUtils.toString(map.get("title")));
						topic.setNickName(StringUtils.toString(map.get("nickname")));
						topic.setAgreeNum(StringUtils.toString(map.get("zans")));
						topic.setIsCai(StringUtils.toString(map.get("iscai")));
						topic.setIsHot(StringUtils.toString(map.get("ishot")));
						topic.setCaiNum(StringUtils.toString(map.get("cais")));
						topic.setIsTop(StringUtils.toString(map.get("istop")));
						topic.setCommentNum(StringUtils.toString(map.get("reviews")));
						topic.setBrowseNum(StringUtils.toString(map.get("browses")));
						// Image URLs come as comma-separated strings. Each icon becomes a Picture,
						// and the sicon at the same index is attached only if one exists. For
						// example, icon "a,b" with sicon "x" gives two pictures, and only the
						// first has a sicon.
						List<String> icons = StringUtils.splitByComma(StringUtils.toString(map.get("icon")));
						List<String> sicons = StringUtils.splitByComma(StringUtils.toString(map.get("sicon")));
						topic.setCatergoryNameList(StringUtils.splitByComma(StringUtils.toString(map.get("categorycname"))));
						topic.setCategoryccode(StringUtils.splitByComma(StringUtils.toString(map.get("categoryccode"))));
						topic.setUcode(StringUtils.toString(map.get("createucode")));
						// Category labels are turned off for every topic in this short list.
						topic.setShowCategoty(false);
						topic.setIsGuest(StringUtils.toString(map.get("isjb")));
						if (icons != null) {
							List<Picture> list1 = new ArrayList<Picture>();
							for (int j = 0; j < icons.size(); j++) {
								Picture p = new Picture();
								p.setIcon(icons.get(j));
								if (sicons != null && sicons.size() > j) {
									p.setSicon(sicons.get(j));
								}
								list1.add(p);
							}
							topic.setLists(list1);
						}
						topics.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topics.size());

					// Hands the refilled list to the adapter so the ListView redraws.
					topicAdapter.updateData(topics);
				} else {// 请求失败

					llDetailExperience.setVisibility(View.GONE);
				}
			} else {
				llDetailExperience.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}


}
