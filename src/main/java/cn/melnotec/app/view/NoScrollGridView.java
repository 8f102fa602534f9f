/*
 * A GridView whose height is always measured AT_MOST a huge bound, so it reports every row and
 * leaves scrolling to its parent.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，测量时展开全部行，用于嵌套在ScrollView或ListView中
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都被计入高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The bound is shifted right by 2 because MeasureSpec keeps the size in the low 30 bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
