/*
 * Settings screen in which each row opens a page, a browser URL, the share sheet or the dialer,
 * runs an update check, or clears caches. onCreateView inflates the layout and sets context from
 * the host activity before setData and addListeners, both of which need it. setData starts an
 * update check whose listener only relabels the version row. A click on that row registers a new
 * listener with the automatic popup turned off, so results appear as a dialog or toasts instead.
 * Share outcomes return through handler as message 103, with arg1 choosing the toast.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.FeedbackActivity;
import cn.melnotec.app.traindd.activity.SettingsShareActivity;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * <dl>
 * <dd>描述：系统设置Fragment</dd>
 * </dl>
 */
public class MoreFragment extends BaseFragment {
	private static final String TAG = "MoreFragment";
	@ViewInject(R.id.rl_header)
	private RelativeLayout rlTitleViw;
	@ViewInject(R.id.rl_share)
	private RelativeLayout rlShare;
	@ViewInject(R.id.rl_help)
	private RelativeLayout rlHelp;
	@ViewInject(R.id.rl_version_update)
	private RelativeLayout rlVersionUpdate;
	@ViewInject(R.id.tv_version_update)
	private TextView tvVersionUpdate;
	@ViewInject(R.id.rl_clear_cache)
	private RelativeLayout rlclearCache;
	@ViewInject(R.id.rl_about_we)
	private RelativeLayout rlAboutWe;
	@ViewInject(R.id.rl_feedback)
	private RelativeLayout rlFeedback;
	@ViewInject(R.id.rl_recommend)
	private RelativeLayout rlRecommend;
	@ViewInject(R.id.rl_connection)
	private RelativeLayout rlConnection;

	/**
	 * Handles share results only: message 103 with arg1 1, 2 or 3 shows the success, error or
	 * cancel toast, and any other value is ignored.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case 103:
					Platform platform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1:
						Tools.showInfo(MoreFragment.this.context, "分享成功");
						break;
					case 2:
						Tools.showInfo(MoreFragment.this.context, "分享出错");
						break;
					case 3:
						Tools.showInfo(MoreFragment.this.context, "分享取消");
						break;
					default:
						break;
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
	 * Creates biz here in case it was not set up before the fragment resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(biz == null) {
			biz = new StatusRecordBiz(context);	
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_more, null);
			// Assigned before init, because setData and the click handlers use context.
			context = getActivity();
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

		return thisView;
	}

	@Override
	protected void setData() {
		// Checks for updates as soon as the screen opens, with the library's own popup enabled;
		// the listener only changes the row label for statuses 0 and 1.
		UmengUpdateAgent.forceUpdate(context);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					tvVersionUpdate.setText("版本更新 (有新版本)");
					break;
				case 1: // has no update
					tvVersionUpdate.setText("版本更新 (已是最新版)");
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void addListeners() {
		try {
			rlShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					enterPage(SettingsShareActivity.class);
				}
			});

			rlHelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.helpUrl);
				}
			});

			rlVersionUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the popup off, this listener decides what to show: the update dialog
					// for status 0, and toasts for statuses 1 to 3.
					UmengUpdateAgent.forceUpdate(MoreFragment.this.context);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent
							.setUpdateListener(new UmengUpdateListener() {

								@Override
								public void onUpdateReturned(int updateStatus,
										UpdateResponse updateInfo) {
									switch (updateStatus) {
									case 0: // has update
										UmengUpdateAgent.showUpdateDialog(
												MoreFragment.this.context,
												updateInfo);
										break;
									case 1: // has no update
										Tools.showInfo(
												MoreFragment.this.context,
												"已是最新版本");
										break;
									case 2: // none wifi
										Tools.showInfo(
												MoreFragment.this.context,
												"没有wifi连接， 只在wifi下更新");
										break;
									case 3: // time out
										Tools.showInfo(
												MoreFragment.this.context,
												"网络超时");
										break;
									}
								}
							});
				}
			});

			rlclearCache.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears both image loader caches, then deletes and recreates the cache
					// directory so it still exists for later writes: the external path when an SD
					// card is present, otherwise a folder under the app cache directory.
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					if (FileManager.isSdcard()) {
						FileManager.delete(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
						FileManager.add(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
					} else {
						FileManager.delete(context.getCacheDir().getAbsolutePath() + "/.melnotec/traindd/");
						FileManager.add(context.getCacheDir().getAbsolutePath() + "/.melnotec/traindd/");
					}
					Tools.showInfo(MoreFragment.this.context, R.string.clear_cache_success);
				}
			});

			rlAboutWe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.aboutUrl);
				}
			});

			rlFeedback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					enterPage(FeedbackActivity.class);

				}
			});

			rlRecommend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String detailUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.melnotec.app.traindd&g_f=993090";
					String title = context.getResources().getString(
							R.string.share_title);
					String content = context.getResources().getString(
							R.string.share_text);
					String imagePath = RequestConstant.baseUrl + "views/default/images/share/51ts.jpg";
					// Passes handler to ShareUtils.showShare along with the share title, text,
					// image and link.
					ShareUtils.showShare(false, null, context, handler, title,
							content, imagePath, detailUrl, false);
				}
			});

			rlConnection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// places the call; the cast to Activity holds because context comes from
					// getActivity.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:400-000-0000"));
					startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
