/*
 * Shows a pull-to-refresh grid of pictures in one of two modes chosen by the "flag" argument:
 * paged club photos ("club") or a user's certificate photos ("certificate"). loadData sends an
 * HTTP GET whose callback posts the reply map to the handler under the request's code; the handler
 * stores it in a result field and calls the matching handler method. That method rebuilds the
 * shared pictureLists and pushes it to the adapter. In club mode the owner of a photo can
 * long-press it to delete it, which runs through mPosition from the long press to the delete
 * reply.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.PictureGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片墙列表
 */
public class PictureListFragment extends BaseFragment {
	private static final String TAG = "PictureListFragment";
	/**
	 * Bound from the layout by the xUtils view-injection annotation; setData reads it, so it must
	 * be set before setData runs.
	 */
	@ViewInject(R.id.gv_club_picture_list)
	private PullToRefreshGridView pullGridView;
	/**
	 * Single list instance backing the adapter; each reply clears or appends to it, and item
	 * clicks hand this same list to the viewer.
	 */
	private List<Picture> pictureLists;

	private PictureGridViewAdapter gvAdapter;
	private GridView gridView;

	/** 总条数 */
	private int total;
	/** 页码 */
	private int pageNo;
	/**
	 * True while fewer rows are loaded than the server's total, which lets pull-up ask for the
	 * next club page.
	 */
	private boolean isMore = false;
	private ListViewEmptyUtils listEmptyUtils;
	/**
	 * Read from the arguments; club mode needs it for the club id and the empty-state text.
	 */
	private Club club;
	private Map<String, Object> pictureResult;
	private Map<String, Object> certificateResult;
	private Map<String, Object> delPhotoResult;
	/** 图片位置 */
	private int mPosition;
	/** 标识是在相册列表界面还是证件照界面 */
	private String flag = "";
	/** 查看的是哪个用户的证件照 */
	private String ucode;

	/** 请求俱乐部图片列表 */
	public static final int REQUEST_CLUB_IMAGE_LIST_HANDLE = 10;
	/** 证件照列表 */
	public static final int REQUEST_CERTIFICATE_IMAGE_HANDLE = 11;
	/** 删除相片 */
	public static final int REQUEST_DELETE_IMAGE_HANDLE = 12;

	/**
	 * Receives the reply maps posted by MyHttpRequestCallBack; message 104 only ends the
	 * pull-to-refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CLUB_IMAGE_LIST_HANDLE:
					//服务器返回数据
					pictureResult = (Map<String, Object>) msg.obj;
					if (pictureResult != null) {
						LogUtil.i(TAG, pictureResult.toString());
					}
					//处理数据
					clubPictureResultHandle();
					break;
				case REQUEST_CERTIFICATE_IMAGE_HANDLE:
					//服务器返回数据
					certificateResult = (Map<String, Object>) msg.obj;
					if (certificateResult != null) {
						LogUtil.i(TAG, certificateResult.toString());
					}
					//处理数据
					certificateResultHandle();
					break;
				case REQUEST_DELETE_IMAGE_HANDLE:
					//服务器返回数据
					delPhotoResult = (Map<String, Object>) msg.obj;
					if (delPhotoResult != null) {
						LogUtil.i(TAG, delPhotoResult.toString());
					}
					//处理数据
					delPhotoResultHandle();
					break;
				case 104:
					pullGridView.onRefreshComplete();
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
			// Order matters: setData uses the pull grid, and addListeners uses gridView, which
			// setData assigns.
			thisView = inflater.inflate(R.layout.fragment_picture_list, container, false);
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
			gridView = pullGridView.getRefreshableView();
			listEmptyUtils = new ListViewEmptyUtils(context, pullGridView);
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("club")) {
					club = (Club) bundle.getSerializable("club");
				}
				if (bundle.containsKey("flag")) {
					flag = bundle.getString("flag");
				}
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}

			pictureLists = new ArrayList<Picture>();
			gvAdapter = new PictureGridViewAdapter(context, pictureLists);
			gridView.setAdapter(gvAdapter);

			// The first request asks for page 1, and its reply clears the list.
			pageNo = 1;
			// With neither flag value, no request is made and the grid stays empty.
			if ("certificate".equals(flag)) {
				loadData(REQUEST_CERTIFICATE_IMAGE_HANDLE);
			} else if ("club".equals(flag)) {
				loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle initValues = new Bundle();
					// pictureLists is an ArrayList, so the cast holds and the viewer opens at the
					// tapped index.
					initValues.putSerializable("pictureLists", (Serializable) pictureLists);
					initValues.putInt("position", position);
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Only own photos in club mode open the delete sheet; returning false
					// otherwise lets the long press fall through without consuming it.
					if ("club".equals(flag) && pictureLists.get(position).getCreateuserid().equals(biz.getUserid())) {
						// Remembered for the delete request and for removing the row once the
						// server confirms.
						mPosition = position;
						showActionSheet();
						return true;
					}
					return false;
				}
			});

			pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					try {
						// Both branches restart at page 1, so the reply handler clears the list
						// before adding rows.
						if (flag.equals("certificate")) {
							pageNo = 1;
							loadData(REQUEST_CERTIFICATE_IMAGE_HANDLE);
						} else {
							pageNo = 1;
							loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					try {
						// Certificates come in a single request, so pulling up only closes the
						// refresh indicator.
						if (flag.equals("certificate")) {
							handler.sendEmptyMessage(104);
						} else {
							// Example: total 45 and 20 rows loaded give isMore true, so pageNo
							// goes from 1 to 2; after 40 rows it goes to 3, and at 45 rows isMore
							// turns false and the no-more message shows.
							if (isMore) {
								pageNo++;
								loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
							} else {
								Tools.showInfo(context, R.string.no_more);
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
	/**
	 * 请求服务器数据
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Sets this client's cache expiry to 1000 ms, so a repeated GET is only answered from
		// cache within that second.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		switch (flag) {
		case REQUEST_CLUB_IMAGE_LIST_HANDLE:
			//请求参数
			params.addQueryStringParameter("clubsid", club.getClubId());
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("pageRows", String.valueOf(20));
			//发送请求
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_IMAGE_LIST_URL, params, new MyHttpRequestCallBack(
					handler, REQUEST_CLUB_IMAGE_LIST_HANDLE));

			break;
		case REQUEST_CERTIFICATE_IMAGE_HANDLE:
			params.addQueryStringParameter("opttype", "3");
			params.addQueryStringParameter("ucode", ucode);
			// A fixed page 1 with a very large row count asks for every certificate in one reply,
			// and since pageNo stays 1 the reply replaces the list.
			params.addQueryStringParameter("pageNo", "1");
			params.addQueryStringParameter("pageRows", "1000000");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "teachers/findIdentityList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_CERTIFICATE_IMAGE_HANDLE));
			break;
		case REQUEST_DELETE_IMAGE_HANDLE:
			handler.sendEmptyMessage(102);
			// Both values come from the row chosen by the last long press, so mPosition must still
			// point to it when this runs.
			params.addQueryStringParameter("oldIcon", pictureLists.get(mPosition).getIcon());
			params.addQueryStringParameter("ciid", pictureLists.get(mPosition).getId());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/delClubsIcons.do", params, new MyHttpRequestCallBack(
					handler, REQUEST_DELETE_IMAGE_HANDLE));
			break;
		}
	}

	public void updateData() {
		// Reloads from page 1, where the list is cleared before the rows are added.
		pageNo = 1;
		// Always reloads the club list, whatever the current flag.
		loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
	}

	/**
	 * 处理俱乐部图片数据
	 */
	private void clubPictureResultHandle() {
		try {
			// Closes the refresh indicator whatever the reply turns out to be.
			handler.sendEmptyMessage(104);
			if (pictureResult != null && !"".equals(pictureResult)) {
				// Success is the string "1" in "code"; the payload is a map holding "Total" and a
				// "Rows" list.
				if ("1".equals(pictureResult.get("code"))) {
					Map<String, Object> obj = (Map<String, Object>) pictureResult.get("data");
					if (pageNo == 1) {
						if (pictureLists != null && pictureLists.size() > 0) {
							pictureLists.clear();
						}
					}
					// Total is the server's full count, not this page's size; zero switches the
					// empty view to a message chosen from the club's identitys value.
					total = StringUtils.toInt(obj.get("Total"));
					if (total == 0) {
						if ("1".equals(club.getIdentitys()) || "3".equals(club.getIdentitys())) {
							listEmptyUtils.setEmptyTextAndImage("把好照片贴出来给你的团友分享吧！", R.drawable.no_data);
						} else {
							listEmptyUtils.setEmptyTextAndImage(R.string.club_detail_photo_nodata, R.drawable.no_data);
						}
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) obj.get("Rows");
					Picture picture;
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						picture = new Picture();
						picture.setId(StringUtils.toString(map.get("id")));
						picture.setCreatetime(StringUtils.toString(map.get("createtime")));
						picture.setIcon(StringUtils.toString(map.get("icon")));
						picture.setSicon(StringUtils.toString(map.get("sicon")));
						picture.setNickname(StringUtils.toString(map.get("mname")));
						// The creator id is what the long-press check compares with the logged-in
						// user.
						picture.setCreateuserid(StringUtils.toString(map.get("userid")));
						pictureLists.add(picture);
					}
					if (pictureLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					gvAdapter.updateData(pictureLists);
				} else {
					// A failed page is taken back, so the next pull-up asks for the same page
					// again; for example a failed page 3 leaves pageNo at 2, and the next pull-up
					// tries 3 again.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, R.string.load_picture_failed);
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				// A null reply is shown as a network problem through the empty view.
				listEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理证件照数据
	 */
	private void certificateResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			// The refresh indicator is closed on every outcome, as for the club pictures.
			handler.sendEmptyMessage(104);
			if (certificateResult != null && !"".equals(certificateResult)) {
				if ("1".equals(certificateResult.get("code"))) {
					Map<String, Object> obj = (Map<String, Object>) certificateResult.get("data");
					// pageNo is 1 in certificate mode, so each reply replaces the whole list.
					if (pageNo == 1) {
						if (pictureLists != null && pictureLists.size() > 0) {
							pictureLists.clear();
						}
					}
					total = StringUtils.toInt(obj.get("Total"));
					if (total == 0) {
						if ("certificate".equals(flag)) {
							// Chooses the "mine" or "theirs" empty message by comparing the
							// logged-in user's code with the one being viewed.
							if (biz.getUcode().equals(ucode)) {
								listEmptyUtils.setEmptyTextAndImage(R.string.my_honor_no, R.drawable.no_data);
							} else {
								listEmptyUtils.setEmptyTextAndImage(R.string.his_honor_no, R.drawable.no_data);
							}
						} else {
							listEmptyUtils.setEmptyImage(R.drawable.no_data);
						}
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) obj.get("Rows");
					Picture picture;
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						picture = new Picture();
						picture.setId(StringUtils.toString(map.get("id")));
						picture.setCreatetime(StringUtils.toString(map.get("createtime")));
						picture.setIcon(StringUtils.toString(map.get("icon")));
						picture.setSicon(StringUtils.toString(map.get("sicon")));
						picture.setNickname(StringUtils.toString(map.get("name")));
						// Each certificate picture carries the mode string, unlike club pictures,
						// which keep their default flag.
						picture.setFlag(flag);
						pictureLists.add(picture);
					}
					gvAdapter.updateData(pictureLists);
				} else {
					Tools.showInfo(context, R.string.load_picture_failed);
				}
			} else {
				listEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showActionSheet() {
		// The theme is set on the context before the sheet is built from it.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("删除")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 is the only other button, "删除", which starts the delete request
						// for mPosition.
						switch (index) {
						case 0:
							loadData(REQUEST_DELETE_IMAGE_HANDLE);
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}
				}).show();
	}

	/**
	 * 处理删除图片数据
	 */
	private void delPhotoResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (delPhotoResult != null && !"".equals(delPhotoResult)) {
				// On success the row at mPosition is removed locally instead of reloading the
				// list; a non-"1" code changes nothing and shows no message.
				if ("1".equals(delPhotoResult.get("code"))) {
					pictureLists.remove(mPosition);
					gvAdapter.updateData(pictureLists);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
