package com.sydedex.mapapi;

/**
 * <li>说明: 循环运行的内部类
 */
final class LoopRunnable implements Runnable {

	/**
	 * 对外部类的引用
	 */
	private PeriodicHandlerTask owner;

	/**
	 * <li>说明: 构造函数
	 * @param owner 外部类引用
	 */
	LoopRunnable(PeriodicHandlerTask owner) {
		this.owner = owner;
	}

	/**
	 * <li>说明: run方法
	 */
	public final void run() {
		// elapsed grows before the check, so with duration 1000 and interval 100 ticks stop once
		// elapsed reaches 1100.
		owner.elapsed += owner.interval;
		// duration == -1表示任意时长, 直到任务被手动停止
		if (owner.duration != -1 && owner.elapsed > owner.duration) {
			owner.running = false;
		}
		
		if (!owner.isRunning()) {
			owner.handler.removeCallbacks(this);
			owner.handler = null;
			owner.onStop();
		}
		else if (GlobalStore.issIsRuning() == true) {
			// 启动下次动作: the next run is posted one interval after this one starts, so the
			// handler's thread is free in between.
			owner.handler.postDelayed(this, owner.interval);

			// 运行动作
			owner.onTick();
		}
		// When GlobalStore reports not running, nothing is posted and the loop stops without
		// calling onStop.
	}
}
