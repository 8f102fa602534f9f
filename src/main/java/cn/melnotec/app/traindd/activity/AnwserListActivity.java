/*
 * Hosts a question-and-answer list. It reads frompage, name, child_stage_id, birthday and sex from
 * "initValues", then sets the title and the bottom bar according to frompage. It attaches an
 * AnwserListFragment unless one is already in the container. The bottom bar opens search with type
 * 7, or opens the publish screen for a result with request code 4097. A result code of 4099 from a
 * launched screen makes the fragment reload through updateData.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.AnwserListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 问答列表
 */
public class AnwserListActivity extends BaseBackActivity {
	protected static final String TAG = "AnwserListActivity";
	public static final int REQUEST_GUEST_RESULT_HANDLE = 11;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.ll_search_comment)
	private LinearLayout llSearch;
	@ViewInject(R.id.ll_publish_comment)
	private LinearLayout llPublish;
	@ViewInject(R.id.ll_buttom)
	private LinearLayout ll_buttom;
	private AnwserListFragment andAnwserListFragment;
	/**
	 * A value of 2 shows name as the title and 4 shows a fixed related title, and both hide the
	 * bottom bar. Other values, including the default 0, show the general title and keep the bar.
	 */
	private int frompage;
	private String name;
	private String child_stage_id;
	private String birthday;
	private String sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygrowup_anwser_list);
		init();
		setData();
		addListeners();
	}

	@Override
	protected void setData() {
		try {
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (null != bundle) {
				if (bundle.containsKey("frompage")) {
					this.frompage = bundle.getInt("frompage");
				}
				
				if (bundle.containsKey("name")) {
					this.name = bundle.getString("name");
				}
				
				if (bundle.containsKey("child_stage_id")) {
					this.child_stage_id = bundle.getString("child_stage_id");
				}
				
				if (bundle.containsKey("birthday")) {
					this.birthday = bundle.getString("birthday");
				}
				
				if(bundle.containsKey("sex")){
					this.sex = bundle.getString("sex");
				}
			}
			
			if(frompage == 2){
				tvTitle.setText(name);
				ll_buttom.setVisibility(View.GONE);
			}else if(frompage == 4){
				tvTitle.setText("相关问答");
				ll_buttom.setVisibility(View.GONE);
			}else{
				tvTitle.setText("问答");
			}
			// The list fragment is created and added here, or the restored one is reused, and kept
			// in a field so onActivityResult can refresh it. It receives frompage, name, sex and
			// child_stage_id. Birthday goes only to the publish screen.
			andAnwserListFragment = (AnwserListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
			// If a fragment is already in the container, a second one is not added on top of it;
			// its arguments stay as they were when it was created.
			if (null != andAnwserListFragment) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			andAnwserListFragment = new AnwserListFragment();
			fragmentTransaction.add(R.id.fl_course_list, andAnwserListFragment);
			Bundle initValues = new Bundle();
			initValues.putInt("frompage", frompage);
			initValues.putString("name", name);
			initValues.putString("sex", sex);
			initValues.putString("child_stage_id", child_stage_id);
			andAnwserListFragment.setArguments(initValues);
			// The commit is scheduled rather than run at once, so the fragment is attached after
			// setData returns.
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			this.btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnwserListActivity.this.finish();
				}
			});
			
			llSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// 搜索类型：问答
					bundle.putInt("type", 7);
					enterPage(SearchActivity.class, bundle);
				}
			});
			
			llPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The publish screen is always opened with frompage 1, whatever this screen's
					// own frompage is.
					bundle.putInt("frompage", 1);
					bundle.putString("birthday", birthday);
					// The request code 4097 is not checked in onActivityResult; only the result
					// code matters there.
					enterPageForResult(PublishQaAndExperienceActivity.class, bundle,
							4097);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布成功后刷新列表
		if(resultCode == 4099){
			andAnwserListFragment.updateData();
		}
	}
}
