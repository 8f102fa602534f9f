/*
 * Hosts one PictureListFragment in the fl_honor container for the user code in the intent's
 * "initValues" bundle, titled as the viewer's own honors or another user's. The fragment receives
 * that code plus a "certificate" flag as arguments and does the listing itself. When the fragment
 * manager already holds a fragment in the container, such as after the activity is recreated, no
 * second one is added.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.PictureListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @description 个人或者他人的荣誉列表页
 *
 */
public class MyAndHeHonorListActivity extends BaseBackActivity {

    private static final String TAG = "MyAndHeHonorListActivity";

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    /**
     * Null when the bundle lacks "ucode"; the equals check then picks the "TA" title and the
     * fragment gets a null code.
     */
    private String ucode;

    private PictureListFragment pictureListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_honor);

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
                if (bundle.containsKey("ucode")) {
                    ucode = bundle.getString("ucode");
                }
            }
            if (biz.getUcode().equals(ucode)) {
                tvTitle.setText("我的荣誉");
            } else {
                tvTitle.setText("TA的荣誉");
            }
            // A fragment already in fl_honor is kept as is; returning here avoids stacking a
            // duplicate over it, while the title above is still refreshed.
            pictureListFragment = (PictureListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_honor);
            if (pictureListFragment != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // 初始化Fragment
            pictureListFragment = new PictureListFragment();
            // 把Fragment添加到FrameLayout布局容器中
            fragmentTransaction.add(R.id.fl_honor, pictureListFragment);
            // Arguments are attached before commit, so the fragment can read them once it is
            // created and attached.
            Bundle bun = new Bundle();
            bun.putString("ucode", ucode);
            bun.putString("flag", "certificate");
            pictureListFragment.setArguments(bun);
            fragmentTransaction.commit();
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
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}
