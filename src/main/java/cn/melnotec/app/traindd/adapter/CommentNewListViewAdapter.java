/*
 * Binds Topic entries to rows showing the title, content, agree, cai and comment counters, a
 * delete action and up to three category labels, and forwards taps on these parts to an
 * ItemClickListener along with the row position. Each counter's icon switches between a selected
 * and an unselected drawable based on a "0"-or-other flag on the topic, and the title gets a hot
 * icon only when the topic's hot flag is "1". The delete action appears only when StatusRecordBiz
 * returns a non-empty ucode equal to the topic's ucode. setItemClickListener must be called before
 * any tap, since the handlers call the listener directly.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentNewListViewAdapter extends BaseAdapter {

	private List<Topic> list;
	private LayoutInflater inflater;
	private Context context;
	private boolean isShowTop;
	private ItemClickListener itemClickListener;
	private StatusRecordBiz biz;

	public CommentNewListViewAdapter(Context context, List<Topic> list, boolean isShowTop) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.isShowTop = isShowTop;
		// One StatusRecordBiz per adapter; getView asks it for a ucode on every bind to decide
		// whether to show the delete action.
		biz = new StatusRecordBiz(context);
		setList(list);
	}

	/**
	 * Stores the list by reference; null becomes an empty list, so getCount returns 0 instead of
	 * throwing.
	 */
	private void setList(List<Topic> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Topic>();
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Topic getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder();
			holder.commentTitleTV = (TextView) convertView.findViewById(R.id.commentTitleTV);
			holder.commentContentTV = (TextView) convertView
					.findViewById(R.id.commentContentTV);
			holder.commentNumTV = (TextView) convertView.findViewById(R.id.commentNumTV);
			holder.stepNumTV = (TextView) convertView.findViewById(R.id.stepNumTV);
			holder.cummentNumTV = (TextView) convertView.findViewById(R.id.cummentNumTV);
			holder.commentDeleteTV = (TextView) convertView.findViewById(R.id.commentDeleteTV);
			holder.categoryOneNameTV = (TextView) convertView.findViewById(R.id.categoryOneNameTV);
			holder.categoryTwoNameTV = (TextView) convertView.findViewById(R.id.categoryTwoNameTV);
			holder.categoryThereNameTV = (TextView) convertView.findViewById(R.id.categoryThereNameTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = list.get(position);
		holder.commentTitleTV.setText(topic.getTitle());  //标题
		holder.commentContentTV.setText(topic.getContent());  //内容
		
		// Only the exact string "0" picks the unselected icon; any other value, including null,
		// shows commentlist_zan. The cai and comment flags below follow the same rule.
		String num = topic.getIsAgree();
		if ("0".equals(num)) {
			holder.commentNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_unzan, 0, 0, 0);
		} else {
			holder.commentNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_zan, 0, 0, 0);
		}
		holder.commentNumTV.setText(topic.getAgreeNum());
		
		String caiNum = topic.getIsCai();
		if ("0".equals(caiNum)) {
			holder.stepNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_unselect, 0, 0, 0);
		} else {
			holder.stepNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_cai_select, 0, 0, 0);
		}
		holder.stepNumTV.setText(topic.getCaiNum());
		
		holder.cummentNumTV.setText(topic.getCommentNum());
		String pinglunNum = topic.getIsComment();
		if ("0".equals(pinglunNum)) {
			holder.cummentNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_ping_unselect, 0, 0, 0);
		} else {
			holder.cummentNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commentlist_ping_select, 0, 0, 0);
		}
		
		// Visibility is set in every case because rows are recycled. With no ucode from biz, or a
		// ucode that differs from the topic's, the delete action is GONE.
		if (!StringUtils.isEmpty(biz.getUcode())) {
			if (biz.getUcode().equals(topic.getUcode())) {
				holder.commentDeleteTV.setVisibility(View.VISIBLE);
			} else {
				holder.commentDeleteTV.setVisibility(View.GONE);
			}
		} else {
			holder.commentDeleteTV.setVisibility(View.GONE);
		}
		
		String isHot = topic.getIsHot();
		// Passing 0 for all four drawables clears a hot icon that a recycled row may still carry
		// from an earlier topic.
		if ("1".equals(isHot)) {
			holder.commentTitleTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_hotspot, 0, 0, 0);
		} else {
			holder.commentTitleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		final List<String> catergoryNames = topic.getCatergoryNameList();
		// All three labels are hidden first, so null, an empty list or a list of more than three
		// names leaves no label showing. Sizes 1 to 3 then reveal that many labels in order; for
		// example, two names show labels one and two and keep label three GONE.
		holder.categoryOneNameTV.setVisibility(View.GONE);
		holder.categoryTwoNameTV.setVisibility(View.GONE);
		holder.categoryThereNameTV.setVisibility(View.GONE);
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
			}
		}
		
		// Listeners capture the final position and are replaced on every bind, so a recycled row
		// reports the position it currently shows.
		holder.commentNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.zanClick(position);
			}
		});
		
		holder.stepNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.caiClick(position);
			}
		});
		
		holder.cummentNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.pingLunClick(position);
			}
		});
		
		holder.commentDeleteTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i("aa", "qqqqqqqqqqqq");
				itemClickListener.deleteClick(position);
			}
		});
		
		// catergoryNames is read at tap time. A GONE view gets no clicks, and the size checks
		// above show a label only when its index exists, so get(0), get(1) and get(2) are reached
		// only for present names.
		holder.categoryOneNameTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.categoryOneClick(catergoryNames.get(0), position);
			}
		});
		
		holder.categoryTwoNameTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.categoryTwoClick(catergoryNames.get(1), position);
			}
		});
		
		holder.categoryThereNameTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.categoryThereClick(catergoryNames.get(2), position);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextView commentTitleTV;
		private TextView commentContentTV;
		private TextView commentNumTV;  //赞数
		private TextView stepNumTV;  //踩数
		private TextView cummentNumTV;  //评论数
		private TextView commentDeleteTV;  //删除
		private TextView categoryOneNameTV;  //一级主题
		private TextView categoryTwoNameTV;  //二级主题
		private TextView categoryThereNameTV;  //三级主题
	}

	/**
	 * 更新列表
	 * 
	 * @param list
	 */
	public void updateData(List<Topic> list) {
		// Swaps in the new list (null becomes empty) and redraws; biz is not recreated, so the
		// ucode comparison uses the same StatusRecordBiz.
		setList(list);
		notifyDataSetChanged();
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	/**
	 * Callbacks the host implements to act on row taps. Each gets the adapter position, and the
	 * category callbacks also get the tapped label's text.
	 */
	public interface ItemClickListener{
		public void zanClick(int position);
		public void caiClick(int position);
		public void pingLunClick(int position);
		public void deleteClick(int position);
		public void categoryOneClick(String catergoryName, int position); //分类一级主题
		public void categoryTwoClick(String catergoryName, int position); //分类二级主题
		public void categoryThereClick(String catergoryName, int position); //分类三级主题
	}
}
