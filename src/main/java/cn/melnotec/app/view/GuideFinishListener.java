package cn.melnotec.app.view;

/**
 * 引导页结束监听
 */
public interface GuideFinishListener {
	/**
	 * 在最后一页继续向左滑动时回调，引导结束
	 */
	public void onGuideFinished();
}
