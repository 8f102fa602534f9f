/*
 * Builds a "my growth" screen that shows the signed-in parent and child profile and several lists
 * for the child's stage. setData fills the header from values stored in biz, creates every list
 * and the list adapter, and requests the child's stage. loadData hands the handler and its own
 * request constant to MyHttpRequestCallBack, and handleMessage expects each parsed response map in
 * msg.obj under that constant. It stores the map in a field and calls the matching handler method,
 * which parses the rows and renders them. The stage response sets childID and starts six more
 * requests, so no other section loads until it arrives; a login broadcast reloads the member
 * profile and then the whole chain.
 */
package cn.melnotec.app.traindd.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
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
public class MyGrowUpActivity extends BaseBackActivity {
	protected static final String TAG = "MyGrowUpActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.iv_my_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_child_age)
	private TextView tvAge;
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	@ViewInject(R.id.tv_desc)
	private TextView tvDesc;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/**
	 * Backing lists for the stage sections; setData creates them before any request is sent, so
	 * the result handlers can clear and refill them in place.
	 */
	private List<Teacher> teachers;
	private List<Question> topAwsers;
	private Topic topic;
	/**
	 * The list that GrowMangeListViewAdapter is built on; its positions are the ones the item
	 * click listener reads.
	 */
	private List<Topic> topList;
	private List<Topic> sameAgeTopicList;
	private List<Topic> sameHotTopicList;
	private GrowMangeListViewAdapter growMangeListViewAdapter;
	/**
	 * Child label titles that showView joins into the description text.
	 */
	private List<Topic> topicsList;// 标签滚动
	@ViewInject(R.id.relative_simaler)
	private RelativeLayout relative_simaler;// 同孩子阶段
	@ViewInject(R.id.ll_age)
	private LinearLayout ll_age;// 同龄圈图片区域，没有同龄圈时隐藏
	@ViewInject(R.id.ll_tolable)
	private LinearLayout ll_tolable;// 关注标签
	@ViewInject(R.id.tv_childlabel)
	private TextView tv_label;
	@ViewInject(R.id.ll_same_age)
	private LinearLayout ll_same_age;// 同龄圈

	@ViewInject(R.id.ll_detail_experience)
	private LinearLayout relative_anwser;

	@ViewInject(R.id.ll_detail_teacher)
	private LinearLayout relative_teacher;

	@ViewInject(R.id.iv_person_icon)
	private ImageView ivsame1;
	@ViewInject(R.id.iv_new_start)
	private ImageView ivsame2;

	@ViewInject(R.id.ll_question_container)
	private LinearLayout ll_question_container;
	@ViewInject(R.id.ll_teacher_container)
	private LinearLayout ll_teacher_container;
	@ViewInject(R.id.ll_detail_sameage)
	private LinearLayout relative_sameage;
	@ViewInject(R.id.lv_detail_like)
	private ListView lv_detail_like;

	/**
	 * Bound to the same view id as ivsame2.
	 */
	@ViewInject(R.id.iv_new_start)
	private ImageView ivNewStart;
	/**
	 * Most recent raw response for each request, written by handleMessage just before the matching
	 * handler method reads it.
	 */
	private Map<String, Object> topicResult;
	private Map<String, Object> activityResult;
	private Map<String, Object> teacherResult;
	private Map<String, Object> answerResult;
	public Map<String, Object> childIdResult;
	private Map<String, Object> sameAgeResult;
	private Map<String, Object> sameHotResult;
	// 得到我信息的结果
	private Map<String, Object> myMessageResult;
	/**
	 * Each constant both selects the request branch in loadData and names the handleMessage branch
	 * that receives the response; 101 and 102 are kept apart from these for the loading dialog.
	 */
	private static final int REQUEST_ANWSER_RESULT_HANDLE = 3;
	public static final int REQUEST_TEACHER_RESULT_HANDLE = 4;
	public static final int REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE = 5;
	public static final int REQUEST_CHILDRENID_RESULT_HANDLE = 6;
	private static final int REQUEST_ACTIVITY_RESULT_HANDLE = 8;
	private static final int REQUEST_SAMEAGE_HOT_RESULT_HANDLE = 9;
	private static final int REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE = 10;

	private static final int REQUEST_MY_RESULT_HANDLE = 11;
	/**
	 * Stage id taken from the stage response; it is null until that response arrives, and every
	 * later request and most click bundles send it as child_stage_id.
	 */
	private String childID;
	/**
	 * Loading dialog created in setData; only the handler shows or dismisses it, through messages
	 * 101 and 102.
	 */
	private DialogLoad progressDialog;
	/**
	 * Avatar options with rounded corners; options1 below uses the same placeholders and caching
	 * without rounding, for the same-age pictures.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;

	/**
	 * Read from the optional initValues bundle in setData.
	 */
	private String courseid;// 课程id
	/**
	 * Query parameters for the stage request, taken from the stored grow profile; they are also
	 * passed to the detail screens.
	 */
	private String sex;
	private String birthday;
	private String stage_name;
	/**
	 * Filled from the member detail response and shown in the header.
	 */
	private String nickname;
	private String icon;
	private ArrayList<Picture> picList;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				// Every branch is inside one try, so a response with an unexpected shape is passed
				// to ExceptionUtil and does not crash the screen.
				switch (msg.what) {
				case REQUEST_ANWSER_RESULT_HANDLE:
					// Null means no response map came back; the handler method still runs and
					// shows the network error for it.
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
				case REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE:
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, "topicResult--话题列表" + topicResult.toString());
					}
					topicResultHandle();
					break;
				case REQUEST_CHILDRENID_RESULT_HANDLE:
					childIdResult = (Map<String, Object>) msg.obj;
					if (childIdResult != null) {
						LogUtil.i(TAG, "childIdResult--阶段信息查询" + childIdResult.toString());
					}
					childResultHandle();
					break;
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					activityResult = (Map<String, Object>) msg.obj;
					if (activityResult != null) {
						LogUtil.i(TAG, "activityResult--孩子标签信息" + activityResult.toString());
					}
					resultHandle();
					break;
				case REQUEST_SAMEAGE_HOT_RESULT_HANDLE:
					sameHotResult = (Map<String, Object>) msg.obj;
					if (sameHotResult != null) {
						LogUtil.i(TAG, "sameHotResult--同龄圈第二张图片" + sameHotResult.toString());
					}
					sameHotResultHandle();
					break;
				case REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE:
					sameAgeResult = (Map<String, Object>) msg.obj;
					if (sameAgeResult != null) {
						LogUtil.i(TAG, "sameAgeResult--同龄圈第一张图片" + sameAgeResult.toString());
					}
					sameAgeTopicListHandle();
					break;

				case REQUEST_MY_RESULT_HANDLE:
					myMessageResult = (Map<String, Object>) msg.obj;
					if (myMessageResult != null) {
						LogUtil.i(TAG, "myResult" + myMessageResult.toString());
					}
					myMessageResultHandle();
					break;
				// Shows the loading dialog only if it is not already up, so repeated 101 messages
				// stack nothing.
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				// Sent by most result handlers as their first step, so the first response to
				// arrive closes the dialog that setData opened.
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_growup);
		init();
		setData();
		addListeners();
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText("我的成长");
			// The dialog has to exist before message 101 is handled; sendEmptyMessage only queues
			// the message, so the show happens after setData returns.
			progressDialog = new DialogLoad(context);
			handler.sendEmptyMessage(101);
			// The corner radius is 75 dp converted to pixels for the current screen; these options
			// are used for the user avatar and the teacher icons.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default2)
					.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 75)))
					.build();
			options1 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default2)
					.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();

			// The bundle is optional; when it is absent, courseid stays null.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid")) {
					courseid = bundle.getString("courseid");
				}
				if (bundle.containsKey("birthday")) {
					birthday = bundle.getString("birthday");

				}
			}

			// 父母和孩子的信息显示
			String flag = biz.getGrowFlag();

			// Grow flag "1" shows parent role, child sex and age; "2" shows child sex and age; "0"
			// shows the prompt to complete the profile; any other value leaves tvAge unchanged.
			// For example, flag "1" with parent sex "2" and child sex "1" yields the mother label,
			// the boy label, then the age text from the stored grow birthday. An unknown sex code
			// adds an empty string instead of a label.
			if ("1".equals(flag)) {
				String sexName = "";
				String parentsex = biz.getMySex();
				if ("1".equals(parentsex)) {
					sexName = "宝爸";
				} else if ("2".equals(parentsex)) {
					sexName = "宝妈";
				}
				String childName = "";
				String childsex = biz.getChildSex();
				if ("1".equals(childsex)) {
					childName = "男孩";
				} else if ("2".equals(childsex)) {
					childName = "女孩";
				}

				tvAge.setText(sexName + "  " + childName + "  "
						+ StringUtils.getAge(biz.getGrowBirthday()));
			} else if ("2".equals(flag)) {
				String childName = "";
				String childsex = biz.getGrowSex();
				if ("1".equals(childsex)) {
					childName = "男孩";
				} else if ("2".equals(childsex)) {
					childName = "女孩";
				}

				tvAge.setText(childName + "  " + StringUtils.getAge(biz.getGrowBirthday()));
			} else if ("0".equals(flag)) {
				tvAge.setText("点击头像完善成长信息");
			}
			// These stored values become the sex and birthday sent with the stage request and
			// passed to the similar-children and same-age screens.
			birthday = biz.getGrowBirthday();
			sex = biz.getGrowSex();

			// An empty ucode means no user is signed in, so a generic nickname is shown in place
			// of the stored one.
			if (StringUtils.isEmpty(biz.getUcode())) {
				tvName.setText("天天提升网友");

			} else {
				tvName.setText(biz.getNickName());
			}

			String userHttpicon = biz.getUserhttpicon();
			imageLoader.displayImage(userHttpicon, ivIcon, options);

			topAwsers = new ArrayList<Question>();
			teachers = new ArrayList<Teacher>();
			topList = new ArrayList<Topic>();
			topicsList = new ArrayList<Topic>();
			sameAgeTopicList = new ArrayList<Topic>();
			sameHotTopicList = new ArrayList<Topic>();
			// The adapter is given topList itself; topicResultHandle refills that list and then
			// calls updateData with it.
			growMangeListViewAdapter = new GrowMangeListViewAdapter(context, topList);
			lv_detail_like.setAdapter(growMangeListViewAdapter);

			picList = new ArrayList<Picture>();

			// Only the stage request starts here; the six section requests need childID and are
			// sent from childResultHandle.
			loadData(REQUEST_CHILDRENID_RESULT_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Each call builds a new HttpUtils with a 5000 ms response cache (1000 * 5). Every request
	 * carries ucode and sex, then adds the parameters of its own branch. Three branches call the
	 * same subject list endpoint: questions use data_type 1, and the two same-age requests use
	 * data_type 2, sorted descending by browse count or by creation time.
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Within 5 seconds, a repeat of the same GET can be answered from the cache.
		http.configCurrentHttpCacheExpiry(1000 * 5);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("sex", sex);
		switch (flag) {
		case REQUEST_CHILDRENID_RESULT_HANDLE:// 阶段信息查询
			// Only the stage lookup sends the birthday; it is the one request that does not depend
			// on childID.
			params.addQueryStringParameter("birthday", birthday);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findChildStage.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_CHILDRENID_RESULT_HANDLE));
			break;
		case REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE:// 话题标签栏
			params.addQueryStringParameter("child_stage_id", childID);
			// The topic request passes num as 2.
			params.addQueryStringParameter("num", "2");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findGrowChildStageSubjectTop.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE));
			break;

		case REQUEST_TEACHER_RESULT_HANDLE:// 老师列表
			params.addQueryStringParameter("child_stage_id", childID);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findAdvisorListByStageId.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_TEACHER_RESULT_HANDLE));
			break;

		case REQUEST_ANWSER_RESULT_HANDLE:// 问答列表
			params.addQueryStringParameter("child_stage_id", childID);
			params.addQueryStringParameter("data_type", "1");

			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_ANWSER_RESULT_HANDLE));
			break;

		case REQUEST_ACTIVITY_RESULT_HANDLE: // 孩子标签列表
			params.addQueryStringParameter("child_stage_id", childID);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findLabelListByStageId.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
			break;

		case REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE:// 同龄圈第一张图片，按浏览量排序

			params.addQueryStringParameter("child_stage_id", childID);
			params.addQueryStringParameter("sortOrder", "DESC");
			params.addQueryStringParameter("sortName", "t1.browses");
			params.addQueryStringParameter("data_type", "2");

			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE));
			break;
		case REQUEST_SAMEAGE_HOT_RESULT_HANDLE:// 同龄圈第二张图片，按创建时间排序
			params.addQueryStringParameter("child_stage_id", childID);
			params.addQueryStringParameter("data_type", "2");
			params.addQueryStringParameter("sortName", "t1.createtime");
			params.addQueryStringParameter("sortOrder", "DESC");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_SAMEAGE_HOT_RESULT_HANDLE));
			break;

		// The member detail lookup is sent only from the login broadcast receiver.
		case REQUEST_MY_RESULT_HANDLE:
			params.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do",
					params, new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
			break;
		default:
			break;
		}
	}

	@Override
	protected void addListeners() {
		try {
			// The back button returns to MainActivity with flag 0 and finishes this screen.
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 0);
					enterPage(MainActivity.class, bundle);
					finish();
				}
			});

			// Without a signed-in user the avatar opens login; otherwise it opens MainActivity
			// with flag 3 and frompage 1 and closes this screen.
			ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 3);
						bundle.putInt("frompage", 1);
						enterPage(MainActivity.class, bundle);
						finish();
					}
				}
			});
			// 相似孩子
			relative_simaler.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", childID);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(MyGrowSamilerActivity.class, bundle);
				}
			});
			// 关注话题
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

			// The position indexes topList, the adapter's backing list. toArray(new String[3])
			// always returns at least three slots: a single code "a" becomes ["a", null, null],
			// while four codes yield a new array of length four.
			lv_detail_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("raidersid", topList.get(position).getId());

					List<String> categoryccode = topList.get(position).getCategoryccode();
					if (categoryccode != null) {
						bundle.putStringArray("categoryccode",
								categoryccode.toArray(new String[3]));
					}

					enterPage(TopicDetailActivity.class, bundle);
				}
			});

			// The row's "more" action opens the answer list for the tapped row's category name,
			// with frompage 2.
			growMangeListViewAdapter.setCustomItemClickListener(new GrowMangeListViewAdapter.ItemClickListener() {

				@Override
				public void moreClick(int position) {
					String name = growMangeListViewAdapter.getItem(position).getCategoryName();
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putInt("frompage", 2);
					bundle.putString("child_stage_id", childID);
					enterPage(AnwserListActivity.class, bundle);
				}
			});

			// 更多按钮
			relative_anwser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 3);
					bundle.putString("child_stage_id", childID);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(AnwserListActivity.class, bundle);
				}
			});

			// 老师列表
			relative_teacher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 2);
					bundle.putString("child_stage_id", childID);
					enterPage(TeacherListActivity.class, bundle);
				}
			});
			// 同龄圈详情
			relative_sameage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("child_stage_id", childID);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					enterPage(SunBabyListActivity.class, bundle);
				}
			});

			// 同龄圈第一张图点击
			ivsame1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					if (sameAgeTopicList.size() >= 1) {
						bundle.putString("raidersid", sameAgeTopicList.get(0).getId());
						bundle.putInt("frompage", 3);
						List<String> categoryccode = sameAgeTopicList.get(0).getCategoryccode();
						if (categoryccode != null && categoryccode.size() != 0) {
							bundle.putStringArray("categoryccode",
									categoryccode.toArray(new String[3]));
						}
						enterPage(TopicDetailActivity.class, bundle);
					}
				}
			});
			// Same as the first picture, but for the first topic of the list sorted by creation
			// time.
			ivsame2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					if (sameHotTopicList.size() >= 1) {
						bundle.putString("raidersid", sameHotTopicList.get(0).getId());
						bundle.putInt("frompage", 3);
						List<String> categoryccode = sameHotTopicList.get(0).getCategoryccode();
						if (categoryccode != null && categoryccode.size() != 0) {
							bundle.putStringArray("categoryccode",
									categoryccode.toArray(new String[3]));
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
	 * Parses the label list response and shows it. A code of "1" replaces topicsList with one
	 * Topic per row, holding only label_name as its title, then rebuilds the description. Any
	 * other code, or a null response, changes nothing and shows no message.
	 */
	protected void resultHandle() {

		try {
			handler.sendEmptyMessage(102);
			if (activityResult != null && !"".equals(activityResult)) {
				if ("1".equals(activityResult.get("code"))) {
					topicsList.clear();
					// A response without data or Rows throws here and is caught below, leaving
					// topicsList already cleared.
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) activityResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						topic = new Topic();
						topic.setTitle(StringUtils.toString(map.get("label_name")));
						topicsList.add(topic);
					}
					showView();

				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Parses the stage response. Each row sets childID and sends all six section requests with
	 * that id, so two rows send twelve requests. Responses arrive in any order, and each section
	 * shows whichever of its responses is handled last.
	 */
	protected void childResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (childIdResult != null && !"".equals(childIdResult)) {
				if ("1".equals(childIdResult.get("code"))) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> childList = (List<Map<String, Object>>) ((Map<String, Object>) childIdResult
							.get("data")).get("Rows");
					for (int i = 0; i < childList.size(); i++) {
						Map<String, Object> map = childList.get(i);
						childID = StringUtils.toString(map.get("id"));
						LogUtil.i(TAG, "childID---" + childID);
						loadData(REQUEST_ANWSER_RESULT_HANDLE);
						loadData(REQUEST_TEACHER_RESULT_HANDLE);
						loadData(REQUEST_CATEGORY_TOPICLIST_RESULT_HANDLE);
						loadData(REQUEST_ACTIVITY_RESULT_HANDLE);
						loadData(REQUEST_SAMEAGE_TOPLICLIST_RESULT_HANDLE);
						loadData(REQUEST_SAMEAGE_HOT_RESULT_HANDLE);

					}
				} else {
					// The server answered with a code other than "1"; a null map shows the network
					// message.
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Each row is a category with KEY, categorypcode, categoryccode and a VALUE list whose items
	 * hold a properties map. Every VALUE item becomes a Topic that carries its category's fields.
	 * Only the first item of each category has showCategoty set to true: rows with two and one
	 * values yield three topics flagged true, false, true. A row with an empty or missing VALUE
	 * adds nothing.
	 */
	protected void topicResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (topicResult != null && !"".equals(topicResult)) {
				if ("1".equals(topicResult.get("code"))) {
					topList.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) topicResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> lists = (List<Map<String, Object>>) map
								.get("VALUE");
						if (lists != null && lists.size() > 0) {
							for (int j = 0; j < lists.size(); j++) {

								@SuppressWarnings("unchecked")
								Map<String, Object> mapp = (Map<String, Object>) lists
										.get(j).get("properties");

								Topic category = new Topic();
								category.setCategoryName(StringUtils.toString(map.get("KEY")));
								category.setCategorypcode((StringUtils.toString(map
										.get("categorypcode"))));
								category.setTitle(StringUtils.toString(mapp.get("title")));
								category.setContent(StringUtils.toString(mapp.get("content")));
								category.setId(StringUtils.toString(mapp.get("id")));
								// The comma-separated category codes are split once per item, so
								// every topic in a category carries the same list.
								category.setCategoryccode(StringUtils.splitByComma(
										StringUtils.toString(map.get("categoryccode"))));
								if (j == 0) {
									category.setShowCategoty(true);
								} else {
									category.setShowCategoty(false);
								}
								topList.add(category);
								LogUtil.i(TAG, "topList" + topList.size());

							}
						}

					}
					// Runs only after all rows are flattened, so the list view is refreshed once
					// per response.
					growMangeListViewAdapter.updateData(topList);

				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Maps each teacher row: userid, icon, nickname, jbrz as the signature, and isjb as the guest
	 * flag that showTeacher compares with "1".
	 */
	protected void teacherResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (teacherResult != null && !"".equals(teacherResult)) {
				if ("1".equals(teacherResult.get("code"))) {
					teachers.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) teacherResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Teacher teacher = new Teacher();
						teacher.setTeacherid(StringUtils.toString(map.get("userid")));
						teacher.setTeacherIcon(StringUtils.toString(map.get("icon")));
						teacher.setNickname(StringUtils.toString(map.get("nickname")));
						teacher.setSignature(StringUtils.toString(map.get("jbrz")));
						teacher.setIsGuest(StringUtils.toString(map.get("isjb")));// 伙伴显示标志
						teachers.add(teacher);
					}

					showTeacher();

				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Keeps only each question's title and id; showQuestion displays at most the first two.
	 */
	protected void anwserResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (answerResult != null && !"".equals(answerResult)) {
				if ("1".equals(answerResult.get("code"))) {
					topAwsers.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) answerResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Question awsers = new Question();
						awsers.setTitle(StringUtils.toString(map.get("title")));

						awsers.setId(StringUtils.toString(map.get("id")));
						topAwsers.add(awsers);
					}
					showQuestion();
				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds the browse-sorted same-age topics. The comma lists icon and sicon are paired by
	 * index, and a topic gets a picture list only when icon splits to a non-null list. For icon
	 * "a,b" and sicon "x", the pictures are (a, x) and (b), the second with no sicon set.
	 */
	protected void sameAgeTopicListHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (sameAgeResult != null && !"".equals(sameAgeResult)) {
				if ("1".equals(sameAgeResult.get("code"))) {
					sameAgeTopicList.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) sameAgeResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Topic topic = new Topic();
						topic.setTitle(StringUtils.toString(map.get("title")));
						topic.setId(StringUtils.toString(map.get("id")));
						topic.setCategoryccode(StringUtils.splitByComma(
								StringUtils.toString(map.get("categoryccode"))));
						List<String> icon = StringUtils.splitByComma(
								StringUtils.toString(map.get("icon")));
						List<String> sicon = StringUtils.splitByComma(
								StringUtils.toString(map.get("sicon")));
						if (icon != null) {
							List<Picture> plist = new ArrayList<Picture>();
							for (int j = 0; j < icon.size(); j++) {
								Picture position2 = new Picture();
								position2.setIcon(icon.get(j));
								if (sicon != null && sicon.size() > j) {
									position2.setSicon(sicon.get(j));
								}
								plist.add(position2);
							}

							topic.setLists(plist);

						}
						sameAgeTopicList.add(topic);
					}
					showSameAgeList();
				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Same parsing as sameAgeTopicListHandle, applied to the list sorted by creation time; the
	 * result feeds only the second picture.
	 */
	protected void sameHotResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (sameHotResult != null && !"".equals(sameHotResult)) {
				if ("1".equals(sameHotResult.get("code"))) {
					sameHotTopicList.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) sameHotResult
							.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Topic topic = new Topic();
						topic.setTitle(StringUtils.toString(map.get("title")));
						topic.setId(StringUtils.toString(map.get("id")));
						topic.setCategoryccode(StringUtils.splitByComma(
								StringUtils.toString(map.get("categoryccode"))));
						List<String> icon = StringUtils.splitByComma(
								StringUtils.toString(map.get("icon")));
						List<String> sicon = StringUtils.splitByComma(
								StringUtils.toString(map.get("sicon")));
						if (icon != null) {
							List<Picture> plist = new ArrayList<Picture>();
							for (int j = 0; j < icon.size(); j++) {
								Picture position2 = new Picture();
								position2.setIcon(icon.get(j));
								if (sicon != null && sicon.size() > j) {
									position2.setSicon(sicon.get(j));
								}
								plist.add(position2);
							}
							topic.setLists(plist);
						}
						sameHotTopicList.add(topic);
					}
					showSameHotAgeList();
				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Shows the first picture of the first topic in ivsame2; when there are no topics or no
	 * pictures, the view keeps its current image.
	 */
	private void showSameHotAgeList() {
		if (sameHotTopicList != null && sameHotTopicList.size() > 0) {
			Topic topicss = sameHotTopicList.get(0);
			List<Picture> lists = topicss.getLists();
			if (lists.size() > 0) {
				String avater = lists.get(0).getIcon();
				imageLoader.displayImage(avater, ivsame2, options1);
			}
		}

	}

	/**
	 * Shows the first picture of the first topic in ivsame1. When there are no topics, or the
	 * first has no pictures, it hides the picture area and appends a placeholder row to the
	 * same-age container.
	 */
	private void showSameAgeList() {
		if (sameAgeTopicList != null) {
			if (sameAgeTopicList.size() > 0) {
				Topic topic = sameAgeTopicList.get(0);
				List<Picture> lists = topic.getLists();
				if (lists.size() > 0) {
					String avater = lists.get(0).getIcon();
					imageLoader.displayImage(avater, ivsame1, options1);
				} else {
					ll_age.setVisibility(View.GONE);
					ll_same_age.setVisibility(View.VISIBLE);
					View view = View.inflate(context, R.layout.answer_growup_listitem, null);
					TextView tvName = (TextView) view.findViewById(R.id.tv_name);
					tvName.setText("暂时没有相关同龄圈");
					ll_same_age.addView(view);
				}
			} else {
				ll_age.setVisibility(View.GONE);
				ll_same_age.setVisibility(View.VISIBLE);
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				tvName.setText("暂时没有相关同龄圈");
				ll_same_age.addView(view);
			}

		}
	}

	/**
	 * Rebuilds the teacher area from scratch. Two or more teachers show the first two in the
	 * notation item layout with a guest badge; exactly one uses the plain teacher item layout and
	 * leaves the badge untouched; none shows a placeholder row.
	 */
	private void showTeacher() {
		ll_teacher_container.removeAllViews();
		List<Teacher> teachelist = new ArrayList<Teacher>();
		if (teachers != null) {
			if (teachers.size() >= 2) {
				teachelist = teachers.subList(0, 2);
				for (int i = 0; i < teachelist.size(); i++) {
					final Teacher teacher = teachelist.get(i);
					View view = View.inflate(context, R.layout.notation_teacher_list_item, null);
					ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
					ImageView ivGuest = (ImageView) view.findViewById(R.id.iv_teacher_guest);
					TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
					TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
					ll_teacher_container.addView(view);
					// With two teachers this inner loop runs once per teacher, so each item is
					// followed by one 2 px divider in the background color.
					for (int j = 0; j < teachelist.size() - 1; j++) {
						View view1 = new View(context);
						view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
						view1.setBackgroundColor(getResources().getColor(R.color.color_bg));
						ll_teacher_container.addView(view1);
					}

					imageLoader.displayImage(teacher.getTeacherIcon(), ivIcon, options);
					tvTitle.setText(teacher.getNickname());
					tvDesc.setText(teacher.getSignature());
					if ("1".equals(teacher.getIsGuest())) {
						ivGuest.setVisibility(View.VISIBLE);

					} else {
						ivGuest.setVisibility(View.GONE);
					}

					// The listener captures the final teacher of this iteration, so each row opens
					// its own teacher's detail page.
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
				View view = View.inflate(context, R.layout.teacher_list_item, null);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
				ImageView ivGuest = (ImageView) view.findViewById(R.id.iv_teacher_guest);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
				ll_teacher_container.addView(view);
				imageLoader.displayImage(teachers.get(0).getTeacherIcon(), ivIcon, options);
				tvTitle.setText(teachers.get(0).getNickname());
				tvDesc.setText(teachers.get(0).getSignature());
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
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				ll_teacher_container.addView(view);
				LogUtil.i(TAG, "view---" + "没有导师");
				tvName.setText("暂时还没有相关导师");
			}
		} else {
			View view = View.inflate(context, R.layout.answer_growup_listitem, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ll_teacher_container.addView(view);
			LogUtil.i(TAG, "view---" + "没有导师");
			tvName.setText("暂时还没有相关导师");
		}
	}

	/**
	 * Rebuilds the question area: at most two titles, each limited to two lines and ellipsized at
	 * the end, and a placeholder row when the list is empty. The layout of the divider rows and
	 * click targets matches showTeacher.
	 */
	private void showQuestion() {
		ll_question_container.removeAllViews();
		List<Question> questions = new ArrayList<Question>();
		if (topAwsers != null) {
			if (topAwsers.size() >= 2) {
				questions = topAwsers.subList(0, 2);
				for (int i = 0; i < questions.size(); i++) {
					final Question question = questions.get(i);

					View view = View.inflate(context, R.layout.answer_growup_listitem, null);
					TextView tvName = (TextView) view.findViewById(R.id.tv_name);
					tvName.setMaxLines(2);
					tvName.setEllipsize(TextUtils.TruncateAt.END);
					ll_question_container.addView(view);
					tvName.setText(question.getTitle());

					// Runs once per question when there are two, adding a 2 px divider after each
					// title row.
					for (int j = 0; j < questions.size() - 1; j++) {
						View view1 = new View(context);
						view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
						view1.setBackgroundColor(getResources().getColor(R.color.color_bg));
						ll_question_container.addView(view1);
					}
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("raidersid", question.getId());
							bundle.putInt("frompage", 1);
							enterPage(TopicDetailActivity.class, bundle);
						}
					});
				}

			} else if (topAwsers.size() == 1) {
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				tvName.setMaxLines(2);
				tvName.setEllipsize(TextUtils.TruncateAt.END);
				ll_question_container.addView(view);
				tvName.setText(topAwsers.get(0).getTitle());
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
				View view = View.inflate(context, R.layout.answer_growup_listitem, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				tvName.setMaxLines(2);
				tvName.setEllipsize(TextUtils.TruncateAt.END);
				ll_question_container.addView(view);
				tvName.setText("暂时还没有相关问答");

			}

		}
	}

	/**
	 * Five or more labels are shown like four: the first two on one line and the next two on a
	 * second line through an HTML line break. For labels A to E that gives "A     B" over "C   D",
	 * and E is not shown. Three labels put the third alone on line two; one or two stay on a
	 * single line. Because the text is parsed as HTML, markup inside a label name is interpreted.
	 */
	private void showView() {// 标签滚动
		if (topicsList != null) {
			if (topicsList.size() > 4) {
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     "
						+ topicsList.get(1).getTitle() + "<br>" + topicsList.get(2).getTitle()
						+ "   " + topicsList.get(3).getTitle()));
			} else if (topicsList.size() == 4) {
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     "
						+ topicsList.get(1).getTitle() + "<br>" + topicsList.get(2).getTitle()
						+ "   " + topicsList.get(3).getTitle()));
			} else if (topicsList.size() == 3) {
				tvDesc.setText(Html.fromHtml(topicsList.get(0).getTitle() + "     "
						+ topicsList.get(1).getTitle() + "<br>" + topicsList.get(2).getTitle()
						+ " "));
			} else if (topicsList.size() == 2) {
				tvDesc.setText(topicsList.get(0).getTitle() + "      "
						+ topicsList.get(1).getTitle());
			} else if (topicsList.size() == 1) {
				tvDesc.setText(topicsList.get(0).getTitle());
			} else {
				tvDesc.setText("");
			}
		}else {
			tvDesc.setText("");
		}

	}

	/**
	 * Applies the member detail response. On code "1" it stores parent and child sex and birthday
	 * and the grow flag from the first row into biz. It then shows the avatar and nickname and
	 * rebuilds the age line, reloading the stage chain even when Rows is empty. Unlike setData, an
	 * unrecognized flag also shows the completion prompt. This handler never sends 102.
	 */
	@SuppressWarnings("unchecked")
	protected void myMessageResultHandle() {
		try {
			if (myMessageResult != null && !"".equals(myMessageResult)) {
				if ("1".equals(myMessageResult.get("code"))) {
					Map<String, Object> map = (Map<String, Object>) myMessageResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
					if (list != null && list.size() > 0) {
						Map<String, Object> dataMap = list.get(0);
						// 家长生日
						String parentBirthday = StringUtils.toString(dataMap.get("birthday"));
						// 家长性别
						String parentSex = StringUtils.toString(dataMap.get("sex"));
						// 孩子生日
						String childbirthday = StringUtils.toString(dataMap.get("childbirthday"));
						// 孩子性别
						String childSex = StringUtils.toString(dataMap.get("childsex"));
						// 用户标志
						String growFlag = StringUtils.toString(dataMap.get("grow_flag"));
						// 我的信息数据的存储
						biz.setMySex(parentSex + "");
						biz.setMyBirthday(parentBirthday);
						biz.setChildBirthday(childbirthday);
						biz.setChildSex(childSex + "");
						biz.setGrowFlag(growFlag);
						icon = StringUtils.toString(dataMap.get("icon"));
						nickname = StringUtils.toString(dataMap.get("nickname"));

						// 头像和昵称显示
						imageLoader.displayImage(icon, ivIcon, options);
						tvName.setText(nickname);

						// 父母和孩子的信息显示
						String flag = biz.getGrowFlag();

						if ("1".equals(flag)) {
							String sexName = "";
							String parentsex = biz.getMySex();
							if ("1".equals(parentsex)) {
								sexName = "宝爸";
							} else if ("2".equals(parentsex)) {
								sexName = "宝妈";
							}
							String childName = "";
							String childsex = biz.getChildSex();
							if ("1".equals(childsex)) {
								childName = "男孩";
							} else if ("2".equals(childsex)) {
								childName = "女孩";
							}

							tvAge.setText(sexName + "  " + childName + "  "
									+ StringUtils.getAge(biz.getGrowBirthday()));
						} else if ("2".equals(flag)) {
							String childName = "";
							String childsex = biz.getGrowSex();
							if ("1".equals(childsex)) {
								childName = "男孩";
							} else if ("2".equals(childsex)) {
								childName = "女孩";
							}

							tvAge.setText(childName + "  "
									+ StringUtils.getAge(biz.getGrowBirthday()));
						} else {
							tvAge.setText("点击头像完善成长信息");
						}
					}

					// Refreshes the stage request parameters from biz before restarting the chain,
					// so the reloaded sections match the newly stored profile.
					sex = biz.getGrowSex();
					birthday = biz.getGrowBirthday();
					loadData(REQUEST_CHILDRENID_RESULT_HANDLE);
				} else {
					// A data value of "200" with a non-"1" code clears the stored ucode and
					// userid, which signs the user out locally; any other value only shows the
					// load failure message.
					String message = String.valueOf(myMessageResult.get("data"));
					if ("200".equals(message)) {
						Tools.showInfo(context, R.string.user_stop);
						biz.setUcode("");
						biz.setUserid("");
					} else {
						Tools.showInfo(context, R.string.my_load_failed);
					}
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Set by onResume so the receiver is registered once, even though onResume runs every time the
	 * screen returns to the foreground.
	 */
	private boolean receiverRegistered = false;
	/**
	 * On the login broadcast it requests the member detail; that response then restarts the stage
	 * request and all six sections.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.login".equals(action)) {
				loadData(REQUEST_MY_RESULT_HANDLE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on the first resume and unregistered only in onDestroy.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onResume, so the context no longer delivers login
		// broadcasts to this finished screen.
		context.unregisterReceiver(receiver);
		System.gc();
	}

}
