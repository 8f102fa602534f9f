/*
 * Shows knowledge rankings as swipeable tabs. setData reads page, type and ccode from the
 * "initValues" bundle, picks the title and tab set by type, builds the rank fragments and binds
 * them to a ViewPager with a PagerSlidingTabStrip. A type of 1 gives team rankings with three
 * tabs: today, total and contribution. Any other value gives personal rankings with only the first
 * two. Each rank fragment receives the same page, type and ccode as arguments.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.ContributionRankListFragment;
import cn.melnotec.app.traindd.fragment.TodayRankListFragment;
import cn.melnotec.app.traindd.fragment.TotalRankListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Classname:IKRankActivity
 * 知识排行 fragment Activity
 */
public class IKRankActivity extends BaseBackActivity {
    private static final String TAG = "IKRankActivity";
    @ViewInject(R.id.pager_ikrank)
    private ViewPager pager;
    @ViewInject(R.id.tabs_ikrank)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    private TabViewPagerAdapter viewPagerAdapter;
    private TodayRankListFragment todayRankListFragment;
    private TotalRankListFragment totalRankListFragment;
    private ContributionRankListFragment contributionRankListFragment;
    /**
     * Tab titles for type 1. Their count and order must match the fragments that createFragments
     * returns for that type.
     */
    private final String[] TITLES1 = {"今日排行榜", "总排行榜", "贡献排行榜"};
    /**
     * Tab titles for every other type: two entries matching the today and total fragments.
     */
    private final String[] TITLES2 = {"今日排行榜", "总排行榜"};
    /**
     * page and type stay 0 when the bundle lacks them, so a missing type selects the personal,
     * two-tab layout.
     */
    private int page;
    private int type;
    private String ccode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ik_rank);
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
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("page")) {
                    page = bundle.getInt("page");
                }
                if (bundle.containsKey("type")) {
                    type = bundle.getInt("type");
                }
                // Read without a key check, so it is null when absent and reaches the fragments as
                // null.
                ccode = bundle.getString("ccode");
            }
            LogUtil.i(TAG, "TYPE---" + type);
            if (type == 1) {
                tvTitle.setText(R.string.knowledge_rank_team);
            } else {
                tvTitle.setText(R.string.knowledge_rank_person);
            }
            // This must run after the bundle is parsed, because it copies page, type and ccode
            // into the fragment arguments.
            List<Fragment> list = createFragments();
            SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
            // For example, type 1 gives three fragments with TITLES1 and type 0 gives two
            // fragments with TITLES2, so every tab gets a title.
            if (type == 1) {
                viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), list, TITLES1);
            } else {
                viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), list, TITLES2);
            }
            pager.setAdapter(viewPagerAdapter);
            // The screen always opens on the today tab; page is only forwarded to the fragments.
            pager.setCurrentItem(0);
            // The swipe-back layout is handed to the tab strip together with the pager.
            tabs.setViewPager(pager, swipeBackLayout);
            tabs.setTextSize(16);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        todayRankListFragment = new TodayRankListFragment();
        totalRankListFragment = new TotalRankListFragment();
        // A single Bundle instance serves as the arguments for every rank fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putInt("type", type);
        bundle.putString("ccode", ccode);
        todayRankListFragment.setArguments(bundle);
        totalRankListFragment.setArguments(bundle);
        fragments.add(todayRankListFragment);
        fragments.add(totalRankListFragment);
        // The contribution fragment is built and given arguments for every type, but it is added
        // to the list only when type is 1.
        contributionRankListFragment = new ContributionRankListFragment();
        contributionRankListFragment.setArguments(bundle);
        if (type == 1) {
            fragments.add(contributionRankListFragment);
        }
        return fragments;
    }
}
