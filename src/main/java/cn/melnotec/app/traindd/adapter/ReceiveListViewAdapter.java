/*
 * Lists PeerAndReceive entries with an avatar, nickname, contact, start time, an optional message,
 * and either an accepted label or a selection checkbox. In setting mode each row shows a checkbox
 * that reflects its isPeer flag; otherwise only accepted rows show a text label. setIsSetting
 * switches mode and redraws. Contact details are masked unless the current ucode from
 * StatusRecordBiz and the isCreate flag allow them. Taps on the avatar or nickname go, by
 * position, to an optional ItemClickListener.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.PeerAndReceive;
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
 * 描述:接收列表适配器
 *
 */
public class ReceiveListViewAdapter extends BaseAdapter {
    private List<PeerAndReceive> list;
    private LayoutInflater inflater;
    private Context context;
    private boolean isCreate;   //是否是发布者
    private boolean isSetting;  //是否是设置界面
    /**
     * getView reads the current ucode from this on every row bind, so it has to be non-null.
     */
    protected StatusRecordBiz biz;

    /**
     * Optional; while it is null, taps on the avatar and nickname do nothing.
     */
    private ItemClickListener itemClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ReceiveListViewAdapter(Context context, List<PeerAndReceive> list, boolean isCreate, boolean isSetting, StatusRecordBiz biz) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(list);
        this.isCreate = isCreate;
        this.isSetting = isSetting;
        this.biz = biz;

        imageLoader = ImageLoader.getInstance();
        // Avatar options: a shared default drawable for loading, an empty URI and failure, caching
        // on, stretched to the view size, corners rounded by 80dp converted to pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usericon_default2)
                .showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 80)))
                .build();
    }

    /**
     * 描述:设置集合
     * @param list
     */
    private void setList(List<PeerAndReceive> list) {
        if(list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<PeerAndReceive>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PeerAndReceive getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.peer_list_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        PeerAndReceive peer = list.get(position);

        //头像
        imageLoader.displayImage(peer.getIcon(), holder.ivIcon, options);

        //昵称
        if(StringUtils.isEmpty(peer.getNickName())) {
            holder.tvNickname.setText("天天提升网友");
        } else {
            holder.tvNickname.setText(peer.getNickName());
        }

        //联系方式
        if(!StringUtils.isEmpty(biz.getUcode())) {
            // The contact is shown only when isCreate is set or the row's ucode equals the current
            // ucode. For example, with isCreate false and current ucode "a", a row with ucode "a"
            // shows its contact while a row with ucode "b" shows "******". An empty current ucode
            // masks every row, even when isCreate is set.
            if(!isCreate && !biz.getUcode().equals(peer.getUcode())) {
                holder.tvContact.setText("******");  //联系方式
            } else {
                holder.tvContact.setText(peer.getContact());  //联系方式
            }
        } else {
            holder.tvContact.setText("******");  //联系方式
        }

        // In both modes only the exact string "1" counts as accepted. Setting mode hides the label
        // and shows a checked or unchecked box; the other mode always hides the box.
        if(isSetting) { //如果是设置界面
            holder.tvIsPeer.setVisibility(View.GONE);
            holder.ivIsSelect.setVisibility(View.VISIBLE);
            if("1".equals(peer.getIsPeer())) {
                holder.ivIsSelect.setImageResource(R.drawable.checkbox_true);
            } else {
                holder.ivIsSelect.setImageResource(R.drawable.checkbox_false);
            }
        } else { //非设置界面
            if("1".equals(peer.getIsPeer())) {
                holder.tvIsPeer.setText("已接单");
                holder.tvIsPeer.setVisibility(View.VISIBLE);
            } else {
                holder.tvIsPeer.setVisibility(View.GONE);
            }
            holder.ivIsSelect.setVisibility(View.GONE);
        }

        holder.tvStarttime.setText(StringUtils.showTime(peer.getDate()));

        // An empty message hides the line completely instead of showing the prefix alone.
        if(StringUtils.isEmpty(peer.getContent())) {
            holder.tvDes.setVisibility(View.GONE);
        } else {
            holder.tvDes.setVisibility(View.VISIBLE);
            holder.tvDes.setText("留言:" + peer.getContent());
        }

        // Listeners are set again on every bind because a recycled view would otherwise report the
        // position it was first bound to; each one captures this call's final position.
        holder.ivIcon.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.userIconClick(position);
                }
            }
        });

        holder.tvNickname.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.userNicknameClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the backing list, with null becoming empty, and redraws.
     */
    public void updateData(List<PeerAndReceive> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws at once so every visible row switches between the checkbox and the label.
     */
    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
        notifyDataSetChanged();
    }

    public boolean getIsSetting() {
        return isSetting;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class ViewHolder{
        @ViewInject(R.id.iv_peer_item_icon)
        private ImageView ivIcon;

        @ViewInject(R.id.iv_peer_item_isSelect)
        private ImageView ivIsSelect;

        @ViewInject(R.id.tv_peer_item_nickname)
        private TextView tvNickname;

        @ViewInject(R.id.iv_peer_item_isPeer)
        private TextView tvIsPeer;

        @ViewInject(R.id.tv_peer_list_contact)
        private TextView tvContact;

        @ViewInject(R.id.tv_peer_list_des)
        private TextView tvDes;

        @ViewInject(R.id.tv_peer_starttime)
        private TextView tvStarttime;

        public ViewHolder(View convertView) {
            ViewUtils.inject(this,convertView);
        }
    }

    /**
     * Callbacks receive the adapter position, and getItem(position) returns the matching entry.
     */
    public interface ItemClickListener {
        void userNicknameClick(int position);
        void userIconClick(int position);
    }
}
