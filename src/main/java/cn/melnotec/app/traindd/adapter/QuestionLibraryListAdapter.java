/*
 * Binds a list of IkQuestion records to recycled list rows, each showing the author, a question
 * with up to four options, and like, record, share and correction actions. getView reuses a row's
 * ViewHolder, toggles sections by frompage, and fills text and images through the shared
 * ImageLoader. It then repaints the option area from the question's isOperate value. Tapping an
 * option stores its index 1 to 4 in isOperate and calls notifyDataSetChanged, so the next pass
 * draws the correct and wrong marks and locks the options. Other taps go, with the row position,
 * to an optional ItemClickListener, and updateData swaps the list and refreshes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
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
 * 简介：题库列表适配器类
 */
public class QuestionLibraryListAdapter extends BaseAdapter {
	/**
	 * Used in getView to resolve colour resources for the option text.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null after construction, because setList replaces null with an empty list.
	 */
	private List<IkQuestion> list;
	/**
	 * Avatar display options: one placeholder for loading, empty URI and failure, cached in memory
	 * and on disk, and drawn with rounded corners.
	 */
	DisplayImageOptions useroptions;
	/**
	 * Question image options: same caching and placeholder rules as the avatar options, with the
	 * course placeholder and no rounding.
	 */
	DisplayImageOptions questionoptions;
	private ImageLoader imageLoader;
	/**
	 * Selects the row layout: when it is 3, the user bar and correction button are hidden, the
	 * category name is shown, and the removal notice may appear.
	 */
	private int frompage;

	/**
	 * Caller must pass a non-null context. The list may be null and then counts as empty.
	 */
	public QuestionLibraryListAdapter(Context context, List<IkQuestion> list,int frompage) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.frompage=frompage;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// The corner radius comes from DensityUtil.dip2px(context, 30), so it is computed once per
		// adapter and not per row.
		useroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,30)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		questionoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	/**
	 * Stores the caller's list reference, not a copy, so later changes the caller makes to that
	 * list show after the next notifyDataSetChanged. A null argument becomes a new empty
	 * ArrayList, so getCount returns 0 and the list is never null.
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
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row id is just the position, so ids do not follow a question when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A fresh row is inflated with a null parent and tagged with its holder. A recycled row
		// reuses the holder stored in its tag, so every field below must be set again for the
		// current item.
		if (convertView == null) {
			// 把布局文件转换成View对象
			convertView = inflater.inflate(
					R.layout.question_library_item_view, null);
			// 初始化viewholder
			vHolder = new ViewHolder(convertView);
			// 给converview设置holder
			convertView.setTag(vHolder);

		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The anonymous listeners below capture this question and the position, so taps on a
		// recycled row act on the item it shows now.
		final IkQuestion ikQuestion = list.get(position);
		// Visibility is set in both branches because a recycled row may have come from an adapter
		// state with the opposite settings.
		if(frompage==3){
			vHolder.rlUserinfo.setVisibility(View.GONE);
			vHolder.tvCategotyName.setVisibility(View.VISIBLE);
			vHolder.llerror.setVisibility(View.GONE);
		}else{
			vHolder.rlUserinfo.setVisibility(View.VISIBLE);
			vHolder.tvCategotyName.setVisibility(View.GONE);
			vHolder.llerror.setVisibility(View.VISIBLE);
		}
		
		if(frompage==3){
			// isdel and isshow are parsed with StringUtils.toInt. If either equals 0, a fixed
			// removal notice is shown. For example, isdel "1" with isshow "0" shows the notice.
			int isdel  = StringUtils.toInt(ikQuestion.getIsdel());
			int isshow  = StringUtils.toInt(ikQuestion.getIsshow());
			if(isdel==0||isshow==0){
				vHolder.tvRemove.setVisibility(View.VISIBLE);
				vHolder.tvRemove.setText("您出的题目违规，已经删除！！");
			}else{
				vHolder.tvRemove.setVisibility(View.GONE);
			}
		}else{
			vHolder.tvRemove.setVisibility(View.GONE);
		}
		
		vHolder.tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The image loader substitutes the avatar placeholder when the URL is empty or loading
		// fails, so no check is needed here, unlike the question icon below.
		imageLoader.displayImage(ikQuestion.getUserIcon(), vHolder.ivUserIcon,
				useroptions);// 显示用户图像
		vHolder.tvUserNickname.setText(ikQuestion.getUserNickname());// 设置用户昵称
		vHolder.tvStarttime.setText(StringUtils.showTime(ikQuestion
				.getStartTime()));// 设置添加时间
		vHolder.tvCategotyName.setText(ikQuestion.getCategoryName());//设置分类名字
		// An empty icon hides the image view completely instead of showing the placeholder. A
		// recycled row with an icon is made visible again in the else branch.
		if(StringUtils.isEmpty(ikQuestion.getSicon())){
			vHolder.ivQuestionIcon.setVisibility(View.GONE);
		}else{
			vHolder.ivQuestionIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ikQuestion.getSicon(),	vHolder.ivQuestionIcon, questionoptions);// 显示题目图像
		}
		vHolder.tvQuestionName.setText(ikQuestion.getTitle());
		vHolder.tvZan.setText(String.valueOf(ikQuestion.getZanNum()));
		// The record count is shown with the 收录 prefix, for example 收录 12, while the like and
		// share counts are shown as bare numbers.
		vHolder.tvRecord.setText("收录 " + String.valueOf(ikQuestion.getRecordNum()));
		vHolder.tvShared.setText(String.valueOf(ikQuestion.getShareNum()));
		
		// Only the exact string "1" counts as liked. Any other value, including null, gets the
		// not-liked icon.
		if ("1".equals(ikQuestion.getIsZan())) {//判断是否点赞，1：点赞
			vHolder.tvZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_yes_zan,0, 0, 0);
		} else {
			vHolder.tvZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_no_zan,0, 0, 0);
		}
		if("1".equals(ikQuestion.getIsRecord())){//判断是否收录，1：收录
			vHolder.llRecord.setBackgroundResource(R.color.color_gray0);
		}else{
			vHolder.llRecord.setBackgroundResource(R.color.color_white);
		}
		// The row's option rows are filled and the four option click listeners below read from
		// this same list.
		final List<IkAnswer> answer=ikQuestion.getAnswerList();//获取答案
		if (answer!=null) {
			// Only the first four answers are shown when there are more. Three hides option four,
			// two hides options three and four, and one or zero hides all options.
			if(answer.size()>=4){//当有四个答案时
				vHolder.llAnswer1.setVisibility(View.VISIBLE);
				vHolder.llAnswer2.setVisibility(View.VISIBLE);
				vHolder.llAnswer3.setVisibility(View.VISIBLE);
				vHolder.llAnswer4.setVisibility(View.VISIBLE);
				vHolder.tvAnswer1.setText(answer.get(0).getContent());
				vHolder.tvAnswer2.setText(answer.get(1).getContent());
				vHolder.tvAnswer3.setText(answer.get(2).getContent());
				vHolder.tvAnswer4.setText(answer.get(3).getContent());
			}else if(answer.size()==3){//当有三个答案时
				vHolder.llAnswer1.setVisibility(View.VISIBLE);
				vHolder.llAnswer2.setVisibility(View.VISIBLE);
				vHolder.llAnswer3.setVisibility(View.VISIBLE);
				vHolder.llAnswer4.setVisibility(View.GONE);
				vHolder.tvAnswer1.setText(answer.get(0).getContent());
				vHolder.tvAnswer2.setText(answer.get(1).getContent());
				vHolder.tvAnswer3.setText(answer.get(2).getContent());
			}else if(answer.size()==2){//当有两个答案时
				vHolder.llAnswer1.setVisibility(View.VISIBLE);
				vHolder.llAnswer2.setVisibility(View.VISIBLE);
				vHolder.llAnswer3.setVisibility(View.GONE);
				vHolder.llAnswer4.setVisibility(View.GONE);
				vHolder.tvAnswer1.setText(answer.get(0).getContent());
				vHolder.tvAnswer2.setText(answer.get(1).getContent());
			}else{
				vHolder.llAnswer1.setVisibility(View.GONE);
				vHolder.llAnswer2.setVisibility(View.GONE);
				vHolder.llAnswer3.setVisibility(View.GONE);
				vHolder.llAnswer4.setVisibility(View.GONE);
			}
		}else{
			vHolder.llAnswer1.setVisibility(View.GONE);
			vHolder.llAnswer2.setVisibility(View.GONE);
			vHolder.llAnswer3.setVisibility(View.GONE);
			vHolder.llAnswer4.setVisibility(View.GONE);
		}
		
		// Rows are recycled, so every row first resets all four options. Otherwise it would
		// keep the colours, backgrounds and marks left by an earlier answered question.
		vHolder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_333333));
		vHolder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_333333));
		vHolder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_333333));
		vHolder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_333333));
		vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_bg_shape);
		vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_bg_shape);
		vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_bg_shape);
		vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_bg_shape);
		vHolder.ivAnswer1.setVisibility(View.INVISIBLE);
		vHolder.ivAnswer2.setVisibility(View.INVISIBLE);
		vHolder.ivAnswer3.setVisibility(View.INVISIBLE);
		vHolder.ivAnswer4.setVisibility(View.INVISIBLE);
		// isOperate 0 means unanswered. A nonzero value is the 1-based option the user picked, as
		// set by the option listeners below. The picked option always shows its mark and white
		// text, and its colour shows whether it was right.
		if(ikQuestion.getIsOperate()!=0){//已作答时
			// Disabling the four option rows locks an answered question, so its option listeners
			// do not run again.
			vHolder.llAnswer1.setEnabled(false);
			vHolder.llAnswer2.setEnabled(false);
			vHolder.llAnswer3.setEnabled(false);
			vHolder.llAnswer4.setEnabled(false);
			// Option A was picked. If A is wrong, options B and C are checked in order, and D is
			// marked correct when neither is "1". D is not checked itself.
			if(ikQuestion.getIsOperate()==1){
				vHolder.ivAnswer1.setVisibility(View.VISIBLE);
				vHolder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
				if("1".equals(answer.get(0).getIsTrue())){//判断选项A是否为正确答案
					vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
					vHolder.ivAnswer1.setImageResource(R.drawable.iv_correct);
				}else{
					vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_error_shape);
					vHolder.ivAnswer1.setImageResource(R.drawable.iv_error);
					// Example: A wrong, B "0", C "1" gives A a red background and cross, C a
					// correct background, tick and white text, while B and D keep the reset
					// styling.
					if("1".equals(answer.get(1).getIsTrue())){//判断选项B是否为正确答案
						vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer2.setVisibility(View.VISIBLE);
						vHolder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					}else if("1".equals(answer.get(2).getIsTrue())){//判断选项C是否为正确答案
						vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer3.setVisibility(View.VISIBLE);
						vHolder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					}else{
						vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer4.setVisibility(View.VISIBLE);
						vHolder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
				}
			}else if(ikQuestion.getIsOperate()==2){
				vHolder.ivAnswer2.setVisibility(View.VISIBLE);
				vHolder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
				if("1".equals(answer.get(1).getIsTrue())){//判断选项B是否为正确答案
					vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
					vHolder.ivAnswer2.setImageResource(R.drawable.iv_correct);
				}else{
					if("1".equals(answer.get(0).getIsTrue())){//判断选项A是否为正确答案
						vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						vHolder.ivAnswer1.setVisibility(View.VISIBLE);
						vHolder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					}else if("1".equals(answer.get(2).getIsTrue())){//判断选项C是否为正确答案
						vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer3.setVisibility(View.VISIBLE);
						vHolder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					}else{
						vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer4.setVisibility(View.VISIBLE);
						vHolder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					// These error marks touch only option B's own views, so running them after the
					// correct-option branch changes nothing the branch set.
					vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_error_shape);
					vHolder.ivAnswer2.setImageResource(R.drawable.iv_error);
				}
			}else if(ikQuestion.getIsOperate()==3){
				vHolder.ivAnswer3.setVisibility(View.VISIBLE);
				vHolder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
				if("1".equals(answer.get(2).getIsTrue())){//判断选项C是否为正确答案
					vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
					vHolder.ivAnswer3.setImageResource(R.drawable.iv_correct);
				}else{
					if("1".equals(answer.get(0).getIsTrue())){//判断选项A是否为正确答案
						vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer1.setVisibility(View.VISIBLE);
						vHolder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					}else if("1".equals(answer.get(1).getIsTrue())){//判断选项B是否为正确答案
						vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer2.setVisibility(View.VISIBLE);
						vHolder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					}else{
						vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer4.setVisibility(View.VISIBLE);
						vHolder.ivAnswer4.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_error_shape);
					vHolder.ivAnswer3.setImageResource(R.drawable.iv_error);
				}
			}else{
				vHolder.ivAnswer4.setVisibility(View.VISIBLE);
				vHolder.tvAnswer4.setTextColor(context.getResources().getColor(R.color.color_white));
				if("1".equals(answer.get(3).getIsTrue())){//判断选项D是否为正确答案
					vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_correct_shape);
					vHolder.ivAnswer4.setImageResource(R.drawable.iv_correct);
				}else{
					if("1".equals(answer.get(0).getIsTrue())){//判断选项A是否为正确答案
						vHolder.llAnswer1.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer1.setVisibility(View.VISIBLE);
						vHolder.ivAnswer1.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer1.setTextColor(context.getResources().getColor(R.color.color_white));
					}else if("1".equals(answer.get(1).getIsTrue())){//判断选项B是否为正确答案
						vHolder.llAnswer2.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer2.setVisibility(View.VISIBLE);
						vHolder.ivAnswer2.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer2.setTextColor(context.getResources().getColor(R.color.color_white));
					}else{
						vHolder.llAnswer3.setBackgroundResource(R.drawable.answer_correct_shape);
						vHolder.ivAnswer3.setVisibility(View.VISIBLE);
						vHolder.ivAnswer3.setImageResource(R.drawable.iv_correct);
						vHolder.tvAnswer3.setTextColor(context.getResources().getColor(R.color.color_white));
					}
					vHolder.llAnswer4.setBackgroundResource(R.drawable.answer_error_shape);
					vHolder.ivAnswer4.setImageResource(R.drawable.iv_error);
				}
			}
		}else{//未作答时
			// Enabled again because a recycled row may still be disabled from an answered
			// question.
			vHolder.llAnswer1.setEnabled(true);
			vHolder.llAnswer2.setEnabled(true);
			vHolder.llAnswer3.setEnabled(true);
			vHolder.llAnswer4.setEnabled(true);
		}
		// This and the later forwarding listeners read itemClickListener when the tap happens, not
		// when the row is built, so a listener set after the list appears still gets the events.
		// Taps are dropped while none is set.
		vHolder.ivUserIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.userIconClick(position);
				}
			}
		});
		vHolder.tvUserNickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.userNicknameClick(position);
				}
			}
		});
		vHolder.ivQuestionIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.questionIconClick(position);
				}
			}
		});

		// The background set here is shown only briefly. Storing the choice and calling
		// notifyDataSetChanged makes getView repaint this row with the full result and disable its
		// options.
		vHolder.llAnswer1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(answer.get(0).getIsTrue())){//判断选项A是否为正确答案
					v.setBackgroundResource(R.drawable.answer_correct_shape);//当正确时
				}else{
					v.setBackgroundResource(R.drawable.answer_error_shape);//当错误时
				}
				// Changes the IkQuestion held in the list, so the answer state persists across
				// scrolling and recycling until the list is replaced.
				ikQuestion.setIsOperate(1);
				notifyDataSetChanged();
			}
		});
		vHolder.llAnswer2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(answer.get(1).getIsTrue())){//判断选项B是否为正确答案
					v.setBackgroundResource(R.drawable.answer_correct_shape);//当正确时
				}else{
					v.setBackgroundResource(R.drawable.answer_error_shape);//当错误时
				}
				ikQuestion.setIsOperate(2);
				notifyDataSetChanged();
			}
		});
		vHolder.llAnswer3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(answer.get(2).getIsTrue())){//判断选项C是否为正确答案
					v.setBackgroundResource(R.drawable.answer_correct_shape);//当正确时
				}else{
					v.setBackgroundResource(R.drawable.answer_error_shape);//当错误时
				}
				ikQuestion.setIsOperate(3);
				notifyDataSetChanged();
			}
		});
		vHolder.llAnswer4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(answer.get(3).getIsTrue())){//判断选项D是否为正确答案
					v.setBackgroundResource(R.drawable.answer_correct_shape);//当正确时
				}else{
					v.setBackgroundResource(R.drawable.answer_error_shape);//当错误时
				}
				ikQuestion.setIsOperate(4);
				notifyDataSetChanged();
			}
		});
		// Only the position is forwarded. The receiver looks up the item itself, for example
		// through getItem, and must call updateData or notifyDataSetChanged to show changed
		// counts.
		vHolder.llZan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.zanClick(position);
				}
			}
		});
		vHolder.llRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.recordClick(position);
				}
			}
		});
		vHolder.llShared.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.shareClick(position);
				}
			}
		});
		// The correction button is visible only when frompage is not 3, so this event is raised
		// only on those screens.
		vHolder.llerror.setOnClickListener(new OnClickListener() {//纠错
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.errorClick(position);
				}
			}
		});
		vHolder.llRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Accepts null as an empty list. It replaces the held list by reference and then redraws all
	 * visible rows.
	 */
	public void updateData(List<IkQuestion> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Optional. It may be null, and every forwarding listener checks for null before calling it.
	 */
	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Each callback receives the adapter position of the tapped row, which is valid for getItem on
	 * the list held when the tap happened.
	 */
	public static interface ItemClickListener {
		public void userIconClick(int position);// 点击头像事件

		public void userNicknameClick(int position);// 点击昵称事件

		public void questionIconClick(int position);// 点击问题图标

		public void zanClick(int position);// 点击赞按钮

		public void recordClick(int position);// 点击收录按钮

		public void shareClick(int position);// 点击分享按钮

		public void errorClick(int position);// 点击纠错按钮
		
	}

	/**
	 * Holds the row's subviews so getView avoids repeated lookups on recycled rows. The fields are
	 * filled by xUtils from the ViewInject ids.
	 */
	private class ViewHolder {
		@ViewInject(R.id.ll_root)
		private LinearLayout llRoot;// 根布局
		@ViewInject(R.id.iv_user_icon)
		private ImageView ivUserIcon;// 头像
		@ViewInject(R.id.tv_user_nickname)
		private TextView tvUserNickname;// 用户昵称
		@ViewInject(R.id.tv_question_starttime)
		private TextView tvStarttime;// 创建时间
		@ViewInject(R.id.tv_category_name)
		private TextView tvCategotyName;// 分类名称
		@ViewInject(R.id.tv_question_name)
		private TextView tvQuestionName;// 题目名称
		@ViewInject(R.id.iv_question_icon)
		private ImageView ivQuestionIcon;// 题目图标
		@ViewInject(R.id.tv_answer1)
		private TextView tvAnswer1;// 答案一
		@ViewInject(R.id.ll_answer1)
		private LinearLayout llAnswer1;
		@ViewInject(R.id.iv_answer1)
		private ImageView ivAnswer1;
		@ViewInject(R.id.tv_answer2)
		private TextView tvAnswer2;// 答案二
		@ViewInject(R.id.ll_answer2)
		private LinearLayout llAnswer2;
		@ViewInject(R.id.iv_answer2)
		private ImageView ivAnswer2;
		@ViewInject(R.id.tv_answer3)
		private TextView tvAnswer3;// 答案三
		@ViewInject(R.id.ll_answer3)
		private LinearLayout llAnswer3;
		@ViewInject(R.id.iv_answer3)
		private ImageView ivAnswer3;
		@ViewInject(R.id.tv_answer4)
		private TextView tvAnswer4;// 答案四
		@ViewInject(R.id.ll_answer4)
		private LinearLayout llAnswer4;
		@ViewInject(R.id.iv_answer4)
		private ImageView ivAnswer4;
		@ViewInject(R.id.tv_zan)
		private TextView tvZan;// 赞
		@ViewInject(R.id.ll_zan)
		private LinearLayout llZan;
		@ViewInject(R.id.tv_included)
		private TextView tvRecord;// 收录
		@ViewInject(R.id.ll_record)
		private LinearLayout llRecord;
		@ViewInject(R.id.tv_shared)
		private TextView tvShared;// 分享
		@ViewInject(R.id.ll_shared)
		private LinearLayout llShared;
		@ViewInject(R.id.tv_remove)
		private TextView tvRemove;// 移除
		@ViewInject(R.id.rl_userinfo)
		private RelativeLayout rlUserinfo;// 用户信息栏
		@ViewInject(R.id.ll_error)
		private LinearLayout llerror;// 纠错按钮

		/**
		 * ViewUtils.inject looks up each annotated id inside the given row view and assigns it to
		 * the matching field, so the view must be the inflated question_library_item_view layout.
		 */
		public ViewHolder(View view) {
			// 初始化xutils中自动注入的框架
			ViewUtils.inject(this, view);
		}
	}
}
