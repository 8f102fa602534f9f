/*
 * Shows or hides edge shadows on a horizontally scrolled column bar, so the user can tell that
 * more columns lie to either side. setParam passes in the content layout, the two shadows and the
 * surrounding layouts. shade runs after setParam, after every scroll and after every layout, and
 * compares the content width with the visible width and the scroll offset.
 */
package cn.melnotec.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条：根据滚动位置显示左右两侧的阴影，提示两侧还有栏目
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity activity;
	/** 栏目内容布局 */
	private View ll_content;
	/** 更多栏目按钮布局 */
	private View ll_more;
	/** 栏目整体布局 */
	private View rl_column;
	/** 左右阴影 */
	private ImageView leftImage, rightImage;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 传入栏目内容、阴影及所在布局
	 *
	 * @param activity     所在页面
	 * @param mScreenWidth 屏幕宽度
	 * @param contentLayout 栏目内容布局
	 * @param leftShadow   左阴影
	 * @param rightShadow  右阴影
	 * @param moreLayout   更多栏目按钮布局
	 * @param columnLayout 栏目整体布局
	 */
	public void setParam(Activity activity, int mScreenWidth, View contentLayout, ImageView leftShadow,
			ImageView rightShadow, View moreLayout, View columnLayout) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		ll_content = contentLayout;
		leftImage = leftShadow;
		rightImage = rightShadow;
		ll_more = moreLayout;
		rl_column = columnLayout;
		shade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		shade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		shade();
	}

	/**
	 * 按滚动位置显示或隐藏阴影：在最左端只显示右阴影，在最右端只显示左阴影，
	 * 栏目不超出可见宽度时都不显示
	 */
	private void shade() {
		// Does nothing until setParam has supplied the views, or once the activity is finishing.
		if (activity == null || activity.isFinishing() || ll_content == null || leftImage == null
				|| rightImage == null) {
			return;
		}
		// 可见宽度：屏幕宽度减去更多按钮和栏目布局左边距；尚未布局时取本控件宽度
		int visibleWidth = getWidth();
		if (visibleWidth <= 0) {
			visibleWidth = mScreenWidth - (ll_more == null ? 0 : ll_more.getWidth())
					- (rl_column == null ? 0 : rl_column.getLeft());
		}
		int contentWidth = ll_content.getWidth();
		int scrollX = getScrollX();
		// Example: content 800 and visible 480. At scrollX 0 only the right shadow shows; from 320
		// on (320+480 >= 800) only the left shows; in between both show.
		if (contentWidth <= visibleWidth) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
		} else if (scrollX <= 0) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
		} else if (scrollX + visibleWidth >= contentWidth) {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);
		} else {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
		}
	}
}
