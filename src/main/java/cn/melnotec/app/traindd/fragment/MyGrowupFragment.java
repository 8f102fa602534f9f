/*
 * Builds the "my growth" screen, which shows the child's stage tags, a few questions, up to two
 * mentors, a grouped topic list and two same-age preview images. setData fills the header from
 * cached profile values in biz and requests the child's stage, and that stage result fires six
 * more requests keyed by the stage id. Every request posts its parsed map back to one Handler,
 * which stores the map in a field and calls the matching parse method; each parse method then
 * rebuilds its own part of the layout. A login broadcast re-fetches the member profile, rewrites
 * the header and starts the stage request again.
 */
package cn.melnotec.app.traindd.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.AnwserListActivity;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.activity.MyGrowSamilerActivity;
import cn.melnotec.app.traindd.activity.SunBabyListActivity;
import cn.melnotec.app.traindd.activity.TeacherDetailActivity;
import cn.melnotec.app.traindd.activity.TeacherListActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.GrowMangeListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的成长
 */
public class MyGrowupFragment extends BaseFragment {
	protected static final String TAG = "MyGrowupFragment";
	/**
	 * Each request code serves twice: it picks the request in loadData and it is the Message.what
	 * under which the handler expects that result. Codes 101 and 102, used only as literals in the
	 * handler, show and hide the progress dialog and must not collide with these values.
	 */
	public static final int REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE = 5;// 话题列表返回
	public static final int REQUEST_CHILDRENID_RESULT_HANDLE = 6;// 阶段信息返回
	private static final int REQUEST_ANWSER_RESULT_HANDLE = 3;// 运营问答
	public static final int REQUEST_TEACHER_RESULT_HANDLE = 4;// 导师返回
	private static final int REQUEST_ACTIVITY_RESULT_HANDLE = 8;// 我的标签
	private static final int REQUEST_SAMEAGE_HOT_RESULT_HANDLE = 9;// 同龄圈第二张图片
	private static final int REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE = 10;// 同龄圈第一张图片
	private static final int REQUEST_MY_RESULT_HANDLE = 11;// 重新获取个人信息

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.iv_my_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.tv_child_age)
	private TextView tvAge;
	@ViewInject(R.id.tv_desc)
	private TextView tvDesc;
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	@ViewInject(R.id.iv_new_start)
	private ImageView ivNewStart;// 重新开始
	@ViewInject(R.id.lv_detail_like)
	private ListView lv_detail_like;// 话题列表
	@ViewInject(R.id.relative_simaler)
	private RelativeLayout relative_simaler;// 我的标签
	@ViewInject(R.id.ll_detail_experience)
	private LinearLayout relative_anwser;// 经验回答
	@ViewInject(R.id.ll_detail_sameage)
	private LinearLayout relative_sameage;// 同年龄段
	@ViewInject(R.id.ll_detail_teacher)
	private LinearLayout relative_teacher;// 导师
	@ViewInject(R.id.ll_question_container)
	private LinearLayout ll_question_container;// 问答
	@ViewInject(R.id.ll_teacher_container)
	private LinearLayout ll_teacher_container;// 导师
	@ViewInject(R.id.ll_tolable)
	private LinearLayout ll_tolable;// 标签背景
	@ViewInject(R.id.iv_new_start)
	private ImageView ivsame2;// 同宝宝
	@ViewInject(R.id.iv_person_icon)
	private ImageView ivsame1;// 同宝宝
	@ViewInject(R.id.ll_same_age)
	private LinearLayout ll_same_age;// 同宝宝
	@ViewInject(R.id.tv_childlabel)
	private TextView tv_label;// 标签
	@ViewInject(R.id.ll_age)
	private LinearLayout ll_age;

	/**
	 * Null until the stage result arrives; every follow-up request and most click bundles read it,
	 * so taps before that send a null stage id.
	 */
	private String childID;// 孩子所处阶段的id
	private Topic topic;
	/**
	 * Each result map below holds the latest raw response for one request; the handler writes it
	 * and the matching parse method reads it right away.
	 */
	private Map<String, Object> activityResult;
	public Map<String, Object> childIdResult;
	private Map<String, Object> topicResult;
	private List<Topic> topicsList;
	private Map<String, Object> answerResult;
	private Map<String, Object> teacherResult;
	private List<Question> topAwsers;// 话题问答
	private List<Teacher> teachers;// 导师
	/**
	 * Copies of biz.getGrowBirthday() and biz.getGrowSex(), sent with the stage request and passed
	 * on to several detail pages; they are refreshed after every profile reload.
	 */
	private String birthday;
	private String sex;
	private ArrayList<Picture> picList;
	private Map<String, Object> sameAgeResult;
	private Map<String, Object> sameHotResult;
	private List<Topic> sameAgeTopicList;
	private List<Topic> sameHotTopicList;
	private Map<String, Object> myMessageResult;
	/**
	 * Bound to topList in setData; topicResultHandle refills that list and pushes it through
	 * updateData.
	 */
	private GrowMangeListViewAdapter growMangeListViewAdapter;
	/**
	 * Flattened rows of the grouped topic list, in server order, and the list that item clicks
	 * index by position.
	 */
	private List<Topic> topList;
	private String courseid;
	private String stage_name;
	private String nickname;
	private String icon;

	/**
	 * Avatar style: rounded corners of 75dp converted to pixels, cached in memory and on disk,
	 * with default icons for loading, empty URI and failure.
	 */
	private DisplayImageOptions options;
	/**
	 * Same placeholders and caching as options but without rounding, used for the same-age preview
	 * images.
	 */
	private DisplayImageOptions options1;
	/**
	 * Created in setData before message 101 is posted, since the handler's show and dismiss cases
	 * dereference it.
	 */
	private DialogLoad progressDialog;

	// 获取登录状态的返回，刷新页面
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login action reaches this receiver, because setData registers it with a
			// filter for that one action.
			String action = intent.getAction();
			// A login re-fetches the profile; myMessageResultHandle then reloads the stage and all
			// dependent sections.
			if ("cn.melnotec.traindd.login".equals(action)) {
				loadData(REQUEST_MY_RESULT_HANDLE);
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that created the fragment, so every parse method below may touch
		// views directly.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Shows the dialog at most once, however many times 101 is sent.
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				// Every parse method except myMessageResultHandle sends 102 first, so the first
				// result to come back hides the dialog even while other requests are still
				// pending.
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					// The cast assumes the callback posts a Map; a null map is still passed on,
					// and each parse method checks for it itself.
					activityResult = (Map<String, Object>) msg.obj;
					if (activityResult != null) {
						LogUtil.i(TAG, "activityResult--孩子标签信息" + activityResult.toString());
					}
					resultHandle();
					break;
				case REQUEST_CHILDRENID_RESULT_HANDLE:
					childIdResult = (Map<String, Object>) msg.obj;
					if (childIdResult != null) {
						LogUtil.i(TAG, "childIdResult--阶段信息查询" + childIdResult.toString());
					}
					childResultHandle();
					break;
				case REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE:
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, "topicResult--话题列表" + topicResult.toString());
					}
					topicResultHandle();
					break;

				case REQUEST_ANWSER_RESULT_HANDLE:
					answerResult = (Map<String, Object>) msg.obj;
					if (answerResult != null) {
						LogUtil.i(TAG, "answerResult--问答列表" + answerResult.toString());
					}
					anwserResultHandle();
					break;
				case REQUEST_TEACHER_RESULT_HANDLE:
					teacherResult = (Map<String, Object>) msg.obj;
					if (teacherResult != null) {
						LogUtil.i(TAG, "teacherResult---老师列表" + teacherResult.toString());
					}

					teacherResultHandle();
					break;
				case REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE:
					sameAgeResult = (Map<String, Object>) msg.obj;
					if (sameAgeResult != null) {
						LogUtil.i(TAG, "sameAgeResult--同龄圈第一张图片" + sameAgeResult.toString());
					}
					sameAgeTopicListHandle();
					break;
				case REQUEST_SAMEAGE_HOT_RESULT_HANDLE:
					sameHotResult = (Map<String, Object>) msg.obj;
					if (sameHotResult != null) {
						LogUtil.i(TAG, "sameHotResult--同龄圈第二张图片" + sameHotResult.toString());
					}
					sameHotResultHandle();
					break;
				case REQUEST_MY_RESULT_HANDLE:
					myMessageResult = (Map<String, Object>) msg.obj;
					if (myMessageResult != null) {
						LogUtil.i(TAG, "myResult" + myMessageResult.toString());
					}
					myMessageResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// thisView is the field that onCreateView returns, and it is returned even when setup
			// throws partway.
			thisView = inflater.inflate(R.layout.activity_my_growup, container, false);
			init();
			setData();
			// Must run after setData, which creates growMangeListViewAdapter; the list listeners
			// are attached to that adapter.
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			btnLeft.setVisibility(View.INVISIBLE);
			tvTitle.setText("我的成长");
			// The dialog needs a context, so it is built here and not at field initialisation.
			progressDialog = new DialogLoad(context);
			// Posted, not run at once, so the dialog appears on the next pass of the message loop.
			handler.sendEmptyMessage(101);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default2).showImageOnFail(R.drawable.usericon_default)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 75))).build();
			options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default2).showImageOnFail(R.drawable.usericon_default)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			// 注册登录广播接收者
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			// Unregistered in onDestroy; each registration here needs that one matching
			// unregister.
			context.registerReceiver(receiver, filter);
			
			//显示标签内容
			String flag = biz.getGrowFlag();
			// Flag "1" builds the line from the parent's sex, the child's sex and the age; "2"
			// from the grow sex and the age; "0" shows a prompt; any other value leaves the text
			// unchanged.
			if ("1".equals(flag)) {// 如果是家长填写的标签则进行显示
				String parentsex = biz.getMySex();
				String parent = "";
				if ("1".equals(parentsex)) {
					parent = "宝爸";
				} else if ("2".equals(parentsex)) {
					parent = "宝妈";
				}
				String childsex = biz.getChildSex();
				String child = "";
				if ("1".equals(childsex)) {
					child = "男孩";
				} else if ("2".equals(childsex)) {
					child = "女孩";
				}

				// Example: parent sex "2" and child sex "1" give "宝妈  男孩  " followed by whatever
				// StringUtils.getAge returns for the grow birthday; an unknown sex code leaves an
				// empty part between the spaces.
				tvAge.setText(parent + "  " + child + "  " + StringUtils.getAge(biz.getGrowBirthday()));
			} else if ("2".equals(flag)) {// 如果是孩子填写的标签
				String childsex = biz.getGrowSex();
				String child = "";
				if ("1".equals(childsex)) {
					child = "男孩";
				} else if ("2".equals(childsex)) {
					child = "女孩";
				}
				tvAge.setText(child + "  " + StringUtils.getAge(biz.getGrowBirthday()));

			} else if ("0".equals(flag)) {// 如果是没有填写标签
				tvAge.setText("点击头像完善成长信息");
			}
			//重新赋值
			birthday = biz.getGrowBirthday();
			sex = biz.getGrowSex();
			//如果是未登录状态则显示天天提升网友
			if (StringUtils.isEmpty(biz.getUcode())) {
				tvName.setText("天天提升网友");
			} else {
				tvName.setText(biz.getNickName());
			}
			biz.getUserhttpicon();
		    LogUtil.i(TAG, "icon---"+ biz.getUsericon());
			imageLoader.displayImage(biz.getUserhttpicon(), ivIcon, options);
			// All lists are created once here and later only cleared and refilled, so the adapter
			// and the listeners keep the same references.
			topAwsers = new ArrayList<Question>();
			teachers = new ArrayList<Teacher>();
			topList = new ArrayList<Topic>();
			topicsList = new ArrayList<Topic>();
			sameAgeTopicList = new ArrayList<Topic>();
			sameHotTopicList = new ArrayList<Topic>();
			growMangeListViewAdapter = new GrowMangeListViewAdapter(context, topList);
			lv_detail_like.setAdapter(growMangeListViewAdapter);
			picList = new ArrayList<Picture>();
			// Only the stage request starts here; the other six depend on childID and are started
			// from childResultHandle.
			loadData(REQUEST_CHILDRENID_RESULT_HANDLE);//请求孩子阶段信息
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 请求数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {

		// A new HttpUtils per call; its cache expiry of 5 * 1000 ms lets a repeated identical GET
		// within five seconds be served from the response cache.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5 * 1000);

		// ucode and sex go on every request; each case adds its own keys and sends the result back
		// under its own code.
		RequestParams params1 = RequestUtils.getRequestParams();
		params1.addQueryStringParameter("ucode", biz.getUcode());
		params1.addQueryStringParameter("sex", sex);
		switch (flag) {
		// 根据生日计算孩子成长的阶段
		case REQUEST_CHILDRENID_RESULT_HANDLE:
			// Only the stage lookup sends birthday; the server returns the stage rows from which
			// childID is taken.
			params1.addQueryStringParameter("birthday", birthday);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findChildStage.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_CHILDRENID_RESULT_HANDLE));
			break;
		// 重新获取个人信息
		case REQUEST_MY_RESULT_HANDLE:
			params1.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
			break;

		// 查询问答
		case REQUEST_ANWSER_RESULT_HANDLE:
			// data_type "1" on the subject list endpoint selects the question entries shown by
			// showQuestion.
			params1.addQueryStringParameter("child_stage_id", childID);
			params1.addQueryStringParameter("data_type", "1");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_ANWSER_RESULT_HANDLE));
			break;
		// 导师
		case REQUEST_TEACHER_RESULT_HANDLE:
			params1.addQueryStringParameter("child_stage_id", childID);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findAdvisorListByStageId.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_TEACHER_RESULT_HANDLE));
			break;

		// 同龄圈话题，按创建时间排序
		case REQUEST_SAMEAGE_HOT_RESULT_HANDLE:
			// The two same-age requests share the endpoint with data_type "2" and differ only in
			// sortName: creation time here, browse count in the next case.
			params1.addQueryStringParameter("child_stage_id", childID);
			params1.addQueryStringParameter("data_type", "2");
			params1.addQueryStringParameter("sortName", "t1.createtime");
			params1.addQueryStringParameter("sortOrder", "DESC");

			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_SAMEAGE_HOT_RESULT_HANDLE));
			break;

		// 同龄圈话题，按浏览量排序
		case REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE:
			params1.addQueryStringParameter("child_stage_id", childID);
			params1.addQueryStringParameter("sortOrder", "DESC");
			params1.addQueryStringParameter("sortName", "t1.browses");
			params1.addQueryStringParameter("data_type", "2");

			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE));
			break;

		// 获取孩子的成长标签
		case REQUEST_ACTIVITY_RESULT_HANDLE:
			// Stage labels come back as rows with label_name, parsed by resultHandle.
			params1.addQueryStringParameter("child_stage_id", childID);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findLabelListByStageId.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
			break;

		// 按照阶段查询公开话题列表
		case REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE:
			params1.addQueryStringParameter("child_stage_id", childID);
			// num "2" goes to the grouped topic endpoint, whose rows topicResultHandle flattens.
			params1.addQueryStringParameter("num", "2");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectTop.do",
					params1, new MyHttpRequestCallBack(handler, REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE));
			break;

		default:
			break;
		}
	}

	// 添加监听
	@Override
	protected void addListeners() {
		try {
			ivIcon.setOnClickListener(new View.OnClickListener() {// 点击头像
				@Override
				public void onClick(View v) {
					// Logged-out users go to login; logged-in users open MainActivity with flag 3
					// and frompage 1.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 3);
						bundle.putInt("frompage", 1);
						enterPage(MainActivity.class, bundle);
					}
				}
			});
			// 同类标签
			relative_simaler.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the tag area and the label text below, this entry point also passes
					// sex.
					Bundle bundle = new Bundle();
					bundle.putString("id", childID);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(MyGrowSamilerActivity.class, bundle);
				}
			});
			ll_tolable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", childID);
					bundle.putString("birthday", birthday);
					enterPage(MyGrowSamilerActivity.class, bundle);
				}
			});
			tv_label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", childID);
					bundle.putString("birthday", birthday);
					enterPage(MyGrowSamilerActivity.class, bundle);

				}
			});
			lv_detail_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 话题列表项点击监听
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Bundle bundle = new Bundle();
							// position indexes topList directly, the same list the adapter was
							// given.
							bundle.putString("raidersid", topList.get(position).getId());
							List<String> categoryccode = topList.get(position).getCategoryccode();
							// toArray into a three-slot array keeps length 3 when the list is
							// shorter, so the unused slots stay null; a longer list gets a new
							// array of its own size.
							if (categoryccode != null)
								bundle.putStringArray("categoryccode", categoryccode.toArray(new String[3]));
							enterPage(TopicDetailActivity.class, bundle);
						}
					});
			growMangeListViewAdapter.setCustomItemClickListener(new GrowMangeListViewAdapter.ItemClickListener() {// 列表里面的具体子项点击跳转
						@Override
						public void moreClick(int position) {
							// The category name of the tapped row, copied onto every topic of its
							// group, selects the list shown by AnwserListActivity.
							String nameKey = growMangeListViewAdapter.getItem(position).getCategoryName();
							Bundle bundle = new Bundle();
							bundle.putString("name", nameKey);
							bundle.putInt("frompage", 2);
							bundle.putString("child_stage_id", childID);
							enterPage(AnwserListActivity.class, bundle);
						}
					});
			// frompage 3 with stage, birthday and sex opens the answer list for the whole stage,
			// while frompage 2 in moreClick opens one category.
			relative_anwser.setOnClickListener(new View.OnClickListener() {//话题回答列表页面的点击跳转
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 3);
					bundle.putString("child_stage_id", childID);// 阶段id
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(AnwserListActivity.class, bundle);
				}
			});
			relative_teacher.setOnClickListener(new View.OnClickListener() { //导师列表页面的点击跳转
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 2);
					bundle.putString("child_stage_id", childID);
					enterPage(TeacherListActivity.class, bundle);
				}
			});

			// Opens the same-age baby list for this stage, birthday and sex.
			relative_sameage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 跳转孩子列表页面
					Bundle bundle = new Bundle();
					bundle.putString("child_stage_id", childID);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(SunBabyListActivity.class, bundle);
				}
			});
			ivsame1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Does nothing until the browse-count request has filled sameAgeTopicList;
					// only its first topic is opened.
					if (sameAgeTopicList.size() >= 1) {
						bundle.putString("raidersid", sameAgeTopicList.get(0).getId());
						bundle.putInt("frompage", 3);
						List<String> categoryccode = sameAgeTopicList.get(0).getCategoryccode();
						if (categoryccode != null && categoryccode.size() != 0) {
							// Passed only when the first topic has at least one category code; the
							// array is padded to three slots as above.
							bundle.putStringArray("categoryccode", categoryccode.toArray(new String[3]));
						}
						enterPage(TopicDetailActivity.class, bundle);
					}
				}
			});
			ivsame2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					if (sameHotTopicList.size() >= 1) {
						bundle.putString("raidersid", sameHotTopicList.get(0).getId());
						bundle.putInt("frompage", 3);
						List<String> categoryccode = sameHotTopicList.get(0).getCategoryccode();
						if (categoryccode != null && categoryccode.size() != 0) {
							bundle.putStringArray("categoryccode", categoryccode.toArray(new String[3]));
						}
						enterPage(TopicDetailActivity.class, bundle);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 孩子标签结果处理
	 */
	protected void resultHandle() {
		try {
			// Sent before the checks, so a failed or empty response still hides the dialog.
			handler.sendEmptyMessage(102);
			if (activityResult == null || "".equals(activityResult)) {
				return;
			}
			// Only code "1" is parsed; any other code leaves the previous tags on screen with no
			// message.
			if ("1".equals(activityResult.get("code"))) {
				topicsList.clear();
				Map<String, Object> map = (Map<String, Object>) activityResult.get("data");
				// Assumes data holds a Rows list; a missing key throws, and the exception is
				// handled in the catch below.
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					// Reuses the topic field; only the title is filled, and showView reads no
					// other value.
					topic = new Topic();
					topic.setTitle(StringUtils.toString(lists.get("label_name")));
					topicsList.add(topic);
				}
				showView();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 获取阶段ID
	 * 
	 */
	protected void childResultHandle() {
		try {
			// A null map means no response, reported as a network problem.
			handler.sendEmptyMessage(102);
			if (childIdResult == null || "".equals(childIdResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(childIdResult.get("code"))) {
				Map<String, Object> map = (Map<String, Object>) childIdResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				// Each row overwrites childID and starts all six requests at once; loadData reads
				// childID as it runs, so each batch uses its own row's id and only the last row's
				// id stays for the click handlers.
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					childID = StringUtils.toString(lists.get("id"));
					LogUtil.i(TAG, "childID---" + childID);
				//查询问答
					loadData(REQUEST_ANWSER_RESULT_HANDLE);
				//查询导师列表
					loadData(REQUEST_TEACHER_RESULT_HANDLE);
				//查询话题列表
					loadData(REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE);
				//查询孩子标签列表
					loadData(REQUEST_ACTIVITY_RESULT_HANDLE);
				//查询同宝宝
					loadData(REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE);
					
					// Creation-time order, shown in the second same-age image.
					loadData(REQUEST_SAMEAGE_HOT_RESULT_HANDLE);

				}
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 话题列表处理
	 */
	protected void topicResultHandle() {
		try {
			// Hides the dialog first, like every parse method, whatever the outcome.
			handler.sendEmptyMessage(102);
			if (topicResult == null || "".equals(topicResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(topicResult.get("code"))) {
				// Cleared only on success, so a failed response keeps the previous list.
				topList.clear();
				Map<String, Object> map = (Map<String, Object>) topicResult.get("data");
				// Each row is one category group: KEY is its name, categorypcode and categoryccode
				// its codes, and VALUE its topics, each wrapped in a properties map.
				List<Map<String, Object>> alllists = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < alllists.size(); i++) {
					Map<String, Object> list = alllists.get(i);
					// Groups with a null or empty VALUE add nothing, so no header row appears for
					// them.
					List<Map<String, Object>> raiderslist = (List<Map<String, Object>>) list.get("VALUE");
					if (raiderslist != null && raiderslist.size() > 0) {
						for (int j = 0; j < raiderslist.size(); j++) {
							Map<String, Object> lists = (Map<String, Object>) raiderslist.get(j).get("properties");
							Topic topic = new Topic();
							// Every topic carries its group's name and codes, which lets moreClick
							// and the item click read them from any row.
							topic.setCategoryName(StringUtils.toString(list.get("KEY")));
							topic.setCategorypcode(StringUtils.toString(list.get("categorypcode")));
							topic.setTitle(StringUtils.toString(lists.get("title")));
							topic.setContent(StringUtils.toString(lists.get("content")));
							topic.setId(StringUtils.toString(lists.get("id")));
							List<String> categoryccode = StringUtils
									.splitByComma(StringUtils.toString(list.get("categoryccode")));
							topic.setCategoryccode(categoryccode);
							// Only the first topic of a group is flagged; example: group A with
							// two topics and group B with one give [A1 true, A2 false, B1 true].
							if (j == 0) {
								topic.setShowCategoty(true);
							} else {
								topic.setShowCategoty(false);
							}
							topList.add(topic);
							LogUtil.i(TAG, "topList" + topList.size());

						}
					}
				}
				// The adapter gets the same topList instance it already holds, now refilled.
				growMangeListViewAdapter.updateData(topList);
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 老师列表处理
	 */
	protected void teacherResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (teacherResult == null || "".equals(teacherResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Mentor rows give userid, icon, nickname, jbrz and isjb, stored as id, icon,
			// nickname, signature and guest flag.
			if ("1".equals(teacherResult.get("code"))) {
				teachers.clear();
				Map<String, Object> map = (Map<String, Object>) teacherResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					Teacher teacher = new Teacher();
					teacher.setTeacherid(StringUtils.toString(lists.get("userid")));
					teacher.setTeacherIcon(StringUtils.toString(lists.get("icon")));
					teacher.setNickname(StringUtils.toString(lists.get("nickname")));
					teacher.setSignature(StringUtils.toString(lists.get("jbrz")));
					teacher.setIsGuest(StringUtils.toString(lists.get("isjb")));
					teachers.add(teacher);
				}
				// showTeacher shows at most two of the parsed mentors.
				showTeacher();
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 解析问答列表
	 */
	protected void anwserResultHandle() {

		try {
			handler.sendEmptyMessage(102);
			if (answerResult == null || "".equals(answerResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Only the id and title of each question are kept; showQuestion uses nothing else.
			if ("1".equals(answerResult.get("code"))) {
				topAwsers.clear();
				Map<String, Object> map = (Map<String, Object>) answerResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					Question question = new Question();
					question.setTitle(StringUtils.toString(lists.get("title")));
					question.setId(StringUtils.toString(lists.get("id")));
					topAwsers.add(question);
				}
				// showQuestion shows at most two of the parsed questions.
				showQuestion();
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 同龄圈话题（按浏览量）处理
	 */
	protected void sameAgeTopicListHandle() {

		try {
			handler.sendEmptyMessage(102);
			if (sameAgeResult == null || "".equals(sameAgeResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Parsed the same way as sameHotResultHandle; only the target list and the image it
			// fills differ.
			if ("1".equals(sameAgeResult.get("code"))) {
				sameAgeTopicList.clear();
				Map<String, Object> map = (Map<String, Object>) sameAgeResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					Topic topic = new Topic();
					topic.setTitle(StringUtils.toString(lists.get("title")));
					topic.setId(StringUtils.toString(lists.get("id")));
					List<String> categoryccode = StringUtils
							.splitByComma(StringUtils.toString(lists.get("categoryccode")));
					topic.setCategoryccode(categoryccode);
					// icon and sicon are comma lists paired by index into Picture objects.
					List<String> icons = StringUtils.splitByComma(StringUtils.toString(lists.get("icon")));
					List<String> sicons = StringUtils.splitByComma(StringUtils.toString(lists.get("sicon")));
					// A topic whose icon list is null gets no pictures, and the preview code reads
					// its picture list as set here.
					if (icons != null) {
						List<Picture> pictures = new ArrayList<Picture>();
						for (int j = 0; j < icons.size(); j++) {
							Picture picture = new Picture();
							picture.setIcon(icons.get(j));
							// A shorter sicon list leaves the later pictures without one; example:
							// icon "a,b,c" and sicon "x" give three pictures, and only the first
							// has an sicon.
							if (sicons != null && sicons.size() > j) {
								picture.setSicon(sicons.get(j));
							}
							pictures.add(picture);
						}
						topic.setLists(pictures);
					}
					sameAgeTopicList.add(topic);
				}
				// Only the first topic's first picture is displayed.
				showSameAgeList();
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 同龄圈话题（按创建时间）处理
	 */
	protected void sameHotResultHandle() {

		try {
			handler.sendEmptyMessage(102);
			if (sameHotResult == null || "".equals(sameHotResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Fills sameHotTopicList, which backs both the second preview image and its click
			// handler.
			if ("1".equals(sameHotResult.get("code"))) {
				sameHotTopicList.clear();
				Map<String, Object> map = (Map<String, Object>) sameHotResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> lists = rows.get(i);
					Topic topic = new Topic();
					topic.setTitle(StringUtils.toString(lists.get("title")));
					topic.setId(StringUtils.toString(lists.get("id")));
					List<String> categoryccode = StringUtils
							.splitByComma(StringUtils.toString(lists.get("categoryccode")));
					topic.setCategoryccode(categoryccode);
					List<String> icons = StringUtils.splitByComma(StringUtils.toString(lists.get("icon")));
					List<String> sicons = StringUtils.splitByComma(StringUtils.toString(lists.get("sicon")));
					if (icons != null) {
						List<Picture> pictures = new ArrayList<Picture>();
						for (int j = 0; j < icons.size(); j++) {
							Picture picture = new Picture();
							picture.setIcon(icons.get(j));
							if (sicons != null && sicons.size() > j) {
								picture.setSicon(sicons.get(j));
							}
							pictures.add(picture);
						}
						topic.setLists(pictures);
					}
					sameHotTopicList.add(topic);
				}
				showSameHotAgeList();
			} else {
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 展示同龄圈第二张图片
	 * 
	 */
	private void showSameHotAgeList() {
		// With no topics the previous image stays, and no placeholder is added, unlike
		// showSameAgeList.
		if (sameHotTopicList != null && sameHotTopicList.size() > 0) {
			Topic topic = sameHotTopicList.get(0);
			List<Picture> lists = topic.getLists();
			// Assumes the first topic has a picture list, which the parser sets only when its icon
			// field split to a list.
			if (lists.size() > 0) {
				String str = lists.get(0).getIcon();
				imageLoader.displayImage(str, ivsame2, options1);
			}
		} 
	}

	/**
	 * 展示同龄圈第一张图片
	 * 
	 */
	private void showSameAgeList() {
		// If the first topic has no picture, or there is no topic at all, the same-age row is
		// hidden and a text placeholder is appended to ll_same_age.
		if (sameAgeTopicList != null) {
			if (sameAgeTopicList.size() > 0) {
				Topic topic = sameAgeTopicList.get(0);
				List<Picture> lists = topic.getLists();
				if (lists.size() > 0) {
					String str = lists.get(0).getIcon();
					imageLoader.displayImage(str, ivsame1, options1);
				} else {
					// The container is not cleared first, so each such result adds one more
					// placeholder row.
					ll_age.setVisibility(View.GONE);
					ll_same_age.setVisibility(View.VISIBLE);
					View view = View.inflate(context, R.layout.answer_growup_listitem, null);
					TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_name.setText("暂时没有相关同龄圈");
					ll_same_age.addView(view);
				}

			} else {
				ll_age.setVisibility(View.GONE);
				ll_same_age.setVisibility(View.VISIBLE);
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText("暂时没有相关同龄圈");
				ll_same_age.addView(view);
			}
		}
	}

	/**
	 * 展示老师
	 * 
	 */
	private void showTeacher() {
		// Cleared on every result so a reload replaces the rows instead of stacking them.
		ll_teacher_container.removeAllViews();
		List<Teacher> teachelist = new ArrayList<Teacher>();

		if (teachers != null) {
			// Two or more mentors: only the first two are shown, each with a guest badge and a
			// divider.
			if (teachers.size() >= 2) {
				teachelist = teachers.subList(0, 2);
				for (int i = 0; i < teachelist.size(); i++) {
					final Teacher teacher = teachelist.get(i);
					View view = View.inflate(context, R.layout.notation_teacher_list_item, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_teacher_icon);
					ImageView isGuest = (ImageView) view.findViewById(R.id.iv_teacher_guest);
					final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					final TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
					ll_teacher_container.addView(view);
					// Runs size minus one times per row; with the cap of two that is one divider
					// after each of the two mentor rows.
					for (int k = 0; k < teachelist.size() - 1; k++) {
						View v = new View(context);
						v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
						v.setBackgroundColor(getResources().getColor(R.color.color_bg));
						ll_teacher_container.addView(v);
					}
					imageLoader.displayImage(teacher.getTeacherIcon(), imageView, options);
					tv_title.setText(teacher.getNickname());
					tv_desc.setText(teacher.getSignature());
					// Only the string "1" shows the guest badge; any other value hides it.
					if ("1".equals(teacher.getIsGuest())) {
						isGuest.setVisibility(View.VISIBLE);
					} else {
						isGuest.setVisibility(View.GONE);
					}
					// teacher is final, so each row's click opens the mentor it was built from.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("raidersid", teacher.getTeacherid());
							bundle.putString("birthday", birthday);
							enterPage(TeacherDetailActivity.class, bundle);
						}
					});

				}

			} else if (teachers.size() == 1) {
				// A single mentor uses a different row layout and does not touch the guest badge.
				View view = View.inflate(context, R.layout.teacher_list_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_teacher_icon);
				ImageView isGuest = (ImageView) view.findViewById(R.id.iv_teacher_guest);
				final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				final TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
				ll_teacher_container.addView(view);
				imageLoader.displayImage(teachers.get(0).getTeacherIcon(), imageView, options);
				tv_title.setText(teachers.get(0).getNickname());
				tv_desc.setText(teachers.get(0).getSignature());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("raidersid", teachers.get(0).getTeacherid());
						bundle.putString("birthday", birthday);
						enterPage(TeacherDetailActivity.class, bundle);
					}
				});
			} else {
				// An empty list shows a text row saying there are no mentors yet.
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				ll_teacher_container.addView(view);
				LogUtil.i(TAG, "view---没有导师");
				tv_name.setText("暂时还没有相关导师");
			}

		} else {
			View view = View.inflate(context, R.layout.answer_growup_listitem, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ll_teacher_container.addView(view);
			LogUtil.i(TAG, "view---没有导师");
			tv_name.setText("暂时还没有相关导师");
		}

	}

	/**
	 * 展示问答
	 * 
	 */
	@SuppressLint("InflateParams")
	private void showQuestion() {
		// Rebuilt from scratch each time, like the mentor section.
		ll_question_container.removeAllViews();
		List<Question> questionlist = new ArrayList<Question>();
		if (topAwsers != null) {
			// Two or more questions: the first two are shown, titles capped at two lines with an
			// end ellipsis.
			if (topAwsers.size() >= 2) {
				questionlist = topAwsers.subList(0, 2);
				for (int i = 0; i < questionlist.size(); i++) {
					final Question question = questionlist.get(i);

					View view = View.inflate(context, R.layout.answer_growup_listitem, null);
					TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_name.setMaxLines(2);
					tv_name.setEllipsize(TextUtils.TruncateAt.END);
					ll_question_container.addView(view);
					tv_name.setText(question.getTitle());
					// As in showTeacher, this adds one divider after each of the two rows.
					for (int k = 0; k < questionlist.size() - 1; k++) {
						View v = new View(context);
						v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
						v.setBackgroundColor(getResources().getColor(R.color.color_bg));
						ll_question_container.addView(v);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putString("raidersid", question.getId());
							// frompage 1 marks a question opened from this screen; the topic list
							// and the same-age images send no frompage or frompage 3.
							bundle.putInt("frompage", 1);

							enterPage(TopicDetailActivity.class, bundle);
						}
					});

				}

			} else if (topAwsers.size() == 1) {
				// One question gets the same row without a divider; its click reads topAwsers at
				// click time, not a captured item.
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setMaxLines(2);
				tv_name.setEllipsize(TextUtils.TruncateAt.END);
				ll_question_container.addView(view);
				tv_name.setText(topAwsers.get(0).getTitle());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putString("raidersid", topAwsers.get(0).getId());
						bundle.putInt("frompage", 1);
						enterPage(TopicDetailActivity.class, bundle);
					}
				});
			} else {
				// An empty list shows a placeholder row; a null list leaves the container empty.
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setMaxLines(2);
				tv_name.setEllipsize(TextUtils.TruncateAt.END);
				ll_question_container.addView(view);
				tv_name.setText("暂时还没有相关问答");

			}
		}

	}

	/**
	 * 展示标签
	 * 
	 */
	private void showView() {
		if (topicsList != null) {
			// More than four tags show only the first four, two per line; the titles go into HTML
			// as they are, with "<br>" splitting the lines.
			if (topicsList.size() > 4) {// 如果标签个数大于四条则显示前四条
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     " + topicsList.get(1).getTitle()
						+ "<br>" + topicsList.get(2).getTitle() + "   " + topicsList.get(3).getTitle()));
			} else if (topicsList.size() == 4) {// 如果标签个数等于四条则进行显示
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     " + topicsList.get(1).getTitle()
						+ "<br>" + topicsList.get(2).getTitle() + "   " + topicsList.get(3).getTitle()));
			} else if (topicsList.size() == 3) {// 如果标签个数等于三条则进行显示
				// Three tags: two on the first line and the third alone on the second.
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     " + topicsList.get(1).getTitle()
						+ "<br>" + topicsList.get(2).getTitle() + " "));
			} else if (topicsList.size() == 2) {// 如果标签个数等于两条则进行显示
				// Two or one tags need no line break, so plain text is used instead of HTML.
				tvDesc.setText(topicsList.get(0).getTitle() + "      " + topicsList.get(1).getTitle());
			} else if (topicsList.size() == 1) {// 如果标签个数等于1条则进行显示
				tvDesc.setText(topicsList.get(0).getTitle());
			} else {
				// No tags clear the text, so stale tags from an earlier stage do not remain.
				tvDesc.setText("");
			}
		} else {
			tvDesc.setText("");
		}
	}

	/**
	 * 我的信息结果处理
	 */
	protected void myMessageResultHandle() {
		try {
			// Unlike the other parse methods this one never sends 102, since the profile reload
			// does not show the dialog.
			if (myMessageResult == null || "".equals(myMessageResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// On success the first row updates biz, the avatar, the name and the age line, then
			// the stage and all sections reload.
			if ("1".equals(myMessageResult.get("code"))) {
				Map<String, Object> map = (Map<String, Object>) myMessageResult.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
				if (rows != null && rows.size() > 0) {
					Map<String, Object> lists = rows.get(0);
					// These locals hide the birthday and sex fields; the fields are set after this
					// block from biz's grow values.
					String birthday = StringUtils.toString(lists.get("birthday"));
					String sex = StringUtils.toString(lists.get("sex"));
					String childbirthday = StringUtils.toString(lists.get("childbirthday"));
					String childsex = StringUtils.toString(lists.get("childsex"));
					String grow_flag = StringUtils.toString(lists.get("grow_flag"));

					// The + "" turns a null from StringUtils.toString into the text "null" before
					// it is stored.
					biz.setMySex(sex + "");
					biz.setMyBirthday(birthday);
					biz.setChildBirthday(childbirthday);
					biz.setChildSex(childsex + "");
					biz.setGrowFlag(grow_flag);
					icon = StringUtils.toString(lists.get("icon"));
					nickname = StringUtils.toString(lists.get("nickname"));
					
					imageLoader.displayImage(icon, ivIcon, options);
					tvName.setText(nickname);
					// Same labels as setData, except that any flag other than "1" or "2", not only
					// "0", shows the prompt.
					String flag = biz.getGrowFlag();
					if ("1".equals(flag)) {
						String parentsex = biz.getMySex();
						String parent = "";
						if ("1".equals(parentsex)) {
							parent = "宝爸";
						} else if ("2".equals(parentsex)) {
							parent = "宝妈";
						}
						String childsex2 = biz.getChildSex();
						String child = "";
						if ("1".equals(childsex2)) {
							child = "男孩";
						} else if ("2".equals(childsex2)) {
							child = "女孩";
						}

						tvAge.setText(parent + "  " + child + "  " + StringUtils.getAge(biz.getGrowBirthday()));
					} else if ("2".equals(flag)) {
						String childsex2 = biz.getGrowSex();
						String child = "";
						if ("1".equals(childsex2)) {
							child = "男孩";
						} else if ("2".equals(childsex2)) {
							child = "女孩";
						}
						tvAge.setText(child + "  " + StringUtils.getAge(biz.getGrowBirthday()));

					} else {
						tvAge.setText("点击头像完善成长信息");
					}

				}
				// Refreshed even when Rows is empty, so the stage request below always uses biz's
				// current grow values.
				sex = biz.getGrowSex();
				birthday = biz.getGrowBirthday();
				// Restarts the whole chain: stage result, then the six section requests.
				loadData(REQUEST_CHILDRENID_RESULT_HANDLE);// 重新请求阶段信息
			} else {
				// On a failure code, data holds an error code instead of a map.
				String errorCode = String.valueOf(myMessageResult.get("data"));
				// "200" clears ucode and userid, so the screen treats the user as logged out on
				// the next check.
				if ("200".equals(errorCode)) {
					Tools.showInfo(context, R.string.user_stop);
					biz.setUcode("");
					biz.setUserid("");
				} else {
					Tools.showInfo(context, R.string.my_load_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setData; it assumes setData ran far enough to register
		// the receiver.
		context.unregisterReceiver(receiver);

	}

}
