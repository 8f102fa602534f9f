/*
 * Builds a vertical, centered placeholder view holding an image and a text, both hidden at first,
 * and attaches it as the empty view of the given list. The setEmptyImage, setEmptyText and
 * setEmptyTextAndImage methods choose which children are visible. Pull-to-refresh lists receive
 * the placeholder directly. A plain AbsListView first gets it inserted into its own parent, right
 * after the list and with the same layout params, so the platform can swap the two by visibility
 * when the adapter is empty. Any failure while attaching is logged and leaves the placeholder
 * unattached; getEmptyView still returns it.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * ListView空显示辅助类：列表没有数据时显示的图片和文字（没有数据、没有网络等）
 */
public class ListViewEmptyUtils {

	private Context context;
	private LinearLayout emptyView;
	private ImageView emptyImage;
	private TextView emptyText;

	/**
	 * @param context
	 * @param listView 列表：PullToRefreshListView、PullToRefreshGridView、ListView、GridView
	 */
	public ListViewEmptyUtils(Context context, View listView) {
		this.context = context;
		// Created in code rather than inflated, so no layout resource is needed and every instance
		// owns a separate placeholder.
		emptyView = new LinearLayout(context);
		emptyView.setOrientation(LinearLayout.VERTICAL);
		emptyView.setGravity(Gravity.CENTER);
		emptyImage = new ImageView(context);
		// Both children start GONE, so nothing shows until one of the setters picks what to
		// display.
		emptyImage.setVisibility(View.GONE);
		emptyView.addView(emptyImage);
		emptyText = new TextView(context);
		emptyText.setTextColor(Color.parseColor("#999999"));
		emptyText.setGravity(Gravity.CENTER);
		// The 10dp top padding separates the text from the image when both are visible.
		emptyText.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);
		emptyText.setVisibility(View.GONE);
		emptyView.addView(emptyText);
		try {
			// This branch is checked first, so a pull-to-refresh wrapper is handled by its own
			// setEmptyView and not by the AbsListView branch.
			if (listView instanceof PullToRefreshAdapterViewBase) {
				// 下拉刷新列表自己管理空视图
				((PullToRefreshAdapterViewBase<?>) listView).setEmptyView(emptyView);
			} else if (listView instanceof AbsListView) {
				// 普通列表：空视图放在列表所在的位置，列表为空时代替列表显示
				ViewGroup parent = (ViewGroup) listView.getParent();
				if (parent != null) {
					// Inserting at the list's index + 1 with the list's own layout params makes
					// the placeholder take the list's place in the parent. With no parent, the
					// view is only registered and not added to any layout.
					parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
				}
				((AbsListView) listView).setEmptyView(emptyView);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 只显示图片
	 */
	public void setEmptyImage(int imageResId) {
		// Showing the image hides the text, so calling this after setEmptyText replaces the
		// message rather than adding to it.
		emptyImage.setImageResource(imageResId);
		emptyImage.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * 只显示文字
	 */
	public void setEmptyText(String text) {
		emptyText.setText(text);
		emptyText.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
	}

	public void setEmptyText(int textResId) {
		setEmptyText(context.getString(textResId));
	}

	/**
	 * 显示文字和图片
	 */
	public void setEmptyTextAndImage(String text, int imageResId) {
		// Unlike the single setters, this one makes both children visible, with the image above
		// the text in their insertion order.
		emptyText.setText(text);
		emptyText.setVisibility(View.VISIBLE);
		emptyImage.setImageResource(imageResId);
		emptyImage.setVisibility(View.VISIBLE);
	}

	public void setEmptyTextAndImage(int textResId, int imageResId) {
		setEmptyTextAndImage(context.getString(textResId), imageResId);
	}

	/**
	 * 空视图
	 */
	public View getEmptyView() {
		// The same instance that was attached in the constructor, so changes made through the
		// setters appear in whatever place it already holds.
		return emptyView;
	}
}
