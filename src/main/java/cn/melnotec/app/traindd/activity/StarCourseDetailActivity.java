/*
 * Shows one course's details and lets the user save it or act on it through a bottom popup.
 * onCreate binds the views and the popup, reads the course id from the "initValues" bundle and, if
 * one is present, queues loadData(10) on the shared thread pool; onResume queues loadData(11)
 * whenever the session holds a user id. The static handle* methods turn the response maps kept in
 * courseData, collectData, collectResult and reportResult into screen state, so each map must be
 * filled before its method runs. The collected and loading flags are read and written across these
 * methods, and onActivityResult refreshes the review count after request 14.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*=====================================================================

	文件名称: StarCourseDetailActivity.java
	功能说明:	明星课程详情页面
	

=======================================================================*/
public class StarCourseDetailActivity extends BaseActivity
{

	 
	 /**
	  * courseId comes only from the launching intent; courseIcon keeps the full-size icon URL from
	  * the response, while the view shows the small one.
	  */
	 String courseId, courseIcon;
	 /**
	  * Both hold the counts last shown; reviewCount is also the fallback value when a returned
	  * intent carries no commentNum extra.
	  */
	 int starIconNum, reviewCount; 
	 int iconNum;  //统计图标次数
	 
	 /**
	  * Raw response maps; each handle* method checks its own map for null and for code "1" before
	  * reading its data entry.
	  */
	 Map<String, Object> courseData;
	 Map<String, Object> collectData;
	 Map<String, Object> collectResult;
	 Map<String, Object> reportResult;
	 
	 /**
	  * Rebuilt from scratch on each course response that carries a courselables list, and left at
	  * its previous value when that list is absent.
	  */
	 List<CourseLabel> courseLabels;
	 
	 /**
	  * Bottom popup with four buttons, built in initViews and wired in initListeners; shown
	  * through showPopup and closed through dismissPopup.
	  */
	 PopupWindow actionPopup;
	 private Button popupButton1, popupButton2;
	 private Button popupButton3,popupButton4;
	 /**
	  * latitude and longitude are kept as the raw strings of the lat and lng response fields;
	  * userId is re-read on every resume.
	  */
	 String latitude, longitude;
	 String userId, extraValue;
	 
	 Button backButton, applyButton, collectButton;
	 ImageView iconImage, starIconImage,statusImage;
	 TextView nameText, introduceText, moreIntroduceText;
	 TextView descriptText, moreDescriptText,experienceText,starIconNumText;
	 TextView label1Text, label2Text, label3Text, label4Text;
	 TextView addressText, homeVisitText, mobileText, startDateText, courseTimeText, priceText, reviewCountText,iconNumText;
	 RatingBar responseRatingBar, specialtyRatingBar, effectRatingBar;
	 TextView responseScoreText, specialtyScoreText, effectScoreText;
	 
	
	 private RelativeLayout iconLayout, commentLayout,reviewLayout;
	 private LinearLayout labelLayout;
	 
	
	 
	 private TextView moreLabelText;
	 
	
	 
	 /**
	  * loading is set back to false by the collect-state, collect-result and report handlers on
	  * every path; collected tracks whether the course is saved and drives which collect button
	  * background is shown.
	  */
	 boolean canLoad = true;
	 boolean enabled = true;
	 boolean loading = false;
	 boolean collected = false;
	 
	 //Handler
	 Handler uiHandler = new StarCourseHandler(this);
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 // Any failure in setup is only logged. The order matters: initListeners dereferences
		 // views found by initViews, and initData may start a load whose results are written into
		 // those views.
		 try {
			 super.onCreate(savedInstanceState);
			 setContentView(2130903084);
			 initViews();
			 initData();
			 initListeners();
		 }catch (Exception ex) {
			LogUtils.logException(ex);
		}
	 }

	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 StatService.onPageStart(this, "\u540d\u79f0\u8bfe\u7a0b\u8be6\u60c5\u9875");
		 // Re-read on each resume, so a user id that becomes available while the page is in the
		 // background is picked up on return; with no user id nothing is queued.
		 userId = sessionManager.getUserId();
		 
		 if(!StringUtils.isEmpty(userId)){
			 loadData(11);
		 }
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 StatService.onPageEnd(this, "\u540d\u79f0\u8bfe\u7a0b\u8be6\u60c5\u9875");
	 }


	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 // Called after super so the given enter and exit animations replace the default
		 // transition for this finishing activity.
		 overridePendingTransition(2130968584, 2130968587);
	 }


	 @Override
	 protected void initViews() {
		 try {
			 this.backButton = (Button)this.findViewById(R.id.button_back);
			
			 this.applyButton = (Button) this.findViewById(R.id.button_apply);
			 
			 this.collectButton = (Button) this.findViewById(R.id.button_collect);
			 
			 this.iconImage = (ImageView)this.findViewById(R.id.courseicon_image);
			 this.starIconImage= (ImageView)this.findViewById(R.id.image_iconstar);
			 this.statusImage= (ImageView)this.findViewById(R.id.parent_image);
			 
			 
			 this.experienceText= (TextView)this.findViewById(R.id.text_experience);
			 this.starIconNumText= (TextView)this.findViewById(R.id.text_staricon_num);
			 
			 this.nameText = (TextView)this.findViewById(R.id.text_coursename);
			 
			 
			 this.responseScoreText = (TextView)this.findViewById(R.id.text_responsescore);
			 this.specialtyScoreText = (TextView)this.findViewById(R.id.text_specialtyscore);
			 this.effectScoreText = (TextView)this.findViewById(R.id.text_effectscore);
			 
			 this.introduceText = (TextView)this.findViewById(R.id.text_leaderintroduct);
			 this.moreIntroduceText = (TextView)this.findViewById(R.id.text_moreintroduct);
			 this.descriptText = (TextView)this.findViewById(R.id.text_description);
			 this.moreDescriptText = (TextView)this.findViewById(R.id.text_moredescript);
			 this.moreLabelText = (TextView)this.findViewById(R.id.text_morelabel);
			 this.label1Text = (TextView)this.findViewById(R.id.text_label1);
			 this.label2Text = (TextView)this.findViewById(R.id.text_label2);
			 this.label3Text = (TextView)this.findViewById(R.id.text_label3);
			 this.label4Text = (TextView)this.findViewById(R.id.text_label4);
			 this.addressText = (TextView)this.findViewById(R.id.text_address);
			 this.homeVisitText = (TextView)this.findViewById(R.id.text_homevisit);
			 this.mobileText = (TextView)this.findViewById(R.id.text_mobile);
			 this.startDateText = (TextView)this.findViewById(R.id.text_startdate);
			 this.courseTimeText = (TextView)this.findViewById(R.id.text_coursetime);
			 this.priceText = (TextView)this.findViewById(R.id.text_price);
			 this.reviewCountText = (TextView)this.findViewById(R.id.text_reviewcount);
			 this.iconNumText = (TextView)this.findViewById(R.id.text_icon);
			 this.responseRatingBar = (RatingBar)this.findViewById(R.id.bar_response);
			 this.specialtyRatingBar = (RatingBar)this.findViewById(R.id.bar_specialty);
			 this.effectRatingBar = (RatingBar)this.findViewById(R.id.bar_effect);
			 
			 this.iconLayout = (RelativeLayout)this.findViewById(R.id.layout_iconnumber);
			 this.commentLayout = (RelativeLayout)this.findViewById(R.id.layout_comment);
			 this.reviewLayout = (RelativeLayout)this.findViewById(R.id.layout_reviewcount);
			 this.labelLayout = (LinearLayout)this.findViewById(R.id.layout_label);
			 
			 
			 // The screen width sizes the popup 100 px narrower than the display, e.g. 980 px wide
			 // on a 1080 px screen, with height wrapping its content.
			 DisplayMetrics metrics = new DisplayMetrics();
			 this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 //popupwindow
			 LayoutInflater layoutInflater = LayoutInflater.from(context);
		     View popupView = layoutInflater.inflate(2130903119, null);
		     actionPopup = new PopupWindow(popupView, (metrics.widthPixels - 100), LayoutParams.WRAP_CONTENT);
			 actionPopup.setFocusable(true);
			 // Setting a background drawable on a focusable PopupWindow lets it close on an
			 // outside touch or the back key.
			 actionPopup.setBackgroundDrawable(new BitmapDrawable());
			 actionPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			     
			 popupButton1 = (Button)popupView.findViewById(R.id.button1); 
			 popupButton2 = (Button)popupView.findViewById(R.id.button2); 
			 popupButton3 = (Button)popupView.findViewById(R.id.button3); 
			 popupButton4= (Button)popupView.findViewById(R.id.button4); 
		 }catch (Exception e) {
			 LogUtils.logException(e);
		 }
	 }


	 @Override
	 protected void initData() {
		 try {
			 // Only the courseid key of the bundle is read; with no bundle or no key, courseId
			 // stays null and no detail load is started.
			 Bundle p = this.getIntent().getBundleExtra("initValues");
			 if(p != null){
				 if(p.containsKey("courseid")){
					 this.courseId = (String)p.get("courseid");
				 }
			 }
			 
			 //加载课程详情
			 if(!StringUtils.isEmpty(this.courseId)){
				 loadData(10);
			 } 
		 }catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }


	 @Override
	 protected void initListeners() {
		 try {
			 // Each listener receives this activity. All views must already be found: a null view
			 // throws here, and because the catch only logs, every listener after it is left
			 // unset.
			 backButton.setOnClickListener(new BackClickListener5(this));
			 collectButton.setOnClickListener(new CollectClickListener(this)); 
			 applyButton.setOnClickListener(new ApplyClickListener(this));
			 iconLayout.setOnClickListener(new IconLayoutClickListener(this));
			 
			 starIconImage.setOnClickListener(new StarIconClickListener(this));
			 
			
			 commentLayout.setOnClickListener(new CommentLayoutClickListener(this));
			 reviewLayout.setOnClickListener(new ReviewLayoutClickListener(this));
			 
			 labelLayout.setOnClickListener(new LabelLayoutClickListener(this));
			 
			 label1Text.setOnClickListener(new Label1ClickListener(this));
			 label2Text.setOnClickListener(new Label2ClickListener(this));
			 label3Text.setOnClickListener(new Label3ClickListener(this));
			 label4Text.setOnClickListener(new Label4ClickListener(this));
			 moreDescriptText.setOnClickListener(new MoreDescriptClickListener(this));
			 moreIntroduceText.setOnClickListener(new MoreIntroduceClickListener(this));
			 moreLabelText.setOnClickListener(new MoreLabelClickListener(this));
			 
			 
			 this.popupButton1.setOnClickListener( new PopupButton1ClickListener(this)); 
			 this.popupButton2.setOnClickListener( new PopupButton2ClickListener(this)); 
			 this.popupButton3.setOnClickListener( new PopupButton3ClickListener(this)); 
			 this.popupButton4.setOnClickListener( new PopupButton4ClickListener(this)); 
			 // Set on the popup itself, so it runs however the popup is closed, whether through
			 // dismissPopup or an outside touch.
			 actionPopup.setOnDismissListener(new PopupDismissListener3(this));
			 
			 statusImage.setOnClickListener(new StatusClickListener(this));
		 }catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }
	 

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only request 14 with RESULT_OK and a non-null intent updates the count; when the extra
		 // is missing the current reviewCount is kept and the text is rewritten unchanged.
		 if(requestCode == 14 && resultCode == RESULT_OK && data != null){
			 this.reviewCount = data.getIntExtra("commentNum", reviewCount);
			 this.reviewCountText.setText(this.reviewCount + "");
		 }
	 }
	 
	 //加载数据
	 final void loadData(int type){
		 // Each call queues a new task and passes the type value through unchanged.
		 LoadCourseTask loadTask = new LoadCourseTask(this, type);
		 ThreadPoolUtils.getExecutor().execute(loadTask);
	 }

	 //关闭弹出窗口
	 static void dismissPopup(PopupWindow window) {
		 try {
			 // The isShowing check makes repeated calls do nothing, and any exception from dismiss
			 // is logged, not thrown.
			 if (window != null && window.isShowing()) {
				 window.dismiss();
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	 //在底部显示弹出窗口并使背景变暗
	 static void showPopup(StarCourseDetailActivity activity, PopupWindow window) {
		 try {
			 if (window != null && !window.isShowing()) {
				 // The back button only serves as the anchor that supplies a window;
				 // Gravity.BOTTOM with zero offsets puts the popup at the bottom edge. The
				 // activity window alpha is then set to 0.5, and the dimming stays until something
				 // resets it.
				 window.showAtLocation(activity.backButton, Gravity.BOTTOM, 0, 0);
				 WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
				 attributes.alpha = 0.5F;
				 activity.getWindow().setAttributes(attributes);
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	 //显示课程详情
	 static void handleCourseDetail(StarCourseDetailActivity activity) {
		 try {
			 // Message 102 is sent before any check, so it goes out even when the response is
			 // missing or has a failing code.
			 activity.uiHandler.sendEmptyMessage(102);
			 if (activity.courseData != null && !"".equals(activity.courseData)) {
				 // Only code "1" is parsed. Any other code falls through to one toast resource,
				 // and a null map shows a different one.
				 if ("1".equals(activity.courseData.get("code"))) {
					 List rows = (List) ((Map) activity.courseData.get("data")).get("Rows");
					 // Each row overwrites the same views and fields, so with several rows the
					 // last one stays on screen; an empty Rows list returns without any toast.
					 for (int i = 0; i < rows.size(); i++) {
						 Map course = (Map) rows.get(i);
						 int isDel = StringUtils.getInt(course.get("isdel"));
						 int isShow = StringUtils.getInt(course.get("isshow"));
						 int audit = StringUtils.getInt(course.get("audit"));
						 // Apply is enabled and the status image hidden only when isdel and isshow
						 // are both nonzero and audit equals 2; e.g. isdel 1, isshow 1, audit 1
						 // disables apply and shows the image.
						 if (isDel != 0 && isShow != 0 && audit == 2) {
							 activity.applyButton.setEnabled(true);
							 activity.statusImage.setVisibility(View.GONE);
						 } else {
							 activity.statusImage.setVisibility(View.VISIBLE);
							 activity.applyButton.setEnabled(false);
						 }
						 activity.latitude = StringUtils.getString(course.get("lat"));
						 activity.longitude = StringUtils.getString(course.get("lng"));
						 activity.nameText.setText(StringUtils.getString(course.get("name")));
						 // Float.parseFloat throws on a missing or non-numeric score; the outer
						 // catch then logs it, and every view after this point keeps its previous
						 // content.
						 float responseScore = Float.parseFloat(StringUtils.getString(course.get("responscore")));
						 activity.responseScoreText.setText(String.valueOf(responseScore));
						 activity.responseRatingBar.setRating(responseScore);
						 float specialtyScore = Float.parseFloat(StringUtils.getString(course.get("specialtyscore")));
						 activity.specialtyScoreText.setText(String.valueOf(specialtyScore));
						 activity.specialtyRatingBar.setRating(specialtyScore);
						 float effectScore = Float.parseFloat(StringUtils.getString(course.get("effectscore")));
						 activity.effectScoreText.setText(String.valueOf(effectScore));
						 activity.effectRatingBar.setRating(effectScore);
						 activity.introduceText.setText(StringUtils.getString(course.get("introduce")));
						 // Posted with a 50 ms delay rather than run at once, so the runnable runs
						 // after the new text is set and the view has had time to lay it out; the
						 // description below is handled the same way.
						 activity.introduceText.postDelayed(new IntroduceMeasureRunnable(activity), 50L);
						 activity.descriptText.setText(StringUtils.getString(course.get("descript")));
						 activity.descriptText.postDelayed(new DescriptMeasureRunnable(activity), 50L);
						 DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(2130837633)
								 .showImageForEmptyUri(2130837633).showImageOnFail(2130837633).resetViewBeforeLoading()
								 .cacheInMemory().cacheOnDisc().build();
						 // Only stored here; the image shown in iconImage is the small sicon URL,
						 // with one drawable used for loading, empty and failed states.
						 activity.courseIcon = StringUtils.getString(course.get("icon"));
						 String smallIcon = StringUtils.getString(course.get("sicon"));
						 activity.imageLoader.displayImage(smallIcon, activity.iconImage, iconOptions);
						 // Kept in a field as well as shown, so the count can be read later
						 // without parsing the text view.
						 activity.iconNum = StringUtils.getInt(course.get("iconnum"));
						 activity.iconNumText.setText(String.valueOf(activity.iconNum));
						 activity.experienceText.setText(StringUtils.getString(course.get("experience")));
						 activity.starIconNum = StringUtils.getInt(course.get("stariconnum"));
						 activity.starIconNumText.setText(String.valueOf(activity.starIconNum));
						 String starIcon = StringUtils.getString(course.get("staricon"));
						 String starSmallIcon = StringUtils.getString(course.get("starsicon"));
						 //优先使用小图
						 if (!StringUtils.isEmpty(starSmallIcon)) {
							 // A non-empty small star image replaces the full one; otherwise
							 // staricon is used as given, and an empty URL falls back to the
							 // placeholder drawable.
							 starIcon = starSmallIcon;
						 }
						 DisplayImageOptions starOptions = new DisplayImageOptions.Builder().showImageOnLoading(2130837656)
								 .showImageForEmptyUri(2130837656).showImageOnFail(2130837656).resetViewBeforeLoading()
								 .cacheInMemory().cacheOnDisc().build();
						 activity.imageLoader.displayImage(starIcon, activity.starIconImage, starOptions);
						 activity.addressText.setText(StringUtils.getString(course.get("address")));
						 // Compares the string form, so only exactly "1" selects the first text;
						 // any other value selects the second.
						 if (StringUtils.getString(course.get("issj")).equals("1")) {
							 activity.homeVisitText.setText("\u4e0a\u95e8");
						 } else {
							 activity.homeVisitText.setText("\u4e0d\u4e0a\u95e8");
						 }
						 activity.startDateText.setText(StringUtils.getString(course.get("startdate")));
						 activity.courseTimeText.setText(StringUtils.getString(course.get("coursesc")));
						 String price = StringUtils.getString(course.get("price"));
						 // Price "-1" and "0" each get a fixed text; any other string, e.g. "80",
						 // is shown as is followed by a unit suffix.
						 if ("-1".equals(price)) {
							 activity.priceText.setText("\u9762\u8bae");
						 } else if ("0".equals(price)) {
							 activity.priceText.setText("\u514d\u8d39");
						 } else {
							 activity.priceText.setText(price + "\u5143/\u8bfe\u65f6");
						 }
						 activity.mobileText.setText(StringUtils.getString(course.get("mobile")));
						 // reviews is parsed to an int so onActivityResult can later replace it
						 // with the returned count.
						 activity.reviewCount = StringUtils.parseInt(StringUtils.getString(course.get("reviews")));
						 activity.reviewCountText.setText(String.valueOf(activity.reviewCount));
						 // Each label entry keeps its id, name and icon inside a nested properties
						 // map.
						 List labels = (List) course.get("courselables");
						 if (labels != null) {
							 activity.courseLabels = new ArrayList<>();
							 for (int j = 0; j < labels.size(); j++) {
								 Map properties = (Map) ((Map) labels.get(j)).get("properties");
								 CourseLabel label = new CourseLabel();
								 label.setId(StringUtils.getString(properties.get("id")));
								 label.setName(StringUtils.getString(properties.get("name")));
								 label.setIcon(StringUtils.getString(properties.get("icon")));
								 activity.courseLabels.add(label);
							 }
							 List<CourseLabel> labelList = activity.courseLabels;
							 if (labelList != null) {
								 //最多显示四个标签
								 if (labelList.size() >= 4) {
									 // Only four label views exist, so labels past the fourth are
									 // not shown; e.g. six labels show the first four names. Two
									 // labels show views 1 and 2 and hide 3 and 4, and an empty or
									 // missing list hides all four.
									 activity.label1Text.setVisibility(View.VISIBLE);
									 activity.label2Text.setVisibility(View.VISIBLE);
									 activity.label3Text.setVisibility(View.VISIBLE);
									 activity.label4Text.setVisibility(View.VISIBLE);
									 activity.label1Text.setText(labelList.get(0).getName());
									 activity.label2Text.setText(labelList.get(1).getName());
									 activity.label3Text.setText(labelList.get(2).getName());
									 activity.label4Text.setText(labelList.get(3).getName());
								 } else if (labelList.size() == 3) {
									 activity.label1Text.setVisibility(View.VISIBLE);
									 activity.label2Text.setVisibility(View.VISIBLE);
									 activity.label3Text.setVisibility(View.VISIBLE);
									 activity.label4Text.setVisibility(View.GONE);
									 activity.label1Text.setText(labelList.get(0).getName());
									 activity.label2Text.setText(labelList.get(1).getName());
									 activity.label3Text.setText(labelList.get(2).getName());
								 } else if (labelList.size() == 2) {
									 activity.label1Text.setVisibility(View.VISIBLE);
									 activity.label2Text.setVisibility(View.VISIBLE);
									 activity.label3Text.setVisibility(View.GONE);
									 activity.label4Text.setVisibility(View.GONE);
									 activity.label1Text.setText(labelList.get(0).getName());
									 activity.label2Text.setText(labelList.get(1).getName());
								 } else if (labelList.size() == 1) {
									 activity.label1Text.setVisibility(View.VISIBLE);
									 activity.label2Text.setVisibility(View.GONE);
									 activity.label3Text.setVisibility(View.GONE);
									 activity.label4Text.setVisibility(View.GONE);
									 activity.label1Text.setText(labelList.get(0).getName());
								 } else {
									 activity.label1Text.setVisibility(View.GONE);
									 activity.label2Text.setVisibility(View.GONE);
									 activity.label3Text.setVisibility(View.GONE);
									 activity.label4Text.setVisibility(View.GONE);
								 }
							 } else {
								 activity.label1Text.setVisibility(View.GONE);
								 activity.label2Text.setVisibility(View.GONE);
								 activity.label3Text.setVisibility(View.GONE);
								 activity.label4Text.setVisibility(View.GONE);
							 }
						 } else {
							 activity.label1Text.setVisibility(View.GONE);
							 activity.label2Text.setVisibility(View.GONE);
							 activity.label3Text.setVisibility(View.GONE);
							 activity.label4Text.setVisibility(View.GONE);
						 }
					 }
					 // Returns after a code "1" response so the failure toast below is skipped.
					 return;
				 }
				 ToastUtils.showToastRes(activity.context, 2131362052);
			 } else {
				 ToastUtils.showToastRes(activity.context, 2131361879);
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	 //显示收藏状态
	 static void handleCollectState(StarCourseDetailActivity activity) {
		 try {
			 // Cleared before any parsing, so the flag is false however this method exits,
			 // including through an exception.
			 activity.loading = false;
			 if (activity.collectData != null && !"".equals(activity.collectData)) {
				 if ("1".equals(activity.collectData.get("code"))) {
					 List rows = (List) ((Map) activity.collectData.get("data")).get("Rows");
					 // Every row sets collected and the button background, so with several rows
					 // the last row decides the state shown.
					 for (int i = 0; i < rows.size(); i++) {
						 if ("1".equals(StringUtils.getString(((Map) rows.get(i)).get("iscollectioned")))) {
							 activity.collected = true;
							 activity.collectButton.setBackgroundResource(2130837604);
						 } else {
							 activity.collected = false;
							 activity.collectButton.setBackgroundResource(2130837572);
						 }
					 }
					 return;
				 }
			 } else {
				 ToastUtils.showToastRes(activity.context, 2131361879);
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	 //处理收藏或取消收藏的结果
	 static void handleCollectResult(StarCourseDetailActivity activity) {
		 try {
			 activity.loading = false;
			 if (activity.collectResult != null && !"".equals(activity.collectResult)) {
				 if ("1".equals(activity.collectResult.get("code"))) {
					 String result = StringUtils.getString(activity.collectResult.get("data"));
					 // collected is flipped before the result is read, so the branches below test
					 // the state the request aimed for; e.g. an unsaved course with result "true"
					 // becomes collected, gets the saved toast and the saved background.
					 activity.collected = !activity.collected;
					 if ("true".equals(result)) {
						 if (activity.collected) {
							 ToastUtils.showToast(activity.context, "\u6536\u85cf\u6210\u529f");
							 activity.collectButton.setBackgroundResource(2130837604);
						 } else {
							 ToastUtils.showToast(activity.context, "\u53d6\u6d88\u6536\u85cf\u6210\u529f");
							 activity.collectButton.setBackgroundResource(2130837572);
						 }
					 } else if (activity.collected) {
						 ToastUtils.showToast(activity.context, "\u6536\u85cf\u5931\u8d25");
						 activity.collectButton.setBackgroundResource(2130837572);
					 } else {
						 ToastUtils.showToast(activity.context, "\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
						 activity.collectButton.setBackgroundResource(2130837604);
					 }
				 } else {
					 String error = String.valueOf(activity.collectResult.get("data"));
					 // Error_10 and Error_11 each flip collected, then set the unsaved or the
					 // saved background respectively; any other error shows a generic toast
					 // resource and leaves collected unchanged.
					 if ("Error_10".equals(error)) {
						 ToastUtils.showToast(activity, "\u5df2\u53d6\u6d88\u6536\u85cf");
						 activity.collected = !activity.collected;
						 activity.collectButton.setBackgroundResource(2130837572);
					 } else if ("Error_11".equals(error)) {
						 ToastUtils.showToast(activity, "\u5df2\u6536\u85cf");
						 activity.collected = !activity.collected;
						 activity.collectButton.setBackgroundResource(2130837604);
					 } else {
						 ToastUtils.showToastRes(activity.context, 2131361878);
					 }
				 }
			 } else {
				 ToastUtils.showToastRes(activity.context, 2131361879);
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	 //处理举报结果
	 static void handleReportResult(StarCourseDetailActivity activity) {
		 try {
			 activity.loading = false;
			 if (activity.reportResult != null && !"".equals(activity.reportResult)) {
				 // Success needs both code "1" and data "true"; any other non-null response shows
				 // no toast.
				 if ("1".equals(activity.reportResult.get("code")) && "true".equals(StringUtils.getString(activity.reportResult.get("data")))) {
					 ToastUtils.showToast(activity.context,
							 "\u611f\u8c22\u60a8\u7684\u4e3e\u62a5\uff0c\u6211\u4eec\u4f1a\u5c3d\u5feb\u5904\u7406\uff01");
				 }
			 } else {
				 ToastUtils.showToastRes(activity.context, 2131361879);
			 }
		 } catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

}
