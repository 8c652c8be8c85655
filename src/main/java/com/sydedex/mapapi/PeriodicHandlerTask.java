package com.sydedex.mapapi;

import android.os.Handler;

/**
 * <li>说明: 可周期运行, 并可设置运行周期和时间长度
 */
abstract class PeriodicHandlerTask {
	// 任务的总运行时长和运行周期
	protected int duration, interval;
	
	Handler handler = null;
	int elapsed = 0;
	boolean running = false;
	private Runnable loopTask = new LoopRunnable(this);
	
	/**
	 * <li>说明: 构造函数
	 * @param duration 任务总运行时间
	 * @param interval 任务每次执行周期
	 */
	public PeriodicHandlerTask(int duration, int interval) {
		this.duration = duration;
		this.interval = interval;
	}
	
	/**
	 * <li>说明: 启动定时任务
	 */
	public final void start() {
		// 从第一次调用start()开始
		if (!running) {
			// The Handler binds to the calling thread's Looper, so start must be called on a
			// thread that has one.
			handler = new Handler();
			running = true;
			elapsed = 0;
			scheduleNext();
		}
	}

	/**
	 * <li>说明: 停止定时任务
	 */
	public final void stop() {
		running = false;
		// Runs the loop once synchronously so it sees running false, unregisters and calls onStop;
		// a task that has ended or never started has no handler and nothing to stop.
		if (handler != null) {
			loopTask.run();
		}
	}
	
	/**
	 * <li>说明: 判断任务是否运行中
	 * @return 运行中, true
	 */
	public final boolean isRunning() {
		return running;
	}
	
	/**
	 * <li>说明: 安排下一次任务执行
	 */
	protected final void scheduleNext() {
		handler.post(loopTask);
	}
	
	// 直接子类实现
	protected abstract void onTick();
	protected abstract void onStop();
}
