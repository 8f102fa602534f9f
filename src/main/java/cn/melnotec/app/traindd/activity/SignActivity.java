/*
 * Shows a sign-up form for one activity, with an optional second registrant, and posts it to the
 * server. onCreate sets the layout, then setData fills defaults and reads the activity id and
 * current sign-up count from the launching intent, then addListeners wires the buttons. The submit
 * button validates the fields into member strings, and loadData posts them with a callback bound
 * to the handler. The reply comes back to the handler as message 10, and enrollResultHandle turns
 * it into a toast or into a result intent. operateLimitFlag and the loading dialog are shared by
 * the submit path and the reply path.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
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
import cn.melnotec.app.view.SwitchButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class SignActivity extends BaseBackActivity{
	private static final String TAG = "SignActivity";
	private DialogLoad progressDialog;
	/**
	 * Message code the handler treats as the sign-up reply; loadData hands it with the handler to
	 * MyHttpRequestCallBack.
	 */
	public final static int REQUEST_SIGN_RESULT_HANDLE = 10;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.btn_male)
	private Button btnMale;
	@ViewInject(R.id.btn_female)
	private Button btnFemale;
	@ViewInject(R.id.et_username)
	private EditText etUserName;
	@ViewInject(R.id.et_userphone)
	private EditText etUserPhone;
	@ViewInject(R.id.et_sign_number)
	private EditText etSignNumber;
	@ViewInject(R.id.btn_add_number)
	private Button btnAdd;
	@ViewInject(R.id.btn_subrtact_number)
	private Button btnSubrtact;
	@ViewInject(R.id.et_useremail)
	private EditText etUserMail;
	@ViewInject(R.id.et_appertain)
	private EditText etUserAppertain;
	@ViewInject(R.id.sb_button)   
    private SwitchButton btnMore;
	@ViewInject(R.id.btn_male1)
	private Button btnMale1;
	@ViewInject(R.id.btn_female1)
	private Button btnFemale1;
	@ViewInject(R.id.et_username1)
	private EditText etUserName1;
	@ViewInject(R.id.et_userphone1)
	private EditText etUserPhone1;
	@ViewInject(R.id.et_sign_number1)
	private EditText etSignNumber1;
	@ViewInject(R.id.btn_add_number1)
	private Button btnAdd1;
	@ViewInject(R.id.btn_subrtact_number1)
	private Button btnSubrtact1;
	@ViewInject(R.id.et_useremail1)
	private EditText etUserMail1;
	@ViewInject(R.id.et_appertain1)
	private EditText etUserAppertain1;
	@ViewInject(R.id.ll_more)
	private LinearLayout llMore;
	@ViewInject(R.id.iv_bottomline1)
	private ImageView ivLine1;
	@ViewInject(R.id.iv_bottomline)
	private ImageView ivLine;
	
	
	private String ucode;
	/**
	 * Last reply map, set by the handler just before enrollResultHandle reads it; null is treated
	 * as a network failure.
	 */
	private Map<String, Object> signResult;
	/** 防止重复提交 */
	private boolean operateLimitFlag = false;
	private Drawable pressIcon,normalIcon;
	/**
	 * Gender codes sent to the server: "1" male, "2" female; the first registrant starts as "2",
	 * while sex2 is only set once the second-person switch is toggled.
	 */
	private String sex = "2",sex2;
	/**
	 * Mirrors the switch state and decides whether the second-person fields are validated and
	 * sent.
	 */
	private boolean more = false;
	private String activityId;
	private String userName,userName1;
	private String userMobile,userMobile1;
	private String userMail,userMail1 ;
	private String userAppertain,userAppertain1 ;
	private int signNum,signNum1;
	/**
	 * Sign-up count passed in by the caller; the submitted counts are added to it in the returned
	 * result.
	 */
	private int signupnum;
	
	/** 消息处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				
				// Codes 101 and 102 show and hide the loading dialog, so loadData and
				// enrollResultHandle both drive it through this handler.
				switch (msg.what) {
				//加载报名
				case REQUEST_SIGN_RESULT_HANDLE:
					signResult = (Map<String, Object>) msg.obj;
					
					if (signResult != null) {
						LogUtil.i(TAG, signResult.toString());
					}
					// Runs even when the map is null, so the flag reset and dialog dismissal in
					// enrollResultHandle always happen after a reply.
					enrollResultHandle();
					break;
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout is set before setData and addListeners because both use the view fields.
			setContentView(R.layout.activity_sign);
			init();
			// setData must run before addListeners can fire, since the click handlers use
			// pressIcon, normalIcon and progressDialog created there.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.sign_message);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_submit);
			
			pressIcon= context.getResources().getDrawable(R.drawable.sex_bg_press);
			normalIcon= context.getResources().getDrawable(R.drawable.sex_bg_normal);
			progressDialog = new DialogLoad(context);
			ucode = biz.getUcode();
			
			etUserPhone.setText(biz.getMobile());
			// Both counters start at 1, the lowest value the +/- buttons allow.
			etSignNumber.setText("1");
			etSignNumber1.setText("1");
			
			// The caller passes its values inside a nested bundle under "initValues", the same key
			// used for the result in enrollResultHandle.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid")) {
					activityId = (String) bundle.get("courseid");
				}
				// The incoming key is spelled "sinnupnum", while the returned key is "signupnum".
				if (bundle.containsKey("sinnupnum")) {
					signupnum = bundle.getInt("sinnupnum");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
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
			
			// The male and female buttons act as a radio pair: each click swaps the two icons and
			// records the code in sex.
			btnMale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFemale.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
					btnMale.setCompoundDrawablesWithIntrinsicBounds(pressIcon, null, null, null);
					sex = "1";
				}
			});
			
			btnFemale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFemale.setCompoundDrawablesWithIntrinsicBounds(pressIcon, null, null, null);
					btnMale.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
					sex = "2";
				}
			});
			
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Caps the count at 9; for example "3" becomes 4, and "9" stays 9.
					int num = StringUtils.toInt(etSignNumber.getText().toString());
					if(num>=9){
						num= 9;
					}else{
						num++;
					}
					etSignNumber.setText(num+"");
					// Rewriting the text puts the cursor back at the start, so it is moved to the
					// end again.
					etSignNumber.setSelection(etSignNumber.getText().toString().length());
				}
			});
			
			btnSubrtact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps the count at least 1; for example "5" becomes 4, and "1" stays 1.
					int num = StringUtils.toInt(etSignNumber.getText().toString());
					if(num<=1){
						num= 1;
					}else{
						num--;
					}
					etSignNumber.setText(num+"");
					etSignNumber.setSelection(etSignNumber.getText().toString().length());
				}
			});
			
			// Same radio behaviour as above, for the second registrant's sex2.
			btnMale1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFemale1.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
					btnMale1.setCompoundDrawablesWithIntrinsicBounds(pressIcon, null, null, null);
					sex2 = "1";
				}
			});
			
			btnFemale1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFemale1.setCompoundDrawablesWithIntrinsicBounds(pressIcon, null, null, null);
					btnMale1.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
					sex2 = "2";
				}
			});
			
			// Same 1 to 9 counters as above, applied to the second registrant's count field.
			btnAdd1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = StringUtils.toInt(etSignNumber1.getText().toString());
					if(num>=9){
						num= 9;
					}else{
						num++;
					}
					etSignNumber1.setText(num+"");
					etSignNumber1.setSelection(etSignNumber1.getText().toString().length());
				}
			});
			
			btnSubrtact1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = StringUtils.toInt(etSignNumber1.getText().toString());
					if(num<=1){
						num= 1;
					}else{
						num--;
					}
					etSignNumber1.setText(num+"");
					etSignNumber1.setSelection(etSignNumber1.getText().toString().length());
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag blocks a second submit until a reply arrives. Each validation exit
					// below clears it again, otherwise the button would stay dead after one bad
					// input.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						userName = etUserName.getText().toString();
						if(StringUtils.isEmpty(userName)){
							Tools.showInfo(context, R.string.username_input_hint);
							operateLimitFlag = false;
							return;
						}
						userMobile = etUserPhone.getText().toString();
		                if (StringUtils.isEmpty(userMobile)) {
		                    Tools.showInfo(context, R.string.mobile_null);
		                    operateLimitFlag = false;
		                    return;
		                }
		
		                if (!StringUtils.isMobile(userMobile)) {
		                    Tools.showInfo(context, R.string.mobile_length_limit);
		                    operateLimitFlag = false;
		                    return;
		                }
		                userMail = etUserMail.getText().toString();
		                // Email is optional and only checked for format when something was typed.
		                if (userMail.length() > 0) {
		                    if (!StringUtils.isEmail(userMail)){
		                    	Tools.showInfo(context, "不是正确的邮箱格式");
		                    	operateLimitFlag = false;
		                        return;
		                    }
		                }
		                signNum = StringUtils.toInt(etSignNumber.getText().toString());
		                // The count is checked separately from the +/- buttons, because the field
		                // can also be edited by hand.
		                if (signNum < 1) {
		                	Tools.showInfo(context, R.string.signnum_input_hint);
		                	operateLimitFlag = false;
		                    return;
		                }
		                userAppertain = etUserAppertain.getText().toString();
		                
		                // With the switch on, the second registrant goes through the same checks;
		                // with it off, its fields are reset so values from an earlier submit are
		                // not sent.
		                if(more){
		                	userName1 = etUserName1.getText().toString();
		            		if(StringUtils.isEmpty(userName1)){
		            			Tools.showInfo(context, R.string.username_input_hint);
		            			operateLimitFlag = false;
		            			return;
		        			}
		            		userMobile1 = etUserPhone1.getText().toString();
		                    if (StringUtils.isEmpty(userMobile1)) {
		                        Tools.showInfo(context, R.string.mobile_null);
		                        operateLimitFlag = false;
	                    	   	return;
		                    }
		                    
		                    if (!StringUtils.isMobile(userMobile1)) {
		                        Tools.showInfo(context, R.string.mobile_length_limit);
		                        operateLimitFlag = false;
		                        return;
		                    }
		                    
		                    userMail1 = etUserMail1.getText().toString();
			                if (userMail1.length() > 0) {
			                    if (!StringUtils.isEmail(userMail1)){
			                    	Tools.showInfo(context, "不是正确的邮箱格式");
			                    	operateLimitFlag = false;
			                        return;
			                    }
			                }
			                signNum1 = StringUtils.toInt(etSignNumber1.getText().toString());
			                if (signNum1 < 1) {
			                	Tools.showInfo(context, R.string.signnum_input_hint);
			                	operateLimitFlag = false;
			                    return;
			                }
			                userAppertain1 = etUserAppertain1.getText().toString();
		                } else {
		                	userName1 = null;
		                	userMobile1 = null;
		                	userMail1 = null;
		                	userAppertain1 = null;
		                	// Zero here keeps the total in enrollResultHandle to the first
		                	// registrant; for example signupnum 5 and signNum 2 gives 7.
		                	signNum1 = 0;
		                }
		                // Only reached after every check passed; the flag stays set until
		                // enrollResultHandle clears it.
		                loadData();
		                hiddenKeyBoard();
					}
				}
			});
			
			btnMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					 // Checking shows the second-person block and defaults its sex to "2" to match
					 // the first form; unchecking hides it and sends sex2 as an empty string.
					 if (isChecked) {
		                llMore.setVisibility(View.VISIBLE);
		                ivLine1.setVisibility(View.VISIBLE);
		                ivLine.setVisibility(View.GONE);
		                more = true;
		                sex2 = "2";
		              } else {
		            	llMore.setVisibility(View.GONE);
			            ivLine.setVisibility(View.VISIBLE);
			            ivLine1.setVisibility(View.GONE);
			            more = false;
			            sex2 = "";
		              }
					 
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 加载数据 */
	private void loadData() {
		// Asks the handler to show the dialog instead of calling progressDialog directly, so it
		// follows the same message path as the dismissal.
		handler.sendEmptyMessage(101);
		HttpUtils http = new HttpUtils();
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", ucode);
		// activityId comes from the "courseid" extra; if the caller omitted it, the field was
		// never assigned.
		params.addBodyParameter("actid", activityId);
		params.addBodyParameter("fromapp", "1");
		params.addBodyParameter("surname",userName);
		params.addBodyParameter("mobile", userMobile);
		// Counts are sent as decimal strings; when only one person signs up, signupnum2 is "0" and
		// the other second-person fields are null.
		params.addBodyParameter("signupnum",signNum+"");
		params.addBodyParameter("email", userMail);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("pscript", userAppertain);
		params.addBodyParameter("surname2", userName1);
		params.addBodyParameter("mobile2", userMobile1);
		params.addBodyParameter("signupnum2",signNum1+"");
		params.addBodyParameter("email2", userMail1);
		params.addBodyParameter("sex2", sex2);
		params.addBodyParameter("pscript2", userAppertain1);
		// The callback is bound to the handler and code 10, so the reply is processed by
		// handleMessage on the handler's thread.
		http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "acts/addSignuprecord.do", params,new MyHttpRequestCallBack(handler,REQUEST_SIGN_RESULT_HANDLE));
	}
	/**报名结果*/
	private void enrollResultHandle(){
		try {
			// Clearing the flag first re-enables submit for every reply outcome, including errors.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (signResult != null && !"".equals(signResult)) {
				// Success needs both code "1" and data "true"; code "1" with any other data shows
				// nothing and leaves the form open.
				if ("1".equals(signResult.get("code"))) {
					String data = StringUtils.toString(signResult.get("data"));
					if("true".equals(data)){
						showToast();
						Bundle paras = new Bundle();
						// Returns the previous count plus both submitted counts; for example 5 + 2
						// + 1 gives 8.
						paras.putInt("signupnum",(signupnum+signNum+signNum1));
						Intent intent=new Intent();
						intent.putExtra("initValues",paras);
						setResult(RESULT_OK,intent);
						finish();
					}
				}else {
					String errorCode = String.valueOf(signResult.get("data"));
					// Error data "107" gets its own message; any other error code gets a generic
					// failure message.
					if("107".equals(errorCode)){
						Tools.showInfo(context, "此活动不可报名");
					}else{
						Tools.showInfo(context, "报名失败");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/** 显示报名成功提示 */
	private void showToast() {
		// Uses a custom view, centered on screen, instead of a text toast.
		View view = getLayoutInflater().inflate(R.layout.toast_view, null);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

}
