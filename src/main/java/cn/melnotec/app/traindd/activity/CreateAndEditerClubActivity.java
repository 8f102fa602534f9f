/*
 * Lets a user create a new club or edit an existing one: it checks name, description, category,
 * city and icon, then posts multipart requests and acts on the replies. The mode comes from the
 * int "state" in the launch intent's "initValues" bundle (1 create, 2 edit), and edit mode also
 * reads a serialized Club to prefill the form. Category choices come from a popup filled from
 * CommonBiz's cache, or from DownloadService when the cache is empty, whose completion broadcasts
 * reach InnerReceiver; the city row opens SelectCityActivity, whose county broadcast fills the
 * city fields. Replies return through the handler by what-code, which also shows and hides the
 * progress dialog, and operateLimitFlag blocks repeat submits while a request is pending. The icon
 * is picked from the gallery or camera, cropped by CropImageActivity, and its cropped path is kept
 * for upload.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.SwitchButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建、编辑提升团页面
 */
public class CreateAndEditerClubActivity extends BaseBackActivity {
	/**
	 * Each code is both the flag passed to loadData and the Message.what that
	 * MyHttpRequestCallBack posts back, so a request and its reply share one value.
	 */
	public static final int REQUEST_CREATE_CLUB_RESULT_HANDLE = 10;// 请求创建提升团结果处理
	public static final int REQUEST_EDITER_CLUB_RESULT_HANDLE = 11;// 请求编辑提升团结果处理
	public static final int REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE = 12;// 请求编辑提升团图标结果处理
	private static final String TAG = "CreateAndEditerClubActivity";
	// 打开相册
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	// 打开照相机
	private static final int FLAG_REQ_CAMERA = 2;
	// 裁剪图片
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	/** 标题 **/
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/** 栏目 **/
	private String category, pcode, ccode, cSort, pSort;
	/** 提升团名称 **/
	private String clubName;
	/** 提升团描叙 **/
	private String clubDescription;
	/** 用户ID **/
	private String ucode;
	/** 返回按钮 **/
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	/** 提交按钮 **/
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	/** 操作限制标识 **/
	private boolean operateLimitFlag = false;
	/** 请求结果 **/
	private Map<String, Object> createClubResult;
	/**
	 * Holds the last reply of the info update; handleMessage stores it before
	 * editorClubResultHandle reads it.
	 */
	private Map<String, Object> editorClubResult;
	/**
	 * Holds the last reply of the icon upload; handleMessage stores it before
	 * editorClubIconResultHandle reads it.
	 */
	private Map<String, Object> editorClubIconResult;
	/**
	 * Shared by the stored icon shown in showView and the preview after cropping, with corners
	 * rounded by 70dp converted to pixels.
	 */
	private DisplayImageOptions options;
	/** 进度动画 **/
	private DialogLoad progressDialog;
	/** 设置状态：1-创建；2-编辑 **/
	private int clubState;
	/** 提升团 **/
	private Club info;
	/** 提升团图标 **/
	private String path;
	/** 拍照保存路径地址 **/
	private String cameraPath;
	/** 广播 **/
	private InnerReceiver receiver;
	/**
	 * onResume runs each time the screen returns to front, so this keeps the receiver from being
	 * registered more than once.
	 */
	private boolean receiverRegistered = false;
	/** 一级栏目分类 **/
	private SelectSortListViewAdapter pSortAdapter;
	/** 二级栏目分类 **/
	private SelectSortListViewAdapter cSortAdapter;
	/** 子城市 **/
	private SelectSortListViewAdapter areasAdapter;
	/** 一级栏目及城市的选中位置 **/
	private int pposition = 0, cityPostion = 0;
	// [根据xml中的id来初始化控件]
	@ViewInject(R.id.ll_club_sort)
	private LinearLayout llClubSort;
	@ViewInject(R.id.tv_club_sort)
	private TextView tvSort;
	@ViewInject(R.id.tv_club_city)
	private TextView tvCity;
	@ViewInject(R.id.et_club_name)
	private EditText etClubName;
	@ViewInject(R.id.iv_club_logo)
	private ImageView ivClubLogo;
	@ViewInject(R.id.et_club_description)
	private EditText etClubDescription;
	@ViewInject(R.id.sb_club_state)
	private SwitchButton sbClubState;
	@ViewInject(R.id.rl_club_state)
	private RelativeLayout rlClubState;
	/**
	 * Built in initSortPopuwindow; lvPsort lists parent categories and lvCsort lists the children
	 * of the selected parent.
	 */
	private PopupWindow sortPopupWindow;
	private ListView lvPsort;
	private ListView lvCsort;
	/** 保存一级栏目及二级栏目集合 **/
	private List<CommonSelect> pSortList, cSortList;
	/**
	 * Created in setData before either popup is built, because both init methods read their cached
	 * lists through it.
	 */
	private CommonBiz commonBiz;
	@ViewInject(R.id.ll_club_city)
	private LinearLayout llClubCity;
	/**
	 * Built in initCityPopuwindow from the same layout as the sort popup; lvCity holds cities and
	 * lvAreas the areas of the selected city.
	 */
	private PopupWindow cityPopupWindow;
	private ListView lvCity;
	private ListView lvAreas;
	private SelectSortListViewAdapter cityAdapter;
	private List<CommonSelect> cityList, areasList;
	/** 提升团状态：1-公开；0-保密 **/
	private String isshow;
	/**
	 * cityNames is the joined "city area" text; only the county broadcast sets it, and create mode
	 * requires it before submitting.
	 */
	private String cityName, areas, cityCode, areasCode,cityNames;

	/**
	 * Runs on the main thread: 101 shows and 102 hides the progress dialog, and the three request
	 * codes store msg.obj and call their result handler; exceptions go to ExceptionUtil so a bad
	 * reply does not crash the screen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 请求控制器结果提示
				case REQUEST_CREATE_CLUB_RESULT_HANDLE:
					// The cast is unchecked; a null reply is passed on as is, and the result
					// handler then shows the network message.
					createClubResult = (Map<String, Object>) msg.obj;
					if (createClubResult != null) {
						LogUtil.i(TAG, createClubResult.toString());
					}
					createClubResultHandle();
					break;
				// 请求控制器结果提示
				case REQUEST_EDITER_CLUB_RESULT_HANDLE:
					editorClubResult = (Map<String, Object>) msg.obj;
					if (editorClubResult != null) {
						LogUtil.i(TAG, editorClubResult.toString());
					}
					editorClubResultHandle();
					break;
				// 请求控制器结果提示
				case REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE:
					editorClubIconResult = (Map<String, Object>) msg.obj;
					if (editorClubIconResult != null) {
						LogUtil.i(TAG, editorClubIconResult.toString());
					}
					editorClubIconResultHandle();
					break;
				case 101:
					// The isShowing check matters because both popup inits post 101 when their
					// caches are empty, and either download can finish first.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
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
		}

	};

	/**
	 * The order is required: setData builds the popups and their ListViews, and addListeners
	 * attaches item listeners to those lists, so swapping them would dereference null lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_createandediter_club);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 给各个控件设置相关数据 **/
	@Override
	protected void setData() {
		// The user code is sent as the creator's id in the create request.
		ucode = biz.getUcode();
		commonBiz = new CommonBiz(context);
		// Both popups must exist before addListeners runs, since it sets listeners on lvPsort,
		// lvCsort, lvCity and lvAreas.
		initSortPopuwindow();
		initCityPopuwindow();
		progressDialog = new DialogLoad(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2) // resource or drawable
				.showImageForEmptyUri(R.drawable.usericon_default2) // resource or drawable
				.showImageOnFail(R.drawable.usericon_default2) // resource or
				// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 70)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// clubState stays 0 when the bundle or its "state" key is absent, so callers must supply 1
		// or 2.
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("state")) {
				clubState = bundle.getInt("state");
			}
			if (bundle.containsKey("clubInfo")) {
				info = (Club) bundle.getSerializable("clubInfo");
				// isshow starts from the stored club, so an edit that never touches the switch
				// still sends the current visibility.
				isshow = info.getIsShow();
			}
		}

		btnRight.setVisibility(View.VISIBLE);
		// Resource 0 removes the background, leaving the right button as text only.
		btnRight.setBackgroundResource(0);
		// 创建提升团
		if (1 == clubState) {
			tvTitle.setText(R.string.club_create_title);
			btnRight.setText(R.string.club_create);
		}
		// 编辑提升团
		else if (2 == clubState) {
			tvTitle.setText(R.string.club_editer_title);
			btnRight.setText(R.string.club_commit);
			// showView is only called in edit mode, because it dereferences info, which is only
			// read here.
			showView();
		}
	}

	/** 给各个控件设置监听 **/
	@Override
	protected void addListeners() {
		// 返回点击事件
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateAndEditerClubActivity.this.finish();
			}
		});

		// 提交点击事件
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are read at tap time, so the fields hold exactly what loadData will send.
				clubName = etClubName.getText().toString().trim();
				clubDescription = StringUtils.trimEnter(etClubDescription.getText()
						.toString().trim());
				// Built from the last parent and child picks; for example pSort "A" and cSort "B"
				// give "A B", which loadData and the edit handlers later split on the space.
				category = pSort + " " + cSort;

				// The flag is set before validation and cleared on every failed check and in each
				// result handler, so taps while a request is pending are ignored.
				if (!operateLimitFlag) {
					operateLimitFlag = true;

					// In edit mode the labels are checked because they may show the stored club's
					// category and city with no new pick, while create mode requires the picked
					// values themselves.
					if (2 == clubState) {
						if (StringUtils.isEmpty(tvSort.getText().toString())) {
							Tools.showInfo(context, R.string.club_nosort);
							operateLimitFlag = false;
							return;
						}

						if (StringUtils.isEmpty(tvCity.getText().toString())) {
							Tools.showInfo(context, R.string.club_nocity);
							operateLimitFlag = false;
							return;
						}

					} else {
						if (StringUtils.isEmpty(cSort)) {
							Tools.showInfo(context, R.string.club_nosort);
							operateLimitFlag = false;
							return;
						}
						if (StringUtils.isEmpty(cityNames)) {
							Tools.showInfo(context, R.string.club_nocity);
							operateLimitFlag = false;
							return;
						}
					}

					if (StringUtils.isEmpty(clubName)) {
						Tools.showInfo(context, R.string.club_noname);
						operateLimitFlag = false;
					} else if (StringUtils.isEmpty(clubDescription)) {
						Tools.showInfo(context, R.string.club_nondescription);
						operateLimitFlag = false;
					} else {
						if (1 == clubState) {
							if (StringUtils.isEmpty(path)) {
								Tools.showInfo(context, R.string.club_nologo);
								operateLimitFlag = false;
								return;
							}
						} else {
							// A non-null path in edit mode means a new cropped icon; the icon
							// upload starts first and the info update right after, both pending at
							// once.
							if (path != null) {
								loadData(REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE);
							}
						}
						if (1 == clubState) {
							loadData(REQUEST_CREATE_CLUB_RESULT_HANDLE);
						} else {
							loadData(REQUEST_EDITER_CLUB_RESULT_HANDLE);
						}
					}
				}
			}
		});

		// 一级栏目选择
		llClubSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				hiddenKeyBoard();
				showPopupWindow(sortPopupWindow, 0);
			}
		});

		// 选择城市
		llClubCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				hiddenKeyBoard();
				Bundle bundle = new Bundle();
				bundle.putInt("frompage", 1);
				enterPage(SelectCityActivity.class, bundle);
			}
		});

		// 选择提升团图标
		ivClubLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				hiddenKeyBoard();
				showActionSheet();
			}
		});

		// 一级分类选择事件
		lvPsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected parent is ignored, so the child list and its
				// selection are not reset.
				if (pposition != position) {
					pposition = position;
					pSortAdapter.setSelectedPosition(pposition);
					pSortAdapter.notifyDataSetInvalidated();

					// The parent name and code change at once, but tvSort is only rewritten when a
					// child is picked.
					pSort = pSortAdapter.getItem(position).getValue();
					pcode = pSortAdapter.getItem(position).getKey();

					// 获取子分类信息
					getSeondCategory();
				}
			}
		});

		// 二级分类选择事件
		lvCsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a child completes the category: the label, cSort and ccode are set
				// together and the popup closes.
				cSortAdapter.setSelectedPosition(position);
				cSortAdapter.notifyDataSetInvalidated();

				cSort = cSortAdapter.getItem(position).getValue();
				ccode = cSortAdapter.getItem(position).getKey();

				tvSort.setText(pSort + " " + cSort);

				// 关闭弹窗
				closePopupWindow(sortPopupWindow);
			}
		});
		// 一级城市选择事件
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Mirrors the parent category list: a new city reloads its area list, and tapping the
			// current city is ignored.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (cityPostion != position) {
					cityPostion = position;
					cityAdapter.setSelectedPosition(cityPostion);
					cityAdapter.notifyDataSetInvalidated();

					cityName = cityAdapter.getItem(position).getValue();
					cityCode = cityAdapter.getItem(position).getKey();

					// 获取子分类信息
					getAreas();
				}
			}
		});

		// 子城市选择事件
		lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areasAdapter.setSelectedPosition(position);
				areasAdapter.notifyDataSetInvalidated();

				areas = areasAdapter.getItem(position).getValue();
				areasCode = areasAdapter.getItem(position).getKey();

				// Only the label and the area fields change here; cityNames, which create mode
				// checks and sends, is set only by the county broadcast.
				tvCity.setText(cityName + " " + areas);

				// 关闭弹窗
				closePopupWindow(cityPopupWindow);
			}
		});

		// The switch becomes the string "1" or "0", which is sent as isshow and written back to
		// the returned club.
		sbClubState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isshow = "1";
				} else {
					isshow = "0";
				}
			}
		});
	}

	/**
	 * 注册数据发生改变广播
	 */
	@Override
	protected void onResume() {
		// From API 33 the receiver can be registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// sent by other apps are not delivered to it.
		super.onResume();
		if (!receiverRegistered) {
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.category");
			filter.addAction("cn.melnotec.traindd.city");
			filter.addAction("cn.melnotec.traindd.select.county");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the one registration in onResume; receiver is only assigned there.
		this.unregisterReceiver(receiver);
	}

	/**
	 * 广播接收者
	 * 
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first two actions signal a finished download: each hides the progress posted by
			// the popup init, reloads the cache, rebuilds the adapters, selects index 0 and loads
			// its children; the refreshed list must be non-empty, as get(0) would throw otherwise.
			String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) {
				handler.sendEmptyMessage(102);
				// 下载分类数据成功
				// 获取缓存分类信息
				List<CommonSelect> oneCategory = commonBiz.getOneCategory();
				pSortList.clear();
				pSortList.addAll(oneCategory);

				pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
				lvPsort.setAdapter(pSortAdapter);

				pposition = 0;
				pSortAdapter.setSelectedPosition(pposition);
				pSortAdapter.updateData(pSortList);

				// A fresh child list and adapter are made so getSeondCategory fills the list the
				// new adapter wraps.
				cSortList = new ArrayList<CommonSelect>();
				cSortAdapter = new SelectSortListViewAdapter(context, cSortList);
				lvCsort.setAdapter(cSortAdapter);
				// 获取子分类信息
				getSeondCategory();

				// 标记默认一级栏目
				pSort = pSortList.get(0).getValue();
				pcode = pSortList.get(0).getKey();
			} else if ("cn.melnotec.traindd.city".equals(action)) {
				handler.sendEmptyMessage(102);
				// 下载城市数据成功
				// 获取缓存城市信息
				List<CommonSelect> citys = commonBiz.getCitys();
				cityList.clear();
				cityList.addAll(citys);

				cityAdapter = new SelectSortListViewAdapter(context, cityList);
				lvCity.setAdapter(cityAdapter);

				cityPostion = 0;
				cityAdapter.setSelectedPosition(cityPostion);
				cityAdapter.updateData(cityList);

				areasList = new ArrayList<CommonSelect>();
				areasAdapter = new SelectSortListViewAdapter(context, areasList);
				lvAreas.setAdapter(areasAdapter);
				// 获取子城市信息
				getAreas();

				// 标记默认城市
				cityName = cityList.get(0).getValue();
				cityCode = cityList.get(0).getKey();
			} else if ("cn.melnotec.traindd.select.county".equals(action)) {
				// The county broadcast carries the area key and value and the city name and code;
				// all four are overwritten and joined, e.g. city "X" and area "Y" give cityNames
				// "X Y".
				areas = intent.getStringExtra("value");
				areasCode = intent.getStringExtra("key");
				cityName = intent.getStringExtra("cityName");
				cityCode = intent.getStringExtra("cityCode");
				cityNames = cityName + " " + areas;
				tvCity.setText(cityNames);
			}

		}

	};

	/**
	 * [执行Url请求]
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		// Each call makes a new HttpUtils with a 3000 ms cache expiry; every case builds on
		// RequestUtils' base params, posts to baseUrl plus a path, and gives the callback the same
		// flag so the reply returns as that what-code.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(3000);
		switch (flag) {
		// 创建提升团
		case REQUEST_CREATE_CLUB_RESULT_HANDLE:
			// Only the create and info-update cases show progress; in edit mode the icon upload is
			// started together with the info update, which already shows it.
			handler.sendEmptyMessage(101);
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", ucode);
			params.addBodyParameter("name", clubName);
			params.addBodyParameter("descript", clubDescription);
			params.addBodyParameter("categorypcode", pcode);
			params.addBodyParameter("categoryccode", ccode);
			params.addBodyParameter("categorynames", category);
			params.addBodyParameter("citycode", cityCode);
			params.addBodyParameter("areacode", areasCode);
			params.addBodyParameter("citynames", cityNames);
			// In create mode path was checked non-empty before this request is sent.
			params.addBodyParameter("file", new File(path));
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "clubs/addClubs.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_CREATE_CLUB_RESULT_HANDLE));
			break;
		case REQUEST_EDITER_CLUB_RESULT_HANDLE:
			handler.sendEmptyMessage(101);
			RequestParams params1 = RequestUtils.getRequestParams();
			params1.addBodyParameter("clubsid", info.getClubId());
			// The name is sent only when it differs from the stored club's name.
			if (!clubName.equals(info.getClubName())) {
				params1.addBodyParameter("name", clubName);
			}
			params1.addBodyParameter("descript", clubDescription);
			// Category codes go only when a child was picked (ccode set), and city fields only
			// when areasCode was set by the area list or the county broadcast.
			if (!StringUtils.isEmpty(ccode)) {
				params1.addBodyParameter("categorypcode", pcode);
				params1.addBodyParameter("categoryccode", ccode);
			}
			if (!StringUtils.isEmpty(areasCode)) {
				params1.addBodyParameter("citycode", cityCode);
				params1.addBodyParameter("areacode", areasCode);
				params1.addBodyParameter("citynames", cityNames);
			}
			// With "A B" the split gives ["A", "B"]; the joined name is sent only when both parts
			// are non-empty.
			String[] strings=category.split(" ");
			if (!StringUtils.isEmpty(strings[0])&&!StringUtils.isEmpty(strings[1])) {
				params1.addBodyParameter("categorynames", category);
			}
			params1.addBodyParameter("isshow", isshow);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "clubs/updateClubsInfo.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_EDITER_CLUB_RESULT_HANDLE));
			break;
		// 修改图标
		case REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE:
			RequestParams params2 = RequestUtils.getRequestParams();
			// The stored icon reference goes with the new file and the club id.
			params2.addBodyParameter("oldIcon", info.getClubIcon());
			params2.addBodyParameter("clubsid", info.getClubId());
			params2.addBodyParameter("file", new File(path));
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "clubs/updateClubsIcon.do", params2,
					new MyHttpRequestCallBack(handler, REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE));
			break;
		}
	}

	/** 请求创建提升团结果的处理 **/
	private void createClubResultHandle() {
		try {
			// Progress is hidden and the submit lock released first, whatever the reply.
			handler.sendEmptyMessage(102);
			operateLimitFlag = false;

			// A null reply shows the network message; code "1" is success, and otherwise "data"
			// holds an error code, of which only 200 and 107 show a message.
			if (createClubResult != null && !"".equals(createClubResult)) {
				if ("1".equals(createClubResult.get("code"))) {
					Tools.showInfo(this, R.string.club_create_ok);
					// 发送创建提升团广播
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.club.create");
					sendBroadcast(intent);
					// On success the create action is broadcast and the screen closes.
					finish();
				} else {
					String errorCode = String.valueOf(createClubResult.get("data"));
					if ("200".equals(errorCode)) {
						Tools.showInfo(this, R.string.user_inexistent);
					} else if ("107".equals(errorCode)) {
						Tools.showInfo(this, "提升团名称已经存在,请更换一个提升团名称");
					}
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 请求编辑提升团结果的处理 **/
	private void editorClubResultHandle() {
		try {

			// The lock is released, but progress is hidden here only on failure or when there is
			// no new icon; with a new icon, editorClubIconResultHandle hides it and closes the
			// screen.
			operateLimitFlag = false;
			if (editorClubResult != null && !"".equals(editorClubResult)) {
				if ("1".equals(editorClubResult.get("code"))) {
					if (StringUtils.isEmpty(path)) {
						handler.sendEmptyMessage(102);
						Tools.showInfo(this, R.string.club_editer_ok);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The local club is updated to match what was sent and returned through
						// setResult under the same "initValues" and "clubInfo" keys used to launch
						// this screen.
						info.setClubName(clubName);
						info.setDescript(clubDescription);
						info.setIsEditer(path);
						if ("1".equals(isshow)) {
							info.setIsShow("1");
						} else {
							info.setIsShow("0");
						}
						
						// Same rule as loadData: the category is stored only when both
						// space-separated parts are non-empty.
						String[] strings=category.split(" ");
						if (!StringUtils.isEmpty(strings[0])&&!StringUtils.isEmpty(strings[1])) {
							info.setCategory(category);
						}
						bundle.putSerializable("clubInfo", info);
						intent.putExtra("initValues", bundle);
						// 4097 is the result code both edit success paths return.
						setResult(4097, intent);
						finish();
					}
				} else {
					handler.sendEmptyMessage(102);
					String errorCode = String.valueOf(editorClubResult.get("data"));
					// Error code 107 gets its own message; any other code shows the generic edit
					// failure.
					if ("107".equals(errorCode)) {
						Tools.showInfo(this, "提升团名称已经存在,请更换一个提升团名称");
					} else {
						Tools.showInfo(this, R.string.club_editer_fail);
					}
				}
			} else {
				handler.sendEmptyMessage(102);
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 请求编辑提升团图标结果的处理 **/
	private void editorClubIconResultHandle() {
		try {
			// Progress is hidden and the lock released first, whatever the reply.
			handler.sendEmptyMessage(102);
			operateLimitFlag = false;
			if (editorClubIconResult != null && !"".equals(editorClubIconResult)) {
				if ("1".equals(editorClubIconResult.get("code"))) {
					Tools.showInfo(this, R.string.club_editer_ok);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					info.setClubName(clubName);
					info.setDescript(clubDescription);
					// On success the same updated club is returned as in the text-only edit, and
					// the editer action is also broadcast before closing.
					info.setIsEditer(path);
					if ("1".equals(isshow)) {
						info.setIsShow("1");
					} else {
						info.setIsShow("0");
					}
					
					String[] strings=category.split(" ");
					if (!StringUtils.isEmpty(strings[0])&&!StringUtils.isEmpty(strings[1])) {
						info.setCategory(category);
					}
					bundle.putSerializable("clubInfo", info);
					intent.putExtra("initValues", bundle);
					setResult(4097, intent);
					
					Intent intent2 = new Intent();
					intent2.setAction("cn.melnotec.traindd.editer");
					sendBroadcast(intent2);
					finish();
				} else {
					// On failure "data" holds the error code; 107 gets its own message.
					String errorCode = String.valueOf(editorClubIconResult.get("data"));
					if ("107".equals(errorCode)) {
						Tools.showInfo(this, "提升团名称已经存在,请更换一个提升团名称");
					} else {
						Tools.showInfo(this, R.string.club_editer_fail);
					}
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 编辑提升团时赋值界面
	 */
	private void showView() {
		// Fills the edit form and puts the cursor at the end of each text.
		try {
			etClubName.setText(info.getClubName());
			etClubDescription.setText(info.getDescript());
			etClubName.setSelection(etClubName.getText().toString().length());
			etClubDescription.setSelection(etClubDescription.getText().toString().length());

			// 编辑状态下显示已有的栏目和城市
			if (2 == clubState) {
				tvSort.setText(info.getCategory());
				// A club with no stored city shows the hint instead of an empty label.
				if (StringUtils.isEmpty(info.getCitynames())) {
					tvCity.setHint(R.string.club_city);
				}
				tvCity.setText(info.getCitynames());
			}

			// Anything but "0", including null, shows as public; this runs before addListeners, so
			// setChecked here does not reach the switch listener and isshow keeps the club's
			// value.
			if ("0".equals(info.getIsShow())) {
				// 保密
				sbClubState.setChecked(false);
			} else {
				// 公开
				sbClubState.setChecked(true);
			}

			// The stored icon loads with the shared rounded options and falls back to the default
			// drawable while loading, on an empty URI or on failure.
			imageLoader.displayImage(info.getClubIcon(), ivClubLogo, options);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 初始化栏目选择 **/
	private void initSortPopuwindow() {
		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		// The popup spans the full screen width and wraps its content height.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		View seleteView = LayoutInflater.from(this).inflate(R.layout.popuwindow_selete, null);
		sortPopupWindow = new PopupWindow(seleteView, metric.widthPixels,
				LayoutParams.WRAP_CONTENT);
		// 填充控件
		lvPsort = (ListView) seleteView.findViewById(R.id.lv_select_psort);
		lvCsort = (ListView) seleteView.findViewById(R.id.lv_select_csort);
		// 确保在菜单外部点击后被关闭，并能响应其它控件事件
		sortPopupWindow.setOutsideTouchable(true);
		sortPopupWindow.setFocusable(true);
		// The background drawable is set so the outside-touch and focus settings above can dismiss
		// the popup.
		sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		pSortList = new ArrayList<CommonSelect>();
		// 获取缓存分类信息
		List<CommonSelect> oneCategory = commonBiz.getOneCategory();
		// With a cached list the popup is filled at once and the first parent and its children
		// become the defaults; otherwise a download starts and InnerReceiver fills the popup when
		// the category broadcast arrives.
		if (oneCategory != null && oneCategory.size() > 0) {
			pSortList.addAll(oneCategory);

			pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
			lvPsort.setAdapter(pSortAdapter);

			pposition = 0;
			pSortAdapter.setSelectedPosition(pposition);
			pSortAdapter.updateData(pSortList);

			cSortList = new ArrayList<CommonSelect>();
			cSortAdapter = new SelectSortListViewAdapter(context, cSortList);
			lvCsort.setAdapter(cSortAdapter);
			// 获取子分类信息
			getSeondCategory();

			// 标记默认一级栏目
			pSort = pSortList.get(0).getValue();
			pcode = pSortList.get(0).getKey();
		} else {
			// 请求分类信息
			Intent serviceIntent = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("category", true);
			// The cached category version goes with the download request.
			bundle.putInt("categoryVersion", biz.getCategoryVersion());
			serviceIntent.putExtra("initValues", bundle);
			startService(serviceIntent);

			// Progress stays up until the category broadcast posts 102.
			handler.sendEmptyMessage(101);
		}
	}

	/** 初始化城市选择 **/
	private void initCityPopuwindow() {
		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		// Built like the sort popup, but over cities and their areas.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		View seleteView = LayoutInflater.from(this).inflate(R.layout.popuwindow_selete, null);
		cityPopupWindow = new PopupWindow(seleteView, metric.widthPixels,
				LayoutParams.WRAP_CONTENT);
		// 填充控件
		lvCity = (ListView) seleteView.findViewById(R.id.lv_select_psort);
		lvAreas = (ListView) seleteView.findViewById(R.id.lv_select_csort);
		// 确保在菜单外部点击后被关闭，并能响应其它控件事件
		cityPopupWindow.setOutsideTouchable(true);
		cityPopupWindow.setFocusable(true);
		cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		cityList = new ArrayList<CommonSelect>();
		// 获取缓存城市信息
		List<CommonSelect> citys = commonBiz.getCitys();
		// Same cached-or-download split as the category popup; the city broadcast handles the
		// download path.
		if (citys != null && citys.size() > 0) {
			cityList.addAll(citys);

			cityAdapter = new SelectSortListViewAdapter(context, cityList);
			lvCity.setAdapter(cityAdapter);

			cityPostion = 0;
			cityAdapter.setSelectedPosition(cityPostion);
			cityAdapter.updateData(cityList);

			areasList = new ArrayList<CommonSelect>();
			areasAdapter = new SelectSortListViewAdapter(context, areasList);
			lvAreas.setAdapter(areasAdapter);
			// 获取子城市信息
			getAreas();

			// 标记默认城市
			cityName = cityList.get(0).getValue();
			cityCode = cityList.get(0).getKey();
		} else {
			// 请求城市信息
			Intent serviceIntent = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("city", true);
			bundle.putInt("cityVersion", biz.getCityVersion());
			serviceIntent.putExtra("initValues", bundle);
			startService(serviceIntent);

			handler.sendEmptyMessage(101);
		}
	}

	/** 获取二级栏目分类信息 **/
	private void getSeondCategory() {
		// The list is cleared in place because the adapter wraps this same list object; it needs
		// cSortAdapter and a non-empty pSortList.
		if (cSortList != null && cSortList.size() > 0) {
			cSortList.clear();
		}
		// -1 leaves no child highlighted until the user picks one.
		cSortAdapter.setSelectedPosition(-1);
		cSortAdapter.notifyDataSetInvalidated();

		// Children are looked up by the key of the parent at pposition.
		List<CommonSelect> secondCategory = commonBiz.getSecondCategory(pSortList.get(pposition)
				.getKey());
		cSortList.addAll(secondCategory);
		cSortAdapter.updateData(cSortList);
	}

	/** 获取子城市分类信息 **/
	private void getAreas() {
		// Same pattern as getSeondCategory: the area list is cleared in place, unselected, and
		// refilled for the city at cityPostion.
		if (areasList != null && areasList.size() > 0) {
			areasList.clear();
		}
		areasAdapter.setSelectedPosition(-1);
		areasAdapter.notifyDataSetInvalidated();

		List<CommonSelect> secondAreas = commonBiz.getAreas(cityList.get(cityPostion).getKey());
		areasList.addAll(secondAreas);
		areasAdapter.updateData(areasList);
	}

	/** 显示弹窗 **/
	private void showPopupWindow(PopupWindow popupWindow, int index) {
		try {
			// Showing again while visible is skipped; index 0 anchors below the category row, any
			// other value below the city row.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindow.update();
				if (index == 0) {
					popupWindow.showAsDropDown(llClubSort, 0, 0);
				} else {
					popupWindow.showAsDropDown(llClubCity, 0, 0);
				}

			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/** 关闭弹窗 **/
	private void closePopupWindow(PopupWindow popupWindow) {
		// Dismisses only a showing popup.
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * [接收选择照片返回结果]
	 * 
	 * @param requestCode
	 *            操作码
	 * @param resultCode
	 *            操作结果
	 * @param data
	 *            返回照片数据
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 相机响应事件[保存图片]
			if (requestCode == FLAG_REQ_CAMERA && resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			}
			// 选择系统图库图片响应事件[获取图片绝对路径]
			else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
				String sdpath = "";
				if (data != null) {
					// 获取图片的URI
					Uri uri = data.getData();
					// A URI with an authority is queried through the content resolver for its DATA
					// column; one without is read directly with getPath.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = context.getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						// Only the first row of the query is read.
						sdpath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
					} else {
						sdpath = uri.getPath();
					}
				}
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", sdpath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == Activity.RESULT_OK) {
				// path changes only when the crop returns a path, so a later submit uploads the
				// last successful crop.
				if (data.getStringExtra("path") != null) {
					path = data.getStringExtra("path");
					imageLoader.displayImage("file:///" + path, ivClubLogo, options);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** [显示拍照及从手机选择选项框] */
	private void showActionSheet() {
		// The theme is set before building the sheet so it uses this style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Button index 0 is the gallery and 1 the camera, in the order the titles
						// are given.
						switch (index) {
						// 相册
						case 0:
							Intent innerIntent = new Intent();
							innerIntent.setAction(Intent.ACTION_PICK);
							innerIntent.setType("image/*");
							// 程序连接到系统选择照片程序
							startActivityForResult(innerIntent, FLAG_REQ_CHOOSE_IMAGE);

							break;
						// 拍照
						case 1:
							// 照相时对路径进行实例化初始化
							cameraPath = FileManager.getImagePath(context);
							Intent intent = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra("orientation", 0);
							Uri uri = Uri.fromFile(new File(cameraPath));
							intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, FLAG_REQ_CAMERA);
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
}
