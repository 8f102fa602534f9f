/*
 * Shows a question library list in an embedded QuestionLibraryListFragment, with actions to answer
 * questions, publish a question, view rankings and publish a test paper. It runs in one of two
 * modes chosen by frompage from initValues: 0 uses a category code and name (ccode, cname), and
 * any other value uses the clubInfo object. Each action first checks biz.getUcode(), sends the
 * user to login when it is empty, and otherwise opens the target page with the extras for the
 * current mode. When publishing returns with result code 4097 and no data, the list is refreshed.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.QuestionLibraryListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 文件名称: ClubQLibraryActivity.java
 * 
 * 文件描述: 班级题库列表
 * 
 */
public class ClubQLibraryActivity extends BaseBackActivity {
	private final static String TAG = "ClubQLibraryActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.iv_answer_question)
	private ImageView ivAnswerQuestion;

	@ViewInject(R.id.iv_publish_question)
	private ImageView ivPublishQuestion;

	@ViewInject(R.id.iv_rank)
	private ImageView ivRank;

	private QuestionLibraryListFragment questionLibraryListFragment;

	private Club clubInfo;

	/**
	 * Defaults to 0 when initValues has no "frompage", which selects category mode.
	 */
	private int frompage;

	private String ccode;

	private String cname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_clubq_library);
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
			tvTitle.setText("涨知识");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.publish_testpaper);
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			// The fragment is created only when initValues is present; without it
			// questionLibraryListFragment stays null.
			if (bundle != null) {
				if (bundle.containsKey("clubInfo")) {
					clubInfo = (Club) bundle.getSerializable("clubInfo");
					tvTitle.setText(clubInfo.getClubName());
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}
				if (bundle.containsKey("cname")) {
					cname = bundle.getString("cname");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				// A fragment restored by the fragment manager after recreation is reused, which
				// avoids adding a second one.
				questionLibraryListFragment = (QuestionLibraryListFragment) this
						.getSupportFragmentManager().findFragmentById(R.id.fl_clubik_question);
				if (questionLibraryListFragment != null) {
					return;
				}
				FragmentTransaction fragmentTransaction = this
						.getSupportFragmentManager().beginTransaction();
				questionLibraryListFragment = new QuestionLibraryListFragment();
				// 班级ID
				if(clubInfo!=null&&!StringUtils.isEmpty(clubInfo.getClubId())){
					// clubId is added to the same initValues bundle, so the fragment gets every
					// incoming key plus clubId as its arguments.
					bundle.putString("clubId", clubInfo.getClubId());
				}
				questionLibraryListFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.fl_clubik_question,
						questionLibraryListFragment);
				fragmentTransaction.commit();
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
				public void onClick(View v) {
					// An empty ucode means no logged-in user, so the login screen is opened
					// instead of the paper page.
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						enterPage(QuestionPaperActivity.class);
					}
				}
			});

			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClubQLibraryActivity.this.finish();
				}
			});

			// 开始答题
			ivAnswerQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						Bundle bundle = new Bundle();
						// With frompage 0 the category code and name are passed; with, for
						// example, frompage 2 the extras are page 0, frompage 2 and the club's id
						// and name, which requires clubInfo to be set.
						if(frompage==0){
							bundle.putString("ccode", ccode);
							bundle.putString("cname", cname);
						}else{
							bundle.putInt("page", 0);
							bundle.putInt("frompage", frompage);
							bundle.putString("clubid", clubInfo.getClubId());
							bundle.putString("clubname", clubInfo.getClubName());
						}
						enterPage(StartAnswerActivity.class, bundle);
					}

				}
			});

			// 发布试题
			ivPublishQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						Bundle bundle = new Bundle();
						if(frompage==0){
							bundle.putString("ccode", ccode);
							bundle.putString("cname", cname);
						}else{
							bundle.putString("clubId", clubInfo.getClubId());
						}
						// Started for result with request code 4097; onActivityResult looks for
						// the same number as a result code.
						enterPageForResult(PublishQuestionActivity.class, bundle,4097);
					}
				}
			});

			// 查看排行
			ivRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						Bundle bundle = new Bundle();
						if(frompage==0){
							bundle.putString("cname", cname);
							// The rank type differs by mode: "categoryRank" with catecode in
							// category mode, and "clubRank" with clubsid in club mode.
							bundle.putString("rank", "categoryRank");
							bundle.putString("catecode", ccode);
						}else{
							bundle.putString("clubName", clubInfo.getClubName());
							bundle.putString("rank", "clubRank");
							bundle.putString("clubsid", clubInfo.getClubId());
						}
						enterPage(RankListActivity.class, bundle);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh depends on resultCode being 4097 and the data intent being null; requestCode
		// is not checked.
		if(resultCode ==4097&&data==null){
			questionLibraryListFragment.updateData();
		}
	}
}
