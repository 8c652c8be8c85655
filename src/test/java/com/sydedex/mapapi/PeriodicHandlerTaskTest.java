/*
 * Checks PeriodicHandlerTask on Robolectric's main looper. Counting records its ticks and its
 * stops, and stops itself at the second tick. One test sees the first tick come at once without
 * holding the looper, the second come one interval later, and exactly one onStop. The other checks
 * that stop does nothing before start and after the task has ended.
 */
package com.sydedex.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's periodic task, run on the main looper as the map runs it. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicHandlerTaskTest {
	private static class Counting extends PeriodicHandlerTask {
		/**
		 * Counters the tests' asserts read.
		 */
		int ticks, stops;

		Counting(int duration, int interval) {
			super(duration, interval);
		}

		@Override
		protected void onTick() {
			ticks++;
			if (ticks == 2) {
				stop();
			}
		}

		@Override
		protected void onStop() {
			stops++;
		}
	}

	@Test
	public void ticksOncePerIntervalWithoutHoldingTheLooper() {
		// Ticks every 2000 ms.
		Counting task = new Counting(-1, 2000);
		task.start();
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		// The idle must return well under one interval, so the task schedules its next tick
		// instead of sleeping on the looper.
		assertTrue(System.currentTimeMillis() - before < 1000);
		assertEquals(1, task.ticks);

		// Advancing the clock by one interval brings the second tick, which stops the task from
		// inside onTick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(2, task.ticks);
		assertFalse(task.isRunning());
		assertEquals(1, task.stops);
	}

	@Test
	public void stoppingATaskThatIsNotRunningDoesNothing() {
		Counting never = new Counting(1000, 100);
		never.stop();
		assertEquals(0, never.stops);

		// Duration equal to the interval: after 300 ms the task has ended and onStop has run once.
		Counting ended = new Counting(100, 100);
		ended.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, ended.stops);
		ended.stop();
		assertEquals(1, ended.stops);
	}
}
