/*
 * Feeds a list view with QaAnswer rows. getView inflates or reuses a row and binds the avatar,
 * nickname, formatted start time, content and zan count. It also attaches click handlers that pass
 * the row position to a CainaAndZanListener. The row content is driven by the list and the isCaina
 * flag. updateData and updateIsResolve replace these and call notifyDataSetChanged so visible rows
 * are rebound. The click handlers call whatever listener setCainaAndZanListener last stored.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.QaAnswer;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:答疑解惑列表数据
 */
public class AnswerListAdapter extends BaseAdapter {
	/**
	 * Held by reference rather than copied, so changes the caller makes to the same list appear
	 * after the next notifyDataSetChanged.
	 */
	private List<QaAnswer> list;
	private LayoutInflater inflater;
    private ImageLoader imageLoader;
    DisplayImageOptions options;

	/**
	 * One flag for the whole adapter: it shows or hides the caina icon on every row alike, not per
	 * answer.
	 */
	private boolean isCaina;

	

	public AnswerListAdapter(Context context, List<QaAnswer> list, boolean isCaina) {
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.isCaina = isCaina;
		imageLoader = ImageLoader.getInstance();
		// Built once and shared by all rows. The same default avatar is shown while loading, for
		// an empty URI and on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()//
        .showImageOnLoading(R.drawable.usericon_default2)//
        .showImageForEmptyUri(R.drawable.usericon_default2)//
        .showImageOnFail(R.drawable.usericon_default2)//
        .cacheInMemory(true).cacheOnDisk(true)//
        .considerExifParams(true).build();
	}

	/**
	 * Null is replaced by an empty list, so getCount returns 0 and the other methods never see
	 * null.
	 */
	private void setList(List<QaAnswer> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<QaAnswer>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QaAnswer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and injected only for a new row; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.answer_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QaAnswer answer = list.get(position);
		// Runs on every bind, including for reused rows, so a recycled row gets this answer's
		// avatar instead of keeping the old one.
		imageLoader.displayImage(answer.getIcon(), holder.ivIcon, options);
		holder.tvNickname.setText(answer.getNickname());
		holder.tvStartTime.setText(StringUtils.showTime(answer.getStartTime()));
		holder.tvContent.setText(answer.getContent());
		// Concatenating an empty string turns the count into text; passing an int straight to
		// setText would be read as a resource id.
		holder.tvZanNum.setText(answer.getZanNum() + "");
		if (isCaina) {
			holder.ivCaina.setVisibility(View.VISIBLE);
		} else {
			holder.ivCaina.setVisibility(View.GONE);
		}
		
		// Only the exact string "0" selects the normal icon. Any other value, null included,
		// selects the pressed icon.
		if("0".equals(answer.getIsZan())){
			
			holder.tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.iv_zan_icon_normal, 0, 0, 0);
		}else{
			holder.tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.iv_zan_icon_press, 0, 0, 0);
		}
		
		// New listeners are set on each bind so that a recycled row reports its current position,
		// captured through the final parameter.
		holder.ivCaina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCainaAndZanListener.cainaClick(position);
			}

		});

		holder.tvZanNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCainaAndZanListener.zanClick(position);
			}
		});
		return convertView;
	}

	/**
	 * Swaps the list reference (null becomes empty) and rebinds the visible rows.
	 */
	public void updateData(List<QaAnswer> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * The Boolean is unboxed into the primitive field, so the argument must not be null. The new
	 * value applies to every row on the rebind.
	 */
	public void updateIsResolve(Boolean isCaina) {
		this.isCaina = isCaina;
		this.notifyDataSetChanged();
	}

	
	private CainaAndZanListener mCainaAndZanListener;

	public interface CainaAndZanListener {
		void cainaClick(int position);

		void zanClick(int position);
	}
	
	/**
	 * Stores one listener shared by all rows; a later call replaces it.
	 */
	public void setCainaAndZanListener(CainaAndZanListener cainaAndZanListener) {
		mCainaAndZanListener = cainaAndZanListener;
	}
	
	
	private class ViewHolder {
		@ViewInject(R.id.iv_answer_item_icon)
		private ImageView ivIcon;
		@ViewInject(R.id.tv_answer_item_nickname)
		private TextView tvNickname;
		@ViewInject(R.id.tv_answer_item_starttime)
		private TextView tvStartTime;
		@ViewInject(R.id.tv_answer_item_content)
		private TextView tvContent;
		@ViewInject(R.id.iv_question_item_caina)
		private ImageView ivCaina;
		@ViewInject(R.id.tv_question_item_zannum)
		private TextView tvZanNum;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
