/*
 * A FrameLayout that renders categories as labels. Each first-level category becomes a full-width
 * grey header. The second-level items returned by commonBiz.getSecondCategory for that category
 * are placed below it as coloured single-line tags, set by absolute margins and wrapped to a new
 * row when the width runs out. Data comes in through addOneCategorys, and go2Show sets enableShow.
 * The build itself needs a known width, which onGlobalLayout records along with density before it
 * calls show again. Selected tags are grey, and updateView restores the colour each tag was given.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.activity.HobbyActivity;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 标签布局，多标签共用
 */
public class KeywordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Indices into the two-element xy cursor array used by show.
	 */
	public static final int IDX_X=0,IDX_Y=1;
    private static int txtSize=16;
	private static int xMargin = 5;
	private static int yMargin = 8;
	private static int xPadding = 10;
	private static int yPadding = 5;

    /**
     * Palette that unselected tags pick their background from at random.
     */
    private static int[] colorBG =new int[]{0xffa0e0ff,0xff1cd1a6,0xffefbc53,0xffb0a4e2,0xff49b4b6,0xfff98d6c };  // 随机背景颜色

    private  float density;

	private Context context;
    private int width;
    private int height;
	private CommonBiz commonBiz;
	private Random random;
	private List<TextView> allTextView;
	private List<String> textViewBG;

	private boolean enableShow;
	private List<CommonSelect> oneCategroys;
    private OnClickListener itemClickListener;

    public int getMHeight() {
        return height;
    }

    public KeywordsFlow(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	public KeywordsFlow(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context=context;
		init();
	}
	
	public KeywordsFlow(Context context){
		super(context);
		this.context=context;
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init(){
		random=new Random();
		oneCategroys=new ArrayList<>();
	    getViewTreeObserver().addOnGlobalLayoutListener(this);	
	}
    
	/**
	 * 导入关键字
	 * @param oneCategroys
	 * @return
	 */
	public boolean addOneCategorys(List<CommonSelect> oneCategroys,CommonBiz commonBiz){
        // addAll appends, so repeated calls accumulate categories and keep duplicates.
        this.commonBiz=commonBiz;
        return this.oneCategroys.addAll(oneCategroys);
	}
	
	/**
	 * 开始显示关键字
	 * @return
	 */
	public boolean go2Show(){
		enableShow=true;
		disapper();
		boolean result=show();
		return result;
	}

	// 消除标签
	private void disapper(){

		// Walks backwards so that removing a child does not shift the indices still to visit. Each
		// child is cast to TextView.
		int size=this.getChildCount();
		for(int i=size-1;i>=0;i--){
			TextView txt=(TextView) this.getChildAt(i);
			if(txt.getVisibility()==View.GONE){
				this.removeView(txt);
			}
		}
	}

	// 显示标签
	private boolean show() {
		// Returning here leaves enableShow true, so a go2Show made before the width is known is
		// completed by the next onGlobalLayout.
		if(width<=0|| oneCategroys==null || oneCategroys.size()<=0 || !enableShow)
    		return false;
		allTextView=new ArrayList<>();
		textViewBG=new ArrayList<>();
		// Cleared so each go2Show builds at most once, even if layout passes call show again.
		enableShow=false;
		// Pixel cursor for the next label, for example (10, 16) at density 2.
		int[] xy=new int[]{(int)(xMargin*density),(int)(yMargin*density)};

		for(int j=0; j<oneCategroys.size();j++){
			// 创建 一级分类节点
			final String keyword2 = oneCategroys.get(j).getValue();

			final TextView textView2 = new TextView(getContext());
			textView2.setPadding(xPadding, yPadding, xPadding, yPadding);
			//textView为最小的一块
			textView2.setBackgroundColor(Color.LTGRAY);
			textView2.setGravity(Gravity.CENTER);
			textView2.setTextColor(Color.WHITE);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			textView2.setText(keyword2);
			//FrameLayout.LayoutParams的属性会影响到TextView在FlowView的显示
			textView2.setSingleLine(true);
			final LayoutParams layParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			//FrameLayou中处于顶部水平方向正中间
			layParams2.gravity = Gravity.CENTER_HORIZONTAL;
			layParams2.topMargin = xy[IDX_Y];

			this.addView(textView2, layParams2);

			//获取显示TextView的高度
			final Paint paint2 = textView2.getPaint();
			final Rect rect2 = new Rect();
			paint2.getTextBounds(keyword2, 0, keyword2.length(), rect2);
			// Example: text bounds height 30 at density 2 gives 30 + 5*2*2 = 50, and the cursor y
			// goes from 16 to 16 + 50 + 16 = 82.
			int txtHeight2 = (int) Math.ceil(rect2.height() + yPadding * 2 * density);
			xy[IDX_Y] = (int) Math.ceil(txtHeight2 + yMargin * density + xy[IDX_Y]);

			// 加载二级节点数据
			List<CommonSelect> secondCategory = commonBiz.getSecondCategory(oneCategroys.get(j).getKey());
			// A category with no children shows only its header.
			if (secondCategory == null || secondCategory.size() <= 0)
				continue;

			for(int i=0;i<secondCategory.size();i++){
				//随机选择颜色
				final String keyword = secondCategory.get(i).getValue();

				int ranColor = colorBG[random.nextInt(colorBG.length)];


				final TextView textView=new TextView(getContext());
				textView.setPadding(xPadding, yPadding, xPadding, yPadding);

				// The cast requires the context to be a HobbyActivity. The flag stored on the item
				// is what updateView later reads.
				boolean containSelected = ((HobbyActivity)context).containSelected(secondCategory.get(i).getKey());
				secondCategory.get(i).setSelect(containSelected);

				if (containSelected)
					textView.setBackgroundColor(0xff999999);
				else
					textView.setBackgroundColor(ranColor);

				// The tag carries the item so the click listener and updateView can identify it.
				textView.setTag(secondCategory.get(i));
				textView.setText(keyword);
				textView.setOnClickListener(itemClickListener);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
				textView.setShadowLayer(1f,1f,1f,0xdd696969);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				final Paint paint=textView.getPaint();
				final Rect rect=new Rect();
				paint.getTextBounds(keyword, 0, keyword.length(), rect);

				// Example: bounds width 80 at density 2 gives 80 + 40 = 120 px.
				int txtWidth=(int) Math.ceil(rect.width()+xPadding*2*density);
				int txtHeight=(int)Math.ceil(rect.height()+yPadding*2*density);

				// 测算标签在当前行是否放得下，放不下则换行
				if(xy[IDX_X]+txtWidth+xMargin*density>width){
					xy[IDX_Y]=(int) Math.ceil(txtHeight+yMargin*density+xy[IDX_Y]);
					xy[IDX_X]=(int) Math.ceil(xMargin*density);
				}

				final LayoutParams layParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layParams.gravity = Gravity.TOP | Gravity.LEFT;
				layParams.leftMargin = xy[IDX_X];
				layParams.topMargin = xy[IDX_Y];
				this.addView(textView, layParams);

				allTextView.add(textView);
				// Parallel to allTextView by index. The colour is stored as a string and parsed
				// back in updateView.
				textViewBG.add(String.valueOf(ranColor));

				// Advances by the tag width only, so tags in a row sit edge to edge.
				xy[IDX_X] += txtWidth;
				// After the last child the cursor starts a fresh row, and height records the
				// content bottom that getMHeight returns.
				if(i==secondCategory.size()-1){
					xy[IDX_X]=(int) (xMargin*density);
					xy[IDX_Y]=(int) Math.ceil(txtHeight+yMargin*density+xy[IDX_Y]);
					height = xy[IDX_Y];
				}
			}
		}
		return true;
	}
	  
	/**
	 * 根据选择状态显示颜色
	 * @param category
	 * @param v
	 */
	public void updateView(CommonSelect category,View v){

	   // Needs show to have run so that allTextView is set. The colour is applied to v, not to the
	   // matched list entry.
	   if(category.isSelect()){
		   v.setBackgroundColor(0xff999999);
		 return;
		}

	  for(int i=0;i<allTextView.size();i++){
	  CommonSelect category2=(CommonSelect)allTextView.get(i).getTag();
	   if(category.getKey().equals(category2.getKey())){
		  v.setBackgroundColor(StringUtils.toInt(textViewBG.get(i)));
		   break;
		  }
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@Override
    public void onGlobalLayout() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wmManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(metric);
	    this.density=metric.density;	
		
		int tmpW=this.getWidth();
		int tmpH=this.getHeight();
		// Only a width change triggers show, which still does nothing unless enableShow is set.
		if(this.width!=tmpW){
		   this.width=tmpW;
		   this.height=tmpH;		   
		   show();
		}
	}

	/**
	 * 清空数据
	 */
	public void rubAllViews(){
	   // Category data stays, so a later go2Show redraws it.
	   this.removeAllViews();
	}

    // 点击标签
	public void setOnItemClickListener(OnClickListener listener) {
		// Call this before show, because the listener is attached when each tag is created.
		this.itemClickListener=listener;		
	}
	
	
}
