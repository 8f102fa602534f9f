/*
 * Lets a club member add a picture to a club's picture list, which is shown by an embedded
 * PictureListFragment. The right button opens an action sheet that starts either the gallery
 * picker or the camera. onActivityResult turns the result into a file path and hands it to
 * commpressImage, whose worker thread posts the saved copy's path back as FLAG_COMPRESS_IMAGE. The
 * handler then stores it in path and calls loadData, which POSTs the file; the HTTP result comes
 * back to the same handler as REQUEST_ADD_CLUB_IMAGE_HANDLE and is checked in
 * addClubImageResultHandle. The handler also shows and hides the loading dialog through messages
 * 101 and 102.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.PictureListFragment;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.Map;

public class ClubPictureListActivity extends BaseBackActivity {
	private static final String TAG = "ClubPictureListActivity"; // 写log使用
	/**
	 * Serves both as the loadData switch key and as the message "what" that MyHttpRequestCallBack
	 * posts to the handler with the upload result.
	 */
	public static final int REQUEST_ADD_CLUB_IMAGE_HANDLE = 11;
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	/**
	 * Message "what" the compression thread uses to return the saved file path.
	 */
	private static final int FLAG_COMPRESS_IMAGE = 12;
	private Club club;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private Map<String, Object> addClubImageResult;
	private PictureListFragment clubPictureListFragment;
	/**
	 * Set just before the camera is launched, because the camera writes its picture to this file;
	 * kept in onSaveInstanceState so it survives the activity being recreated while the camera is
	 * in front.
	 */
	private String cameraPath;
	/**
	 * 0 hides the add button; any other value shows it.
	 */
	private int identitys;
	private DialogLoad progressDialog;
	/**
	 * Path of the compressed copy, set by the handler just before loadData reads it.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				cameraPath = savedInstanceState.getString("cameraPath");
			}
			setContentView(R.layout.activity_club_picture_list);
			init();
			setData();
			addListeners();
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void setData() {
		try {
			progressDialog = new DialogLoad(context);
			tvTitle.setText(R.string.club_image_list);
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("club")) {
					club = (Club) bundle.getSerializable("club");
				}
			}
			// Needs club from initValues; if it is absent, club is null, this line throws, and the
			// catch below skips creating the fragment.
			identitys = StringUtils.toInt(club.getIdentitys().toString());
			if (identitys == 0) {
				// 不是会员
				btnRight.setVisibility(View.INVISIBLE);
			} else {
				// 是会员
				btnRight.setVisibility(View.VISIBLE);
				// Clears the button's background drawable so only the "添加" text is shown.
				btnRight.setBackgroundResource(0);
				btnRight.setText("添加");
			}
			clubPictureListFragment = (PictureListFragment) this
					.getSupportFragmentManager().findFragmentById(R.id.fl_club_picture);
			// After recreation the fragment manager has already restored the fragment, so it is
			// reused rather than adding a second one.
			if (clubPictureListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = this
					.getSupportFragmentManager().beginTransaction();
			clubPictureListFragment = new PictureListFragment();
			fragmentTransaction.add(R.id.fl_club_picture,
					clubPictureListFragment);
			Bundle bundle1 = new Bundle();
			// The fragment receives the "club" flag and the club object as its arguments.
			bundle1.putString("flag","club");
			bundle1.putSerializable("club", this.club);
			clubPictureListFragment.setArguments(bundle1);
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClubPictureListActivity.this.finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showActionSheet();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	private void loadData(final int flag) {
		HttpUtils http = new HttpUtils();
		// HTTP cache entries expire after 1000 * 5 = 5000 ms.
		http.configCurrentHttpCacheExpiry(1000 * 5);
		switch (flag) {
		case REQUEST_ADD_CLUB_IMAGE_HANDLE: // 上传班级图片
			// Shows the loading dialog; message 102 in addClubImageResultHandle hides it again.
			handler.sendEmptyMessage(101);
			RequestParams params2 = RequestUtils.getRequestParams();
			params2.addBodyParameter("ucode", biz.getUcode());
			params2.addBodyParameter("clubsid", club.getClubId());
			File file = new File(path);
			params2.addBodyParameter("file", file);
			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.REQUEST_ADD_CLUB_IMAGE_LIST_URL, params2,
					new MyHttpRequestCallBack(handler,
							REQUEST_ADD_CLUB_IMAGE_HANDLE));
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so messages from the worker thread and from the HTTP callback
	 * are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ADD_CLUB_IMAGE_HANDLE: // 添加班级图片结果
					// msg.obj is the result map built by MyHttpRequestCallBack, or null when there
					// is no result.
					addClubImageResult = (Map<String, Object>) msg.obj;
					if (addClubImageResult != null)
						LogUtil.i(TAG, addClubImageResult.toString());
					addClubImageResultHandle();
					break;
				case FLAG_COMPRESS_IMAGE:
					path = (String)msg.obj;
					loadData(REQUEST_ADD_CLUB_IMAGE_HANDLE);
					break;
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	private void addClubImageResultHandle() {
		try {
			// The dialog is dismissed before the result is inspected, so it closes on success and
			// on failure alike.
			handler.sendEmptyMessage(102);
			if (addClubImageResult != null && !"".equals(addClubImageResult)) {
				// Compared with equals on the string "1", so only a String code "1" counts as
				// success; an Integer 1 would fall through to the failure message.
				if ("1".equals(addClubImageResult.get("code"))) {
					// 刷新图片列表
					clubPictureListFragment.updateData();
                    Intent intent = new Intent();
                    // Announces the new photo to any registered receivers after the list is
                    // refreshed.
                    intent.setAction("cn.melnotec.traindd.club.photo.sucess");
                    context.sendBroadcast(intent);
				} else {
					Tools.showInfo(this, R.string.club_add_image_fail);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * The Runnable runs on a background thread. The saved file path comes back as
	 * FLAG_COMPRESS_IMAGE, which then starts the upload.
	 */
	private void commpressImage(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decoding, compressing and saving run on this worker thread; only the resulting
				// path goes back to the main thread.
				Bitmap b = BitmapUtils.compressImageFromFile(path);
				String savePath = BitmapUtils.save(b,
						FileManager.getImagePath(context));
				Message message = new Message();
				message.obj = savePath;
				message.what = FLAG_COMPRESS_IMAGE;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
				// For a camera result the picture is already in cameraPath, so the returned intent
				// is not read.
				commpressImage(cameraPath);
			} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
					&& resultCode == RESULT_OK) {
				// Stays empty when the picker returns no intent, and that empty path is still
				// passed on to compression.
				String sdpath = "";
				if (data != null) {
					Uri uri = data.getData();
					// A URI with an authority (a content URI) is resolved to a file path through
					// the DATA column; one without is read directly through getPath.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (null == cursor) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						// Only the first row is read.
						cursor.moveToFirst();
						sdpath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
					} else {
						sdpath = uri.getPath();
					}
				}
				commpressImage(sdpath);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示选择图片来源（相册或拍照）的按钮
	 */
	private void showActionSheet() {
		// The theme is set before the sheet is built so the sheet picks up that style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// The indexes follow the order of setOtherButtonTitles: 0 is "相册" and 1 is
						// "拍照".
						switch (index) {
						case 0: // 班级相册
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1: // 班级相机
							// A new target file path is made for each capture and remembered for
							// onActivityResult.
							cameraPath = FileManager.getImagePath(context);
							Intent intent2 = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent2.putExtra("orientation", 0);
							Uri u = Uri.fromFile(new File(cameraPath));
							// With EXTRA_OUTPUT the camera saves the picture to that file instead
							// of returning it in the result intent.
							intent2.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent2, FLAG_REQ_CAMERA);
							break;
						default:
							break;
						}
					}
				}).show();
	}

}
