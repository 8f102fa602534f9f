/*
 * Callback interface notified with an int identifying the switched view.
 */
package cn.melnotec.app.view;

/**
 * 视图切换监听
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
