/*
 * Shows the "成长导师" teacher list by hosting a TeacherListFragment in the fl_club_picture container.
 * setData copies the optional "frompage" and "child_stage_id" values from the intent's
 * "initValues" bundle into the fragment's arguments. The left button closes the screen.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.TeacherListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class TeacherListActivity extends BaseBackActivity {

    protected static final String TAG = "TeacherListActivity";
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    private TeacherListFragment teacherListFragment;
    public static final int REQUEST_GUEST_RESULT_HANDLE = 11;

    /**
     * Stays 0 when the bundle lacks "frompage", and child_stage_id stays null when its key is
     * missing; both are passed on unchanged.
     */
    private int frompage;
    private String child_stage_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_picture_list);
        init();
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        try {
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }
                if (bundle.containsKey("child_stage_id")) {
                    child_stage_id = bundle.getString("child_stage_id");
                }
            }

            tvTitle.setText("成长导师");

            // When the activity is recreated, the fragment manager may already hold the fragment
            // in this container, and returning here avoids adding a second copy on top.
            teacherListFragment = (TeacherListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_club_picture);
            if (teacherListFragment != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            teacherListFragment = new TeacherListFragment();
            fragmentTransaction.add(R.id.fl_club_picture, teacherListFragment);
            Bundle initValues = new Bundle();
            initValues.putInt("frompage", frompage);
            initValues.putString("child_stage_id", child_stage_id);
            // Arguments are set before the transaction commits, so the fragment has them when it
            // is created.
            teacherListFragment.setArguments(initValues);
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
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result is handled on this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
