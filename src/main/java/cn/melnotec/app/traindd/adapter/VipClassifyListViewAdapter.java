/*
 * Binds a list of Classify entries to list rows, each showing a name, a price label, a two-option
 * toggle, a price input field and a confirm button. getView reuses inflated rows through a
 * ViewHolder filled by xUtils injection, then copies the row's Classify state into the views. The
 * toggle labels and the text field write straight back into the same Classify object, so choices
 * and typed prices live in the data list and survive scrolling. The confirm button passes the row
 * position and the stored typed price to the listener set through setOnBtnOkClickListener.
 * updateData swaps the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Classify;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP课程分类列表适配器
 */
public class VipClassifyListViewAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<Classify> classifyList;
    /**
     * Set through setOnBtnOkClickListener; the confirm click calls it directly, so it has to be
     * set before any row's button can be pressed.
     */
    private OnBtnOkClickListener onBtnOkClickListener;


    /**
     * 构造方法
     *
     * @param context
     * @param classifyList
     */
    public VipClassifyListViewAdapter(Context context, List<Classify> classifyList) {

        inflater = LayoutInflater.from(context);
        // setList turns a null argument into an empty list, so getCount returns 0 instead of
        // failing.
        setList(classifyList);
        this.context = context;
    }

    /**
     * Used in getView to load the checked and unchecked checkbox drawables.
     */
    Context context;

    /**
     * set数据源
     *
     * @param classifyList
     */
    private void setList(List<Classify> classifyList) {

        // A non-null list is stored as the same reference, so changes the caller makes to it
        // appear after the next notifyDataSetChanged.
        if (classifyList != null) {

            this.classifyList = classifyList;
        } else {

            this.classifyList = new ArrayList<Classify>();
        }
    }

    @Override
    public int getCount() {

        return classifyList.size();
    }

    @Override
    public Classify getItem(int position) {

        return classifyList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.vip_classify_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // Declared final so the click listeners and the text watcher created below capture this
        // row's Classify rather than whatever the recycled view shows later.
        final Classify clfy = classifyList.get(position);

        holder.tvName.setText(clfy.getName());

        // The price is turned into a string and compared as text: "-1" shows 面议, "0" shows 免费, and
        // any other value such as "200" shows "200元".
        String price = StringUtils.toString(clfy.getPrice());
        if ("-1".equals(price)) {

            holder.tvPrice.setText("面议");
        } else if ("0".equals(price)) {

            holder.tvPrice.setText("免费");
        } else {

            holder.tvPrice.setText(price + "元");
        }

        // A non-empty vipId other than "0" always hides the classify block; otherwise it is hidden
        // only for a negotiable price. Example: vipId "0" with price "100" shows the block, vipId
        // "5" hides it.
        if (!StringUtils.isEmpty(clfy.getVipId()) && !"0".equals(clfy.getVipId())) {

            holder.llClassify.setVisibility(View.GONE);
        } else {
            if ("-1".equals(price)) {

                holder.llClassify.setVisibility(View.GONE);
            } else {

                holder.llClassify.setVisibility(View.VISIBLE);
            }

        }

        // Only vipState "1" checks the normal option; any other value, including null or "2",
        // checks the VIP option, so VIP is what an unset entry shows.
        if ("1".equals(clfy.getVipState())) {

            holder.tvNormal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.register_checkbox_true), null, null, null);
            holder.tvVip.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.register_checkbox_false), null, null, null);
        } else {

            holder.tvNormal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.register_checkbox_false), null, null, null);
            holder.tvVip.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.register_checkbox_true), null, null, null);
        }

        // Clicking stores the choice in the Classify, and notifyDataSetChanged rebinds the visible
        // rows so the checkbox images follow the new state.
        holder.tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clfy.setVipState("1");
                notifyDataSetChanged();
            }
        });

        holder.tvVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clfy.setVipState("2");
                notifyDataSetChanged();
            }
        });

        holder.tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the price last written by the text watcher, not a value read from the
                // EditText at click time.
                onBtnOkClickListener.OnBtnOkClick(position, clfy.getClassifyPrice());
            }
        });

        // 复用的item先移除旧的监听，避免输入内容写入其他分类
        if (holder.priceWatcher != null) {

            // Removal has to come before setText, and the new watcher is added only after it, so
            // filling the field with this row's price does not itself trigger a write-back.
            holder.etContent.removeTextChangedListener(holder.priceWatcher);
        }
        holder.etContent.setText(clfy.getClassifyPrice());
        holder.priceWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit stores the full current text, including an empty string when the
                // field is cleared.
                clfy.setClassifyPrice(s.toString());
            }
        };
        holder.etContent.addTextChangedListener(holder.priceWatcher);
        return convertView;

    }

    /**
     * 按钮点击事件回调接口
     */
    public interface OnBtnOkClickListener {

        void OnBtnOkClick(int position, String content);
    }


    /**
     * 设置adapter相关动作的回调接口
     *
     * @param onBtnOkClickListener
     */
    public void setOnBtnOkClickListener(OnBtnOkClickListener onBtnOkClickListener) {

        this.onBtnOkClickListener = onBtnOkClickListener;
    }

    /**
     * 利用适配器实现ViewHolder模式
     * xUtils插件框架注入，
     */
    private class ViewHolder {

        @ViewInject(R.id.ll_classify)
        private LinearLayout llClassify;

        @ViewInject(R.id.ll_classify_list_item)
        private LinearLayout llRoot;

        @ViewInject(R.id.tv_classify_confirm)
        private TextView tvOk;

        @ViewInject(R.id.et_classify_vip_price)
        private EditText etContent;

        @ViewInject(R.id.tv_classify_list_item_name)
        private TextView tvName;

        @ViewInject(R.id.tv_classify_list_item_price)
        private TextView tvPrice;

        @ViewInject(R.id.tv_classify_normal)
        private TextView tvNormal;

        @ViewInject(R.id.tv_classify_vip)
        private TextView tvVip;

        /**
         * Kept in the holder so the next bind of this recycled view can detach it before
         * rebinding.
         */
        private TextWatcher priceWatcher;

        private ViewHolder(View view) {

            ViewUtils.inject(this, view);
        }
    }

    /**
     * 更新ListView
     *
     * @param clfy
     */
    public void updateData(List<Classify> clfy) {

        // Replaces the data source, null becoming an empty list, and redraws all rows.
        setList(clfy);
        notifyDataSetChanged();
    }
}
