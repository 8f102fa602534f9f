/*
 * Binds a list of Topic objects to comment_list_item rows, optionally preceded by a category
 * header. getView inflates a row once, caches its views in a ViewHolder tag and, on every bind,
 * fills the title, the content without whitespace and four counters shown as words when zero. It
 * also sets the hot and guest badges, a delete button shown only for the signed-in user's own
 * topics, and up to three category tags. Every tappable view is given a new listener that forwards
 * the row position, and for tags also the tag text, to the ItemClickListener set by
 * setCustomItemClickListener.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区主题列表适配器
 */
public class TopicCommentNewListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list; never null after setList, so an empty adapter simply has zero rows.
     */
    private List<Topic> list;
    private boolean isShowTop;// 是否显示置顶(主题【社区】)
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Supplies the signed-in user's code, which getView compares with each topic's code to decide
     * whether the delete button appears.
     */
    private StatusRecordBiz biz;

    /**
     * setList runs last, but it depends on none of the fields assigned before it.
     */
    public TopicCommentNewListViewAdapter(Context context, List<Topic> list,
                                          boolean isShowTop) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.isShowTop = isShowTop;
        biz = new StatusRecordBiz(context);
        setList(list);
    }

    /**
     * Keeps the caller's list reference, or an empty ArrayList when given null.
     */
    private void setList(List<Topic> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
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

    /**
     * The position serves as the id, so ids shift whenever updateData changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row looks up its views once and stores them as the tag; a recycled row reuses that
        // holder and only rebinds the data below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();
            // 分类标题
            holder.isTitle = (LinearLayout) convertView
                    .findViewById(R.id.ll_topic_item_title);
            holder.tvItemTitle = (TextView) convertView
                    .findViewById(R.id.tv_topic_item_title);

            // 是否热点贴
            holder.hotCommentTV = (ImageView) convertView
                    .findViewById(R.id.iv_topic_hot);
            // 是否嘉宾
            holder.guestCommentTV = (ImageView) convertView
                    .findViewById(R.id.iv_topic_guest);
            // 社区标题
            holder.commentTitleTV = (TextView) convertView
                    .findViewById(R.id.commentTitleTV);
            // 社区标题内容
            holder.commentContentTV = (TextView) convertView
                    .findViewById(R.id.commentContentTV);
            // 社区点赞数
            holder.commentNumTV = (TextView) convertView
                    .findViewById(R.id.commentNumTV);
            // 社区踩数
            holder.stepNumTV = (TextView) convertView
                    .findViewById(R.id.stepNumTV);
            // 社区评论数
            holder.cummentNumTV = (TextView) convertView
                    .findViewById(R.id.cummentNumTV);
            // 社区阅读数
            holder.browseNumTV = (TextView) convertView
                    .findViewById(R.id.browseNumTV);
            // 社区删除
            holder.commentDeleteTV = (TextView) convertView
                    .findViewById(R.id.commentDeleteTV);
            // 类别标签
            holder.categoryOneNameTV = (TextView) convertView
                    .findViewById(R.id.categoryOneNameTV);
            // 类别标签
            holder.categoryTwoNameTV = (TextView) convertView
                    .findViewById(R.id.categoryTwoNameTV);
            // 类别标签
            holder.categoryThereNameTV = (TextView) convertView
                    .findViewById(R.id.categoryThereNameTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The final local lets the click listeners further down refer to this row's topic.
        final Topic topic = list.get(position);
        // An empty title or empty content hides its TextView, so rows without one take no vertical
        // space.
        if (StringUtils.isEmpty(topic.getTitle())) {
            holder.commentTitleTV.setVisibility(View.GONE);
        } else {
            holder.commentTitleTV.setVisibility(View.VISIBLE);
            holder.commentTitleTV.setText(topic.getTitle());
        }
        if (StringUtils.isEmpty(topic.getContent())) {
            holder.commentContentTV.setVisibility(View.GONE);
        } else {
            holder.commentContentTV.setVisibility(View.VISIBLE);
            // The pattern \s* removes every whitespace character, including line breaks, so "a
            // b\nc" is shown as "abc".
            holder.commentContentTV.setText(topic.getContent().replaceAll("\\s*", ""));
        }
        // The header row carries the category name and appears only on topics flagged to show it,
        // so a group heading can precede its first topic.
        if (topic.isShowCategoty()) {
            holder.isTitle.setVisibility(View.VISIBLE);
            holder.tvItemTitle.setText(topic.getCategoryName());
        } else {
            holder.isTitle.setVisibility(View.GONE);
        }
        // The counts arrive as strings. An exact "0" is replaced by a word (顶, 踩, 评论, 阅读) that
        // acts as the button label; any other value goes through digitalFormat.
        if ("0".equals(topic.getAgreeNum())) {
            holder.commentNumTV.setText("顶");
        } else {
            holder.commentNumTV.setText(StringUtils.digitalFormat(topic
                    .getAgreeNum()));
        }
        if ("0".equals(topic.getCaiNum())) {
            holder.stepNumTV.setText("踩");
        } else {
            holder.stepNumTV.setText(StringUtils.digitalFormat(topic
                    .getCaiNum()));
        }
        if ("0".equals(topic.getCommentNum())) {
            holder.cummentNumTV.setText("评论");
        } else {
            holder.cummentNumTV.setText(StringUtils.digitalFormat(topic
                    .getCommentNum()));
        }
        if ("0".equals(topic.getBrowseNum())) {
            holder.browseNumTV.setText("阅读");
        } else {
            holder.browseNumTV.setText(StringUtils.digitalFormat(topic
                    .getBrowseNum()));
        }
        // The delete button is shown only when a user code is stored and it equals the topic's
        // code; with no signed-in user, it stays hidden.
        if (!StringUtils.isEmpty(biz.getUcode())) {
            if (biz.getUcode().equals(topic.getUcode())) {
                holder.commentDeleteTV.setVisibility(View.VISIBLE);
            } else {
                holder.commentDeleteTV.setVisibility(View.GONE);
            }
        } else {
            holder.commentDeleteTV.setVisibility(View.GONE);
        }
        // The hot and guest badges each require the exact string "1"; any other value, null
        // included, hides them.
        if ("1".equals(topic.getIsHot())) {
            holder.hotCommentTV.setVisibility(View.VISIBLE);
        } else {
            holder.hotCommentTV.setVisibility(View.GONE);
        }
        if ("1".equals(topic.getIsGuest())) {
            holder.guestCommentTV.setVisibility(View.VISIBLE);
        } else {
            holder.guestCommentTV.setVisibility(View.GONE);
        }

        // Tags fill the slots in order: 2 names show slots one and two and hide the third. A null
        // list, an empty list or more than three names hides all three slots.
        final List<String> catergoryNames = topic.getCatergoryNameList();
        if (catergoryNames != null) {
            if (catergoryNames.size() == 3) {
                holder.categoryOneNameTV.setVisibility(View.VISIBLE);
                holder.categoryTwoNameTV.setVisibility(View.VISIBLE);
                holder.categoryThereNameTV.setVisibility(View.VISIBLE);
                holder.categoryOneNameTV.setText(catergoryNames.get(0));
                holder.categoryTwoNameTV.setText(catergoryNames.get(1));
                holder.categoryThereNameTV.setText(catergoryNames.get(2));
            } else if (catergoryNames.size() == 2) {
                holder.categoryOneNameTV.setVisibility(View.VISIBLE);
                holder.categoryTwoNameTV.setVisibility(View.VISIBLE);
                holder.categoryThereNameTV.setVisibility(View.GONE);
                holder.categoryOneNameTV.setText(catergoryNames.get(0));
                holder.categoryTwoNameTV.setText(catergoryNames.get(1));
            } else if (catergoryNames.size() == 1) {
                holder.categoryOneNameTV.setVisibility(View.VISIBLE);
                holder.categoryTwoNameTV.setVisibility(View.GONE);
                holder.categoryThereNameTV.setVisibility(View.GONE);
                holder.categoryOneNameTV.setText(catergoryNames.get(0));
            } else {
                holder.categoryOneNameTV.setVisibility(View.GONE);
                holder.categoryTwoNameTV.setVisibility(View.GONE);
                holder.categoryThereNameTV.setVisibility(View.GONE);
            }
        } else {
            holder.categoryOneNameTV.setVisibility(View.GONE);
            holder.categoryTwoNameTV.setVisibility(View.GONE);
            holder.categoryThereNameTV.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because a recycled row may now show a different
        // position; each one captures this call's position.
        holder.commentNumTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.zanClick(position);

            }
        });
        holder.stepNumTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.caiClick(position);

            }
        });
        holder.cummentNumTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.pingLunClick(position);

            }
        });
        // The delete callback only reports the position; any confirmation or removal is up to the
        // listener.
        holder.commentDeleteTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //删除
                LogUtil.i("aa","qqqqqqqqqqqq");
                itemClickListener.deleteClick(position);

            }
        });
        // Each tag click checks the captured list again before reading its index, so a tap on a
        // slot without a matching name does nothing.
        holder.categoryOneNameTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (catergoryNames != null && catergoryNames.size() >= 1) {
                    itemClickListener.categoryOneClick(catergoryNames.get(0), position);
                }
            }
        });
        holder.categoryTwoNameTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (catergoryNames != null && catergoryNames.size() >= 2) {
                    itemClickListener.categoryTwoClick(catergoryNames.get(1), position);
                }
            }
        });
        holder.categoryThereNameTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (catergoryNames != null && catergoryNames.size() >= 3) {
                    itemClickListener.categoryThereClick(catergoryNames.get(2), position);
                }
            }
        });
        return convertView;
    }

    /**
     * Plain holder filled by findViewById in getView. isTitle is the header container and
     * tvItemTitle its text.
     */
    private class ViewHolder {
        // 是否热门、是否嘉宾
        private ImageView hotCommentTV, guestCommentTV;
        // title
        private TextView commentTitleTV;
        // content
        private TextView commentContentTV;
        // 点赞数
        private TextView commentNumTV;
        // isTop置顶
        private TextView isTopTV;
        // 点踩数
        private TextView stepNumTV;
        // 社区评论数
        private TextView cummentNumTV;
        // 社区阅读数
        private TextView browseNumTV;
        // 社区删除
        private TextView commentDeleteTV;
        // 评论类别
        private TextView categoryOneNameTV, categoryTwoNameTV, categoryThereNameTV;
        // 标签
        private LinearLayout isTitle;
        private TextView tvItemTitle;
    }

    /**
     * Replaces the backing list, with null treated as empty, then notifies the widget so visible
     * rows rebind.
     */
    public void updateData(List<Topic> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Must be called before rows can be tapped, since every click listener calls this listener
     * directly.
     */
    public void setCustomItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The count callbacks get the row position; the category callbacks also get the tapped tag's
     * text, taken from the list captured when the row was bound.
     */
    public interface ItemClickListener {
        // 赞数
        void zanClick(int position);

        // 踩数
        void caiClick(int position);

        // 评论数
        void pingLunClick(int position);

        //删除
        void deleteClick(int position);

        void categoryOneClick(String name, int position);

        void categoryTwoClick(String name, int position);

        void categoryThereClick(String name, int position);
    }
}
