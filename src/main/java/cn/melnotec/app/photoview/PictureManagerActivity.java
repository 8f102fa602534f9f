/*
 * Pages through a list of CommentIcon pictures passed in the launching Intent. onCreate sets the
 * layout and then runs initViews, initData and initListeners in that order, because initData fills
 * the pager that initViews finds and the listeners attach to those same views. initData reads the
 * list and the start index from the "initValues" bundle and shows the certificate panel only when
 * the starting picture's type is "certificate". It then builds one PictureZoomFragment per
 * picture. Listener classes that receive this activity handle the previous and next buttons and
 * page changes.
 */
package cn.melnotec.app.photoview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.model.CommentIcon;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.ToastUtils;
import cn.melnotec.app.view.MyViewPager;

import com.a.a.b.d_2;
import com.a.a.b.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @TableName: PictureManagerActivity
 * @Description: 查看大图
 * @see PictureZoomFragment
 */
public class PictureManagerActivity extends BaseFragmentActivity {
	private MyViewPager viewPager;
	private Button prevButton, nextButton;
	List<CommentIcon> pictures;
	/** 证书操作容器视图 */
	private RelativeLayout certificateContainer; 
	/**
	 * Static, so every instance shares it, and each run of initData replaces it.
	 */
	static d_2 displayOptions;
	@SuppressLint("HandlerLeak")
	Handler handler=new PictureManagerHandler(this);
	/**
	 * Index of the page shown first, copied from the "position" extra.
	 */
	int currentPosition;
	
	/**
	 * Builds one fragment per picture in list order, so pager page i shows pictures entry i. Each
	 * fragment gets its picture under the "picture" key, which PictureZoomFragment reads back. An
	 * empty list gives an empty pager.
	 */
	private List<Fragment> buildFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < pictures.size(); i++) {
			PictureZoomFragment f = new PictureZoomFragment();
			Bundle args = new Bundle();
			args.putSerializable("picture", pictures.get(i));
			f.setArguments(args);
			fragments.add(f);
		}
		return fragments;
	}
	
	@Override
	protected final void initViews() {
		try {
			prevButton = (Button) findViewById(R.id.btn_back);
			nextButton = (Button) findViewById(R.id.btn_next);
			viewPager = (MyViewPager) findViewById(R.id.view_pager);
			certificateContainer = (RelativeLayout) findViewById(R.id.container_certificate);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void initData() {
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getBundleExtra("initValues");
			if (bundle != null) {
				pictures = (List<CommentIcon>) bundle.getSerializable("pictureLists");
			}
			// Falls back to 0 when the bundle has no "position" entry; for example, a list of
			// three pictures with position 2 opens on the third.
			int position = bundle.getInt("position", 0);
			if (pictures == null) {
				ToastUtils.showText(context, "无法查看大图");
				finish();
			}
			currentPosition = position;
			//证书图片显示证书布局
			if("certificate".equals(pictures.get(position).getType())){
				certificateContainer.setVisibility(View.VISIBLE);
			}else{
				certificateContainer.setVisibility(View.GONE);
			}
			displayOptions = new e_2().a()
					.b().c().d();
			viewPager.setAdapter(new ViewPagerAdapter(
					getSupportFragmentManager(), buildFragments()));
			// Called after the adapter is set so the pager already has the page to move to.
			viewPager.setCurrentItem(position);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initListeners() {
		try {
			prevButton.setOnClickListener(new PreviousPageListener(this));
			nextButton.setOnClickListener(new NextPageListener(this));
			viewPager.setOnPageChangeListener(new PageChangeListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the screen finishes so it closes with the left-to-right slide animations.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictuer_manager_layout);
		initViews();
		initData();
		initListeners();
	}
}
