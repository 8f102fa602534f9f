/*
 * Shows chat expression icons in a grid, finding each item's drawable by its resource name.
 * ArrayAdapter keeps the list and the count, and this class overrides only getView. On every bind
 * getView turns the name into a drawable id with getIdentifier, searching the app's own package.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.melnotec.app.traindd.R;

import java.util.List;

/**
 * 聊天表情网格适配器：每项是表情图片的资源名（如"emoji_1f60a"），最后一项"delete_expression"是删除键
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		// textViewResourceId goes only to the superclass, while getView inflates row_expression
		// itself, so that id has no effect on the grid cells.
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_expression, null);
			holder = new ViewHolder();
			holder.ivExpression = (ImageView) convertView.findViewById(R.id.iv_expression_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 按资源名取表情图片，找不到的资源不显示图片
		String filename = getItem(position);
		int resId = getContext().getResources().getIdentifier(filename, "drawable",
				getContext().getPackageName());
		// getIdentifier returns 0 for a name it cannot find. Clearing the image in that case stops
		// a recycled cell from showing the previous expression.
		if (resId != 0) {
			holder.ivExpression.setImageResource(resId);
		} else {
			holder.ivExpression.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivExpression;
	}
}
