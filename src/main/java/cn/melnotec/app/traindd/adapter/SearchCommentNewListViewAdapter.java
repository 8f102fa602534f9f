/*
 * Lists Topic search results, each with a title line and four counters for agree, cai, comment and
 * browse counts. A counter equal to the string "0" shows a fixed word instead of a number, and
 * other values are formatted by StringUtils.digitalFormat. Rows are recycled through a ViewHolder,
 * and updateData replaces the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:搜索评论列表适配器
 */
public class SearchCommentNewListViewAdapter extends BaseAdapter {

    private List<Topic> list;

    private LayoutInflater inflater;

    private Context context;

    public SearchCommentNewListViewAdapter(Context context,List<Topic> list){
        inflater =LayoutInflater.from(context);
        this.context = context;
        setList(list);
    }

    /**
     * 描述:设置ListView数据
     * @param list
     */
    private void setList(List<Topic> list){
        // Null becomes an empty list so getCount and getView need no null checks; a non-null list
        // is kept by reference.
        if(list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Topic>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Topic getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.search_comment_list_item, null);
            holder = new ViewHolder();
            holder.commentTitleTV = (TextView) convertView.findViewById(R.id.commentTitleTV);
            holder.commentNumTV = (TextView) convertView.findViewById(R.id.commentNumTV);
            holder.stepNumTV = (TextView) convertView.findViewById(R.id.stepNumTV);
            holder.cummentNumTV = (TextView) convertView.findViewById(R.id.cummentNumTV);
            holder.browseNumTV = (TextView) convertView.findViewById(R.id.browseNumTV);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        Topic topic = list.get(position);

            // A topic with an empty title shows its content in the title line instead.
            if(StringUtils.isEmpty(topic.getTitle())) {
                holder.commentTitleTV.setText(topic.getContent());
            } else {
                holder.commentTitleTV.setText(topic.getTitle());
            }
            // Counts are compared as strings, so only exactly "0" shows the placeholder word; a
            // value such as "12" is passed to digitalFormat and its result is shown.
            if("0".equals(topic.getAgreeNum())){
                holder.commentNumTV.setText("顶");
            }else{
                holder.commentNumTV.setText(StringUtils.digitalFormat(topic.getAgreeNum()));
            }
            if("0".equals(topic.getCaiNum())){
                holder.stepNumTV.setText("踩");
            }else{
                holder.stepNumTV.setText(StringUtils.digitalFormat(topic.getCaiNum()));
            }
            if("0".equals(topic.getCommentNum())){
                holder.cummentNumTV.setText("评论");
            }else{
                holder.cummentNumTV.setText(StringUtils.digitalFormat(topic.getCommentNum()));
            }
            if("0".equals(topic.getBrowseNum())){
                holder.browseNumTV.setText("阅读");
            }else{
                holder.browseNumTV.setText(StringUtils.digitalFormat(topic.getBrowseNum()));
                holder.browseNumTV.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            return convertView;

    }


    /**
     * Replaces the backing list, with null becoming empty, and asks the list view to redraw.
     */
    public void updateData(List<Topic> list){
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the five text views looked up once at inflation time.
     */
    private class ViewHolder{
        private TextView commentTitleTV;

        private TextView commentNumTV;

        private TextView stepNumTV;

        private TextView cummentNumTV;

        private TextView browseNumTV;
    }
}
