/*
 * Shows the detail page for an offline activity or lecture identified by the courseid passed in
 * the "initValues" bundle. setData sends two GET requests, one for the detail and one for the
 * image list. Each reply comes back to the single Handler as a message whose what is the request
 * flag, and is dispatched to resultHandle/showView or courseIconResultHandle/updateIcons. The
 * fields that showView fills (type, title, icon, sinnum) are later read by the share, sign, report
 * and browser-page click listeners. The Handler also runs the progress dialog and a
 * self-rescheduling carousel timer, which onDestroy cancels.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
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
 * Describe:现场活动详情
 */
public class OffLineExperienceDetailActivity extends BaseBackActivity {

	private static final String TAG = "OffLineExperienceDetailActivity";

	/**
	 * Delay in milliseconds between automatic carousel page changes; each MSG_CHANGE_PHOTO
	 * handling re-posts itself with this delay.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000; // 轮播间隔3秒
	private static final int MSG_CHANGE_PHOTO = 110; // 设置轮播图片消息

	@ViewInject(R.id.iv_go_back)
	private ImageView ivGoback;
	@ViewInject(R.id.ll_offline_detail_report)
	private LinearLayout llReport;
	@ViewInject(R.id.ll_offline_detail_share)
	private LinearLayout llShare;
	@ViewInject(R.id.tv_offline_detail_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_detail_describe)
	private TextView tvDescribe;
	@ViewInject(R.id.tv_detail_expansion)
	private TextView tvExpansion;
	@ViewInject(R.id.tv_detail_live_broadcast)
	private TextView tvLive;
	@ViewInject(R.id.ll_detail_live_broadcast)
	private LinearLayout llLive;
	@ViewInject(R.id.tv_detail_everybody_speak)
	private TextView tvSpeak;
	@ViewInject(R.id.ll_detail_everybody_speak)
	private LinearLayout llSpeak;
	@ViewInject(R.id.tv_offline_detail_sign)
	private TextView tvSign;
	@ViewInject(R.id.tv_detail_lecturer_introduction)
	private TextView tvLecturerIntroduction;
	@ViewInject(R.id.ll_detail_lecturer_introduction)
	private LinearLayout llLecturerIntroduction;
	@ViewInject(R.id.tv_detail_programme_competition)
	private TextView tvProgramme;
	@ViewInject(R.id.ll_detail_programme_competition)
	private LinearLayout llProgramme;
	@ViewInject(R.id.tv_offline_detail_sign_num)
	private TextView tvSignNum;
	@ViewInject(R.id.iv_offline_detail_remove)
	private ImageView ivRemove;
	@ViewInject(R.id.iv_setting)
	private ImageView ivSetting;
	@ViewInject(R.id.tv_offline_detail_sign_message)
	private TextView tvMessage;
	@ViewInject(R.id.ll_detail_activity)
	private LinearLayout llActivity;

	@ViewInject(R.id.rl_main_offline)
	private RelativeLayout rlMain;

	@ViewInject(R.id.vp_detail_icons)
	private ViewPager vpIcons;
	@ViewInject(R.id.ll_detail_icons)
	private LinearLayout llIcons;

	private DisplayImageOptions options;

	/**
	 * Raw reply of the detail request, set by the handler just before resultHandle reads it.
	 */
	private Map<String, Object> activityResult;
	private Map<String, Object> reportResult;
	private DialogLoad progressDialog;
	/**
	 * These request flags double as Handler message codes, so each value must stay distinct from
	 * 101, 102, 103 and MSG_CHANGE_PHOTO.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 10;
	public static final int REQUEST_REPORT_RESULT_HANDLE = 11;
	public static final int REQUESTCODE_FROM_SIGN_LIST = 20;// 报名人数

	// 图片轮播
	private List<ImageView> views; // 滚动的图片视图
	private List<ImageView> dots; // 图片标题正文的那些点
	private List<Picture> pictureLists; // 图片集合
	/**
	 * Index of the dot currently shown as selected; setCurrentDot keeps it in step with the pager.
	 */
	private int currentIndex = 0; // 当前图片的索引号
	/**
	 * Next page for the auto-rotation; onPageSelected also overwrites it, so rotation continues
	 * from a page the user swiped to.
	 */
	private int current = 0;
	private String courseid;
	/**
	 * Number shown in red before the title when non-zero; 0 when the bundle lacks it.
	 */
	private int position;
	private String title;
	private String type;
	private String icon;
	private String sicon;
	private String shareIcon;
	/**
	 * Stays 0 until the detail reply arrives, which keeps the sign-list click inert before then.
	 */
	private int sinnum; // 报名人数
	private String content;
	private String mobile;
	public static final int REQUEST_COURSE_IMAGE_HANDLE = 16;
	private Map<String, Object> pictureResult;
	/**
	 * Tracks whether the description is currently expanded; tvExpansion's listener flips it.
	 */
	boolean isClosed = false;
	/**
	 * Set while a report request is in flight so repeated taps send only one; reportResultHandle
	 * and the share-result message clear it.
	 */
	private boolean operateLimitFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_offline_experience_detail);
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
			// The dialog must exist before message 101 is handled, because the handler calls
			// isShowing on it.
			progressDialog = new DialogLoad(context);
			// Posted rather than called directly, so the dialog appears once the handler runs and
			// stays until resultHandle posts 102.
			handler.sendEmptyMessage(101);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.course_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG控制图像旋转
					.build();
			// courseid stays null and position 0 when the bundle or its keys are missing; both
			// requests below still run with those values.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid")) {
					courseid = bundle.getString("courseid");
				}
				if (bundle.containsKey("position")) {
					position = bundle.getInt("position");
				}
			}
			ivSetting.setVisibility(View.GONE);
			llLive.setEnabled(false);
			tvLive.setTextColor(this.getResources().getColor(
					R.color.color_999999));
			// Both requests are sent back to back and their replies may arrive in either order.
			loadData(REQUEST_ACTIVITY_RESULT_HANDLE);
			// 加载轮播图
			pictureLists = new ArrayList<Picture>();
			// pictureLists is created just before this, so the image reply always has a list to
			// fill and the share listener's isEmpty check never sees null.
			loadData(REQUEST_COURSE_IMAGE_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			ivGoback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// 举报
			llReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty ucode is treated as not logged in.
					if (StringUtils.isEmpty(biz.getUcode())) {
						// 没有登录
						toLogin();
					} else {
						// 已登陆
						showActionSheet();
					}
				}
			});
			// 分享
			llShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type is only known after the detail reply, so before that the URL carries
					// type=null.
					String shareurl = RequestConstant.shareActivityUrl
							+ "&courseid=" + courseid + "&type=" + type;
					String shareText = "我邀请你参加" + title + "，小伙伴们一起来吧！";
					// The first carousel picture is used as the share image. When there is none, a
					// default image chosen by type is used: "0" gives course.jpg, "1" gives
					// activity.jpg and anything else gives auditorium.jpg.
					shareIcon = pictureLists.isEmpty() ? null : pictureLists.get(0).getIcon();
					if (StringUtils.isEmpty(shareIcon)) {
						if ("0".equals(type)) {
							shareIcon = RequestConstant.baseUrl
									+ "views/default/images/share/course.jpg";
						} else if ("1".equals(type)) {
							shareIcon = RequestConstant.baseUrl
									+ "views/default/images/share/activity.jpg";
						} else {
							shareIcon = RequestConstant.baseUrl
									+ "views/default/images/share/auditorium.jpg";
						}
					}
					// The handler is passed along, and share outcomes come back as message 103
					// with the result in arg1.
					ShareUtils.showShare(false, null,
							getApplicationContext(), handler, title, shareText,
							shareIcon, shareurl, true);
				}
			});
			// 已报名人数
			tvSignNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the sign-up list only when at least one person has signed up.
					if (sinnum > 0) {
						Bundle initValues = new Bundle();
						initValues.putString("courseid", courseid);
						enterPage(SignListActivity.class, initValues);
					}
				}
			});
			// 展开
			tvExpansion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing restores the 10-line cap. Expanding replaces it with the value of
					// getWallpaperDesiredMinimumHeight().
					if (isClosed) {
						tvDescribe.setMaxLines(10);
						tvExpansion.setText("展开");
					} else {
						tvDescribe
								.setMaxLines(getWallpaperDesiredMinimumHeight());
						tvExpansion.setText("收起");
					}
					isClosed = !isClosed;
				}
			});
			// 报名
			tvSign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						// 没有登录
						toLogin();
					} else {
						// 已登陆
						enterBrowserPage(RequestConstant.signapplyUrl
								+ "&courseid=" + courseid + "&mobile="
								+ biz.getMobile());
					}
				}
			});
			// 讲师介绍/颁发证书
			llLecturerIntroduction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					// Type "2" opens the lecturer introduction and type "1" the certificate page.
					// Any other type makes the tap do nothing.
					if ("2".equals(type)) {
						bundle.putString("shareText", "哇塞！这里有那么多名师，不是大咖就是牛人，小伙伴们速速来膜拜！");
						enterBrowserPage(bundle,
								RequestConstant.lecturerintroductionUrl
										+ "&courseid=" + courseid);
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "好不容易得了一个奖状，小伙伴们速速来观摩！");
						enterBrowserPage(bundle,
								RequestConstant.certificateUrl + "&courseid="
										+ courseid);
					}
				}
			});
			// 大讲堂日程安排/活动赛程
			llProgramme.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					// Type "2" opens the lecture schedule and type "1" the competition schedule.
					// Other types do nothing.
					if ("2".equals(type)) {
						bundle.putString("shareText", "小伙伴们快来看下大讲堂日程，别忘了行程哦！");
						enterBrowserPage(bundle,
								RequestConstant.programmeUrl + "&courseid="
										+ courseid);
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "活动赛程已经出来了，小伙伴们快来看！");
						enterBrowserPage(bundle,
								RequestConstant.activityprogrammeUrl
										+ "&courseid=" + courseid);
					}
				}
			});
			// 实况报道
			llLive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The share text is only set for types "1" and "2", but the live page opens
					// for every type.
					if ("2".equals(type)) {
						bundle.putString("shareText", "不在现场？没关系，快来看大讲堂现场，为您实时播报!");
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "不在现场？没关系，快来看活动现场，为您实时播报!");
					}
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					enterBrowserPage(bundle,
							RequestConstant.borcaseUrl + "&courseid="
									+ courseid);
				}
			});
			// 大家在说/成绩查询
			llSpeak.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("icon", icon);
					// Type "2" opens the comment page and type "1" the score page. Other types do
					// nothing.
					if ("2".equals(type)) {
						bundle.putString("shareText", "想知道大家在讨论什么吗，快来参与吧！");
						enterBrowserPage(bundle,
								RequestConstant.commentUrl + "&courseid="
										+ courseid);
					} else if ("1".equals(type)) {
						bundle.putString("shareText", "我取得了一个不错的名次，小伙伴们快来看吧！");
						enterBrowserPage(bundle, RequestConstant.scoreUrl
								+ "&courseid=" + courseid);
					}
				}
			});
			ivRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// Keeps the dot indicator and the auto-rotation index in step with manual swipes.
			vpIcons.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					setCurrentDot(index);
					current = vpIcons.getCurrentItem();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Replies for the network requests arrive here, with what equal to the flag given
				// to MyHttpRequestCallBack and obj holding the parsed map, or null.
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					// 请求活动详情结果处理
					activityResult = (Map<String, Object>) msg.obj;
					if (activityResult != null) {
						LogUtil.i(TAG, activityResult.toString());
					}
					resultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:
					// 举报结果处理
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				// arg1 is 1 for success, 2 for error and 3 for cancel. Any other value clears the
				// flag without a toast.
				case 103:
					// 分享结果处理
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
				case 101:// 显示ProgressDialog
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:// 隐藏ProgressDialog
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case MSG_CHANGE_PHOTO:
					// Shows page current and then advances it. Once current reaches views.size(),
					// it wraps to page 0. With 3 views the sequence of requested pages runs 0, 1,
					// 2, then wraps back to 0.
					if (current < views.size()) {
						vpIcons.setCurrentItem(current++);
					} else {
						current = 0;
						vpIcons.setCurrentItem(0);
					}
					// Re-posting from inside the handler keeps the loop running until onDestroy
					// removes pending MSG_CHANGE_PHOTO messages.
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				case REQUEST_COURSE_IMAGE_HANDLE:
					pictureResult = (Map<String, Object>) msg.obj;
					if (pictureResult != null) {
						LogUtil.i(TAG, pictureResult.toString());
					}
					courseIconResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Sets xUtils' HTTP cache expiry to 5 * 1000 = 5000 ms, so a repeated identical GET within
		// 5 seconds can be answered from its cache.
		http.configCurrentHttpCacheExpiry(5 * 1000);
		switch (flag) {
		case REQUEST_ACTIVITY_RESULT_HANDLE:
			RequestParams params = RequestUtils.getRequestParams();
			// courseid must already be read from the intent, because it is captured into the
			// parameters at send time.
			params.addQueryStringParameter("courseid", courseid);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "acts/findActDetail.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_ACTIVITY_RESULT_HANDLE));
			break;
		case REQUEST_REPORT_RESULT_HANDLE:
			// 举报
			RequestParams params4 = RequestUtils.getRequestParams();
			params4.addBodyParameter("ucode", biz.getUcode());
			params4.addBodyParameter("objid", courseid);
			params4.addBodyParameter("objtype", "1");
			params4.addBodyParameter("fromapp", "1");
			// content is the report reason that report() stored just before calling this method.
			params4.addBodyParameter("content", content);
			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "common/addReport.do", params4,
					new MyHttpRequestCallBack(handler,
							REQUEST_REPORT_RESULT_HANDLE));
			break;
		case REQUEST_COURSE_IMAGE_HANDLE:
			RequestParams params6 = RequestUtils.getRequestParams();
			params6.addQueryStringParameter("courseid", courseid);
			params6.addQueryStringParameter("pageNo", "1");
			// The large page size asks for every image of the course in a single page.
			params6.addQueryStringParameter("pageRows", "1000000");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "courses/findCourseIconList.do", params6,
					new MyHttpRequestCallBack(handler,
							REQUEST_COURSE_IMAGE_HANDLE));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void reportResultHandle() {
		try {
			// Clearing the flag first lets the user report again whatever the outcome.
			operateLimitFlag = false;
			if (reportResult != null && !"".equals(reportResult)) {
				// Only code "1" with data "true" produces the thank-you toast. Any other non-null
				// reply is silent, and a null reply means the request failed.
				if ("1".equals(reportResult.get("code"))) {
					String data = StringUtils
							.toString(reportResult.get("data"));
					if ("true".equals(data)) {
						Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void resultHandle() {
		try {
			// The dialog is hidden first, so it closes on success, failure and a null reply alike.
			handler.sendEmptyMessage(102);
			Map<String, Object> map;
			if (activityResult != null && !"".equals(activityResult)) {
				if ("1".equals(activityResult.get("code"))) {
					map = (Map<String, Object>) activityResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) map
							.get("Rows");
					// showView runs for every row, so with several rows the last one decides the
					// shared fields such as title, type and icon.
					for (int i = 0; i < lists.size(); i++) {
						map = lists.get(i);
						showView(map);
					}
				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}
			} else {
				// With no reply at all, report, share and sign are disabled so they cannot act on
				// an unloaded course.
				llReport.setEnabled(false);
				llShare.setEnabled(false);
				tvSign.setEnabled(false);
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showView(Map<String, Object> map) {
		// 是否删除
		int isdel = StringUtils.toInt(map.get("isdel"));
		// 是否显示
		int isshow = StringUtils.toInt(map.get("isshow"));
		// 审核
		int audit = StringUtils.toInt(map.get("audit"));

		// Report and share are enabled only when isdel and isshow are both non-zero and audit
		// equals 2. Any other combination disables them and shows ivRemove.
		if (isdel != 0 && isshow != 0 && audit == 2) {
			llReport.setEnabled(true);
			llShare.setEnabled(true);
			ivRemove.setVisibility(View.GONE);
		} else {
			ivRemove.setVisibility(View.VISIBLE);
			llShare.setEnabled(false);
			llReport.setEnabled(false);
		}

		int status = StringUtils.toInt(map.get("status"));
		String issignup = StringUtils.toString(map.get("issignup"));
		type = StringUtils.toString(map.get("type"));
		// The sign-up controls are shown only when issignup is "1". The type then decides the
		// labels of the extra action row.
		if ("1".equals(issignup)) {
			tvSign.setVisibility(View.VISIBLE);
			tvSignNum.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			if ("1".equals(type)) {
				llActivity.setVisibility(View.VISIBLE);
				tvLecturerIntroduction.setText("领取证书");
				tvLecturerIntroduction.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.detail_get_certificate, 0, 0, 0);
				tvSpeak.setText("成绩查询");
				tvSpeak.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.detail_score_search, 0, 0, 0);
				// For type "1", certificate and score stay disabled and greyed until status 3.
				// Sign-up is enabled only at status 1.
				if (3 == status) {// 已结束
					llLecturerIntroduction.setEnabled(true);
					tvLecturerIntroduction.setTextColor(this.getResources()
							.getColor(R.color.color_header_bg));
					llSpeak.setEnabled(true);
					tvSpeak.setTextColor(this.getResources().getColor(
							R.color.color_header_bg));
				} else {
					llLecturerIntroduction.setEnabled(false);
					tvLecturerIntroduction.setTextColor(this.getResources()
							.getColor(R.color.color_999999));
					llSpeak.setEnabled(false);
					tvSpeak.setTextColor(this.getResources().getColor(
							R.color.color_999999));
				}
				if (1 == status) {// 现在开始报名
					tvSign.setEnabled(true);
				} else {
					tvSign.setEnabled(false);
				}
			} else if ("2".equals(type)) {
				llActivity.setVisibility(View.VISIBLE);
				tvLecturerIntroduction.setText("讲师介绍");
				tvLecturerIntroduction.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.detail_lecturer_introduction, 0, 0, 0);
				tvSpeak.setText("大家在说");
				tvProgramme.setText(R.string.detail_programme);
				tvSpeak.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.detail_everybody_speak, 0, 0, 0);
				if (1 == status) {// 现在开始报名
					tvSign.setEnabled(true);
				} else {
					tvSign.setEnabled(false);
				}
			} else {
				// For types other than "1" and "2", the action row is hidden and sign-up is always
				// enabled.
				llActivity.setVisibility(View.GONE);
				tvSign.setEnabled(true);
			}
		} else {
			tvSign.setVisibility(View.GONE);
			tvSignNum.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			llActivity.setVisibility(View.GONE);
		}
		title = StringUtils.toString(map.get("name"));
		String isOfficial = StringUtils.toString(map.get("isguanfang"));
		if ("1".equals(isOfficial)) {// 官方
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_official, 0, 0, 0);
		} else {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// When the page was opened with a position, the title becomes two HTML runs. For example,
		// position 3 with name X shows a red "现场体验3" followed by a grey "  X".
		if (position != 0) {
			tvTitle.setText(Html.fromHtml("<font color='red'>" + "现场体验"
					+ position + "</font>" + "<font color='#333333'>" + "  "
					+ title + "</font>"));
		} else {
			tvTitle.setText(title);
		}
		// The description is trimmed and passed through StringUtils.trimEnter before display.
		tvDescribe.setText(StringUtils.trimEnter(StringUtils.toString(
				map.get("descript")).trim()));
		// The expand toggle is hidden every time the detail is shown.
		tvExpansion.setVisibility(View.GONE);
		// icon and sicon are kept because courseIconResultHandle falls back to them when the
		// course has no images.
		icon = StringUtils.toString(map.get("icon"));
		sicon = StringUtils.toString(map.get("sicon"));
		// signupnum is converted to a string before toInt, so the conversion works whatever type
		// the reply holds.
		sinnum = StringUtils.toInt(StringUtils.toString(map.get("signupnum")));
		tvSignNum.setText("已报名" + sinnum);
	}

	@SuppressWarnings({ "unchecked" })
	private void courseIconResultHandle() {
		Map<String, Object> map;
		List<Map<String, Object>> Rows;
		try {
			if (pictureResult != null && !"".equals(pictureResult)) {
				if ("1".equals(pictureResult.get("code"))) {
					map = (Map<String, Object>) pictureResult.get("data");
					Rows = (List<Map<String, Object>>) map.get("Rows");
					Picture picture;
					// Each row becomes a Picture tagged "course" with this courseid, which
					// PictureManagerActivity receives through the carousel click.
					for (int i = 0; i < Rows.size(); i++) {
						map = Rows.get(i);
						picture = new Picture();
						picture.setId(StringUtils.toString(map.get("id")));
						picture.setCreatetime(StringUtils.toString(map
								.get("createtime")));
						picture.setIcon(StringUtils.toString(map.get("icon")));
						picture.setSicon(StringUtils.toString(map.get("sicon")));
						picture.setNickname(StringUtils.toString(map
								.get("mname")));
						picture.setFlag("course");
						picture.setCourseid(courseid);
						pictureLists.add(picture);
					}
					// The fallback ensures the carousel always has at least one entry, which
					// updateIcons needs for dots.get(0). Its icon and sicon are only filled if the
					// detail reply was handled before this one.
					if (pictureLists.size() == 0) {
						// 无图片
						picture = new Picture();
						picture.setIcon(StringUtils.toString(icon));
						picture.setSicon(StringUtils.toString(sicon));
						picture.setFlag("course");
						picture.setCourseid(courseid);
						pictureLists.add(picture);
					}
					// 加载轮播图
					updateIcons();
				} else {
					Tools.showInfo(this, R.string.load_picture_failed);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 更新轮播的图片
	private void updateIcons() {
		// Views and dots are rebuilt from scratch, and old dots are detached from llIcons, so a
		// second call does not stack duplicates.
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				llIcons.removeView(dots.get(i));
			}
			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.recommend_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.recommend_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG控制图像旋转
				.build();
		int length;
		// At most 10 pictures enter the carousel. With 14 pictures only indexes 0 to 9 get pages
		// and dots.
		if (pictureLists.size() > 10) {// 只取前10个滚动图片
			length = 10;
		} else {
			length = pictureLists.size();
		}
		ImageView imgViews;
		for (int i = 0; i < length; i++) {
			imgViews = new ImageView(context);
			imgViews.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgViews.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// The carousel loads the sicon URL of each picture. Pictures with no URL show the
			// recommend_default image.
			imageLoader.displayImage(pictureLists.get(i).getSicon(), imgViews,
					options);
			// The loop index is copied into a final local so each click listener opens the viewer
			// at its own picture.
			final int j = i;
			imgViews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					// The whole list, including pictures beyond the first 10, is passed to the
					// viewer.
					initValues.putSerializable("pictureLists",
							(Serializable) pictureLists);
					initValues.putInt("position", j);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			views.add(imgViews);

			ImageView imgDot = new ImageView(context);
			imgDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgDot.setImageResource(R.drawable.dot);
			// Each dot is 8 dp square with 3 dp margins on every side, converted to pixels for the
			// current screen.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(context, 8),
					DensityUtil.dip2px(context, 8));
			lpIv.setMargins(DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3));
			imgDot.setLayoutParams(lpIv);

			dots.add(imgDot);
			llIcons.addView(imgDot);
			// Every dot starts enabled. The dot for the selected page is the one set to disabled.
			dots.get(i).setEnabled(true);
		}
		currentIndex = 0;
		// Marks page 0 as current. This needs at least one picture, which courseIconResultHandle
		// guarantees.
		dots.get(currentIndex).setEnabled(false);
		ViewPagerRecommentAdapter adapter = new ViewPagerRecommentAdapter(
				vpIcons, views);
		vpIcons.setAdapter(adapter);
		// Rotation starts only when the pager reports more than one child, so a single picture
		// stays still.
		if (vpIcons.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
					PHOTO_CHANGE_TIME);
		}
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurrentDot(int position) {
		// Out-of-range indexes and the already-selected index are ignored. For example, with
		// currentIndex 0 and position 2, dot 2 becomes disabled, dot 0 enabled, and currentIndex
		// becomes 2.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}

	private void showActionSheet() {
		final String[] array = context.getResources().getStringArray(
				R.array.course_report);
		// The ActionSheet style is applied to the context before the builder is created.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		// The sheet offers exactly the first three reasons from R.array.course_report, and that
		// array must hold at least three entries.
		ActionSheet.createBuilder(context, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2])
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// The tapped index maps to the reason text at the same position in the
						// array.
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
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
	}

	private void report(String content) {
		// 如果在限制时限内，那么不需要做操作
		if (operateLimitFlag) {
			return;
		}
		operateLimitFlag = true;
		// The reason is kept in a field because loadData reads content when it builds the POST
		// body.
		this.content = content;
		loadData(REQUEST_REPORT_RESULT_HANDLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying data from the sign-up list update the count, and they assume the
		// reply bundle includes "initValues".
		if (requestCode == REQUESTCODE_FROM_SIGN_LIST && data != null) {
			Bundle bundle = data.getBundleExtra("initValues");
			sinnum = bundle.getInt("signupnum");
			tvSignNum.setText(sinnum + "人已报名");
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending carousel message stops the self-rescheduling loop, so it no longer
		// drives the pager once the activity is gone.
		handler.removeMessages(MSG_CHANGE_PHOTO);
		super.onDestroy();
	}
}
