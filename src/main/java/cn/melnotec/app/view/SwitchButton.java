/*
 * A CompoundButton that paints itself as a rounded track with a round knob. onMeasure asks for 52
 * by 30 dp unless the parent fixes the size, and onDraw reads isChecked and isEnabled on each
 * pass; toggling on click comes from CompoundButton. super.onDraw is never called, so any text or
 * button drawable is not painted.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，并通过OnCheckedChangeListener通知；
 * 选中时为绿色底、滑块在右，未选中时为灰色底、滑块在左
 */
public class SwitchButton extends CompoundButton {

	/** 默认宽高，单位dp */
	private static final int DEFAULT_WIDTH = 52, DEFAULT_HEIGHT = 30;
	private static final int COLOR_ON = Color.parseColor("#3dc7a6");
	private static final int COLOR_OFF = Color.parseColor("#cccccc");

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the spec is EXACTLY or a smaller AT_MOST; at
		// density 2 the view asks for 104 by 60 px.
		int width = resolveSize((int) (DEFAULT_WIDTH * density), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		// 控件比默认尺寸大时（如match_parent），开关仍按默认大小画在左侧、垂直居中
		float width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), DEFAULT_WIDTH * density);
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Keeps the 30:52 track ratio within the available height: width 104 and height 80 give a
		// 60 px track that starts 10 px down.
		float trackHeight = Math.min(height, width * DEFAULT_HEIGHT / DEFAULT_WIDTH);
		float top = getPaddingTop() + (height - trackHeight) / 2f;
		float left = getPaddingLeft();
		float radius = trackHeight / 2f;
		rect.set(left, top, left + width, top + trackHeight);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		float inset = trackHeight / 10f;
		// The knob sits one radius in from the checked end. Its radius is reduced by a tenth of
		// the track height, so a ring of track colour shows around it.
		float cx = isChecked() ? left + width - radius : left + radius;
		paint.setColor(isEnabled() ? Color.WHITE : Color.parseColor("#eeeeee"));
		canvas.drawCircle(cx, top + radius, radius - inset, paint);
	}
}
