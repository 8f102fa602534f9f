/*
 * Lets a signed-in user view and edit their profile and upload a new avatar. onCreate runs init,
 * setData and addListeners in that order. setData sends the user to login when no ucode is stored;
 * otherwise it fills the form from a profile map passed in the launching intent. The finish button
 * checks the edited texts and calls loadData, which posts the form with xUtils HttpUtils. The
 * handler's cases for the same flags take the response map from msg.obj and hand it to
 * resultHandle, which hides the loading dialog and acts on the result. The avatar path chains
 * activities through onActivityResult: gallery or camera, then CropImageActivity, then upload.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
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
import cn.melnotec.app.view.DatePopupWindow;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.Map;

/**
 * Profile-editing screen; biz and imageLoader are inherited from BaseBackActivity. The plain
 * fields hold the working copy of the profile that loadData sends, filled first by showInfo and
 * then by edits and sub-screen results.
 */
public class CompleteInfoActivity extends BaseBackActivity {

    private static final String TAG = "CompleteInfoActivity";

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    /**
     * For a parent account, shows the parent role text; showInfo leaves it unchanged for other
     * accounts.
     */
    @ViewInject(R.id.tv_complete_info_parent_res)
    private TextView tvMySexYear;
    /**
     * Shows the child's sex and age for a parent account, or the user's own sex and age for a
     * child account; hidden when growFlag is neither "1" nor "2".
     */
    @ViewInject(R.id.tv_complete_info_child_res)
    private TextView tvChildSexYear;
    @ViewInject(R.id.rl_complete_info_mobile)
    private RelativeLayout rlMobile;
    @ViewInject(R.id.tv_complete_info_binding_mobile)
    private TextView tvShowBindingMobile;
    @ViewInject(R.id.rl_complete_info_hobby)
    private RelativeLayout rlChildrenHobby;
    @ViewInject(R.id.tv_complete_info_hobby)
    private TextView tvChildrenHobby;
    @ViewInject(R.id.rl_complete_info_child_layout)
    private RelativeLayout rlChildRes;
    @ViewInject(R.id.rl_complete_info_update_password)
    private RelativeLayout rlUpdatePassword;
    @ViewInject(R.id.btn_logout)
    private Button btnLogout;
    @ViewInject(R.id.iv_complete_info_user_icon)
    private ImageView ivIcon;
    @ViewInject(R.id.et_complete_info_nickname)
    private EditText etNickname;
    @ViewInject(R.id.et_complete_info_address)
    private EditText etAddress;
    @ViewInject(R.id.et_complete_info_signature)
    private EditText etSignature;
    @ViewInject(R.id.et_complete_info_email)
    private EditText etEmail;

    /**
     * Last response map, written by the handler just before it calls resultHandle, which reads it;
     * both run on the main thread.
     */
    private Map<String, Object> result;
    private DatePopupWindow dateWindow;
    private DialogLoad progressDialog;
    /**
     * Set just before the camera starts and read back when the camera returns, so it must hold its
     * value across that round trip.
     */
    private String cameraPath;// 拍照后得到的照片路径
    /**
     * Path of the cropped avatar, set from the crop result; loadData uploads this file and
     * resultHandle deletes it after a successful upload.
     */
    private String path;// 用户图标路径
    private String nickname;// 昵称
    /**
     * 0 means unknown; showInfo treats 1 as father or boy and 2 as mother or girl, and loadData
     * sends only values above 0.
     */
    private int mySex = 0;// 用户性别
    private String myBirthday;// 本人用户生日
    private String email;// 邮箱
    private String address;// 地址
    private String signature;// 个人签名
    /**
     * The value "0" is treated as no hobby selected, both when opening the hobby screen and when
     * building the request.
     */
    private String categorypcodes;// 兴趣爱好值
    private String categorynames;// 兴趣爱好名称
    private String growFlag;// 身份标志 1：家长，2：孩子本人
    private int childSex = 0;// 孩子性别
    private String childBirthday;// 孩子生日
    private String childAge;// 孩子年龄
    private String ucode;// 用户标识码
    private String bindingMobile;// 绑定的手机号
    private Map<String, Object> info;// 个人资料
    private DisplayImageOptions options;
    /**
     * Set when the finish button starts a submit and cleared on any validation failure or in
     * resultHandle, so repeated taps during a pending request are ignored.
     */
    private boolean operateLimitFlag = false;

    /**
     * Codes 1 to 3 are activity request codes for the avatar flow; 4 and 5 serve both as loadData
     * request kinds and as handler message codes, so they must not collide with the handler's 101
     * and 102.
     */
    private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
    private static final int FLAG_REQ_CAMERA = 2;
    private static final int FLAG_REQ_CUT_IMAGE = 3;
    private static final int FLAG_REQ_CHANGE_IMAGE = 4;
    private static final int FLAG_REQ_CHANGE_INFO = 5;

    /**
     * Request codes for sub-screens; they share onActivityResult with codes 1 to 3, so all values
     * must stay distinct.
     */
    private static final int REQUESTCODE = 10;
    private static final int REQUEST_CHILD_RES = 11;
    private static final int REQUEST_REPLACE_BANGDING_MOBILE = 12;

    /**
     * Moves the cursor to the end of the nickname and signature texts, which may have been filled
     * by setData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        etNickname.setSelection(etNickname.getText().length());
        etSignature.setSelection(etSignature.getText().length());
    }

    /**
     * Any exception during setup goes to ExceptionUtil instead of crashing, which can leave the
     * screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_complete_info);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * The logout and left buttons stay hidden unless the intent carries an "info" profile. The
     * password row is also hidden here, and only showInfo can make it visible.
     */
    @Override
    protected void setData() {
        try {
            tvTitle.setText(R.string.complete_info_title);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.btn_finish);
            // The handler's 101 and 102 messages show and hide this dialog, so loadData must not
            // run before it is created.
            progressDialog = new DialogLoad(context);
            btnLogout.setVisibility(View.GONE);
            rlUpdatePassword.setVisibility(View.GONE);
            btnLeft.setVisibility(View.INVISIBLE);
            // Avatar display options: the default icon is used while loading, for an empty URI and
            // on failure, with corners rounded by 3 dp converted to pixels.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.usericon_default)
                    .showImageForEmptyUri(R.drawable.usericon_default)
                    .showImageOnFail(R.drawable.usericon_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(
                            new RoundedBitmapDisplayer(DensityUtil.dip2px(
                                    context, 3))).build();
            ucode = biz.getUcode();
            // Without a stored ucode, the form is not filled and no nickname filter is applied.
            if (StringUtils.isEmpty(ucode)) {
                toLogin();
            } else {
                // Two entry forms are read: "info" carries the full profile map, while "iconurl"
                // supplies only an icon URL and a nickname.
                Bundle initValues = getIntent().getBundleExtra("initValues");
                if (initValues != null) {
                    if (initValues.containsKey("info")) {
                        // Unchecked cast; if the extra is not a Map, the ClassCastException is
                        // caught by the outer handler and the rest of setData is skipped.
                        info = (Map<String, Object>) initValues
                                .getSerializable("info");
                        btnLogout.setVisibility(View.VISIBLE);
                        btnLeft.setVisibility(View.VISIBLE);
                        if (info != null) {
                            showInfo();
                        }
                    }
                    if (initValues.containsKey("iconurl")) {
                        // Displayed without the options, so the default icon and rounded corners
                        // do not apply to this image.
                        imageLoader.displayImage(
                                initValues.getString("iconurl"), ivIcon);
                        etNickname.setText(initValues.getString("nickname"));
                    }
                }
                // Applied in both entry forms after the text has been set; StringUtils.inputFilter
                // gets the limit 12 and the hint shown when input is cut off.
                etNickname.setFilters(StringUtils.inputFilter(12,
                        context, "昵称最多6个字"));
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 提示编辑生日
     */
    private void tipEditbirthdayAlertDialog() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise overwrite the custom one.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.customdialog);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
        tvTitle.setText("");
        TextView tv = (TextView) window.findViewById(R.id.tv_exit_message);
        tv.setText("请编辑个人生日或孩子生日");
        Button btnConfirm = (Button) window
                .findViewById(R.id.btn_exit_confirm);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 显示用户信息
     */
    private void showInfo() {
        // Locally stored values in biz take precedence over the server map for birthdays and
        // sexes. For example, if the stored sex converts to 0, the "sex" value from info is used
        // instead.
        String icon = StringUtils.toString(info.get("icon"));
        imageLoader.displayImage(icon, ivIcon, options);
        String userkey = StringUtils.toString(info.get("userkey"));
        // A non-empty userkey other than "0" hides the password-change row; otherwise the row is
        // shown.
        if (!StringUtils.isEmpty(userkey) && !"0".equals(userkey)) {
            rlUpdatePassword.setVisibility(View.GONE);
        } else {
            rlUpdatePassword.setVisibility(View.VISIBLE);
        }
        nickname = StringUtils.toString(info.get("nickname"));
        etNickname.setText(nickname);
        bindingMobile = StringUtils.toString(info.get("binding_mobile"));
        // The stored number is always kept, but the label is set only when it is non-empty, so the
        // layout's default text remains otherwise.
        if (StringUtils.isNotEmpty(bindingMobile)) {
            tvShowBindingMobile.setText(bindingMobile);
        }
        myBirthday = biz.getMyBirthday();
        if (StringUtils.isEmpty(myBirthday)) {
            myBirthday = StringUtils.toString(info.get("birthday"));
        }
        mySex = StringUtils.toInt(biz.getMySex());
        if (mySex == 0) {
            mySex = StringUtils.toInt(info.get("sex"));
        }
        if (mySex == 1) {
        } else if (mySex == 2) {
        }
        email = StringUtils.toString(info.get("email"));
        etEmail.setText(email);
        address = StringUtils.toString(info.get("address"));
        etAddress.setText(address);
        signature = StringUtils.toString(info.get("signature"));
        etSignature.setText(signature);
        categorypcodes = StringUtils.toString(info.get("categorypcode"));
        categorynames = StringUtils.toString(info.get("categorynames"));
        tvChildrenHobby.setText(categorynames);
        growFlag = StringUtils.toString(info.get("grow_flag"));
        childSex = StringUtils.toInt(biz.getChildSex());
        if (childSex == 0) {
            childSex = StringUtils.toInt(info.get("childsex"));
        }
        childBirthday = biz.getChildBirthday();
        if (StringUtils.isEmpty(childBirthday)) {
            childBirthday = StringUtils.toString(info.get("childbirthday"));
        }
        // Builds the sex text, four spaces and the age; when getSexStr gives an empty string, the
        // result starts with the spaces before the age.
        String childSexBirthday = "";
        if (StringUtils.isNotEmpty(StringUtils.getSexStr(childSex))) {
            childSexBirthday = StringUtils.getSexStr(childSex);
        }
        childAge = StringUtils.getAge(childBirthday);
        childSexBirthday = childSexBirthday + "    " + childAge;
        // With growFlag "1" the parent line shows the parent role and the child line shows the
        // child's sex and age. With "2" the child line shows the user's own sex text and the age
        // derived from myBirthday. Any other value hides the child line.
        if ("1".equals(growFlag)) {
            String parentStr = "";
            if (mySex == 1) {
                parentStr = "我是宝爸";
            } else if (mySex == 2) {
                parentStr = "我是宝妈";
            }
            tvMySexYear.setText(parentStr);
            tvChildSexYear.setText(childSexBirthday);
            tvMySexYear.setVisibility(View.VISIBLE);
        } else if ("2".equals(growFlag)) {
            String parentStr = "";
            if (mySex == 1) {
                parentStr = "我是男孩";
            } else if (mySex == 2) {
                parentStr = "我是女孩";
            }
            tvChildSexYear.setText(parentStr + " " + StringUtils.getAge(myBirthday));
        } else {
            tvChildSexYear.setVisibility(View.GONE);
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
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each text field follows the same rule: a field that was loaded with a value
                    // cannot be cleared, and a non-empty edit replaces the stored value. For
                    // example, if address was loaded as "X" and the user clears it, an error toast
                    // appears, the guard is reset and nothing is sent. If it was empty and stays
                    // empty, it is simply left out.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        if (!StringUtils.isEmpty(nickname) && StringUtils.isEmpty(etNickname.getText().toString())) {
                            Tools.showInfo(context, "昵称不允许为空");
                            operateLimitFlag = false;
                        } else {
                            if (!StringUtils.isEmpty(etNickname.getText().toString())) {
                                nickname = etNickname.getText().toString();
                            }
                            if (!StringUtils.isEmpty(address) && StringUtils.isEmpty(etAddress.getText().toString())) {
                                Tools.showInfo(context, "地址不允许为空");
                                operateLimitFlag = false;
                            } else {
                                if (!StringUtils.isEmpty(etAddress.getText().toString())) {
                                    address = etAddress.getText().toString();
                                }
                                if (!StringUtils.isEmpty(signature) && StringUtils.isEmpty(etSignature.getText().toString())) {
                                    Tools.showInfo(context, "签名不允许为空");
                                    operateLimitFlag = false;
                                } else {
                                    if (!StringUtils.isEmpty(etSignature.getText().toString())) {
                                        signature = etSignature.getText().toString();
                                    }
                                    if (!StringUtils.isEmpty(email) && StringUtils.isEmpty(etEmail.getText().toString())) {
                                        Tools.showInfo(context, "邮箱不允许为空");
                                        operateLimitFlag = false;
                                    } else {
                                        // An email is required only if one was loaded, but any
                                        // typed email must pass isEmail. The early return also
                                        // resets the guard so the user can retry.
                                        String aemail = etEmail.getText().toString();
                                        if (!StringUtils.isEmpty(aemail)) {
                                            if (!StringUtils.isEmail(aemail)) {
                                                Tools.showInfo(context, R.string.complete_info_email_hint);
                                                operateLimitFlag = false;
                                                return;
                                            } else {
                                                email = aemail;
                                            }
                                        }
                                        // The keyboard is hidden before loadData shows the loading
                                        // dialog. Sexes, birthdays, hobbies and mobile are not
                                        // edited here; they are sent as they were loaded or last
                                        // returned by sub-screens.
                                        hiddenKeyBoard();
                                        loadData(FLAG_REQ_CHANGE_INFO);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    // 图片更换
                    showActionSheet();
                }
            });
            /** 兴趣爱好 */
            rlChildrenHobby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "0" is normalized to an empty string before being passed, so the hobby
                    // screen sees no selection; its answer arrives under REQUESTCODE in
                    // onActivityResult.
                    Bundle initValues = new Bundle();
                    if ("0".equals(categorypcodes)) {
                        categorypcodes = "";
                    }
                    initValues.putString("categorypcodes", categorypcodes);
                    initValues.putString("categorynames", categorynames);
                    enterPageForResult(HobbyActivity.class, initValues,
                            REQUESTCODE);
                }
            });
            rlUpdatePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPage(UpdatePasswordActivity.class);
                }
            });
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grow flag is written as "0" as soon as the dialog opens, so it stays "0"
                    // even if the user cancels.
                    biz.setGrowFlag("0");
                    final AlertDialog dlg = new AlertDialog.Builder(context)
                            .create();
                    dlg.show();
                    Window window = dlg.getWindow();
                    window.setContentView(R.layout.exitdialog);
                    TextView tvTitle = (TextView) window
                            .findViewById(R.id.tv_exit_title);
                    tvTitle.setText(R.string.dialog_loginout_title);
                    TextView tv = (TextView) window
                            .findViewById(R.id.tv_exit_message);
                    tv.setText(R.string.dialog_loginout_message);
                    Button btnConfirm = (Button) window
                            .findViewById(R.id.btn_exit_confirm);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On confirm, all stored account and profile values are blanked and
                            // the unread count is reset. The screen then opens login and finishes
                            // itself, and broadcasts the logout action for any registered
                            // receivers.
                            dlg.dismiss();
                            biz.setUserid("");
                            biz.setPassword("");
                            biz.setUcode("");
                            biz.setIsmerchant("");
                            biz.setMobile("");
                            biz.setUserIcon("");
                            biz.setTopicGuest("");
                            biz.setMyBirthday("");
                            biz.setNickName("");
                            biz.setMySex("");
                            biz.setGrowFlag("");
                            biz.setChildBirthday("");
                            biz.setChildSex("");
                            biz.setUserHttpIcon("");
                            MyApplication.getInstance().setUnreadMessage(0);
                            enterPage(LoginActivity.class);
                            finish();
                            Intent intent = new Intent();
                            intent.setAction("cn.melnotec.traindd.logout");
                            sendBroadcast(intent);
                        }
                    });
                    Button btn_exit_cancel = (Button) window
                            .findViewById(R.id.btn_exit_cancel);
                    btn_exit_cancel
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                }
            });
            rlChildRes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle initValues = new Bundle();
                    // For growFlag "1" or "2", ChildResActivity opens with that number as "type";
                    // otherwise FirstApp receives the current child sex and birthday. Both are
                    // opened with enterPage, not for a result.
                    if ("1".equals(growFlag)) {
                        initValues.putInt("type", 1);
                        enterPage(ChildResActivity.class, initValues);
                    } else if ("2".equals(growFlag)) {
                        initValues.putInt("type", 2);
                        enterPage(ChildResActivity.class, initValues);
                    } else {
                        initValues.putInt("childSex", childSex);
                        initValues.putString("childBirthday", childBirthday);
                        enterPage(FirstApp.class, initValues);
                    }
                }
            });
            rlMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current number is passed so the binding screen can show it; its answer
                    // returns under REQUEST_REPLACE_BANGDING_MOBILE.
                    Bundle initValues = new Bundle();
                    initValues.putString("bindingMobile", bindingMobile);
                    enterPageForResult(BindingMobileActivity.class, initValues,
                            REQUEST_REPLACE_BANGDING_MOBILE);
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 访问数据
     *
     * @param flag
     */
    private void loadData(int flag) {
        // The loading dialog is requested before any branch runs. The dialog is dismissed only
        // through resultHandle, once the handler receives a response message.
        HttpUtils http = new HttpUtils();
        RequestParams params;
        handler.sendEmptyMessage(101);
        switch (flag) {
            case FLAG_REQ_CHANGE_IMAGE:
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", ucode);
                // path must already hold the cropped file from the crop result; the upload sends
                // ucode and the file as multipart body fields.
                params.addBodyParameter("file", new File(path));
                http.send(
                        HttpRequest.HttpMethod.POST,
                        RequestConstant.baseUrl + "members/updateMemberIcon.do", params,
                        new MyHttpRequestCallBack(handler, FLAG_REQ_CHANGE_IMAGE));
                break;
            case FLAG_REQ_CHANGE_INFO:
                // Only non-empty strings and positive sexes are added, so unset fields are left
                // out of the request entirely. For example, with mySex 0 and email "", neither
                // "sex" nor "email" is sent.
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", ucode);
                if (!StringUtils.isEmpty(nickname)) {
                    params.addBodyParameter("nickname", nickname);
                }
                if (mySex > 0) {
                    // The sexes, birthdays and nickname are written to biz here, before the
                    // request is sent, so they persist locally whatever the server answers.
                    biz.setMySex(mySex + "");
                    params.addBodyParameter("sex", mySex + "");
                }
                if (!StringUtils.isEmpty(email)) {
                    params.addBodyParameter("email", email);
                }
                if (!StringUtils.isEmpty(address)) {
                    params.addBodyParameter("address", address);
                }
                if (!StringUtils.isEmpty(signature)) {
                    params.addBodyParameter("signature", signature);
                }
                // Hobby names are sent only together with a real code set; "0" counts as no
                // selection.
                if (!StringUtils.isEmpty(categorypcodes)
                        && !"0".equals(categorypcodes)) {
                    params.addBodyParameter("categorypcode", categorypcodes);
                    params.addBodyParameter("categorynames", categorynames);
                }
                if (StringUtils.isNotEmpty(bindingMobile)) {
                    params.addBodyParameter("binding_mobile", bindingMobile);
                }
                if (childSex > 0) {
                    biz.setChildSex(childSex + "");
                    params.addBodyParameter("childsex", childSex + "");
                }
                if (StringUtils.isNotEmpty(childBirthday)) {
                    biz.setChildBirthday(childBirthday);
                    params.addBodyParameter("childbirthday", childBirthday);
                }
                if (StringUtils.isNotEmpty(myBirthday)) {
                    biz.setMyBirthday(myBirthday);
                    params.addBodyParameter("birthday", myBirthday);
                }
                // 登录类型
                String way = biz.getLoginWay();
                params.addBodyParameter("type", way);
                biz.setNickName(nickname);
                http.send(
                        HttpRequest.HttpMethod.POST,
                        RequestConstant.baseUrl + "members/updateMemberInfo.do", params,
                        new MyHttpRequestCallBack(handler, FLAG_REQ_CHANGE_INFO));
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread during construction, so every message is handled on the UI
     * thread. Codes 4 and 5 carry the response map (or null) in msg.obj; 101 and 102 only toggle
     * the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLAG_REQ_CHANGE_IMAGE:// 图片处理
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        resultHandle(FLAG_REQ_CHANGE_IMAGE);
                        break;
                    case FLAG_REQ_CHANGE_INFO:// 个人信息修改
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        resultHandle(FLAG_REQ_CHANGE_INFO);
                        break;
                    case 101:// 显示加载框
                        progressDialog.show();
                        break;
                    case 102:// 隐藏加载框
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

    /**
     * 处理业务请求
     *
     * @param flag
     */
    private void resultHandle(int flag) {
        // The guard and the dialog are released first, whatever the outcome. A null result shows
        // the network error toast. Only a "code" equal to the string "1" counts as success; any
        // other code ends silently.
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (result != null && !"".equals(result)) {
                if ("1".equals(result.get("code"))) {
                    switch (flag) {
                        case FLAG_REQ_CHANGE_IMAGE:// 图片处理
                            Tools.showInfo(this, R.string.update_success);
                            File file = new File(path);
                            // On a successful upload, the cropped file at path is deleted.
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                            break;
                        case FLAG_REQ_CHANGE_INFO:// 个人信息修改
                            // 如果手机登录，修改个人信息时同时修改本地绑定手机号
                            String way = biz.getLoginWay();
                            if ("2".equals(way) && StringUtils.isMobile(bindingMobile)) {
                                biz.setMobile(bindingMobile);
                                biz.setUserName(bindingMobile);
                            }
                            Tools.showInfo(this, R.string.update_success);
                            // After a successful info update, MainActivity opens with flag 3 and
                            // the stored from-page value, and this screen finishes.
                            Bundle bundle = new Bundle();
                            bundle.putInt("flag", 3);
                            bundle.putInt("frompage",
                                    biz.getFromPage());
                            enterPage(MainActivity.class, bundle);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Only RESULT_OK answers are handled; a cancelled picker, camera, crop or sub-screen leaves
     * the state unchanged. The camera branch ignores data and relies on cameraPath, because the
     * photo was written to the file named in EXTRA_OUTPUT.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
            // 跳转到照片裁剪界面
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", cameraPath);
            startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
        } else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            // A URI with an authority is resolved through the content resolver's DATA column, and
            // a URI without one is used as a plain path. If data is null, an empty path is passed
            // to the cropper.
            String sdpath = "";
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Tools.showInfo(context, R.string.no_find_image);
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    try {
                        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // An empty cursor or a missing DATA column ends the flow with a toast, and
                        // the finally block still closes the cursor.
                        if (!cursor.moveToFirst() || column < 0) {
                            Tools.showInfo(context, R.string.no_find_image);
                            return;
                        }
                        sdpath = cursor.getString(column);
                    } finally {
                        cursor.close();
                    }
                } else {
                    sdpath = uri.getPath();
                }
            }
            // 跳转到照片裁剪界面
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", sdpath);
            startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
        } else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
            if (data.getStringExtra("path") != null) {
                path = data.getStringExtra("path");
                // 显示裁剪后的头像
                imageLoader.displayImage("file:///" + path, ivIcon, options);
                loadData(FLAG_REQ_CHANGE_IMAGE);
            }
        } else if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // Replaces both hobby codes and names from the hobby screen; they are sent on the next
            // finish.
            Bundle initValues = data.getBundleExtra("initValues");
            categorypcodes = initValues.getString("categorypcodes");
            categorynames = initValues.getString("categorynames");
            // 显示兴趣爱好类别名称
            tvChildrenHobby.setText(categorynames);
        } else if (requestCode == REQUEST_CHILD_RES && resultCode == RESULT_OK) {
            // Rebuilds the child line as the sex text, four spaces and the age, leaving the line
            // unchanged if the result is empty.
            Bundle initValues = data.getBundleExtra("initValues");
            childSex = initValues.getInt("childSex");
            childAge = initValues.getString("childAge");
            childBirthday = initValues.getString("childBirthday");
            String childSexBirthday = null;
            if (StringUtils.isNotEmpty(StringUtils.getSexStr(childSex))) {
                childSexBirthday = StringUtils.getSexStr(childSex);
            }
            if (StringUtils.isNotEmpty(childAge)) {
                childSexBirthday = childSexBirthday + "    " + childAge;
            }
            if (StringUtils.isNotEmpty(childSexBirthday)) {
                tvChildSexYear.setText(childSexBirthday);
            }
        } else if (requestCode == REQUEST_REPLACE_BANGDING_MOBILE && resultCode == RESULT_OK) {
            Bundle initValues = data.getBundleExtra("initValues");
            // Reads the "bangdingMobile" key from the returned bundle; the label changes only when
            // a non-empty number comes back.
            bindingMobile = StringUtils.toString(initValues.getString("bangdingMobile"));
            if (StringUtils.isNotEmpty(bindingMobile)) {
                tvShowBindingMobile.setText(bindingMobile);
            }
        }
    }

    /**
     * Dismisses dateWindow on any click; no view ids are handled in the switch.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            dateWindow.dismiss();
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    private void showActionSheet() {
        // The theme is set before the sheet is built. In the listener, button index 0 opens the
        // gallery picker and index 1 opens the camera.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet
                .createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet,
                                                   int index) {
                        switch (index) {
                            case 0:// 相册
                                Intent intent = new Intent();
                                /* 开启Pictures画面Type设定为image */
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent,
                                        FLAG_REQ_CHOOSE_IMAGE);
                                break;
                            case 1:// 拍照
                                // 图片路径
                                cameraPath = FileManager
                                        .getImagePath(context);
                                Intent intent1 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                intent1.putExtra("orientation", 0);
                                Uri u = Uri.fromFile(new File(cameraPath));
                                intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                startActivityForResult(intent1, FLAG_REQ_CAMERA);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }
}
