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
			// 启动下次动作
			long t1 = System.currentTimeMillis();
			// The next run is posted before onTick, then the sleep pads the run to one interval;
			// the sleep blocks the handler's thread.
			owner.scheduleNext();

			// 运行动作
			owner.onTick();
			
			// 动作执行时间小于周期时长, 需要延时等待
			long t2 = System.currentTimeMillis();
			// When GlobalStore reports not running, nothing is posted and the loop stops without
			// calling onStop.
			if (t2 - t1 < owner.interval) {
				try {
					Thread.sleep(owner.interval - (t2 - t1));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
