/*
 * Shows one Custom passed in through the "initValues" bundle and lists its peers page by page in a
 * pull-to-refresh scroll view. Its owner can pick peers in place, while a visitor sees the full
 * detail block, its supplements and a zan toggle. Every network call goes through loadData, whose
 * request tag doubles as the Handler message code: MyHttpRequestCallBack posts the response map
 * back under that code, and the handler stores it in a field before calling the matching result
 * method. pageNo, peerList, the three selection lists, isZan and the two guard flags are shared
 * between the listeners and those result methods. setData must run before addListeners, because
 * the listeners are attached to the popup and adapter that setData builds.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.entiy.PeerAndReceive;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CustomSupplementAdapter;
import cn.melnotec.app.traindd.adapter.PeerListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
 * On leaving through the back key or the left title button, always sets result code 4097 with the
 * possibly updated Custom put back into the "initValues" bundle, so the caller can pick up the new
 * peer count and isshow value.
 */
public class PeerListActivity extends BaseBackActivity {

	private final static String TAG = "PeerListActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	@ViewInject(R.id.sv_peer_list)
	private PullToRefreshScrollView pullScroll;
	
	@ViewInject(R.id.lv_peer_list)
	private ListView lvPeer;
	
	@ViewInject(R.id.btn_add_or_select_peer)
	private Button btnAddOrSelectPeer;
	
	@ViewInject(R.id.ll_custom_detail)
	private LinearLayout llCustomDetail;
	
	@ViewInject(R.id.ll_custom_detail_iv1)
	private LinearLayout llCustomIv1;
	
	@ViewInject(R.id.ll_custom_detail_iv2)
	private LinearLayout llCustomIv2;
	
	@ViewInject(R.id.lv_custom_supplement)
	private ListView lvSupplement;
	
	@ViewInject(R.id.iv_custom_detail_icon1)
	private ImageView ivCustomIv1;
	
	@ViewInject(R.id.iv_custom_detail_icon2)
	private ImageView ivCustomIv2;
	
	@ViewInject(R.id.iv_custom_detail_icon3)
	private ImageView ivCustomIv3;
	
	@ViewInject(R.id.iv_custom_detail_icon4)
	private ImageView ivCustomIv4;
	
	@ViewInject(R.id.iv_custom_detail_icon5)
	private ImageView ivCustomIv5;
	
	@ViewInject(R.id.iv_custom_detail_icon6)
	private ImageView ivCustomIv6;
	
	@ViewInject(R.id.iv_custom_detail_icon7)
	private ImageView ivCustomIv7;
	
	@ViewInject(R.id.iv_custom_detail_icon8)
	private ImageView ivCustomIv8;
	
	@ViewInject(R.id.iv_custom_detail_icon)
	private ImageView ivDetail;
	
	@ViewInject(R.id.tv_custom_detail_username)
	private TextView tvDetailName;
	
	@ViewInject(R.id.tv_custom_detail_phone)
	private TextView tvDetailPhone;
	
	@ViewInject(R.id.tv_custom_detail_date)
	private TextView tvDetailDate;
	
	@ViewInject(R.id.tv_custom_detail_agree)
	private TextView tvDetailAgree;
	
	@ViewInject(R.id.tv_custom_detail_content)
	private TextView tvDetailContent;
	
	private EditText etLeaveMessage;
	
	private EditText etContact;
	
	private Button btnConfirm;
	
	private Button btnCancel;
	
	private PopupWindow popLeaveMessage;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	
	@ViewInject(R.id.llroot)
	private LinearLayout llroot;
	
	/**
	 * Guards the zan toggle so only one request is in flight. A tap sets it, and both
	 * addAndCancelZanResultHandle and checkZanResultHandle clear it.
	 */
	private boolean operateLimitFlag=false;
	
	/**
	 * Zan state of this Custom for the signed-in user. It is set from the check response, flipped
	 * on every successful toggle response, and chooses the opttype sent by the next toggle.
	 */
	private boolean isZan=false;
	
	/**
	 * These values are both request tags for loadData and message codes for handler, because the
	 * callback posts each response back under its tag. They must stay distinct from each other and
	 * from 104.
	 */
	public static final int REQUEST_PEER_LIST_RESULT_HANDLE = 11;
	
	public static final int REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE = 12;
	
	public static final int REQUEST_ADD_PEER_RESULT_HANDLE = 13;
	
	public static final int REQUEST_SELECT_PEER_RESULT_HANDLE = 14;
	
	public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 15;
	
	private static final int REQUEST_REGISTER_URL=16;
	
	public static final int REQUEST_CHECK_ZAN_RESULT_HANDLE = 24;
	
	/**
	 * One-based page of the peer list. Every full reload sets it to 1 first, which makes
	 * peerListResultHandle replace the list instead of appending to it.
	 */
	private int pageNo=1;
	
	/**
	 * Server "Total" for the peer list. It is compared with peerList.size() to set isMore.
	 */
	private int total;
	
	private int agreeNum;
	
	/**
	 * True while fewer rows are loaded than total. Pull-up only requests the next page when this
	 * is true.
	 */
	private boolean isMore=false;
	
	private Custom custom;
	
	private Bundle bundle;
	
	private List<PeerAndReceive> peerList;
	
	private List<CustomDetailSupplement> supplementList;
	
	private PeerListViewAdapter peerAdapter;
	
	private CustomSupplementAdapter supplementAdapter;
	
	private Map<String, Object> peerListResult;
	
	private Map<String, Object> supplementResult;
	
	private Map<String, Object> addPeerResult;
	
	private Map<String, Object> selectPeerResult;
	
	private Map<String, Object> addAndCancelZanResult;
	
	private Map<String, Object> registerResult;
	
	private Map<String, Object> checkZanResult;
	
	/**
	 * True when the signed-in user's ucode equals the Custom's ucode. It switches the whole screen
	 * between owner mode (selecting peers) and visitor mode (detail block plus publishing).
	 */
	private boolean isCreate=false;
	
	/**
	 * mHasInit, mHasKeyboard and mHeight form the soft-keyboard detector in the global layout
	 * listener. mHeight holds the largest visible bottom seen so far.
	 */
	private boolean mHasInit=false;
	
	private boolean mHasKeyboard=false;
	
	private int mHeight;

	/**
	 * Guards the select-peer and add-peer submissions. It is cleared by their result handlers, by
	 * the cancel button and by any dismissal of the popup.
	 */
	private boolean operationLimit=false;
	
	/**
	 * Ids of peers the server reported with iscons "1". This is the baseline that removeSeletected
	 * checks before recording a removal.
	 */
	private List<String> selected=new ArrayList<String>();
	
	/**
	 * Ids selected since the last successful submit. They are joined with commas into "consids".
	 */
	private List<String> addSelect=new ArrayList<String>();
	
	/**
	 * Ids of baseline peers that were unselected. They are joined with commas into "cellconsids".
	 */
	private List<String> removeSelect=new ArrayList<String>();
	
	/**
	 * leaveMessage and contact are read from the popup when confirm is tapped, and later used by
	 * the add-peer and register requests.
	 */
	private String leaveMessage;
	
	private String contact;

	private boolean continuousZan=false;
	
	/**
	 * Created on the main thread as an Activity field, so every result method runs there and may
	 * touch views. Each case first stores msg.obj in its field, because the result methods read
	 * that field instead of taking a parameter.
	 */
	private Handler handler=new Handler(){  
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case REQUEST_PEER_LIST_RESULT_HANDLE:
					// Unchecked cast. A non-map obj throws here and ends in the catch below, so no
					// result method runs for that message.
					peerListResult = (Map<String, Object>)msg.obj;
					if(peerListResult!=null){
						LogUtil.i(TAG, peerListResult.toString());
					}
					peerListResultHandle();
					break;
				case REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE:
					supplementResult = (Map<String, Object>)msg.obj;
					if(supplementResult!=null){
						LogUtil.i(TAG, supplementResult.toString());
					}
					supplementListResultHandle();
					break;
				case REQUEST_ADD_PEER_RESULT_HANDLE:
					addPeerResult = (Map<String, Object>)msg.obj;
					if(addPeerResult!=null){
						LogUtil.i(TAG, addPeerResult.toString());
					}
					addPeerResultHandle();
					break;
				case REQUEST_SELECT_PEER_RESULT_HANDLE:
					selectPeerResult = (Map<String, Object>)msg.obj;
					if(selectPeerResult!=null){
						LogUtil.i(TAG, selectPeerResult.toString());
					}
					selectPeerResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
					addAndCancelZanResult = (Map<String, Object>)msg.obj;
					if(addAndCancelZanResult!=null){
						LogUtil.i(TAG, addAndCancelZanResult.toString());
					}
					addAndCancelZanResultHandle();
					break;
				case REQUEST_REGISTER_URL:
					registerResult=(Map<String, Object>) msg.obj;
					if(registerResult != null)
						LogUtil.i(TAG,"registerResult"+ registerResult.toString());
					registerResultHandler();
					break;
				case REQUEST_CHECK_ZAN_RESULT_HANDLE:
					checkZanResult=(Map<String, Object>) msg.obj;
					if(checkZanResult != null)
						LogUtil.i(TAG,""+ checkZanResult.toString());
					checkZanResultHandle();
					break;
				// Sent only from onPullUpToRefresh when there is no next page. It ends the refresh
				// through a later message instead of inside the refresh listener itself.
				case 104:
					pullScroll.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};
	
	/**
	 * Order matters: the layout is set before init, setData creates the popup and adapters, and
	 * addListeners then attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_peer_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setData() {
		try {
			listViewEmptyUtils = new ListViewEmptyUtils(context, lvPeer);
			// The bundle is kept in a field because the back paths put the updated Custom into
			// this same bundle for the result.
			bundle=this.getIntent().getBundleExtra("initValues");
			if(bundle!=null){
				if(bundle.containsKey("custom"))
					custom=(Custom) bundle.getSerializable("custom");
			}
			tvTitle.setText("交换");
			// Owner mode is chosen by an exact ucode match between the signed-in user and the
			// Custom's owner.
			if(biz.getUcode().equals(custom.getUcode())){
				isCreate=true;
			}else{
				isCreate=false;
			}
			// The owner gets no detail block and a button for choosing peers. A visitor gets the
			// filled detail block, a button for publishing, and a request for the first three
			// supplements.
			if(isCreate){
				llCustomDetail.setVisibility(View.GONE);
				btnAddOrSelectPeer.setText("选择交换者");
			}else{
				llCustomDetail.setVisibility(View.VISIBLE);
				btnAddOrSelectPeer.setText("我要交换");
				showView();
				supplementList=new ArrayList<CustomDetailSupplement>();
				supplementAdapter=new CustomSupplementAdapter(context, supplementList);
				lvSupplement.setAdapter(supplementAdapter);
				loadData(REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE);
			}
			// The popup must exist before addListeners, which sets listeners on its buttons and
			// its dismiss event.
			initPopuwindow();
			peerList=new ArrayList<PeerAndReceive>();
			peerAdapter=new PeerListViewAdapter(context, peerList,isCreate,false,biz);
			lvPeer.setAdapter(peerAdapter);
			// Starting at page 1 makes the first response clear the list rather than append to it.
			pageNo=1;
			loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void showView() {
		// The avatar is drawn rounded with a 50 dp radius converted to pixels. The default image
		// covers loading, an empty URI and failure, and results are cached in memory and on disk.
		DisplayImageOptions buildIcon = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default2)
		.showImageForEmptyUri(R.drawable.usericon_default2)
		.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50))).cacheOnDisk(true)
		.considerExifParams(true).build();
		
		DisplayImageOptions buildPicture = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).build();
		
		//个人信息
		imageLoader.displayImage(custom.getIcon(), ivDetail,buildIcon);
		tvDetailName.setText(custom.getNickName());
		// The phone is shown in full when the viewer owns the Custom or when isshow is "1", and
		// masked otherwise. With nobody signed in, only isshow decides.
		if(!StringUtils.isEmpty(biz.getUcode())){
			if(biz.getUcode().equals(custom.getUcode())){
				tvDetailPhone.setText("联系方式："+custom.getMobile());
			}else{
				if("1".equals(custom.getIsshow())){
					tvDetailPhone.setText("联系方式："+custom.getMobile());
				}else{
					tvDetailPhone.setText("联系方式：******");
				}
			}
		}else{
			if("1".equals(custom.getIsshow())){
				tvDetailPhone.setText("联系方式："+custom.getMobile());
			}else{
				tvDetailPhone.setText("联系方式：******");
			}
		}
		tvDetailDate.setText(StringUtils.showTime(custom.getDate()));
		tvDetailAgree.setText(custom.getAgreeNum());
		tvDetailContent.setText(custom.getContent());
		agreeNum=StringUtils.toInt(custom.getAgreeNum());
		List<Picture> lists = custom.getLists();
		// The grid is two rows of four views. At 8 or more, the first eight are shown and the rest
		// are ignored. At 5–7, row two appears and its unused trailing slots become INVISIBLE, so
		// the images keep their column positions. At 1–4, row two is GONE and unused slots in row
		// one are INVISIBLE. Example: 6 pictures show iv1–iv6 and leave iv7 and iv8 invisible.
		if(lists!=null&&lists.size()>0){
			llCustomIv1.setVisibility(View.VISIBLE);
			if(lists.size()>=8){
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.VISIBLE);
				ivCustomIv8.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, buildPicture);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, buildPicture);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, buildPicture);
				imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, buildPicture);
				imageLoader.displayImage(lists.get(7).getIcon(), ivCustomIv8, buildPicture);
			}else if(lists.size()==7){
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.VISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, buildPicture);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, buildPicture);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, buildPicture);
				imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, buildPicture);
			}else if(lists.size()==6){
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.INVISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, buildPicture);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, buildPicture);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, buildPicture);
			}else if(lists.size()==5){
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.INVISIBLE);
				ivCustomIv7.setVisibility(View.INVISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, buildPicture);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, buildPicture);
			}else if(lists.size()==4){
				// With row two GONE, the visibility of iv5–iv8 does not matter, so it is left
				// untouched.
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, buildPicture);
			}else if(lists.size()==3){
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, buildPicture);
			}else if(lists.size()==2){
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.INVISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, buildPicture);
			}else{
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.INVISIBLE);
				ivCustomIv3.setVisibility(View.INVISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, buildPicture);
			}
		}else{
			llCustomIv1.setVisibility(View.GONE);
			llCustomIv2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListeners() {
		try {
			
			/**
			 * 个人信息
			 */
			ivDetail.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("ucode", custom.getUcode());
					enterPage(HisCenterActivity.class, bundle);
				}
				
			});
			
			tvDetailName.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("ucode", custom.getUcode());
					enterPage(HisCenterActivity.class, bundle);
				}
				
			});
			
			/**
			 * 监听键盘收起事件，收起时关闭popupwindow
			 */
			llroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					llroot.getWindowVisibleDisplayFrame(r);
					// 可见区域底部坐标
					final int visibleBottom = r.bottom;
					if (!mHasInit) {
						mHasInit = true;
						mHeight = r.bottom;
					}else{
						// 获取View最大的高度
						mHeight = mHeight < visibleBottom ? visibleBottom : mHeight;
					}
					// 如果开始的View高度大于当前的高度，说明键盘已弹起
					if (mHasInit && mHeight > visibleBottom) {
						mHasKeyboard = true;
					}
					if (mHasInit && mHasKeyboard && mHeight == visibleBottom) {
						mHasKeyboard = false;
						closePopupWindow(popLeaveMessage);
					}
				}
			});
			
			btnAddOrSelectPeer.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// In owner mode, the first tap enters setting mode and relabels the button. A
					// later tap submits the collected selection, but only when no submission is
					// pending. A visitor instead opens PublishCustomActivity with frompage 2 and
					// request code 4097, and onActivityResult reacts to result code 4097.
					if(isCreate){
						if(peerAdapter.getIsSetting()){
							if(!operationLimit){
								operationLimit=true;
								loadData(REQUEST_SELECT_PEER_RESULT_HANDLE);
							}
						}else{
							peerAdapter.setIsSetting(true);
							btnAddOrSelectPeer.setText("确定");
						}
					}else{
						Bundle bundle=new Bundle();
						bundle.putSerializable("custom", custom);
						bundle.putInt("frompage", 2);
						enterPageForResult(PublishCustomActivity.class, bundle, 4097);
					}
				}
				
			});
			
			btnLeft.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// Returns the same Custom instance this screen has been updating, so peer
					// count and isshow changes reach the caller.
					bundle.putSerializable("custom", custom);
					intent.putExtra("initValues", bundle);
					setResult(4097, intent);
					finish();
				}
				
			});
			
			pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					try {
						// Pull-down always reloads from page 1, which replaces the list.
						pageNo=1;
						loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					try {
						if(isMore){
							// The page is advanced before the request, so the response appends
							// because pageNo is no longer 1.
							pageNo+=1;
							loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
						}else{
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				
			});
			
			/**
			 * 图片监听
			 */
			ivCustomIv1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 1);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 2);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv4.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 3);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv5.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 4);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv6.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 5);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv7.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 6);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			ivCustomIv8.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle initValues=new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
					initValues.putInt("position", 7);
					enterPage(PictureManagerActivity.class, initValues);
				}
				
			});
			
			/**
			 * popupwindow
			 */
			popLeaveMessage.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					operationLimit=false;
				}
				
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					operationLimit=false;
					closePopupWindow(popLeaveMessage);
				}
				
			});
			
			btnConfirm.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Contact is required and the message is optional. An empty contact releases
					// the guard at once and shows a prompt instead of sending.
					if(!operationLimit){
						operationLimit=true;
						leaveMessage=etLeaveMessage.getText().toString().trim();
						contact=etContact.getText().toString().trim();
						if(StringUtils.isEmpty(contact)){
							operationLimit=false;
							Tools.showInfo(context, "请输入联系方式");
						}else{
							loadData(REQUEST_ADD_PEER_RESULT_HANDLE);
						}
					}
				}
				
			});
			
			/**
			 * adapter监听
			 */
			peerAdapter.setItemClickListener(new PeerListViewAdapter.ItemClickListener(){

				@Override
				public void userNicknameClick(int position) {
					PeerAndReceive peerAndReceive = peerList.get(position);
					if(StringUtils.isEmpty(peerAndReceive.getUcode())){
						Tools.showInfo(context, "你无法查看他的个人中心");
					}else{
						Bundle bundle=new Bundle();
						bundle.putString("ucode", peerAndReceive.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}

				@Override
				public void userIconClick(int position) {
					PeerAndReceive peerAndReceive = peerList.get(position);
					if(StringUtils.isEmpty(peerAndReceive.getUcode())){
						Tools.showInfo(context, "你无法查看他的个人中心");
					}else{
						Bundle bundle=new Bundle();
						bundle.putString("ucode", peerAndReceive.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
				
			});
			
			lvPeer.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Selection toggles only in owner setting mode. It flips isPeer locally and
					// records the change against the baseline. Example: baseline peer A tapped off
					// puts A in removeSelect. Tapped again, A goes into addSelect and leaves
					// removeSelect, so the submit sends A in consids.
					if(isCreate&&peerAdapter.getIsSetting()){
						PeerAndReceive peerAndReceive = peerList.get(position);
						if("1".equals(peerAndReceive.getIsPeer())){
							removeSeletected(peerAndReceive.getId());
							peerAndReceive.setIsPeer("0");
						}else{
							addSeletected(peerAndReceive.getId());
							peerAndReceive.setIsPeer("1");
						}
						peerAdapter.updateData(peerList);
					}
				}
				
			});
			
			tvDetailAgree.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Signed-out users are sent to login. Signed-in users get one toggle request
					// at a time through operateLimitFlag.
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						if(!operateLimitFlag){
							operateLimitFlag=true;
							loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
						}
					}
				}
				
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds a fresh HttpUtils per call with a 1000 ms cache expiry and picks the endpoint and
	 * parameters by tag. The response comes back asynchronously through handler under the same
	 * tag, so results of different requests can arrive in any order.
	 */
	private void loadData(int requestTag) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams requestParams = RequestUtils.getRequestParams();
		switch(requestTag){
		case REQUEST_PEER_LIST_RESULT_HANDLE:
			requestParams.addQueryStringParameter("customid", custom.getId());
			requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			// Pages hold 10 rows. This must match the paging arithmetic, since isMore only
			// compares the loaded count with Total.
			requestParams.addQueryStringParameter("pageRows", "10");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomconsList.do", requestParams, new MyHttpRequestCallBack(handler,REQUEST_PEER_LIST_RESULT_HANDLE));
			break;
		case REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE:
			requestParams.addQueryStringParameter("customid", custom.getId());
			requestParams.addQueryStringParameter("pageNo", "1");
			// Only the first three supplements are ever requested, and nothing pages through the
			// rest.
			requestParams.addQueryStringParameter("pageRows", "3");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomaddcontentList.do", requestParams, new MyHttpRequestCallBack(handler,REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE));
			break;
		case REQUEST_ADD_PEER_RESULT_HANDLE:
			// A visitor who is not signed in is sent with ucode "0".
			if (StringUtils.isEmpty(biz.getUcode())) {
				requestParams.addBodyParameter("ucode", "0");
			} else {
				requestParams.addBodyParameter("ucode", biz.getUcode());
			}
			requestParams.addBodyParameter("customid", custom.getId());
			if(!StringUtils.isEmpty(leaveMessage))
				requestParams.addBodyParameter("content", leaveMessage);
			requestParams.addBodyParameter("mobile", contact);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/addCustomcons.do", requestParams, new MyHttpRequestCallBack(handler,REQUEST_ADD_PEER_RESULT_HANDLE));
			break;
		case REQUEST_SELECT_PEER_RESULT_HANDLE:
			requestParams.addBodyParameter("customid", custom.getId());
			// Joins ids with commas and no trailing separator. Example: addSelect [7, 9] gives
			// "7,9", and an empty list gives an empty string.
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<addSelect.size();i++){
				if(buffer.length()>0)
					buffer.append(",");
				buffer.append(addSelect.get(i));
			}
			requestParams.addBodyParameter("consids", buffer.toString());
			StringBuffer removeBuffer=new StringBuffer();
			for(int i=0;i<removeSelect.size();i++){
				if(removeBuffer.length()>0)
					removeBuffer.append(",");
				removeBuffer.append(removeSelect.get(i));
			}
			requestParams.addBodyParameter("cellconsids", removeBuffer.toString());
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/updateCustomcons.do", requestParams, new MyHttpRequestCallBack(handler,REQUEST_SELECT_PEER_RESULT_HANDLE));
			break;
		case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
			// The zan toggle uses a 5-second cache and its own parameter object rather than
			// requestParams.
			http.configCurrentHttpCacheExpiry(5* 1000);
			RequestParams zanParams = RequestUtils.getRequestParams();
			if (!StringUtils.isEmpty(biz.getUcode()))
				zanParams.addQueryStringParameter("ucode", biz.getUcode());
			zanParams.addQueryStringParameter("objid", custom.getId());
			zanParams.addQueryStringParameter("objtype", "3");
			// opttype is "1" while isZan is true and "0" otherwise. The response handler flips
			// isZan only after the server answers.
			if(isZan){
				zanParams.addQueryStringParameter("opttype", "1");
			}else{
				zanParams.addQueryStringParameter("opttype", "0");
			}
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, zanParams, new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
			break;
		// Fired only after a successful add-peer whose contact passes StringUtils.isMobile. It
		// registers that contact with type "2", fromapp "1", and empty validatecode and password.
		case REQUEST_REGISTER_URL:
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("mobile", contact);
			params.addBodyParameter("type", "2");
			params.addBodyParameter("validatecode", "");
			params.addBodyParameter("password", "");
			params.addBodyParameter("fromapp", "1");
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberRegister.do", params, 
					new MyHttpRequestCallBack(handler,REQUEST_REGISTER_URL));
			break;
		case REQUEST_CHECK_ZAN_RESULT_HANDLE:
			RequestParams checkParams = RequestUtils.getRequestParams();
			// Unlike the toggle, this adds ucode unconditionally, even when no one is signed in.
			checkParams.addQueryStringParameter("ucode", biz.getUcode());
			checkParams.addQueryStringParameter("objid", custom.getId());
			checkParams.addQueryStringParameter("objtype", "3");
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_CHECK_IS_ZAN_URL, checkParams, 
					new MyHttpRequestCallBack(handler, REQUEST_CHECK_ZAN_RESULT_HANDLE));
			break;
		}
	}

	private void peerListResultHandle() {
		try {
			// The refresh spinner is stopped first so that it also ends on failure or on an
			// unexpected response.
			pullScroll.onRefreshComplete();
			if(peerListResult!=null&&!"".equals(peerListResult)){
				if("1".equals(peerListResult.get("code"))){
					@SuppressWarnings("unchecked")
					Map<String, Object> object=(Map<String, Object>) peerListResult.get("data");
					// Page 1 replaces the list and later pages append to it.
					if(pageNo==1&&peerList!=null&&peerList.size()>0){
						peerList.clear();
					}
					total=StringUtils.toInt(object.get("Total"));
					// With no peers, the owner sees only the empty image and the selection button
					// is hidden, since there is nobody to choose. A visitor sees an empty text
					// prompting them to publish.
					if(total==0){
						if(isCreate){
							listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
							btnAddOrSelectPeer.setVisibility(View.INVISIBLE);
						}else{
							listViewEmptyUtils.setEmptyTextAndImage("该交换还没有交换者哟，您赶紧去交换吧！", R.drawable.no_data);
						}
					}
					// togetherNum takes the server Total, replacing the local +1 bumps made after
					// publishing.
					custom.setTogetherNum(String.valueOf(total));
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list=(List<Map<String, Object>>) object.get("Rows");
					// Each row maps server keys onto PeerAndReceive, e.g. cucode to ucode and
					// iscons to isPeer. Its images are read from the "properties" map of every
					// customiconslist entry.
					for(int i=0;i<list.size();i++){
						Map<String, Object> map=list.get(i);
						PeerAndReceive peerAndReceive=new PeerAndReceive();
						peerAndReceive.setId(StringUtils.toString(map.get("id")));
						peerAndReceive.setUcode(StringUtils.toString(map.get("cucode")));
						peerAndReceive.setNickName(StringUtils.toString(map.get("nickname")));
						peerAndReceive.setIcon(StringUtils.toString(map.get("uicon")));
						peerAndReceive.setContact(StringUtils.toString(map.get("mobile")));
						peerAndReceive.setContent(StringUtils.toString(map.get("content")));
						peerAndReceive.setDate(StringUtils.toString(map.get("createtime")));
						peerAndReceive.setIsPeer(StringUtils.toString(map.get("iscons")));
						List<Picture> lists=new ArrayList<Picture>();
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> imageList = (List<Map<String, Object>>) map.get("customiconslist");
						if(imageList!=null&&imageList.size()>0){
							for (int j = 0; j < imageList.size(); j++) {
								@SuppressWarnings("unchecked")
								Map<String, Object> imagelists = (Map<String, Object>) (imageList.get(j)).get("properties");
								Picture picture = new Picture();
								picture.setIcon(StringUtils.toString(imagelists.get("icon")));
								picture.setSicon(StringUtils.toString(imagelists.get("sicon")));
								lists.add(picture);
							}
						}
						peerAndReceive.setLists(lists);
						// Rows already chosen on the server join the selected baseline used when
						// unselecting.
						if("1".equals(peerAndReceive.getIsPeer())){
							selected.add(peerAndReceive.getId());
						}
						peerList.add(peerAndReceive);
					}
					LogUtil.i(TAG, "当前页数据条数："+peerList.size());
					// Example: Total 23 makes isMore true after page 1 (10 rows) and page 2 (20
					// rows), and false after page 3 (23 rows).
					if(peerList.size()<total){
						isMore=true;
					}else{
						isMore=false;
					}
					peerAdapter.updateData(peerList);
				}else{
					Tools.showInfo(context, "加载交换列表失败");
				}
			}else{
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void supplementListResultHandle() {
		try {
			if(supplementResult!=null&&!"".equals(supplementResult)){
				if("1".equals(supplementResult.get("code"))){
					if(pageNo==1&&supplementList!=null){
						supplementList.clear();
					}
					Map<String, Object> object=(Map<String, Object>) supplementResult.get("data");
					List<Map<String, Object>> list=(List<Map<String, Object>>) object.get("Rows");
					for(int i=0;i<list.size();i++){
						Map<String, Object> map=list.get(i);
						CustomDetailSupplement detail=new CustomDetailSupplement();
						detail.setSupplement(StringUtils.toString(map.get("content")));
						detail.setId(StringUtils.toString(map.get("id")));
						detail.setSupplementTime(StringUtils.toString(map.get("createtime")));
						List<Picture> lists=new ArrayList<Picture>();
						List<Map<String, Object>> imageList = (List<Map<String, Object>>) map.get("customiconslist");
						if(imageList!=null&&imageList.size()>0){
							for (int j = 0; j < imageList.size(); j++) {
								Map<String, Object> imagelists = (Map<String, Object>) (imageList.get(j)).get("properties");
								Picture picture = new Picture();
								picture.setIcon(StringUtils.toString(imagelists.get("icon")));
								picture.setSicon(StringUtils.toString(imagelists.get("sicon")));
								lists.add(picture);
							}
						}
						detail.setLists(lists);
						supplementList.add(detail);
					}
					supplementAdapter.updateData(supplementList);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void addPeerResultHandle() {
		try {
			// The guard is released before anything else, so a failed response still allows
			// another submit.
			operationLimit=false;
			if(addPeerResult!=null&&!"".equals(addPeerResult)){
				// On success it optionally registers the contact, closes and clears the popup,
				// bumps togetherNum locally, and reveals the owner's phone by setting isshow "1".
				// It then reloads page 1, whose Total replaces the local count.
				if("1".equals(addPeerResult.get("code"))){
					if(StringUtils.isMobile(contact)){
						loadData(REQUEST_REGISTER_URL);
					}
					Tools.showInfo(context, "提交成功");
					closePopupWindow(popLeaveMessage);
					etContact.setText("");
					etLeaveMessage.setText("");
					int togetherNum=StringUtils.toInt(custom.getTogetherNum())+1;
					custom.setTogetherNum(String.valueOf(togetherNum));
					tvDetailPhone.setText("联系方式："+custom.getMobile());
					custom.setIsshow("1");
					pageNo=1;
					loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
				}else{
					Tools.showInfo(context, "发布失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void selectPeerResultHandle() {
		try {
			// On success it leaves setting mode, empties the baseline and both diff lists, and
			// reloads page 1 so the baseline is rebuilt from server iscons values. On failure,
			// setting mode and the pending diffs stay for a retry.
			operationLimit=false;
			if(selectPeerResult!=null&&!"".equals(selectPeerResult)){
				if("1".equals(selectPeerResult.get("code"))){
					btnAddOrSelectPeer.setText("选择交换者");
					peerAdapter.setIsSetting(false);
					selected.clear();
					addSelect.clear();
					removeSelect.clear();
					pageNo=1;
					loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
				}else{
					Tools.showInfo(context, "选择交换者提交失败，请稍后重试");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void initPopuwindow() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			View popView=LayoutInflater.from(context).inflate(R.layout.popupwindow_peer, null);
			etLeaveMessage = (EditText) popView.findViewById(R.id.et_popupwindow_leave_message);
			etContact = (EditText) popView.findViewById(R.id.et_popupwindow_contact);
			btnConfirm = (Button) popView.findViewById(R.id.btn_popupwindow_operate);
			btnCancel = (Button) popView.findViewById(R.id.btn_popupwindow_cancel);
			popLeaveMessage = new PopupWindow(popView, dm.widthPixels,ViewGroup.LayoutParams.WRAP_CONTENT);
			popLeaveMessage.setOutsideTouchable(true);
			popLeaveMessage.setFocusable(true);
			popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());
			popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//充许文本类型的输入
			popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//解决buttom不能跟随键盘改变位置的情况
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Shows the popup at the bottom of the window btnLeft belongs to, and does nothing if it is
	 * already showing.
	 */
	private void showPopupWindow(PopupWindow pop){
		try {
			if(pop!=null&&!pop.isShowing()){
				pop.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				pop.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Does nothing when the popup is null or hidden. A real dismissal triggers the dismiss
	 * listener, which clears operationLimit.
	 */
	private void closePopupWindow(PopupWindow pop){
		try {
			if(pop!=null&&pop.isShowing()){
				pop.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 当已有交换者移除时
	 */
	private void removeSeletected(String userid) {
		// A peer added in this session is only un-added, and the method returns. Otherwise a
		// baseline peer is recorded in removeSelect at most once. Ids in neither list are ignored.
		if (!StringUtils.isEmpty(userid)) {
			for (int i = 0; i < addSelect.size(); i++) { // 判断是否移除了增加的
				if (userid.equals(addSelect.get(i))) {
					addSelect.remove(i);
					return;
				}
			}
			for (int i = 0; i < selected.size(); i++) { // 判断是否移除了原已选的
				if (userid.equals(selected.get(i))) {
					if (!containRemove(userid))
						removeSelect.add(userid);
					break;
				}
			}
		}
	}
	
	/**
	 * 当选择交换者时
	 */
	private void addSeletected(String userid) {
		// Records the add without duplicates and cancels any pending removal of the same id.
		if (!StringUtils.isEmpty(userid)) {
			if (!containAdd(userid))
				addSelect.add(userid);
			for (int i = 0; i < removeSelect.size(); i++) {
				if (userid.equals(removeSelect.get(i))) {
					removeSelect.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Linear scan of addSelect. An empty id always gives false.
	 */
	private boolean containAdd(String userid) {
		boolean flag = false;
		if (!StringUtils.isEmpty(userid)) {
			for (int i = 0; i < addSelect.size(); i++) {
				if (userid.equals(addSelect.get(i))) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 该用户是否已经被移除了该交换者
	 * 
	 * @param userid
	 * @return
	 */
	private boolean containRemove(String userid) {
		// Linear scan of removeSelect. An empty id always gives false.
		boolean flag = false;
		if (!StringUtils.isEmpty(userid)) {
			for (int i = 0; i < removeSelect.size(); i++) {
				if (userid.equals(removeSelect.get(i))) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	private void addAndCancelZanResultHandle() {
		try {
			operateLimitFlag=false;
			if(addAndCancelZanResult!=null&&!"".equals(addAndCancelZanResult)){
				// On code "1", isZan flips no matter what data says. With data "true", the count
				// moves by one and the icon follows the new state, e.g. isZan false with count 12
				// becomes isZan true with count 13. Any other data leaves the count and shows the
				// icon for the state before the flip.
				if("1".equals(addAndCancelZanResult.get("code"))){
					String data = StringUtils.toString(addAndCancelZanResult.get("data"));
					isZan=!isZan;
					if("true".equals(data)){
						if(isZan){
							custom.setAgreeNum(StringUtils.toString(StringUtils.toInt(custom.getAgreeNum())+1));
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						}else{
							custom.setAgreeNum(StringUtils.toString(StringUtils.toInt(custom.getAgreeNum())-1));
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						}
						tvDetailAgree.setText(custom.getAgreeNum());
					}else{
						if(isZan){
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						}else{
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 注册用户
	 */
	private void registerResultHandler() {
		try {
			// Only a null response produces user feedback (a network notice). Success and the
			// listed error codes cause no visible change.
			if (registerResult != null && !"".equals(registerResult)) {
				if ("1".equals(registerResult.get("code"))) {

				} else {
					String data = String.valueOf(registerResult.get("data"));
					if ("201".equals(data) || ("202").equals(data)) {
					} else if ("107".equals(data)) {
					}
				}
			} else {
				Tools.showInfo(this.context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void checkZanResultHandle() {
		try {
			// Clears the toggle guard too, so a check finishing during a toggle also re-enables
			// tapping.
			operateLimitFlag=false;
			if(checkZanResult!=null&&!"".equals(checkZanResult)){
				if("1".equals(checkZanResult.get("code"))){
					@SuppressWarnings("unchecked")
					Map<String, Object> object=(Map<String, Object>) checkZanResult.get("data");
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list=(List<Map<String, Object>>) object.get("Rows");
					// Each row overwrites isZan and the icon, so the last row decides. Empty Rows
					// leaves the current state unchanged.
					for(int i=0;i<list.size();i++){
						Map<String, Object> map=list.get(i);
						String iszaned=StringUtils.toString(map.get("iszaned"));
						if("1".equals(iszaned)){
							isZan=true;
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						}else{
							isZan=false;
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						}
					}
				}				
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		bundle.putSerializable("custom", custom);
		intent.putExtra("initValues", bundle);
		setResult(4097, intent);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(REQUEST_CHECK_ZAN_RESULT_HANDLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to result code 4097 whatever the request code. It applies the same local
		// bookkeeping as a successful add-peer, then reloads page 1.
		if(resultCode==4097){
			int togetherNum=StringUtils.toInt(custom.getTogetherNum())+1;
			custom.setTogetherNum(String.valueOf(togetherNum));
			tvDetailPhone.setText("联系方式："+custom.getMobile());
			custom.setIsshow("1");
			pageNo=1;
			loadData(REQUEST_PEER_LIST_RESULT_HANDLE);
		}
	}

}
