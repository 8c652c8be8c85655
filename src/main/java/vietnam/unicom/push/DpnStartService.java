/*
 * Fetches pending push messages and turns them into notifications. On each start, if a connected
 * network exists, a background thread sends a request over the shared socket from CommonActivity;
 * the request carries the device id and the package name. A Handler takes the reply, parses it
 * with PullXmlUtil into records, raises one notification per record through Notifier, and then
 * stops the service.
 */
package vietnam.unicom.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.mina.MinaClient;
import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.PullXmlUtil;

/**
 * 
 * @ClassName: DpnStartService
 * @Description: 推送消息发送服务
 *
 */
public class DpnStartService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// startServices runs on every onStart call, so each alarm firing sends a fresh request.
		startServices(intent);
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 
	 * @Title: startServices
	 * @Description: 启动推送服务
	 * @param @param intent
	 * @return void
	 * @throws
	 */
	public void startServices(Intent intent) {
		if (isNetworkAvailable(getApplicationContext())) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceIdef = telephonyManager.getDeviceId();
			final String deviceUrl = getApplication().getPackageName();
			// Created on the thread that calls onStart, so handleMessage runs on that thread; it
			// is passed to SendReq as the target for the reply.
			final Handler pushmsgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					List<Map<String, Object>> dataList = getMinaDataList(msg);
					if (!CommonActivity.isListEmpty(dataList) && dataList.size() > 0) {
						for (int i = 0; i < dataList.size(); i++) {
							Map<String, Object> map = dataList.get(i);
							if (map != null) {
								String notificationTitle = (String) map.get("pushinfotitle");
								String notificationMessage = (String) map.get("pushinfoContent");
								String detailflag = (String) map.get("detailflag");
								String idObjtype = (String) map.get("idObjtype");
								String idObject = (String) map.get("idObject");
								// Each non-null record becomes its own notification built from
								// five string fields; a missing key passes null.
								Notifier notifier = new Notifier(getApplicationContext());
								notifier.notify(notificationTitle, notificationMessage, detailflag, idObjtype,
										idObject);
							}
						}
					}
					// 停止服务
					stopSelf();
					super.handleMessage(msg);
				}
			};
			// The request runs off the calling thread, so onStart returns before the socket
			// exchange.
			new Thread() {
				@Override
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getParam("deviceidef", deviceIdef));
					listparam.add(getParam("deviceurl", deviceUrl));
					conMinaServer2("PushInfo", "storePushInfo", listparam, pushmsgHandle);
				}
			}.start();
		}
	}

	protected KeyValueBean getParam(String key, String value) {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey(key);
		kvBean.setValue(value);
		return kvBean;
	}

	/**
	 * Reads recData and tag from the message. Without recData the result is null; otherwise the
	 * parse uses the lowercased tag, the image field names and the image URL prefix from
	 * resources.
	 */
	private List<Map<String, Object>> getMinaDataList(Message msg) {
		Bundle bundleData = msg.getData();
		String dataStr = bundleData.getString("recData");
		List<Map<String, Object>> list;
		if (dataStr == null) {
			list = null;
		} else {
			String tag = bundleData.getString("tag");
			String[] imgArray = getResources().getStringArray(R.array.imgFieldName);
			list = PullXmlUtil.getXmlForList(dataStr, tag.toLowerCase(), imgArray, getResources().getString(
					R.string.imgUrl));
		}
		return list;
	}

	protected void conMinaServer2(String serviceName, String methodName, List<KeyValueBean> paramList, Handler msgHandle) {
		// Builds the request as &-separated parts, with each parameter written key!value. Here it
		// becomes PushInfo&storePushInfo&deviceidef!ID&deviceurl!PKG&iduser!, and iduser is always
		// empty.
		String message = serviceName + "&" + methodName;
		if (paramList != null && paramList.size() > 0) {
			for (KeyValueBean kvb : paramList) {
				message += "&" + kvb.getKey() + "!" + kvb.getValue();
			}
		}
		message += "&iduser" + "!";
		MinaClient gConn = CommonActivity.getSocketConn();
		// Without a shared connection the request is dropped and the handler gets no message.
		if (gConn != null) {
			gConn.SendReq(DpnStartService.this, message, msgHandle, null);
		}
	}

	protected boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// True only when an active network exists and is connected; roaming does not change the
		// result.
		return info == null || !info.isConnected() ? false : info.isRoaming() ? true : true;
	}
}
