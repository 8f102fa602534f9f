/*
 * Shows and edits the signed-in user's growth information, either the child's sex and birthday
 * plus the parent's sex (type 1) or the parent's own sex and birthday (type 2), with the type and
 * a first-launch flag taken from the starting bundle. setData first fills the screen from values
 * cached in biz and, when a ucode is present, requests the member detail; the reply reaches the
 * handler, becomes result, and setDefault copies it into biz and redraws. Check box listeners keep
 * each sex pair exclusive and update mySex or childSex. The change text then either validates and
 * posts the update or, on a first launch without login, opens the main page.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DatePopupWindow;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 家长资料、孩子资料
 */
public class ChildResActivity extends BaseBackActivity {
	@ViewInject(R.id.tv_complete)
	private TextView tvComplete;// 完成
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 标题
	/**
	 * Child sex pair when type is 1; in type 2 setDefault and these listeners reuse the same pair
	 * for the parent's own sex.
	 */
	@ViewInject(R.id.cb_complete_info_child_0)
	private CheckBox cbMan;
	@ViewInject(R.id.cb_complete_info_child_1)
	private CheckBox cbWoman;
	private String childBirthday;// 孩子年份
	/**
	 * Parent sex pair; its listeners only ever write mySex, whatever the type.
	 */
	@ViewInject(R.id.cb_complete_info_parent_0)
	private CheckBox cbParentMan;
	@ViewInject(R.id.cb_complete_info_parent_1)
	private CheckBox cbParentWoman;
	@ViewInject(R.id.rl_complete_info_grow_parent)
	private RelativeLayout rlGrowParent;
	@ViewInject(R.id.rl_child_year_title)
	private RelativeLayout rlChildYear;
	@ViewInject(R.id.tv_complete_grow_parent_child_sex)
	private TextView tvSexTitle;
	@ViewInject(R.id.tv_complete_info_grow_title)
	private TextView tvGrowTitle;
	@ViewInject(R.id.tv_child_year_val)
	private TextView tvYearVal;
	@ViewInject(R.id.tv_child_year_title)
	private TextView tvBirthdayTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_complete_change)
	private TextView tvChange;// 切换
	private static final String TAG = "ChildResActivity";
	private DatePopupWindow dateWindow;
	/**
	 * Starting date handed to the date popup; setDefault fills it from the child or the parent
	 * birthday in biz according to type.
	 */
	protected String birthday;
	public final static int REQUEST_MY_RESULT_HANDLE = 16;
	private static final int FLAG_REQ_CHANGE_INFO = 1;
	private Map<String, Object> result;// json解析
	private Map<String, Object> myMessageResult;// json解析
	private int type;// 类型（1、孩子信息 2、家长信息）
	private String myBirthday;
	private int mySex;
	private int childSex;
	/**
	 * Set from the bundle; when true the change text leads into the app and the right button is
	 * hidden, and without a login a valid form opens MainActivity instead of being posted.
	 */
	protected boolean firstapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_child_res);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Receives HTTP replies from MyHttpRequestCallBack, with msg.what being the flag given to the
	 * callback and msg.obj the parsed map; only the member-detail reply is acted on.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_MY_RESULT_HANDLE:
					myMessageResult = (Map<String, Object>) msg.obj;
					if (myMessageResult != null) {
						LogUtil.i(TAG, "myResult" + myMessageResult.toString());
					}
					myMessageResultHandle();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	protected void resultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (result == null || "".equals(result)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				if ("1".equals(result.get("code"))) {
					Tools.showInfo(ChildResActivity.this, R.string.update_success);
					finish();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Sex codes are 1 for male and 2 for female; any other value leaves both parent boxes
			// unchecked.
			mySex = StringUtils.toInt(biz.getMySex());
			if (mySex == 1) {
				// 男
				cbParentMan.setChecked(true);
			} else if (mySex == 2) {
				// 女
				cbParentWoman.setChecked(true);
			}
			// 右按钮可显示
			btnRight.setVisibility(View.VISIBLE);
			// 0x000000 has zero alpha, so the button background becomes transparent and only its
			// text shows.
			btnRight.setBackgroundColor(0x000000);
			btnRight.setText("切换");
			// 根据Type判断选择的哪个
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			// setDefault runs only when the bundle carries a type; without one type stays 0 and
			// neither the child nor the parent branch applies.
			if (bundle != null) {
				if (bundle.containsKey("type")) {
					type = bundle.getInt("type");
					setDefault();
				}
				if (bundle.containsKey("firstapp")) {
					firstapp = bundle.getBoolean("firstapp");
					if (firstapp) {
						tvChange.setText("点击进入天天提升");
						btnRight.setVisibility(View.INVISIBLE);
					}
				}
			}
			// 头部标题是固定
			tvTitle.setText("我的成长信息");
			mySex = StringUtils.toInt(biz.getMySex());
			if (mySex == 1) {
				// 男
				cbParentMan.setChecked(true);
			} else if (mySex == 2) {
				// 女
				cbParentWoman.setChecked(true);
			}
			// A non-empty ucode marks a login; only then is the server copy fetched, and its reply
			// runs setDefault again through the handler.
			if (StringUtils.isNotEmpty(biz.getUcode())) {
				loadData(REQUEST_MY_RESULT_HANDLE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 设置默认数据
	 */
	@SuppressWarnings("deprecation")
	private void setDefault() {
		// result is null on the call from setData and holds the first detail row once the server
		// replies; then the server values overwrite those cached in biz. For example a server sex
		// of 2 becomes mySex 2, is stored as "2", and with type 2 checks cbWoman.
		if (result != null) {
			myBirthday = StringUtils.toString(result.get("birthday"));
			mySex = StringUtils.toInt(result.get("sex"));
			childBirthday = StringUtils.toString(result.get("childbirthday"));
			childSex = StringUtils.toInt(result.get("childsex"));
			biz.setMySex("" + mySex);
			biz.setMyBirthday(myBirthday);
			biz.setChildBirthday(childBirthday);
			biz.setChildSex(childSex + "");
		}
		// Both paths read back from biz, so the screen always shows the cached values, whether
		// just refreshed from the server or not.
		childSex = StringUtils.toInt(biz.getChildSex());
		childBirthday = biz.getChildBirthday();
		myBirthday = biz.getMyBirthday();
		if (type == 1) {
			birthday = biz.getChildBirthday();
			tvYearVal.setText(birthday);
			// 成长信息
			tvGrowTitle.setText(R.string.complete_grow_parent_0_title);
			// 孩子性别显示
			if (childSex == 1) {
				// 男
				cbMan.setChecked(true);
			} else if (childSex == 2) {
				// 女
				cbWoman.setChecked(true);
			}
			if (mySex == 1) {
				cbParentMan.setChecked(true);
			} else if (mySex == 2) {
				cbParentWoman.setChecked(true);
			}
		} else if (type == 2) {
			// 家长信息
			tvGrowTitle.setText(R.string.complete_grow_parent_1_title);
			tvGrowTitle.setVisibility(View.VISIBLE);
			tvSexTitle.setText(R.string.complete_info_sex);
			tvBirthdayTitle.setText(R.string.complete_info_child_res_year);
			rlGrowParent.setVisibility(View.GONE);
			// 家长身份
			birthday = biz.getMyBirthday();
			tvYearVal.setText(birthday);

			if (mySex == 1) {
				// 男
				cbMan.setChecked(true);
			} else if (mySex == 2) {
				// 女
				cbWoman.setChecked(true);
			}
		}
	}

	@Override
	protected void addListeners() {
		try {
			tvChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the current choices to biz before either path below, so the cache
					// holds them whether or not the user is logged in.
					biz.setGrowFlag(type + "");
					if (type == 1) {
						biz.setChildBirthday(childBirthday);
						biz.setChildSex(childSex + "");
						biz.setMySex(mySex + "");
					} else if (type == 2) {
						biz.setMyBirthday(myBirthday);
						biz.setMySex(mySex + "");
					}
					if (StringUtils.isNotEmpty(biz.getUcode())) {
						// 已登录则提交更改
						commit();
					} else {
						// 如果登录状态为否，首次启动APP，页面切换到主页
						if (firstapp && isValidate()) {
							enterPage(MainActivity.class);
							finish();
						}
					}
				}
			});
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 右按钮的切换功能，跳转至FirstApp这个页面上
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(FirstApp.class, null);
				}
			});
			// Keeps the pair exclusive: a checked box becomes unclickable so a tap cannot clear
			// it, and the other box is unchecked and made clickable. When cbWoman's listener
			// unchecks this box, the else branch rechecks cbWoman, which is already checked, so no
			// further change event follows.
			cbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// 只能选择一种性别，所以默认只有选择其中一个，另一个被取消选中
						cbMan.setClickable(false);
						cbWoman.setClickable(true);
						cbWoman.setChecked(false);
						// 根据Type赋值
						if (type == 1) {
							// In child mode this pair records the child's sex, in parent mode the
							// parent's own.
							childSex = 1;
						} else if (type == 2) {
							mySex = 1;
						}
					} else {
						cbWoman.setChecked(true);
					}
				}

			});
			cbWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbWoman.setClickable(false);
						cbMan.setClickable(true);
						cbMan.setChecked(false);
						// 根据Type赋值
						if (type == 1) {
							childSex = 2;
						} else if (type == 2) {
							mySex = 2;
						}
					} else {
						cbMan.setChecked(true);
					}
				}
			});
			// 家长选择
			cbParentMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbParentMan.setClickable(false);
						cbParentWoman.setClickable(true);
						cbParentWoman.setChecked(false);
						mySex = 1;
					} else {
						cbParentWoman.setChecked(true);
					}
				}

			});
			cbParentWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbParentWoman.setClickable(false);
						cbParentMan.setClickable(true);
						cbParentMan.setChecked(false);
						mySex = 2;
					} else {
						cbParentMan.setChecked(true);
					}
				}

			});
			// 选择孩子年份
			rlChildYear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isValidate later reads the chosen date back from tvYearVal, so the popup,
					// built anew on each tap, is handed that view together with the current
					// birthday.
					dateWindow = new DatePopupWindow(ChildResActivity.this, itemsOnClick, tvYearVal, birthday, 1997);
					dateWindow.showAtLocation((View) findViewById(R.id.ll_child_res), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 点击事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any click in the popup closes it; no view id gets its own handling.
			dateWindow.dismiss();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private boolean isValidate() {
		// Reads the date on screen into the field for the current type, checks the parent sex
		// before the child fields, and returns false at the first missing value after a message;
		// on success the checked values go to biz. With type 0 nothing is checked and it returns
		// true.
		if (type == 1) {
			childBirthday = tvYearVal.getText().toString();
			if (mySex <= 0) {
				Tools.showInfo(context, "请选择家长性别");
				return false;
			} else if (childSex <= 0) {
				Tools.showInfo(context, "孩子性别不能为空");
				return false;
			} else if (StringUtils.isEmpty(childBirthday)) {
				Tools.showInfo(context, "孩子生日不能为空");
				return false;
			}
			biz.setChildBirthday(childBirthday);
			biz.setChildSex(childSex+"");
			biz.setMySex(mySex+"");
		} else if (type == 2) {
			myBirthday = tvYearVal.getText().toString();
			LogUtil.i(TAG, mySex);
			if (mySex <= 0) {
				Tools.showInfo(context, "请选择性别");
				return false;
			} else if (StringUtils.isEmpty(myBirthday)) {
				Tools.showInfo(context, "生日不能为空");
				return false;
			}
			biz.setMyBirthday(myBirthday);
			biz.setMySex(mySex+"");
		}

		return true;
	}

	/**
	 * 提交操作
	 */
	protected void commit() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000L);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		String way = biz.getLoginWay();
		// A failed validation stops here with only the message from isValidate: nothing is sent
		// and the screen stays open.
		if (isValidate()) {
			if (type == 1) {
				params.addBodyParameter("childbirthday", childBirthday);
				params.addBodyParameter("childsex", childSex + "");
				params.addBodyParameter("sex", mySex + "");
			} else if (type == 2) {
				params.addBodyParameter("birthday", myBirthday);
				params.addBodyParameter("sex", mySex + "");
			}
			// type carries the login way from biz, while grow_flag carries this screen's mode, 1
			// or 2.
			params.addBodyParameter("type", way);
			params.addBodyParameter("grow_flag", type + "");
			// The POST is sent and, without waiting for its reply, the code moves straight on to
			// CompleteInfoActivity with the last detail row and closes this screen.
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/updateMemberInfo.do", params, new MyHttpRequestCallBack(handler, FLAG_REQ_CHANGE_INFO));
			// 也要传值给CompleteInfoActivity
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", (Serializable) result);
			enterPage(CompleteInfoActivity.class, bundle);// 跳转至完善资料页
			finish();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		try {
			HttpUtils http = new HttpUtils();
			// The expiry set here is replaced by 2000 ms in the switch's single case.
			http.configCurrentHttpCacheExpiry(5 * 1000);
			switch (flag) {
			case REQUEST_MY_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(2000L);
				RequestParams params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("ucode", biz.getUcode());
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do", params, new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 用户信息查询接口处理
	 */
	@SuppressWarnings("unchecked")
	protected void myMessageResultHandle() {
		try {
			// Walks code, then data, then the Rows list; only a code of "1" with at least one row
			// replaces result, and that row is tagged with grow_flag set to the current type
			// before setDefault copies it into biz and the screen.
			if (myMessageResult != null && !"".equals(myMessageResult)) {
				if ("1".equals(myMessageResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) myMessageResult.get("data");
					List<Map<String, Object>> rows;
					rows = (List<Map<String, Object>>) data.get("Rows");
					if (rows != null && rows.size() > 0) {
						result = rows.get(0);
						result.put("grow_flag", type);
						setDefault();
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
