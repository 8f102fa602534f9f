/*
 * Hosts a two-page PK screen: a pager with an introduction fragment at index 0 and an arena
 * fragment at index 1, a share button, and a publish button whose label and visibility depend on
 * the caller's identity code. Values arrive in the "initValues" bundle, which is stored in a
 * field, handed to both fragments and passed on to the create and enroll screens. For members and
 * elites with a pkId, a GET request checks participation, and the handler feeds the reply into
 * checkResultHandle, which toggles the publish button. Results from the create or enroll screens
 * update the shared bundle and refresh the fragments.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.PKArenaFragment;
import cn.melnotec.app.traindd.fragment.PKIntroduceFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PKActivity
 * @Description: PK主界面
 * 
 */
public class PKActivity extends BaseBackActivity {
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_club_title)
	private TextView tvPKIntroduceTitle;
	@ViewInject(R.id.tv_mix_title)
	private TextView tvPKArenaTitle;
	@ViewInject(R.id.tv_publish)
	private TextView tvPublish;
	@ViewInject(R.id.vp_secondary_list)
	private ViewPager mViewPager;
	/**
	 * Serves both as the loadData flag and as the msg.what that handleMessage matches, so the
	 * request and its reply share one value.
	 */
	public static final int REQUEST_CHECK_PK_RESULT_HANDLE = 10;
	private static final String TAG = "PKActivity";
	/**
	 * Current pager index, where 0 is the introduction and 1 is the arena; it picks the share
	 * title and whether swipe-back is enabled.
	 */
	private int currentPosition;
	private PKArenaFragment pkArenaFragment;
	private PKIntroduceFragment pkIntroduceFragment;
	private String identitys, pkId, clubId;// 0:对应游客，1：对应团长，2：团员，3：精英
	/**
	 * Last reply from the participation check, kept so checkResultHandle can read it after
	 * handleMessage stores it.
	 */
	private Map<String, Object> checkResult;
	/**
	 * The one bundle shared with both fragments and the next screens, so keys added later here
	 * ("state", "pkId", "endtime") are seen by all of them.
	 */
	private Bundle bundle;
	private boolean isPkArena;// 是否已经参加过PK擂台
	private String endtime;// 本次PK结束时间

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// setData runs before addListeners, so the listeners find identitys, pkId, bundle and both
		// fragments already set.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pk);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// 初始化右上角的分享
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			currentPosition = 0;
			tvPKIntroduceTitle.setText("PK介绍");
			tvPKArenaTitle.setText("PK擂台");
			// 记录当前的按钮状态
			changeBg(currentPosition);
			// Without this extra, every field stays null, the fragments get null arguments and the
			// identity chain falls to its last branch, hiding the publish button.
			bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				// 0:对应游客，1：对应团长，2：团员，3：精英
				if (bundle.containsKey("identitys"))
					identitys = (String) bundle.get("identitys");
				if (bundle.containsKey("pkId"))
					pkId = (String) bundle.get("pkId");
				if (bundle.containsKey("clubId"))
					clubId = (String) bundle.get("clubId");
				if (bundle.containsKey("endtime"))
					endtime = (String) bundle.get("endtime");
			}
			// The list order must match the title tabs: the introduction title selects item 0 and
			// the arena title selects item 1.
			List<Fragment> list = createFragments();
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), list, null);
			mViewPager.setAdapter(viewPagerAdapter);
			// 0:游客，1：团长，2：团员，3：精英
			if ("0".equals(identitys)) {
				tvPublish.setVisibility(View.GONE);
			} else if ("1".equals(identitys)) {
				tvPublish.setVisibility(View.VISIBLE);
				tvPublish.setText("我要\n发起");
			} else if ("2".equals(identitys) || "3".equals(identitys)) {
				// 需要判断是否已经参与pk
				tvPublish.setText("我要\nPK");
				// With no pkId there is nothing to join, so the button is hidden; otherwise its
				// visibility is left for checkResultHandle to set once the reply arrives.
				if (StringUtils.isEmpty(pkId)) {
					tvPublish.setVisibility(View.GONE);
				} else {
					loadData(REQUEST_CHECK_PK_RESULT_HANDLE);
				}
			} else {
				tvPublish.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Both fragments get the same bundle object as their arguments rather than separate copies.
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		pkIntroduceFragment = new PKIntroduceFragment();
		pkIntroduceFragment.setArguments(bundle);
		fragments.add(pkIntroduceFragment);
		pkArenaFragment = new PKArenaFragment();
		pkArenaFragment.setArguments(bundle);
		fragments.add(pkArenaFragment);
		return fragments;
	}

	@Override
	protected void addListeners() {
		try {
			// 返回
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 分享
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(pkId)) {
						Tools.showInfo(context, "您还没有pk活动进行分享！");
					} else {
						String imageUrl = RequestConstant.baseUrl + "views/default/images/share/51ts.jpg";
						String shareTitle;
						// Only the introduction page supplies its own title; the arena page and an
						// empty introduction title fall back to the fixed slogan.
						if (currentPosition == 0) {
							if (StringUtils.isEmpty(pkIntroduceFragment.getPkTitle()))
								shareTitle = "德智体美劳尽在天天提升";
							else
								shareTitle = pkIntroduceFragment.getPkTitle();
						} else {
							shareTitle = "德智体美劳尽在天天提升";
						}
						String shareContent;
						if ("1".equals(identitys)) {
							shareContent = "我发起了一场pk，不服来战！";
						} else {
							shareContent = "团长发起了一场pk，快来挑战吧！";
						}
						// For example, clubId "7" and pkId "12" append "&clubsid=7&pkactid=12" to
						// the share URL base.
						String shareurl = RequestConstant.pKShareUrl + "&clubsid=" + clubId + "&pkactid=" + pkId;
						ShareUtils.showShare(false, null, context, handler, shareTitle, shareContent, imageUrl, shareurl, false);
					}
				}
			});
			// Swipe-back is enabled only on page 0; onPageScrolled repeats the check while
			// dragging so the arena page never closes by swipe.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					changeBg(currentPosition);
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}
			});
			tvPKIntroduceTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(0);
				}
			});
			tvPKArenaTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
				}
			});
			// 0:游客，1：团长，2：团员，3：精英
			tvPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 发起
					if ("1".equals(identitys)) {
						// 进入创建PK
						bundle.putInt("state", 1);
						enterPageForResult(CreateAndEditerPKActivity.class, bundle, 4098);
					} else if ("2".equals(identitys) || "3".equals(identitys)) {
						// 应战
						if (isPkArena) {
							Tools.showInfo(context, "您已经参加过了，请不要重复参加了！");
						} else {
							// When StringUtils.DateCompress(endtime) returns true the PK is
							// reported expired and the enroll screen is not opened.
							if (StringUtils.DateCompress(endtime)) {
								Tools.showInfo(context, "当前PK已经过期！");
							} else {
								enterPageForResult(EnrollPKActivity.class, bundle, 4099);
							}
						}
					} else {
						Tools.showInfo(context, "您还未加入该提升团，无法参与pk！");
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Any index other than 0 is drawn as the arena tab being selected.
	 */
	public void changeBg(int arg0) {
		if (arg0 == 0) {
			tvPKIntroduceTitle.setBackgroundResource(R.drawable.secondary_header_title_left_bg_shape);
			tvPKIntroduceTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			tvPKArenaTitle.setBackgroundResource(0);
			tvPKArenaTitle.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			tvPKArenaTitle.setBackgroundResource(R.drawable.secondary_header_title_right_bg_shape);
			tvPKArenaTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			tvPKIntroduceTitle.setBackgroundResource(0);
			tvPKIntroduceTitle.setTextColor(getResources().getColor(R.color.color_white));
		}
	}

	// Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CHECK_PK_RESULT_HANDLE:
					checkResult = (Map<String, Object>) msg.obj;
					if (checkResult != null) {
						LogUtil.i(TAG, checkResult.toString());
					}
					checkResultHandle();
					break;
				// Share callback: arg1 of 1, 2 or 3 picks the toast, and any other value shows
				// nothing.
				case 103:
					// 分享回调
					Platform shareplatform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1:// 分享成功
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
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadData(int flag) {
		// A cache expiry of 1000 ms lets a repeat of the same GET within a second be served from
		// cache.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams params = RequestUtils.getRequestParams();
		// Only the participation check is handled; any other flag sends nothing.
		switch (flag) {
		case REQUEST_CHECK_PK_RESULT_HANDLE:// 是否参加了活动
			// pkactid(pk活动id,必填项)
			params.addQueryStringParameter("pkactid", pkId);
			params.addQueryStringParameter("ucode", biz.getUcode());
			String url = RequestConstant.baseUrl + "clubsmemberpk/checkIsMemberPKactivitie.do";
			// The callback is given handler and flag, and handleMessage matches that flag as
			// REQUEST_CHECK_PK_RESULT_HANDLE.
			http.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, flag));
			break;
		default:
			break;
		}
	}

	/**
	 * 检测的结果处理
	 */
	private void checkResultHandle() {
		try {
			if (checkResult != null && !"".equals(checkResult)) {
				Object code = checkResult.get("code");
				// 请求成功
				if ("1".equals(code)) {
					Map<String, Object> dataMap = (Map<String, Object>) checkResult.get("data");
					// pk排名列表
					List<Map<String, Object>> rankList = (List<Map<String, Object>>) dataMap.get("Rows");
					// Each row overwrites isPkArena and the button state, so the last row decides:
					// rows with ispk "0" then "1" leave isPkArena true and the button hidden.
					for (int i = 0; i < rankList.size(); i++) {
						Map<String, Object> result = rankList.get(i);
						// 0：没有pk过，1:已经pk过
						String strpk = StringUtils.toString(result.get("ispk"));
						if ("0".equals(strpk)) {
							isPkArena = false;
							tvPublish.setVisibility(View.VISIBLE);
						} else {
							isPkArena = true;
							tvPublish.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch is chosen by the result code 4098 with non-null data, whatever the request
		// code was.
		if (resultCode == 4098 && data != null) {
			Bundle bundle = data.getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("pkId")) {
					pkId = (String) bundle.get("pkId");
					// Writing into the shared bundle lets both fragments and the next screens see
					// the newly created PK.
					this.bundle.putString("pkId", pkId);
				}
				if (bundle.containsKey("endtime"))
					this.bundle.putString("endtime", String.valueOf(bundle.get("endtime")));
				// Both fragments are refreshed only once a pkId is known, and the pager returns to
				// the introduction page.
				if (!StringUtils.isEmpty(pkId)) {
					mViewPager.setCurrentItem(0);
					pkIntroduceFragment.updateData(this.bundle);
					pkArenaFragment.updateData(this.bundle);
				}
			}
		} else if (requestCode == 4099 && resultCode != RESULT_CANCELED) {
			mViewPager.setCurrentItem(1);
			pkArenaFragment.updateData(bundle);
			isPkArena = true;
			tvPublish.setVisibility(View.GONE);
		}
	}

}
