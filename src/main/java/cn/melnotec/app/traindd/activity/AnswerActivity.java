/*
 * Runs a timed multiple-choice quiz over a list of questions passed in the launching intent, then
 * hands the tally to AnswerResultActivity. setData loads the list and calls nextQuestion, which
 * shows the question at index, advances index and restarts an eleven-tick countdown. An answer
 * click goes through itemPress, which scores the question at index - 1, and then through
 * nextQuestion again. The timer thread only posts messages; the handler counts down on the UI
 * thread and records a timeout as an error. The ok, error and remain counters always sum to all,
 * and changeWeight draws them as a proportional three-part bar.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.animation.SwitchAnimationUtil;
import cn.melnotec.app.utils.animation.SwitchAnimationUtil.AnimationType;
import cn.melnotec.app.utils.animation.SwitchAnimationUtil.OnAnimatorListener;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AnswerActivity extends BaseBackActivity {

	private final static String TAG = "AnswerActivity"; // log tag
	private static final int FLAG_REQUEST_START_TIMER = 3;// 开始计时
	private static final int period = 1 * 1000; // 每秒执行一次
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_ok)
	private TextView tvOk;
	@ViewInject(R.id.tv_error)
	private TextView tvError;
	@ViewInject(R.id.tv_remain)
	private TextView tvRemain;
	@ViewInject(R.id.iv_question_icon)
	private ImageView ivQuestionIcon;
	@ViewInject(R.id.tv_question_name)
	private TextView tvQuestionName;
	@ViewInject(R.id.tv_answer1)
	private TextView tvAnswer1;
	@ViewInject(R.id.tv_answer2)
	private TextView tvAnswer2;
	@ViewInject(R.id.tv_answer3)
	private TextView tvAnswer3;
	@ViewInject(R.id.tv_answer4)
	private TextView tvAnswer4;
	@ViewInject(R.id.tv_answer_name)
	private TextView tvAnswerName;
	@ViewInject(R.id.ll_answer)
	private LinearLayout llAnswer;

	@ViewInject(R.id.tv_time)
	private TextView tvTimer;
	/**
	 * Correct answers only, as "id score" pairs separated by ";", with no separator after an entry
	 * made on the last question.
	 */
	private StringBuilder answerlogs;

	private String cname;
	private String ccode;
	private String clubname;
	private String testname;
	private String libraryname;
	private String testid;
	private String clubid;
	private int page;

	/**
	 * The questions in display order; index points into this list.
	 */
	private List<IkQuestion> answerList;
	/**
	 * Points given for each correct answer, computed by integer division: 7 questions give 100/7 =
	 * 14.
	 */
	private int everyQuestionScroe;
	
	/**
	 * Ticks left on the current question's countdown; reset to 11 by startTimer.
	 */
	private int num = 0;
	private int ok = 0;
	private int error = 0;
	private int remain = 0;
	private int all = 0;
	/**
	 * Position of the next question to show. Once a question is on screen it sits at index - 1.
	 */
	private int index = 0;
	/**
	 * Daemon timer that drives the countdown; it is cancelled and set to null before each new
	 * question and on destroy.
	 */
	private Timer timer;

	private DisplayImageOptions options;
	
	private SwitchAnimationUtil animationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The layout is set before setData and addListeners touch the view fields.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_answer);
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
			setSwipeBackEnable(false);
			tvTitle.setText("答题");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);

			answerlogs = new StringBuilder();
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("cname")) {
					cname = bundle.getString("cname");
				}
				if (bundle.containsKey("clubname")) {
					clubname = bundle.getString("clubname");
				}
				if (bundle.containsKey("testname")) {
					testname = bundle.getString("testname");
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}
				if (bundle.containsKey("clubid")) {
					clubid = bundle.getString("clubid");
				}
				if (bundle.containsKey("testid")) {
					testid = bundle.getString("testid");
				}
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				if (bundle.containsKey("answerList")) {
					// remain and all must be set before nextQuestion, which reads remain to choose
					// between showing question 0 and finishing. The score is computed only after
					// the first question is shown.
					answerList = (List<IkQuestion>) bundle.getSerializable("answerList");
					remain = answerList.size();
					all = answerList.size();
					nextQuestion();
					everyQuestionScroe = 100/all;
				}
				// The share title prefers cname, then testname, then clubname; if all three are
				// empty it stays null.
				if (!StringUtils.isEmpty(cname)) {
					libraryname = cname;
				} else if (!StringUtils.isEmpty(testname)) {
					libraryname = testname;
				} else if (!StringUtils.isEmpty(clubname)) {
					libraryname = clubname;
				}
				
			
			}
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.usericon_default2)
					.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaving with unanswered questions asks for confirmation first; the same rule
					// applies to the system back key.
					if(remain>0){
						createDialog();
					}else{
						finish();
					}
					
				}
			});
			btnRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String shareUrl = RequestConstant.answerShareUrl;
					// Only one identifier is appended: code wins over eid, and eid over clubsid.
					if (!StringUtils.isEmpty(ccode)) {
						shareUrl = shareUrl + "&code=" + ccode;	
					}else if(!StringUtils.isEmpty(testid)){
						shareUrl = shareUrl  + "&eid=" + testid;
					}else if(!StringUtils.isEmpty(clubid)){
						shareUrl = shareUrl + "&clubsid=" + clubid;
					}
					String shareText = getResources().getString(R.string.knowledge_answer_share_text);
					ShareUtils.showShare(false,null, context, handler, libraryname, shareText,
							RequestConstant.baseUrl + "views/default/images/share/rise_knowledge.jpg", shareUrl, false,
							ShareFlagEnum.RISE_KNOWLEDGE);
				}
			});
			tvAnswer1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each answer view passes its position among the question's answers; scoring
					// must run before nextQuestion, which moves index on.
					itemPress(0);
					nextQuestion();
				}
			});
			tvAnswer2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemPress(1);
					nextQuestion();
				}
			});
			tvAnswer3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemPress(2);
					nextQuestion();
				}
			});
			tvAnswer4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemPress(3);
					nextQuestion();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void itemPress(int i) {
		// The chosen answer is looked up on the question at index - 1, because nextQuestion
		// already advanced index past the question on screen. An answer counts as correct only
		// when getIsTrue equals "1".
		String tag = answerList.get(index - 1).getAnswerList().get(i).getIsTrue();
		remain--;
		if (tag.equals("1")) {
			ok++;
			// The last question, the one that brings remain to 0, is logged without a trailing
			// ";".
			if(remain==0){
				answerlogs.append(answerList.get(index - 1).getId()).append(" ").append(everyQuestionScroe);
			}else{
				answerlogs.append(answerList.get(index - 1).getId()).append(" ").append(everyQuestionScroe).append(";");
			}
			
		} else {
			error++;
		}
		
	}

	/**
	 * The three views get width 0 and a weight equal to their count, so the LinearLayout splits
	 * the width in proportion. For example, ok=2, error=1 and remain=3 give halves of 2/6, 1/6 and
	 * 3/6. Background shapes change with the mix so the bar's ends look right.
	 */
	private void changeWeight(int ok, int error, int remain) {
		tvOk.setText(String.valueOf(ok));
		tvError.setText(String.valueOf(error));
		tvRemain.setText(String.valueOf(remain));
	
		if (this.ok == this.all) {
			tvOk.setBackgroundResource(R.drawable.ok_bg_shape);
		} else if (this.error == this.all) {
			tvError.setBackgroundResource(R.drawable.error_bg_shape);
		} else if (this.ok==0 && this.error>0) {
			tvError.setBackgroundResource(R.drawable.error_left_bg_shape);
		}else if (this.remain==0 && this.error>0) {
			tvError.setBackgroundResource(R.drawable.error_right_bg_shape);
		}else if (this.ok>0 && this.error>0 ) {
			tvError.setBackgroundResource(R.drawable.error_center_bg_shape);
		}
		// While nothing has been answered the remain segment fills the bar alone and uses the full
		// shape.
		if (remain == this.all) {
			tvRemain.setBackgroundResource(R.drawable.remain_bg_shape);
		} else {
			tvRemain.setBackgroundResource(R.drawable.remain_left_bg_shape);
		}
		
		LinearLayout.LayoutParams oklp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		oklp.weight = ok;
		tvOk.setLayoutParams(oklp);
		LinearLayout.LayoutParams errlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		errlp.weight = error;
		tvError.setLayoutParams(errlp);
		LinearLayout.LayoutParams remainlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		remainlp.weight = remain;
		tvRemain.setLayoutParams(remainlp);
		
	}

	/**
	 * Refreshes the bar first. If nothing remains, it stops the timer, locks the answers and opens
	 * the result page with every counter and identifier; otherwise it shows the next question and
	 * restarts the countdown.
	 */
	private void nextQuestion() {
		changeWeight(ok, error, remain);
		if (remain == 0) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			tvAnswer1.setEnabled(false);
			tvAnswer2.setEnabled(false);
			tvAnswer3.setEnabled(false);
			tvAnswer4.setEnabled(false);
			Bundle bundle = new Bundle();
			bundle.putInt("ok", ok);
			bundle.putInt("error", error);
			bundle.putInt("all", all);
			bundle.putString("cname", cname);
			bundle.putString("testname", testname);
			bundle.putString("clubname", clubname);
			bundle.putString("testid", testid);
			bundle.putString("ccode", ccode);
			bundle.putString("clubid", clubid);
			// Result bundle carries the counts, the source identifiers and the score log for the
			// result page.
			bundle.putString("answerlogs", answerlogs.toString());
			bundle.putInt("page", page);
			enterPage(AnswerResultActivity.class, bundle);
			// Closing this screen keeps the finished quiz off the back stack.
			finish();
		} else {
			// Since ok + error + remain equals all and remain is above zero here, the question at
			// index is shown and index advances.
			if(!(this.ok+this.error==all)){
				showQuestion();
				index++;
			}
			
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// The slide animation runs only on API 11 and above. The answers are disabled while it
			// plays so a tap cannot score the question being replaced.
			if (Build.VERSION.SDK_INT >= 11) {
				animationUtil = new SwitchAnimationUtil(new OnAnimatorListener() { 
		            @Override
		            public void onAnimationStart(Animator animation) {
		            	tvAnswer1.setEnabled(false);
		    			tvAnswer2.setEnabled(false);
		    			tvAnswer3.setEnabled(false);
		    			tvAnswer4.setEnabled(false);
		            }
		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	// Answers stay disabled if the quiz ended while the animation ran.
		            	if(remain!=0){
		            		tvAnswer1.setEnabled(true);
		    				tvAnswer2.setEnabled(true);
		    				tvAnswer3.setEnabled(true);
		    				tvAnswer4.setEnabled(true);	
		    			}
		
		            }
		        });
				animationUtil.startAnimation(llAnswer, AnimationType.HORIZON_CROSS);
			}
			startTimer();
		}
	}

	/**
	 * 显示问题
	 */
	private void showQuestion() {
		// Reads index directly because nextQuestion increments it only after this call.
		tvQuestionName.setText(answerList.get(index).getTitle());
		tvAnswerName.setText("本题目由" + answerList.get(index).getUserNickname() + "提供");
		String sicon = answerList.get(index).getSicon();
		if (StringUtils.isEmpty(sicon)) {
			ivQuestionIcon.setVisibility(View.GONE);
		} else {
			ivQuestionIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(sicon, ivQuestionIcon, options);
		}

		List<IkAnswer> answerList = this.answerList.get(index).getAnswerList();
		if (answerList != null) {
			// Up to four answers are shown; any answers past the fourth are ignored.
			if (answerList.size() >= 4) {
				tvAnswer1.setVisibility(View.VISIBLE);
				tvAnswer2.setVisibility(View.VISIBLE);
				tvAnswer3.setVisibility(View.VISIBLE);
				tvAnswer4.setVisibility(View.VISIBLE);
				tvAnswer1.setText(answerList.get(0).getContent());
				tvAnswer2.setText(answerList.get(1).getContent());
				tvAnswer3.setText(answerList.get(2).getContent());
				tvAnswer4.setText(answerList.get(3).getContent());
			} else if (answerList.size() == 3) {
				tvAnswer1.setVisibility(View.VISIBLE);
				tvAnswer2.setVisibility(View.VISIBLE);
				tvAnswer3.setVisibility(View.VISIBLE);
				tvAnswer4.setVisibility(View.GONE);
				tvAnswer1.setText(answerList.get(0).getContent());
				tvAnswer2.setText(answerList.get(1).getContent());
				tvAnswer3.setText(answerList.get(2).getContent());
			} else if (answerList.size() == 2) {
				tvAnswer1.setVisibility(View.VISIBLE);
				tvAnswer2.setVisibility(View.VISIBLE);
				tvAnswer3.setVisibility(View.GONE);
				tvAnswer4.setVisibility(View.GONE);
				tvAnswer1.setText(answerList.get(0).getContent());
				tvAnswer2.setText(answerList.get(1).getContent());
			} else {
				tvAnswer1.setVisibility(View.GONE);
				tvAnswer2.setVisibility(View.GONE);
				tvAnswer3.setVisibility(View.GONE);
				tvAnswer4.setVisibility(View.GONE);
			}
		} else {
			tvAnswer1.setVisibility(View.GONE);
			tvAnswer2.setVisibility(View.GONE);
			tvAnswer3.setVisibility(View.GONE);
			tvAnswer4.setVisibility(View.GONE);
		}
	}

	/**
	 * The first tick fires at once and turns 11 into 10, so the display counts 10 down to 0 and
	 * the next tick, about 11 seconds after the start, counts a timeout.
	 */
	private void startTimer() {
		this.num = 11;
		if (timer == null) {
			// A daemon timer does not keep the process alive if the activity is torn down without
			// onDestroy.
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		// The TimerTask runs on the timer's thread, so it only posts a message for the handler to
		// act on.
		timer.schedule(task, 0, period);
	}

	/**
	 * The handler is created with the activity on the main thread, so the countdown and the view
	 * changes it makes run on that thread rather than the timer's.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_START_TIMER:
					// On a timeout the question counts as an error and remain drops by one, but
					// nothing is added to answerlogs.
					if (num <= 0) {
						timer.cancel();
						timer = null;
						error++;
						remain--;
						nextQuestion();
					} else {
						--num;
						tvTimer.setText(String.valueOf(num));
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from reaching the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back key follows the same confirm-before-leaving rule as the left title
		// button.
		if(remain>0){
			createDialog();
		}else{
			finish();
		}
		
	}
	
	private void createDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancel only dismisses the dialog, so the timer keeps running while it is open.
		builder.setTitle("提示").setMessage("答题还没有结束是否要退出？").setCancelable(true).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		builder.show();
	}
}
