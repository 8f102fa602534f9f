package cn.melnotec.app.view;

/**
 * 引导页翻页监听
 */
public interface PageChangeListener {
	/**
	 * 切换到某一页后回调
	 *
	 * @param curpage 当前页，从0开始
	 */
	public void onPageSelected(int curpage);
}
