/*
 * Shows a leaderboard screen. setData reads the launch bundle, picks a title, maps the "rank"
 * value to an opttype code and an object id, and embeds a RankFragment for the list itself. When
 * the user has a ucode, loadData requests that user's own rank. The callback posts to handler,
 * which stores the reply in rankResult and calls rankResultHandle; that passes the first row to
 * showView to fill the "my rank" bar. The bar starts hidden and becomes visible only when a row
 * with non-empty sunnum and urank arrives. Tapping the bar opens HisCenterActivity for the current
 * user.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.RankFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 开课啦：排行榜
 *
 */

public class RankListActivity extends BaseBackActivity {
    private static final String TAG = "RankListActivity";
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.iv_myrank)
    private ImageView ivMyRank;//一、二、三名
    @ViewInject(R.id.tv_myrank)
    private TextView tvMyRank;//用户的名次
    @ViewInject(R.id.iv_myrank_usericon)
    private ImageView ivUserIcon;//用户的头像
    @ViewInject(R.id.tv_myrank_username)
    private TextView tvUserName;//用户名
    @ViewInject(R.id.tv_myrank_userscore)
    private TextView tvUserScore;//用户积分


    @ViewInject(R.id.ll_myrank)
    private LinearLayout llMyRank;

    /**
     * Set in setData from rank: "clubRank" gives "4", "categoryRank" gives "5", and any other
     * value, including no rank at all, gives "6".
     */
    private String opttype;//排行榜类型：4班级，5类别，6课堂
    private String catecode;//分类简码
    private String clubsid;//班级sid
    private String paperid;//课堂id
    /**
     * Id sent as the objid query parameter, copied from clubsid, catecode or paperid to match
     * opttype; stays null if the bundle lacked that key.
     */
    private String objid;
    private String cname;//类别的名字
    private String testName;//课堂的名字
    /**
     * Compared only against "clubRank" and "categoryRank"; anything else falls through to the
     * lesson leaderboard.
     */
    private String rank;//从那跳过来的
    private String clubName;//班级的名字
    /**
     * Rebuilt on every showView call.
     */
    DisplayImageOptions options;
    /**
     * First row of the latest successful rank reply.
     */
    private Map<String, Object> item;


    /**
     * Raw reply map stored by handler before rankResultHandle reads it; null when the callback
     * delivered no object.
     */
    private Map<String, Object> rankResult;
    private RankFragment rankFragment;

    /**
     * Used as msg.what by MyHttpRequestCallBack and matched in handler, so both sides must use
     * this same value.
     */
    public static final int REQUEST_MYRANK_RESULT_HANDLE = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_rank_list);
            init();//第一步必须调用
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // Without a bundle every field stays null: the title falls back to "排行榜", opttype
            // becomes "6" with a null objid, and the fragment gets null arguments.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("rank")) {
                    rank = bundle.getString("rank");
                }
                if (bundle.containsKey("clubName")) {
                    clubName = bundle.getString("clubName");
                }
                if (bundle.containsKey("clubsid")) {
                    clubsid = bundle.getString("clubsid");
                }
                if (bundle.containsKey("catecode")) {
                    catecode = bundle.getString("catecode");
                }
                if (bundle.containsKey("cname")) {
                    cname = bundle.getString("cname");
                }
                if (bundle.containsKey("paperid")) {
                    paperid = bundle.getString("paperid");
                }
                if (bundle.containsKey("testName")) {
                    testName = bundle.getString("testName");
                }
            }
            // Title priority is club, then category, then lesson, so a bundle carrying both
            // clubName and cname shows the club name.
            if (!StringUtils.isEmpty(clubName)) {
                tvTitle.setText(clubName + "排行榜");
            } else if (!StringUtils.isEmpty(cname)) {
                tvTitle.setText(cname + "排行榜");
            } else if (!StringUtils.isEmpty(testName)) {
                tvTitle.setText(testName + "排行榜");
            } else {
                tvTitle.setText("排行榜");
            }
            // Hidden until a usable rank row arrives in showView.
            llMyRank.setVisibility(View.GONE);
            // Example: rank "categoryRank" with catecode "A1" gives opttype "5" and objid "A1".
            if ("clubRank".equals(rank)) {
                opttype = "4";
                objid = clubsid;
            } else if ("categoryRank".equals(rank)) {
                opttype = "5";
                objid = catecode;
            } else {
                opttype = "6";
                objid = paperid;
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            rankFragment = new RankFragment();
            // The fragment receives the same bundle this activity read, so it sees the same keys.
            rankFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fl_rank, rankFragment);
            fragmentTransaction.commit();
            // With no user code there is no personal rank to fetch, so no request is sent and the
            // bar stays hidden.
            if (StringUtils.isEmpty(biz.getUcode())) {
                llMyRank.setVisibility(View.GONE);
            } else {
                loadData();
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        HttpUtils http = new HttpUtils();
        // A 1000 ms cache expiry, so an identical GET repeated within a second may be served from
        // the xUtils cache.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("ucode", biz.getUcode());
        params.addQueryStringParameter("opttype", opttype);
        // setData always leaves opttype at "4", "5" or "6" before calling loadData, so objid is
        // added on every request, even when it is null.
        if ("4".equals(opttype) || "5".equals(opttype) || "6".equals(opttype)) {
            params.addQueryStringParameter("objid", objid);
        }
        // The reply reaches handler on the UI thread, tagged with REQUEST_MYRANK_RESULT_HANDLE.
        http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_MYRANK, params,
                new MyHttpRequestCallBack(handler, REQUEST_MYRANK_RESULT_HANDLE));
    }

    protected void rankResultHandle() {
        try {
            // A null reply leaves the bar hidden.
            if (rankResult == null || "".equals(rankResult)) {
                llMyRank.setVisibility(View.GONE);
            } else {
                // Only code "1" is acted on; any other code leaves the bar in its hidden starting
                // state.
                if ("1".equals(rankResult.get("code"))) {
                    // Expects data to be a map holding a Rows list; if either is absent, the
                    // exception goes to ExceptionUtil.handle and the bar stays hidden.
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) rankResult
                            .get("data")).get("Rows");
                    // An empty Rows list changes nothing, so the bar stays hidden.
                    if (list.size() > 0) {
                        item = list.get(0);
                        showView(item);
                    }
                }

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void showView(Map<String, Object> item) {
        // Both keys must be present and non-empty, otherwise the bar is hidden and nothing else is
        // filled.
        if (!item.containsKey("sunnum") || !item.containsKey("urank")) {
            llMyRank.setVisibility(View.GONE);
            return;
        }
        if ("".equals(item.get("sunnum")) || "".equals(item.get("urank"))){
            llMyRank.setVisibility(View.GONE);
            return;
        }
        llMyRank.setVisibility(View.VISIBLE);
        String myRank = StringUtils.toString(item.get("urank"));
        // usicon is the avatar URL handed to the image loader below.
        String myIvRank = StringUtils.toString(item.get("usicon"));
        // Ranks 1 to 3 show a medal image and hide the text; any other rank shows as text. For
        // example, urank "12" shows the text "12" with the image hidden.
        if (myRank.equals("1")) {
            ivMyRank.setBackgroundResource(R.drawable.iv_rank1);
            ivMyRank.setVisibility(View.VISIBLE);
            tvMyRank.setVisibility(View.GONE);
        } else if (myRank.equals("2")) {
            ivMyRank.setBackgroundResource(R.drawable.iv_rank2);
            ivMyRank.setVisibility(View.VISIBLE);
            tvMyRank.setVisibility(View.GONE);
        } else if (myRank.equals("3")) {
            ivMyRank.setBackgroundResource(R.drawable.iv_rank3);
            ivMyRank.setVisibility(View.VISIBLE);
            tvMyRank.setVisibility(View.GONE);
        } else {
            tvMyRank.setText(myRank);
            tvMyRank.setVisibility(View.VISIBLE);
            ivMyRank.setVisibility(View.GONE);
        }
        // The default avatar is used for an empty URL, while loading and on failure; the corner
        // radius is 65 dp converted to pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnLoading(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,65)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        imageLoader.displayImage(myIvRank, ivUserIcon, options);
        tvUserName.setText(StringUtils.toString(item.get("nickname")));
        // Shows sunnum with a 分 suffix; for example, sunnum 80 is shown as "80分".
        if ("3".equals(opttype)) {
            tvUserScore.setText(StringUtils.toString(item.get("sunnum")) + "分");
        } else {
            tvUserScore.setText(StringUtils.toString(item.get("sunnum")) + "分");
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Opens HisCenterActivity with the logged-in user's own ucode.
            llMyRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ucode", biz.getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_MYRANK_RESULT_HANDLE:
                        // Stored in the field first, because rankResultHandle reads rankResult
                        // rather than taking a parameter.
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, rankResult.toString());
                        }
                        rankResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

}
