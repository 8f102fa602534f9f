/*
 * Shows a test-paper chooser by hosting a MytestPaperListFragment in fl_course_list, with the
 * caller's "initValues" bundle as its arguments. onCreate sets the layout and then runs init,
 * setData and addListeners. The left button closes the screen.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.MytestPaperListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Classname:IKTestPaperActivity
 * 选择试卷
 */
public class IKTestPaperActivity extends BaseBackActivity {
    private static final String TAG = "IKTestPaperActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.fl_course_list)
    private FrameLayout flCourseList;
    /**
     * The fragment shown in the container, either restored by the manager or newly created.
     */
    private MytestPaperListFragment mytestPaperListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_list);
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
            tvTitle.setText("选择试卷");
            // This is null when the caller sent no initValues, and the fragment then has null
            // arguments.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            // After recreation the manager has already restored the fragment, so it is kept and no
            // new one is added; on first start this is null. The cast expects the container to
            // hold only this fragment type.
            mytestPaperListFragment = (MytestPaperListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
            if (mytestPaperListFragment != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            mytestPaperListFragment = new MytestPaperListFragment();
            fragmentTransaction.add(R.id.fl_course_list, mytestPaperListFragment);
            // commit only schedules the transaction, so the arguments are set before the fragment
            // attaches.
            mytestPaperListFragment.setArguments(bundle);
            fragmentTransaction.commit();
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
}
