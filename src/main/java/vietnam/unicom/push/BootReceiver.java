/*
 * On each broadcast it receives, schedules a repeating wakeup alarm that starts DpnStartService at
 * once and then every ten minutes of elapsed time; any exception is shown as a toast.
 */
package vietnam.unicom.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 
 * @ClassName: BootReceiver
 * @Description: 开机启动接收器
 *
 */
public class BootReceiver extends BroadcastReceiver {
	private PendingIntent mAlarmSender;
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// 隔一定时间检查是否有推送通知信息给用户
			mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, DpnStartService.class), 0);
			long firstTime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Schedule the alarm!
			am.cancel(mAlarmSender);
			// The cancel just above replaces any earlier schedule for this same PendingIntent, so
			// repeated broadcasts do not add alarms; the interval 10 * 60000 ms is ten minutes.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10 * 60000, mAlarmSender);
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		}

	}
}
