/*
 * Mirrors a ViewPager in a scrollable tab row. setViewPager installs the inner PageListener on the
 * pager and builds one TextView per adapter page in tabsContainer. As the pager scrolls,
 * PageListener stores the left page and its fraction in currentPosition and currentPositionOffset;
 * onDraw uses them to slide the indicator between tabs, and the row is scrolled to keep that tab
 * in view. On selection it sets selectedPosition, which colours the tab text, toggles the
 * swipe-back gesture and forwards the index to the delegate. Tab building and tab clicks use
 * pager, so setViewPager must run first.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 与ViewPager联动的标签栏：标签取自适配器的页面标题，点击标签切换页面，
 * 当前标签下方显示指示条；只有第一页时允许右滑返回
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 页面切换回调
	 */
	public interface PageChangeListener {
		/**
		 * Receives the settled page index: once on registration if a pager is bound, then on every
		 * selection.
		 */
		public void pageChangeListener(int position);
	}

	/**
	 * The single internal listener installed on the bound pager. Because
	 * ViewPager.setOnPageChangeListener holds only one listener, any listener set on the pager
	 * earlier is replaced; outside code should register through setPageChangeListener here
	 * instead.
	 */
	private final PageListener pageListener = new PageListener();
	private PageChangeListener delegatePageListener;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * May be null; it is only touched through updateSwipeBack.
	 */
	private SwipeBackLayout swipeBackLayout;

	private int tabCount;
	/**
	 * The left-hand page of the current scroll, which can differ from selectedPosition mid-drag;
	 * together with currentPositionOffset, a fraction from 0 to 1, it places the indicator.
	 */
	private int currentPosition = 0;
	/**
	 * The settled page from onPageSelected; only this value decides the highlighted text colour.
	 */
	private int selectedPosition = 0;
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	/** 指示条、下划线、分隔线颜色 */
	private int indicatorColor = 0xFF2E8BD8;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/** 标签文字颜色 */
	private int tabTextColor = 0xFF333333;
	/** 标签是否平分整个宽度 */
	private boolean shouldExpand = true;

	/** 以下尺寸单位为px，构造时由dp换算 */
	private int scrollOffset = 52;
	private int indicatorHeight = 3;
	private int underlineHeight = 1;
	private int dividerPadding = 12;
	private int tabPadding = 12;
	private int dividerWidth = 1;
	/** 标签文字大小，单位sp */
	private int tabTextSize = 14;

	/**
	 * The last value passed to scrollTo, so repeated scroll callbacks with the same target skip
	 * the call.
	 */
	private int lastScrollX = 0;
	private int tabBackgroundResId = R.drawable.background_tab;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport lets tabsContainer stretch to the strip's width so weighted tabs can split
		// it. setWillNotDraw(false) is needed for onDraw to run on this ViewGroup at all.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The defaults are converted to pixels before the attributes are read, because
		// getDimensionPixelSize already returns pixels and would otherwise be scaled twice; e.g.
		// 52 dp becomes 156 px at density 3.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);

		// 布局中可用psts*属性修改外观
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// dividerWidth has no attribute, so its converted default is final and is only applied
		// here.
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * 绑定ViewPager
	 *
	 * @param pager          已设置适配器的ViewPager
	 * @param swipeBackLayout 页面的右滑返回布局，只在第一页时允许右滑返回；可为null
	 */
	public void setViewPager(ViewPager pager, SwipeBackLayout swipeBackLayout) {
		// Precondition: the pager already has an adapter, because notifyDataSetChanged reads its
		// count immediately.
		this.pager = pager;
		this.swipeBackLayout = swipeBackLayout;
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 设置页面切换回调；已绑定ViewPager时先告诉它正显示的页面
	 */
	public void setPageChangeListener(PageChangeListener listener) {
		this.delegatePageListener = listener;
		if (pager != null && listener != null) {
			// Lets a listener registered late sync with the page already showing.
			listener.pageChangeListener(pager.getCurrentItem());
		}
	}

	/**
	 * 设置标签文字大小，单位sp
	 */
	public void setTextSize(int textSizeSp) {
		this.tabTextSize = textSizeSp;
		// Applies at once to existing tabs; tabs built later get the size because the rebuild also
		// runs updateTabStyles.
		updateTabStyles();
	}

	/**
	 * 按适配器的页面标题重建标签
	 */
	private void notifyDataSetChanged() {
		// Rebuilds from scratch, so calling this again after the adapter changes leaves no stale
		// tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		// Both positions start at the pager's current item, so the text colour and the indicator
		// agree before any scroll happens.
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		updateTabStyles();
		updateSwipeBack(selectedPosition);
		// Tab left edges are 0 until the tabs are laid out, so scrolling to the current tab waits
		// for the first global layout and then unregisters so it runs only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; the styling follows when PageListener.onPageSelected runs.
				pager.setCurrentItem(position);
			}
		});
		LinearLayout.LayoutParams params;
		// Width 0 with weight 1 gives every tab an equal share; otherwise each tab is as wide as
		// its text plus padding, and the row can scroll.
		if (shouldExpand) {
			params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		} else {
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		tabsContainer.addView(tab, position, params);
	}

	/**
	 * 设置标签的背景、边距、文字大小和颜色，当前标签文字用指示条颜色
	 */
	private void updateTabStyles() {
		// The bottom padding adds indicatorHeight so the text sits above the indicator; e.g.
		// tabPadding 36 gives 18 on top and 18 plus the indicator below.
		int vertical = tabPadding / 2;
		for (int i = 0; i < tabCount; i++) {
			// Assumes tabsContainer holds exactly tabCount TextViews, which only
			// notifyDataSetChanged builds.
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setPadding(tabPadding, vertical, tabPadding, vertical + indicatorHeight);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
			tab.setTextColor(i == selectedPosition ? indicatorColor : tabTextColor);
			tab.setSelected(i == selectedPosition);
		}
	}

	/**
	 * 只有第一页时允许右滑返回，避免与ViewPager的滑动冲突
	 */
	private void updateSwipeBack(int position) {
		if (swipeBackLayout != null) {
			swipeBackLayout.setEnableGesture(position == 0);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Out-of-range indexes, including any call made before tabs exist, do nothing.
		if (tabCount == 0 || position < 0 || position >= tabCount) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Every tab except an unscrolled first one is kept scrollOffset from the left edge: a tab
		// at left 600 with scrollOffset 156 scrolls to 444, while tab 0 at offset 0 stays at 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing in the layout editor, when there are no tabs, or when currentPosition is
		// out of range after the tab count shrank.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
			return;
		}
		final int height = getHeight();

		// 指示条，滑动时在当前和下一个标签之间过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// A linear blend toward the next tab: offset 0.25 between tabs spanning 0..200 and
			// 200..400 puts the indicator at 50..250.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 下划线
		rectPaint.setColor(underlineColor);
		// Spans tabsContainer's full width, which is wider than the visible strip when the tabs
		// scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 标签之间的分隔线
		dividerPaint.setColor(dividerColor);
		// One divider per gap, tabCount - 1 in all, inset by dividerPadding at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Ignores callbacks for pages beyond the built tabs, e.g. from an adapter that grew
			// without a rebuild.
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The pixel offset is the fraction of the current tab's width: 0.5 of a 200 px tab
			// gives 100, so the row tracks the drag.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, aligns the row to the settled page with no partial offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			// Clearing the offset snaps the indicator to the selected tab until the next
			// onPageScrolled call.
			currentPositionOffset = 0f;
			updateTabStyles();
			updateSwipeBack(position);
			invalidate();
			if (delegatePageListener != null) {
				// The delegate is called last, after the styles and the swipe-back state already
				// reflect the new page.
				delegatePageListener.pageChangeListener(position);
			}
		}
	}
}
