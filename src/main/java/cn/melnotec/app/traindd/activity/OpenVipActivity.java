/*
 * Shows VIP details for a club passed in the intent. For a club that is not yet VIP, it lets a
 * logged-in user who has ticked the agreement submit an opening request. A click sets
 * operateLimitFlag and calls loadData, which posts message 101 to show the loading dialog and
 * sends a POST whose callback targets REQUEST_OPEN_VIP on the same handler. openVipResultHandle
 * then clears the flag, posts 102 to hide the dialog and shows a toast chosen by the result.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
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

import java.util.Map;

public class OpenVipActivity extends BaseBackActivity {

	private static final String TAG = "OpenVipActivity";
	/**
	 * Each tap on ivAgreement flips this, swapping the checkbox image and enabling the open button
	 * only while it is true.
	 */
	private boolean isAgree=true;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.iv_agreement)
	private ImageView ivAgreement;
	@ViewInject(R.id.tv_open_vip_agreement)
	private TextView tvAgrddment;
	@ViewInject(R.id.btn_open_vip)
	private Button btnOpenVip;	
	@ViewInject(R.id.my_webview)
	private WebView webview;
	@ViewInject(R.id.ll_agree)
	private LinearLayout llAgree;
	private DialogLoad progressDialog;//加载对话框
	/**
	 * Set true when a request is sent and false when its result is handled, so taps made while a
	 * request is pending are ignored.
	 */
	private boolean operateLimitFlag=false;
	private Club info;
	private int isVip;
	private Map<String, Object> openVipResult;
	private static final int REQUEST_OPEN_VIP =1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_open_vip);
			
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void setData() {
		tvTitle.setText(R.string.open_vip_title);
		progressDialog=new DialogLoad(context);
	    Bundle bundle =this.getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("clubInfo")){
				info= (Club) bundle.getSerializable("clubInfo");
			}
			// Without clubInfo, the asset page is not loaded and the title stays as set above.
			if(info!=null){
				webview.loadUrl("file:///android_asset/index.html");
				// isprivilege is converted to an int. A value of 0 shows the open button and
				// agreement row, while any other value hides them and disables the checkbox.
				isVip =StringUtils.toInt(info.getIsprivilege().toString());
				if(isVip==0){
					tvTitle.setText(R.string.club_detail_open_vip);
					btnOpenVip.setVisibility(View.VISIBLE);
					ivAgreement.setEnabled(true);
					llAgree.setVisibility(View.VISIBLE);
				}else{
					tvTitle.setText(R.string.club_detail_see_vip);
					btnOpenVip.setVisibility(View.GONE);
					ivAgreement.setEnabled(false);
					llAgree.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			tvAgrddment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.clubAgreementUrl);
				}
			});
			ivAgreement.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (isAgree) {
						ivAgreement.setImageResource(R.drawable.register_checkbox_false);
						btnOpenVip.setEnabled(false);
					} else {
						ivAgreement.setImageResource(R.drawable.register_checkbox_true);
						btnOpenVip.setEnabled(true);
					}
					isAgree = !isAgree;
				}
			});
			btnOpenVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty ucode sends the user to login. Otherwise the request goes out only
					// when none is pending and the agreement is ticked.
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();					 				
					}else{
						if(!operateLimitFlag){
							if(!isAgree){
								Tools.showInfo(context, "请勾选天天提升VIP权益保障规定");
							}else{
								operateLimitFlag=true;
								loadData();
							}
						}
					}
	
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	private void loadData(){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		handler.sendEmptyMessage(101);
		RequestParams params=RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("clubsid", info.getClubId());
		// The callback gets this handler and REQUEST_OPEN_VIP, the what code that the switch below
		// routes to openVipResultHandle.
		http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_OPEN_VIP_URL, params, new MyHttpRequestCallBack(handler,REQUEST_OPEN_VIP));
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {  
			try {
				switch (msg.what) {
					case 101:// show loading dialog
						progressDialog.show();
						break;
					case 102:// hide loading dialog
						progressDialog.dismiss();
						break;
					case REQUEST_OPEN_VIP://开通VIP
						// The response arrives as a map in msg.obj. A null map leads
						// openVipResultHandle to show the network_not_work message.
						openVipResult = (Map<String, Object>) msg.obj;
						if(openVipResult!=null){
							LogUtil.i(TAG,"VercodeResult" + openVipResult.toString());
						}
						openVipResultHandle();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
	    	 }
		}
	};

	private void openVipResultHandle(){
		try {
			operateLimitFlag=false;
			handler.sendEmptyMessage(102);
			if(openVipResult!=null && !"".equals(openVipResult)){
				// Checks the result in order: code "1" means accepted and the page closes, then
				// data "106" means a repeat request, and anything else is a failure. Comparing
				// from the literal side means a missing key falls through to the failure toast.
				if("1".equals(openVipResult.get("code"))) {
					Tools.showInfo(context, "申请已经提交，系统将在24小时内对您进行审核！");
					finish();
				}else if("106".equals(openVipResult.get("data"))){
					Tools.showInfo(context, "您已经申请过了,请不要重复申请！！");
				}else {
					Tools.showInfo(context, "申请失败！！");
				}
			}else{
				Tools.showInfo(context, R.string.network_not_work);
			}
	
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	
	}
}
