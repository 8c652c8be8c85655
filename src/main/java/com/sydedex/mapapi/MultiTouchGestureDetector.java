package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * <li>说明: 多点触屏监听抽像类
 */
public abstract class MultiTouchGestureDetector {
	
	/**
	 * 创建MultiTouchGestureDetector
	 * @param context 上下文
	 * @param listener 触屏响应事件接口
	 * @return 返回MultiTouchGestureDetector实例
	 */
	public static MultiTouchGestureDetector newInstance(Context context, OnGestureListener listener) {
		// The context argument is not used; every detector is the reflective implementation, so on
		// devices without getX(int) it handles nothing.
		MultiTouchGestureDetector detector = new ReflectiveMultiTouchDetector();
		detector.listener = listener;
		
		return detector;
	}
	
	/** 
	 * 是否多点触屏
	 * @return
	 */
	public boolean isMultiTouch() {
		return multiTouch;
	}
	
	final class Quad {
		float top, right, bottom, left;
	}
	
	OnGestureListener listener; // 手势触发事件接口
	
	/**
	 * Only the reflective subclass changes mode; 0 when no gesture is active, 1 while dragging one
	 * finger, 2 while pinching.
	 */
	int mode = 0;           //触摸模式, 0:无触摸, 1:单点触摸, 2:多点触摸
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
    PointF downPoint = new PointF(); // down点, 用来计算单点触摸的拖动
    PointF scaleCenter = new PointF(); // 多点触摸的缩放中心点
    PointF currentCenter = new PointF();
    /**
     * Finger distance when the pinch began; a pinch starts only if this exceeds 10 pixels, so the
     * ratio never divides by a tiny span.
     */
    float startSpan = 1f;
    float scale = 1f;
    
    boolean multiTouch = false;
    
    /**
     * 手势触发事件响应接口
     */
    public interface OnGestureListener {
    	/**
    	 * 单点拖屏事件
    	 * 
    	 * @param dx x方向的移动距离
    	 * @param dy y方向的移动距离
    	 * @return true事件被处理, false事件没处理
    	 */
		boolean onDrag(float dx, float dy);
		/**
		 * Matrix variants receive the accumulated transform since the gesture began, while the
		 * float variants receive per-event deltas or ratios.
		 */
		boolean onDrag(Matrix m);
		/**
		 * 多点拖屏事件开始
		 * @param center
		 * @return
		 */
		boolean startScale(PointF center);
		
		/**
		 * 多点事件缩放中
		 * @param scale
		 * @return
		 */
		boolean onScale(float scale);
		boolean onScale(Matrix m);
		/**
		 * 多点触屏事件结束
		 * @param scale
		 * @param center
		 * @return
		 */
		boolean endScale(float scale, PointF center);
	}
	
	/**
	 * 处理触屏事件
	 * @param ev 手势事件
	 * @return
	 */
    public abstract boolean onTouchEvent(MotionEvent ev);
}
