/*
 * Stand-in for FancyCoverFlow's FancyCoverFlowAdapter: an adapter whose items are built by
 * getCoverFlowItem.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The library wraps this item in its own wrapper view, whereas here it is returned as is.
		return getCoverFlowItem(position, convertView, parent);
	}

	/** 生成第 position 项的视图，reusableView 不为 null 时可复用 */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
