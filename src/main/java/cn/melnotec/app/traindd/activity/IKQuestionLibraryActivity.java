/*
 * Shows a question library list. setData sets up the title bar, copies ccode, cname and frompage
 * out of the caller's "initValues" bundle, and hosts a QuestionLibraryListFragment in
 * fl_ikq_library with that same bundle as its arguments. The right button opens
 * QuestionPaperActivity, or the login flow when the user code is empty. The left button closes the
 * screen. Startup runs setContentView, init, setData and addListeners in that order.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.QuestionLibraryListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Classname:IKQuestionLibraryActivity
 * 试题集列表
 */
public class IKQuestionLibraryActivity extends BaseBackActivity {
    private static final String TAG = "IKQuestionLibraryActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    /**
     * The category code from initValues, or null when the bundle lacks it.
     */
    private String ccode;
    private String cname;
    /**
     * Stays 0 when the bundle has no frompage key.
     */
    private int frompage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ikq_library);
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
            tvTitle.setText("涨知识题库");
            btnRight.setVisibility(View.VISIBLE);
            // A resource id of 0 removes the button's background, so only its text shows.
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.publish_testpaper);
            // The size 14 is in density-independent units, so it scales with screen density
            // instead of raw pixels.
            btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            Bundle bundle = getIntent().getBundleExtra("initValues");
            // Without an initValues bundle none of the steps below run: the default title stays
            // and no list fragment is added.
            if (bundle != null) {
                if (bundle.containsKey("ccode")) {
                    ccode = bundle.getString("ccode");
                }
                if (bundle.containsKey("cname")) {
                    cname = bundle.getString("cname");
                    // This replaces the default title; for example, a cname of "Math" gives
                    // "Math题库".
                    tvTitle.setText(cname + "题库");
                }
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                QuestionLibraryListFragment questionLibraryListFragment = new QuestionLibraryListFragment();
                // The whole incoming bundle becomes the fragment's arguments, not just the three
                // keys parsed above.
                questionLibraryListFragment.setArguments(bundle);
                // After recreation the fragment manager restores the list fragment itself.
                if (getSupportFragmentManager().findFragmentById(R.id.fl_ikq_library) == null) {
                    fragmentTransaction.add(R.id.fl_ikq_library, questionLibraryListFragment);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // An empty user code sends the user to login first. Only otherwise is the
                    // publish page opened, with no extras.
                    if (StringUtils.isEmpty(biz.getUcode())) {
                        toLogin();
                    } else {
                        enterPage(
                                QuestionPaperActivity.class
                        );
                    }
                }
            });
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
}
