/*
 * Loads the image named by the "path" extra into a CropImageView and lets the user choose a
 * region. On save, the cropped bitmap is written under FileManager's image path and its file path
 * is returned. A missing or undecodable image closes the page at once with RESULT_CANCELED, as the
 * cancel button does.
 */
package cn.melnotec.app.utils.corppicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

/**
 * 裁剪图片页面
 * <p>
 * 传入：path 图片路径，maintainAspectRatio 是否按正方形裁剪(默认true)；
 * 返回：RESULT_OK 时 path 为裁剪后图片的路径
 */
public class CropImageActivity extends Activity {

	private CropImageView cropImageView;
	private Button btnSave;
	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		try {
			cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
			btnSave = (Button) findViewById(R.id.btn_crop_save);
			btnCancel = (Button) findViewById(R.id.btn_crop_cancel);

			String path = getIntent().getStringExtra("path");
			Bitmap bitmap = null;
			// An empty path skips decoding, so bitmap stays null and the next check closes the
			// page.
			if (!StringUtils.isEmpty(path)) {
				bitmap = BitmapUtils.compressImageFromFile(path);
			}
			if (bitmap == null) {
				Tools.showInfo(this, R.string.no_find_image);
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// Both setters reset the view's layout, so the crop box is recomputed for the chosen
			// ratio whatever order they run in.
			cropImageView.setFixedAspectRatio(getIntent().getBooleanExtra("maintainAspectRatio", true));
			cropImageView.setImageBitmap(bitmap);

			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCroppedImage();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 保存裁剪后的图片并把路径返回给调用页面
	 */
	private void saveCroppedImage() {
		try {
			// If the view has not been measured yet, this returns the whole image uncropped.
			Bitmap cropped = cropImageView.getCroppedBitmap();
			String savePath = BitmapUtils.save(cropped, FileManager.getImagePath(this));
			// An empty saved path keeps the page open and shows a message, so the user can press
			// save again.
			if (StringUtils.isEmpty(savePath)) {
				Tools.showInfo(this, R.string.crop_image_failed);
				return;
			}
			Intent data = new Intent();
			data.putExtra("path", savePath);
			// The caller reads the new file's location from the same "path" key it sent in.
			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
