/*
 * Draws the 27 index letters in equal bands down the view and turns touches into letter
 * selections. dispatchTouchEvent maps the touch Y to a band, stores it in choose, notifies the
 * listener and updates the optional hint TextView; onDraw then highlights the chosen letter.
 * Lifting or cancelling the touch clears the choice and hides the hint.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;

/**
 * 城市列表右侧的字母索引条，触摸到的字母通过监听回调，并显示在中间的提示框中
 */
public class SideBar extends View {

	/** 索引字母，与城市拼音首字母一致，"#"排在最后 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母下标，-1为未选中 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置显示当前字母的提示框
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height, e.g. 27 px per letter in a 729 px view.
		float singleHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Color.parseColor("#2e8bd8"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTypeface(Typeface.DEFAULT);
			}
			// 字母在各自格子中居中
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// 触摸点所在的字母下标，例如高度270、27个字母时y=25对应下标2（"C"）
		final int c = (int) (event.getY() / getHeight() * LETTERS.length);
		// Every release clears the highlight, even if no letter was chosen.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
		} else {
			// The background resource shows while the finger is down, including when it moves
			// outside the bands.
			setBackgroundResource(R.drawable.sidebar_background);
			// Callbacks fire only when the band changes, so a finger held on one letter reports it
			// once. y = 270 in a 270 px view gives 27, past the last index, and is ignored; y = -5
			// truncates to 0 and still picks A.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
		}
		// Always consuming keeps the whole gesture here, so the release is seen even when the
		// finger leaves the view.
		return true;
	}

	/**
	 * 设置字母变化监听
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸字母变化的回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
