/*
 * Shows the detail screen of one item, identified by the "courseid" string in the "initValues"
 * extra, and lets the user share, collect, report, sign up or open related pages. onCreate runs
 * setData, which starts the detail and carousel-picture requests through loadData. Each request's
 * callback gets the handler and the request's flag; handleMessage stores the response map in a
 * field and calls the matching result method on the main thread. resultHandle fills the views and
 * sets the shared fields that later clicks read: type, title, icon, mobile and the counts. Collect
 * and report go through action sheets and are debounced by operateLimitFlag, and the carousel
 * advances itself by re-posting MSG_CHANGE_PHOTO every three seconds.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Classify;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Merchant;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.TeacherPlan;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClassifyListViewAdapter;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
import cn.melnotec.app.traindd.adapter.MerchantListViewAdapter;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.DetailClubListFragment;
import cn.melnotec.app.traindd.fragment.DetailExperienceListFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the anonymous Handler field, which as an inner class keeps a
 * reference to this activity; onDestroy removes only the pending MSG_CHANGE_PHOTO messages from
 * it.
 */
@SuppressLint("HandlerLeak")
public class ActivityDetailActivity extends BaseBackActivity {
	/**
	 * Log tag passed to LogUtil when each response map is printed in handleMessage.
	 */
	private final static String TAG = "ActivityDetailActivity";
	// 只是定义一个整形常量进行标识。
	public final static int REQUEST_ACTIVITY_RESULT_HANDLE = 10;
	/**
	 * Each flag is passed to loadData, handed to MyHttpRequestCallBack with the handler and
	 * dispatched on again as Message.what, so the values must stay distinct from each other and
	 * from 101, 102, 103 and MSG_CHANGE_PHOTO (110).
	 */
	public final static int REQUEST_CHECK_COLLECT_RESULT_HANDLE = 11;
	public final static int REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE = 12;
	public final static int REQUEST_REPORT_RESULT_HANDLE = 13;
	public final static int REQUEST_COURSE_IMAGE_HANDLE = 16;
	public final static int REQUEST_CHECK_USER_ISVIP_HANDLE = 33;

	/**
	 * Request codes for screens opened for a result; onActivityResult matches them to refresh the
	 * comment count or the signed-up count.
	 */
	public final static int REQUEST_CODE_FROM_COMMENT_LIST = 21;
	public final static int REQUESTCODE_FROM_SIGN_LIST = 20;
	// 网络请求结果
	private Map<String, Object> activityResult;
	/**
	 * Each map is written by handleMessage just before its result method reads it; the result
	 * methods treat null as a network failure and show network_not_work.
	 */
	private Map<String, Object> checkCollectResult;
	private Map<String, Object> addAndCancelCollectResult;
	private Map<String, Object> reportResult;
	private Map<String, Object> pictureResult;
	private Map<String, Object> userIsVipResult;
	// 顶部
	@ViewInject(R.id.iv_go_back)
	private ImageView ivGoback;// 返回键
	@ViewInject(R.id.iv_setting)
	private ImageView ivSetting;// 设置键
	/**
	 * The Handler is created with the thread that builds the activity, the main thread, so every
	 * result method below runs there and may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:// 网络加载赛事数据
					// The unchecked cast assumes the callback puts a Map in msg.obj; a different
					// type throws ClassCastException, which the catch at the end hands to
					// ExceptionUtil.
					activityResult = (Map<String, Object>) msg.obj;
					if (activityResult != null)
						LogUtil.i(TAG, activityResult.toString());
					resultHandle();
					break;
				case REQUEST_CHECK_COLLECT_RESULT_HANDLE:// 查询收藏数据
					checkCollectResult = (Map<String, Object>) msg.obj;
					if (checkCollectResult != null)
						LogUtil.i(TAG, "checkCollectResult:" + checkCollectResult.toString());
					checkCollectResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:// 添加取消收藏数据
					addAndCancelCollectResult = (Map<String, Object>) msg.obj;
					if (addAndCancelCollectResult != null)
						LogUtil.i(TAG, addAndCancelCollectResult.toString());
					addAndCancelResultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:// 添加举报数据
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null)
						LogUtil.i(TAG, reportResult.toString());
					reportResultHandle();
					break;
				// 轮播图片
				case REQUEST_COURSE_IMAGE_HANDLE:
					pictureResult = (Map<String, Object>) msg.obj;
					if (pictureResult != null)
						LogUtil.i(TAG, pictureResult.toString());
					courseIconResultHandle();
					break;
				// 101 and 102 show and hide the one progressDialog; the isShowing checks make
				// repeated sends harmless, since both the detail request (setData and
				// resultHandle) and the VIP request (loadData and userIsVipResultHandle) send this
				// pair.
				case 101:// 正在加载
					if (!progressDialog.isShowing())
						progressDialog.show();
					break;
				case 102:// 加载结束
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				// 操作权限
				case 103:
					// 103 carries a share outcome in arg1, read by the toasts as 1 success, 2
					// error and 3 cancelled; the handler is passed to ShareUtils.showShare in the
					// share click. It also clears operateLimitFlag, and any other arg1 shows
					// nothing.
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1:
						Tools.showInfo(context, "分享成功");
						break;
					case 2:
						Tools.showInfo(context, "分享出错");
						break;
					case 3:
						Tools.showInfo(context, "分享取消");
						break;
					}
					break;
				case MSG_CHANGE_PHOTO:
					// Carousel step: while current is below the page count the page at current is
					// selected and current then advances; when current has reached views.size() it
					// wraps to page 0.
					if (current < views.size()) {
						vpIcons.setCurrentItem(current++);
					} else {
						current = 0;
						vpIcons.setCurrentItem(current);
					}
					// The message re-posts itself, so once started the rotation keeps running
					// every PHOTO_CHANGE_TIME ms (3000) until onDestroy removes it.
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;
				// The VIP check result arrives here after showClassify has built classList and
				// classids.
				case REQUEST_CHECK_USER_ISVIP_HANDLE:// 网络请求
					userIsVipResult = (Map<String, Object>) msg.obj;
					if (userIsVipResult != null)
						LogUtil.i(TAG, "REQUEST_CHECK_USER_ISVIP_HANDLE" + userIsVipResult.toString());
					userIsVipResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Catching here keeps a malformed response, such as a missing "data" or "Rows"
				// key, from escaping the Handler.
				ExceptionUtil.handle(e);
			}
		};
	};
	@ViewInject(R.id.rl_main)
	private RelativeLayout rlMain;
	@ViewInject(R.id.iv_remove)
	private ImageView ivRemove;// 已移除图片
	@ViewInject(R.id.vp_detail_icons)
	private ViewPager vpIcons;// 轮播图
	@ViewInject(R.id.ll_detail_icons)
	private LinearLayout llIcons;// 点线
	@ViewInject(R.id.tv_detail_title)
	private TextView tvTitle;// 标题
	@ViewInject(R.id.tv_detail_describe)
	private TextView tvDescribe;// 描述
	@ViewInject(R.id.tv_detail_expansion)
	private TextView tvExpansion;// 展开
	@ViewInject(R.id.iv_detail_telphone)
	private ImageView ivTelphone;// 打电话
	@ViewInject(R.id.tv_detail_phone_number)
	private TextView tvPhone;// 手机
	@ViewInject(R.id.btn_course_detail_vip)
	private Button btnVip;// 会员
	@ViewInject(R.id.tv_detail_date)
	private TextView tvDate;// 日期
	@ViewInject(R.id.tv_detail_address)
	private TextView tvAddress;// 地址
	@ViewInject(R.id.iv_deatil_address)
	private ImageView ivAddressMap;// 地图
	@ViewInject(R.id.tv_detail_sign_num)
	private TextView tvSignNum;// 已报名数字
	@ViewInject(R.id.ll_detail_comment)
	private LinearLayout llComment;// 评论
	@ViewInject(R.id.tv_detail_comment_num)
	private TextView tvCommentNum;// 评论数
	@ViewInject(R.id.ll_detail_share)
	private LinearLayout llShare;// 分享
	@ViewInject(R.id.tv_detail_sign)
	private TextView tvSign;// 马上报名

	// 比赛
	@ViewInject(R.id.ll_detail_activity)
	private LinearLayout llActivity;// 赛事特权
	@ViewInject(R.id.ll_detail_lecturer_introduction)
	private LinearLayout llLecturerIntroduction;// 讲师介绍
	@ViewInject(R.id.tv_detail_lecturer_introduction)
	private TextView tvLecturerIntroduction;
	@ViewInject(R.id.ll_detail_programme_competition)
	private LinearLayout llProgramme;// 日程
	@ViewInject(R.id.tv_detail_programme_competition)
	private TextView tvProgramme;
	@ViewInject(R.id.tv_detail_sign_message)
	private TextView tvMessage;// 报名消息
	@ViewInject(R.id.ll_detail_live_broadcast)
	private LinearLayout llLive;// 大讲堂直播
	@ViewInject(R.id.tv_detail_live_broadcast)
	private TextView tvLive;
	@ViewInject(R.id.ll_detail_everybody_speak)
	private LinearLayout llSpeak;// 每个人都在说
	@ViewInject(R.id.tv_detail_everybody_speak)
	private TextView tvSpeak;

	// 热点信息
	@ViewInject(R.id.rl_detail_hot)
	private RelativeLayout rlHot;// 赛事火点列表(包含更多按钮)
	@ViewInject(R.id.iv_detail_hot_icon)
	private ImageView ivHotIcon;// 热点图标
	@ViewInject(R.id.tv_detail_hot_content)
	private TextView tvHotContent;// 热点内容
	@ViewInject(R.id.tv_detail_hot_starttime)
	private TextView tvHotStartTime;// 热点开始时间
	@ViewInject(R.id.tv_detail_hot_more)
	private TextView tvHotMore;// 更多
	// 分类
	@ViewInject(R.id.lv_detail_classify_introduce)
	private ListView lvClassifyIntroduce;
	@ViewInject(R.id.btn_detail_classify_more)
	private Button btnClassifyLoadMore;// 分类加载更多
	/**
	 * Rows shown in the classify list: filled by showClassify with at most three server classes,
	 * or with one entry built from the title and price when the detail has no classlist.
	 */
	private List<Classify> classifyList;// 分类数据
	private ClassifyListViewAdapter classifyListViewAdapter;// 分类Adapter
	@ViewInject(R.id.tv_detail_teacher_plan_title)
	private TextView tvTeacherPlanTitle;// 教师计划标题
	@ViewInject(R.id.tv_detail_teacher_plan_content)
	private TextView tvTeacherPlanContent;// 教师计划内容
	@ViewInject(R.id.tv_detail_teacher_plan_more)
	private TextView tvTeacherPlanMore;// 教师计划更多
	@ViewInject(R.id.ll_detail_teacher_plan)
	private LinearLayout llTeacherPlan;// 教师计划
	/**
	 * Holds the last lesson from "lessonlist" after showTeacherPlan; the "more" link passes it to
	 * DetailMoreTeacherPlanActivity.
	 */
	private TeacherPlan teacherPlan;// 教师本周计划
	// 其他班级列表
	@ViewInject(R.id.lv_detail_merchant)
	private ListView lvMerchant;
	/**
	 * Both adapters are created in setData on the empty lists below and refreshed through
	 * updateData once the detail response has been parsed.
	 */
	private MerchantListViewAdapter merchantAdapter;// 商家Adapter
	@ViewInject(R.id.ll_detail_merchant)
	private LinearLayout llMerchant;
	@ViewInject(R.id.lv_detail_like)
	private ListView lvLike;
	private CourseAndActivityListViewAdapter courseAdapter;
	private List<Merchant> merchants;// 商家集合
	private List<Course> courseLists;// 课程集合
	private List<Picture> pictureLists;// 图片集合
	private DialogLoad progressDialog;// dialog
	/**
	 * Signed-up count from the detail "signupnum", or from the sign list result; the count text
	 * opens the list only while it is above zero.
	 */
	private int sinnum;
	/**
	 * Comment count from the detail "reviews"; sent to CommentListActivity and replaced with the
	 * count it returns.
	 */
	private int commentNum;
	/**
	 * Set to true when a collect or report request is sent and back to false in the result methods
	 * and on message 103; while true, further collect and report taps do nothing.
	 */
	private boolean operateLimitFlag = false;// 操作限制标示
	/**
	 * Last known collect state: set by checkCollectResultHandle, flipped by
	 * addAndCancelResultHandle, and read for the menu label and the "opttype" parameter.
	 */
	private boolean iscollect = false;
	private String courseid;// id
	private String title;// 标题
	private String mobile;// 手机号码
	private String sicon;// 图标
	private String icon;// 图标
	/**
	 * categorypcode and mid come from the detail row and are passed as arguments to the club and
	 * experience fragments.
	 */
	private String categorypcode;
	/**
	 * Re-read from biz in onResume; an empty value means no logged-in user and sends the collect,
	 * report and sign-up taps to toLogin.
	 */
	private String ucode;// 服务凭证
	private String mid;// userid
	/**
	 * Detail "type" value set in showView; "0", "1" and "2" choose labels, links, share text and
	 * the collect "objtype". It stays null until the detail response is handled.
	 */
	private String type;
	/**
	 * Report reason chosen in the report sheet; report stores it here so loadData can put it in
	 * the POST body.
	 */
	private String content;
	/**
	 * Comma-joined ids of the classes whose "isvip" is "1", built by showClassify and sent as
	 * "classids" with the VIP check.
	 */
	private StringBuilder classids = new StringBuilder();
	/**
	 * Index of the dot currently shown disabled, which marks the page on screen; setCurrentDot
	 * moves it.
	 */
	private int currentIndex = 0;// 当前滚动图片
	/**
	 * Page index used by the auto-rotation step; onPageSelected resets it to the page actually
	 * shown so manual swipes continue from there.
	 */
	private int current = 0;
	private static final int MSG_CHANGE_PHOTO = 110;// 切换图片的消息
	private static final int PHOTO_CHANGE_TIME = 3000;// 切换图片时间;
	/**
	 * Carousel pages and their indicator dots, one dot per page, both rebuilt together by
	 * updateIcons.
	 */
	private List<ImageView> views;
	private List<ImageView> dots; // 存放白色圆点的集合
	/**
	 * Image options used for the hot icon; updateIcons builds its own options with a different
	 * placeholder.
	 */
	private DisplayImageOptions options;
	/**
	 * Starts false while the description is capped at ten lines; each tap on the expansion link
	 * flips it along with the line limit and the link text.
	 */
	boolean isClosed = false;// 展开状态
	/**
	 * Makes the pre-draw measurement in showView run once, so later redraws do not reset the line
	 * limit or the link's visibility.
	 */
	private boolean hasMesure = false;// 描述行数是否已测量

	@Override
	protected void onResume() {
		super.onResume();
		// Reading ucode on every resume means a login done in another screen takes effect on
		// return. The collect check also needs type, so it is skipped until the detail response
		// has been shown.
		ucode = biz.getUcode();
		if (!StringUtils.isEmpty(ucode) && !StringUtils.isEmpty(type)) {
			loadData(REQUEST_CHECK_COLLECT_RESULT_HANDLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the rotation message would keep re-posting itself after the activity is
		// destroyed.
		handler.removeMessages(MSG_CHANGE_PHOTO);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout is set first so the views that setData and addListeners use exist before
			// they are called.
			setContentView(R.layout.activity_activity_detail);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void setData() {
		try {
			// The dialog is created before message 101 is sent, so the handler has a dialog to
			// show when it runs.
			progressDialog = new DialogLoad(context);
			handler.sendEmptyMessage(101);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default) // 图片加载时间显示的图片。
					.showImageForEmptyUri(R.drawable.course_default) // Uri为空显示的图片。
					.showImageOnFail(R.drawable.course_default) // 这个图片加载失败的时候显示的图片。
					.cacheInMemory(true)// 内存中缓存
					.cacheOnDisk(true)// SD卡中缓存
					.considerExifParams(true).build();

			// The "courseid" key is optional here; without it courseid stays null and is sent that
			// way to every request.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null && bundle.containsKey("courseid")) {
				courseid = bundle.getString("courseid");
			}
			// 加载比赛详情
			loadData(REQUEST_ACTIVITY_RESULT_HANDLE);

			// 分类
			classifyList = new ArrayList<Classify>();
			// The adapters start on empty lists that showClassify, showMerchants and showLikes
			// fill in place.
			classifyListViewAdapter = new ClassifyListViewAdapter(context, classifyList);
			lvClassifyIntroduce.setAdapter(classifyListViewAdapter);

			// 商家
			merchants = new ArrayList<Merchant>();
			merchantAdapter = new MerchantListViewAdapter(context, merchants);
			lvMerchant.setAdapter(merchantAdapter);

			courseLists = new ArrayList<Course>();
			courseAdapter = new CourseAndActivityListViewAdapter(context, courseLists, false);
			lvLike.setAdapter(courseAdapter);

			// 轮播图片
			pictureLists = new ArrayList<Picture>();
			// The picture request runs alongside the detail request; the two responses are handled
			// in whatever order they arrive.
			loadData(REQUEST_COURSE_IMAGE_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			ivGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionSetting();
				}
			});
			btnVip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Bundle initValues = new Bundle();
					initValues.putString("courseid", courseid);
					enterPage(CourseVipClubListActivity.class, initValues);
				}
			});
			// 分享
			llShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 标题、描述、原网站、图片、站点
					String shareurl = new StringBuilder(RequestConstant.shareActivityUrl).append("&courseid=").append(courseid).append("&type=").append(type).toString();
					String shareText = "我邀请你参加" + title + "，小伙伴们一起来吧！";
					String shareIcon = null;
					if ("0".equals(type)) {
						shareIcon = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/course.jpg").toString();
					} else if ("1".equals(type)) {
						shareIcon = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/activity.jpg").toString();
					} else {
						shareIcon = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/auditorium.jpg").toString();
					}
					// The handler goes with the share call so that share outcomes can come back as
					// message 103.
					ShareUtils.showShare(false, null, getApplicationContext(), handler, title, shareText, shareIcon, shareurl, true);
				}
			});
			// 打电话
			ivTelphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; it places no
					// call by itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
					startActivity(intent);
					ActivityDetailActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			// 商家
			lvMerchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle initValues = new Bundle();
					initValues.putString("courseid", courseid);
					// position indexes merchants, the same list the adapter shows, so the clicked
					// row maps to its teacher id.
					initValues.putString("teacherid", merchants.get(position).getId());
					enterPage(BusinessDetailActivity.class, initValues);
				}
			});
			// 猜你喜欢
			lvLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Opens another instance of this screen for the liked item. The id is put as a
					// Serializable but read back with getString in setData, which works because
					// StringUtils.toString produced a String.
					bundle.putSerializable("courseid", courseLists.get(position).getId());
					enterPage(ActivityDetailActivity.class, bundle);
				}
			});
			// 已报名
			tvSignNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a count of zero there is no list to show, so the tap is ignored.
					if (sinnum > 0) {
						Bundle initValues = new Bundle();
						initValues.putString("courseid", courseid);
						enterPage(SignListActivity.class, initValues);
					}
				}
			});

			llComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putString("objid", courseid);
					initValues.putString("frompage", "course");
					initValues.putInt("commentNum", commentNum);
					// The current count goes to the comment list; onActivityResult takes the count
					// it sends back under the same key.
					enterPageForResult(CommentListActivity.class, initValues, REQUEST_CODE_FROM_COMMENT_LIST);
				}
			});
			// 展开
			tvExpansion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggle: when isClosed is true the text goes back to ten lines with "展开";
					// otherwise the line limit is raised and the link reads "收起".
					if (isClosed) {
						tvDescribe.setMaxLines(10);
						tvExpansion.setText("展开");
					} else {
						tvDescribe.setMaxLines(ActivityDetailActivity.this.getWallpaperDesiredMinimumHeight());
						tvExpansion.setText("收起");
					}
					isClosed = !isClosed;// 取反
				}
			});
			// 马上报名
			tvSign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Signing up needs a logged-in user; the sign-up page URL carries courseid and
					// the user's mobile from biz.
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						enterBrowserPage(new StringBuilder(RequestConstant.signapplyUrl).append("&courseid=").append(courseid).append("&mobile=").append(biz.getMobile()).toString());
					}
				}
			});

			llLecturerIntroduction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					// Type "2" opens the lecturer page and type "1" the certificate page, each
					// with its own share text; other types leave the tap without effect. The
					// programme and speak links below follow the same pattern.
					if ("2".equals(type)) {
						bundle.putString("shareText", "哇塞！这里有那么多名师，不是大咖就是牛人，小伙伴们速速来膜拜！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.lecturerintroductionUrl).append("&courseid=").append(courseid).toString());
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "好不容易得了一个奖状，小伙伴们速速来观摩！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.certificateUrl).append("&courseid=").append(courseid).toString());
					}
				}
			});

			llProgramme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					if ("2".equals(type)) {
						bundle.putString("shareText", "小伙伴们快来看下大讲堂日程，别忘了行程哦！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.programmeUrl).append("&courseid=").append(courseid).toString());
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "活动赛程已经出来了，小伙伴们快来看！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.activityprogrammeUrl).append("&courseid=").append(courseid).toString());
					}
				}
			});

			llLive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Unlike the other links, the live page opens for every type; only the share
					// text depends on "1" or "2".
					if ("2".equals(type)) {
						bundle.putString("shareText", "不在现场？没关系，快来看大讲堂现场，为您实时播报!");
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "不在现场？没关系，快来看活动现场，为您实时播报!");
					}
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					enterBrowserPage(bundle, new StringBuilder(RequestConstant.borcaseUrl).append("&courseid=").append(courseid).toString());
				}
			});

			llSpeak.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					if ("2".equals(type)) {
						bundle.putString("shareText", "想知道大家在讨论什么吗，快来参与吧！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.commentUrl).append("&courseid=").append(courseid).toString());
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "我取得了一个不错的名次，小伙伴们快来看吧！");
						enterBrowserPage(bundle, new StringBuilder(RequestConstant.scoreUrl).append("&courseid=").append(courseid).toString());
					}
				}
			});

			// 已移除图标
			ivRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// 分类加载更多
			btnClassifyLoadMore.setOnClickListener(new View.OnClickListener() {
				// The full class list is shown in ClassifyListActivity; this page shows at most
				// three classes.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("courseid", courseid);
					enterPage(ClassifyListActivity.class, bundle);
				}
			});
			// 热点加载更多
			tvHotMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("courseid", courseid);
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					// HotListActivity always opens; the share text is set only for types "1" and
					// "2".
					if ("2".equals(type)) {
						bundle.putString("shareText", "想知道最新的爆料？快来看大讲堂热点！");
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "想知道最新的爆料？快来看活动热点！");
					}
					enterPage(HotListActivity.class, bundle);
				}
			});
			ivAddressMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						// The address text goes into a map-app intent URI. If parsing fails or no
						// app can handle it (startActivity throws ActivityNotFoundException), the
						// catch opens SeeMapActivity with the same address.
						String uri = "intent://map/geocoder?address=" + tvAddress.getText().toString() + "&src=" + "示例科技|" + getResources().getString(R.string.app_name)
								+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
						Intent intent = Intent.parseUri(uri, 0);
						startActivity(intent);
					} catch (Exception e) {
						Bundle initValues = new Bundle();
						initValues.putString("address", tvAddress.getText().toString());
						enterPage(SeeMapActivity.class, initValues);
					}
				}
			});
			// 老师本周计划
			tvTeacherPlanMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// teacherPlan stays null when the detail has no lessons, but then
					// showTeacherPlan hides the block that holds this link.
					bundle.putSerializable("teacherplan", teacherPlan);
					enterPage(DetailMoreTeacherPlanActivity.class, bundle);
				}
			});

			vpIcons.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Keeps the dots and the rotation index in step with pages the user swipes to by
				// hand.
				public void onPageSelected(int position) {
					setCurrentDot(position);
					current = vpIcons.getCurrentItem();
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 按请求标识发起网络请求
	 * 
	 * @param flag
	 *            请求标识，结果以同一标识交给handler
	 */
	private void loadData(int flag) {
		// A new HttpUtils is made per call; the expiry of 1000 * 5 ms lets a repeated identical
		// GET within five seconds be answered from the library's cache.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 5);
		switch (flag) {
		case REQUEST_ACTIVITY_RESULT_HANDLE:
			RequestParams params1 = RequestUtils.getRequestParams();
			params1.addQueryStringParameter("courseid", courseid);
			// The callback is built with the same flag as the case, so the response comes back to
			// the matching case in handleMessage.
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "acts/findActDetail.do", params1, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
			break;
		case REQUEST_CHECK_COLLECT_RESULT_HANDLE:
			RequestParams params2 = RequestUtils.getRequestParams();
			params2.addQueryStringParameter("ucode", ucode);
			params2.addQueryStringParameter("objid", courseid);
			// objtype maps type "0" to "1", "1" to "2" and "2" to "3"; any other type sends no
			// objtype at all.
			if ("0".equals(type))
				params2.addQueryStringParameter("objtype", "1");
			else if ("1".equals(type))
				params2.addQueryStringParameter("objtype", "2");
			else if ("2".equals(type))
				params2.addQueryStringParameter("objtype", "3");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsCollectioned.do", params2, new MyHttpRequestCallBack(handler, REQUEST_CHECK_COLLECT_RESULT_HANDLE));
			break;
		case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:
			RequestParams params3 = RequestUtils.getRequestParams();
			params3.addQueryStringParameter("ucode", ucode);
			params3.addQueryStringParameter("objid", courseid);
			if ("0".equals(type))
				params3.addQueryStringParameter("objtype", "1");
			else if ("1".equals(type))
				params3.addQueryStringParameter("objtype", "2");
			else if ("2".equals(type))
				params3.addQueryStringParameter("objtype", "3");
			// opttype follows the state shown in the menu: "1" when iscollect is true (the "取消收藏"
			// item), "0" when it is false ("添加收藏").
			if (iscollect) {
				params3.addQueryStringParameter("opttype", "1");
			} else {
				params3.addQueryStringParameter("opttype", "0");
			}
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addCollection.do", params3, new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE));
			break;
		case REQUEST_REPORT_RESULT_HANDLE:
			RequestParams params4 = RequestUtils.getRequestParams();
			// The report is a POST with body fields, unlike the other requests; objtype is always
			// "1" here whatever the type is.
			params4.addBodyParameter("ucode", ucode);
			params4.addBodyParameter("objid", courseid);
			params4.addBodyParameter("objtype", "1");
			params4.addBodyParameter("fromapp", "1");
			params4.addBodyParameter("content", content);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReport.do", params4, new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
			break;
		case REQUEST_COURSE_IMAGE_HANDLE:
			RequestParams params6 = RequestUtils.getRequestParams();
			params6.addQueryStringParameter("courseid", courseid);
			params6.addQueryStringParameter("pageNo", "1");
			// pageRows of 1000000 asks for every picture in a single page; updateIcons still shows
			// only the first ten.
			params6.addQueryStringParameter("pageRows", "1000000");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findCourseIconList.do", params6, new MyHttpRequestCallBack(handler, REQUEST_COURSE_IMAGE_HANDLE));
			break;
		case REQUEST_CHECK_USER_ISVIP_HANDLE:
			// This request shows the loading dialog itself; userIsVipResultHandle sends the
			// matching 102.
			handler.sendEmptyMessage(101);
			RequestParams params7 = RequestUtils.getRequestParams();
			params7.addQueryStringParameter("courseid", courseid);
			params7.addQueryStringParameter("ucode", biz.getUcode());
			params7.addQueryStringParameter("classids", classids.toString());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/checkIsMemberPrivilegeVIP.do", params7, new MyHttpRequestCallBack(handler, REQUEST_CHECK_USER_ISVIP_HANDLE));
			break;
		default:
			break;
		}
	}

	/**
	 * 查询收藏结果处理
	 */
	private void checkCollectResultHandle() {
		try {
			// The flag is cleared before the checks so a failed or empty response still lets the
			// user try again.
			operateLimitFlag = false;
			if (checkCollectResult == null || "".equals(checkCollectResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Each row overwrites iscollect, so the last row in "Rows" decides; a code other than
			// "1" leaves the previous state as it was.
			if ("1".equals(checkCollectResult.get("code"))) {
				Map<String, Object> map_data = (Map<String, Object>) checkCollectResult.get("data");
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) map_data.get("Rows");
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> item = itemList.get(i);
					String iscollectioned = StringUtils.toString(item.get("iscollectioned"));
					if ("1".equals(iscollectioned)) {
						iscollect = true;
					} else {
						iscollect = false;
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Only a "1" code with data "true" gives feedback; any other answer only clears
	 * operateLimitFlag.
	 */
	private void reportResultHandle() {
		try {
			operateLimitFlag = false;
			if (reportResult == null || "".equals(reportResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(reportResult.get("code"))) {
				String s = StringUtils.toString(reportResult.get("data"));
				if ("true".equals(s))
					Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加/取消收藏结果处理
	 */
	private void addAndCancelResultHandle() {
		try {
			operateLimitFlag = false;
			if (addAndCancelCollectResult == null || "".equals(addAndCancelCollectResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(addAndCancelCollectResult.get("code"))) {
				String s = StringUtils.toString(addAndCancelCollectResult.get("data"));
				// The state is flipped before the message is picked, so the toast names the new
				// state. Example: iscollect false, code "1", data "true" gives iscollect true and
				// "收藏成功".
				iscollect = !iscollect;
				if ("true".equals(s)) {
					if (iscollect) {
						Tools.showInfo(context, "收藏成功");
					} else {
						Tools.showInfo(context, "取消收藏成功");
					}
				} else {
					if (iscollect) {
						Tools.showInfo(context, "收藏失败");
					} else {
						Tools.showInfo(context, "取消收藏失败");
					}
				}
			} else {
				// For other codes, data "108" or "109" also flips iscollect and shows the matching
				// text; any other data shows operate_failed and keeps the state.
				String error = String.valueOf(addAndCancelCollectResult.get("data"));
				if ("108".equals(error)) {
					Tools.showInfo(this, "已取消收藏");
					iscollect = !iscollect;
				} else if ("109".equals(error)) {
					Tools.showInfo(this, "已收藏");
					iscollect = !iscollect;
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void resultHandle() {
		try {
			// 102 is sent first so the loading dialog closes on every path, failures included.
			handler.sendEmptyMessage(102);
			if (activityResult == null || "".equals(activityResult)) {
				// With no detail there is nothing to comment on, share, call or sign up for, so
				// those controls are disabled.
				llComment.setEnabled(false);
				llShare.setEnabled(false);
				ivTelphone.setEnabled(false);
				tvSign.setEnabled(false);
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(activityResult.get("code"))) {
				Map<String, Object> map_data = (Map<String, Object>) activityResult.get("data");
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) map_data.get("Rows");
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> item = itemList.get(i);

					// showView must run first: it sets type and title, which the hot-list choice
					// and showClassify's fallback entry read.
					showView(item);

					// Type "0" never shows a hot block; the other types show it only when hotlist
					// has rows.
					if ("0".equals(type)) {
						rlHot.setVisibility(View.GONE);
					} else {
						showHots(item);
					}
					showClassify(item);
					showTeacherPlan(item);
					showMerchants(item);
					showLikes(item);

				}
			} else {
				// A code other than "1" leaves the page empty apart from this toast.
				Tools.showInfo(context, R.string.load_activity_detail_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showView(Map<String, Object> item) {
		// The item counts as live only when isdel and isshow are non-zero and audit is 2. Example:
		// isdel 1, isshow 1, audit 2 hides the removed overlay and enables share and comment;
		// audit 1 shows the overlay and disables both.
		int isdel = StringUtils.toInt(item.get("isdel"));
		int isshow = StringUtils.toInt(item.get("isshow"));
		int audit = StringUtils.toInt(item.get("audit"));
		if (isdel == 0 || isshow == 0 || audit != 2) {// 展示、审核状态的判断
			ivRemove.setVisibility(View.VISIBLE);
			llShare.setEnabled(false);
			llComment.setEnabled(false);
		} else {
			llComment.setEnabled(true);
			llShare.setEnabled(true);
			ivRemove.setVisibility(View.GONE);
		}
		String isprivilege = StringUtils.toString(item.get("isprivilege"));
		/* 班级列表 */
		mid = StringUtils.toString(item.get("userid"));
		categorypcode = StringUtils.toString(item.get("categorypcode"));
		// The club and experience fragments are added in one transaction; each call adds a new
		// pair, so one call per detail row adds one pair per row.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		DetailClubListFragment detailClubListFragment = new DetailClubListFragment();
		fragmentTransaction.add(R.id.fl_detail_club_list, detailClubListFragment);
		Bundle initValues = new Bundle();
		initValues.putString("categorypcode", categorypcode);
		initValues.putString("mid", mid);
		initValues.putInt("frompage", 1);
		detailClubListFragment.setArguments(initValues);
		/* 心得列表 */
		DetailExperienceListFragment detailExperienceListFragment = new DetailExperienceListFragment();
		fragmentTransaction.add(R.id.fl_detail_experience_list, detailExperienceListFragment);
		Bundle bundle = new Bundle();
		bundle.putString("categorypcode", categorypcode);
		bundle.putInt("frompage", 3);
		detailExperienceListFragment.setArguments(bundle);
		/* 提交 */
		fragmentTransaction.commit();

		int status = StringUtils.toInt(item.get("status"));// 赛事状态
		String issignup = StringUtils.toString(item.get("issignup"));
		type = StringUtils.toString(item.get("type"));
		// When issignup is "1" the sign-up controls show. For type "1" the certificate and score
		// links are enabled only at status 3, and sign-up only at status 1.
		if ("1".equals(issignup)) {
			tvSign.setVisibility(View.VISIBLE);
			tvSignNum.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			if ("1".equals(type)) {
				llActivity.setVisibility(View.VISIBLE);
				tvLecturerIntroduction.setText("领取证书");
				tvLecturerIntroduction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_get_certificate, 0, 0, 0);
				tvSpeak.setText("成绩查询");
				tvSpeak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_score_search, 0, 0, 0);
				if (3 == status) {
					llLecturerIntroduction.setEnabled(true);
					tvLecturerIntroduction.setTextColor(getResources().getColor(R.color.color_header_bg));
					llSpeak.setEnabled(true);
					tvSpeak.setTextColor(getResources().getColor(R.color.color_header_bg));
				} else {
					llLecturerIntroduction.setEnabled(false);
					tvLecturerIntroduction.setTextColor(getResources().getColor(R.color.color_999999));
					llSpeak.setEnabled(false);
					tvSpeak.setTextColor(getResources().getColor(R.color.color_999999));
				}
				if (1 == status) {
					tvSign.setEnabled(true);
				} else {
					tvSign.setEnabled(false);
				}
			} else if ("2".equals(type)) {
				llActivity.setVisibility(View.VISIBLE);
				tvLecturerIntroduction.setText("讲师介绍");
				tvLecturerIntroduction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_lecturer_introduction, 0, 0, 0);
				tvSpeak.setText("大家在说");
				tvProgramme.setText(R.string.detail_programme);
				tvSpeak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_everybody_speak, 0, 0, 0);
				if (1 == status) {
					tvSign.setEnabled(true);
				} else {
					tvSign.setEnabled(false);
				}
			} else {
				// Any other type hides the special block and leaves sign-up enabled regardless of
				// status.
				llActivity.setVisibility(View.GONE);
				tvSign.setEnabled(true);
			}
		} else {
			tvSign.setVisibility(View.GONE);
			tvSignNum.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			llActivity.setVisibility(View.GONE);
		}
		// 标题
		title = StringUtils.toString(item.get("name"));
		String isOfficial = StringUtils.toString(item.get("isguanfang"));
		if ("1".equals(isOfficial)) {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_official, 0, 0, 0);
		} else {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		tvTitle.setText(title);
		// 描述
		tvDescribe.setText(StringUtils.trimEnter(StringUtils.toString(item.get("descript")).trim()));
		ViewTreeObserver viewTreeObserver = tvDescribe.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMesure) {
					// getLineCount is read before the ten-line cap is applied, so it holds the
					// full length; the link shows only when that exceeds ten lines.
					int lineCount = tvDescribe.getLineCount();// 包含省略号部分
					tvDescribe.setMaxLines(10);
					tvExpansion.setText("展开");
					tvExpansion.setVisibility(lineCount <= 10 ? View.GONE : View.VISIBLE);
					hasMesure = true;
				}
				// Returning true lets the draw go ahead; the listener stays registered but does
				// nothing after the first pass.
				return true;
			}
		});

		// 图标
		icon = StringUtils.toString(item.get("icon"));
		sicon = StringUtils.toString(item.get("sicon"));
		// 电话
		mobile = StringUtils.toString(item.get("mobile"));
		tvPhone.setText(mobile);
		// 开始时间
		String actdate = null;
		// Type "0" shows "startdate", the others "actdate"; an empty value shows "提前告知".
		if ("0".equals(type)) {
			actdate = StringUtils.toString(item.get("startdate"));
		} else {
			actdate = StringUtils.toString(item.get("actdate"));
		}
		if (StringUtils.isEmpty(actdate)) {
			actdate = "提前告知";
		}
		tvDate.setText(actdate);
		// 位置
		String address = StringUtils.toString(item.get("address"));
		// With no "address" the city names are shown; the map link later uses whatever text ends
		// up here.
		if (StringUtils.isEmpty(address)) {
			address = StringUtils.toString(item.get("citynames"));
		}
		tvAddress.setText(address);
		// Both counts go through toString then toInt, so number and string values from the server
		// are read alike.
		sinnum = StringUtils.toInt(StringUtils.toString(item.get("signupnum")));
		tvSignNum.setText("已报名" + sinnum);
		// 评论数
		commentNum = StringUtils.toInt(StringUtils.toString(item.get("reviews")));
		tvCommentNum.setText(commentNum + "");
		// The collect check is started here because type has only just become known; onResume
		// repeats it on later returns.
		if (!StringUtils.isEmpty(ucode) && !StringUtils.isEmpty(type))
			loadData(REQUEST_CHECK_COLLECT_RESULT_HANDLE);
	}

	private void showClassify(Map<String, Object> item) {
		// The "more" button shows whenever classlist has any rows, even three or fewer. Only the
		// first three go on the page: 5 rows give length 3, 2 rows give length 2.
		List<Map<String, Object>> clist = (List<Map<String, Object>>) item.get("classlist");
		if (clist != null && clist.size() > 0) {
			int length = 0;
			if (clist.size() > 3) {
				length = 3;
			} else {
				length = clist.size();
			}
			btnClassifyLoadMore.setVisibility(View.VISIBLE);
			for (int i = 0; i < length; i++) {
				Map<String, Object> item2 = clist.get(i);
				Map<String, Object> clalists = (Map<String, Object>) item2.get("properties");
				Classify classify = new Classify();
				classify.setId(StringUtils.toString(clalists.get("id")));
				classify.setName(StringUtils.toString(clalists.get("name")));
				classify.setPrice(StringUtils.toString(clalists.get("price")));
				classify.setDescript(StringUtils.toString(clalists.get("descript")));
				classify.setVipprice(StringUtils.toString(clalists.get("vipprice")));
				classify.setIsvip(StringUtils.toString(clalists.get("isvip")));
				classify.setVipId(StringUtils.toString(clalists.get("privilegeid")));
				classify.setEndtime(StringUtils.toString(clalists.get("endtime")));
				classifyList.add(classify);
			}

		} else {
			btnClassifyLoadMore.setVisibility(View.GONE);
			// With no classlist, a single entry built from the item's title and price stands in so
			// the list is not empty.
			Classify classify = new Classify();
			classify.setName(title);
			classify.setPrice(StringUtils.toString(item.get("price")));
			classify.setDescript("");
			classifyList.add(classify);
		}
		classifyListViewAdapter.updateData(classifyList);

		// A second pass builds classList from every row, without the cap of three, for the VIP
		// check and classids.
		if (clist != null && clist.size() > 0) {
			classList = new ArrayList<Classify>();
			for (int i = 0; i < clist.size(); i++) {
				Map<String, Object> item2 = clist.get(i);
				Map<String, Object> clalists = (Map<String, Object>) item2.get("properties");
				Classify classify = new Classify();
				classify.setId(StringUtils.toString(clalists.get("id")));
				classify.setName(StringUtils.toString(clalists.get("name")));
				classify.setPrice(StringUtils.toString(clalists.get("price")));
				classify.setDescript(StringUtils.toString(clalists.get("descript")));
				classify.setVipprice(StringUtils.toString(clalists.get("vipprice")));
				classify.setIsvip(StringUtils.toString(clalists.get("isvip")));
				classify.setVipId(StringUtils.toString(clalists.get("privilegeid")));
				classify.setEndtime(StringUtils.toString(clalists.get("endtime")));
				classList.add(classify);
			}
			if (classList != null && classList.size() > 0) {
				// The ids of classes with isvip "1" are joined with commas. Example: ids a, b, c
				// with isvip 1, 0, 1 give "a," from j=0 and "c" from the last index, so "a,c".
				for (int j = 0; j < classList.size(); j++) {
					if ("1".equals(classList.get(j).getIsvip())) {
						if (j == classList.size() - 1) {
							classids.append(classList.get(j).getId());
						} else {
							classids.append(classList.get(j).getId() + ",");
						}
					}
				}
			}
			// The VIP check runs only for a logged-in user and only when classlist has rows.
			if (!StringUtils.isEmpty(biz.getUcode())) {
				loadData(REQUEST_CHECK_USER_ISVIP_HANDLE);
			}
		}
	}

	// 针对赛程
	private void showTeacherPlan(Map<String, Object> item) {
		// Every lesson replaces teacherPlan and the two texts, so the last row in "lessonlist" is
		// the one shown and passed on.
		List<Map<String, Object>> clist = (List<Map<String, Object>>) item.get("lessonlist");
		if (clist != null && clist.size() > 0) {
			llTeacherPlan.setVisibility(View.VISIBLE);
			for (int i = 0; i < clist.size(); i++) {
				Map<String, Object> item2 = clist.get(i);
				Map<String, Object> clalists = (Map<String, Object>) item2.get("properties");
				teacherPlan = new TeacherPlan();
				teacherPlan.setTitle(StringUtils.toString(clalists.get("title")));
				teacherPlan.setContent(StringUtils.toString(clalists.get("content")));
				teacherPlan.setStartTime(StringUtils.toString(clalists.get("createtime")));
				tvTeacherPlanTitle.setText(teacherPlan.getTitle());
				tvTeacherPlanContent.setText(teacherPlan.getContent());
			}

		} else {
			llTeacherPlan.setVisibility(View.GONE);
		}
	}

	// 针对赛事
	private void showHots(Map<String, Object> item) {
		// Only the first hot entry is shown; the local sicon hides the field of the same name,
		// which keeps its detail value.
		List<Map<String, Object>> hotlist = (List<Map<String, Object>>) item.get("hotlist");
		if (hotlist != null && hotlist.size() > 0) {
			rlHot.setVisibility(View.VISIBLE);
			Map<String, Object> item2 = hotlist.get(0);
			Map<String, Object> hot = (Map<String, Object>) item2.get("properties");
			String sicon = StringUtils.toString(hot.get("sicon"));
			imageLoader.displayImage(sicon, ivHotIcon, options);
			tvHotContent.setText(StringUtils.toString(hot.get("content")));
			tvHotStartTime.setText(StringUtils.showTime(StringUtils.toString(hot.get("createtime"))));
		} else {
			rlHot.setVisibility(View.GONE);
		}
	}

	/**
	 * Liked items are appended to courseLists and the adapter refreshed; a missing likelist leaves
	 * the list as it was, and no view is hidden.
	 */
	private void showLikes(Map<String, Object> item) {
		List<Map<String, Object>> likelist = (List<Map<String, Object>>) item.get("likelist");
		if (likelist != null) {
			for (int i = 0; i < likelist.size(); i++) {
				Map<String, Object> item4 = (Map<String, Object>) likelist.get(i).get("properties");
				Course course = new Course();
				course.setId(StringUtils.toString(item4.get("id")));
				course.setIcon(StringUtils.toString(item4.get("icon")));
				course.setSicon(StringUtils.toString(item4.get("sicon")));
				course.setTitle(StringUtils.toString(item4.get("name")));
				String startdate = StringUtils.toString(item4.get("startdate"));
				if (StringUtils.isEmpty(startdate)) {
					// Missing start and activity dates get the same "提前告知" text as the header, and
					// a missing address falls back to the city names.
					startdate = "提前告知";
				}
				course.setStartTime(startdate);
				String actdate = StringUtils.toString(item4.get("actdate"));
				if (StringUtils.isEmpty(actdate)) {
					actdate = "提前告知";
				}
				course.setActdate(actdate);
				String address = StringUtils.toString(item4.get("address"));
				if (StringUtils.isEmpty(address)) {
					address = StringUtils.toString(item4.get("citynames"));
				}
				course.setAddress(address);
				course.setPrice(StringUtils.toString(item4.get("price")));
				course.setDistance(StringUtils.toString(item4.get("scope")));
				course.setIssignup(StringUtils.toString(item4.get("issignup")));
				course.setStatus(StringUtils.toString(item4.get("status")));
				course.setType(StringUtils.toString(item4.get("type")));
				course.setIsTop(StringUtils.toString(item4.get("istop")));
				course.setIspay(StringUtils.toString(item4.get("ispay")));
				course.setIsVip(StringUtils.toString(item4.get("isprivilege")));
				courseLists.add(course);
			}
			courseAdapter.updateData(courseLists);
		}
	}

	private void showMerchants(Map<String, Object> item) {
		List<Map<String, Object>> clist = (List<Map<String, Object>>) item.get("teacherlist");
		// Teachers are appended to merchants, the list the click listener indexes; with none, the
		// whole block is hidden.
		if (clist != null && clist.size() > 0) {
			llMerchant.setVisibility(View.VISIBLE);
			for (int i = 0; i < clist.size(); i++) {
				Map<String, Object> item3 = clist.get(i);
				Map<String, Object> clalists = (Map<String, Object>) item3.get("properties");
				Merchant teacher = new Merchant();
				teacher.setId(StringUtils.toString(clalists.get("id")));
				teacher.setNickname(StringUtils.toString(clalists.get("name")));
				teacher.setIcon(StringUtils.toString(clalists.get("icon")));
				teacher.setSex(StringUtils.toString(clalists.get("sex")));
				teacher.setType(StringUtils.toString(clalists.get("type")));
				teacher.setDesc(StringUtils.toString(clalists.get("desc")));
				merchants.add(teacher);
			}
			merchantAdapter.updateData(merchants);
		} else {
			llMerchant.setVisibility(View.GONE);
		}
	}

	/**
	 * 轮播图片结果处理
	 */
	private void courseIconResultHandle() {
		try {
			// Server pictures are appended to pictureLists; StringUtils.toString is used on the
			// fields so map values of any type become strings.
			if (pictureResult == null || "".equals(pictureResult)) {
				Tools.showInfo(this, R.string.network_not_work);
				return;
			}
			if ("1".equals(pictureResult.get("code"))) {
				Map<String, Object> map_data = (Map<String, Object>) pictureResult.get("data");
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) map_data.get("Rows");
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> item = itemList.get(i);
					Picture picture = new Picture();
					picture.setId(StringUtils.toString(item.get("id")));
					picture.setCreatetime(StringUtils.toString(item.get("createtime")));
					picture.setIcon(StringUtils.toString(item.get("icon")));
					picture.setSicon(StringUtils.toString(item.get("sicon")));
					picture.setNickname(StringUtils.toString(item.get("mname")));
					picture.setFlag("course");
					picture.setCourseid(courseid);
					pictureLists.add(picture);
				}
				// If the server returned no pictures, one entry built from the detail icon is
				// added, so pictureLists is never empty when updateIcons runs and dots.get(0)
				// there has an element.
				if (pictureLists.size() == 0) {
					Picture picture = new Picture();
					picture.setIcon(StringUtils.toString(icon));
					picture.setSicon(StringUtils.toString(sicon));
					picture.setFlag("course");
					picture.setCourseid(courseid);
					pictureLists.add(picture);
				}
				updateIcons();
			} else {
				Tools.showInfo(this, R.string.load_picture_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Full class list from showClassify, read by userIsVipResultHandle; null until a detail with
	 * classlist rows arrives.
	 */
	private List<Classify> classList;
	/**
	 * VIP state derived from the VIP check and the classes' end times.
	 */
	private boolean isVip = false;

	private void userIsVipResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (userIsVipResult == null || "".equals(userIsVipResult)) {
				Tools.showInfo(this, R.string.network_not_work);
				return;
			}
			if ("1".equals(userIsVipResult.get("code"))) {
				Map<String, Object> map_data = (Map<String, Object>) userIsVipResult.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) map_data.get("Rows");
				if (list != null && list.size() > 0) {
					// Only the first row counts: ismvip "0" sets isVip true, any other value
					// false.
					String ismvip = StringUtils.toString(list.get(0).get("ismvip"));
					if ("0".equals(ismvip)) {
						isVip = true;
					} else {
						isVip = false;
					}
				}

				if (classList != null && classList.size() > 0) {
					for (int i = 0; i < classList.size(); i++) {
						// Any one class for which StringUtils.DateCompress returns true on its end
						// time, whose end time is empty, or whose isvip is "0" forces isVip false
						// and ends the check.
						if (StringUtils.DateCompress(classList.get(i).getEndtime()) || StringUtils.isEmpty(classList.get(i).getEndtime()) || "0".equals(classList.get(i).getIsvip())) {
							isVip = false;
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void updateIcons() {
		// Reusing the lists lets a second picture response rebuild the carousel; old dots are
		// removed from the container so they do not pile up.
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}

		// 把圆点们从容器中移除
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				llIcons.removeView(dots.get(i));
			}

			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.recommend_default) // 图片加载时间显示的图片。
				.showImageForEmptyUri(R.drawable.recommend_default) // Uri为空显示的图片。
				.showImageOnFail(R.drawable.recommend_default) // 这个图片加载失败的时候显示的图片。
				.cacheInMemory(true)// 内存中缓存
				.cacheOnDisk(true)// SD卡中缓存
				.considerExifParams(true).build();

		int length = 0;
		// At most ten pages and ten dots are built: 14 pictures give 10, 3 give 3.
		if (pictureLists.size() > 10) {
			length = 10;
		} else {
			length = pictureLists.size();
		}
		for (int i = 0; i < length; i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(pictureLists.get(i).getSicon(), view, options);
			// The index is copied into a final local so each page's click opens
			// PictureManagerActivity at its own position within the full list.
			final int pictureIndex = i;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) pictureLists);
					initValues.putInt("position", pictureIndex);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});
			views.add(view);

			// 创建一个点，宽8,高8
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.dot);
			// Each dot is 8 dp square with a 3 dp margin on every side, converted to pixels by
			// DensityUtil.dip2px.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 8));
			// 设置每个圆点四周的间隔
			lpIv.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3));
			iv.setLayoutParams(lpIv);
			dots.add(iv);
			// 加入圆点容器
			llIcons.addView(iv);
			// 初始都为可用状态
			dots.get(i).setEnabled(true);
		}

		// 初始的时候为第一张图片。不用管左右滑动问题。
		currentIndex = 0;
		// 将左上角的第一个点设置成false。
		dots.get(currentIndex).setEnabled(false);
		// All dots start enabled; the first one is then disabled to mark page 0 before the adapter
		// is set.
		ViewPagerRecommentAdapter adapter = new ViewPagerRecommentAdapter(vpIcons, views);
		vpIcons.setAdapter(adapter);
		// Auto-rotation starts only when the pager reports more than one child view; one picture
		// stays still.
		if (vpIcons.getChildCount() > 1) {// 实现3秒图片切换效果
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	/**
	 * 设置当前的点是那一个，
	 */
	private void setCurrentDot(int position) {

		// Out-of-range positions and the page already marked are ignored; otherwise the new dot is
		// disabled and the old one enabled again.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}

	/**
	 * 底部操作菜单
	 */
	private void showActionSetting() {
		// The first menu item's label follows iscollect, so it offers to cancel when collected and
		// to add otherwise.
		String setting1 = null;
		if (iscollect) {
			setting1 = "取消收藏";
		} else {
			setting1 = "添加收藏";
		}
		// The theme is set on the context before the builder runs so the sheet is built with the
		// ActionSheetStyleIOS7 style.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(setting1, "举报").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							// A second tap while a collect request is in flight is ignored; the
							// result method clears the flag.
							if (!operateLimitFlag) {
								operateLimitFlag = true;
								if (StringUtils.isEmpty(ucode)) {
									toLogin();
									// Without a login no request is sent, so the flag is released
									// at once or the collect item would stay blocked.
									operateLimitFlag = false;
								} else {
									loadData(REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE);
								}
							}
							break;
						case 1:
							if (StringUtils.isEmpty(ucode)) {
								toLogin();
							} else {
								showActionSheet();
							}
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}
				}).show();
	}

	private void showActionSheet() {

		// The report sheet offers the first three entries of course_report, so that array must
		// hold at least three strings; the chosen text becomes the report content.
		final String[] array = context.getResources().getStringArray(R.array.course_report);
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(array[0], array[1], array[2]).setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							report(array[0]);
							break;
						case 1:
							report(array[1]);
							break;
						case 2:
							report(array[2]);
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}
				}).show();
	}

	/**
	 * 管理举报
	 */
	private void report(String content) {
		// One report at a time: the reason is stored in content, which loadData reads for the POST
		// body, and reportResultHandle releases the flag.
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = content;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment count is taken only on RESULT_OK with data; a missing "commentNum" extra
		// keeps the current count.
		if (requestCode == REQUEST_CODE_FROM_COMMENT_LIST && resultCode == RESULT_OK && data != null) {
			commentNum = data.getIntExtra("commentNum", commentNum);
			tvCommentNum.setText(commentNum + "");
		}
		if (requestCode == REQUESTCODE_FROM_SIGN_LIST && data != null) {
			// The sign-list result must carry an "initValues" bundle; its "signupnum" replaces
			// sinnum whatever the result code.
			sinnum = data.getBundleExtra("initValues").getInt("signupnum");
			tvSignNum.setText(sinnum + "人已报名");
		}
	}
}
