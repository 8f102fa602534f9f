/*
 * Hosts the customization list fragment beneath a header with publish and share entries, a search
 * button and a first-visit overlay. onCreate sets the layout and runs init, setData and
 * addListeners. setData decides whether the overlay shows and attaches CustomListFragment, which
 * onActivityResult later refreshes when the publish page returns. Sharing reports its outcome
 * through the handler field, which turns result codes into short messages.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.CustomListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 包含发布、分享、定制列表
 * 
 */
public class CustomActivity extends BaseBackActivity {

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.ll_publsh)
	private LinearLayout llPublish;
	@ViewInject(R.id.ll_share)
	private LinearLayout llShare;
	@ViewInject(R.id.tv_custom_publish)
	private TextView tvPublish;
	@ViewInject(R.id.tv_custom_share)
	private TextView tvShare;
	@ViewInject(R.id.btn_start_custom)
	private Button btnStartCustom;
	@ViewInject(R.id.fl_first_custom)
	private FrameLayout flFirstCustom;
	/**
	 * Created and added in setData; onActivityResult calls into it, so it must exist before a
	 * result comes back.
	 */
	private CustomListFragment customListFragment;
	private static final String TAG = "CustomActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_custom);
			// 初始化
			init();
			// 设置数据
			setData();

			// 添加监听器
			addListeners();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void setData() {
		try {
			//判断第一次是否进入
			boolean isVersionChange=false;
			// The overlay appears when the first-use flag is still set or when the stored version
			// code differs from the installed one; for example, stored 3 and installed 4 show it
			// even after the flag was cleared.
			boolean isFirstCustom= biz.getFirstCustom();
			int  v=biz.getVersionCode();
			int v2=Tools.getVersionCode(context);
			if(v!=v2){
				isVersionChange=true;
			}
			if(isFirstCustom||isVersionChange)
			{
				flFirstCustom.setVisibility(View.VISIBLE);
				btnStartCustom.setVisibility(View.VISIBLE);
			}else{
				flFirstCustom.setVisibility(View.GONE);
				btnStartCustom.setVisibility(View.GONE);
				
			}
			btnRight.setVisibility(View.VISIBLE); 
			Bundle bundle = getIntent().getBundleExtra("initValues");

			if (bundle != null) {
				if (bundle.containsKey("fromPage")) {
				}

			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			
			customListFragment = new CustomListFragment();
			fragmentTransaction.add(R.id.fl_custom, customListFragment);
			tvTitle.setText(R.string.custom_title);
			fragmentTransaction.commit();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			
			// Both the button and a tap anywhere on the overlay hide the overlay and clear the
			// first-use flag; after that only the version check can bring it back.
			btnStartCustom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					flFirstCustom.setVisibility(View.GONE);
					biz.setFirstCustom(false);
					
				}
			});
			
			flFirstCustom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					flFirstCustom.setVisibility(View.GONE);
					biz.setFirstCustom(false);
					
				}
			});
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomActivity.this.finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putInt("type", 5);
					enterPage(SearchActivity.class, initValues);
				          
				}
			});
			
			llPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Publishing requires a non-empty ucode; otherwise the login page opens. The
					// publish page is started for a result with request code 4097.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle initValues = new Bundle();
						initValues.putInt("type", 1);
						initValues.putInt("frompage", 1);
						enterPageForResult(PublishCustomActivity.class,
								initValues, 4097);
					}
				}
			});
			llShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String shareurl = RequestConstant.shareCustomUrl;
					String title = "更多闲置物品和玩具可以交换啦";
					String shareText = "家长们，孩子的玩具可以去交换啊！用玩具换玩具、用物品换物品。";

					String shareIcon = RequestConstant.baseUrl
							+ "views/default/images/share/51ts.jpg";

					// The handler passed here receives the share outcome as message 103, which
					// handleMessage turns into a toast.
					ShareUtils.showShare(false, null,
							getApplicationContext(), handler,title,
							shareText, shareIcon, shareurl, false);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what 103 is handled; its arg1 selects the toast: 1 success, 2 failure, 3
				// cancel, and any other value is ignored.
				switch (msg.what) {
				case 103:
					switch (msg.arg1) {
					
					case 1: {
						// 成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: {
						// 失败
						Tools.showInfo(context, "分享出错");
					}
						break;
					case 3: {
						// 取消
						Tools.showInfo(context, "分享取消");
					}
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}

		}
	};
	private void createAlertDialog() {
		// The dialog is shown before its window content is replaced, so the custom layout goes
		// onto an already created window and the views are looked up from that layout. Touches
		// outside do not close it.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,customdialog.xml文件中定义view内容
		window.setContentView(R.layout.customdialog);
		TextView t = (TextView) window.findViewById(R.id.tv_exit_title);
		t.setText("提示");
		TextView message = (TextView) window.findViewById(R.id.tv_exit_message);
		message.setText("定制:个性化的需求可发布定制寻求帮助.\n" + "同行:和已发布的定制有同样需求是同行.\n" + "接单:愿意对定制的需求提供帮助是接单.");
		Button btnConfirm = (Button) window
				.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setText("我知道了");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatch depends on the result code 4097 sent back, not on the request code. With an
		// Intent the fragment handles the result itself; without one it only reloads its data.
		// Other result codes are ignored.
		if (resultCode == 4097 && data != null) {
			customListFragment.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == 4097 && data == null) {
			customListFragment.updateData();
		}
	}
}
