/*
 * Shows the detail page of one posted item and lets the user like, dislike, collect, report,
 * delete, share and reply to its comments; the frompage extra switches headings, share links and
 * request parameters between modes. onCreate runs init, setData and addListeners. setData reads
 * raidersid from the initValues bundle and starts the detail request. Every request goes through
 * loadData, which tags the xUtils callback with a request constant, and the shared handler stores
 * each response in the matching result map and calls the matching result handler. The detail
 * handler chains into showView, which starts the related-list, hot-comment and browse-count
 * requests, while operateLimitFlag blocks overlapping user actions until a result handler clears
 * it.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentListAdapter;
import cn.melnotec.app.traindd.adapter.TopicCommentListAdapter.ItemClickListener;
import cn.melnotec.app.traindd.adapter.TopicOpinionListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.ActionSheet.ActionSheetListener;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 经历详情
 */
public class TopicDetailActivity extends BaseBackActivity {

	private static final String TAG = "TopicDetailActivity";

	/**
	 * The initValues extras read in setData. It stays null when the activity is started without
	 * them, and then setData skips all of its setup, including the detail request.
	 */
	private Bundle bundle;

	/** 经历详情 **/
	private Topic topic;

	/** 相关问答集合 **/
	private List<Topic> toplist;

	/** 经历ID **/
	private String raidersid;
	
	/** 经历分类**/
	
	private String[] categoryccode;

	/** 问题类型页面跳转 **/

	private int frompage;
	
	/**
	 * Comma-joined categoryccode values built in setData, with a trailing comma after every entry,
	 * so {"a","b"} gives "a,b,". It is sent as the categoryccode parameter of the related-list
	 * request and stays null when no categories were passed.
	 */
	private String str;

	/** 操作限制标识 **/
	private boolean operateLimitFlag = false;

	/** 是否支持 **/
	private boolean isZan = false;

	/** 是否鄙视 **/
	private boolean isCai = false;

	/** 是否已支持红方 **/
	private boolean isRedZan = false;

	/** 是否已支持蓝方 **/
	private boolean isBlueZan = false;

	/** 是否收藏 **/
	private boolean iscollect = false;
	
	/** 是否是红方 **/
	private boolean isRed = false;
	
	/** 是否是最新 **/
	private boolean isNew = false;

	/** 经历详情数据响应 **/
	private Map<String, Object> experienceDetailResult;

	/** 最热评论数据响应 **/
	private Map<String, Object> hotCommentResult;

	/** 最新评论数据响应 **/
	private Map<String, Object> newCommentResult;

	/** 相关话题数据响应 **/
	private Map<String, Object> relativeResult;

	/** 点击支持数据响应 **/
	private Map<String, Object> addAndCancelZanResult;

	/** 判断当前用户是否收藏 **/
	private Map<String, Object> checkCollectResult;

	/** 收藏或取消收藏响应 **/
	private Map<String, Object> addAndCancelCollectResult;

	/** 红蓝方赞 响应 **/
	private Map<String, Object> zanRedBlueResult;

	/** 评论赞响应 **/
	private Map<String, Object> commentZanResult;

	/** 举报响应 **/
	private Map<String, Object> reportResult;

	/** 增加浏览数响应 **/
	private Map<String, Object> addBrowseNumResult;

	/** 提交评论响应 **/
	private Map<String, Object> addCommentResult;

	/** 添加和取消踩响应 **/
	private Map<String, Object> addCaiResult;

	/** 删除响应 **/
	private Map<String, Object> deleteResult;

	/** 判断是否赞响应 **/
	private Map<String, Object> checkZanResult;

	/** 判断是否踩响应 **/
	private Map<String, Object> checkCaiResult;

	/** 举报内容 **/
	private String content;

	/** 评论内容 **/
	private String leaveMessage;

	/** 评论列表 **/
	private List<Comment> hotComment;

	/** 专家观点列表 **/
	private List<Comment> topicOpinion;

	/** 最新评论列表 **/
	private List<Comment> newComment;

	/** 当前评论的对象 **/
	private Comment comment;

	/** 评论适配器 **/
	private TopicCommentListAdapter newCommentAdapter;

	/** 专家观点适配器 **/
	private TopicOpinionListAdapter opinionAdapter;

	/**
	 * Keyboard detection state for the llFoot global layout listener. mHeight keeps the largest
	 * visible-frame bottom seen so far, mHasInit marks that a first frame was recorded, and
	 * mHasKeyboard is set once a frame bottom drops below mHeight.
	 */
	private int mHeight;
	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;

	/**
	 * Closes the page on click, and also serves as the anchor view when showPopupWindow places the
	 * reply popup at the bottom of the window.
	 */
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	/**
	 * Made visible with a settings background in setData; its click opens the collect/report
	 * action sheet from showActionSetting.
	 */
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	/** 下拉上拉刷新 **/
	@ViewInject(R.id.lv_topic_detail)
	private PullToRefreshScrollView pullList;

	private ScrollView scrollView;

	/**
	 * Indicator under the hot/new tabs. The tab listeners move it by replacing its FrameLayout
	 * params: 80dp right margin under hot, 18dp under new.
	 */
	@ViewInject(R.id.iv_topic_comment_line)
	private ImageView ivLine;

	/** 相关问答 **/
	@ViewInject(R.id.ll_question_container)
	private LinearLayout ll_question_container;

	// 用户头像
	@ViewInject(R.id.iv_usericon)
	private ImageView ivUser;

	// 标题
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	// 评论栏标题
	@ViewInject(R.id.tv_comment)
	private TextView tv_comment;

	// 子女性别和年龄
	@ViewInject(R.id.tv_child_sexandage)
	private TextView tvChildSexAndAge;

	// 相关问答
	@ViewInject(R.id.tvrelate)
	private TextView tvRelative;

	/**
	 * Footer comment count. showView shows a fixed word instead of 0, and onActivityResult writes
	 * the returned count here as plain text.
	 */
	@ViewInject(R.id.tv_topic_detail_comment)
	private TextView tvComment;

	/**
	 * Footer like count. It is updated by showView and by addAndCancelZanResultHandle, whose left
	 * drawable also shows whether the user has liked.
	 */
	@ViewInject(R.id.tv_topic_detail_agree)
	private TextView tvAgree;

	@ViewInject(R.id.tv_topic_detail_cai)
	private TextView tvCai;

	@ViewInject(R.id.tv_topic_detail_share)
	private TextView tvShare;

	/** 昵称 **/
	@ViewInject(R.id.tv_detail_nickname)
	private TextView tvNickname;

	/**
	 * Delete entry. showView only ever makes it visible, when the logged-in ucode equals the
	 * author's ucode; its click opens the confirm dialog.
	 */
	@ViewInject(R.id.tv_detail_delete)
	private TextView tvDelete;

	/**
	 * Badge shown when the detail row's isjb value is "1" and hidden otherwise.
	 */
	@ViewInject(R.id.iv_topic_guest)
	private ImageView ivUserGuest;

	// 开始时间
	@ViewInject(R.id.tv_detail_starttime)
	private TextView tvStarttime;

	// 话题标题
	@ViewInject(R.id.tv_topic_name)
	private TextView tvTopicTitle;

	// 红方
	@ViewInject(R.id.tv_topic_red)
	private TextView tvRed;

	// 蓝方
	@ViewInject(R.id.tv_topic_blue)
	private TextView tvBlue;

	// 蓝方总数
	@ViewInject(R.id.tv_topic_blue_num)
	private TextView tvBlueNum;

	/**
	 * Blue-side support button. Its icon is set in the right drawable slot after a successful
	 * support, while the red button uses the left slot.
	 */
	@ViewInject(R.id.tv_topic_blue_zan)
	private TextView tvBlueZan;

	// 红方总数
	@ViewInject(R.id.tv_topic_red_num)
	private TextView tvRedNum;

	/**
	 * Red-side support button, handled symmetrically to tvBlueZan but with isRed set to true so
	 * loadData sends zhichinum1.
	 */
	@ViewInject(R.id.tv_topic_red_zan)
	private TextView tvRedZan;

	/** 我有经历 **/
	@ViewInject(R.id.ll_detail_experience)
	private LinearLayout ll_detail_experience;

	/**更多经历**/
	@ViewInject(R.id.tv_detail_more_experience)
	private TextView tvMore;
		
	// 图1
	@ViewInject(R.id.iv_topic_item_icon1)
	private ImageView ivIcon1;

	// 图2
	@ViewInject(R.id.iv_topic_item_icon2)
	private ImageView ivIcon2;

	// 图3
	@ViewInject(R.id.iv_topic_item_icon3)
	private ImageView ivIcon3;

	// 图4
	@ViewInject(R.id.iv_topic_item_icon4)
	private ImageView ivIcon4;

	// 图5
	@ViewInject(R.id.iv_topic_item_icon5)
	private ImageView ivIcon5;

	// 图6
	@ViewInject(R.id.iv_topic_item_icon6)
	private ImageView ivIcon6;

	// 图7
	@ViewInject(R.id.iv_topic_item_icon7)
	private ImageView ivIcon7;

	// 图8
	@ViewInject(R.id.iv_topic_item_icon8)
	private ImageView ivIcon8;

	// 内容
	@ViewInject(R.id.tv_detail_content)
	private TextView tvContent;

	// 专家观点列表
	@ViewInject(R.id.lv_topic_expert_opinion)
	private NoScrollListView lvOpinion;

	// 最热评论
	@ViewInject(R.id.tv_comment_hot)
	private TextView tvHotComment;

	// 最新评论
	@ViewInject(R.id.tv_comment_new)
	private TextView tvNewComment;

	// 评论列表
	@ViewInject(R.id.lv_topic_new_comment)
	private NoScrollListView lvNew;

	// 图片列表
	@ViewInject(R.id.ll_topic_icon)
	private LinearLayout llIcon;

	/**
	 * Opinion section. It starts hidden in setData, showView sets it from pubtype, and showOpinion
	 * then sets it from whether relist has entries.
	 */
	@ViewInject(R.id.ll_expert_opinion)
	private LinearLayout llOpinion;

	/**
	 * Red/blue bar block, hidden in setData and shown by showView only when iszhichi is 1,
	 * together with the two rows below.
	 */
	@ViewInject(R.id.ll_topic_red_blue)
	private LinearLayout llRedBlue;

	/**
	 * Footer bar whose view tree observer hosts the keyboard detection listener registered in
	 * addListeners.
	 */
	@ViewInject(R.id.ll_topic_detail_foot)
	private LinearLayout llFoot;

	@ViewInject(R.id.ll_topic_detail_agree)
	private LinearLayout llAgree;

	@ViewInject(R.id.ll_topic_detail_cai)
	private LinearLayout llCai;

	@ViewInject(R.id.ll_topic_detail_share)
	private LinearLayout llShare;

	@ViewInject(R.id.ll_topic_detail_comment)
	private LinearLayout llComment;

	@ViewInject(R.id.ll_topic_new_comment)
	private LinearLayout llNew;

	// 红蓝方个数
	@ViewInject(R.id.rl_topic_redblue_num)
	private RelativeLayout rlRedBlueNum;

	@ViewInject(R.id.rl_topic_redblue_zan)
	private RelativeLayout rlRedBlueZan;

	/**
	 * Separator line injected from the layout.
	 */
	@ViewInject(R.id.tv_topic_comment_line)
	private TextView tvLine;

	// 分享图片
	private String shareImage;

	/** 红方个数 **/
	private int redNum;

	/** 蓝方个数 **/
	private int blueNum;

	/** 点击的位置 **/
	private int mPosition;

	/**
	 * Loading dialog created in setData. Messages 101 and 102 show and dismiss it, so it must
	 * exist before any request that sends those messages.
	 */
	private DialogLoad progressDialog;
	/**
	 * Total comment count from the most recent hot or new response. Both tabs write it, and it is
	 * compared with the accumulated list size to decide whether more pages exist.
	 */
	private int total;

	// 评论弹出窗口和编辑框
	private PopupWindow popLeaveMessage;
	/**
	 * Reply input and send button, taken from the popup layout in initPopuwindow, so they are null
	 * until that method has run.
	 */
	private EditText etLeaveMessage;
	private Button btnSend;

	/**
	 * Manages the empty state of lvNew: padding and a prompt text when Total is 0, and a
	 * no-network image when a comment response is null.
	 */
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * 1-based page numbers for the two comment orders. They are reset to 1 on tab switch,
	 * pull-down, successful reply and return from comment screens, and incremented on pull-up only
	 * while isMoreHot or isMoreNew is true.
	 */
	protected int pageNoHot;
	protected int pageNoNew;
	/**
	 * Request tags passed to MyHttpRequestCallBack and read back as Message.what in the handler.
	 * They must stay distinct from one another and from the 101–104 UI messages handled in the
	 * same switch.
	 */
	public static final int REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE = 11;
	public static final int REQUEST_HOT_COMMENT_RESULT_HANDLE = 12;
	public static final int REQUEST_NEW_COMMENT_RESULT_HANDLE = 13;
	public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 14;
	public static final int REQUEST_CHECK_COLLECT_RESULT_HANDLE = 15;
	public static final int REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE = 16;
	public static final int REQUEST_ZAN_RED_BLUE_RESULT_HANDLE = 17;
	public static final int REQUEST_ZAN_COMMENT_RESULT_HANDLE = 18;
	public static final int REQUEST_REPORT_RESULT_HANDLE = 19;
	public static final int REQUEST_ADD_BROWSENUM_RESULT_HANDLE = 20;
	public static final int REQUEST_ADD_COMMENT_RESULT_HANDLE = 21;
	public static final int REQUEST_ADDANDCANCLE_CAI_RESULT_HANDLE = 22;
	public static final int REQUEST_DELETE_RESULT_HANDLE = 23;
	public static final int REQUEST_CHECK_ZAN_RESULT_HANDLE = 24;
	public static final int REQUEST_CHECK_CAI_RESULT_HANDLE = 25;
	/**
	 * Tag for the related-list request; its value 9 only has to differ from every other case in
	 * the handler switch.
	 */
	private static final int REQUEST_RELATITE_TOPICLIST=9;
	
	/**
	 * Set by the comment result handlers. The flag is true while the accumulated list holds fewer
	 * items than Total, so 20 loaded of 45 gives true and 40 of 40 gives false; pull-up requests a
	 * next page only when it is true.
	 */
	protected boolean isMoreHot;
	protected boolean isMoreNew;

	/**
	 * setData creates newCommentAdapter and popLeaveMessage, and addListeners registers listeners
	 * on both, so the order init, setData, addListeners must be kept; any exception along the way
	 * goes to ExceptionUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic_detail);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Handles the related-list response. It first dismisses the loading dialog with message 102.
	 * With code "1" each row of data.Rows becomes a Topic holding title, id and the split
	 * categoryccode, is appended to toplist, and the list is redrawn. Other codes show a
	 * load-failure message, and a null response shows the network message.
	 */
	protected void relativeResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (relativeResult != null && !"".equals(relativeResult)) {
				if ("1".equals(relativeResult.get("code"))) {
					Map<String, Object> data=(Map<String, Object>) relativeResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < datas.size(); i++) {
						Map<String, Object> item = datas.get(i);
						final Topic topic = new Topic();
						topic.setTitle(StringUtils.toString(item.get("title")));
						topic.setId(StringUtils.toString(item.get("id")));
						topic.setCategoryccode(StringUtils.splitByComma(StringUtils.toString(item.get("categoryccode"))));
						toplist.add(topic);
					}
					showTopicList();
				} else {
					Tools.showInfo(context, R.string.load_activity_detail_failed);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示相关问答
	 */
	private void showTopicList() {

		// Removes existing rows before rebuilding so repeated calls do not stack rows; each Topic
		// then becomes one inflated row whose title is limited to two lines with an end ellipsis.
		ll_question_container.removeAllViews();
		if (toplist != null) {
			for (int i = 0; i < toplist.size(); i++) {
				final Topic topic = toplist.get(i);
				// 填充
				View viewItem = View.inflate(context,R.layout.answer_growup_listitem, null);
				TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
				tvName.setMaxLines(2);
				tvName.setEllipsize(TruncateAt.END);
				ll_question_container.addView(viewItem);
				tvName.setText(topic.getTitle());
				// 添加分隔线
				for (int j = 0; j < toplist.size() - 1; j++) {
					View view = new View(context);
					LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 2);
					view.setLayoutParams(layoutParams);
					view.setBackgroundColor(getResources().getColor(R.color.color_bg));
					ll_question_container.addView(view);
				}
				// 每个问题的点击事件
				viewItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens another instance of this activity for the clicked item with its
						// id, keeps frompage 1 when the current page is in that mode, and passes
						// its categories so the new page can build its own related list.
						Bundle bundle = new Bundle();
						bundle.putString("raidersid", topic.getId());
						if(frompage==1){
							bundle.putInt("frompage", 1);
						}
						List<String> categoryList = topic.getCategoryccode();
						if (categoryList != null&&categoryList.size()!=0) {
							// With fewer than three categories the remaining slots of the length-3
							// array stay null, so one category gives {c, null, null}; with more
							// than three, toArray returns a new array of the full size.
							String[] categoryStr = categoryList.toArray(new String[3]);
							bundle.putStringArray("categoryccode",categoryStr);
						}

						enterPage(TopicDetailActivity.class, bundle);
					}

				});
			}
		}
	}

	@Override
	protected void setData() {
		// Every step below, including view setup and the first request, runs only when the bundle
		// carries raidersid.
		bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null && bundle.containsKey("raidersid")) {
			raidersid = bundle.getString("raidersid");
			if(bundle.containsKey("categoryccode")){
				categoryccode=bundle.getStringArray("categoryccode");
				if(categoryccode!=null){
					StringBuffer buffer=new StringBuffer();
					for(String category:categoryccode){
						buffer.append(category).append(",");
						
					}
					str=new String(buffer);
				}
			}
			// getInt returns 0 when frompage is absent, which falls into the default branch. The
			// value 1 switches the three headings to the Q&A texts, and 3 switches them to the
			// kid-post texts and hides the experience block.
			frompage=bundle.getInt("frompage");
			if(frompage==1){
				tv_comment.setText("大家答");
				tvTitle.setText("问答详情");
				tvRelative.setText("相关问答");
			}else if(frompage==3){
				tv_comment.setText("大家晒");
				tvTitle.setText("萌娃详情");
				ll_detail_experience.setVisibility(View.GONE);
			}else{
				tvTitle.setText("话题详情");
				tv_comment.setText("评论");
			}
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_setting);
			progressDialog = new DialogLoad(context);
			scrollView = pullList.getRefreshableView();
			// The detail request is sent before hotComment, toplist and the adapters below are
			// created. Its result is processed later, when handleMessage receives the tagged
			// message, after setData has returned.
			loadData(REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE);
			initPopuwindow();
			// Opinion and red/blue sections start hidden; showView and showOpinion reveal them
			// once the detail response says they apply.
			llOpinion.setVisibility(View.GONE);
			llRedBlue.setVisibility(View.GONE);
			rlRedBlueNum.setVisibility(View.GONE);
			rlRedBlueZan.setVisibility(View.GONE);

			hotComment = new ArrayList<Comment>();
			newComment = new ArrayList<Comment>();
			toplist=new ArrayList<Topic>();
			// One adapter serves both tabs. It starts on hotComment, and the hot and new result
			// handlers and commentZanResultHandle swap its data with updateData, so positions from
			// its callbacks refer to whichever list was shown last.
			newCommentAdapter = new TopicCommentListAdapter(context, hotComment);
			lvNew.setAdapter(newCommentAdapter);

			topicOpinion = new ArrayList<Comment>();
			opinionAdapter = new TopicOpinionListAdapter(context, topicOpinion);
			lvOpinion.setAdapter(opinionAdapter);
			listViewEmptyUtils = new ListViewEmptyUtils(context, lvNew);
			// Both page counters start at 1, so the first response for each tab clears its list
			// before filling it.
			pageNoHot = 1;
			pageNoNew = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!StringUtils.isEmpty(biz.getUcode())) {
			loadData(REQUEST_CHECK_COLLECT_RESULT_HANDLE);
			loadData(REQUEST_CHECK_ZAN_RESULT_HANDLE);
			loadData(REQUEST_CHECK_CAI_RESULT_HANDLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void addListeners() {
		try {
			
			// With frompage 1 this opens the answer list with frompage 4; any other mode opens the
			// more-experience list with frompage 1.
			tvMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					if(frompage==1){
						bundle.putInt("frompage", 4);
						enterPage(AnwserListActivity.class, bundle);
					}else{
						bundle.putInt("frompage", 1);
						enterPage(DetailMoreExperienceListActivity.class, bundle);	
					}
					
				}
			});
			
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//用户主页
			
			ivUser.setOnClickListener(new OnClickListener() {
				// Opens the author's page only when the loaded topic has an author ucode; showView
				// disables this view and the nickname for anonymous or authorless posts.
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(topic.getUcode())) {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", topic.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});
			
			
			//用户主页
			tvNickname.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(!StringUtils.isEmpty(topic.getUcode())){
						Bundle bundle=new Bundle();
						bundle.putString("ucode", topic.getUcode());
						enterPage(HisCenterActivity.class,bundle);
					}
				}
			});
			
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionSetting();
				}
			});

			// Deletion always goes through the confirm dialog in createAlertDialog, which sends
			// the delete request only on confirm.
			tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    createAlertDialog();
				}
			});

			/** 第一张图片 **/
			ivIcon1.setOnClickListener(new OnClickListener() {
				// Each of the eight thumbnails opens the picture viewer with the whole picture
				// list and its own zero-based index, so ivIcon3 starts at position 2; showView
				// only makes a thumbnail visible when a picture exists at that index.
				@Override
				public void onClick(View v) {
					// 点击了第一张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第二张
			ivIcon2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 点击了第二张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 1);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第三张
			ivIcon3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第三张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 2);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第四张
			ivIcon4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第四张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 3);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第五张
			ivIcon5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第五张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 4);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第六张
			ivIcon6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第六张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 5);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第七张
			ivIcon7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第七张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					initValues.putInt("position", 6);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 第八张
			ivIcon8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了第八张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) topic.getLists());
					// Last thumbnail slot, index 7. Pictures after the eighth have no thumbnail,
					// but they are still in the list the viewer receives.
					initValues.putInt("position", 7);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			// 蓝方支持
			tvBlueZan.setOnClickListener(new OnClickListener() {
				// The flag and blueNum are updated before the request is sent. isRed=false makes
				// loadData send zhichinum2 with the new total, so 4 becomes 5 and "5" is sent;
				// zanRedBluetResultHandle never resets the flag or the count.
				@Override
				public void onClick(View v) {
					if (isBlueZan) {
						Tools.showInfo(context, "已支持过蓝方");
					} else {
						isBlueZan = true;
						blueNum+=1;
						isRed = false;
						loadData(REQUEST_ZAN_RED_BLUE_RESULT_HANDLE);	
					}
				}
			});

			// 红方支持
			tvRedZan.setOnClickListener(new OnClickListener() {
				// Same as the blue side, but isRed=true makes loadData send zhichinum1 with the
				// incremented redNum, so 7 becomes 8 and "8" is sent.
				@Override
				public void onClick(View v) {
					if (isRedZan) {
						Tools.showInfo(context, "已支持过红方");
					} else {
						isRedZan = true;
						redNum+=1;
						isRed = true;
						loadData(REQUEST_ZAN_RED_BLUE_RESULT_HANDLE);
					}
				}
			});

			// 赞
			llAgree.setOnClickListener(new OnClickListener() {
				// A guest (empty ucode) is sent to login. Otherwise the click is ignored while
				// operateLimitFlag is set, and addAndCancelZanResultHandle clears the flag when
				// the response arrives.
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else if (!operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
					}
				}
			});

			// 踩
			llCai.setOnClickListener(new OnClickListener() {
				// Same gating as the like button; addAndCancleCaiResultHandle clears
				// operateLimitFlag.
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else if (!operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_ADDANDCANCLE_CAI_RESULT_HANDLE);
					}
				}
			});

			// 分享
			llShare.setOnClickListener(new OnClickListener() {
				// Picks the share link by frompage. Mode 1 uses answerUrl with data_type 1,
				// fromapp 1 and a fixed prompt text. Mode 3 uses experienceUrl with data_type 2,
				// and every other mode uses experienceUrl with data_type 0; both take the first 40
				// characters of the content as text. shareImage falls back to a default image
				// under baseUrl when showView found no picture, and the share result comes back as
				// message 103.
				@Override
				public void onClick(View v) {
					//判断页面来源
					if (frompage==1) {
						//问答
						if (StringUtils.isEmpty(shareImage)) {
							shareImage = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/experience.jpg").toString();
						}
						String shareTitle = StringUtils.toString(topic.getTitle());
						String shareurl=new StringBuilder(RequestConstant.answerUrl)
								.append("&id=").append(topic.getId()).append("&data_type=").append(1).append("&fromapp=").append(1).toString();
						String shareText = "大家快来解答吧";
							ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl, false);
								
					}else if(frompage==3){
						//萌娃
						if (StringUtils.isEmpty(shareImage)) {
							shareImage = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/experience.jpg").toString();
						}
						String shareTitle = StringUtils.toString(topic.getTitle());
						String	shareurl=new StringBuilder(RequestConstant.experienceUrl).append("&id=").append(topic.getId()).append("&data_type=").append(2).toString();
						String shareText = StringUtils.getSubString(topic.getContent(), 40);
						ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl, false);
					}else{
						//经历
						if (StringUtils.isEmpty(shareImage)) {
							shareImage = new StringBuilder(RequestConstant.baseUrl).append("views/default/images/share/experience.jpg").toString();
						}
						String shareTitle = StringUtils.toString(topic.getTitle());
						String	shareurl=new StringBuilder(RequestConstant.experienceUrl).append("&id=").append(topic.getId()).append("&data_type=").append(0).toString();
						String shareText = StringUtils.getSubString(topic.getContent(), 40);
						ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl, false);
					
				}
			}});

			// 评论
			llComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the full comment list for a result. onActivityResult tests the result
					// code, not the request code, so the child must finish with result code 4097
					// for the count and reload to happen.
					Bundle bundle = new Bundle();
					bundle.putString("raidersid", raidersid);
					bundle.putInt("commentNum", StringUtils.toInt(topic.getCommentNum()));
					enterPageForResult(TopicCommentListActivity.class, bundle,4097);
				}
			});

			// 专家观点
			lvOpinion.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// frompage is passed here as the string "0", unlike the int frompage extras
					// used elsewhere; expertid is the opinion's commentid as read in showOpinion.
					Bundle bundle = new Bundle();
					bundle.putString("frompage", "0"); 
					bundle.putString("expertid", opinionAdapter.getItem(position).getCommentid());
					enterPage(ExpertDetailActivity.class, bundle);
				}
			});

			// 最新评论
			tvNewComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isNew decides where pull refresh, a successful reply, comment likes and
					// onActivityResult send their reloads. This tab also moves the indicator to an
					// 18dp right margin and requests page 1.
					isNew=true;
					tvNewComment.setTextColor(getResources().getColor(R.color.color_header_bg));
					tvHotComment.setTextColor(getResources().getColor(R.color.color_333333)); 
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.RIGHT;
					layoutParams.rightMargin = DensityUtil.dip2px(context, 18);
					ivLine.setLayoutParams(layoutParams);
					pageNoNew = 1;
					loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);

				}
			});

			// 最热评论
			tvHotComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing isNew routes later reloads and comment-like write-backs to
					// hotComment; the indicator moves to an 80dp right margin and page 1 is
					// requested.
					isNew=false;
					tvHotComment.setTextColor(getResources().getColor(R.color.color_header_bg));
					tvNewComment.setTextColor(getResources().getColor(R.color.color_333333));
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.RIGHT;
					layoutParams.rightMargin = DensityUtil.dip2px(context, 80);
					ivLine.setLayoutParams(layoutParams);
					pageNoHot = 1;
					loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
				}
			});

			// 评论列表点击事件
			lvNew.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Opens the comment detail for a result; onActivityResult reloads page 1 of
					// the current tab when that screen returns result code 4098.
					Bundle bundle = new Bundle();
					bundle.putSerializable("comment",newCommentAdapter.getItem(position));
					enterPageForResult(TopicCommentDetailActivity.class, bundle,4098);
				}
			});

			newCommentAdapter.setItemClickListener(new ItemClickListener() {

				@Override
				public void zanClick(int position) {
					// Position and item are saved before the login check. commentZanResultHandle
					// later writes the updated comment back at mPosition into newComment or
					// hotComment, chosen by isNew.
					mPosition = position;
					comment = newCommentAdapter.getItem(position);
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else if (!operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_ZAN_COMMENT_RESULT_HANDLE);
					}
				}

				@Override
				public void iv4Click(int position) {

					// 点击了第四张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 3);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv3Click(int position) {
					// 点击了第三张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 2);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv2Click(int position) {
					// 点击了第二张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 1);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv1Click(int position) {
					// 点击了第一张图片
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",(Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void ivClick(int position) {
					// Opens the commenter's page only when the comment has a ucode, and logs that
					// ucode.
					if (!StringUtils.isEmpty(newCommentAdapter.getItem(position).getUcode())) {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", newCommentAdapter.getItem(position).getUcode());
						Log.i(TAG,newCommentAdapter.getItem(position).getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}

				}

				@Override
				public void commentClick(int position) {

					// Shows the reply popup and remembers the target comment, whose id loadData
					// sends as reviewid. openkeybord is posted through the handler 350 ms later.
					showPopupWindow(popLeaveMessage);
					comment = newCommentAdapter.getItem(position);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							openkeybord();

						}
					}, 350);

				}

				@Override
				public void commentMoreClick(int position) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("comment",newCommentAdapter.getItem(position));
					enterPageForResult(TopicCommentDetailActivity.class, bundle,4098);
				}
			});
			
			// 键盘监听事件
			llFoot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Keyboard detection from the window frame. The first layout records
							// the bottom, say 1920, and later frames keep the largest bottom seen.
							// A smaller bottom, such as 1100, marks the keyboard as up; when the
							// bottom returns to the maximum after that, the keyboard counts as
							// closed and the reply popup is dismissed, which clears
							// operateLimitFlag through the dismiss listener.
							Rect r = new Rect();
							llFoot.getWindowVisibleDisplayFrame(r);
							int b = r.bottom;
							if (!mHasInit) {
								mHasInit = true;
								mHeight = r.bottom;
							} else {
								mHeight = mHeight < b ? b : mHeight;
							}

							if (mHasInit && mHeight > b) {
								mHasKeyboard = true;
							}

							if (mHasInit && mHasKeyboard && mHeight == b) {
								mHasKeyboard = false;
								closePopupWindow(popLeaveMessage);
							}
						}
					});
			
			// 评论popuwindow监听事件
			popLeaveMessage.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Every dismissal of the reply popup clears operateLimitFlag, whether it comes
					// from an outside touch, the keyboard closing or a successful send.
					operateLimitFlag = false;
				}
			});
			
			// 提交评论
			btnSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before the text is read and reset for input that is blank
					// after trimming, so only a non-empty reply is sent. addCommentResultHandle or
					// the popup dismissal clears it afterwards.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						leaveMessage = etLeaveMessage.getText().toString().trim();
						if (StringUtils.isEmpty(leaveMessage)) {
							operateLimitFlag = false;
							Tools.showInfo(context, "回复不能为空");
						} else {
							loadData(REQUEST_ADD_COMMENT_RESULT_HANDLE);
						}
					}
				}
			});
			
			pullList.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							// Pull-down resets the current tab's page to 1, which makes its result
							// handler clear the list before adding rows instead of appending.
							try {
								LogUtil.i(TAG, "上拉刷新");
								if (isNew) {
									pageNoNew = 1;
									loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
								} else {
									pageNoHot = 1;
									loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);	
								}
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							// Pull-up advances the page only while the last response reported more
							// rows. Otherwise it shows the no-more message and sends 104 itself,
							// because no response will arrive to end the refresh animation.
							try {
								LogUtil.i(TAG, "下拉更多");
								if (isNew) {
								
									if(isMoreNew){
									pageNoNew++;
									loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
									}
									else {
										Tools.showInfo(context,R.string.no_more);
										handler.sendEmptyMessage(104);
									}
									
								} else {
									if(isMoreHot){
									pageNoHot++;
									loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
									}
								else {
										Tools.showInfo(context,R.string.no_more);
										handler.sendEmptyMessage(104);
									}	
								}
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}
					});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	private void createAlertDialog() {
		
		// The exitdialog layout is set on the dialog's window after show(), and both buttons are
		// looked up in that window. Confirm dismisses and sends the delete request; cancel only
		// dismisses.
		final AlertDialog dlg=new AlertDialog.Builder(context).create();
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.exitdialog);
		((TextView) window.findViewById(R.id.tv_exit_title)).setText("删除");
		((TextView) window.findViewById(R.id.tv_exit_message)).setText("确定要删除吗？");
		Button btnConfirm=(Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				loadData(REQUEST_DELETE_RESULT_HANDLE);
			}
		});
		Button btn_exit_cancel =(Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			
			}
		});
	}

	/** 初始化评论popupwindow **/
	private void initPopuwindow() {
		try {
			// Builds the reply popup once, at the full screen width and its content height. It is
			// focusable and closes on outside touches, which a PopupWindow needs a background
			// drawable for. Input mode NEEDED with ADJUST_RESIZE lets the keyboard open over the
			// popup's input.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_commen_comment, null);
			etLeaveMessage = (EditText) view.findViewById(R.id.et_comment_comment);
			btnSend = (Button) view.findViewById(R.id.btn_comment_comment_send);
			popLeaveMessage = new PopupWindow(view, metric.widthPixels,LayoutParams.WRAP_CONTENT);
			popLeaveMessage.setOutsideTouchable(true);
			popLeaveMessage.setFocusable(true);
			popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());
			popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 显示popuwindow **/
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Popups that are null or already showing are skipped. Otherwise the popup slides in
			// at the bottom of the window that btnLeft belongs to.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 关闭popupwindow **/
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Dismissing a popup that is not showing is skipped, so this can be called from both
			// the keyboard listener and the reply result without a double dismissal.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 加载评论、回复、赞、支持数据 **/
	private void loadData(int operation) {
		try {
			// A new HttpUtils is built for each call. Each case passes its own constant to
			// MyHttpRequestCallBack so handleMessage can route the response, and cases that send
			// message 101 rely on their result handler sending 102. configCurrentHttpCacheExpiry
			// sets this instance's GET cache lifetime in milliseconds.
			HttpUtils http = new HttpUtils();
			switch (operation) {
			
			 //相关问答
			case REQUEST_RELATITE_TOPICLIST:
				http.configCurrentHttpCacheExpiry(5000);
				// Asks for page 1 with 3 rows of related items, filtered by the comma-joined
				// category string str built in setData.
				RequestParams params17=RequestUtils.getRequestParams();
				params17.addQueryStringParameter("pageNo", "1");
				params17.addQueryStringParameter("pageRows", "3");
				if(!StringUtils.isEmpty(biz.getUcode())){
					params17.addQueryStringParameter("ucode", biz.getUcode());
				}
				params17.addQueryStringParameter("ucode", biz.getUcode());
				if(frompage==1){
					params17.addQueryStringParameter("data_type", "1");
					params17.addQueryStringParameter("sortName", "t1.browses");
					params17.addQueryStringParameter("sortOrder", "DESC");	
				}
				params17.addQueryStringParameter("data_type", "0");
				params17.addQueryStringParameter("categoryccode", str);
				http.send(HttpMethod.GET,RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",params17,new MyHttpRequestCallBack(handler, REQUEST_RELATITE_TOPICLIST));
				break;
				
			// 获取话题详情
			case REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE:
				// Shows loading and uses a shorter 1000 ms cache. It sends raidersid with the
				// stored child birthday and sex, and data_type 1 for frompage 1 or 0 otherwise.
				handler.sendEmptyMessage(101);
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("raidersid", raidersid);
				params.addQueryStringParameter("birthday", biz.getGrowBirthday());
				params.addQueryStringParameter("sex", biz.getGrowSex());
				if(frompage==1){
					params.addQueryStringParameter("data_type","1");	
				}else{
				    params.addQueryStringParameter("data_type","0");
				}
				http.send(HttpMethod.GET,RequestConstant.REQUEST_EXPERIENCE_DETAIL_URL,params,new MyHttpRequestCallBack(handler, REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE));
				break;

			// 最热评论
			case REQUEST_HOT_COMMENT_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params2 = RequestUtils.getRequestParams();
				// The hot and new comment requests differ in the page counter they read and in
				// this request's extra order=1 parameter; both use raidersid as objid.
				params2.addQueryStringParameter("pageNo", String.valueOf(pageNoHot));
				params2.addQueryStringParameter("PageRows", "20");
				if (!StringUtils.isEmpty(biz.getUcode())) {
					params2.addQueryStringParameter("ucode", biz.getUcode());
				}
				params2.addQueryStringParameter("objid", raidersid);
				params2.addQueryStringParameter("objtype", "1");
				params2.addQueryStringParameter("order", "1");
				params2.addQueryStringParameter("vision", "2.12");
				http.send(HttpMethod.GET,RequestConstant.baseUrl + "common/findReviewList.do",params2,new MyHttpRequestCallBack(handler, REQUEST_HOT_COMMENT_RESULT_HANDLE));
				break;
			// 最新评论
			case REQUEST_NEW_COMMENT_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params3 = RequestUtils.getRequestParams();
				params3.addQueryStringParameter("pageNo", String.valueOf(pageNoNew));
				params3.addQueryStringParameter("pageRows", "20");
				if (!StringUtils.isEmpty(biz.getUcode())) {
					params3.addQueryStringParameter("ucode", biz.getUcode());
				}
				params3.addQueryStringParameter("objid", raidersid);
				params3.addQueryStringParameter("objtype", "1");
				params3.addQueryStringParameter("vision", "2.12");
				http.send(HttpMethod.GET,RequestConstant.baseUrl + "common/findReviewList.do",params3,new MyHttpRequestCallBack(handler,REQUEST_NEW_COMMENT_RESULT_HANDLE));
				break;
			// 赞
			case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params4 = RequestUtils.getRequestParams();
				
				if (!StringUtils.isEmpty(biz.getUcode())) {
					params4.addQueryStringParameter("ucode", biz.getUcode());
				}
				params4.addQueryStringParameter("objid", raidersid);
				params4.addQueryStringParameter("objtype", "0");
				// The current like state picks the operation: opttype "1" when isZan is already
				// true, otherwise "0". The result handler flips isZan afterwards.
				if (isZan) {
					// 取消赞
					params4.addQueryStringParameter("opttype", "1");
				} else {
					// 赞
					params4.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpMethod.POST,RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL,params4,new MyHttpRequestCallBack(handler,REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
				break;
			// 判断用户是否收藏
			case REQUEST_CHECK_COLLECT_RESULT_HANDLE:
				RequestParams params5 = RequestUtils.getRequestParams();
				// Runs from onResume only for a logged-in user; the result sets iscollect, which
				// decides the label showActionSetting offers.
				params5.addQueryStringParameter("ucode", biz.getUcode());
				params5.addQueryStringParameter("objid", raidersid);
				params5.addQueryStringParameter("objtype", "4");
				http.send(HttpMethod.POST,RequestConstant.baseUrl + "members/checkIsCollectioned.do",params5,new MyHttpRequestCallBack(handler,REQUEST_CHECK_COLLECT_RESULT_HANDLE));
				break;
			// 收藏或者取消收藏
			case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				handler.sendEmptyMessage(101);
				RequestParams params6 = RequestUtils.getRequestParams();
				params6.addQueryStringParameter("ucode", biz.getUcode());
				params6.addQueryStringParameter("objid", raidersid);
				params6.addQueryStringParameter("objtype", "4");
				// Same toggle rule as the like request: iscollect true sends opttype "1", false
				// sends "0".
				if (iscollect) {
					// 取消收藏
					params6.addQueryStringParameter("opttype", "1");
				} else {
					// 收藏
					params6.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpMethod.POST,RequestConstant.baseUrl + "members/addCollection.do",params6, new MyHttpRequestCallBack(handler,REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE));
				break;
			// 红蓝方赞
			case REQUEST_ZAN_RED_BLUE_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params7 = RequestUtils.getRequestParams();
				params7.addQueryStringParameter("raidersid", raidersid);
				// Only the side just supported is sent, carrying the total already incremented by
				// the click listener, so redNum 7 sends zhichinum1=7.
				if (isRed) {
					// 红方支持
					params7.addQueryStringParameter("zhichinum1", String.valueOf(redNum));
				} else {
					// 蓝方支持
					params7.addQueryStringParameter("zhichinum2", String.valueOf(blueNum));
				}
				http.send(HttpMethod.POST, RequestConstant.REQUEST_ZAN_RED_BLUE_URL, params7, new MyHttpRequestCallBack(handler, REQUEST_ZAN_RED_BLUE_RESULT_HANDLE));
				break;
			// 评论赞
			case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				handler.sendEmptyMessage(101);
				RequestParams params8 = RequestUtils.getRequestParams();
				params8.addQueryStringParameter("ucode", biz.getUcode());
				params8.addQueryStringParameter("objid", comment.getCommentid());
				params8.addQueryStringParameter("objtype", "4");
				// opttype is the comment's current isZan value, "1" after a like and "0"
				// otherwise, following the same rule as the topic like request.
				params8.addQueryStringParameter("opttype", comment.getIsZan());
				http.send(HttpMethod.POST,RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL,params8,new MyHttpRequestCallBack(handler,REQUEST_ZAN_COMMENT_RESULT_HANDLE));
				break;
			// 举报
			case REQUEST_REPORT_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params9 = RequestUtils.getRequestParams();
				// Report fields go in the request body, with content set by report() from the
				// chosen reason text.
				params9.addBodyParameter("ucode", biz.getUcode());
				params9.addBodyParameter("objid", raidersid);
				params9.addBodyParameter("objtype", "7");
				params9.addBodyParameter("fromapp", "1");
				params9.addBodyParameter("content", content);
				http.send(HttpMethod.POST,RequestConstant.baseUrl + "common/addReport.do", params9, new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
				break;
			case REQUEST_ADD_BROWSENUM_RESULT_HANDLE:
				RequestParams params10 = RequestUtils.getRequestParams();
				params10.addQueryStringParameter("objiid", raidersid);
				params10.addQueryStringParameter("opttype", "1");
				// The literal tag 20 equals REQUEST_ADD_BROWSENUM_RESULT_HANDLE; the handler only
				// logs the response and sends the edit broadcast.
				http.send(HttpMethod.POST,RequestConstant.REQUEST_ADD_BROWSENUM_ZAN_URL, params10,new MyHttpRequestCallBack(handler, 20));
				break;
			// 提交评论
			case REQUEST_ADD_COMMENT_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				RequestParams params11 = RequestUtils.getRequestParams();
				// reviewid is the id of the comment stored by commentClick, so a reply always
				// targets the comment whose reply button was pressed last.
				params11.addBodyParameter("reviewid", comment.getCommentid());
				params11.addBodyParameter("fromapp", "1");
				params11.addBodyParameter("content", leaveMessage);
				if (!StringUtils.isEmpty(biz.getUcode())) {
					params11.addBodyParameter("ucode", biz.getUcode());
				}
				http.send(HttpMethod.POST,RequestConstant.baseUrl + "raiders/addReplayRaidersReview.do", params11, new MyHttpRequestCallBack(handler, REQUEST_ADD_COMMENT_RESULT_HANDLE));
				break;

			// 踩或取消踩
			case REQUEST_ADDANDCANCLE_CAI_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params12 = RequestUtils.getRequestParams();
				if (!StringUtils.isEmpty(biz.getUcode())) {
					params12.addQueryStringParameter("ucode", biz.getUcode());
				}
				params12.addQueryStringParameter("objid", raidersid);
				params12.addQueryStringParameter("objtype", "0");
				// Mirrors the like toggle: isCai true sends opttype "1", false sends "0".
				if (isCai) {
					// 取消踩
					params12.addQueryStringParameter("opttype", "1");
				} else {
					// 踩
					params12.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpMethod.POST,RequestConstant.REQUEST_ADD_AND_CANCEL_CAI_URL,params12,new MyHttpRequestCallBack(handler,REQUEST_ADDANDCANCLE_CAI_RESULT_HANDLE));
				break;

			// 删除
			case REQUEST_DELETE_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams params13 = RequestUtils.getRequestParams();
				// Deletes by raidersid; deleteResultHandle finishes the page only when the
				// response data is "true".
				params13.addQueryStringParameter("rid", raidersid);
				http.send(HttpMethod.POST,RequestConstant.baseUrl + "raiders/delRaiders.do",params13,new MyHttpRequestCallBack(handler,REQUEST_DELETE_RESULT_HANDLE));
				break;

			// 判断是否点赞
			case REQUEST_CHECK_ZAN_RESULT_HANDLE:
			
				RequestParams params14 = RequestUtils.getRequestParams();
				// Run from onResume for a logged-in user; the result sets isZan and the like icon.
				params14.addQueryStringParameter("ucode", biz.getUcode());
				params14.addQueryStringParameter("objid", raidersid);
				params14.addQueryStringParameter("objtype", "0");
				http.send(HttpMethod.POST,RequestConstant.REQUEST_CHECK_IS_ZAN_URL,params14,new MyHttpRequestCallBack(handler,REQUEST_CHECK_ZAN_RESULT_HANDLE));
				break;
			// 判断是否鄙视
			case REQUEST_CHECK_CAI_RESULT_HANDLE:
				RequestParams params15 = RequestUtils.getRequestParams();
				params15.addQueryStringParameter("ucode", biz.getUcode());
				params15.addQueryStringParameter("objid", raidersid);
				params15.addQueryStringParameter("objtype", "0");
				http.send(HttpMethod.POST,RequestConstant.REQUEST_CHECK_IS_CAI_URL,params15,new MyHttpRequestCallBack(handler, REQUEST_CHECK_CAI_RESULT_HANDLE));
				break;
			// Unknown operations send nothing, so no result message arrives for them.
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);

		}

	}

	/** 展示用户拥有的设置 **/
	private void showActionSetting() {
		// The first sheet entry is labelled from iscollect. Index 0 toggles collect for a
		// logged-in user, and for a guest it sets and then clears operateLimitFlag around toLogin.
		// Index 1 opens the report reasons, or login for a guest.
		String share=null;
		if(iscollect){
			share="取消收藏";
		}else{
			share="收藏";
		}
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(share,"举报")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						// 收藏或取消收藏
						case 0:
							if (!operateLimitFlag) {
								operateLimitFlag = true;
								if (StringUtils.isEmpty(biz.getUcode())) {
							         toLogin();
							         operateLimitFlag = false;
								} else {
									loadData(REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE);
								}
							}
							break;
						// 举报
						case 1:
							if (StringUtils.isEmpty(biz.getUcode())) {
								toLogin();
							} else {
								showActionSheet();
							}
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,boolean isCancel) {

					}
				}).show();
	}

	/** 展示setting中举报的选项 **/
	private void showActionSheet() {

		// Takes three reasons from the club_report array, which must hold at least three entries;
		// the chosen text becomes the report content.
		final String[] array = context.getResources().getStringArray(R.array.club_report);
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2])
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						switch (index) {
						case 0:
							report(array[0]);
							break;
						case 1:
							report(array[1]);
							break;
						case 2:
							report(array[2]);
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();
	}
	
	/** 举报 **/
	private void report(String tip) {
		// Ignored while another action holds operateLimitFlag; reportResultHandle clears the flag
		// when the response arrives.
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = tip;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}
	}

	// 经历详情响应
	private void experienceDetailResultHandle() {
		// Parses data.Rows and builds a new Topic for each row, so with several rows the last one
		// stays in topic and showView and showOpinion run once per row. Non-"1" codes and null
		// responses only dismiss the loading dialog.
		try {
			handler.sendEmptyMessage(102);
			if (experienceDetailResult != null&& !"".equals(experienceDetailResult)) {
				if ("1".equals(experienceDetailResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>) experienceDetailResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < datas.size(); i++) {
						Map<String, Object> item = datas.get(i);
						topic = new Topic();
						topic.setPubtype(StringUtils.toInt(item.get("pubtype")));
						topic.setIszhichi(StringUtils.toInt(item.get("iszhichi")));
						topic.setIcon(StringUtils.toString(item.get("uicon")));
						topic.setId(StringUtils.toString(item.get("id")));
						topic.setTitle(StringUtils.toString(item.get("title")));
						topic.setContent(StringUtils.toString(item.get("content")));
						topic.setDate(StringUtils.toString(item.get("createtime")));
						topic.setNickName(StringUtils.toString(item.get("nickname")));
						topic.setUcode(StringUtils.toString(item.get("createucode")));
						topic.setCommentNum(StringUtils.toString(item.get("reviews")));
						topic.setBrowseNum(StringUtils.toString(item.get("browses")));
						topic.setAgreeNum(StringUtils.toString(item.get("zans")));
						topic.setCaiNum(StringUtils.toString(item.get("cais")));
						topic.setCategorypcode(StringUtils.toString(item.get("categorypcode")));
						topic.setBlueNum(StringUtils.toInt(item.get("zhichinum2")));
						topic.setRedNum(StringUtils.toInt(item.get("zhichinum1")));
						topic.setIsTop(StringUtils.toString(item.get("istop")));
						topic.setIsAnonymous(StringUtils.toString(item.get("isanony")));
						topic.setIsGuest(StringUtils.toString(item.get("isjb")));
						topic.setChildAge(StringUtils.toString(item.get("childage")));
						topic.setChildSex(StringUtils.toString(item.get("childsex")));
						// icon and sicon are comma lists paired by index: for icon "a,b,c" and
						// sicon "x,y" the third Picture gets no sicon. A null icon list leaves
						// topic without a picture list.
						List<String> ivcons = StringUtils.splitByComma(StringUtils.toString(item.get("icon")));
						List<String> sivcons = StringUtils.splitByComma(StringUtils.toString(item.get("sicon")));
						if (ivcons != null) {
							List<Picture> lists = new ArrayList<Picture>();
							for (int j = 0; j < ivcons.size(); j++) {
								Picture ls = new Picture();
								ls.setIcon(ivcons.get(j));
								if(sivcons!=null && sivcons.size()>j){
								ls.setSicon(sivcons.get(j));
								}
								lists.add(ls);
							}
							topic.setLists(lists);
						}
						// showView runs before showOpinion, so showOpinion's visibility choice for
						// llOpinion overrides the pubtype check inside showView.
						showView(item);
						showOpinion(item);
					}
					
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 加载最热评论
	private void hotCommentResultHandle() {
		try {
			// Sends 104 first so any running pull refresh ends whatever the response holds.
			handler.sendEmptyMessage(104);
			if (hotCommentResult != null && !"".equals(hotCommentResult)) {
				if ("1".equals(hotCommentResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) hotCommentResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						// A Total of 0 gives the empty view 50dp padding on every side and a
						// prompt to comment.
						listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
						listViewEmptyUtils.setEmptyText("赶紧去评论吧");
					}
					// Page 1 clears hotComment, so a refresh replaces the list; later pages append
					// to it.
					if (pageNoHot == 1 && hotComment != null) {
						hotComment.clear();
					}
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < datas.size(); i++) {

						Map<String, Object> item = datas.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(item.get("nickname")));
						comment.setContent(StringUtils.toString(item.get("content")));
						comment.setCreateTime(StringUtils.toString(item.get("createtime")));
						comment.setIcon(StringUtils.toString(item.get("usicon")));
						comment.setObjid(StringUtils.toString(item.get("objid")));
						comment.setCommentid(StringUtils.toString(item.get("id")));
						comment.setUcode(StringUtils.toString(item.get("cucode")));
						comment.setZanNum(StringUtils.toInt(item.get("zannum")));
						comment.setCommentNum(StringUtils.toInt(item.get("replays")));
						comment.setIsZan(StringUtils.toString(item.get("iszaned")));
						comment.setIsGuest(StringUtils.toString(item.get("isjb")));
						// 判断孩子年龄与性别
						comment.setChildAge(StringUtils.toString(item.get("childage")));
						comment.setChildSex(StringUtils.toString(item.get("childsex")));
						// 评论图片
						List<String> icons = StringUtils.splitByComma(StringUtils.toString(item.get("icon")));
						List<String> sicons = StringUtils.splitByComma(StringUtils.toString(item.get("sicon")));
						if (icons != null) {
							List<Picture> lists = new ArrayList<Picture>();
							for (int j = 0; j < icons.size(); j++) {
								Picture ls = new Picture();
								ls.setIcon(icons.get(j));
								if(sicons!=null && sicons.size()>j){
								ls.setSicon(sicons.get(j));
								}
								lists.add(ls);
							}
							comment.setLists(lists);
						}
						List<Comment> lists = new ArrayList<Comment>();
						// Nested replies arrive wrapped in a properties map, and only nickname,
						// content and createtime are kept from each one.
						List<Map<String, Object>>list=(List<Map<String, Object>>) item.get("replaylst");
						if (list != null && list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								Map<String, Object> m = list.get(j);
								Map<String, Object> map = (Map<String, Object>) m.get("properties");
								Comment comments = new Comment();
								comments.setName(StringUtils.toString(map.get("nickname")));
								comments.setContent(StringUtils.toString(map.get("content")));
								comments.setCreateTime(StringUtils.toString(map.get("createtime")));
								lists.add(comments);
							}
							comment.setCommentlists(lists);
						}
						hotComment.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数："+ hotComment.size());
					// More pages exist while fewer comments are held than Total, so 20 held of 45
					// sets isMoreHot.
					if (hotComment.size() < total) {
						isMoreHot=true;
						
				    } else {
					isMoreHot=false;
				}
					// Points the shared adapter at hotComment, even if the new tab was chosen
					// while this response was pending.
					newCommentAdapter.updateData(hotComment);

				}
			} else {
				// Only a null response shows the no-network image; a non-"1" code leaves the list
				// as it was.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/** 最新评论**/
	private void newCommentResultHandle() {
		// Mirrors hotCommentResultHandle for newComment, pageNoNew and isMoreNew. Both handlers
		// write the shared total and drive the single adapter.
		try {
			handler.sendEmptyMessage(104);
			if (newCommentResult != null && !"".equals(newCommentResult)) {
				if ("1".equals(newCommentResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) newCommentResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50),DensityUtil.dip2px(context, 50));
						listViewEmptyUtils.setEmptyText("赶紧去评论吧");
					}
					if (pageNoNew== 1 && newComment != null) {
						newComment.clear();
					}
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < datas.size(); i++) {
						Map<String, Object> item = datas.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(item.get("nickname")));
						comment.setContent(StringUtils.toString(item.get("content")));
						comment.setCreateTime(StringUtils.toString(item.get("createtime")));
						comment.setIcon(StringUtils.toString(item.get("usicon")));
						comment.setObjid(StringUtils.toString(item.get("objid")));
						comment.setCommentid(StringUtils.toString(item.get("id")));
						comment.setUcode(StringUtils.toString(item.get("cucode")));
						comment.setZanNum(StringUtils.toInt(item.get("zannum")));
						comment.setCommentNum(StringUtils.toInt(item.get("replays")));
						comment.setIsZan(StringUtils.toString(item.get("iszaned")));
						comment.setIsGuest(StringUtils.toString(item.get("isjb")));
						// 判断孩子年龄与性别
						comment.setChildAge(StringUtils.toString(item.get("childage")));
						comment.setChildSex(StringUtils.toString(item.get("childsex")));
						// 评论图片
						List<String> icons = StringUtils.splitByComma(StringUtils.toString(item.get("icon")));
						List<String> sicons = StringUtils.splitByComma(StringUtils.toString(item.get("sicon")));
						if (icons != null) {
							List<Picture> lists = new ArrayList<Picture>();
							for (int j = 0; j < icons.size(); j++) {
								Picture ls = new Picture();
								ls.setIcon(icons.get(j));
								if(sicons!=null && sicons.size()>j){
								ls.setSicon(sicons.get(j));
								}
								lists.add(ls);
							}
							comment.setLists(lists);
						}
						List<Comment> lists = new ArrayList<Comment>();
						List<Map<String, Object>>list=(List<Map<String, Object>>) item.get("replaylst");
						if (list != null && list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								Map<String, Object> m = list.get(j);
								Map<String, Object> map = (Map<String, Object>) m.get("properties");
								Comment comments = new Comment();
								comments.setName(StringUtils.toString(map.get("nickname")));
								comments.setContent(StringUtils.toString(map.get("content")));
								comments.setCreateTime(StringUtils.toString(map.get("createtime")));
								lists.add(comments);
							}
							comment.setCommentlists(lists);
						}
						newComment.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数："+ newComment.size());
					if (newComment.size() < total) {
						isMoreNew=true;
						
					} else {
						isMoreNew=false;
					}
					newCommentAdapter.updateData(newComment);

				}
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 判断当前用户是否收藏
	private void checkCollectResultHandle() {

		try {
			// Clears operateLimitFlag. iscollect follows the last row's iscollectioned value, "1"
			// meaning true, and an empty Rows list keeps the previous value.
			operateLimitFlag = false;	
			if (checkCollectResult != null && !"".equals(checkCollectResult)) {
				if ("1".equals(checkCollectResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkCollectResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> item = lists.get(i);
						String status = StringUtils.toString(item.get("iscollectioned"));
						if ("1".equals(status)) {
							iscollect = true;
						} else {
							iscollect = false;
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 添加收藏和取消收藏
	private void addAndCancelResultHandle() {
		try {
			// Clears the flag and closes the loading dialog. With code "1", iscollect is flipped
			// before data is read, so the messages name the requested action: with iscollect false
			// and data "true" the result is the collected state and a success message. With other
			// codes, data "108" or "109" also flips iscollect and shows a notice, and any other
			// value shows the failure message.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAndCancelCollectResult != null && !"".equals(addAndCancelCollectResult)) {
				if ("1".equals(addAndCancelCollectResult.get("code"))) {
					String data = StringUtils.toString(addAndCancelCollectResult.get("data"));
					iscollect = iscollect ? false : true;
					if ("true".equals(data)) {
						if (iscollect) {
							Tools.showInfo(context, "收藏成功");
						} else {
							Tools.showInfo(context, "取消收藏成功");
						}
					} else {
						if (iscollect) {
							Tools.showInfo(context, "收藏失败");
						} else {
							Tools.showInfo(context, "取消收藏失败");
						}
					}
				} else {
					String message = String.valueOf(addAndCancelCollectResult.get("data"));
					if ("108".equals(message)) {
						Tools.showInfo(TopicDetailActivity.this,"已取消收藏");
						iscollect = iscollect ? false : true;
					} else if("109".equals(message)){
						Tools.showInfo(TopicDetailActivity.this,"已收藏");
						iscollect = iscollect ? false : true;
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 判断是否赞
	private void checkZanResultHandle() {

		try {
			// Clears the flag and sets isZan and the like icon from the last row's iszaned, where
			// "1" means liked.
			operateLimitFlag = false;
			if (checkZanResult != null && !"".equals(checkZanResult)) {
				if ("1".equals(checkZanResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkZanResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> item = lists.get(i);
						String status = StringUtils.toString(item.get("iszaned"));
						if ("1".equals(status)) {
							isZan = true;
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_zan, 0, 0, 0);
						} else {
							isZan = false;
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_unzan, 0, 0, 0);
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 判断是否踩
	private void checkCaiResultHandle() {

		try {
			// Same as checkZanResultHandle but reads iscaied and sets isCai and the dislike icon.
			operateLimitFlag = false;
			if (checkCaiResult != null && !"".equals(checkCaiResult)) {
				if ("1".equals(checkCaiResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkCaiResult.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> item = lists.get(i);
						String status = StringUtils.toString(item.get("iscaied"));
						if ("1".equals(status)) {
							isCai = true;
							tvCai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_select, 0, 0, 0);
						} else {
							isCai = false;
							tvCai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_unselect, 0, 0, 0);
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 添加赞或取消赞
	private void addAndCancelZanResultHandle() {
		try {
			// With code "1", isZan is flipped first. When data is "true", the like count moves by
			// one, so "12" becomes "13" after a like, and the text goes through digitalFormat and
			// an edit broadcast follows. With other data, the icon for the state before the flip
			// is shown while isZan keeps the flipped value.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAndCancelZanResult != null && !"".equals(addAndCancelZanResult)) {
				if ("1".equals(addAndCancelZanResult.get("code"))) {
					String data = StringUtils.toString(addAndCancelZanResult.get("data"));
					isZan = isZan ? false : true;
					if ("true".equals(data)) {
						if (isZan) {
							topic.setAgreeNum(StringUtils.toString(StringUtils.toInt(topic.getAgreeNum()) + 1));	
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_zan, 0, 0, 0);
						} else {
							topic.setAgreeNum(StringUtils.toString(StringUtils.toInt(topic.getAgreeNum())- 1));
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_unzan, 0, 0, 0);	
						}
						tvAgree.setText(StringUtils.digitalFormat(topic.getAgreeNum()));
						Intent intent = new Intent();
						intent.setAction("cn.melnotec.traindd.experience.eidter");
						sendBroadcast(intent);
					} else {
						if (isZan) {
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_unzan, 0, 0, 0);
						} else {
							tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_zan, 0, 0, 0);
						}
					}
				} else {
					// With codes other than "1", data "108" flips isZan and shows the liked icon,
					// "109" flips it and shows the unliked icon, and any other value shows a
					// failure message.
					String message = String.valueOf(addAndCancelZanResult.get("data"));
					if ("108".equals(message)) {
						isZan = isZan ? false : true;
						tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_zan, 0, 0, 0);
					} else if("109".equals(message)){
						isZan = isZan ? false : true;
						tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_unzan, 0, 0, 0);
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 添加踩或者取消踩
	private void addAndCancleCaiResultHandle() {
		try {
			// Mirrors addAndCancelZanResultHandle for isCai and the dislike count, e.g. "3"
			// becomes "4" after a dislike. With codes other than "1" nothing is shown.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addCaiResult != null && !"".equals(addCaiResult)) {
				if ("1".equals(addCaiResult.get("code"))) {
					String data = StringUtils.toString(addCaiResult.get("data"));
					isCai = isCai ? false : true;
					if ("true".equals(data)) {
						if (isCai) {
							topic.setCaiNum(StringUtils.toString(StringUtils.toInt(topic.getCaiNum()) + 1));
							tvCai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_select, 0, 0, 0);
						} else {
							topic.setCaiNum(StringUtils.toString(StringUtils.toInt(topic.getCaiNum())- 1));
							tvCai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_unselect, 0, 0, 0);
						}
						tvCai.setText(StringUtils.digitalFormat(topic.getCaiNum()));
						Intent intent = new Intent();
						intent.setAction("cn.melnotec.traindd.experience.eidter");
						sendBroadcast(intent);
					} else {
						if (isCai) {
							tvCai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_unselect, 0, 0, 0);
						} else {
							tvCai.setCompoundDrawablesWithIntrinsicBounds( R.drawable.commentlist_cai_select, 0, 0, 0);
						}
					}
				} else {
					String.valueOf(addCaiResult.get("data"));
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 删除
	private void deleteResultHandle() {
		try {	
			// Only data "true" broadcasts and finishes the page. With other codes, a failure
			// message appears unless the data is "108" or "109".
			if (deleteResult != null && !"".equals(deleteResult)) {
				if ("1".equals(deleteResult.get("code"))) {
					String data = StringUtils.toString(deleteResult.get("data"));
					if ("true".equals(data)) {
						Intent intent = new Intent();
						intent.setAction("cn.melnotec.traindd.experience.eidter");
						sendBroadcast(intent);
						finish();
					}
				} else {
					String message = String.valueOf(deleteResult.get("data"));
					if (!"108".equals(message) && !"109".equals(message)) {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	// 红蓝方支持响应
	private void zanRedBluetResultHandle() {
		// On data "true" this sets the supported side's icon, the red one in the left drawable
		// slot and the blue one in the right, then shows both totals already incremented on click
		// and re-weights the bar. With other codes a failure message appears, and the local count
		// keeps its increment.
		try {
			if (zanRedBlueResult != null && !"".equals(zanRedBlueResult)) {
				if ("1".equals(zanRedBlueResult.get("code"))) {
					String data = StringUtils.toString(zanRedBlueResult.get("data"));
					if ("true".equals(data)) {
						if (isRed) {
							tvRedZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_red_yeszan, 0, 0,0);
						} else {
							tvBlueZan.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.iv_topic_blue_yeszan, 0);
						}
						Tools.showInfo(context, "支持成功");
						tvBlueNum.setText(String.valueOf(blueNum));
						tvRedNum.setText(String.valueOf(redNum));
						changeWeight(redNum,blueNum);
					}
				}else{
					Tools.showInfo(context, R.string.operate_failed);
				}
			}
			}catch (Exception e) {
				ExceptionUtil.handle(e);
			}
	}
			
	// 评论赞
	private void commentZanResultHandle() {
		// On data "true" this toggles isZan between "0" and "1" and moves zanNum by one, so "0"
		// with 3 likes becomes "1" with 4. The comment came from the adapter, so set(mPosition)
		// writes it back into the list named by isNew before updateData. Data "108" and "109" set
		// isZan to "1" and "0" without changing the count.
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (commentZanResult != null && !"".equals(commentZanResult)) {
				if ("1".equals(commentZanResult.get("code"))) {
					String data = StringUtils.toString(commentZanResult.get("data"));
					if ("true".equals(data)) {
						if ("0".equals(comment.getIsZan())) {
							comment.setIsZan("1");
							comment.setZanNum((comment.getZanNum() + 1));
						} else {
							comment.setIsZan("0");
							comment.setZanNum((comment.getZanNum() - 1));
						}
						if(isNew){
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						}else{
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
					}
				} else {
					String message = String.valueOf(commentZanResult.get("data"));
					if ("108".equals(message)) {
						comment.setIsZan("1");
						if(isNew){
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						}else{
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
					} else if("109".equals(message)){
						comment.setIsZan("0");
						if(isNew){
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						}else{
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 举报
	private void reportResultHandle() {
		try {
			// Clears the flag. Thanks are shown only for code "1" with data "true"; other
			// responses are silent, and only a null response shows the network message.
			operateLimitFlag = false;

			if (reportResult != null && !"".equals(reportResult)) {
				if ("1".equals(reportResult.get("code"))) {
					String data = StringUtils.toString(reportResult.get("data"));
					if ("true".equals(data)) {
						Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 提交评论
	private void addCommentResultHandle() {

		try {
			// On success this closes the popup, empties the input and reloads page 1 of the
			// current tab so the new reply appears; failure leaves the popup and text in place.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addCommentResult != null && !"".equals(addCommentResult)) {
				if ("1".equals(addCommentResult.get("code"))) {
					Tools.showInfo(context, "提交成功");
					closePopupWindow(popLeaveMessage);
					etLeaveMessage.setText("");
					if (isNew) {
						pageNoNew = 1;
						loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
					} else {
						pageNoHot = 1;
						loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
					}
				} else {
					Tools.showInfo(TopicDetailActivity.this,R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/** 显示专家观点 **/
	private void showOpinion(Map<String, Object> item) {
		// Reads relist; from each entry's properties map it keeps id, nickname, icon and descript,
		// and stores raidersid in the ucode field. Entries are appended to topicOpinion, and an
		// empty or missing list hides the section.
		List<Map<String, Object>> datas = (List<Map<String, Object>>) item.get("relist");
		if (datas != null && datas.size() > 0) {
			llOpinion.setVisibility(View.VISIBLE);
			for (int i = 0; i < datas.size(); i++) {
				Map<String, Object> m = datas.get(i);
				Map<String, Object> map = (Map<String, Object>) m.get("properties");
				Comment opinion = new Comment();
				opinion.setCommentid(StringUtils.toString(map.get("id")));
				opinion.setName(StringUtils.toString(map.get("nickname")));
				opinion.setIcon(StringUtils.toString(map.get("icon")));
				opinion.setContent(StringUtils.toString(map.get("descript")));
				opinion.setUcode(StringUtils.toString(map.get("raidersid")));
				topicOpinion.add(opinion);
			}
			opinionAdapter.updateData(topicOpinion);
		}else{
			llOpinion.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void showView(Map<String, Object> item) {
		// Author avatar options: the default avatar for loading, empty and failed images, memory
		// and disk caching, and corners rounded by 5dp.
		DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default2).showImageForEmptyUri(R.drawable.usericon_default2).showImageOnFail(
								R.drawable.usericon_default2).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5.0f)))
				.cacheOnDisk(true).considerExifParams(true).build();
		imageLoader.displayImage(topic.getIcon(), ivUser, option);
		// A zero count shows a word instead of a number. An empty count string takes the else
		// branch and goes through digitalFormat, and the same rule holds for the dislike and
		// comment counts below.
		if (!StringUtils.isEmpty(topic.getAgreeNum()) && StringUtils.toInt(topic.getAgreeNum())==0) {
			tvAgree.setText("顶");
		} else {
			tvAgree.setText(StringUtils.digitalFormat(topic.getAgreeNum()));
		}
		if (!StringUtils.isEmpty(topic.getCaiNum()) && StringUtils.toInt(topic.getCaiNum())==0) {
			tvCai.setText("踩");
		} else {
			tvCai.setText(StringUtils.digitalFormat(topic.getCaiNum()));
		}
		
		if (!StringUtils.isEmpty(topic.getCommentNum()) && StringUtils.toInt(topic.getCommentNum())==0) {
			tvComment.setText("评论");
		} else {
			tvComment.setText(StringUtils.digitalFormat(topic.getCommentNum()));
		}
		
		// The delete entry is only ever made visible here, never hidden again, so it shows only
		// when the logged-in ucode equals the author's.
		if (!StringUtils.isEmpty(biz.getUcode())) {
			if (!StringUtils.isEmpty(topic.getUcode())) {
				if (biz.getUcode().equals(topic.getUcode())) {
					tvDelete.setVisibility(View.VISIBLE);
				}
			}
		}
		if ("1".equals(topic.getIsGuest())) {
			ivUserGuest.setVisibility(View.VISIBLE);
		} else {
			ivUserGuest.setVisibility(View.GONE);
		}
		// With no author ucode, a fixed anonymous nickname is shown and both author views are
		// disabled. With isanony "1", only the author sees the real name, and other viewers get
		// the anonymous nickname, the default icon and disabled author views.
		if (!StringUtils.isEmpty(topic.getUcode())) {
			if (!StringUtils.isEmpty(topic.getIsAnonymous())&&"1".equals(topic.getIsAnonymous())) {
				if (!StringUtils.isEmpty(biz.getUcode())) {
					if (biz.getUcode().equals(topic.getUcode())) {
						tvNickname.setText(topic.getNickName());
						if (!StringUtils.isEmpty(topic.getChildSex())	&& !StringUtils.isEmpty(topic.getChildAge())) {
							tvChildSexAndAge.setVisibility(View.VISIBLE);
							// In the anonymous-author branch, childsex "1" and "2" pick the boy or
							// girl style and any other value hides the tag, while the
							// non-anonymous branch below treats every value other than "1" as
							// girl.
							if ("1".equals(topic.getChildSex())) {
								tvChildSexAndAge.setText("男孩" + topic.getChildAge() + "岁");
								tvChildSexAndAge.setTextColor(getResources().getColor(R.color.color_clubmember));
								tvChildSexAndAge.setBackgroundResource(R.drawable.club_member_press_shape);
							} else if("2".equals(topic.getChildSex())){
								tvChildSexAndAge.setText("女孩" + topic.getChildAge() + "岁");
								tvChildSexAndAge.setTextColor(getResources().getColor(R.color.color_clubcategory));
								tvChildSexAndAge.setBackgroundResource(R.drawable.club_category_press_shape);
							}else{
							tvChildSexAndAge.setVisibility(View.INVISIBLE);
							}
						} else {
							tvChildSexAndAge.setVisibility(View.INVISIBLE);
						}
						ivUser.setEnabled(true);
						tvNickname.setEnabled(true);
					}else{
						tvNickname.setText("天天提升网友");
						imageLoader.displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.usericon_default2)),ivUser);
						ivUser.setEnabled(false);
						tvNickname.setEnabled(false);
						tvChildSexAndAge.setVisibility(View.INVISIBLE);
					}
				}else{
					tvNickname.setText("天天提升网友");
					imageLoader.displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.usericon_default2)),ivUser);
					ivUser.setEnabled(false);
					tvNickname.setEnabled(false);
					tvChildSexAndAge.setVisibility(View.INVISIBLE);
				}
			} else {
				tvNickname.setText(topic.getNickName());
				ivUser.setEnabled(true);
				tvNickname.setEnabled(true);
				if (!StringUtils.isEmpty(topic.getChildSex())
						&& !StringUtils.isEmpty(topic.getChildAge())) {
					tvChildSexAndAge.setVisibility(View.VISIBLE);
					if ("1".equals(topic.getChildSex())) {
						tvChildSexAndAge.setText("男孩" + topic.getChildAge()+ "岁");
						tvChildSexAndAge.setTextColor(getResources().getColor(R.color.color_clubmember));
						tvChildSexAndAge.setBackgroundResource(R.drawable.club_member_press_shape);
					} else {
						tvChildSexAndAge.setText("女孩" + topic.getChildAge() + "岁");
						tvChildSexAndAge.setTextColor(getResources().getColor(R.color.color_clubcategory));
						tvChildSexAndAge.setBackgroundResource(R.drawable.club_category_press_shape);
					}
				} else {
					tvChildSexAndAge.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			tvNickname.setText("天天提升网友");
			ivUser.setEnabled(false);
			tvNickname.setEnabled(false);
			tvChildSexAndAge.setVisibility(View.INVISIBLE);
		}
		tvStarttime.setText(StringUtils.showTime(topic.getDate()));
		// An item without a title shows its content in the title view.
		if(StringUtils.isEmpty(topic.getTitle())){
			tvTopicTitle.setText(topic.getContent());
		}else{
		tvTopicTitle.setText(StringUtils.toString(topic.getTitle()));
		}
		tvContent.setText(topic.getContent());
		if (1 == topic.getPubtype()) {
			llOpinion.setVisibility(View.VISIBLE);
		} else {
			llOpinion.setVisibility(View.GONE);
		}
		// iszhichi 1 shows the red/blue block, copies both totals into redNum and blueNum for the
		// support buttons, and weights the bar.
		if (1 == topic.getIszhichi()) {
			llRedBlue.setVisibility(View.VISIBLE);
			rlRedBlueNum.setVisibility(View.VISIBLE);
			rlRedBlueZan.setVisibility(View.VISIBLE);
			tvRedNum.setText(String.valueOf(topic.getRedNum()));
			redNum = StringUtils.toInt(topic.getRedNum());
			tvBlueNum.setText(String.valueOf(topic.getBlueNum()));
			blueNum = StringUtils.toInt(topic.getBlueNum());
			changeWeight(redNum, blueNum);
		} else {
			llRedBlue.setVisibility(View.GONE);
			rlRedBlueNum.setVisibility(View.GONE);
			rlRedBlueZan.setVisibility(View.GONE);
		}
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// One thumbnail is shown per picture, up to eight, so more than eight pictures shows the
		// first eight. The first picture's icon becomes shareImage, and a null list leaves the
		// thumbnails and llIcon as they were.
		List<Picture> lists = topic.getLists();
		if (lists != null) {
			if (lists.size() > 0) {
				llIcon.setVisibility(View.VISIBLE);
				shareImage = lists.get(0).getIcon();
			}else{
				llIcon.setVisibility(View.GONE);
			}
			if (lists.size() >= 8) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.VISIBLE);
				ivIcon7.setVisibility(View.VISIBLE);
				ivIcon8.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4,options1);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5,options1);
				imageLoader.displayImage(lists.get(5).getIcon(), ivIcon6,options1);
				imageLoader.displayImage(lists.get(6).getIcon(), ivIcon7,options1);
				imageLoader.displayImage(lists.get(7).getIcon(), ivIcon8,options1);
			}  else if (lists.size()==7) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.VISIBLE);
				ivIcon7.setVisibility(View.VISIBLE);
				ivIcon8.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4,options1);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5,options1);
				imageLoader.displayImage(lists.get(5).getIcon(), ivIcon6,options1);
				imageLoader.displayImage(lists.get(6).getIcon(), ivIcon7,options1);
			} else if (lists.size()==6) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.VISIBLE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4,options1);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5,options1);
				imageLoader.displayImage(lists.get(5).getIcon(), ivIcon6,options1);
			} else if (lists.size()==5) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4,options1);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5,options1);
			} else if (lists.size()==4) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.GONE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4,options1);
			} else if (lists.size()==3) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);					
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3,options1);
			} else if (lists.size()==2) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);	
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2,options1);
			} else if(lists.size()==1){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1,options1);
			}else{
				ivIcon1.setVisibility(View.GONE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				ivIcon6.setVisibility(View.GONE);
				ivIcon7.setVisibility(View.GONE);
				ivIcon8.setVisibility(View.GONE);
			}
		}
		// The detail view triggers the follow-up requests: related items unless frompage is 3, hot
		// comments, and the browse count, so these depend on the detail having arrived.
		if(frompage!=3){
		loadData(REQUEST_RELATITE_TOPICLIST);
		}
		loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
		loadData(REQUEST_ADD_BROWSENUM_RESULT_HANDLE);	       
	}

	/** 改变红蓝方权重 **/
	private void changeWeight(int red, int blue) {

		// Splits the bar width by weight, since both bars have 0 width and 15dp height, so 3 and 1
		// give 75% and 25%. Counts of 0 and 0 become 1 and 1 for an even split, because two zero
		// weights would leave both bars empty.
		if (red == 0 && blue == 0) {
			red = 1;
			blue = 1;
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,DensityUtil.dip2px(context, 15));
		lp1.weight = red;
		tvRed.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,DensityUtil.dip2px(context, 15));
		lp2.weight = blue;
		tvBlue.setLayoutParams(lp2);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches test resultCode, not requestCode. Result 4097 carries commentNum in
		// initValues, which is shown without digitalFormat and broadcast; results 4097 and 4098
		// both reload page 1 of the current tab.
		super.onActivityResult(requestCode, resultCode, data);
		/** 评论结果 **/
		if (resultCode == 4097 && data != null) {
			Bundle bundle = data.getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("commentNum")) {
					topic.setCommentNum(StringUtils.toString(bundle.getInt("commentNum")));
					tvComment.setText(topic.getCommentNum());
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.experience.eidter");
					sendBroadcast(intent);
				}
			}
			if (isNew) {
				pageNoNew = 1;
				loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
			} else {
				pageNoHot = 1;
				loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
			}
		}
		
		if (resultCode == 4098) {
			if (isNew) {
				pageNoNew = 1;
				loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
			} else {
				pageNoHot = 1;
				loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
			}
		}
		
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread. Request tags store msg.obj as the response map and call the matching
	 * result handler; 101 and 102 show and hide loading, 103 reports the share result, and 104
	 * ends the pull refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_RELATITE_TOPICLIST:
					relativeResult = (Map<String, Object>) msg.obj;
					if(relativeResult!=null){
						LogUtil.i(TAG, relativeResult.toString());
					}
					relativeResultHandle();
					break;
					//详情
				case REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE:
					experienceDetailResult = (Map<String, Object>) msg.obj;
					if (experienceDetailResult != null) {
						LogUtil.i(TAG, "经历" + experienceDetailResult.toString());
					}
					experienceDetailResultHandle();
					break;
					//加载最热评论
				case REQUEST_HOT_COMMENT_RESULT_HANDLE:
					hotCommentResult = (Map<String, Object>) msg.obj;
					if (hotCommentResult != null) {
						LogUtil.i(TAG, "最热评论" + hotCommentResult.toString());
					}
					hotCommentResultHandle();
					break;
					//加载最新评论
				case REQUEST_NEW_COMMENT_RESULT_HANDLE:
					newCommentResult = (Map<String, Object>) msg.obj;
					if (newCommentResult != null) {
						LogUtil.i(TAG, "最新" + newCommentResult.toString());
					}
					newCommentResultHandle();
					break;
					//点赞
				case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
					addAndCancelZanResult = (Map<String, Object>) msg.obj;
					if (addAndCancelZanResult != null) {
						LogUtil.i(TAG, addAndCancelZanResult.toString());
					}
					addAndCancelZanResultHandle();
					break;
					//判断是否收藏
				case REQUEST_CHECK_COLLECT_RESULT_HANDLE:
					checkCollectResult = (Map<String, Object>) msg.obj;
					if (checkCollectResult != null) {
						LogUtil.i(TAG, checkCollectResult.toString());
					}
					checkCollectResultHandle();
					break;
					//添加收藏或取消收藏
				case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:
					addAndCancelCollectResult = (Map<String, Object>) msg.obj;
					if (addAndCancelCollectResult != null) {
						LogUtil.i(TAG, addAndCancelCollectResult.toString());
					}
					addAndCancelResultHandle();
					break;
					//红蓝方支持
				case REQUEST_ZAN_RED_BLUE_RESULT_HANDLE:
					zanRedBlueResult = (Map<String, Object>) msg.obj;
					if (zanRedBlueResult != null) {
						LogUtil.i(TAG, zanRedBlueResult.toString());
					}
					zanRedBluetResultHandle();
					break;
					//评论点赞
				case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
					commentZanResult = (Map<String, Object>) msg.obj;
					if (commentZanResult != null) {
						LogUtil.i(TAG, commentZanResult.toString());
					}
					commentZanResultHandle();
					break;
					//举报
				case REQUEST_REPORT_RESULT_HANDLE:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				// The browse-count response only gets logged, and the edit broadcast is sent
				// whatever it contains, including a null response.
				case REQUEST_ADD_BROWSENUM_RESULT_HANDLE:
					addBrowseNumResult = (Map<String, Object>) msg.obj;
					if (addBrowseNumResult != null) {
						LogUtil.i(TAG, addBrowseNumResult.toString());
					}
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.experience.eidter");
					sendBroadcast(intent);
					break;
					//添加评论
				case REQUEST_ADD_COMMENT_RESULT_HANDLE:
					addCommentResult = (Map<String, Object>) msg.obj;
					if (addCommentResult != null) {
						LogUtil.i(TAG, addCommentResult.toString());
					}
					addCommentResultHandle();
					break;
					//添加鄙视或取消鄙视
				case REQUEST_ADDANDCANCLE_CAI_RESULT_HANDLE:
					addCaiResult = (Map<String, Object>) msg.obj;
					if (addCaiResult != null) {
						LogUtil.i(TAG, addCaiResult.toString());
					}
					addAndCancleCaiResultHandle();
					break;
					//删除
				case REQUEST_DELETE_RESULT_HANDLE:
					deleteResult = (Map<String, Object>) msg.obj;
					if (deleteResult != null) {
						LogUtil.i(TAG, deleteResult.toString());
					}
					deleteResultHandle();
					break;
					//判断是否支持
				case REQUEST_CHECK_ZAN_RESULT_HANDLE:
					checkZanResult = (Map<String, Object>) msg.obj;
					if (checkZanResult != null) {
						LogUtil.i(TAG, checkZanResult.toString());
					}
					checkZanResultHandle();
					break;
				case REQUEST_CHECK_CAI_RESULT_HANDLE:
					checkCaiResult = (Map<String, Object>) msg.obj;
					if (checkCaiResult != null) {
						LogUtil.i(TAG, checkCaiResult.toString());
					}
					checkCaiResultHandle();
					break;
				// 显示加载框
				case 101:
					// progressDialog is created in setData, so this message must not arrive before
					// setData has run.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;

				// 关闭加载框
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;

				// 分享结果
				case 103:
					@SuppressWarnings("unused")
					Platform plat = (Platform) msg.obj;
					// The share result clears operateLimitFlag; arg1 1, 2 and 3 show success,
					// error and cancel messages, and other values show nothing.
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1: {
						// 成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: {
						// 失败
						Tools.showInfo(context, "分享出错");
					}
						break;
					case 3: {
						// 取消
						Tools.showInfo(context, "分享取消");
					}
						break;
					}
					break;
				// 结束刷新
				case 104:
					// Ends the pull-to-refresh animation; sent by the comment result handlers and
					// by pull-up when no more pages exist.
					pullList.onRefreshComplete();
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}

		}
	};
}
