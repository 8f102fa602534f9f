/*
 * Shows today's ranking and the current user's own rank. setData reads page, type and ccode from
 * the arguments, hides the my-rank row, and embeds a RankFragment in fl_rank. It passes that child
 * the same arguments plus "rank" = "todayRank". If the user has a ucode, loadData requests that
 * user's rank, and the response goes through handler to rankResultHandle. That method passes the
 * first returned row to showView, which fills and reveals the row. Tapping the row opens the
 * current user's center page.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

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
 * 今日排行fragment
 */
public class TodayRankListFragment extends BaseFragment {
    private static final String TAG = "TodayRankListFragment";

    /**
     * 请求小组排名
     **/
    public static final int REQUEST_CLUBRANK_RESULT_HANDLE = 10;
    /**
     * 请求我的排名
     **/
    public static final int REQUEST_MYRANK_RESULT_HANDLE = 11;

    @ViewInject(R.id.iv_myrank)
    private ImageView ivMyRank;
    @ViewInject(R.id.iv_myrank_usericon)
    private ImageView ivUserIcon;
    @ViewInject(R.id.tv_myrank)
    private TextView tvMyRank;
    @ViewInject(R.id.tv_myrank_username)
    private TextView tvUserName;
    @ViewInject(R.id.tv_myrank_userscore)
    private TextView tvUserScore;
    /**
     * 我的排行数据集
     **/
    private Map<String, Object> rankResult;

    /**
     * 标示当前显示的页面
     **/
    private int page;
    private String opttype;
    /**
     * First row of the latest my-rank response, the one showView renders.
     */
    private Map<String, Object> item;
    private String rank;
    /**
     * 我的头像地址
     **/
    private String myIvRank;
    private RankFragment rankFragment;

    @ViewInject(R.id.ll_myrank)
    private LinearLayout llMyRank;

    //设置用户头像展示方式
    DisplayImageOptions options;
    /**
     * 标识页面的类型
     */
    private int type;
    /**
     * Sent as the objid query parameter in both branches of loadData.
     */
    private String ccode;

    /**
     * This method will be invoked when loading a fragment.
     * It is fragment's lifecycle.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate first, then init, setData and addListeners: setData uses llMyRank and
            // addListeners attaches a click listener to it.
            thisView = inflater.inflate(R.layout.fragment_rank_list, container,
                    false);
            init();//成员初始化
            setData();//数据的加载
            addListeners();//监听设置
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
        return thisView;
    }

    @Override
    protected void setData() {
        try {
            Bundle bundleArguments = this.getArguments();
            if (null != bundleArguments) {
                // Missing keys leave page and type at 0 and ccode null; type 0 selects the general
                // rank endpoint in loadData.
                if (bundleArguments.containsKey("page")) {
                    page = bundleArguments.getInt("page");
                }
                if (bundleArguments.containsKey("type")) {
                    type = bundleArguments.getInt("type");
                }
                if (bundleArguments.containsKey("ccode")) {
                    ccode = bundleArguments.getString("ccode");
                }
            }

            //初始化我的排名不可见
            llMyRank.setVisibility(View.GONE);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            RankFragment rankFragment = new RankFragment();
            // The same arguments bundle is given to the child with "rank" added, so RankFragment
            // also receives page, type and ccode.
            bundleArguments.putString("rank", "todayRank");
            rankFragment.setArguments(bundleArguments);
            // The child is added only when fl_rank is empty, so a recreated view does not get a
            // second RankFragment; the transaction is committed in either case.
            if (getChildFragmentManager().findFragmentById(R.id.fl_rank) == null) {
                transaction.add(R.id.fl_rank, rankFragment);
            }
            transaction.commit();

            // Without a user code no request is made and the my-rank row stays hidden.
            if (StringUtils.isEmpty(biz.getUcode())) {
                llMyRank.setVisibility(View.GONE);
            } else {
                loadData();
            }
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);

        RequestParams params = RequestUtils.getRequestParams();

        params.addQueryStringParameter("objid", ccode);
        /**小组排行**/
        if (type == 1) {
            // type 1 asks the club rank endpoint for this user's rank, with opttype "1".
            params.addQueryStringParameter("ucode", biz.getUcode());
            params.addQueryStringParameter("opttype", "1");
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_MYRANK, params, new MyHttpRequestCallBack(handler, REQUEST_MYRANK_RESULT_HANDLE));
        } else {
            params.addQueryStringParameter("ucode", biz.getUcode());
            params.addQueryStringParameter("opttype", String.valueOf("1"));
            // On the general endpoint, page 2 also sends type "1"; other pages omit that
            // parameter.
            if (page == 2) {
                params.addQueryStringParameter("type", String.valueOf("1"));
            }
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_MYRANK, params, new MyHttpRequestCallBack(handler, REQUEST_MYRANK_RESULT_HANDLE));
        }
    }

    @Override
    protected void addListeners() {
        try {
            llMyRank.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Always opens the current user's own page, not the user of any listed row.
                    bundle.putString("ucode", biz.getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }
            });
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    /** 我的排行数据返回 **/
                    case REQUEST_MYRANK_RESULT_HANDLE:
                        rankResult = (Map<String, Object>) msg.obj;
                        if (null != rankResult) {
                            LogUtil.i(TAG, rankResult.toString());
                        }
                        rankResultHandle();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ExceptionUtil.handle(ex);
            }
        }
    };

    /**
     * 执行完我的排行请求数据后的处理
     */
    @SuppressWarnings("unchecked")
    protected void rankResultHandle() {
        try {
            // A null response hides the row; a code other than "1" leaves the row as it was, which
            // is hidden unless an earlier response showed it.
            if (null != rankResult && !"".equals(rankResult)) {
                Object resultCode = rankResult.get("code");
                /** 成功返回数据 **/
                if ("1".equals(resultCode)) {
                    Map<String, Object> resultData = (Map<String, Object>) rankResult.get("data");
                    List<Map<String, Object>> rankList = (List<Map<String, Object>>) resultData.get("Rows");
                    // Only the first row is used, and an empty list leaves the row unchanged.
                    if (rankList.size() > 0) {
                        item = rankList.get(0);
                        showView(item);
                    }
                }
            } else {
                llMyRank.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private void showView(Map<String, Object> map) {
        // The row is shown only when both sunnum and urank are present and neither is an empty
        // string; otherwise it is hidden.
        if (map.containsKey("sunnum") && map.containsKey("urank")) {
            if (!"".equals(map.get("sunnum")) && !"".equals(map.get("urank"))) {
                llMyRank.setVisibility(View.VISIBLE);
                String myRank = StringUtils.toString(map.get("urank"));
                myIvRank = StringUtils.toString(map.get("uicon"));
                // Club ranking (type 1) reads the avatar from icon instead of uicon.
                if (type == 1) {
                    myIvRank = StringUtils.toString(map.get("icon"));
                }
                // The rank is compared as text: "1", "2" and "3" show a medal image and hide the
                // number, while any other rank, such as "7", shows as text with the image hidden.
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


                // Options are rebuilt on each call: the default avatar is used for an empty URL,
                // while loading and on failure, and a 65 dp radius converted to pixels gives the
                // rounded corners.
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.usericon_default2)
                        .showImageOnLoading(R.drawable.usericon_default2)
                        .showImageOnFail(R.drawable.usericon_default2)
                        .cacheInMemory(true)
                        .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65)))
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
                imageLoader.displayImage(myIvRank, ivUserIcon, options);
                tvUserName.setText(StringUtils.toString(map.get("nickname")));
                // The score is shown with the unit 分 appended.
                tvUserScore.setText(StringUtils.toString(map.get("sunnum")) + "分");
            } else {
                llMyRank.setVisibility(View.GONE);
            }
        } else {
            llMyRank.setVisibility(View.GONE);
        }
    }
}
