/*
 * Registration screen with two tabs, phone and email. Each tab is a RegisterFragment that differs
 * only by its "type" argument, 1 or 2. setData builds the fragments, gives them with TITLES to a
 * TabViewPagerAdapter, and binds the tab strip to the pager together with the swipe-back layout.
 * The back button finishes the activity.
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
import cn.melnotec.app.traindd.fragment.RegisterFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseBackActivity {
    private static final String TAG = "RegisterActivity";
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tabs_register)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.pager_register)
    private ViewPager pager;
    /**
     * Kept as fields so both pages stay reachable after creation.
     */
    private RegisterFragment registerFragment1;
    private RegisterFragment registerFragment2;
    private TabViewPagerAdapter viewPagerAdapter;

    /**
     * Order must match createFragments: index 0 is the phone page (type 1), index 1 the email page
     * (type 2).
     */
    private final String[] TITLES = {"手机注册", "邮箱注册"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_register);
            // setData and addListeners use the annotated view fields, so they run after init.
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
            tvTitle.setText(R.string.register);
            List<Fragment> list = createFragments();
            SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
            // The adapter pairs each fragment with the title at the same index in TITLES.
            viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), list, TITLES);
            pager.setAdapter(viewPagerAdapter);
            // The adapter is attached to the pager before the strip is bound to it.
            tabs.setViewPager(pager,swipeBackLayout);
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
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }


    /**
     * 创建手机注册(type 1)与邮箱注册(type 2)两个页面
     */
    private List<Fragment> createFragments() {
        Bundle bundle1 = new Bundle();
        // Type 1 marks the phone page; the email page below uses type 2.
        bundle1.putInt("type", 1);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        registerFragment1 = new RegisterFragment();
        registerFragment1.setArguments(bundle1);
        fragmentList.add(registerFragment1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        registerFragment2 = new RegisterFragment();
        registerFragment2.setArguments(bundle2);
        fragmentList.add(registerFragment2);

        return fragmentList;
    }

}
