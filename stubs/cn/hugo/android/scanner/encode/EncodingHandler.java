/*
 * Stand-in for the scanner module's EncodingHandler: encodes text as a QR code bitmap with zxing
 * core, and composes a QR code with a line of text under it.
 */
package cn.hugo.android.scanner.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodingHandler {

	private EncodingHandler() {
	}

	/**
	 * 生成边长为 widthAndHeight 的二维码（黑码白底）。内容按 ISO-8859-1 编码，
	 * 调用方要传 UTF-8 内容时先转成 ISO-8859-1 字符串。
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 生成 width x height 的白底图片：二维码在上方居中，text 写在二维码下方居中
	 */
	public static Bitmap getNewBitMap(Bitmap qrCode, String text, int width, int height) {
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(height / 12f);
		paint.setTextAlign(Paint.Align.CENTER);
		float textHeight = text == null ? 0 : paint.getTextSize() * 1.5f;
		// 二维码放不下时缩小
		int size = (int) Math.min(Math.min(qrCode.getWidth(), width), height - textHeight);
		int top = (int) ((height - textHeight - size) / 2);
		int left = (width - size) / 2;
		canvas.drawBitmap(qrCode, null, new Rect(left, top, left + size, top + size), paint);
		if (text != null) {
			canvas.drawText(text, width / 2f, top + size + paint.getTextSize(), paint);
		}
		return newBitmap;
	}
}
