/*
 * Screen for writing a multiple-choice question: a stem, one correct answer and up to three wrong
 * answers, with an optional cropped image, a category and subcategory, and the clubs to share it
 * with. The category, club and image pickers are started for a result, and their replies land in
 * onActivityResult, which fills the fields that the submit listener then checks. A valid submit
 * raises operateLimitFlag and calls loadData(), which uploads the form on a worker thread. The
 * reply comes back through handler and is parsed by publishResultHandle. When opened with frompage
 * 1, the category and club rows are hidden, and a published question is also added to the paper
 * through loadData(String) and recordResultHandle.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectClubListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName : PublishQuestionActivity
 * @Description : 出题
 */
public class PublishQuestionActivity extends BaseBackActivity {

    /**
     * Tag passed to LogUtil when the raw publish reply and the add-to-paper reply are logged.
     */
    private static final String TAG = "PublishQuestionActivity";
    /**
     * 请求CODE
     */
    public static final int REQUEST_PUBLISH_QUESTION_RESULT_HANDLE = 0x000a;
    /**
     * These two codes are the Message.what values that handler switches on: 0x000a carries the
     * publish reply, and 0x000b carries the add-to-paper reply. They must not equal 101 or 102,
     * which handler uses to show and hide the progress dialog.
     */
    public static final int REQUEST_RECORD_RESULT_HANDLE = 0x000b;
    /**
     * 选择图片
     */
    private static final int FLAG_REQ_CHOOSE_IMAGE = 0x0001;
    /**
     * 启动相机
     */
    private static final int FLAG_REQ_CAMERA = 0x0002;
    /**
     * 裁剪图片
     */
    private static final int FLAG_REQ_CUT_IMAGE = 0x0003;

    /**
     * Set only when the crop screen returns a path. loadData sends it as the image parameter, so
     * an empty value publishes without a picture.
     */
    private String path; //裁剪后图片路径
    /**
     * Chosen before the camera starts, so the camera writes to this file and the crop screen can
     * read the same file. It is cleared after each publish reply.
     */
    private String cameraPath; //照相图片路径

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    @ViewInject(R.id.iv_publish_icon)
    private ImageView ivIcon; //图片

    @ViewInject(R.id.ll_publish_pcode)
    private LinearLayout llPcode;
    @ViewInject(R.id.tv_publish_pcode)
    private TextView tvPcode;
    @ViewInject(R.id.ll_publish_ccode)
    private LinearLayout llCcode;
    @ViewInject(R.id.tv_publish_ccode)
    private TextView tvCcode;

    /**
     * Category and subcategory codes and names come from the start bundle or from the category
     * picker (request 4097); pname and cname are also shown in tvPcode and tvCcode.
     */
    private String pcode;
    private String pname;
    private String ccode;
    private String cname;
    /**
     * Sent as canames. On the frompage 1 path it keeps whatever the start bundle gave; otherwise
     * submit rebuilds it as pname, a space and cname.
     */
    private String codeName;
    /**
     * These five are copied from the edit texts on submit and read on loadData's worker thread, so
     * they must be set before loadData is called.
     */
    private String title;       //题干
    private String correctAnswer; //正确答案
    private String errorAnswer1; //错误答案1
    private String errorAnswer2; //错误答案2
    private String errorAnswer3; //错误答案3

    @ViewInject(R.id.et_publish_title)
    private EditText etTitle;
    @ViewInject(R.id.et_publish_correct_answer)
    private EditText etCorrect;
    @ViewInject(R.id.et_publish_error_answer1)
    private EditText etError1;
    @ViewInject(R.id.et_publish_error_answer2)
    private EditText etError2;
    @ViewInject(R.id.et_publish_error_answer3)
    private EditText etError3;

    @ViewInject(R.id.ll_select_club)
    private LinearLayout llSelectClub; //选择社团LL
    @ViewInject(R.id.lv_select_club)
    private ListView lvSelectClub; //选择社团LV

    private CommonBiz commonBiz; //公共BIZ
    private DisplayImageOptions options; //图片缓存相关

    /**
     * Each reply map is stored by handler before its parse method runs, and the parse methods read
     * only these fields, not the message.
     */
    private Map<String, Object> publisResult = null;  //发布返回参数
    private Map<String, Object> recordResult = null;  //加入试卷返回参数
    private DialogLoad progressDialog; //进度框
    /**
     * Set just before loadData and cleared in both reply parsers, so repeated taps on the right
     * button are ignored while a publish is in flight.
     */
    private boolean operateLimitFlag = false; //true: 正在处理的时候不允许再提交请求

    /**
     * Rebuilt from scratch on every valid submit and sent as clubsids.
     */
    private StringBuffer clubIds = new StringBuffer(); //所选社团ID
    /**
     * 1 means opened from a paper. Any other value, including the default 0 when the bundle has no
     * frompage, shows the category and club rows.
     */
    private int frompage; //1试卷过来
    private SelectClubListAdapter adapter;
    /**
     * Subcategory name looked up under the chosen category when the user picks a category but no
     * subcategory.
     */
    private String noCategoryName = "综合"; //无分类名称
    /**
     * Shared with the adapter. It is replaced as a whole when the club picker returns and shrunk
     * by the adapter's delete callback.
     */
    private List<Club> selected = new ArrayList<>(); //已选社团
    /**
     * Club fixed by the caller; it is placed first in clubIds, ahead of any picked clubs.
     */
    private String clubId; //社团ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setData creates commonBiz, progressDialog and adapter, all of which the listeners
        // attached by addListeners use, so setData must run first. Any exception in these steps is
        // passed to ExceptionUtil instead of escaping onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_publish_question);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @Description : 数据
     */
    @Override
    protected void setData() {
        try {
            commonBiz = new CommonBiz(context);
            // Image options for ivIcon. The add-picture icon is shown while loading, for an empty
            // URI and on failure, and the image is drawn with corners rounded by 80 dp converted
            // to pixels.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_addpublish)
                    .showImageForEmptyUri(R.drawable.icon_addpublish)
                    .showImageOnFail(R.drawable.icon_addpublish)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 80)))
                    .build();
            progressDialog = new DialogLoad(context);

            tvTitle.setText("我要出题");
            // The caller's values arrive in a bundle named initValues. Each key is optional, and a
            // clubId given here is also seeded into clubIds.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("clubId")) {
                    clubId = bundle.getString("clubId");
                    clubIds.append(clubId);
                }
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }
                if (bundle.containsKey("pcode")) {
                    pcode = bundle.getString("pcode");
                }
                if (bundle.containsKey("ccode")) {
                    ccode = bundle.getString("ccode");
                }
                if (bundle.containsKey("codeName")) {
                    codeName = bundle.getString("codeName");
                }
            }
            if (StringUtils.isEmpty(clubId)) {
                llSelectClub.setVisibility(View.VISIBLE);
            } else {
                llSelectClub.setVisibility(View.GONE);
            }
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(0);

            // This branch runs after the club-row visibility above and decides the final
            // visibility of the category and club rows.
            if (frompage == 1) {
                llPcode.setVisibility(View.GONE);
                llCcode.setVisibility(View.GONE);
                llSelectClub.setVisibility(View.GONE);
                btnRight.setText("并入试卷");
            } else {
                llPcode.setVisibility(View.VISIBLE);
                llCcode.setVisibility(View.VISIBLE);
                llSelectClub.setVisibility(View.VISIBLE);
                // A red hint marks the subcategory as not yet chosen; the picker reply turns it
                // grey once a name comes back.
                tvCcode.setText(R.string.select_ik_ccode_hint);
                tvCcode.setTextColor(getResources().getColor(R.color.color_red));
                btnRight.setText("提交");
            }

            adapter = new SelectClubListAdapter(context, selected, false);
            lvSelectClub.setAdapter(adapter);

            // Each field gets filters built by StringUtils.inputFilter, with a size of 100 for the
            // stem and 40 for each answer, together with the matching hint text.
            etTitle.setFilters(StringUtils.inputFilter(100, context, this.getResources().getString(R.string.publish_title_hint)));
            etCorrect.setFilters(StringUtils.inputFilter(40, context, this.getResources().getString(R.string.publish_correct_answer_hint)));
            etError1.setFilters(StringUtils.inputFilter(40, context, this.getResources().getString(R.string.publish_error_answer_hint)));
            etError2.setFilters(StringUtils.inputFilter(40, context, this.getResources().getString(R.string.publish_error_answer_hint)));
            etError3.setFilters(StringUtils.inputFilter(40, context, this.getResources().getString(R.string.publish_error_answer_hint)));

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * @Description : 监听
     */
    @Override
    protected void addListeners() {
        try {
            //返回
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //提交
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure, each showing its own
                    // message: login, category, stem, correct answer, at least one wrong answer,
                    // and finally that no filled wrong answer repeats another answer.
                    if (!operateLimitFlag) {
                        // With no user code the user is sent to log in, and nothing is validated.
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Category checks apply only outside the paper flow, where the
                            // category rows are visible.
                            if (frompage != 1) {
                                if (StringUtils.isEmpty(pcode)) {
                                    Tools.showInfo(context, "请选择分类");
                                    return;
                                } else if (StringUtils.isEmpty(ccode)) {
                                    ccode = commonBiz.getCcode(pcode, noCategoryName);
                                    if (!StringUtils.isEmpty(ccode)) {
                                        cname = noCategoryName;
                                    }
                                }
                                codeName = pname + " " + cname;
                            }
                            // The stem is not trimmed, so whitespace-only input is left to
                            // StringUtils.isEmpty. The answers below are trimmed first.
                            title = etTitle.getText().toString();
                            if (StringUtils.isEmpty(title)) {
                                Tools.showInfo(context, R.string.publish_title_hint);
                            } else {
                                correctAnswer = etCorrect.getText().toString().trim();
                                // An answer typed as the bare word null is replaced by the padded
                                // text " null " before the checks, and that padded text is what is
                                // compared and sent.
                                if ("null".equals(correctAnswer)) {
                                    correctAnswer = " null ";
                                }
                                if (StringUtils.isEmpty(correctAnswer)) {
                                    Tools.showInfo(context, "请输入正确答案");
                                } else {
                                    errorAnswer1 = etError1.getText().toString().trim();
                                    errorAnswer2 = etError2.getText().toString().trim();
                                    errorAnswer3 = etError3.getText().toString().trim();
                                    if ("null".equals(errorAnswer1)) {
                                        errorAnswer1 = " null ";
                                    }
                                    if ("null".equals(errorAnswer2)) {
                                        errorAnswer2 = " null ";
                                    }
                                    if ("null".equals(errorAnswer3)) {
                                        errorAnswer3 = " null ";
                                    }
                                    // Only one wrong answer is required. The three else-if
                                    // branches then compare each filled wrong answer with the
                                    // correct answer and with the other two. For example, correct
                                    // A with wrong answers B, empty, B fails at the first
                                    // comparison, because errorAnswer1 equals errorAnswer3.
                                    if (StringUtils.isEmpty(errorAnswer1) && StringUtils.isEmpty(errorAnswer2) && StringUtils.isEmpty(errorAnswer3)) {
                                        Tools.showInfo(context, "请输入错误答案");
                                    } else if (!StringUtils.isEmpty(errorAnswer1) && (errorAnswer1.equals(correctAnswer) || errorAnswer1.equals(errorAnswer2) || errorAnswer1.equals(errorAnswer3))) {
                                        Tools.showInfo(context, "请输入不同的答案");
                                    } else if (!StringUtils.isEmpty(errorAnswer2) && (errorAnswer2.equals(correctAnswer) || errorAnswer2.equals(errorAnswer1) || errorAnswer2.equals(errorAnswer3))) {
                                        Tools.showInfo(context, "请输入不同的答案");
                                    } else if (!StringUtils.isEmpty(errorAnswer3) && (errorAnswer3.equals(correctAnswer) || errorAnswer3.equals(errorAnswer1) || errorAnswer3.equals(errorAnswer2))) {
                                        Tools.showInfo(context, "请输入不同的答案");
                                    } else {
                                        // Moves the first filled wrong answer into slot one, so
                                        // erroranswer1 is always sent. Example: empty, B, C
                                        // becomes B, null, C; empty, empty, C becomes C, empty,
                                        // null.
                                        if (StringUtils.isEmpty(errorAnswer1)) {
                                            if (!StringUtils.isEmpty(errorAnswer2)) {
                                                errorAnswer1 = errorAnswer2;
                                                errorAnswer2 = null;
                                            } else {
                                                errorAnswer1 = errorAnswer3;
                                                errorAnswer3 = null;
                                            }
                                        }

                                        // Cleared first so that a second submit after a failed
                                        // publish does not append the same IDs again. Example:
                                        // clubId 7 with picked clubs 3 and 5 gives 7,3,5; with no
                                        // clubId it gives 3,5.
                                        clubIds.setLength(0);
                                        if (clubId != null) {
                                            clubIds.append(clubId);
                                        }
                                        for (int i = 0; i < selected.size(); i++) {
                                            Club club = selected.get(i);
                                            if (clubIds.length() > 0) {
                                                clubIds.append(",");
                                            }
                                            clubIds.append(club.getClubId());
                                        }

                                        // The flag is raised before loadData so that a second tap
                                        // cannot start another upload before the reply arrives.
                                        operateLimitFlag = true;
                                        loadData();
                                    }

                                }
                            }
                        }
                    }
                }
            });

            //选择分类
            llPcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    // Picking a new category clears the subcategory and restores the red hint, so
                    // a subcategory from an earlier category is not kept.
                    ccode = "";
                    tvCcode.setText(R.string.select_ik_ccode_hint);
                    tvCcode.setTextColor(getResources().getColor(R.color.color_red));
                    Bundle bundle = new Bundle();
                    bundle.putInt("frompage", 2);
                    // The category row opens the picker with frompage 2 and no pcode, while the
                    // subcategory row below also passes pcode. Both replies come back under
                    // request 4097.
                    enterPageForResult(SelectIKCategoryActivity.class, bundle, 4097);
                }
            });

            //子分类
            llCcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    // The subcategory picker needs a parent code, so it opens only after a
                    // category has been chosen.
                    if (StringUtils.isEmpty(pcode)) {
                        Tools.showInfo(context, "请选择分类");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("pcode", pcode);
                        bundle.putInt("frompage", 2);
                        enterPageForResult(SelectIKCategoryActivity.class, bundle, 4097);
                    }
                }
            });

            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    showActionSheet();
                }
            });

            //选择社团
            llSelectClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The current picks are handed over so the picker starts from them. The
                    // returned list replaces selected under request 4098.
                    bundle.putSerializable("clubs", (Serializable) selected);
                    enterPageForResult(SelectClubActivity.class, bundle, 4098);
                }
            });

            //删除社团
            adapter.setOnDelRecordListener(new SelectClubListAdapter.OnDelClubListener() {
                // Removes the club at the tapped position and refreshes the list. clubIds is
                // rebuilt from selected at submit, so nothing else needs updating.
                @Override
                public void delClick(int position) {
                    if (selected.size() >= position) {
                        selected.remove(position);
                        adapter.updateData(selected);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @Description : 发布
     */
    private void loadData() {
        // Message 101 shows the progress dialog on the main thread before the worker starts;
        // publishResultHandle hides it with 102.
        handler.sendEmptyMessage(101);

        // Builds the request on a worker thread and calls UploadImage.upload there, passing
        // handler so the reply comes back to the main thread as a
        // REQUEST_PUBLISH_QUESTION_RESULT_HANDLE message.
        Thread uploadImage = new Thread() {
            @Override
            public void run() {
                // Each request carries an app key, a fresh timestamp, a sign made from that
                // timestamp, and the user code.
                String timestamp = StringUtils.createTimestamp();
                Map<String, Object> param = new HashMap<>();
                param.put("appkey", "YOUR_APP_KEY");
                param.put("timestamp", timestamp);
                param.put("sign", StringUtils.createSign(timestamp));
                param.put("ucode", biz.getUcode());

                // Only non-empty values are added, so unused wrong-answer slots, a missing image
                // or an empty club list are left out of the request. The stem and answers pass
                // through StringUtils.trimEnter.
                if (!StringUtils.isEmpty(pcode)) {
                    param.put("capcode", pcode); //分类
                }
                if (!StringUtils.isEmpty(ccode)) {
                    param.put("caccode", ccode); //子分类
                }
                if (!StringUtils.isEmpty(codeName)) {
                    param.put("canames", codeName); //分类名称
                }
                if (!StringUtils.isEmpty(title)) {
                    param.put("title", StringUtils.trimEnter(title)); //标题
                }
                if (!StringUtils.isEmpty(path)) {
                    param.put("image", path); //图片，非必填
                }
                if (!StringUtils.isEmpty(correctAnswer)) {
                    param.put("trueanswer1", StringUtils.trimEnter(correctAnswer)); //正确答案
                }
                if (!StringUtils.isEmpty(errorAnswer1)) {
                    param.put("erroranswer1", StringUtils.trimEnter(errorAnswer1)); //错误答案1
                }
                if (!StringUtils.isEmpty(errorAnswer2)) {
                    param.put("erroranswer2", StringUtils.trimEnter(errorAnswer2)); //错误答案2，非必填
                }
                if (!StringUtils.isEmpty(errorAnswer3)) {
                    param.put("erroranswer3", StringUtils.trimEnter(errorAnswer3)); //错误答案3，非必填
                }
                if (!StringUtils.isEmpty(clubIds.toString())) {
                    param.put("clubsids", clubIds.toString());
                }

                UploadImage imageUpload = new UploadImage(handler);
                imageUpload.upload(param, RequestConstant.REQUEST_PUBLISH_QUESTION, REQUEST_PUBLISH_QUESTION_RESULT_HANDLE);
            }
        };
        uploadImage.start();
    }

    /**
     * 加入试卷
     *
     * @param questionId
     */
    private void loadData(String questionId) {
        // Sends a GET that adds the new question, objid, to the paper as objtype 0.
        // MyHttpRequestCallBack receives handler and REQUEST_RECORD_RESULT_HANDLE, and handler
        // parses that code with recordResultHandle.
        HttpUtils http = new HttpUtils();
        // Sets the xUtils HTTP cache expiry for this client to 2000 milliseconds.
        http.configCurrentHttpCacheExpiry(2000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("ucode", biz.getUcode());
        params.addQueryStringParameter("objid", questionId);
        params.addQueryStringParameter("objtype", "0"); //加入试卷类型
        http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_RECORD_QUESTION_LIST, params, new MyHttpRequestCallBack(handler, REQUEST_RECORD_RESULT_HANDLE));
    }

    /**
     * @Description : 加入试卷返回信息解析
     */
    private void recordResultHandle() {
        try {
            // Releases the submit lock. A reply code of 1 is treated as success with no message,
            // any other code shows operate_failed, and a null reply shows the network message.
            operateLimitFlag = false;
            if (recordResult != null && !"".equals(recordResult)) {
                if ("1".equals(recordResult.get("code"))) {
                    String data = StringUtils.toString(recordResult.get("data"));
                    boolean b = "true".equals(data);
                } else {
                    Tools.showInfo(context, R.string.operate_failed);
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @Description : 发布返回信息解析
     */
    private void publishResultHandle() {
        try {
            // The dialog is hidden and the lock released before parsing, so both are reset on
            // success, on failure and on a null reply alike.
            handler.sendEmptyMessage(102);
            operateLimitFlag = false;
            cameraPath = "";
            if (publisResult != null && !"".equals(publisResult)) {
                // Code 1 means the question was published; the new question ID is taken from the
                // first entry of data.Rows.
                if ("1".equals(publisResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) publisResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    if (list.size() > 0) {
                        String pid = StringUtils.toString(list.get(0).get("pid"));
                        // In the paper flow the new question is also saved locally through
                        // commonBiz.addRecord, with the user's nickname and the stem, and then
                        // sent to the paper by loadData(pid).
                        if (frompage == 1) {
                            IkQuestion obj = new IkQuestion();
                            obj.setId(pid);
                            obj.setUserNickname(biz.getUserName());
                            obj.setTitle(title);
                            commonBiz.addRecord(obj, biz.getUcode());

                            loadData(pid); //并入试卷
                        }
                    }

                    // Result 4097 is set on every successful publish, even when Rows is empty, and
                    // then the screen closes.
                    setResult(4097);
                    Tools.showInfo(this, "发布成功");
                    finish();
                } else {
                    Tools.showInfo(context, "发布失败");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 处理拍照、相册返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String sdpath;
            // Camera shot: the photo was written to cameraPath, so that path is passed to the crop
            // screen.
            if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {  //照相回来
                Intent pictureintent = new Intent(PublishQuestionActivity.this, CropImageActivity.class);
                pictureintent.putExtra("maintainAspectRatio", false); //不按比例剪切
                pictureintent.putExtra("path", cameraPath);
                startActivityForResult(pictureintent, FLAG_REQ_CUT_IMAGE);
            } else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) { //相册回来
                Uri uri = null;
                sdpath = "";
                // A content URI with an authority is resolved to a file path through the
                // MediaStore DATA column; a URI without one is taken directly as a file path.
                if (data != null) {
                    uri = data.getData();
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        if (cursor == null) {
                            Tools.showInfo(context, R.string.no_find_image);
                            return;
                        }
                        cursor.moveToFirst();
                        sdpath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                    } else {
                        sdpath = uri.getPath();
                    }
                }
                // The crop screen is started even when no path was found, with an empty path.
                Intent pictureintent = new Intent(PublishQuestionActivity.this, CropImageActivity.class);
                pictureintent.putExtra("maintainAspectRatio", false); //不按比例剪切
                pictureintent.putExtra("path", sdpath);
                startActivityForResult(pictureintent, FLAG_REQ_CUT_IMAGE);
            } else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) { //裁剪回来
                // Keeps the old path if the crop screen returns none, then shows the image as a
                // file URI with the rounded options.
                if (data.getStringExtra("path") != null) {
                    path = data.getStringExtra("path");
                }
                imageLoader.displayImage("file:///" + path, ivIcon, options);
            } else if (requestCode == 4097 && data != null) { //选取分类
                Bundle bundle = data.getBundleExtra("initValues");
                if (bundle != null) {
                    if (bundle.containsKey("pcode")) {
                        pcode = bundle.getString("pcode");
                    }
                    if (bundle.containsKey("pname")) {
                        pname = bundle.getString("pname");
                        tvPcode.setText(pname);
                    }
                    if (bundle.containsKey("ccode")) {
                        ccode = bundle.getString("ccode");
                    }
                    if (bundle.containsKey("cname")) {
                        cname = bundle.getString("cname");
                        tvCcode.setText(cname);
                        tvCcode.setTextColor(getResources().getColor(R.color.color_666666));
                    }
                }
            } else if (requestCode == 4098 && data != null) { //选取社团
                Bundle bundle = data.getBundleExtra("initValues");
                if (bundle != null) {
                    if (bundle.containsKey("clubs")) {
                        selected = (ArrayList) bundle.getSerializable("clubs");
                    }
                    adapter.updateData(selected);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * The action sheet style is set as the activity theme before the sheet is built.
     */
    private void showActionSheet() {
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 opens the gallery with ACTION_PICK for any image type. Index 1
                        // picks a new file path, asks the camera to write to it through
                        // EXTRA_OUTPUT, and waits for FLAG_REQ_CAMERA.
                        switch (index) {
                            case 0:
                                //调用图库
                                Intent intentAlbum = new Intent();
                                intentAlbum.setAction(Intent.ACTION_PICK);
                                intentAlbum.setType("image/*");
                                startActivityForResult(intentAlbum, FLAG_REQ_CHOOSE_IMAGE);
                                break;
                            case 1:
                                //调用照相
                                cameraPath = FileManager.getImagePath(context);
                                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intentCamera.putExtra("orientation", 0);
                                Uri u = Uri.fromFile(new File(cameraPath));
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                startActivityForResult(intentCamera, FLAG_REQ_CAMERA);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Created on the main thread during construction, so it handles the replies posted from the
     * worker and HTTP callbacks there, along with the dialog messages. Exceptions from parsing are
     * passed to ExceptionUtil.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_PUBLISH_QUESTION_RESULT_HANDLE:
                        // The reply object is cast to a map. A null reply is still passed on, so
                        // the parser can show the network message.
                        publisResult = (Map<String, Object>) msg.obj;
                        if (publisResult != null) {
                            LogUtil.i(TAG, publisResult.toString());
                        }
                        publishResultHandle();
                        break;
                    case REQUEST_RECORD_RESULT_HANDLE:
                        recordResult = (Map<String, Object>) msg.obj;
                        if (recordResult != null) {
                            LogUtil.i(TAG, recordResult.toString());
                        }
                        recordResultHandle();
                        break;
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }

    };
}
