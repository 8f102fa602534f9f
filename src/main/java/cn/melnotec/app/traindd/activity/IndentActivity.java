/*
 * Shows the user's payments as two swipeable tabs, paid first and then unpaid, backed by
 * PaidListFragment and NoPayListFragment in a ViewPager with a PagerSlidingTabStrip. setData sets
 * the title, turns the right button into a text button for the invoice screen and builds the tabs.
 * addListeners wires the back and invoice navigation.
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
import cn.melnotec.app.traindd.fragment.NoPayListFragment;
import cn.melnotec.app.traindd.fragment.PaidListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我的支付
 */
public class IndentActivity extends BaseBackActivity {
    private static final String TAG = "IndentActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.pager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tabs_indent)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    private TabViewPagerAdapter viewPagerAdapter;
    private PaidListFragment paidListFragment;
    private NoPayListFragment noPayFragment;

    /**
     * Titles are matched to fragments by position, so their order must follow createFragments.
     */
    private final String[] TITLES = {"已支付", "未支付"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_indent);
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
            tvTitle.setText(R.string.pay_my);
            btnRight.setVisibility(View.VISIBLE);
            // A resource id of 0 clears the background, so the button shows only its text.
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.invoice_my_title);
            List<Fragment> list = createFragments();
            SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
            // The adapter pairs list and TITLES by index: page 0 is the paid list and page 1 the
            // unpaid list.
            viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(),list,TITLES);
            mViewPager.setAdapter(viewPagerAdapter);
            // The swipe-back layout is handed to the strip together with the pager.
            tabs.setViewPager(mViewPager, swipeBackLayout);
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
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    // InvoiceActivity receives this one-entry bundle, whose key and value are both
                    // "editer".
                    bundle.putString("editer", "editer");
                    enterPage(
                            InvoiceActivity.class,
                            bundle
                    );
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Builds a new list on each call. The order of the adds decides which tab shows which
     * fragment.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        paidListFragment = new PaidListFragment();
        fragments.add(paidListFragment);
        noPayFragment = new NoPayListFragment();
        fragments.add(noPayFragment);
        return fragments;
    }
}
