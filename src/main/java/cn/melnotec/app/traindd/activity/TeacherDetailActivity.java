/*
 * Shows one teacher's profile screen. The teacher id (raidersid) comes from the launching intent's
 * "initValues" bundle. A GET request fetches the profile, and its callback posts the parsed result
 * to the handler, which fills the title, description and avatar. A two-page ViewPager built with
 * the same id holds the teacher's topic list and answer list, and two tab labels switch pages
 * while changeBg keeps their styling in step. Other buttons open sharing, the teacher's personal
 * page, a question form and the club page, and a returned result code refreshes the answer list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
import cn.melnotec.app.traindd.fragment.AnwserListFragment;
import cn.melnotec.app.traindd.fragment.HisTopicListFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherDetailActivity extends BaseBackActivity {

    private static final String TAG = "TeacherDetailActivity";
    /**
     * Avatar display settings built in setData: memory and disk caching, and corners rounded by
     * 75dp converted to pixels for the current screen density.
     */
    private DisplayImageOptions options;
    private HisTopicListFragment hisTopicListFragment;
    private AnwserListFragment anwserListFragment;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.ll_search_comment)
    private LinearLayout ll_search_comment;
    @ViewInject(R.id.ll_publish_comment)
    private LinearLayout ll_publish_comment;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.pager)
    private ViewPager mViewPager;
    /**
     * Index of the selected pager page: 0 is the topic list and 1 is the answer list, matching the
     * order in createFragments.
     */
    private int currentPosition;
    private DialogLoad progressDialog;
    /**
     * Passed to MyHttpRequestCallBack as the message code, so the profile response arrives in the
     * handler under this case.
     */
    private static final int REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE = 2;
    /**
     * Parsed profile response, read as code, then data.Rows, then each row's USERINFO map.
     */
    private Map<String, Object> experienceDetailResult;
    @ViewInject(R.id.tv_he_topic)
    private TextView tvHeTopic;
    @ViewInject(R.id.tv_anwser)
    private TextView tvHeAnwser;
    @ViewInject(R.id.tv_desc)
    private TextView tvDesc;
    @ViewInject(R.id.iv_my_icon)
    private ImageView ivUser;
    /**
     * These five fields stay null until a response is parsed, so the share and click handlers use
     * whatever the last parsed row set.
     */
    private String icon;
    private String clubid;
    private String ucode;
    private String nickname;
    private String descript;

    /**
     * Teacher's user id, sent as "userid" in the profile request, copied into both fragments'
     * arguments, and reused in the share URL and the question form.
     */
    private String raidersid;
    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * which lets the response handling touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE:
                        experienceDetailResult = (Map<String, Object>) msg.obj;
                        if (experienceDetailResult != null) {
                            LogUtil.i(TAG, "导师" + experienceDetailResult.toString());
                        }

                        // Runs even when msg.obj is null; experienceDetailResultHandle then skips
                        // parsing.
                        experienceDetailResultHandle();

                        break;

                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setData and addListeners use the layout's views, so they run only after setContentView
        // and init.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_teacher_detail);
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
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(R.drawable.btn_share3);

            progressDialog = new DialogLoad(context);
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default)
                    .showImageForEmptyUri(R.drawable.usericon_default2)
                    .showImageOnFail(R.drawable.usericon_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 75.0F)))
                    .build();

            // If the intent has no "initValues" bundle, containsKey throws on null and the catch
            // skips the rest of setData, so no request is sent and no pager is built.
            Bundle bundle = getIntent().getBundleExtra("initValues");

            if (bundle.containsKey("raidersid")) {
                raidersid = bundle.getString("raidersid");
            }

            // raidersid must be read before this call and before createFragments, because both
            // copy it.
            loadData();


            // Styles the topic tab as selected to match the pager, which starts on page 0.
            currentPosition = 0;
            changeBg(currentPosition);
            List<Fragment> list = createFragments();
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), list, null);
            mViewPager.setAdapter(viewPagerAdapter);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void loadData() {

        HttpUtils http = new HttpUtils();
        // 101: show the loading dialog
        handler.sendEmptyMessage(101);
        // Cached GET responses for this client expire after 1000 ms, so reopening the screen soon
        // after fetches again.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("userid", raidersid);
        LogUtil.i(TAG, "raidersid用户id---" + raidersid);
        // Asynchronous request; the callback delivers the result to the handler with what = 2.
        http.send(HttpRequest.HttpMethod.GET,
                RequestConstant.baseUrl + "grow/getAdvisorInfo.do", params,
                new MyHttpRequestCallBack(handler, REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE));
    }

    @Override
    protected void addListeners() {
        try {
            btnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String shareImage = RequestConstant.baseUrl
                            + "views/default/images/share/experience.jpg";
                    String shareTitle = nickname + "导师";

                    // Appends query parameters to teacherUrl; for raidersid "42" the link ends in
                    // "&userid=42&fromapp=1".
                    String shareurl = RequestConstant.teacherUrl
                            + "&userid=" + raidersid
                            + "&fromapp=" + "1";
                    String shareText = "有问必答 ，" + nickname + "导师为您排疑解惑";
                    ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage,
                            shareurl, false, ShareFlagEnum.RISE_KNOWLEDGE);

                }
            });
            ivUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ucode", ucode);
                    enterPage(HisCenterActivity.class, bundle);
                }
            });
            ll_search_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("frompage", 2);
                    // The result of this form returns through onActivityResult, where result code
                    // 4099 refreshes the answer list.
                    bundle.putString("raidersid", raidersid);

                    // request code for asking this teacher a question
                    enterPageForResult(PublishQaAndExperienceActivity.class, bundle, 4097);
                }
            });
            ll_publish_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Club clubInfo = new Club();
                    // Only the club id is set; ClubDetailActivity receives a Club with every other
                    // field left unset.
                    clubInfo.setClubId(clubid);
                    bundle.putSerializable("clubInfo", clubInfo);
                    enterPage(ClubDetailActivity.class, bundle);
                }
            });

            btnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    changeBg(currentPosition);
                    // Swipe-back is enabled only on the first page, so horizontal drags on the
                    // answer page move the pager instead of closing the screen.
                    if (currentPosition == 0)
                        setSwipeBackEnable(true);
                    else
                        setSwipeBackEnable(false);
                    LogUtil.i(TAG, "mViewPager---");
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            tvHeTopic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(0);
                }
            });
            tvHeAnwser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(1);
                    LogUtil.i(TAG, "问答oncleock---");
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Builds the pager pages; their list order fixes the indexes that the tab click handlers,
     * changeBg and onPageSelected rely on.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();

        hisTopicListFragment = new HisTopicListFragment();
        Bundle hisTopicBundle = new Bundle();
        hisTopicBundle.putString("userid", raidersid);
        hisTopicListFragment.setArguments(hisTopicBundle);
        fragments.add(hisTopicListFragment);

        anwserListFragment = new AnwserListFragment();
        Bundle bundle = new Bundle();
        // Only the answer fragment gets frompage 1; both fragments get the teacher id as "userid".
        bundle.putInt("frompage", 1);
        bundle.putString("userid", raidersid);
        anwserListFragment.setArguments(bundle);
        fragments.add(anwserListFragment);

        return fragments;
    }

    /**
     * Position 0 highlights the topic tab; any other position highlights the answer tab.
     */
    public void changeBg(int position) {
        if (position == 0) {
            tvHeTopic.setBackgroundResource(R.drawable.tab_onfocused);
            tvHeTopic.setTextColor(getResources().getColor(
                    R.color.color_header_bg));
            tvHeAnwser.setBackgroundResource(R.drawable.tab_unfocused);
            tvHeAnwser.setTextColor(getResources().getColor(R.color.color_333333));
            LogUtil.i(TAG, "话题-----");
        } else {
            tvHeAnwser.setBackgroundResource(R.drawable.tab_onfocused);
            tvHeAnwser.setTextColor(getResources().getColor(
                    R.color.color_header_bg));
            tvHeTopic.setBackgroundResource(R.drawable.tab_unfocused);
            tvHeTopic.setTextColor(getResources().getColor(R.color.color_333333));
            LogUtil.i(TAG, "问答---");
        }
    }

    private void experienceDetailResultHandle() {
        try {
            // 102: dismiss the loading dialog
            handler.sendEmptyMessage(102);
            // On a null result nothing is updated, and the views keep whatever text and image they
            // already show.
            if (null == experienceDetailResult || "".equals(experienceDetailResult)) {

            } else {
                // The code is compared as the string "1", so a numeric 1 in the map would not
                // match and nothing would be shown.
                if ("1".equals(experienceDetailResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) experienceDetailResult.get("data");
                    List<Map<String, Object>> Rows = (List<Map<String, Object>>) data.get("Rows");
                    // Each row overwrites the fields and refreshes the views, so with two rows the
                    // second row's values remain; an empty Rows list changes nothing.
                    for (int i = 0; i < Rows.size(); i++) {
                        Map userInfoMap = (Map<String, Object>) Rows.get(i).get("USERINFO");
                        clubid = StringUtils.toString(userInfoMap.get("clubid"));
                        ucode = StringUtils.toString(userInfoMap.get("ucode"));
                        icon = StringUtils.toString(userInfoMap.get("icon"));
                        nickname = StringUtils.toString(userInfoMap.get("nickname"));
                        descript = StringUtils.toString(userInfoMap.get("jbrz"));
                        showView();
                    }
                }

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Empty nickname or description leaves the current text in place, while the icon is always
     * passed on, so an empty URL shows usericon_default2 per the display options.
     */
    private void showView() {
        if (!StringUtils.isEmpty(nickname)) {
            tvTitle.setText(nickname);
        }
        if (!StringUtils.isEmpty(descript)) {
            tvDesc.setText(descript);
        }
        imageLoader.displayImage(
                icon, ivUser, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so 4099 refreshes answers whatever request code started
        // the child screen.
        super.onActivityResult(requestCode, resultCode, data);
        // result code returned after a question was published
        if (resultCode == 4099) {
            anwserListFragment.updateData();
        }
    }
}
