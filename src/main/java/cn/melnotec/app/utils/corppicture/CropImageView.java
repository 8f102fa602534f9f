/*
 * Draws a bitmap scaled to fit and centred, with a crop box kept in view coordinates that the user
 * moves by dragging inside it or resizes from its lower-right corner. getCroppedBitmap maps that
 * box back to source pixels. Layout is lazy: new images, ratio changes and size changes clear
 * hasLayout, and layoutImage then rebuilds imageRect and resets cropRect on the next draw or crop.
 * touchMode, lastX and lastY carry the drag state from one touch event to the next.
 */
package cn.melnotec.app.utils.corppicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪图片的控件：居中显示图片和裁剪框，拖动框内移动裁剪框，拖动右下角改变大小
 */
public class CropImageView extends View {

	/** 右下角拖动区域的大小(dp) */
	private static final int HANDLE_DP = 30;
	/** 裁剪框最小边长(dp) */
	private static final int MIN_DP = 40;

	private Bitmap bitmap;
	/** 是否保持正方形裁剪 */
	private boolean fixedAspectRatio = true;
	/** 图片在控件中显示的区域 */
	private RectF imageRect = new RectF();
	/** 裁剪框(控件坐标) */
	private RectF cropRect = new RectF();
	/**
	 * False means imageRect and cropRect are stale and will be rebuilt before use.
	 */
	private boolean hasLayout;

	private Paint dimPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** 0：无，1：移动，2：改变大小 */
	private int touchMode;
	/**
	 * Previous touch position. Each move applies only the change since the last event.
	 */
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dimPaint.setColor(0x99000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(dp(2));
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		hasLayout = false;
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixed) {
		this.fixedAspectRatio = fixed;
		hasLayout = false;
		invalidate();
	}

	/**
	 * 按裁剪框截取原图
	 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null) {
			return null;
		}
		// Makes sure the rectangles match the current size before they are mapped to pixels.
		layoutImage();
		if (!hasLayout) {
			// 控件还没有尺寸时不裁剪
			return bitmap;
		}
		// imageRect keeps the bitmap's aspect ratio, so one factor converts both axes. Example: a
		// 2000 px wide bitmap shown 1000 px wide gives scale 2, so a box 100 px from the image's
		// left edge starts at bitmap x 200.
		float scale = bitmap.getWidth() / imageRect.width();
		int x = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
		int y = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
		// Width and height stay at least 1 and end inside the bitmap from x and y, as createBitmap
		// requires.
		int w = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - x);
		int h = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - y);
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		hasLayout = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		layoutImage();
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), imageRect, bitmapPaint);
		// 裁剪框外变暗
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect, borderPaint);
		// The visible corner mark is a third of the touch area used for resizing.
		float handle = dp(HANDLE_DP) / 3f;
		canvas.drawRect(cropRect.right - handle, cropRect.bottom - handle, cropRect.right, cropRect.bottom, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float handle = dp(HANDLE_DP);
			// The corner is tested first, so a press near it resizes even when it is also inside
			// the box.
			if (Math.abs(x - cropRect.right) < handle && Math.abs(y - cropRect.bottom) < handle) {
				touchMode = 2;
			} else if (cropRect.contains(x, y)) {
				touchMode = 1;
			} else {
				touchMode = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				moveCrop(x - lastX, y - lastY);
			} else if (touchMode == 2) {
				resizeCrop(x - lastX, y - lastY);
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action end the drag.
			touchMode = 0;
			break;
		}
		// Also updated on down, so the first move's change is measured from the press point.
		lastX = x;
		lastY = y;
		return true;
	}

	/** 图片按比例缩放后居中，裁剪框初始为图片中间的最大区域(正方形时取短边) */
	private void layoutImage() {
		// Returns without setting hasLayout while the view has no size, so it runs again once
		// measured.
		if (hasLayout || bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The smaller ratio makes the whole image fit. Example: a 1000x500 bitmap in a 500x500
		// view gives scale 0.5, an image of 500x250 with top 125, and a square box of side 250*0.8
		// = 200.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		imageRect.set(left, top, left + w, top + h);
		if (fixedAspectRatio) {
			float side = Math.min(w, h) * 0.8f;
			cropRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
					imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		} else {
			cropRect.set(left + w * 0.1f, top + h * 0.1f, left + w * 0.9f, top + h * 0.9f);
		}
		hasLayout = true;
	}

	private void moveCrop(float dx, float dy) {
		// dx is limited to the room on the left (zero or negative) and on the right (zero or
		// positive), so the box never leaves the image; dy works the same way.
		dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
		cropRect.offset(dx, dy);
	}

	private void resizeCrop(float dx, float dy) {
		// The minimum side is MIN_DP, or the image's shorter side if that is smaller.
		float min = Math.min(dp(MIN_DP), Math.min(imageRect.width(), imageRect.height()));
		// The top-left corner stays fixed; only the right and bottom edges move.
		float right = Math.max(cropRect.left + min, Math.min(cropRect.right + dx, imageRect.right));
		float bottom = Math.max(cropRect.top + min, Math.min(cropRect.bottom + dy, imageRect.bottom));
		if (fixedAspectRatio) {
			// With a fixed ratio both edges take the smaller extent, so the box stays square and
			// inside the image.
			float side = Math.min(right - cropRect.left, bottom - cropRect.top);
			right = cropRect.left + side;
			bottom = cropRect.top + side;
		}
		cropRect.right = right;
		cropRect.bottom = bottom;
	}

	private float dp(int value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}
}
