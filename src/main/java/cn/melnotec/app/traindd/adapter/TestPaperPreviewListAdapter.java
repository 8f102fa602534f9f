/*
 * Shows a list of multiple-choice questions, each with its author, an optional picture, a title
 * and up to four answer rows that the user taps to answer in place. Each question keeps its own
 * answer state in its isOperate value: 0 means unanswered, and 1 to 4 name the tapped row. A tap
 * writes isOperate and calls notifyDataSetChanged, so the next getView pass redraws the row from
 * that value, marking the chosen answer and, when it is wrong, one correct answer. Taps on the
 * question picture are passed, by list position, to the ItemClickListener set through
 * setItemClickListener.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 集训
 * 
 * 
 */
public class TestPaperPreviewListAdapter extends BaseAdapter {
	/**
	 * Never null, because setList turns a null input into an empty list. The answer click handlers
	 * change these IkQuestion objects directly, so the caller's objects end up holding the chosen
	 * answer.
	 */
	private List<IkQuestion> list;
	private Context context;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	/**
	 * Receives taps on a question's picture; only one listener is held, set through
	 * setItemClickListener.
	 */
	private ItemClickListener itemClickListener;
	DisplayImageOptions questionoptions;

	public TestPaperPreviewListAdapter(Context context, List<IkQuestion> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		questionoptions = new DisplayImageOptions.Builder() // 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.course_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.course_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.course_default)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

	}

	/**
	 * Keeps the caller's list by reference; a null input becomes a new empty list so getCount
	 * returns 0.
	 */
	private void setList(List<IkQuestion> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<IkQuestion>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IkQuestion getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay with a question when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a recycled view a row is inflated and its holder is stored in the tag, so later
		// rebinds skip the id lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ik_testpaper_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// item and answer are final because the click listeners created below capture them; each
		// bind installs new listeners tied to the question now at this position.
		final IkQuestion item = list.get(position);
		holder.tvCreateName.setText("本题由" + item.getUserNickname() + "提供");
		// When getSicon is empty by StringUtils.isEmpty, the picture is GONE so the row collapses;
		// otherwise it is shown and loaded asynchronously.
		if (StringUtils.isEmpty(item.getSicon())) {
			holder.ivQuestionIcon.setVisibility(View.GONE);
		} else {
			holder.ivQuestionIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getSicon(), holder.ivQuestionIcon,
					questionoptions);
		}
		holder.tvQuestionName.setText(item.getTitle());

		final List<IkAnswer> answer = item.getAnswerList();

		if (answer != null) {

			// Four or more answers fill rows 1 to 4 with answers 0 to 3, and any answers after the
			// fourth are not shown. With fewer answers the missing rows are GONE; for example,
			// three answers hide only row 4.
			if (answer.size() >= 4) {
				holder.llAnswer1.setVisibility(View.VISIBLE);
				holder.llAnswer2.setVisibility(View.VISIBLE);
				holder.llAnswer3.setVisibility(View.VISIBLE);
				holder.llAnswer4.setVisibility(View.VISIBLE);
				holder.tvAnswer1.setText(answer.get(0).getContent());
				holder.tvAnswer2.setText(answer.get(1).getContent());
				holder.tvAnswer3.setText(answer.get(2).getContent());
				holder.tvAnswer4.setText(answer.get(3).getContent());
			} else if (answer.size() == 3) {
				holder.llAnswer1.setVisibility(View.VISIBLE);
				holder.llAnswer2.setVisibility(View.VISIBLE);
				holder.llAnswer3.setVisibility(View.VISIBLE);
				holder.llAnswer4.setVisibility(View.GONE);
				holder.tvAnswer1.setText(answer.get(0).getContent());
				holder.tvAnswer2.setText(answer.get(1).getContent());
				holder.tvAnswer3.setText(answer.get(2).getContent());

			} else if (answer.size() == 2) {
				holder.llAnswer1.setVisibility(View.VISIBLE);
				holder.llAnswer2.setVisibility(View.VISIBLE);
				holder.llAnswer3.setVisibility(View.GONE);
				holder.llAnswer4.setVisibility(View.GONE);
				holder.tvAnswer1.setText(answer.get(0).getContent());
				holder.tvAnswer2.setText(answer.get(1).getContent());

			} else {
				// Fewer than two answers hides all four rows, so a single answer is not displayed
				// at all.
				holder.llAnswer1.setVisibility(View.GONE);
				holder.llAnswer2.setVisibility(View.GONE);
				holder.llAnswer3.setVisibility(View.GONE);
				holder.llAnswer4.setVisibility(View.GONE);
			}
		} else {
			holder.llAnswer1.setVisibility(View.GONE);
			holder.llAnswer2.setVisibility(View.GONE);
			holder.llAnswer3.setVisibility(View.GONE);
			holder.llAnswer4.setVisibility(View.GONE);
		}
		// A recycled row first resets all four rows to the unanswered look.
		holder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_333333));
		holder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_333333));
		holder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_333333));
		holder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_333333));
		holder.llAnswer1.setBackgroundResource(R.drawable.answer_bg_shape);
		holder.llAnswer2.setBackgroundResource(R.drawable.answer_bg_shape);
		holder.llAnswer3.setBackgroundResource(R.drawable.answer_bg_shape);
		holder.llAnswer4.setBackgroundResource(R.drawable.answer_bg_shape);
		holder.ivAnswer1.setVisibility(View.INVISIBLE);
		holder.ivAnswer2.setVisibility(View.INVISIBLE);
		holder.ivAnswer3.setVisibility(View.INVISIBLE);
		holder.ivAnswer4.setVisibility(View.INVISIBLE);
		// A nonzero isOperate means the question was answered. All four rows are disabled so it
		// cannot be answered again, and only the chosen row, plus one correct row when the choice
		// is wrong, gets a highlight.
		if (item.getIsOperate() != 0) {

			holder.llAnswer1.setEnabled(false);
			holder.llAnswer2.setEnabled(false);
			holder.llAnswer3.setEnabled(false);
			holder.llAnswer4.setEnabled(false);
			if (item.getIsOperate() == 1) {
				holder.ivAnswer1.setVisibility(View.VISIBLE);
				holder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
				// The constant "1" is compared first, so a null isTrue counts as wrong instead of
				// throwing. When row 1 is wrong, answers 1 and 2 are checked in order for the
				// correct one; if neither is "1", row 4 is marked correct without checking it.
				if ("1".equals(answer.get(0).getIsTrue())) {
					holder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
					holder.ivAnswer1.setImageResource(R.drawable.iv_correct);
				} else {
					holder.llAnswer1.setBackgroundResource(R.drawable.answer_error_shape);
					holder.ivAnswer1.setImageResource(R.drawable.iv_error);
					if ("1".equals(answer.get(1).getIsTrue())) {
						holder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer2.setVisibility(View.VISIBLE);
						holder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					} else if ("1".equals(answer.get(2).getIsTrue())) {
						holder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer3.setVisibility(View.VISIBLE);
						holder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					} else {
						holder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer4.setVisibility(View.VISIBLE);
						holder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
				}

			} else if (item.getIsOperate() == 2) {
				holder.ivAnswer2.setVisibility(View.VISIBLE);
				holder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
				if ("1".equals(answer.get(1).getIsTrue())) {
					holder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
					holder.ivAnswer2.setImageResource(R.drawable.iv_correct);
				} else {
					if ("1".equals(answer.get(0).getIsTrue())) {
						holder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						holder.ivAnswer1.setVisibility(View.VISIBLE);
						holder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					} else if ("1".equals(answer.get(2).getIsTrue())) {
						holder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer3.setVisibility(View.VISIBLE);
						holder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					} else {
						holder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer4.setVisibility(View.VISIBLE);
						holder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					// The chosen row's check icon was already made visible above; here it only
					// switches to the error background and icon.
					holder.llAnswer2.setBackgroundResource(R.drawable.answer_error_shape);
					holder.ivAnswer2.setImageResource(R.drawable.iv_error);
				}
			} else if (item.getIsOperate() == 3) {
				holder.ivAnswer3.setVisibility(View.VISIBLE);
				holder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
				if ("1".equals(answer.get(2).getIsTrue())) {
					holder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
					holder.ivAnswer3.setImageResource(R.drawable.iv_correct);
				} else {
					if ("1".equals(answer.get(0).getIsTrue())) {
						holder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer1.setVisibility(View.VISIBLE);
						holder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					} else if ("1".equals(answer.get(1).getIsTrue())) {
						holder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer2.setVisibility(View.VISIBLE);
						holder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					} else {
						holder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer4.setVisibility(View.VISIBLE);
						holder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					holder.llAnswer3.setBackgroundResource(R.drawable.answer_error_shape);
					holder.ivAnswer3.setImageResource(R.drawable.iv_error);
				}
			} else {
				holder.ivAnswer4.setVisibility(View.VISIBLE);
				holder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
				if ("1".equals(answer.get(3).getIsTrue())) {
					holder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
					holder.ivAnswer4.setImageResource(R.drawable.iv_correct);
				} else {
					if ("1".equals(answer.get(0).getIsTrue())) {
						holder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer1.setVisibility(View.VISIBLE);
						holder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					} else if ("1".equals(answer.get(1).getIsTrue())) {
						holder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer2.setVisibility(View.VISIBLE);
						holder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					} else {
						holder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						holder.ivAnswer3.setVisibility(View.VISIBLE);
						holder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						holder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					holder.llAnswer4.setBackgroundResource(R.drawable.answer_error_shape);
					holder.ivAnswer4.setImageResource(R.drawable.iv_error);
				}
			}
		} else {
			// Unanswered questions re-enable the rows, because a recycled view may come from an
			// answered question whose rows were disabled.
			holder.llAnswer1.setEnabled(true);
			holder.llAnswer2.setEnabled(true);
			holder.llAnswer3.setEnabled(true);
			holder.llAnswer4.setEnabled(true);
		}
		holder.ivQuestionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured for this bind, so the listener can look the
				// question up with getItem.
				itemClickListener.questionIconClick(position);
			}
		});
		holder.llAnswer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background set here gives instant feedback. notifyDataSetChanged then
				// rebinds the list, and getView repaints this row from isOperate = 1, including
				// the correct answer when this one is wrong.
				if ("1".equals(answer.get(0).getIsTrue())) {
					v.setBackgroundResource(R.drawable.answer_correct_shape);
				} else {
					v.setBackgroundResource(R.drawable.answer_error_shape);
				}
				item.setIsOperate(1);
				notifyDataSetChanged();

			}
		});
		holder.llAnswer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(answer.get(1).getIsTrue())) {
					v.setBackgroundResource(R.drawable.answer_correct_shape);
				} else {
					v.setBackgroundResource(R.drawable.answer_error_shape);
				}
				// A value of 2 tells getView that the second row was picked.
				item.setIsOperate(2);
				notifyDataSetChanged();

			}
		});
		holder.llAnswer3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(answer.get(2).getIsTrue())) {
					v.setBackgroundResource(R.drawable.answer_correct_shape);
				} else {
					v.setBackgroundResource(R.drawable.answer_error_shape);
				}
				// A value of 3 tells getView that the third row was picked.
				item.setIsOperate(3);
				notifyDataSetChanged();
			}
		});
		holder.llAnswer4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(answer.get(3).getIsTrue())) {
					v.setBackgroundResource(R.drawable.answer_correct_shape);
				} else {
					v.setBackgroundResource(R.drawable.answer_error_shape);
				}
				// A value of 4 tells getView that the fourth row was picked; getView treats any
				// nonzero value other than 1 to 3 the same way.
				item.setIsOperate(4);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void updateData(List<IkQuestion> list) {
		// The new list is set before notifying, so the ListView re-reads the count and rows from
		// the new data.
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void setItemClickListener(ItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	// 回调接口
	public interface ItemClickListener {
		/**
		 * Receives the list position of the question whose picture was tapped.
		 */
		public void questionIconClick(int position);
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_create_name)
		private TextView tvCreateName;
		@ViewInject(R.id.iv_question_icon)
		private ImageView ivQuestionIcon;
		@ViewInject(R.id.tv_question_name)
		private TextView tvQuestionName;
		@ViewInject(R.id.ll_answer1)
		private LinearLayout llAnswer1;
		@ViewInject(R.id.ll_answer2)
		private LinearLayout llAnswer2;
		@ViewInject(R.id.ll_answer3)
		private LinearLayout llAnswer3;
		@ViewInject(R.id.ll_answer4)
		private LinearLayout llAnswer4;
		@ViewInject(R.id.iv_answer1)
		private ImageView ivAnswer1;
		@ViewInject(R.id.iv_answer2)
		private ImageView ivAnswer2;
		@ViewInject(R.id.iv_answer3)
		private ImageView ivAnswer3;
		@ViewInject(R.id.iv_answer4)
		private ImageView ivAnswer4;
		@ViewInject(R.id.tv_answer1)
		private TextView tvAnswer1;
		@ViewInject(R.id.tv_answer2)
		private TextView tvAnswer2;
		@ViewInject(R.id.tv_answer3)
		private TextView tvAnswer3;
		@ViewInject(R.id.tv_answer4)
		private TextView tvAnswer4;

		public ViewHolder(View view) {
			// xUtils fills each @ViewInject field by finding its id inside the inflated row.
			ViewUtils.inject(this, view);

		}
	}

}
