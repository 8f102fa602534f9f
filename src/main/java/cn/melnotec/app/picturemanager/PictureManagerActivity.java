/*
 * Shows a list of pictures full screen, one page per picture, and lets the user share the current
 * one. onCreate runs init, setData and addListeners in that order. setData reads the picture list
 * and start position from the intent's initValues bundle and builds the pager. addListeners wires
 * the buttons and a page listener that keeps index in step with the visible page. The share button
 * reads index, and share results come back as messages to handler, which shows a short notice.
 */
package cn.melnotec.app.picturemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.JazzyViewPager;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览页面
 * 
 * 
 */
public class PictureManagerActivity extends BaseBackActivity {

    private final static String TAG = "PictureManagerActivity";
    @ViewInject(R.id.pager)
    private JazzyViewPager pager;
    @ViewInject(R.id.btn_go_back)
    private Button btnBack;
    @ViewInject(R.id.btn_share)
    private Button btnShare;
    @ViewInject(R.id.rl_header)
    private RelativeLayout rlHeaderLayout;
    private List<Picture> pictureLists;
    /**
     * A position in pictureLists, since pages are built one per list entry in list order; it is
     * set first from the start position, then by onPageSelected.
     */
    private int index;// 当前显示的图片位置
    static DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_manager);
        init();
        setData();
        addListeners();
    }


    protected void setData() {
        try {
            // The caller passes the list as a serializable under pictureLists and the start page
            // under position, which defaults to 0 when absent.
            Bundle initValues = getIntent().getBundleExtra("initValues");
            if (initValues != null) {
                pictureLists = (List<Picture>) initValues.getSerializable("pictureLists");
            }
            int pagerPosition = initValues.getInt("position", 0);
            if (pictureLists == null) {
                Tools.showInfo(context, "无法查看大图");
                finish();
            }
            index = pagerPosition;
            // The header with the back and share buttons is shown only when the starting picture
            // is flagged certificate. The choice is made once here, and paging to another picture
            // does not change it.
            if ("certificate".equals(pictureLists.get(pagerPosition).getFlag())) {
                rlHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                rlHeaderLayout.setVisibility(View.GONE);
            }
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            // The adapter is set before setCurrentItem so the pager has pages to move to when it
            // jumps to the start position.
            pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), createFragments(), pager));
            pager.setCurrentItem(pagerPosition);
            pager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    protected void addListeners() {
        try {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // 分享
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String iconUrl = pictureLists.get(index).getIcon();
                    // The id is appended with an ampersand, so the configured base URL is expected
                    // to already carry a query string; for id 42 the link ends in &id=42.
                    String certificateUrl = RequestConstant.shareCertificatesUrl + "&id=" + pictureLists.get(index).getId();
                    String courseTitle = getResources().getString(R.string.activity_certificate);
                    String shareTitle = getResources().getString(R.string.certificate_share_content);
                    ShareUtils.showShare(false, null, getApplicationContext(), handler, courseTitle, shareTitle, iconUrl, certificateUrl, false);
                }
            });


            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    index = arg0;
                    // Swipe-back is enabled only on the first page, so on later pages a horizontal
                    // drag turns the pager instead of closing the activity.
                    if (index == 0) {
                        setSwipeBackEnable(true);
                    } else {
                        setSwipeBackEnable(false);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // Also checks the last selected page during a drag, keeping the swipe-back
                    // setting in step while pages are moving.
                    if (index == 0) {
                        setSwipeBackEnable(true);
                    } else {
                        setSwipeBackEnable(false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * 导入数据
     */
    private List<Fragment> createFragments() {
        // Each picture goes into its own fragment's arguments under the key picture, which
        // PictureZoomFragment reads back in its setData; list order becomes page order.
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < pictureLists.size(); i++) {
            PictureZoomFragment pictureZoomFragment = new PictureZoomFragment();
            Bundle initValues = new Bundle();
            initValues.putSerializable("picture", pictureLists.get(i));
            pictureZoomFragment.setArguments(initValues);
            fragments.add(pictureZoomFragment);
        }
        return fragments;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 分享结果
                case 103:
                    Platform p = (Platform) msg.obj;
                    switch (msg.arg1) {
                        // 分享成功
                        case 1:
                            Tools.showInfo(context, "分享成功");
                            break;
                        // 分享出错
                        case 2:
                            Tools.showInfo(context, "分享出错");
                            break;
                        // 取消分享
                        case 3:
                            Tools.showInfo(context, "分享取消");
                            break;

                    }
                    break;

            }
        }
    };
}
