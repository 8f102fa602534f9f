/*
 * Shows the club card for one category and lets the user share it or open the club's detail page.
 * onCreate calls setData, which reads the category name and code from the "initValues" bundle,
 * looks up the parent code, and posts a multipart request that also uploads the user's icon;
 * addListeners then wires the buttons, including the share button. The reply comes back through
 * the handler, which also shows or hides the loading dialog for codes 101 and 102 and passes the
 * result map to todayRankResultHandle. That method fills the icon, name and member count and
 * stores the club id, which the go-to-group and share clicks read later.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.ClubGoEnum;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * @Description: 战队页面
 */
public class WarriorClubActivity extends BaseBackActivity {

	private static final String TAG = "WarriorClubActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_title)
	private TextView tvTitle;

	@ViewInject(R.id.btn_warrior_info_call_friend)
	private Button btnCallFriend;

	@ViewInject(R.id.iv_warrior_info_user_icon)
	private ImageView ivUserIcon;

	@ViewInject(R.id.tv_warrior_info_name)
	private TextView tvWorriorInfoName;

	/**
	 * Parsed reply of the club request, set by the handler under REQUEST_WARRIOR_INFO and read by
	 * todayRankResultHandle; it stays null if the message carries no object.
	 */
	private Map<String, Object> warriorClubResult;

	@ViewInject(R.id.tv_warrior_info_people_num)
	private TextView tvWorriorInfoNum;

	@ViewInject(R.id.tv_warrior_info_go_group)
	private TextView tvGoGroup;

	/**
	 * Filled only from the reply rows, so a go-to-group click before the reply sends a Club with
	 * no id, and the share URL gets clubsid only once this is non-empty.
	 */
	private String clubId;
	private String ccode;
	private String pcode;
	/**
	 * Icon URL from the reply rows; it is also the image handed to ShareUtils when sharing.
	 */
	private String clubsIconPath;
	/**
	 * Copy of cname, used as the share title.
	 */
	private String libraryName;
	private String cname;
	private DialogLoad progressDialog;
	public static final int REQUEST_WARRIOR_INFO = 11;
	private static final int IS_RISE_KONWLEDGE = 0x1;

	/**
	 * Created with the activity, so it runs on the main thread. Code 11 carries the reply map,
	 * while 101 and 102 show and hide the dialog. Any exception is handed to ExceptionUtil instead
	 * of propagating out of handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_WARRIOR_INFO:
					warriorClubResult = (Map<String, Object>) msg.obj;
					if (warriorClubResult != null) {
						LogUtil.i(TAG, warriorClubResult.toString());
					}
					todayRankResultHandle();
					break;
				// show progress dialog
				case 101:
					// The isShowing guards keep a repeated show or hide message from acting twice.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;

				// dismiss progress dialog
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;

				}
			} catch (Exception exception) {
				ExceptionUtil.handle(exception);
			}
		}
	};

	/**
	 * 图片加载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setData creates progressDialog before its request sends message 101, which the handler
		// dereferences, so this call order must hold.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_warrior_info);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		progressDialog = new DialogLoad(context);
		tvTitle.setText(R.string.warrior_info_Title);
		// Without the bundle, cname, ccode and pcode stay null and the request is still sent with
		// them.
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			cname = StringUtils.toString(bundle.getString("cname"));
			libraryName = cname;
			ccode = StringUtils.toString(bundle.getString("ccode"));
			CommonBiz commonBiz = new CommonBiz(context);
			// The parent category code is derived from the child code and sent as categorypcode.
			pcode = commonBiz.getPcode(ccode);
		}

		loadData(REQUEST_WARRIOR_INFO);
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			tvGoGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the club id is set; the page value from ClubGoEnum.KNOWLEDGE travels
					// with it in the bundle to ClubDetailActivity.
					Club club = new Club();
					club.setClubId(clubId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", club);
					bundle.putInt("page", ClubGoEnum.KNOWLEDGE.getVal());
					enterPage(ClubDetailActivity.class, bundle);
				}
			});
			share();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @return void 返回类型
	 */
	private void loadData(int requestFlag) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(1));
		params.addQueryStringParameter("pageRows", String.valueOf(3));
		switch (requestFlag) {
		case REQUEST_WARRIOR_INFO:
			// Shows the loading dialog before the upload starts; todayRankResultHandle hides it
			// again through message 102.
			handler.sendEmptyMessage(101);
			// Params are rebuilt here, so the paging values set above are not part of this request
			// and only the body parameters below are sent.
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("iszzs", "1");
			params.addBodyParameter("ucode", biz.getUcode());
			String name = biz.getNickName();
			params.addBodyParameter("name", name);
			params.addBodyParameter("categorypcode", pcode);
			params.addBodyParameter("categoryccode", ccode);
			params.addBodyParameter("categorynames", cname);

			String userIocnFilepath = biz.getUsericon();
			// When no icon path is stored, the default avatar drawable is resolved to a file path
			// through FileManager, so the request always attaches a file.
			if (StringUtils.isEmpty(userIocnFilepath)) {
				userIocnFilepath = FileManager.getDrawableFilepath(context,
						R.drawable.usericon_default2);
			}
			params.addBodyParameter("file", new File(userIocnFilepath));
			// The callback is given the handler and REQUEST_WARRIOR_INFO, the code whose handler
			// case reads msg.obj as the reply map.
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "clubs/addClubs.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_WARRIOR_INFO));
			break;
		default:
			break;
		}
	}

	/**
	 * 处理数据
	 * 
	 * @return void 返回类型
	 */
	protected void todayRankResultHandle() {
		try {
			// The dialog is hidden on every outcome. Only a result whose code is the string "1" is
			// shown.
			handler.sendEmptyMessage(102);
			if (warriorClubResult != null && !"".equals(warriorClubResult)
					&& "1".equals(warriorClubResult.get("code"))) {
				Map<String, Object> map = (Map<String, Object>) warriorClubResult
						.get("data");
				List<Map<String, Object>> datas = (List<Map<String, Object>>) map
						.get("Rows");
				// Each row overwrites the same views and fields. With several rows, the last one
				// is what is shown and what clubId and clubsIconPath keep. An empty Rows list
				// leaves the views as they were.
				for (int i = 0; i < datas.size(); i++) {
					Map<String, Object> dat = datas.get(i);
					String clubsName = StringUtils.toString(dat.get("name"));
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.usericon_default2)
							.showImageOnFail(R.drawable.usericon_default2)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 75)))
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
							.build();
					clubsIconPath = StringUtils.toString(dat.get("icon"));
					imageLoader.displayImage(clubsIconPath, ivUserIcon,
							options);
					tvWorriorInfoName.setText(clubsName);
					tvWorriorInfoNum.setText("战队人数:"
							+ StringUtils.toString(dat.get("membernum") + "人"));
					LogUtil.i(TAG, "cname-----"+cname);
					clubId = StringUtils.toString(dat.get("clubsid"));
				}
			}
		} catch (Exception exception) {
			ExceptionUtil.handle(exception);
		}
	}

	/**
	 * 
	 * 分享
	 * 
	 * @return void 返回类型
	 */
	private void share() {
		btnCallFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pairs are appended with "&", so the base share URL must already hold a query
				// part. For example, ccode "A1" and clubId "9" give base + "&code=A1&clubsid=9".
				String url = RequestConstant.warriorClubShareUrl;
				if (!StringUtils.isEmpty(ccode)) {
					url += "&code=" + ccode;
				}
				if(!StringUtils.isEmpty(clubId)){
					url += "&clubsid=" + clubId;
				}

				String description = getResources().getString(
						R.string.warrior_info_share_desc);
				// clubsIconPath is null until a reply row has been handled, so an early share goes
				// out without the club image.
				ShareUtils.showShare(false, null, context, handler, libraryName,
						description, clubsIconPath, url, false,
						ShareFlagEnum.RISE_KNOWLEDGE);
			}
		});
	}
}
