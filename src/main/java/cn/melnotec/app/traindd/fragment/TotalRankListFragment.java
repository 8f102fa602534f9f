/*
 * Shows the total ranking screen: a child RankFragment fills the list area, and a header row shows
 * the signed-in user's own rank. setData reads page, type and ccode from the arguments, hides the
 * header and calls loadData only when a ucode is known. The HTTP callback posts the reply to
 * handler as message 11, which stores it in rankResult and calls rankResultHandle; that method
 * passes the first row to showView. The header is made visible only in showView, so a missing,
 * failed or empty reply leaves it hidden. Tapping the header opens HisCenterActivity for the
 * current user.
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

public class TotalRankListFragment extends BaseFragment {
	private static final String TAG = "TotalRankListFragment";
	/**
	 * Message code the HTTP callback uses to hand the rank reply to handler; it only needs to be
	 * unique within this fragment's own handler.
	 */
	public static final int REQUEST_MYRANK_RESULT_HANDLE = 11;
	@ViewInject(R.id.iv_myrank)
	private ImageView ivMyRank;
	@ViewInject(R.id.tv_myrank)
	private TextView tvMyRank;
	@ViewInject(R.id.iv_myrank_usericon)
	private ImageView ivUserIcon;
	@ViewInject(R.id.tv_myrank_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_myrank_userscore)
	private TextView tvUserScore;
	@ViewInject(R.id.ll_myrank)
	private LinearLayout llMyRank;

	//没有就是0
	private int page;
	//1是战队
	private int type;
	
	/**
	 * Avatar URL for the header, chosen in showView.
	 */
	private String myIvRank;
	private String rank;
	private String ccode;
	private String opttype;
	/**
	 * Last reply handed over by handler, read by rankResultHandle.
	 */
	private Map<String, Object> rankResult;
	private Map<String, Object> item;

	private RankFragment rankFragment;
	/**
	 * Rebuilt on each showView call, just before the avatar is loaded.
	 */
	DisplayImageOptions options;

	/**
	 * Created on the thread that builds the fragment, so rankResultHandle and showView run there
	 * and can touch views; exceptions go to ExceptionUtil instead of propagating.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_MYRANK_RESULT_HANDLE:
					// A null obj still reaches rankResultHandle, which then hides the header.
					rankResult = (Map<String, Object>) msg.obj;
					if (rankResult != null) {
						LogUtil.i(TAG, rankResult.toString());
					}
					rankResultHandle();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// setData and addListeners both use views, so inflation and init must come first.
			thisView = inflater.inflate(R.layout.fragment_rank_list, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			// Missing keys keep the defaults: page and type 0, ccode null.
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				if (bundle.containsKey("type")) {
					type = bundle.getInt("type");
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}
				LogUtil.i(TAG, "type---" + type);
			}
			// Kept hidden until showView finds a usable row.
			llMyRank.setVisibility(View.GONE);
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			RankFragment rankFragment = new RankFragment();
			if (bundle == null) {
				bundle = new Bundle();
			}
			// The key is added to the same Bundle that came in as arguments (or to a fresh one),
			// so the child also receives page, type and ccode.
			bundle.putString("rank", "totalRank");
			rankFragment.setArguments(bundle);
			// The child is added only when fl_rank is empty, so recreating this view does not
			// stack a second list; the transaction is committed either way.
			if (getChildFragmentManager().findFragmentById(R.id.fl_rank) == null) {
				fragmentTransaction.add(R.id.fl_rank, rankFragment);
			}
			fragmentTransaction.commit();
			// Without a user code there is no own rank to ask for, so no request is sent.
			if(StringUtils.isEmpty(biz.getUcode())) {
				llMyRank.setVisibility(View.GONE);
				return;
			}
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("objid", ccode);
		// Club mode sends opttype 7 to the club rank URL; otherwise opttype 2 goes to the general
		// rank URL. Example: type 0 and page 2 send opttype=2 and type=1.
		if(type == 1) {
			params.addQueryStringParameter("opttype", "7");//查询当前用户在某个战队中的排行
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_MYRANK, params,
					new MyHttpRequestCallBack(handler, REQUEST_MYRANK_RESULT_HANDLE));
		}else {
			params.addQueryStringParameter("opttype", String.valueOf("2"));
			if(page == 2) {
				params.addQueryStringParameter("type", String.valueOf("1"));
			}
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_MYRANK, params,
					new MyHttpRequestCallBack(handler, REQUEST_MYRANK_RESULT_HANDLE));
		}
	}

	protected void rankResultHandle() {
		try {
			// A null reply means nothing usable came back.
			if (rankResult == null || "".equals(rankResult)) {
				llMyRank.setVisibility(View.GONE);
				return;
			}
			// Only code "1" is read; any other code leaves the header as setData left it, hidden.
			if ("1".equals(rankResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) rankResult.get("data");
				List<Map<String, Object>> rowsList = (List<Map<String, Object>>) data.get("Rows");
				// Only the first row is shown; an empty Rows list leaves the header hidden.
				if (rowsList.size() > 0) {
					item = rowsList.get(0);
					showView(item);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showView(Map<String, Object> item) {
		// Both score and rank must be present and non-empty, otherwise the header is hidden.
		if(!item.containsKey("sunnum") || !item.containsKey("urank")) {
			llMyRank.setVisibility(View.GONE);
			return;
		}
		if("".equals(item.get("sunnum")) || "".equals(item.get("urank"))) {
			llMyRank.setVisibility(View.GONE);
			return;
		}
		llMyRank.setVisibility(View.VISIBLE);
		String myRank = StringUtils.toString(item.get("urank"));
		myIvRank = StringUtils.toString(item.get("uicon"));
		// Club rows carry the avatar under icon instead of uicon.
		if(type == 1) {
			myIvRank = StringUtils.toString(item.get("icon"));
		}
		// Ranks 1 to 3 get a medal image; any other value, for example "12", is shown as text.
		// Each branch shows one of ivMyRank and tvMyRank and hides the other.
		if(myRank.equals("1")) {
			ivMyRank.setBackgroundResource(R.drawable.iv_rank1);
			ivMyRank.setVisibility(View.VISIBLE);
			tvMyRank.setVisibility(View.GONE);
		}else if(myRank.equals("2")) {
			ivMyRank.setBackgroundResource(R.drawable.iv_rank2);
			ivMyRank.setVisibility(View.VISIBLE);
			tvMyRank.setVisibility(View.GONE);
		}else if(myRank.equals("3")) {
			ivMyRank.setBackgroundResource(R.drawable.iv_rank3);
			ivMyRank.setVisibility(View.VISIBLE);
			tvMyRank.setVisibility(View.GONE);
		}else {
			tvMyRank.setText(myRank);
			tvMyRank.setVisibility(View.VISIBLE);
			ivMyRank.setVisibility(View.GONE);
		}
		// The same default picture covers an empty URL, loading and failure; the rounded-corner
		// radius is 65 dp converted to pixels.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2).showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65))).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		imageLoader.displayImage(myIvRank, ivUserIcon, options);
		tvUserName.setText(StringUtils.toString(item.get("nickname")));
		// The score gets the 分 suffix, so 120 is shown as "120分".
		tvUserScore.setText(StringUtils.toString(item.get("sunnum")) + "分");
	}

	@Override
	protected void addListeners() {
		try {
			llMyRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Opens the center page for the signed-in user's own ucode.
					bundle.putString("ucode", biz.getUcode());
					enterPage(HisCenterActivity.class,bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
