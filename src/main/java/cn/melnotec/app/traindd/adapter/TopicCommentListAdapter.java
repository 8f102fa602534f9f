/*
 * Binds a list of Comment objects to rows of a list widget, inflating one
 * topic_comment_list_comment_item row per comment. getView reuses recycled rows through a
 * ViewHolder kept as the row tag. It fills in the text and counts, the author's avatar, up to two
 * reply previews and up to four attached pictures. It then sets every click target again so each
 * one reports the current position to the ItemClickListener. updateData swaps in a new list
 * reference, not a copy, and asks the widget to redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子评论列表适配器
 *
 */

public class TopicCommentListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list; setList guarantees it is never null, so getCount returns 0 instead of failing
     * when the caller passes null.
     */
    private List<Comment> list;
    // 图片加载全局配置
    private ImageLoader imageLoader;

    /**
     * options is used for attached pictures and options1 for the rounded avatar; both show a
     * placeholder while loading, for an empty URI and on failure, and cache in memory and on disk.
     */
    DisplayImageOptions options, options1;
    /**
     * Receives every row click; the listeners created in getView call it directly, so it has to be
     * set through setItemClickListener before rows can be tapped.
     */
    private ItemClickListener itemClickListener;
    /**
     * Kept so getView can resolve color resources for the child sex and age label.
     */
    private Context context;

    /**
     * Builds both display configurations once, so every getView call reuses them.
     * ImageLoader.getInstance() returns the library's shared singleton, so its memory and disk
     * caches are shared with the rest of the app.
     */
    public TopicCommentListAdapter(Context context, List<Comment> list) {
        inflater = LayoutInflater.from(context);
        setList(list);
        this.context = context;
        imageLoader = ImageLoader.getInstance();

        // 评论图片的显示配置
        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.course_default)
                .showImageForEmptyUri(R.drawable.course_default)
                .showImageOnFail(R.drawable.course_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
        // 用户头像的显示配置（圆角）
        options1 = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.usericon_default2)
                .showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5.0F)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

    }

    /**
     * Stores the caller's list as given, or an empty ArrayList for null.
     */
    private void setList(List<Comment> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Comment>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across updateData calls that reorder
     * or replace the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views are looked up once; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_comment_list_comment_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The widget only asks for positions below getCount, which keeps list.get within range.
        Comment comment = list.get(position);
        holder.tvContent.setText(StringUtils.toString(comment.getContent()));
        holder.tvDate.setText(StringUtils.showTime(comment.getCreateTime()));

        // A reply count of 0 shows the prompt 回复 instead of a number and hides all reply previews.
        // Otherwise the formatted count is shown and the previews are chosen by count. With 5
        // replies, both previews and a 更多3条回复 link appear (5 − 2 = 3). With 1 reply, only the
        // first preview appears; with 2, both appear without the link.
        if (!StringUtils.isEmpty(String.valueOf(comment.getCommentNum())) && comment.getCommentNum() == 0) {
            holder.tvComment.setText("回复");
            holder.tvComment1.setVisibility(View.GONE);
            holder.tvComment2.setVisibility(View.GONE);
            holder.tvCommentMore.setVisibility(View.GONE);
        } else {
            holder.tvComment.setText(StringUtils.digitalFormat(String.valueOf(comment.getCommentNum())));
            if (comment.getCommentNum() > 2) {
                holder.tvComment1.setVisibility(View.VISIBLE);
                holder.tvComment2.setVisibility(View.VISIBLE);
                holder.tvCommentMore.setVisibility(View.VISIBLE);
                holder.tvCommentMore.setText("更多" + String.valueOf(comment.getCommentNum() - 2) + "条回复");
            } else if (1 == comment.getCommentNum()) {
                holder.tvComment1.setVisibility(View.VISIBLE);
                holder.tvComment2.setVisibility(View.GONE);
                holder.tvCommentMore.setVisibility(View.GONE);
            } else if (2 == comment.getCommentNum()) {
                holder.tvComment1.setVisibility(View.VISIBLE);
                holder.tvComment2.setVisibility(View.VISIBLE);
                holder.tvCommentMore.setVisibility(View.GONE);
            }
        }

        // A like count of 0 shows the label 顶 instead of a number; any other count goes through
        // digitalFormat.
        if (!StringUtils.isEmpty(String.valueOf(comment.getZanNum())) && comment.getZanNum() == 0) {
            holder.tvAgree.setText("顶");
        } else {
            holder.tvAgree.setText(StringUtils.digitalFormat(String.valueOf(comment.getZanNum())));
        }

        // Only the string "1" selects the liked icon; every other value, including null, selects
        // the not-liked icon, since equals is called on the literal.
        if ("1".equals(comment.getIsZan())) {
            holder.tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_yeszan, 0, 0, 0);
        } else {
            holder.tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_nozan, 0, 0, 0);
        }
        holder.tvName.setText(StringUtils.toString(comment.getName()));
        // The label is shown only when both sex and age are non-empty. "1" gives the boy text and
        // styling, and any other value the girl styling. The else branch uses INVISIBLE, so the
        // label keeps its space in the row.
        if (!StringUtils.isEmpty(comment.getChildSex()) && !StringUtils.isEmpty(comment.getChildAge())) {
            holder.tvChildSexAge.setVisibility(View.VISIBLE);
            if ("1".equals(comment.getChildSex())) {
                holder.tvChildSexAge.setText("男孩" + comment.getChildAge() + "岁");
                holder.tvChildSexAge.setTextColor(context.getResources().getColor(R.color.color_clubmember));
                holder.tvChildSexAge.setBackgroundResource(R.drawable.club_member_press_shape);
            } else {
                holder.tvChildSexAge.setText("女孩" + comment.getChildAge() + "岁");
                holder.tvChildSexAge.setTextColor(context.getResources().getColor(R.color.color_clubcategory));
                holder.tvChildSexAge.setBackgroundResource(R.drawable.club_category_press_shape);
            }

        } else {
            holder.tvChildSexAge.setVisibility(View.INVISIBLE);
        }
        // A second pass over the previews, based on the reply objects actually delivered, which
        // may be fewer than getCommentNum. With two or more replies, only the first two are
        // rendered, and visibility stays as the count branch left it. With one or none, visibility
        // is forced here and overrides the count branch. Each preview is HTML: the author and a
        // colon in orange, then the content and its formatted time on a new line in grey.
        List<Comment> childComments = comment.getCommentlists();
        if (childComments != null) {
            if (childComments.size() >= 2) {
                holder.tvComment1.setText(Html.fromHtml("<font color='#fe9f07'>" + childComments.get(0).getName() + ":</font><font color='#666666'>" + childComments.get(0).getContent() + "<br>" + StringUtils.showTime(childComments.get(0).getCreateTime()) + "</font>"));

                holder.tvComment2.setText(Html.fromHtml("<font color='#fe9f07'>" + childComments.get(1).getName() + ":</font><font color='#666666'>" + childComments.get(1).getContent() + "<br>" + StringUtils.showTime(childComments.get(1).getCreateTime()) + "</font>"));
            } else if (childComments.size() == 1) {
                holder.tvComment1.setVisibility(View.VISIBLE);
                holder.tvComment2.setVisibility(View.GONE);
                holder.tvCommentMore.setVisibility(View.GONE);
                holder.tvComment1.setText(Html.fromHtml("<font color='#fe9f07'>" + childComments.get(0).getName() + ":</font><font color='#666666'>" + childComments.get(0).getContent() + " <br>" + StringUtils.showTime(childComments.get(0).getCreateTime()) + "</font>"));
            } else {
                holder.tvComment1.setVisibility(View.GONE);
                holder.tvComment2.setVisibility(View.GONE);
                holder.tvCommentMore.setVisibility(View.GONE);
            }
        } else {
            holder.tvComment1.setVisibility(View.GONE);
            holder.tvComment2.setVisibility(View.GONE);
            holder.tvCommentMore.setVisibility(View.GONE);
        }
        // The avatar uses the rounded, stretched options1; an empty icon URI shows the default
        // user placeholder.
        imageLoader.displayImage(comment.getIcon(), holder.ivIcon, options1);
        // The guest badge appears only when getIsGuest is exactly "1".
        if ("1".equals(comment.getIsGuest())) {
            holder.ivIconGuest.setVisibility(View.VISIBLE);
        } else {
            holder.ivIconGuest.setVisibility(View.GONE);
        }

        // 评论附带的图片，最多显示四张
        List<Picture> lists = comment.getLists();
        // Unused slots are set INVISIBLE rather than GONE, so the shown pictures keep their
        // places; with 2 pictures, slots 3 and 4 still hold space. A null list, an empty list or a
        // list with more than four entries falls to GONE for all four slots.
        if (lists != null) {
            if (lists.size() == 4) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.VISIBLE);
                holder.ivIcon3.setVisibility(View.VISIBLE);
                holder.ivIcon4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
                imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options);
                imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options);
                imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options);
            } else if (lists.size() == 3) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.VISIBLE);
                holder.ivIcon3.setVisibility(View.VISIBLE);
                holder.ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
                imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options);
                imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options);
            } else if (lists.size() == 2) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.VISIBLE);
                holder.ivIcon3.setVisibility(View.INVISIBLE);
                holder.ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
                imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options);
            } else if (lists.size() == 1) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.INVISIBLE);
                holder.ivIcon3.setVisibility(View.INVISIBLE);
                holder.ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
            } else {
                holder.ivIcon1.setVisibility(View.GONE);
                holder.ivIcon2.setVisibility(View.GONE);
                holder.ivIcon3.setVisibility(View.GONE);
                holder.ivIcon4.setVisibility(View.GONE);
            }
        } else {
            holder.ivIcon1.setVisibility(View.GONE);
            holder.ivIcon2.setVisibility(View.GONE);
            holder.ivIcon3.setVisibility(View.GONE);
            holder.ivIcon4.setVisibility(View.GONE);
        }


        // Listeners are set on every bind, not only on inflation, because a recycled row may now
        // show a different position; each closure captures the final position of this call.
        holder.tvAgree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the like count reports zanClick with the row position.
                itemClickListener.zanClick(position);
            }
        });
        holder.tvComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.commentClick(position);
            }
        });

        holder.tvCommentMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.commentMoreClick(position);
            }
        });
        // The avatar reports ivClick, separate from the picture slots below.
        holder.ivIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.ivClick(position);
            }
        });
        // iv1Click to iv4Click match slots 1 to 4, which show getLists() entries 0 to 3 in order.
        holder.ivIcon1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.iv1Click(position);
            }
        });
        holder.ivIcon2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.iv2Click(position);
            }
        });
        holder.ivIcon3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.iv3Click(position);
            }
        });
        holder.ivIcon4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.iv4Click(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_topic_comment_item_name)
        private TextView tvName;
        @ViewInject(R.id.tv_topic_comment_item_content)
        private TextView tvContent;
        @ViewInject(R.id.tv_topic_comment_item_date)
        private TextView tvDate;
        @ViewInject(R.id.tv_topic_comment_item_comment)
        private TextView tvComment;
        @ViewInject(R.id.tv_topic_comment_item_agree)
        private TextView tvAgree;
        @ViewInject(R.id.iv_topic_comment_item_usericon)
        private ImageView ivIcon;
        @ViewInject(R.id.iv_topic_guest)
        private ImageView ivIconGuest;
        @ViewInject(R.id.iv_comment_item_icon1)
        private ImageView ivIcon1;
        @ViewInject(R.id.iv_comment_item_icon2)
        private ImageView ivIcon2;
        @ViewInject(R.id.iv_comment_item_icon3)
        private ImageView ivIcon3;
        @ViewInject(R.id.iv_comment_item_icon4)
        private ImageView ivIcon4;
        @ViewInject(R.id.tv_child_sexandage)
        private TextView tvChildSexAge;

        @ViewInject(R.id.tv_comment_child_comment1)
        private TextView tvComment1;
        @ViewInject(R.id.tv_comment_child_comment2)
        private TextView tvComment2;
        @ViewInject(R.id.tv_comment_child_more)
        private TextView tvCommentMore;

        /**
         * ViewUtils.inject looks up each annotated id inside v and assigns the matching field,
         * once per inflated row.
         */
        public ViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }

    /**
     * Replaces the backing list, with null treated as empty, then calls notifyDataSetChanged so
     * visible rows are bound again.
     */
    public void updateData(List<Comment> list) {
        setList(list);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Every callback receives the adapter position, which the receiver can resolve to a Comment
     * with getItem.
     */
    public interface ItemClickListener {
        void zanClick(int position);

        void commentClick(int position);

        void commentMoreClick(int position);

        void ivClick(int position);

        void iv1Click(int position);

        void iv2Click(int position);

        void iv3Click(int position);

        void iv4Click(int position);

    }
}
