/*
 * Shows a ranking screen: a child RankFragment placed in R.id.fl_rank shows the ranking list, and
 * this fragment shows the signed-in user's own rank row above it. setData reads page, type and
 * ccode from the arguments, adds the child with rank "contributionRank", and calls loadData only
 * when a user code exists. loadData requests the user's rank only when type is 1; the handler
 * stores the response in rankResult, and rankResultHandle passes the first row to showView, which
 * fills the row or keeps it hidden. Tapping the row opens the signed-in user's center page.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.WarriorClubRankTypeEnum;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 功名榜列表
 * 
 */
public class ContributionRankListFragment extends BaseFragment{

	private final static String TAG = "ContributionRankListFragment";

	@ViewInject(R.id.iv_myrank_usericon)
	private ImageView ivUserIcon;
	@ViewInject(R.id.tv_myrank_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_myrank_userscore)
	private TextView tvUserScore;
	
	@ViewInject(R.id.ll_myrank)
	private LinearLayout llMyRank; 
	@ViewInject(R.id.iv_myrank)
	private ImageView ivMyRank;
	@ViewInject(R.id.tv_myrank)
	private TextView tvMyRank;
	
	/**
	 * First row of the last rank response, passed to showView.
	 */
	private Map<String, Object> item;
	
	
	private String rank;
	private String opttype; //排名类型
	/**
	 * Sent as objid in the rank request; read without a key check, so it may be null.
	 */
	private String ccode;
	
	private int page;
	/**
	 * Only the value 1 triggers the own-rank request; an absent key leaves it at 0.
	 */
	private int type;
	
	private Map<String, Object> rankResult;
	private RankFragment rankFragment;
	
	/**
	 * Rebuilt on each showView call.
	 */
	DisplayImageOptions options;

	/**
	 * what code the HTTP callback uses to hand the rank response to handler.
	 */
	public static final int REQUEST_RANK_RESULT_HANDLE = 11;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		try{
			thisView = inflater.inflate(R.layout.fragment_rank_list, container, false);
			init();
			setData();
			addListeners();
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try{
			Bundle bundle = getArguments(); // 获取上一页的数据
			if (bundle != null) {
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				
				if (bundle.containsKey("type")) {
					type = bundle.getInt("type");
				}
				ccode = bundle.getString("ccode");
				
				LogUtil.i(TAG, "type---"+type);
			}
			
			// The own-rank row starts hidden and is shown only once showView finds a non-empty
			// score and rank.
			llMyRank.setVisibility(View.GONE);
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			// The child receives this fragment's own argument bundle plus rank "contributionRank",
			// so it also sees page, type and ccode.
			RankFragment rankFragment = new RankFragment();
			bundle.putString("rank", "contributionRank");
			rankFragment.setArguments(bundle);
			// The add is skipped when a fragment already sits in the container, so the child is
			// not stacked twice; commit still runs on the empty transaction.
			if (getChildFragmentManager().findFragmentById(R.id.fl_rank) == null) {
				fragmentTransaction.add(R.id.fl_rank, rankFragment);
			}
			fragmentTransaction.commit();
			
			// Without a user code there is no own rank, so no request is sent.
			if(StringUtils.isEmpty(biz.getUcode())){ //未登录，无排名
				llMyRank.setVisibility(View.GONE);
			} else {
				loadData();
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Any other type sends nothing, so the row stays hidden.
		if(type == 1){
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 1);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("ucode",biz.getUcode()); // 用户编号
			// The ranking kind is fixed at the TOTAL enum value; the opttype field is not used
			// here.
			params.addQueryStringParameter("opttype", String.valueOf(WarriorClubRankTypeEnum.TOTAL.getVal()));
			params.addQueryStringParameter("objid", ccode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_MYRANK, params,
					new MyHttpRequestCallBack(handler,REQUEST_RANK_RESULT_HANDLE)); 
		} 
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case REQUEST_RANK_RESULT_HANDLE:
					// The callback's map is kept in rankResult so rankResultHandle can read it
					// without a parameter.
					rankResult = (Map<String, Object>) msg.obj;
					if(rankResult != null) {
						LogUtil.i(TAG,rankResult.toString());
					}
					rankResultHandle();
					break;
				}
			}catch(Exception e){
				ExceptionUtil.handle(e);
			}
		};
	};
	
	/**
	 * 
	 * 排行榜数据处理
	 */
	protected void rankResultHandle() {
		try{
			if(rankResult == null || "".equals(rankResult)){
					llMyRank.setVisibility(View.GONE);
		     } else{
		    	 if("1".equals(rankResult.get("code"))){
		    		  Map<String, Object> datas = (Map<String, Object>)rankResult.get("data");
		    		  List<Map<String,Object>> list = (List<Map<String,Object>>)datas.get("Rows");
		    		  // Only the first row is used; an empty Rows list leaves the row hidden.
		    		  if(list.size() > 0){
		    			  item = list.get(0);
		    			  showView(item);
		    		  }
		    	 }
		     }
		} catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 显示view
	 * @param item
	 */
	private void showView(Map<String,Object> item){
		String myurank;
		String myIvRank;
		 
		// Both sunnum and urank must be present and non-empty for the row to show.
		if(item.containsKey("sunnum") && item.containsKey("urank")){
			if("".equals(item.get("sunnum")) || "".equals(item.get("urank"))){
			 	llMyRank.setVisibility(View.GONE);
		 	} else{
				llMyRank.setVisibility(View.VISIBLE);
				myurank = StringUtils.toString(item.get("urank"));
				myIvRank = StringUtils.toString(item.get("icon"));
			 	// Ranks 1 to 3 show their own drawable in ivMyRank; any other rank, for example
			 	// "12", is shown as text in tvMyRank instead.
			 	if(myurank.equals("1")){
			 		ivMyRank.setBackgroundResource(R.drawable.iv_rank1);
			 		ivMyRank.setVisibility(View.VISIBLE);
			 		tvMyRank.setVisibility(View.GONE);
			 	} else if(myurank.equals("2")){
		 			ivMyRank.setBackgroundResource(R.drawable.iv_rank2);
		 			ivMyRank.setVisibility(View.VISIBLE);
			 		tvMyRank.setVisibility(View.GONE);
			 	} else if(myurank.equals("3")){
			 		ivMyRank.setBackgroundResource(R.drawable.iv_rank3);
			 		ivMyRank.setVisibility(View.VISIBLE);
			 		tvMyRank.setVisibility(View.GONE);
		 		}else{
		 			tvMyRank.setText(myurank);
		 			tvMyRank.setVisibility(View.VISIBLE);
		 			ivMyRank.setVisibility(View.GONE);
			 	}
			 	
			 	// Loading, missing and failed avatars all fall back to the same default image; the
			 	// 65dp value is the corner radius converted to pixels.
			 	options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65.0f)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
				imageLoader.displayImage(myIvRank, ivUserIcon, options);
				
				tvUserName.setText(StringUtils.toString(item.get("nickname")));
				// The score gets the 分 suffix, so sunnum 120 is shown as "120分".
				tvUserScore.setText(StringUtils.toString(item.get("sunnum"))+"分");	
		 	}
		} else {
			llMyRank.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void addListeners() {
		try{
			llMyRank.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Passes the signed-in user's code, not a value from item, so the tap opens
					// the user's own center page.
					bundle.putString("ucode", biz.getUcode());
					enterPage(HisCenterActivity.class,bundle);
				}
			});	
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
}
