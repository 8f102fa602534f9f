/*
 * Shows one PK entry: the owner's avatar, name, ticket count and description, up to five pictures,
 * a vote button and a list of viewpoints. onCreate runs init, setData and addListeners in that
 * order. setData reads pkArena and endtime from the "initValues" bundle, fills the header through
 * showView and then requests the viewpoint list. Each of the three requests in loadData is tagged
 * with one of the REQUEST_* codes. handler stores the Map for that code in a field and calls the
 * matching result method. operateLimitFlag is shared by voting and sending, and pkArena, updated
 * by voting, goes back to the caller through setResult on back.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.PkArena;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.PkArenaViewPointListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyAnimations;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseBackActivity for context, biz, imageLoader, init, enterPage, toLogin and
 * hiddenKeyBoard, which are all used here but not declared.
 */
public class PKArenaDetailActivity extends BaseBackActivity{
	private static final String TAG = "PKArenaDetailActivity";
	@ViewInject(R.id.ll_add_viewpoint)
	private LinearLayout llAddPoint;

	@ViewInject(R.id.tv_pk_username)
	private TextView tvUserName;

	@ViewInject(R.id.tv_pk_name)
	private TextView tvPkName;

	@ViewInject(R.id.tv_pk_ticketnum)
	private TextView tvPkTicketNum;

	@ViewInject(R.id.iv_pk_usericon)
	private ImageView ivUserIcon;

	@ViewInject(R.id.iv_pk_icon1)
	private ImageView ivIcon1;

	@ViewInject(R.id.iv_pk_icon2)
	private ImageView ivIcon2;

	@ViewInject(R.id.iv_pk_icon3)
	private ImageView ivIcon3;

	@ViewInject(R.id.iv_pk_icon4)
	private ImageView ivIcon4;

	@ViewInject(R.id.iv_pk_icon5)
	private ImageView ivIcon5;

	@ViewInject(R.id.tv_detail_dec)
	private TextView tvDec;

	@ViewInject(R.id.lv_pk_detail)
	private ListView lvPkVote;

	@ViewInject(R.id.tv_pk_vote)
	private TextView tvVote;

	@ViewInject(R.id.tv_pk_share)
	private TextView tvPkShare;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.et_add_viewpoint)
	private EditText etViewPoint;

	@ViewInject(R.id.tv_add_viewpoint)
	private TextView tvSend;
	
	@ViewInject(R.id.sl_root)
	private ScrollView slRoot;
	
	@ViewInject(R.id.iv_addgold)
	private ImageView ivPkTicketNumAdd;
	
	
	/**
	 * Created once in setData and then cleared and refilled in place, so the adapter and this
	 * field always point to the same list.
	 */
	private List<PkArena> viewPointList;
	private PkArenaViewPointListAdapter pkArenaViewPointListAdapter;
	
	/**
	 * Holds the latest response for each request code; handler writes it just before calling the
	 * matching result method, which reads it.
	 */
	private Map<String, Object> viewPointListResult;
	private Map<String, Object> voteResult;
	private Map<String, Object> addViewPointResult;


	/**
	 * The entry shown on this screen, taken from the intent; voting changes its isVote and
	 * ticketNum, and both back paths return it to the caller.
	 */
	private PkArena pkArena;
	/**
	 * Passed to StringUtils.DateCompress before sharing or voting; when that returns true, the
	 * expired message is shown instead.
	 */
	private String  endtime;
	/**
	 * Captured when send is clicked, because loadData reads this field rather than taking the text
	 * as an argument.
	 */
	private String content;
	
	/**
	 * Only ever set to true, after a viewpoint is sent successfully; from then on every list load
	 * scrolls the page to the bottom.
	 */
	private boolean fist = false;
	/**
	 * Set before a vote or send request and cleared in that request's result method, so a second
	 * tap while a request is pending does nothing.
	 */
	private boolean operateLimitFlag = false;
	
	/**
	 * These values are used both as loadData flags and as msg.what in handler, so they must stay
	 * distinct from each other and from 101 and 102.
	 */
	public static final int REQUEST_PK_VIEWPOINT_RESULT_HANDLE = 11;
	public static final int REQUEST_VOTE_RESULT_HANDLE = 12;
	public static final int REQUEST_ADDVIEWPOINT_RESULT_HANDLE = 13;
	
	
	private DialogLoad progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If any setup step throws, the remaining steps are skipped and the exception is passed to
		// ExceptionUtil instead of crashing the screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pk_detail);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void setData() {
		tvTitle.setText(R.string.pk_detail_title);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_share3);
		
		// Created before the first request so that handler's 101 and 102 cases have a dialog to
		// show or dismiss.
		progressDialog = new DialogLoad(context);
		
		Bundle bd = this.getIntent().getBundleExtra("initValues");
		// With no bundle or no pkArena key, showView is not called and pkArena stays null;
		// loadData's getId call then throws and is caught there.
		if (null != bd) {
			if (bd.containsKey("endtime")) {
				endtime = bd.getString("endtime");
			}
			if (bd.containsKey("pkArena")) {
				pkArena = (PkArena) bd.getSerializable("pkArena");
				showView();
			}
		}
		
		// The adapter starts with an empty list, and viewPointResultHandle fills it once the
		// response arrives.
		viewPointList = new ArrayList<PkArena>();
		pkArenaViewPointListAdapter = new PkArenaViewPointListAdapter(context, viewPointList);
		lvPkVote.setAdapter(pkArenaViewPointListAdapter);
		loadData(REQUEST_PK_VIEWPOINT_RESULT_HANDLE);
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns the possibly updated entry (vote state, ticket count) so the caller
					// can refresh its own copy; with no entry, it just finishes.
					if (pkArena != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("pkArena", pkArena);
						intent.putExtra("initValues", bundle);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				}
			});

			

			ivUserIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without the owner's ucode there is no profile to open, so a message is shown
					// instead of navigating.
					if(StringUtils.isEmpty(pkArena.getUcode())){
						Tools.showInfo(context,"您无法进入他的个人中心");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", pkArena.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
				
			});

			btnRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the share link by appending this entry's id to the base share URL and
					// passes handler along to ShareUtils.
					if(StringUtils.DateCompress(endtime)){
						Tools.showInfo(context,"当前PK已经过期！");
					} else {
						String shareImage = RequestConstant.baseUrl + "views/default/images/share/51ts.jpg";
						String shareTitle = "德智体美劳尽在天天提升";
						String shareurl = RequestConstant.pKArenaDetailShareUrl + "&id=" + pkArena.getId();
						ShareUtils.showShare(false, null, context, handler, shareTitle, "这是我正在参加的pk，快来帮我投票~", shareImage, shareurl, false);
					}
				}
			});
			
			// Same expiry check and share content as the title-bar share button.
			tvPkShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(StringUtils.DateCompress(endtime)){
						Tools.showInfo(context,"当前PK已经过期！");
					} else {
						String shareImage = RequestConstant.baseUrl + "views/default/images/share/51ts.jpg";
						String shareTitle = "德智体美劳尽在天天提升";
						String shareurl = RequestConstant.pKArenaDetailShareUrl + "&id=" + pkArena.getId();
						ShareUtils.showShare(false, null, context, handler, shareTitle, "这是我正在参加的pk，快来帮我投票~", shareImage, shareurl, false);
					}
				}
			});

			tvVote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A vote goes out only if the PK has not expired, the user is logged in, this
					// entry is not already marked as voted ("1") and no vote or send is pending.
					if(StringUtils.DateCompress(endtime)){
						Tools.showInfo(context,"当前PK已经过期！");
					} else {
						if(StringUtils.isEmpty(biz.getUcode())){
							toLogin();
						} else {
							if(!"1".equals(pkArena.getIsVote())){
								if(!operateLimitFlag){
									operateLimitFlag = true;
									loadData(REQUEST_VOTE_RESULT_HANDLE);
								}
							}
						}
					}
				}

			});
			
			tvSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty input is ignored silently, and a login is required before anything is
					// sent.
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					} else {
						content = etViewPoint.getText().toString();
						if(!StringUtils.isEmpty(content)){
							if(!operateLimitFlag){
								operateLimitFlag = true;
								loadData(REQUEST_ADDVIEWPOINT_RESULT_HANDLE);
								// The keyboard is hidden only when a request is actually started.
								hiddenKeyBoard();
							}
						}
					}
				}
			});
			
			// Each of the five thumbnails opens the full picture list at its own index, 0 to 4,
			// matching showView, which loads lists.get(i) into icon i+1.
			ivIcon1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable)pkArena.getList());
					bundle.putInt("position", 0);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable)pkArena.getList());
					bundle.putInt("position", 1);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable)pkArena.getList());
					bundle.putInt("position", 2);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable)pkArena.getList());
					bundle.putInt("position", 3);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable)pkArena.getList());
					bundle.putInt("position", 4);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	public void onBackPressed() {
		if (pkArena != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pkArena", pkArena);
			intent.putExtra("initValues", bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	private void loadData(int flag) {
		try {
			HttpUtils http = new HttpUtils();
			// Responses are cached for 5000 ms, so an identical GET repeated within five seconds
			// may return the cached result.
			http.configCurrentHttpCacheExpiry(1000 * 5);
			RequestParams params;
			switch (flag) {
			// The viewpoint list is fetched by the entry's id only.
			case REQUEST_PK_VIEWPOINT_RESULT_HANDLE:
				params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("pkactmemberid", pkArena.getId());
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_PK_VIEWPOINT_LIST, params, new MyHttpRequestCallBack(handler, REQUEST_PK_VIEWPOINT_RESULT_HANDLE));
				break;
			case REQUEST_VOTE_RESULT_HANDLE:
				params = RequestUtils.getRequestParams();
				// Sends both the voter's ucode and the PK owner's ucode along with the entry id.
				params.addQueryStringParameter("currucode", biz.getUcode());
				params.addQueryStringParameter("pkucode", pkArena.getUcode());
				params.addQueryStringParameter("pkactmemberid", pkArena.getId());
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_PK_VOTE, params, new MyHttpRequestCallBack(handler, REQUEST_VOTE_RESULT_HANDLE));
				break;
			case REQUEST_ADDVIEWPOINT_RESULT_HANDLE:
				params = RequestUtils.getRequestParams();
				// Sends the owner's ucode from pkArena; showView shows the input panel only when
				// that equals the logged-in user's ucode.
				params.addBodyParameter("ucode",pkArena.getUcode());
				params.addBodyParameter("pkactmemberid",pkArena.getId());
				params.addBodyParameter("viewpoint", content);
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_PK_ADD_VIEWPOINT, params, new MyHttpRequestCallBack(handler, REQUEST_ADDVIEWPOINT_RESULT_HANDLE));
				// There is no default case, so any other flag sends nothing.
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	
	
	private void pkVoteResultHandle(){
		try {
			// Cleared before the response is checked, so the vote button works again after a
			// failure as well.
			operateLimitFlag = false;//操作完投票后标志位置false
			if(voteResult!=null && !"".equals(voteResult)) {
				// A code of "1" is success: a "+1" image animates for 1000 ms, and only when that
				// ends is the local count raised, for example "12" becomes 13 and shows "13票".
				if("1".equals(voteResult.get("code"))){//code 返回是 1 说明接口调用成功
					ivPkTicketNumAdd.setVisibility(View.VISIBLE);
					Animation maxAnimation =  MyAnimations.getMaxAnimation(1000);
					ivPkTicketNumAdd.startAnimation(maxAnimation);
					maxAnimation.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							ivPkTicketNumAdd.setVisibility(View.GONE);
							int ticketNum = StringUtils.toInt(pkArena.getTicketNum());
							pkArena.setTicketNum(String.valueOf(ticketNum + 1));
							tvPkTicketNum.setText(pkArena.getTicketNum()+"票");
						}
					});
					// Marks the entry as voted at once, so the button shows the disabled style and
					// the click handler's isVote check blocks further votes.
					pkArena.setIsVote("1");
					if("1".equals(pkArena.getIsVote())){
						tvVote.setText("已投票");
						tvVote.setTextColor(context.getResources().getColor(R.color.color_666666));
						tvVote.setBackgroundResource(R.drawable.pk_sort_enable_false_bg_shape);
					} else {
						tvVote.setText("投票");
						tvVote.setTextColor(context.getResources().getColor(R.color.color_white));
						tvVote.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
					}
				}else if("107".equals(voteResult.get("data"))){
					pkArena.setIsVote("1");
					if("1".equals(pkArena.getIsVote())){
						tvVote.setText("已投票");
						tvVote.setTextColor(context.getResources().getColor(R.color.color_666666));
						tvVote.setBackgroundResource(R.drawable.pk_sort_enable_false_bg_shape);
					} else {
						tvVote.setText("投票");
						tvVote.setTextColor(context.getResources().getColor(R.color.color_white));
						tvVote.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
					}
				
				} else {
					// Any other response just shows a failure toast and leaves the vote state
					// unchanged.
					Tools.showInfo(context, "投票失败");
				}
			} 
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	
	private void addViewPointResultHandle(){
		try {
			// Reset first, as in the vote result, so a failed send can be retried.
			operateLimitFlag = false;//操作完发送后标志位置false
			if(addViewPointResult!=null && !"".equals(addViewPointResult)) {
				if("1".equals(addViewPointResult.get("code"))){//code 返回是 1 说明接口调用成功
					// Setting fist makes the reload below scroll to the bottom, where the new
					// viewpoint is expected, and clearing the text stops it from being sent twice.
					fist = true;
					etViewPoint.getText().clear();
					//发送观点成功,重新加载观点列表
					loadData(REQUEST_PK_VIEWPOINT_RESULT_HANDLE);
				} else {
					// On failure the typed text is kept so the user can try again.
					Tools.showInfo(context, "发送观点失败");
				}
			} 
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void viewPointResultHandle(){
		try {
			if(null != viewPointListResult && !"".equals(viewPointListResult)){
				if("1".equals(viewPointListResult.get("code"))){
					// Cleared before refilling, so each load replaces the list instead of
					// appending to it.
					viewPointList.clear();
					// Expects data to be a Map whose "Rows" entry is a list of maps; any other
					// shape throws and is caught below.
					List<Map<String, Object>> rowsList = (List<Map<String, Object>>) ((Map<String, Object>) viewPointListResult.get("data")).get("Rows");
					for (int i = 0; i < rowsList.size(); i++) {
						Map<String, Object> viewPoint = rowsList.get(i);
						// Each row is carried in a PkArena that holds only the viewpoint text
						// (des) and its createtime (pkDate).
						PkArena pk = new PkArena();
						pk.setDes(StringUtils.toString(viewPoint.get("viewpoint")));
						pk.setPkDate(StringUtils.toString(viewPoint.get("createtime")));
						viewPointList.add(pk);
					}
					pkArenaViewPointListAdapter.updateData(viewPointList);
					
					if(fist){
						// Posted rather than called directly, so the scroll runs after the current
						// message has finished and the list update has been applied.
						handler.post(new Runnable() {   
	                        @Override   
	                        public void run() {   
	                        	slRoot.fullScroll(ScrollView.FOCUS_DOWN);  
	                        }
	                    });
					}
				} else {
					// When the code is not "1", the existing list is left untouched.
					Tools.showInfo(context, "加载观点列表失败");
				}
              
            }  
			
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	
	@SuppressWarnings("deprecation")
	private void showView() {
		// Avatar options: the same default image for loading, empty URI and failure, with corners
		// rounded by 50 dp converted to pixels for this screen's density.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default2)
		.showImageForEmptyUri(R.drawable.usericon_default2)
		.showImageOnFail(R.drawable.usericon_default2)
		.cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();

		// Picture options: no rounding, with a course placeholder for the loading, empty and
		// failed cases.
		DisplayImageOptions options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		imageLoader.displayImage(pkArena.getUserSicon(), ivUserIcon, options2);
		tvUserName.setText(pkArena.getNickName());
		tvPkTicketNum.setText(pkArena.getTicketNum()+"票");
		tvPkName.setText(pkArena.getName());
		tvDec.setText(pkArena.getDes());
		// Sets the vote button's style from the entry's isVote flag, "1" for voted and anything
		// else for votable.
		if("1".equals(pkArena.getIsVote())){
			tvVote.setText("已投票");
			tvVote.setTextColor(context.getResources().getColor(R.color.color_666666));
			tvVote.setBackgroundResource(R.drawable.pk_sort_enable_false_bg_shape);
		} else {
			tvVote.setText("投票");
			tvVote.setTextColor(context.getResources().getColor(R.color.color_white));
			tvVote.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
		}
		// Only the entry's owner sees the panel for adding viewpoints.
		if(biz.getUcode().equals(pkArena.getUcode())){
			llAddPoint.setVisibility(View.VISIBLE);
		} else {
			llAddPoint.setVisibility(View.GONE);
		}
		
		// If the list is null, the icons keep whatever visibility the layout gives them; an empty
		// list hides all five.
		List<Picture> lists = pkArena.getList();
		if(null != lists){
			// Shows as many icons as there are pictures, up to five, and hides the rest; with 3
			// pictures, icons 1 to 3 load and icons 4 and 5 are gone, and pictures after the fifth
			// are never shown.
			if(lists.size() >= 5){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1, options3);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2, options3);
				imageLoader.displayImage(lists.get(2).getSicon(), ivIcon3, options3);
				imageLoader.displayImage(lists.get(3).getSicon(), ivIcon4, options3);
				imageLoader.displayImage(lists.get(4).getSicon(), ivIcon5, options3);
			} else if(lists.size() == 4){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1, options3);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2, options3);
				imageLoader.displayImage(lists.get(2).getSicon(), ivIcon3, options3);
				imageLoader.displayImage(lists.get(3).getSicon(), ivIcon4, options3);
			} else if(lists.size() == 3){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1, options3);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2, options3);
				imageLoader.displayImage(lists.get(2).getSicon(), ivIcon3, options3);
			} else if(lists.size() == 2){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);	
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1, options3);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2, options3);
			} else if(lists.size() == 1){
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1, options3);
			} else {
				ivIcon1.setVisibility(View.GONE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				ivIcon4.setVisibility(View.GONE);
				ivIcon5.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, and every result method runs on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_PK_VIEWPOINT_RESULT_HANDLE:
					// An unchecked cast; a null obj is stored as null, and the result method then
					// skips it.
					viewPointListResult = (Map<String, Object>) msg.obj;
					if(viewPointListResult != null) {  
						LogUtil.i(TAG, viewPointListResult.toString());  
		            }
					viewPointResultHandle();
					break;
				case REQUEST_VOTE_RESULT_HANDLE:
					voteResult = (Map<String, Object>) msg.obj;
					if(voteResult != null) {  
						LogUtil.i(TAG, voteResult.toString());  
		            }
					pkVoteResultHandle();
					break;
				case REQUEST_ADDVIEWPOINT_RESULT_HANDLE:
					addViewPointResult = (Map<String, Object>) msg.obj;
					if(addViewPointResult != null) {  
						LogUtil.i(TAG, addViewPointResult.toString());  
		            }
					addViewPointResultHandle();
					break;
				// Codes 101 and 102 show and dismiss the progress dialog, and the isShowing checks
				// make repeated messages harmless.
				case 101:
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					break;
				case 102:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			
		}
		
	};


	
}
