/*
 * Shows a two-tab pager of questions and answers for the user code in the intent's "initValues"
 * bundle. When that code is the logged-in user's, the tabs use the "my" titles and a publish
 * button is shown; otherwise the "TA" titles are used and the button is hidden. Both fragments are
 * built with the same arguments, and tab changes retitle the screen to match. Publishing opens
 * another activity with request code 4097, and its result is forwarded to the question fragment so
 * that list can respond.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.AnswerListFragment;
import cn.melnotec.app.traindd.fragment.QuestionListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我的问答
 */
public class MyAndHeQaActivity extends BaseBackActivity {

    private static final String TAG = "MyAndHeQaActivity";

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.tabs_qa)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.pager_qa)
    private ViewPager pager;
    /**
     * Title order must match createFragments: index 0 is the question list, index 1 the answer
     * list.
     */
    private final String[] MY_TITLES = {"我的提问", "我的回答"};
    private final String[] HE_TITLES = {"TA的提问", "TA的回答"};
    private String ucode;
    private TabViewPagerAdapter viewPagerAdapter;
    /**
     * Kept as fields so onActivityResult can reach the question fragment directly.
     */
    private QuestionListFragment questionListFragment;
    private AnswerListFragment answerListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_qa);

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
            // Resource 0 removes the button's background so it shows only the publish text.
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.btn_publish);
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("ucode")) {
                    ucode = bundle.getString("ucode");
                }
            }
            // Must run after ucode is read, because the fragments' arguments capture ucode at this
            // point.
            List<Fragment> fragments = createFragments();
            if (biz.getUcode().equals(ucode)) {
                btnRight.setVisibility(View.VISIBLE);
                viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, MY_TITLES);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the title bar while
                // hiding it.
                btnRight.setVisibility(View.INVISIBLE);
                viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, HE_TITLES);
            }
            SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
            pager.setAdapter(viewPagerAdapter);
            tabs.setViewPager(pager, mSwipeBackLayout);
            tabs.setTextSize(16);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回键点击按钮，当前活动关闭
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //点击发布
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putInt("frompage", 0);
                    // Request code 4097 is the value onActivityResult matches to forward the
                    // result to the question fragment.
                    enterPageForResult(PublishQaAndExperienceActivity.class, bundle, 4097);
                }
            });

            tabs.setPageChangeListener(new PagerSlidingTabStrip.PageChangeListener() {
                @Override
                public void pageChangeListener(int position) {
                    // Position 0 is the question tab; any other position is treated as the answer
                    // tab.
                    if (biz.getUcode().equals(ucode)) {
                        if (position == 0) {
                            tvTitle.setText("我的提问");
                        } else {
                            tvTitle.setText("我的回答");
                        }
                    } else {
                        if (position == 0) {
                            tvTitle.setText("TA的提问");
                        } else {
                            tvTitle.setText("TA的回答");
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private List<Fragment> createFragments() {
        // One bundle instance is given to both fragments, so both see the same ucode.
        Bundle bundle = new Bundle();
        bundle.putString("ucode", ucode);
        List<Fragment> fragments = new ArrayList<Fragment>();
        questionListFragment = new QuestionListFragment();
        questionListFragment.setArguments(bundle);
        fragments.add(questionListFragment);
        answerListFragment = new AnswerListFragment();
        answerListFragment.setArguments(bundle);
        fragments.add(answerListFragment);

        return fragments;
    }

    /**
     * The publish page is started from the activity, so its result arrives here and is passed to
     * questionListFragment by hand; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 发布提问返回
            case 4097:
                questionListFragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }

    }
}
