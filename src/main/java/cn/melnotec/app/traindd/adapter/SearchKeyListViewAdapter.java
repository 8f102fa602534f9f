/*
 * Lists saved search keywords, each with a delete button. A tap on the button asks the hosting
 * SearchActivity to delete that keyword. update replaces the list and redraws, and a null list
 * becomes an empty one.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:搜索关键字适配器
 *
 */
public class SearchKeyListViewAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater inflater;
    private Context context;

    public SearchKeyListViewAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(list);
    }

    /**
     * 描述:设置ListView数据
     *
     * @param list
     */
    private void setList(List<String> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<String>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.key_listview_item, null);
            holder = new ViewHolder();
            holder.tvKey = (TextView) convertView.findViewById(R.id.tv_key_listview_item);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_key_listview_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Declared final so the click listener below captures this row's keyword.
        final String key = list.get(position);
        holder.tvKey.setText(key);
        // The listener is replaced on every bind so a recycled row deletes its current keyword,
        // not the one it showed before.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a SearchActivity context handles the delete; with any other context the tap
                // does nothing.
                if (context instanceof SearchActivity) {
                    ((SearchActivity) context).deleteKey(key);
                }
            }
        });
        return convertView;
    }

    /**
     * Passing null clears the list, because setList turns it into an empty one.
     */
    public void update(List<String> keys) {
        setList(keys);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView tvKey;
        private ImageButton btnDelete;
    }
}
