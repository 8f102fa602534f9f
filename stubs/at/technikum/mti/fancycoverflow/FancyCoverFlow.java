/*
 * Stand-in for FancyCoverFlow's FancyCoverFlow: a plain horizontal gallery (android.widget.Gallery,
 * whose unselected alpha and spacing it uses) that keeps the cover-flow effect settings
 * (saturation, scale, rotation, scale-down gravity, action distance) without drawing them.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/** 未选中项的饱和度 */
	private float unselectedSaturation;
	/** 未选中项的缩放比例 */
	private float unselectedScale;
	/** 最大旋转角度 */
	private int maxRotation;
	/** 缩小时的对齐位置（0 顶部，1 底部） */
	private float scaleDownGravity;
	/** 效果作用的距离 */
	private int actionDistance;

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}
}
