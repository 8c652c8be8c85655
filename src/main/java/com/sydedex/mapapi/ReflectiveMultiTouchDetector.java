/*
 * Turns raw MotionEvents into drag and pinch-zoom callbacks on the listener, reading each pointer
 * through getX(int)/getY(int) looked up by reflection. The first event checks once whether those
 * methods exist, and static fields share that answer with every instance; without them every event
 * returns false. ACTION_DOWN starts a one-pointer drag (mode 1), and a second pointer more than 10
 * px away starts a scale (mode 2). ACTION_MOVE reports deltas or the span ratio, and pointer-up or
 * up ends the gesture; the result of every listener call is OR-ed into the return value.
 */
package com.sydedex.mapapi;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectiveMultiTouchDetector extends MultiTouchGestureDetector {
	private float lastX, lastY, lastFocusX, lastFocusY;
	
	public final boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// 仅在第一次调用时, 判断是否可使用反射API
		if (!reflectionChecked){
			// Set before the lookup so a failed lookup is never retried; a missing method throws
			// NoSuchMethodException, which is caught below and leaves reflection unavailable.
			reflectionChecked = true;
			try {
				getXMethod =  ev.getClass().getMethod("getX", int.class);
				getYMethod =  ev.getClass().getMethod("getY", int.class);
				if(getXMethod != null && getYMethod != null) {
					reflectionAvailable = true;
				}
			}catch (Exception e) {
			};
			
		}
		
		if (!reflectionAvailable) {
			// 不支持多点触摸时不处理事件
			return false;
		}
		else {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				savedMatrix.set(matrix);
				downPoint.set(lastX, lastY);
				mode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpan = spacing(ev);
				// Spans of 10 or less are ignored, so two nearly coincident pointers never enter
				// scale mode.
				if (startSpan > 10f) {
					matrix.reset();
					savedMatrix.reset();
					savedMatrix.set(matrix);
					computeMidPoint(scaleCenter, ev);
					mode = 2;
					multiTouch = true;
					handled |= listener.startScale(downPoint);
					//记录上一次触控的点
					lastFocusX = scaleCenter.x;
					lastFocusY = scaleCenter.y;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (multiTouch) {
					multiTouch = false;
					handled |= listener.endScale(scale, scaleCenter);
					mode = 0;
				}
				break;
			case MotionEvent.ACTION_UP:
				multiTouch = false;
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					float newx = ev.getX();
					float newy = ev.getY();
					matrix.set(savedMatrix);
					matrix.postTranslate(ev.getX() - downPoint.x, ev.getY() - downPoint.y);
 					// Reports the move since the previous event, while the matrix holds the whole
 					// offset from the down point: a down at (50,50), then moves to (60,55) and
 					// (70,58), give deltas (10,5) and (10,3) and a final translation of (20,8).
 					handled |= listener.onDrag(newx - lastX, newy - lastY); // 单点拖屏
					lastX = newx;
					lastY = newy;
					handled |= listener.onDrag(matrix);
				}
				else if (mode == 2) {
					float newSpan = spacing(ev);
					if (newSpan > 10f) {
						matrix.set(savedMatrix);
						// Ratio to the span at pointer-down: 200 px growing to 300 px gives 1.5,
						// and shrinking to 80 px gives 0.4, which is raised to 0.5 below.
						scale = newSpan / startSpan;
						if(scale < 0.5f){
							scale = 0.5f;
							// 缩放比例低于0.5时固定为0.5, 并按中心点的移动拖动地图
							computeMidPoint(currentCenter, ev);

							handled |= listener.onDrag(currentCenter.x - lastFocusX, currentCenter.y - lastFocusY);
							lastFocusX =  currentCenter.x;
							lastFocusY =  currentCenter.y;
							
						}
						else if(scale > 2f){
							// Above 2 the scale is kept as computed, but the movement of the
							// center is still reported as a drag.
							computeMidPoint(currentCenter, ev);

							handled |= listener.onDrag(currentCenter.x - lastFocusX, currentCenter.y - lastFocusY);
							lastFocusX =  currentCenter.x;
							lastFocusY =  currentCenter.y;
						}
						matrix.postScale(scale,
								scale, scaleCenter.x, scaleCenter.y);
						
						handled |= listener.onScale(scale);
						handled |= listener.onScale(matrix);

					}
				}
				break;
			default:
				break;
			}

		}

		return handled;
	}
	
	private static Method getXMethod;
	private static Method getYMethod;
	static boolean reflectionChecked = false;
	static boolean reflectionAvailable = false;
	
	/**
	 * Distance between pointers 0 and 1, so pointers at (100,100) and (400,500) give 500; a
	 * coordinate whose reflective call fails stays 0.
	 */
	private static float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		try {
			x = (Float)getXMethod.invoke(event, 0) -(Float)getXMethod.invoke(event, 1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		try {
			y = (Float)getYMethod.invoke(event, 0) - (Float)getYMethod.invoke(event, 1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes the average of pointers 0 and 1 into current, which gives (250,300) for the two
	 * points above.
	 */
	private static void computeMidPoint(PointF current, MotionEvent event) {
		float x = 0;
		float y = 0;
		try {
			x = (Float)getXMethod.invoke(event, 0) + (Float)getXMethod.invoke(event, 1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		try {
			y = (Float)getYMethod.invoke(event, 0) + (Float)getYMethod.invoke(event, 1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		current.set(x / 2, y / 2);
	}
}
