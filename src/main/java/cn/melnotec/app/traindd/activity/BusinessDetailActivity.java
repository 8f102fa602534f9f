/*
 * Shows one business's detail page from the ids passed in the "initValues" intent bundle. setData
 * starts the detail and banner-picture requests, and showView later starts the course-list
 * request. loadData uses its flag both to pick the endpoint and as the msg.what that the single
 * handler receives, so each response is routed to its own result method. The detail result fills
 * the profile, adds a club-list fragment and sets the receiver code for private letters. The
 * picture result builds an auto-rotating ViewPager banner with one dot per page. onCreate must run
 * setData before addListeners, because the popup's views are created in setData.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.DetailClubListFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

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
 * 商家详情
 */
public class BusinessDetailActivity extends BaseBackActivity {

	/**
	 * Read from the bundle key "courseid" and sent as "objid" in the course-list request.
	 */
	private String courseid;
	/**
	 * Read from the bundle key "teacherid". It is used by the detail, course-list and picture
	 * requests and passed on to the honour page.
	 */
	private String businessid;
	/**
	 * Created once in setData. It is opened and closed only through showPopupWindow and
	 * closePopupWindow.
	 */
	private PopupWindow popPrivateLetter;
	/**
	 * Filled by courseIconResultHandle. The whole list, not just the first 10 shown, is handed to
	 * PictureManagerActivity when a banner image is tapped.
	 */
	private List<Picture> pictureLists;
	private Map<String, Object> pictureResult = null;
	/**
	 * Serves both as a loadData flag and as a handler msg.what. The codes 10 to 13 and
	 * MSG_CHANGE_PHOTO share one switch, so they must stay distinct.
	 */
	public static final int REQUEST_BUSINESS_IMAGE_HANDLE = 13;
	@ViewInject(R.id.fl_loading_data)
	private View flLoading;
	// 大标题标题
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitleTitle;
	// 商家详情
	@ViewInject(R.id.tv_star_organizers_detail_honourNum)
	private TextView tvHonourNum;
	@ViewInject(R.id.tv_star_organizers_detail_honour)
	private TextView tvHonour;
	@ViewInject(R.id.tv_organizers_detail_expansion)
	private TextView tvExpansion;
	@ViewInject(R.id.tv_organizers_detail_organizers_describe)
	private TextView tvDescribe;
	@ViewInject(R.id.tv_organizers_detail_phone)
	private TextView tvMoble;
	@ViewInject(R.id.tv_organizers_detail_name)
	private TextView tvName;
	@ViewInject(R.id.lv_organizers_detail_course)
	private ListView lvOtherOrganizers;
	// 头部返回按钮
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	// 私信按钮
	@ViewInject(R.id.iv_organizers_detail_private_letter)
	private ImageView ivPrivateLetter;
	// 私信弹框
	private TextView tvTitle;
	/**
	 * These popup views are looked up in setData, not injected, so they stay null until setData
	 * runs.
	 */
	private EditText etContent;
	private Button btnSend;
	private Button btnCancel;
	// 查看荣誉
	@ViewInject(R.id.iv_activity_detail_honour)
	private ImageView ivHonour;

	/**
	 * True means the description is expanded: the first tap shows the full text, sets "收起" and
	 * flips this flag to true.
	 */
	boolean isClosed = false;
	/**
	 * icon and sicon are taken from the detail row and are used as the banner's fallback image
	 * when the picture response has no rows.
	 */
	private String icon;
	private String sicon;
	@ViewInject(R.id.ll_business_icon)
	private LinearLayout llIcons;
	@ViewInject(R.id.vp_business_icon)
	private ViewPager vpIcons;
	/**
	 * views and dots are parallel lists: index i of each belongs to banner page i.
	 */
	private List<ImageView> views; // 轮播图片列表
	private List<ImageView> dots;
	/**
	 * Index of the dot currently set disabled to mark the selected page.
	 */
	private int currentIndex = 0; // 当前页卡编号
	// 网络数据
	private Map<String, Object> businessResult = null;
	private static final int REQUEST_TEACHER_DETAIL_RESULT_HANDLE = 11;
	private Map<String, Object> courselistResult = null;
	private static final int REQUEST_COURSE_RESULT_HANDLE = 10;
	private Map<String, Object> privateLetterResult = null;
	private static final int REQUEST_SEND_PRIVATE_LETTER = 12;

	private List<Course> courseLists;
	private CourseAndActivityListViewAdapter courseAdapter;

	// 轮播图控制
	private static final int PHOTO_CHANGE_TIME = 3000;// 页面轮播时间
	private static final int MSG_CHANGE_PHOTO = 110;
	/**
	 * Next page index for auto-rotation. onPageSelected also writes it, so a manual swipe changes
	 * where rotation continues from.
	 */
	private int current = 0;
	private static final String TAG = "BusinessDetailActivity";
	/**
	 * Taken from "iconnum". The honour tap opens the picture list only when this is above zero.
	 */
	private int honournum;
	@ViewInject(R.id.llroot)
	private LinearLayout llroot;
	/**
	 * Largest visible-frame bottom seen so far, used as the no-keyboard baseline.
	 */
	private int mHeight;
	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	/**
	 * Blocks a second send while one is pending. It is cleared on cancel, on empty input and when
	 * any letter response is handled.
	 */
	private boolean operationLimit = false;
	// 接收用户发送的私信
	private String content;
	/**
	 * Receiver code taken from "tucode". It decides whether the letter button shows and is sent as
	 * "rucode".
	 */
	private String mucode;
	/**
	 * Makes the line-count check in the pre-draw listener run only on the first draw after it is
	 * added.
	 */
	private boolean hasMesure = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception is passed to ExceptionUtil, so a failure part way leaves the screen only
		// partly set up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_business_detail);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds the letter popup, reads the ids, shows the loading overlay and starts the detail and
	 * picture requests. The course list is requested later from showView.
	 */
	@Override
	protected void setData() {
		tvTitleTitle.setText(R.string.business_detail_title);
		// 获取手机尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		View v = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_privateletter, null);// 加载私信菜单布局
		tvTitle = (TextView) v.findViewById(R.id.tv_popupwindow_title);
		etContent = (EditText) v.findViewById(R.id.et_popupwindow_content);
		btnSend = (Button) v.findViewById(R.id.btn_popupwindow_operate);
		btnCancel = (Button) v.findViewById(R.id.btn_popupwindow_cancel);
		// The popup spans the full screen width, measured from the display metrics, and wraps its
		// content in height.
		popPrivateLetter = new PopupWindow(v, metric.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popPrivateLetter.setOutsideTouchable(true);
		popPrivateLetter.setFocusable(true);
		// 设置私信弹出窗体的背景
		popPrivateLetter.setBackgroundDrawable(new BitmapDrawable());
		// These settings let the soft keyboard open over the popup and make the window resize for
		// it.
		popPrivateLetter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popPrivateLetter
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Intent intent = this.getIntent();
		// If the intent or bundle is missing, both ids stay null and the requests are still sent
		// with them.
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid"))
					courseid = (String) bundle.get("courseid");
				if (bundle.containsKey("teacherid"))
					businessid = (String) bundle.get("teacherid");
			}
		}

		loadData(REQUEST_TEACHER_DETAIL_RESULT_HANDLE);
		flLoading.setVisibility(View.VISIBLE);

		// The adapter is bound to courseLists itself; courselistResultHandle appends to this same
		// list and then calls updateData.
		courseLists = new ArrayList<Course>();
		courseAdapter = new CourseAndActivityListViewAdapter(context,
				courseLists, false);
		lvOtherOrganizers.setAdapter(courseAdapter);

		// The list exists before the picture request is sent, so the result handler can append to
		// it.
		pictureLists = new ArrayList<Picture>();
		loadData(REQUEST_BUSINESS_IMAGE_HANDLE);
	}

	@Override
	protected void addListeners() {
		try {
			/**
			 * 监听键盘
			 */
			final ViewTreeObserver ob = llroot.getViewTreeObserver();
			// Detects the soft keyboard from the visible frame's bottom. For example, the baseline
			// is 1920; a bottom of 1100 marks the keyboard as shown; a later return to 1920 marks
			// it hidden and closes the letter popup.
			ob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					llroot.getWindowVisibleDisplayFrame(r);
					int b = r.bottom;
					if (!mHasInit) {
						mHasInit = true;
						mHeight = r.bottom;
					} else {
						// Keeps the largest bottom seen, so the baseline never drops while the
						// keyboard is up.
						mHeight = mHeight < b ? b : mHeight;
					}
					if (mHasInit && mHeight > b) {
						mHasKeyboard = true;
					}
					if (mHasInit && mHasKeyboard && mHeight == b) {
						mHasKeyboard = false;
						closePopupWindow(popPrivateLetter);
					}
				}
			});

			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessDetailActivity.this.finish();
				}
			});

			// 点击荣誉
			ivHonour.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (honournum > 0) {
						Bundle initValues = new Bundle();
						initValues.putString("teacherid", businessid);
						initValues.putString("flag", "teacherhonour");
						enterPage(PictureListActivity.class, initValues);
					}
				}
			});

			// 监听课程列表item
			lvOtherOrganizers
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes courseLists directly, which matches the adapter's
							// backing list.
							Bundle bundle = new Bundle();
							bundle.putSerializable("courseid",
									courseLists.get(position).getId());
							enterPage(ActivityDetailActivity.class, bundle);
						}
					});

			// 预览私信菜单
			ivPrivateLetter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty user id from biz sends the user to login instead of opening the
					// popup.
					if (StringUtils.isEmpty(biz.getUserid()))
						toLogin();
					else {
						tvTitle.setText("发给" + tvName.getText().toString());
						showPopupWindow(popPrivateLetter);
						// The keyboard is opened 350 ms after the popup is shown, not at the same
						// moment.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								openkeybord();
							}
						}, 350);
					}
				}
			});
			// 取消发送
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operationLimit = false;// 恢复操作
					closePopupWindow(popPrivateLetter);
				}
			});
			// 发送信息
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps while a send is pending.
					if (!operationLimit) {
						operationLimit = true;
						content = etContent.getText().toString();
						// With empty input the guard is released straight away, so the user can
						// type and try again.
						if (StringUtils.isEmpty(content)) {
							operationLimit = false;
							Tools.showInfo(context, "请输入要发送的内容");
						} else {
							loadData(REQUEST_SEND_PRIVATE_LETTER);
						}
					}
				}
			});
			// 展开收起
			tvExpansion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClosed) {
						tvExpansion.setText("展开");
						tvDescribe.setMaxLines(3);
					} else {
						tvExpansion.setText("收起");
						tvDescribe.setMaxLines(getWallpaperDesiredMinimumHeight());
					}
					isClosed = !isClosed;
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Each call makes a new HttpUtils and sends one GET. MyHttpRequestCallBack posts the result to
	 * handler under the same flag, and an unknown flag sends nothing.
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Identical GETs repeated within 5000 ms may be answered from the xUtils HTTP cache.
		http.configCurrentHttpCacheExpiry(5000L);
		RequestParams params;
		switch (flag) {
		// 加载商家其他课程列表
		case REQUEST_COURSE_RESULT_HANDLE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("objid", courseid);
			params.addQueryStringParameter("teacherid", businessid);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "teachers/findTeacherOtherCourseList.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_COURSE_RESULT_HANDLE));
			break;
		// 加载商家详情
		case REQUEST_TEACHER_DETAIL_RESULT_HANDLE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("teacherid", businessid);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "teachers/findTeacherDeatil.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_TEACHER_DETAIL_RESULT_HANDLE));
			break;
		// 发送私信
		case REQUEST_SEND_PRIVATE_LETTER:
			params = RequestUtils.getRequestParams();
			// The sender is the logged-in user and the receiver is mucode, which is set only after
			// showView has run.
			params.addQueryStringParameter("sucode", biz.getUcode());
			params.addQueryStringParameter("rucode", mucode);
			params.addQueryStringParameter("content", content);
			params.addQueryStringParameter("opttype", "1");
			params.addQueryStringParameter("fromapp", "1");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "members/sendMemberMessage.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_SEND_PRIVATE_LETTER));
			break;
		// 获取商家banner图
		case REQUEST_BUSINESS_IMAGE_HANDLE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("teacherid", businessid);
			params.addQueryStringParameter("opttype", "2");
			params.addQueryStringParameter("pageNo", "1");
			// Asks for page 1 with a very large page size, so all rows come back at once;
			// updateIcons still shows at most 10.
			params.addQueryStringParameter("pageRows", "1000000");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "teachers/findIdentityList.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_BUSINESS_IMAGE_HANDLE));
			break;
		default:
			break;
		}
	}

	/**
	 * msg.obj is cast to the parsed response map. A null map is not logged, and the result method
	 * then decides what to show.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_COURSE_RESULT_HANDLE:
					courselistResult = (Map<String, Object>) msg.obj;
					if (null != courselistResult)
						LogUtil.i(TAG, "courselistResult"
								+ courselistResult.toString());
					courselistResultHandle();
					break;
				case REQUEST_TEACHER_DETAIL_RESULT_HANDLE:
					businessResult = (Map<String, Object>) msg.obj;
					if (null != businessResult)
						LogUtil.i(TAG,
								"businessResult" + businessResult.toString());
					teacherResultHandle();
					break;
				case REQUEST_SEND_PRIVATE_LETTER:
					privateLetterResult = (Map<String, Object>) msg.obj;
					if (null != privateLetterResult)
						LogUtil.i(TAG, "privateLetterResult"
								+ privateLetterResult.toString());
					privateLetterResultHandle();
					break;
				case REQUEST_BUSINESS_IMAGE_HANDLE:
					pictureResult = (Map<String, Object>) msg.obj;
					if (null != pictureResult)
						LogUtil.i(TAG, "pictureResult"
								+ pictureResult.toString());
					courseIconResultHandle();
					break;
				// Re-posts itself every 3000 ms until onDestroy removes it. Once current reaches
				// views.size(), for example 3 with three pages, it resets to 0 and selects page 0.
				case MSG_CHANGE_PHOTO:
					if (current < views.size())
						vpIcons.setCurrentItem(current++);
					else {
						current = 0;
						vpIcons.setCurrentItem(0);
					}
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * Expects "code" to equal the string "1" and reads data.Rows, turning each row into a Course
	 * appended to courseLists. A null result shows the network toast instead.
	 */
	private void courselistResultHandle() {
		try {
			if (null == courselistResult || "".equals(courselistResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(courselistResult.get("code"))) {
				Map<String, Object> data2 = (Map<String, Object>) courselistResult
						.get("data");
				List list = (List<Object>) data2.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) list.get(i);
					Course course = new Course();
					course.setId(StringUtils.toString(map.get("id")));
					course.setIcon(StringUtils.toString(map.get("icon")));
					course.setSicon(StringUtils.toString(map.get("sicon")));
					course.setTitle(StringUtils.toString(map.get("name")));
					course.setDistance(StringUtils.toString(map.get("code")));
					course.setDistance(StringUtils.toString(map.get("scope")));
					// 价格
					course.setPrice(StringUtils.toString(map.get("price")));
					String startDate = StringUtils.toString(map
							.get("startdate"));
					// An empty start or activity date is shown as "提前告知", and an empty address
					// falls back to "citynames".
					course.setStartTime(StringUtils.isEmpty(startDate) ? "提前告知"
							: startDate);
					String actDate = StringUtils
							.toString(map.get("actdate"));
					course.setActdate(StringUtils.isEmpty(actDate) ? "提前告知"
							: actDate);
					String address = StringUtils
							.toString(map.get("address"));
					course.setAddress(StringUtils.isEmpty(address) ? StringUtils
							.toString(map.get("citynames")) : address);

					course.setIssignup(StringUtils.toString(map
							.get("issignup")));
					course.setType(StringUtils.toString(map.get("type")));
					course.setIspay(StringUtils.toString(map.get("ispay")));
					course.setIsVip(StringUtils.toString(map.get("isprivilege")));
					courseLists.add(course);
				}
				// The loading overlay is hidden only here, so it stays visible unless the course
				// list loads with code "1".
				LogUtil.i(TAG, "当前页数据条数：" + courseLists.size());
				courseAdapter.updateData(courseLists);
				flLoading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Calls showView once per row in data.Rows, so each row starts its own course-list request and
	 * adds its own club fragment.
	 */
	private void teacherResultHandle() {
		try {
			if (null == businessResult || "".equals(businessResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(businessResult.get("code"))) {
				Map<String, Object> data2 = (Map<String, Object>) businessResult
						.get("data");
				List list = (List<Object>) data2.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) list.get(i);
					showView(map);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Fills the profile from one detail row. It also starts the course-list request, adds the club
	 * fragment and sets mucode, which the letter button depends on.
	 */
	private void showView(Map<String, Object> map) {
		loadData(REQUEST_COURSE_RESULT_HANDLE);// 加载商家其他课程列表
		// 商家简介
		String desc = StringUtils.trimEnter(StringUtils
				.toString(map.get("desc")).trim());
		// When the trimmed description is empty, a fixed placeholder text is shown instead.
		tvDescribe.setText(StringUtils.isEmpty(desc) == true ? "该商家很懒，什么都没有写哦！"
				: desc);

		// 获取viewTreeObserver并且添加监听器
		ViewTreeObserver viewTreeObserver = tvDescribe.getViewTreeObserver();
		// Counts lines once, before the first draw with the full text, then clamps to 3 lines. The
		// toggle shows only past 3 lines: 5 lines clamp to 3 with the toggle visible, while 2
		// lines hide it. Returning true lets drawing go on.
		viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
			public boolean onPreDraw() {
				int lineCount = 0;
				// 判断是否已经测量过
				if (!hasMesure) {
					lineCount = tvDescribe.getLineCount();// 获取tvDescribe的行数
					tvDescribe.setMaxLines(3);// 设置tvDescribe的最大可显示行数为3
					tvExpansion.setVisibility(lineCount <= 3 ? View.GONE
							: View.VISIBLE);
					hasMesure = true;
				}
				return true;
			}
		});
		// 加载商家所在的俱乐部
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		DetailClubListFragment clubListFragment = new DetailClubListFragment();
		transaction.add(R.id.fl_business_club_list, clubListFragment);
		Bundle initValues = new Bundle();
		mucode = StringUtils.toString(map.get("tucode"));
		initValues.putString("mucode", mucode);
		// The fragment gets the receiver code and frompage 3 as its arguments before the
		// transaction is committed.
		initValues.putInt("frompage", 3);
		clubListFragment.setArguments(initValues);
		transaction.commit();

		// The letter button is enabled and shown only for a non-empty mucode other than "0";
		// otherwise it is disabled and hidden.
		if (!StringUtils.isEmpty(mucode) && !"0".equals(mucode)) {
			ivPrivateLetter.setEnabled(true);
			ivPrivateLetter.setVisibility(View.VISIBLE);
		} else {
			ivPrivateLetter.setEnabled(false);
			ivPrivateLetter.setVisibility(View.GONE);
		}

		icon = StringUtils.toString(map.get("icon"));
		sicon = StringUtils.toString(map.get("sicon"));
		// 商家名称
		tvName.setText(StringUtils.toString(map.get("name")));
		// 商家电话
		tvMoble.setText(StringUtils.toString(map.get("mobile")));
		// 商家荣誉
		tvHonour.setText(StringUtils.toString(map.get("experience")));
		String iconUrl = StringUtils.toString(map.get("identitysicon"));
		// The honour thumbnail from "identitysicon" uses course_default while loading, for an
		// empty URI and on failure, and is cached in memory and on disk.
		DisplayImageOptions honourOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).build();// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		imageLoader.displayImage(iconUrl, ivHonour, honourOptions);

		honournum = StringUtils.toInt(map.get("iconnum"));
		tvHonourNum.setText(honournum + "");
	}

	/**
	 * The guard is released first, so a null or failed response still allows another send.
	 */
	private void privateLetterResultHandle() {
		try {
			operationLimit = false;// 恢复操作
			if (null == privateLetterResult || "".equals(privateLetterResult))
				return;
			// On success the popup closes and the text is cleared. "Error_10" in data also clears
			// and closes, but with no toast. Any other failure keeps the popup and its text for a
			// retry.
			if ("1".equals(privateLetterResult.get("code"))) {
				closePopupWindow(popPrivateLetter);
				Tools.showInfo(context, "发送成功");
				content = null;
				etContent.setText("");
			} else {
				String error = String.valueOf(privateLetterResult.get("data"));
				if ("Error_10".equals(error)) {
					content = null;
					etContent.setText("");
					closePopupWindow(popPrivateLetter);
				} else {
					Tools.showInfo(context, "发送失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Turns data.Rows into Picture entries, using icon as sicon when sicon is empty. With no rows
	 * it adds one entry from the business icon, so updateIcons always gets at least one picture.
	 */
	@SuppressWarnings("unchecked")
	private void courseIconResultHandle() {
		try {
			if (null == pictureResult || "".equals(pictureResult)) {
				Tools.showInfo(this, R.string.network_not_work);
				return;
			}
			if ("1".equals(pictureResult.get("code"))) {
				Map<String, Object> data2 = (Map<String, Object>) pictureResult
						.get("data");
				List list = (List<Object>) data2.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) list.get(i);

					Picture picture = new Picture();
					picture.setId(StringUtils.toString(map.get("id")));
					picture.setCreatetime(StringUtils.toString(map
							.get("createtime")));
					picture.setIcon(StringUtils.toString(map.get("icon")));
					if (StringUtils.isEmpty(StringUtils
							.toString(map.get("sicon"))))
						picture.setSicon(StringUtils.toString(map.get("icon")));
					else
						picture.setSicon(StringUtils.toString(map.get("sicon")));
					picture.setNickname(StringUtils.toString(map.get("name")));
					pictureLists.add(picture);
				}
				if (pictureLists.size() == 0) {
					Picture picture = new Picture();
					picture.setIcon(this.icon);
					if (StringUtils.isEmpty(sicon))
						picture.setSicon(this.icon);
					else
						picture.setSicon(this.sicon);
					pictureLists.add(picture);
				}
				updateIcons();
			} else {
				// A code other than "1" shows the load-failure toast and leaves the banner
				// unbuilt.
				Tools.showInfo(this, R.string.load_picture_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加商家banner图
	 */
	private void updateIcons() {
		// Reuses the lists and removes old dots from llIcons first, so a rebuild does not stack
		// extra dots.
		if (views == null)
			views = new ArrayList<ImageView>();
		else
			views.clear();
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				llIcons.removeView(dots.get(i));
			}
			dots.clear();
		} else
			dots = new ArrayList<ImageView>();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.recommend_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.recommend_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成

		int length;
		// 最多显示10张图片和10个点
		if (pictureLists.size() > 10)
			length = 10;
		else
			length = pictureLists.size();

		// For example, 14 pictures give 10 pages and 10 dots; tapping any page opens the manager
		// at that position with all 14 pictures.
		for (int i = 0; i < length; i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(pictureLists.get(i).getSicon(), iv,
					options);

			final int position = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",
							(Serializable) pictureLists);
					initValues.putInt("position", position);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});
			views.add(iv);

			ImageView dot = new ImageView(context);
			dot.setScaleType(ScaleType.CENTER_INSIDE);
			dot.setImageResource(R.drawable.dot);

			// Each dot is 8 dp square with a 3 dp margin on every side, converted to pixels by
			// DensityUtil.
			LayoutParams lpIv = new LayoutParams(DensityUtil.dip2px(context, 8),
					DensityUtil.dip2px(context, 8));
			lpIv.setMargins(DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3));
			dot.setLayoutParams(lpIv);

			dots.add(dot);
			llIcons.addView(dot);

			dots.get(i).setEnabled(true);
		}
		// length is at least 1 here, because courseIconResultHandle always supplies a picture, so
		// dot 0 exists and starts out as the selected dot.
		currentIndex = 0;
		dots.get(currentIndex).setEnabled(false);

		// 设置适配器
		ViewPagerRecommentAdapter myAdapter = new ViewPagerRecommentAdapter(
				vpIcons, views);
		vpIcons.setAdapter(myAdapter);
		// 设置监听
		vpIcons.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				setCurrentDot(pos);
				current = vpIcons.getCurrentItem();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Auto-rotation is scheduled only when vpIcons reports more than one child at this point.
		if (vpIcons.getChildCount() > 1)
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	@Override
	protected void onDestroy() {
		// Removes pending rotation messages so the handler stops re-posting and touching the pager
		// after destroy.
		handler.removeMessages(MSG_CHANGE_PHOTO);
		super.onDestroy();
	}

	/**
	 * Ignores an out-of-range or unchanged position, then swaps the enabled states. For example,
	 * with currentIndex 0 and position 2, dot 2 is disabled, dot 0 is enabled and currentIndex
	 * becomes 2.
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);

		currentIndex = position;
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param popupWindow
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Does nothing if the popup is already showing. btnLeft only supplies the window to
			// attach to, and the popup is placed at the bottom of the screen.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow
						.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 关闭PopupWindow
	 * 
	 * @param popupWindow
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Dismisses only a showing popup, so the keyboard listener and the result handlers can
			// call this even when it is already closed.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
