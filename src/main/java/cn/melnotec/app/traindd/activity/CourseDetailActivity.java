/*
 * Shows one course's details, loads its data off the UI thread and binds the replies into the
 * views. onCreate sets the layout, then runs initViews, initData and initListeners in that order,
 * because the later two use the views the first one finds. loadData hands a CourseDetailLoadTask
 * to the shared thread pool. The static handle* methods read reply maps from the detailResult,
 * collectStatusResult, collectResult and reportResult fields and update the views and the loading
 * and collected flags. onResume requests load type 11 each time the screen resumes with a
 * non-empty user id, and the pause/resume pair marks one page-statistics interval.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TeacherListAdapter;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fields are package-private, so the listener, task and handler classes built with this
 * instance can read and write them; they sit in the same package because none of them is imported.
 */
public class CourseDetailActivity extends BaseActivity {

	Button btnLeft;// 左按钮
	Button btnSignUp;// 报名按钮
	Button btnCollect;// 收藏按钮
	ImageView ivIcon;// 课程图标
	ImageView ivState;// 课程状态
	TextView tvName;// 课程名称
	TextView tvResponseScore;// 响应力评分
	TextView tvSpecialtyScore;// 专业度评分
	TextView tvEffectScore;// 课程效果评分
	TextView tvDescription;// 课程描述
	TextView tvMore;// 查看更多
	private TextView tvMoreInfo;// 更多信息
	TextView tvLabel1;// 课程标签
	TextView tvLabel2;// 课程标签
	TextView tvLabel3;// 课程标签
	TextView tvLabel4;// 课程标签
	TextView tvAddress;// 课程地址
	TextView tvStatus;// 是否上门
	TextView tvMobile;// 课程电话
	TextView tvStartDate;// 课程开始时间
	TextView tvPrice;// 课程价格
	TextView tvReviewCount;// 评价数量
	TextView tvIconCount;// 图标数量

	RatingBar ratingResponse;// 响应力
	RatingBar ratingSpecialty;// 专业度
	RatingBar ratingEffect;// 课程效果

	private RelativeLayout layoutInfo;
	private RelativeLayout layoutComment;// 评论
	private RelativeLayout layoutShare;// 分享
	private LinearLayout layoutLabels;// 课程标签容器
	private ListView listTeachers;// 教师列表
	RelativeLayout layoutTeacherList;// 数据加载后显示

	/**
	 * Reply map read by handleDetailResult: it is expected to carry "code", and when code is "1",
	 * a "data" map whose "Rows" list holds the course records.
	 */
	Map<String, Object> detailResult;
	String courseId;
	String iconUrl;
	/**
	 * Filled from the "iconnum" key of a detail row and shown as text in tvIconCount.
	 */
	int iconNum;
	/**
	 * Set from the detail row's "reviews" key, and replaced later by the "commentNum" extra in
	 * onActivityResult.
	 */
	int reviewNum; // 评论数量
	Map<String, Object> collectStatusResult;
	Map<String, Object> collectResult;
	Map<String, Object> reportResult;
	DisplayImageOptions displayOptions;

	/**
	 * Rebuilt as a new list on each detail row that has a "courselables" list; only its first four
	 * names reach the label views.
	 */
	List<CourseLabel> courseLabels;
	/**
	 * Created in initData only when a course id is present; the adapter is given this same list.
	 */
	List<Teacher> teachers;
	TeacherListAdapter teacherAdapter;

	/**
	 * Built in initViews from the widget_pop_share layout, opened by showPopup and closed by
	 * dismissPopup.
	 */
	PopupWindow popupWindow;
	private Button btnPopup1;
	private Button btnPopup2;
	private Button btnPopup3;
	private Button btnPopup4;

	String lat;
	String lng;
	String userId; // 用户Id

	boolean initialized = true;
	/**
	 * Set back to false at the start of the collect-status, collect and report handlers.
	 */
	boolean loading = false; // 加载数据中
	/**
	 * Tracks the state that btnCollect's background shows, and is flipped by handleCollectResult.
	 */
	boolean collected = false; // 收藏

	String pendingValue;

	/**
	 * 加载数据
	 * 
	 * @param update
	 *            加载类型
	 */
	final void loadData(int update) {
		// The update code goes into the task unchanged, and the task runs on the shared pool
		// instead of the calling thread. In this class initData passes 10 and onResume passes 11.
		Runnable runnable = new CourseDetailLoadTask(this, update);
		ThreadPoolUtils.getThreadPool().execute(runnable);
	}

	/**
	 * 消息处理
	 */
	Handler handler = new CourseDetailHandler(this);

	/**
	 * 关闭弹窗
	 */
	static void dismissPopup(PopupWindow window) {
		// Does nothing for a null window or one already hidden; any exception is logged and not
		// rethrown, so callers need no guard.
		try {
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 在底部显示弹窗并使背景变暗
	 */
	static void showPopup(CourseDetailActivity activity, PopupWindow window) {
		// btnLeft only supplies the window to attach to. Gravity.BOTTOM with zero offsets puts the
		// popup at the bottom of the screen, and then the whole activity window is dimmed to 0.5
		// alpha. The popup's dismiss listener is registered in initListeners.
		try {
			if (window != null && !window.isShowing()) {
				window.showAtLocation(activity.btnLeft, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
				attributes.alpha = 0.5F;
				activity.getWindow().setAttributes(attributes);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 处理课程详情结果
	 */
	static void handleDetailResult(CourseDetailActivity activity) {
		try {
			// Message 102 is sent before any check, so it goes out even when the reply is null or
			// has a failing code.
			activity.handler.sendEmptyMessage(102);
			if (activity.detailResult != null && !"".equals(activity.detailResult)) {
				if ("1".equals(activity.detailResult.get("code"))) {
					// Each row writes the same views, so if the list holds several rows, the last
					// one decides what is shown.
					List list = (List) ((Map) activity.detailResult.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map map = (Map) list.get(i);
						int isDel = StringUtils.toInt(map.get("isdel"));
						int isShow = StringUtils.toInt(map.get("isshow"));
						int audit = StringUtils.toInt(map.get("audit"));
						// Example: isdel 1, isshow 1, audit 2 enables sign-up and hides ivState.
						// Any other mix, such as audit 1, disables sign-up and shows ivState.
						if (isDel != 0 && isShow != 0 && audit == 2) {
							activity.btnSignUp.setEnabled(true);
							activity.ivState.setVisibility(View.GONE);
						} else {
							activity.ivState.setVisibility(View.VISIBLE);
							activity.btnSignUp.setEnabled(false);
						}
						activity.tvDescription.setText(StringUtils.valueOf(map.get("descript")));
						// Posted 50 ms after setText, so the task runs once the new text is
						// already in the view.
						activity.tvDescription.postDelayed(new CourseDetailDescriptionTask(activity), 50L);
						activity.lat = StringUtils.valueOf(map.get("lat"));
						activity.lng = StringUtils.valueOf(map.get("lng"));
						activity.tvName.setText(StringUtils.valueOf(map.get("name")));
						// Float.parseFloat throws on text that is not a number, for example an
						// empty value. The outer catch then logs it and the rest of this row's
						// fields stay unbound.
						float responseScore = Float.parseFloat(StringUtils.valueOf(map.get("responscore")));
						activity.tvResponseScore.setText(responseScore + "");
						activity.ratingResponse.setRating(responseScore);
						float specialtyScore = Float.parseFloat(StringUtils.valueOf(map.get("specialtyscore")));
						activity.tvSpecialtyScore.setText(specialtyScore + "");
						activity.ratingSpecialty.setRating(specialtyScore);
						float effectScore = Float.parseFloat(StringUtils.valueOf(map.get("effectscore")));
						activity.tvEffectScore.setText(effectScore + "");
						activity.ratingEffect.setRating(effectScore);
						activity.iconUrl = StringUtils.valueOf(map.get("icon"));
						activity.iconNum = StringUtils.toInt(map.get("iconnum"));
						activity.tvIconCount.setText(activity.iconNum + "");
						String smallIcon = StringUtils.valueOf(map.get("sicon"));
						activity.imageLoader.displayImage(smallIcon, activity.ivIcon, activity.displayOptions);
						activity.tvAddress.setText(StringUtils.valueOf(map.get("address")));
						// Only the string "1" gives the on-site text; any other value, including a
						// missing key, gives the not-on-site text.
						if (StringUtils.valueOf(map.get("issj")).equals("1")) {
							activity.tvStatus.setText("上门");
						} else {
							activity.tvStatus.setText("不上门");
						}
						activity.tvStartDate.setText(StringUtils.valueOf(map.get("startdate")));
						String price = StringUtils.valueOf(map.get("price"));
						// Price mapping: "-1" shows negotiable, "0" shows free, and any other
						// value such as "120" becomes "120元/课时".
						if ("-1".equals(price)) {
							activity.tvPrice.setText("面议");
						} else if ("0".equals(price)) {
							activity.tvPrice.setText("免费");
						} else {
							activity.tvPrice.setText(price + "元/课时");
						}
						activity.tvMobile.setText(StringUtils.valueOf(map.get("mobile")));
						activity.reviewNum = StringUtils.parseInt(StringUtils.valueOf(map.get("reviews")));
						activity.tvReviewCount.setText(activity.reviewNum + "");

						// 课程标签
						List labelRows = (List) map.get("courselables");
						// Each label row wraps its fields in a nested "properties" map. The label
						// list is replaced, not appended to.
						if (labelRows != null) {
							activity.courseLabels = new ArrayList<CourseLabel>();
							for (int j = 0; j < labelRows.size(); j++) {
								Map properties = (Map) ((Map) labelRows.get(j)).get("properties");
								CourseLabel label = new CourseLabel();
								label.setId(StringUtils.valueOf(properties.get("id")));
								label.setName(StringUtils.valueOf(properties.get("name")));
								label.setIcon(StringUtils.valueOf(properties.get("icon")));
								activity.courseLabels.add(label);
							}
							List<CourseLabel> labels = activity.courseLabels;
							if (labels != null) {
								// At most four labels are shown. With 6 labels, tvLabel1 to
								// tvLabel4 show names 0 to 3 and the rest are dropped; with 2,
								// tvLabel3 and tvLabel4 are hidden; with 0, or no "courselables"
								// key, all four are hidden.
								if (labels.size() >= 4) {
									activity.tvLabel1.setVisibility(View.VISIBLE);
									activity.tvLabel2.setVisibility(View.VISIBLE);
									activity.tvLabel3.setVisibility(View.VISIBLE);
									activity.tvLabel4.setVisibility(View.VISIBLE);
									activity.tvLabel1.setText(labels.get(0).getName());
									activity.tvLabel2.setText(labels.get(1).getName());
									activity.tvLabel3.setText(labels.get(2).getName());
									activity.tvLabel4.setText(labels.get(3).getName());
								} else if (labels.size() == 3) {
									activity.tvLabel1.setVisibility(View.VISIBLE);
									activity.tvLabel2.setVisibility(View.VISIBLE);
									activity.tvLabel3.setVisibility(View.VISIBLE);
									activity.tvLabel4.setVisibility(View.GONE);
									activity.tvLabel1.setText(labels.get(0).getName());
									activity.tvLabel2.setText(labels.get(1).getName());
									activity.tvLabel3.setText(labels.get(2).getName());
								} else if (labels.size() == 2) {
									activity.tvLabel1.setVisibility(View.VISIBLE);
									activity.tvLabel2.setVisibility(View.VISIBLE);
									activity.tvLabel3.setVisibility(View.GONE);
									activity.tvLabel4.setVisibility(View.GONE);
									activity.tvLabel1.setText(labels.get(0).getName());
									activity.tvLabel2.setText(labels.get(1).getName());
								} else if (labels.size() == 1) {
									activity.tvLabel1.setVisibility(View.VISIBLE);
									activity.tvLabel2.setVisibility(View.GONE);
									activity.tvLabel3.setVisibility(View.GONE);
									activity.tvLabel4.setVisibility(View.GONE);
									activity.tvLabel1.setText(labels.get(0).getName());
								} else {
									activity.tvLabel1.setVisibility(View.GONE);
									activity.tvLabel2.setVisibility(View.GONE);
									activity.tvLabel3.setVisibility(View.GONE);
									activity.tvLabel4.setVisibility(View.GONE);
								}
							} else {
								activity.tvLabel1.setVisibility(View.GONE);
								activity.tvLabel2.setVisibility(View.GONE);
								activity.tvLabel3.setVisibility(View.GONE);
								activity.tvLabel4.setVisibility(View.GONE);
							}
						} else {
							activity.tvLabel1.setVisibility(View.GONE);
							activity.tvLabel2.setVisibility(View.GONE);
							activity.tvLabel3.setVisibility(View.GONE);
							activity.tvLabel4.setVisibility(View.GONE);
						}

						// 教师列表
						List teacherRows = (List) map.get("teacherlist");
						// Teachers are appended to the list created in initData, and that same
						// list is then handed to the adapter.
						if (teacherRows != null) {
							for (int j = 0; j < teacherRows.size(); j++) {
								Map properties = (Map) ((Map) teacherRows.get(j)).get("properties");
								Teacher teacher = new Teacher();
								teacher.setId(StringUtils.valueOf(properties.get("id")));
								teacher.setName(StringUtils.valueOf(properties.get("name")));
								teacher.setIcon(StringUtils.valueOf(properties.get("icon")));
								teacher.setSex(StringUtils.valueOf(properties.get("sex")));
								teacher.setType(StringUtils.valueOf(properties.get("type")));
								teacher.setSignature(StringUtils.valueOf(properties.get("signature")));
								List teacherLabelRows = (List) properties.get("teacherlables");
								// A teacher gets labels only when its "teacherlables" list is
								// present; otherwise setLabels is not called.
								if (teacherLabelRows != null) {
									List<CourseLabel> teacherLabels = new ArrayList<CourseLabel>();
									for (int k = 0; k < teacherLabelRows.size(); k++) {
										Map labelProperties = (Map) ((Map) teacherLabelRows.get(k)).get("properties");
										CourseLabel label = new CourseLabel();
										label.setId(StringUtils.valueOf(labelProperties.get("id")));
										label.setName(StringUtils.valueOf(labelProperties.get("name")));
										label.setIcon(StringUtils.valueOf(labelProperties.get("icon")));
										teacherLabels.add(label);
									}
									teacher.setLabels(teacherLabels);
								}
								activity.teachers.add(teacher);
							}
							activity.teacherAdapter.setData(activity.teachers);
						}
						// The teacher section is made visible for each row, even when the row has
						// no teacher list.
						activity.layoutTeacherList.setVisibility(View.VISIBLE);
					}
				} else {
					// A reply whose code is not "1" and a null reply each show a different toast.
					ToastUtils.showToast(activity.context, 2131362052);
				}
			} else {
				ToastUtils.showToast(activity.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 处理收藏状态结果
	 */
	static void handleCollectStatusResult(CourseDetailActivity activity) {
		try {
			// Cleared before parsing, so a reply that fails to parse still leaves loading false.
			activity.loading = false;
			if (activity.collectStatusResult != null && !"".equals(activity.collectStatusResult)) {
				if ("1".equals(activity.collectStatusResult.get("code"))) {
					List list = (List) ((Map) activity.collectStatusResult.get("data")).get("Rows");
					for (int i = 0; i < list.size(); i++) {
						// Each row sets both the flag and the button background from
						// "iscollectioned"; only "1" counts as collected, and the last row
						// decides.
						if ("1".equals(StringUtils.valueOf(((Map) list.get(i)).get("iscollectioned")))) {
							activity.collected = true;
							activity.btnCollect.setBackgroundResource(2130837604);
						} else {
							activity.collected = false;
							activity.btnCollect.setBackgroundResource(2130837572);
						}
					}
				}
			} else {
				ToastUtils.showToast(activity.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 处理收藏/取消收藏结果
	 */
	static void handleCollectResult(CourseDetailActivity activity) {
		try {
			activity.loading = false;
			if (activity.collectResult != null && !"".equals(activity.collectResult)) {
				if ("1".equals(activity.collectResult.get("code"))) {
					String data = StringUtils.valueOf(activity.collectResult.get("data"));
					// The flag is flipped before data is checked, so it holds the state just
					// requested. Example: collected was false, the server answers data "true", the
					// flag becomes true and the collected background and success toast are shown.
					activity.collected = !activity.collected;
					if ("true".equals(data)) {
						if (activity.collected) {
							ToastUtils.showToast(activity.context, "收藏成功");
							activity.btnCollect.setBackgroundResource(2130837604);
						} else {
							ToastUtils.showToast(activity.context, "取消收藏成功");
							activity.btnCollect.setBackgroundResource(2130837572);
						}
					} else if (activity.collected) {
						ToastUtils.showToast(activity.context, "收藏失败");
						activity.btnCollect.setBackgroundResource(2130837572);
					} else {
						ToastUtils.showToast(activity.context, "取消收藏失败");
						activity.btnCollect.setBackgroundResource(2130837604);
					}
				} else {
					String data = String.valueOf(activity.collectResult.get("data"));
					// "Error_10" and "Error_11" in data flip the flag and set the background for
					// not-collected and collected respectively; any other data only shows a toast.
					if ("Error_10".equals(data)) {
						ToastUtils.showToast(activity, "已取消收藏");
						activity.collected = !activity.collected;
						activity.btnCollect.setBackgroundResource(2130837572);
					} else if ("Error_11".equals(data)) {
						ToastUtils.showToast(activity, "已收藏");
						activity.collected = !activity.collected;
						activity.btnCollect.setBackgroundResource(2130837604);
					} else {
						ToastUtils.showToast(activity.context, 2131361878);
					}
				}
			} else {
				ToastUtils.showToast(activity.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 处理举报结果
	 */
	static void handleReportResult(CourseDetailActivity activity) {
		try {
			activity.loading = false;
			if (activity.reportResult != null && !"".equals(activity.reportResult)) {
				// A thank-you appears only when code is "1" and data is "true"; any other non-null
				// reply shows no message.
				if ("1".equals(activity.reportResult.get("code"))
						&& "true".equals(StringUtils.valueOf(activity.reportResult.get("data")))) {
					ToastUtils.showToast(activity.context, "感谢您的举报，我们会尽快处理！");
				}
			} else {
				ToastUtils.showToast(activity.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected final void initViews() {
		// All lookups share one try block. A failure partway through leaves the later fields null
		// and is only logged.
		try {
			btnLeft = (Button) findViewById(R.id.btnLeft);
			btnSignUp = (Button) findViewById(R.id.m_btnSignup);
			btnCollect = (Button) findViewById(R.id.btnCollection);
			ivIcon = (ImageView) findViewById(R.id.item_hier_info_IVimgLogo);
			ivState = (ImageView) findViewById(R.id.ivState);
			tvName = (TextView) findViewById(R.id.item_hier_info_TVOrgName);
			tvResponseScore = (TextView) findViewById(R.id.tvAgiltyScore);
			tvSpecialtyScore = (TextView) findViewById(R.id.tvSpecialtyScore);
			tvEffectScore = (TextView) findViewById(R.id.tvEffectScore);
			tvDescription = (TextView) findViewById(R.id.item_hier_info_TVrecommendDetail);
			tvMore = (TextView) findViewById(R.id.item_hier_info_TVmore);
			tvMoreInfo = (TextView) findViewById(R.id.tvMoreInfo);
			tvLabel1 = (TextView) findViewById(R.id.item_hier_info_TVlabel1);
			tvLabel2 = (TextView) findViewById(R.id.item_hier_info_TVlabel2);
			tvLabel3 = (TextView) findViewById(R.id.item_hier_info_TVlabel3);
			tvLabel4 = (TextView) findViewById(R.id.item_hier_info_TVlabel4);
			tvAddress = (TextView) findViewById(R.id.item_hier_info_TVaddress);
			tvStatus = (TextView) findViewById(R.id.item_hier_info_TVstatus);
			tvMobile = (TextView) findViewById(R.id.item_hier_info_TVtel);
			tvStartDate = (TextView) findViewById(R.id.item_hier_info_TVstartDate);
			tvPrice = (TextView) findViewById(R.id.item_hier_info_TVprice);
			tvReviewCount = (TextView) findViewById(R.id.item_hier_info_TVemphasis);
			tvIconCount = (TextView) findViewById(R.id.item_hier_info_TVweixian);
			ratingResponse = (RatingBar) findViewById(R.id.ratingResponse);
			ratingSpecialty = (RatingBar) findViewById(R.id.ratingSpecialty);
			ratingEffect = (RatingBar) findViewById(R.id.ratingEffect);
			layoutInfo = (RelativeLayout) findViewById(R.id.layoutinfo);
			layoutComment = (RelativeLayout) findViewById(R.id.rlCourseEmphasis);
			layoutShare = (RelativeLayout) findViewById(R.id.item_hier_info_RLShare);
			layoutLabels = (LinearLayout) findViewById(R.id.llCourseLabels);
			listTeachers = (ListView) findViewById(R.id.listTeachers);
			layoutTeacherList = (RelativeLayout) findViewById(R.id.m_layoutClassMaster);

			// 弹窗
			DisplayMetrics screen = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screen);
			View view = LayoutInflater.from(context).inflate(R.layout.widget_pop_share, null);
			popupWindow = new PopupWindow(view, screen.widthPixels - 100, LayoutParams.WRAP_CONTENT);
			// Focus plus a background drawable is what lets a PopupWindow close on an outside
			// touch or the back key.
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			btnPopup1 = (Button) view.findViewById(R.id.btnShareHier);
			btnPopup2 = (Button) view.findViewById(R.id.btnShareMobile);
			btnPopup3 = (Button) view.findViewById(R.id.btnShareWeChat);
			btnPopup4 = (Button) view.findViewById(R.id.btnShareCircle);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected final void initData() {
		try {
			// The teacher section stays hidden until handleDetailResult makes it visible.
			layoutTeacherList.setVisibility(View.GONE);

			// 设置图片参数
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_course_default).showImageForEmptyUri(R.drawable.img_course_default)
					.showImageOnFail(R.drawable.img_course_default).resetViewBeforeLoading().cacheInMemory().cacheOnDisc().build();

			// 获得课程ID
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// The id comes from the "initValues" bundle extra. Without it courseId stays null, so
			// no load starts and teachers and teacherAdapter are never created.
			if (bundle != null && bundle.containsKey("courseid")) {
				courseId = (String) bundle.get("courseid");
			}
			if (!StringUtils.isEmpty(courseId)) {
				loadData(10);
				teachers = new ArrayList<Teacher>();
				teacherAdapter = new TeacherListAdapter(context, teachers);
				listTeachers.setAdapter(teacherAdapter);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 监听器
	 */
	@Override
	protected final void initListeners() {
		// Relies on initViews having run: if a lookup there failed, the first null view throws
		// here and the listeners after it are not registered.
		try {
			// 返回
			btnLeft.setOnClickListener(new CourseDetailLeftClickListener(this));

			// 收藏按钮
			btnCollect.setOnClickListener(new CourseDetailCollectClickListener(this));

			// 报名
			btnSignUp.setOnClickListener(new CourseDetailSignUpClickListener(this));

			layoutInfo.setOnClickListener(new CourseDetailInfoClickListener(this));

			// 评论
			layoutComment.setOnClickListener(new CourseDetailCommentClickListener(this));

			// 分享
			layoutShare.setOnClickListener(new CourseDetailShareClickListener(this));

			// 查看更多标签
			layoutLabels.setOnClickListener(new CourseDetailLabelsClickListener(this));
			tvLabel1.setOnClickListener(new CourseDetailLabel1ClickListener(this));
			tvLabel2.setOnClickListener(new CourseDetailLabel2ClickListener(this));
			tvLabel3.setOnClickListener(new CourseDetailLabel3ClickListener(this));
			tvLabel4.setOnClickListener(new CourseDetailLabel4ClickListener(this));

			// 教师列表单项选击
			listTeachers.setOnItemClickListener(new CourseDetailTeacherItemClickListener(this));

			// 查看更多
			tvMore.setOnClickListener(new CourseDetailMoreClickListener(this));
			tvMoreInfo.setOnClickListener(new CourseDetailMoreInfoClickListener(this));

			btnPopup1.setOnClickListener(new CourseDetailPopupButton1ClickListener(this));
			btnPopup2.setOnClickListener(new CourseDetailPopupButton2ClickListener(this));
			btnPopup3.setOnClickListener(new CourseDetailPopupButton3ClickListener(this));
			btnPopup4.setOnClickListener(new CourseDetailPopupButton4ClickListener(this));
			// Attached to the popup that showPopup opens and that dims the activity window.
			popupWindow.setOnDismissListener(new CourseDetailPopupDismissListener(this));
			ivState.setOnClickListener(new CourseDetailStateClickListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 返回Activity事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 14 with RESULT_OK and an intent updates the count; if the "commentNum"
		// extra is missing, the current reviewNum is kept.
		if (requestCode == 14 && resultCode == RESULT_OK && data != null) {
			reviewNum = data.getIntExtra("commentNum", reviewNum);
			tvReviewCount.setText(reviewNum + "");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, so this slide pair is used for the finish that the
		// default back handling starts.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// setContentView must come before initViews, because every findViewById there reads
			// this layout.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_course_detail);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * baidu pv end
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume for the two calls to
		// form one interval.
		StatService.onPageEnd(this, "普通课程详情页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "普通课程详情页");
		// The user id is read again on every resume, so a sign-in made on another screen is seen
		// here, and load type 11 is skipped while no user id is present.
		userId = sessionManager.getUserId();
		if (!StringUtils.isEmpty(userId)) {
			loadData(11);
		}
	}

}
