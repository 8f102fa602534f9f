/*
 * Lists Indent records, one row per entry, writing the name, number, money and date strings into
 * four TextViews. Both the constructor and updateData go through setList, so the adapter always
 * holds a list and getCount never reads null.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Indent;
import cn.melnotec.app.traindd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器
 */
public class IndentActivityAdapter extends BaseAdapter {
    private List<Indent> list;
    private LayoutInflater inflater;
    private Context context;
    public IndentActivityAdapter(Context context,List<Indent> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setList(list);
    }

    /**
     * Keeps the caller's list by reference; null becomes a new empty list, so the adapter shows
     * zero rows instead of failing.
     */
    private void setList(List<Indent> list){
        if (list != null){
            this.list = list;
        }else {
            this.list = new ArrayList<Indent>();
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Indent getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        // Views are looked up once per inflated row and cached in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.activity_indent_item,null);
            holder = new ViewHolder();
            holder.tvIndentName = (TextView) convertView.findViewById(R.id.tv_indent_name);
            holder.tvIndentNum = (TextView) convertView.findViewById(R.id.tv_indent_num);
            holder.tvIndentMoney = (TextView) convertView.findViewById(R.id.tv_indent_money);
            holder.tvIndentDate = (TextView) convertView.findViewById(R.id.tv_indent_date);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four fields are rewritten on every bind, so a recycled row never keeps text from an
        // earlier record.
        Indent indent = list.get(position);

        holder.tvIndentName.setText(indent.getName());
        holder.tvIndentNum.setText(indent.getNumber());
        holder.tvIndentMoney.setText(indent.getMoney());
        holder.tvIndentDate.setText(indent.getDate());

        return convertView;

    }

    /**
     * Applies the same null-to-empty rule as the constructor before asking the list to redraw.
     */
    public void updateData(List<Indent> list){
        setList(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView tvIndentName;
        private TextView tvIndentNum;
        private TextView tvIndentMoney;
        private TextView tvIndentDate;
    }
}
