/*
 * Splash screen that, when created, clears the shared MinaClient connection list and schedules the
 * move to MainActivity after one second. It also registers the device with a push server once per
 * app version and sets a repeating alarm that starts DpnStartService. Registration runs addDevice
 * on a worker thread. The device id is written to the DEVICE preferences, under a key tied to the
 * version name, only after addDevice returns true, so a failed attempt is tried again on a later
 * launch.
 */
package vietnam.unicom.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import vietnam.unicom.mina.MinaClient;
import vietnam.unicom.push.DpnStartService;

public class WelcomeActivity extends CommonActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_page);
		
		//清空连接
		synchronized(MinaClient.connections){
			// The clear holds the list's monitor, matching any other code that synchronizes on the
			// same list.
			MinaClient.connections.clear();
		}
		
		// The Handler is created on the UI thread, so after 1000 ms MainActivity starts with a
		// fade and this screen finishes, whatever the registration thread is still doing.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
				WelcomeActivity.this.finish();
			}
		},1000);
		
		try{
			SharedPreferences settings = getSharedPreferences("DEVICE", MODE_PRIVATE);
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// The key is "DEVICE_ID" plus versionName, so a new version name finds no stored value
			// and registers again.
			String storedDeviceId = settings.getString("DEVICE_ID"+info.versionName, "");
			
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if("".equals(storedDeviceId)){	//表示该用户第一次使用该版本的程序
				// Registered on a worker thread, and stored as registered only when the server took it
				new Thread(){
					public void run(){
						//添加到推送服务器
						if(addDevice(telephonyManager.getDeviceId(),getApplicationContext().getPackageName())){
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("DEVICE_ID"+info.versionName, telephonyManager.getDeviceId());
							editor.commit();
						}
					}
				}.start();
			}
			
			Intent alarmIntent = new Intent(this, DpnStartService.class);
	        // The same service intent and request code 0 give a matching PendingIntent on every
	        // launch, which lets the cancel below remove the earlier schedule.
	        PendingIntent mAlarmSender = PendingIntent.getService(this, 0, alarmIntent, 0);
	        //立即启动，之后每10分钟轮询一次
	        long firstime = SystemClock.elapsedRealtime();
	        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	        //取消上次的任务
	        am.cancel(mAlarmSender);
	        // 10 * 60 * 1000 is 600,000 ms, so the service runs every 10 minutes of elapsed time,
	        // waking the device, with the first run right away.
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 10 * 60 * 1000, mAlarmSender);
		}catch(Exception e){
			// Any failure in this block is only shown as a toast, and the move to MainActivity
			// posted above still happens.
			Toast.makeText(WelcomeActivity.this, e.toString(),
					Toast.LENGTH_SHORT).show();	
		}
	}
	
	@SuppressWarnings("static-access")
	public boolean addDevice(String deviceIdef,String deviceUrl){
		TelephonyManager tm = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		if(tm!=null){
			HttpPost httpRequest = new HttpPost(getResources().getString(R.string.dpnManagerUrl));
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_idef", deviceIdef));
			params.add(new BasicNameValuePair("device_url", deviceUrl));
			String softwarename = getResources().getString(R.string.app_name);
			params.add(new BasicNameValuePair("softwarename", softwarename));
	        
	        try {   
	            HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");   
	            httpRequest.setEntity(httpentity);   
	            HttpClient httpClient = new DefaultHttpClient();   
	            HttpResponse httpResponse = httpClient.execute(httpRequest);   
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {   
	                // The response body is read and thrown away; only a 200 reply counts as registered.
	                EntityUtils.toString(httpResponse.getEntity(), "utf-8");   
	                return true;
	            }   
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        }   
		}		
		return false;
	}
}
