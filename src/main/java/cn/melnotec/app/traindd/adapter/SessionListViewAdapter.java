/*
 * Renders a chat conversation as a ListView of Session rows. Each row gets a text, system, share
 * or image layout from its msgType, and every type but system also gets a left or right variant,
 * chosen by comparing the sender id with the user id read from StatusRecordBiz in the constructor.
 * getView inflates a row through createView, caches its child views in a ViewHolder tag, sets the
 * time and hands off to the handle method for that type. An image row whose file exists locally
 * and is flagged first-load is shown, scrolled to and uploaded once through UploadImage. Avatar,
 * share and picture taps open other activities through enterPage.
 */
package cn.melnotec.app.traindd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Session;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.JsonTool;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.SmileUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionListViewAdapter extends BaseAdapter {

	/**
	 * 聊天消息类型，文本
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * 聊天消息类型，发送文本
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	/**
	 * 聊天消息类型，接受图片
	 */
	private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
	/**
	 * 聊天消息类型，发送图片
	 */
	private static final int MESSAGE_TYPE_SENT_IMAGE = 3;
	/**
	 * 聊天消息类型，系统消息
	 */
	private static final int MESSAGE_TYPE_SYS_TXT = 4;
	/**
	 * 聊天消息类型，分享其他人
	 */
	private static final int MESSAGE_TYPE_RECV_SHARE = 5;
	/**
	 * 聊天消息类型，分享自己
	 */
	private static final int MESSAGE_TYPE_SENT_SHARE = 6;

	/**
	 * Never null after construction, because setList substitutes an empty list for null.
	 */
	private List<Session> list;
	/**
	 * Used only to scroll to the end once a first-load image has finished displaying.
	 */
	private ListView listView;
	private ImageLoader imageLoader;
	/**
	 * Avatar options: one default icon for loading, empty and failed URIs, memory and disk
	 * caching, and rounded corners of 50dp converted to pixels.
	 */
	DisplayImageOptions options;
	/**
	 * Picture options: the same caching, but a generic placeholder and no rounding.
	 */
	DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private Context context;
	private StatusRecordBiz biz;
	/**
	 * 用户编号
	 */
	private String userid;
	/**
	 * Raw Session.getMsgType values used by createView and getView. SHARE is 2 and IMAGE is 3,
	 * matching cases 2 and 3 in getItemViewType.
	 */
	private static final int TEXT = 0;
	private static final int CENTER = 1;
	private static final int IMAGE = 3;
	private static final int SHARE = 2;

	/**
	 * Maps msgType and side to one of the seven MESSAGE_TYPE values so ListView only recycles a
	 * row into another row of the same layout. For example, msgType 3 sent by the current user
	 * yields MESSAGE_TYPE_RECV_IMAGE (2), and from anyone else it yields MESSAGE_TYPE_SENT_IMAGE
	 * (3). Any msgType outside 0 to 3 yields -1.
	 */
	@Override
	public int getItemViewType(int position) {
		Session obj = getItem(position);
		int msgType = obj.getMsgType();

		int res = -1;
		switch (msgType) {
		case 0:
			res = userid.equals(obj.getSendId()) ? MESSAGE_TYPE_RECV_TXT
					: MESSAGE_TYPE_SENT_TXT;
			break;
		case 1:
			res = MESSAGE_TYPE_SYS_TXT;
			break;
		case 2:
			res = userid.equals(obj.getSendId()) ? MESSAGE_TYPE_RECV_SHARE
					: MESSAGE_TYPE_SENT_SHARE;
			break;
		case 3:
			res = userid.equals(obj.getSendId()) ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SENT_IMAGE;
			break;
		}

		return res;
	}

	/**
	 * Covers the values 0 through 6 that getItemViewType can return.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * Keeps the caller's list by reference, or an empty list for null, so getCount and getItem
	 * never dereference null.
	 */
	private void setList(List<Session> list) {
		if (null != list) {
			this.list = list;
		} else {
			this.list = new ArrayList<Session>();
		}
	}

	/**
	 * The context is later cast to Activity in enterPage, so it must be an Activity for taps to
	 * work.
	 */
	public SessionListViewAdapter(Context context, List<Session> list,ListView listview) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.listView=listview;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default2) 
				.showImageForEmptyUri(R.drawable.usericon_default2) 
				.showImageOnFail(R.drawable.usericon_default2) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image) 
				.showImageForEmptyUri(R.drawable.default_image) 
				.showImageOnFail(R.drawable.default_image) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		this.context = context;
		biz = new StatusRecordBiz(context);
		// Only set here, so the side of every row is fixed for the adapter's lifetime.
		userid = biz.getUserid();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Session getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever updateData changes the list.
		return position;
	}

	/**
	 * 创建一个要显示的对象
	 */
	private View createView(Session session) {
		// The current user's own messages get the _right or row_sent layouts, and everyone else's
		// get the _left or row_received ones. Inflating without a parent means the XML root's
		// layout params are not applied. A msgType outside the four cases leaves view null.
		int msgType = session.getMsgType();
		View view = null;
		switch (msgType) {
		case TEXT:
			view = userid.equals(session.getSendId()) ? inflater.inflate(
					R.layout.session_message_item_right, null) : inflater
					.inflate(R.layout.session_message_item_left, null);
			break;
		case CENTER:
			view = inflater.inflate(R.layout.session_item_center, null);
			break;
		case SHARE:
			view = userid.equals(session.getSendId()) ? inflater.inflate(
					R.layout.session_share_item_right, null) : inflater
					.inflate(R.layout.session_share_item_left, null);
			break;
		case IMAGE:
			view = userid.equals(session.getSendId()) ? inflater.inflate(
					R.layout.row_sent_picture, null) : inflater.inflate(
					R.layout.row_received_picture, null);
			break;
		}
		return view;

	}

	/**
	 * 主要逻辑所在
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Session message = getItem(position);
		int chatType = message.getMsgType();
		final ViewHolder holder;
		// Only the fields used by this row's type are looked up, and the rest stay null. Reusing
		// the holder therefore depends on getItemViewType keeping types apart.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createView(message);
			if (chatType == TEXT) {
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_session_icon);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_session_item_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_session_item_time);
				holder.tvNickName=(TextView)convertView.findViewById(R.id.tv_session_item_nickname);
			} else if (CENTER == chatType) { // 中间消息显示
				holder.tvSysName = (TextView) convertView
						.findViewById(R.id.tv_chatting_name);
				holder.tvSysContent = (TextView) convertView
						.findViewById(R.id.tv_chatting_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_session_item_time);
			} else if (IMAGE == chatType) {

				holder.ivSendImage = ((ImageView) convertView
						.findViewById(R.id.iv_sendPicture));
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_session_item_time);
				holder.llLoading = (LinearLayout) convertView
						.findViewById(R.id.ll_loading);
				holder.tvProgress = (TextView) convertView
						.findViewById(R.id.percentage);
				holder.tvNickName=(TextView)convertView.findViewById(R.id.tv_session_item_nickname);

			} else if (SHARE == chatType) {

				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_session_icon);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_session_item_time);
				holder.tvShareTitle = (TextView) convertView
						.findViewById(R.id.tv_session_share_title);
				holder.tvShareContent = (TextView) convertView
						.findViewById(R.id.tv_session_share_content);
				holder.ivShareIcon = (ImageView) convertView
						.findViewById(R.id.iv_session_share_icon);
				holder.rlShare = (RelativeLayout) convertView
						.findViewById(R.id.rl_share);
				holder.tvNickName=(TextView)convertView.findViewById(R.id.tv_session_item_nickname);

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch above looks up tvTime, so this shared call is valid for all four types.
		holder.tvTime.setText(StringUtils.showTime(message.getSendTime())); // 时间

		switch (chatType) {
		case TEXT:
			handleTextMessage(message, holder, position, convertView);
			break;
		case CENTER:
			handleSystemMessage(message, holder, position, convertView);
			break;
		case SHARE:
			handleShareMessage(message, holder, position, convertView);
			break;
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		}
		return convertView;
	}

	private void handleShareMessage(final Session message,
			final ViewHolder holder, int position, View convertView) {

		// Listeners are set again on every bind so they capture the current message, not the one
		// the recycled view first showed.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterCenter(message);
			}
		});
		holder.rlShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only courseid is taken from the map StringUtils.URLRequest builds from the share
				// URL. If that key is absent, null is passed on to ActivityDetailActivity.
				Map<String, String> urlMap = StringUtils.URLRequest(message
						.getShareUrl());
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseid",
						urlMap.get("courseid"));
				enterPage(ActivityDetailActivity.class, bundle, null);
			}
		});

		imageLoader.displayImage(message.getSendIcon(), holder.ivIcon, options);
		// The share icon uses the loader's default options, not the rounded avatar options.
		imageLoader.displayImage(message.getShareIconUrl(), holder.ivShareIcon);
		holder.tvShareTitle.setText(message.getShareTitle());
		holder.tvShareContent.setText(message.getContent());

		// An empty nickname falls back to a fixed placeholder name. Otherwise a child suffix is
		// appended only when sex and age are both non-empty and sex is "1" or "2". For example,
		// sex "2" and age "6" gives the nickname followed by (女孩6岁). The text and image handlers
		// apply the same rule.
		if (StringUtils.isEmpty(message.getSendNickname())) {
			holder.tvNickName.setText("天天提升网友");
		} else {
			String sex="";
			if(!StringUtils.isEmpty(message.getChildSex())&&!StringUtils.isEmpty(message.getChildAge())){
				if("1".equals(message.getChildSex())){
					sex="(男孩"+message.getChildAge()+"岁)";
				}else if("2".equals(message.getChildSex())){
					sex="(女孩"+message.getChildAge()+"岁)";
				}else{
					sex="";
				}
			}
			holder.tvNickName.setText(message.getSendNickname()+sex);
		}

	}

	/**
	 * System rows show only the sender name and content, with no avatar or click handling.
	 */
	private void handleSystemMessage(Session message, ViewHolder holder,
			int position, View convertView) {
		holder.tvSysName.setText(message.getSendNickname());
		holder.tvSysContent.setText(message.getContent());
	}

	private void handleTextMessage(final Session message, ViewHolder holder,
			int position, View convertView) {
		
		// SmileUtils turns emoticon markup in the content into spans, and the SPANNABLE buffer
		// type keeps those spans on the TextView.
		Spannable span = SmileUtils.getSmiledText(context,
				(message.getContent()));
		holder.tvContent.setText(span, TextView.BufferType.SPANNABLE);
		if (StringUtils.isEmpty(message.getSendNickname())) {
			holder.tvNickName.setText("天天提升网友");
		} else {
			String sex="";
			if(!StringUtils.isEmpty(message.getChildSex())&&!StringUtils.isEmpty(message.getChildAge())){
				if("1".equals(message.getChildSex())){
					sex="(男孩"+message.getChildAge()+"岁)";
				}else if("2".equals(message.getChildSex())){
					sex="(女孩"+message.getChildAge()+"岁)";
				}else{
					sex="";
				}
			}
			holder.tvNickName.setText(message.getSendNickname()+sex);
		}
		imageLoader.displayImage(message.getSendIcon(), holder.ivIcon, options);
		
		
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterCenter(message);
			}
		});

	}

	private void handleImageMessage(final Session message, final ViewHolder holder,
			int position, View convertView) {
		// The value is treated as a local file when such a file exists; otherwise it is passed
		// straight to the loader as an image URI.
		final String filePath = message.getClubImage();
		imageLoader.displayImage(message.getSendIcon(), holder.ivIcon, options);
		
		if (StringUtils.isEmpty(message.getSendNickname())) {
			holder.tvNickName.setText("天天提升网友");
		} else {
			String sex="";
			if(!StringUtils.isEmpty(message.getChildSex())&&!StringUtils.isEmpty(message.getChildAge())){
				if("1".equals(message.getChildSex())){
					sex="(男孩"+message.getChildAge()+"岁)";
				}else if("2".equals(message.getChildSex())){
					sex="(女孩"+message.getChildAge()+"岁)";
				}else{
					sex="";
				}
			}
			holder.tvNickName.setText(message.getSendNickname()+sex);
		}
		
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterCenter(message);
			}
		});
		
		// A first-load local image is displayed with a listener, the list is scrolled after it
		// loads, and the file is uploaded. The flag is cleared only after UploadImage, which
		// checks it itself and would skip the upload if it were cleared first. Later binds only
		// display the file.
		if (filePath != null && new File(filePath).exists()) {
			if(message.isFirstLoad()){
				imageLoader.displayImage("file:///" + filePath, holder.ivSendImage,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Selecting list.size() moves the list to its end, and invalidating makes
						// it rebuild the visible rows.
						listView.setSelection(list.size());
						notifyDataSetInvalidated();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
				UploadImage(message, holder);
				message.setFirstLoad(false);
			}else {
				imageLoader.displayImage("file:///" + filePath, holder.ivSendImage, imageOptions);
			}
			
		} else {
			
			imageLoader.displayImage(filePath,holder.ivSendImage, imageOptions);
		}
		

		// Opens the picture viewer with a one-item list at position 0, choosing between local and
		// remote the same way display does. An empty path makes the tap do nothing.
		holder.ivSendImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(filePath)) {
					List<Picture> lists = new ArrayList<Picture>();
					Picture picture = new Picture();
					if (filePath != null && new File(filePath).exists()) {
						picture.setIcon("file:///" + filePath);
					} else {
						picture.setIcon(filePath);
					}
					lists.add(picture);
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) lists);
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues, null);
				}
			}
		});

	}

	/**
	 * POSTs the image as a multipart file together with ucode and clubsid. The loading overlay and
	 * percentage of the captured holder follow the request's callbacks.
	 */
	private void UploadImage(final Session message, final ViewHolder holder) {

		if (message.isFirstLoad()) {
			HttpUtils http = new HttpUtils();
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", biz.getUcode());
			params.addBodyParameter("clubsid", message.getClubId());
			params.addBodyParameter("file",
					new File(message.getClubImage()));
			// 文件上传
			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.REQUEST_CLUB_ADD_IMAGE_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							holder.llLoading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// The multiplication is done in long before the cast. For example,
							// 30000 of 120000 bytes gives 25%.
							int progress = (int) (current * 100 / total);
							holder.tvProgress.setText(progress + "%");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							holder.llLoading.setVisibility(View.GONE);
							Map<String, Object> result = JsonTool.getMapObject(responseInfo.result);
							// Success requires the parsed map to hold the string "1" under code. A
							// null map or any other code shows the same failure toast as a network
							// error.
							if (result == null || !"1".equals(result.get("code"))) {
								Toast.makeText(context, "图片发送失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							holder.llLoading.setVisibility(View.GONE);
							Toast.makeText(context, "图片发送失败", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Sets the target class only when given, stores the bundle under the extra key "initValues"
	 * and sets data only for a non-empty uri. The context is cast to Activity to apply the slide
	 * transition.
	 */
	private void enterPage(Class<?> cla, Bundle bundle, String uri) {
		Intent intent = new Intent();
		if (cla != null)
			intent.setClass(context, cla);
		if (bundle != null)
			intent.putExtra("initValues", bundle);
		if (!StringUtils.isEmpty(uri))
			intent.setData(Uri.parse(uri));
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Opens the sender's personal center only when the sender ucode is non-empty; otherwise the
	 * tap is ignored.
	 */
	private void enterCenter(Session sesson) {
		String ucode = sesson.getSendUcode();
		if (!StringUtils.isEmpty(ucode)) {
			Bundle initValues = new Bundle();
			initValues.putString("ucode", ucode);
			enterPage(HisCenterActivity.class, initValues, null);
		}
	}

	/**
	 * 更新
	 */
	public void updateData(List<Session> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * One holder per inflated row. Only the fields for that row's type are filled.
	 */
	public static class ViewHolder {
		private ImageView ivIcon;
		private ImageView ivSendImage;
		private TextView tvContent;
		private TextView tvTime;
		private LinearLayout llLoading;
		private TextView tvProgress;
		private TextView tvSysName;
		private TextView tvSysContent;
		private TextView tvShareTitle;
		private TextView tvShareContent;
		private TextView tvNickName;
		private ImageView ivShareIcon;
		private RelativeLayout rlShare;

	}
}
