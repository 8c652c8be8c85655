/*
 * Base activity that holds shared state and helpers for the screens extending it. On creation it
 * resolves the server address on a worker thread, adds itself to a static activity list, and
 * restores a saved login and access token from local XML files. Requests go through conMinaServer:
 * it first replays any cached XML for the same method and parameters to the caller's handler, then
 * builds an ampersand-separated message and sends it over one static MinaClient that initConn
 * creates or replaces. Handlers parse the reply with getMinaDataList or getMinaDataStr, using the
 * "recData" and "tag" entries stored in the message bundle. The login fields and the Tencent
 * object are static, so every instance shares them.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

import vietnam.unicom.async.ImageDownloadTask;
import vietnam.unicom.async.ListAppAdapter;
import vietnam.unicom.mina.MinaClient;
import vietnam.unicom.mina.MinaSession;
import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.PullXmlUtil;

public class CommonActivity extends LocationActivity {

	/**
	 * Single connection shared by all instances. It stays null until the first request, and
	 * initConn replaces it once it reports that it is no longer connected.
	 */
	private static MinaClient globalConn = null;
	/**
	 * Set by showPD, which makes a new dialog on each call. hidePD and the share handler dismiss
	 * it, so showPD must run before either of them.
	 */
	protected ProgressDialog progress;
	/**
	 * Loaded from resources in onCreate and sent as the "idcity" request parameter. setIdcity can
	 * override it for this instance only.
	 */
	private String idcity;
	private String idlangid;
	/**
	 * Each instance is added in onCreate. exitApp finishes every activity in this list.
	 */
	protected static List<Activity> activityList = new ArrayList<Activity>();
	// tencent
	public static String QQ_APPID = "YOUR_QQ_APP_ID";// 建立帐号时的appid名称
	public static String QQ_APPKEY = "YOUR_QQ_APP_KEY";

	/**
	 * An empty value or "0" counts as logged out (see isLoggedin). The value is appended to every
	 * request message as the iduser parameter.
	 */
	public static String userId = "";
	public static String qqNiceName = "";// qq昵称
	public static String openId = "";
	public static String accessToken = "";
	public static String userEmail = "";
	public static boolean networkIsBusyFlag = false;// 标识server没取得结果，是否是被繁忙
	public static Object lock = new Object();

	public static MinaClient getSocketConn(){
		return globalConn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Turning off the IPv6 preference makes the lookup below return an IPv4 address, which is
		 // the only form the dotted-quad check accepts.
		 System.gc();
		System.setProperty("java.net.preferIPv6Addresses", "false");// 优先以ipv4方式访问服务器

		idlangid = getResources().getString(R.string.idlangid);
		idcity = getResources().getString(R.string.idcity);
		// 如果ip地址没取得就别处进行取得
		if (MinaSession.serverIP == null) {
			// The name lookup runs on a worker thread. serverIP is set only when the canonical
			// host name is four dot-separated groups of one to three digits. Any other form leaves
			// it unchanged.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String ipStr = InetAddress
								.getByName(
										getResources().getString(
												R.string.inetSocketAddress))
								.getCanonicalHostName();
						// check !
						Pattern pattern = Pattern
								.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");

						Matcher matcher = pattern.matcher(ipStr);
						if (matcher.matches()) {
							MinaSession.serverIP = ipStr;
						}

					} catch (UnknownHostException e) {
						// Clearing it on failure makes the next onCreate try the lookup again.
						MinaSession.serverIP = null;
					}
				}
			});
			t.start();
		}

		// 初始化活动中list
		synchronized (activityList) {
			activityList.add(this);
		}
		
		
		// When no user is in memory, the login is restored from the cached "usercookie" XML.
		// Either the email or the nickname is kept, never both: an empty email means the saved
		// login was a QQ login.
		if(!isLoggedin()){
			String userstr = readXmlFile(("usercookie"));
			userId = filterNull(getSingleValueFromResponse(userstr, "userid"));
			if(!isEmpty(userId)){
				String usernicename = filterNull(getSingleValueFromResponse(userstr, "usernicename"));
				String useremail = filterNull(getSingleValueFromResponse(userstr, "useremail"));
				String openid = filterNull(getSingleValueFromResponse(userstr, "openid"));
				
				if(isEmpty(useremail)){
					qqNiceName = usernicename;
					userEmail = "";
				}else{
					userEmail = useremail;
					qqNiceName ="";
				}
				openId = openid;
				//need to check aceess token if qq login
				
				String token = reloadQQToken();
				if(!isEmpty(token)){
					accessToken = token;
					if (mTencent == null) {
						mTencent = Tencent.createInstance(QQ_APPID,
								this.getApplicationContext());
					}
					mTencent.setOpenId(openid);
					// The expiry is the current time plus 7776 × 1,000,000 = 7,776,000,000 ms,
					// which is 90 days. It is passed to setAccessToken as a string.
					long expire = System.currentTimeMillis() + 7776 * 1000000L;

					mTencent.setAccessToken(accessToken, String.valueOf(expire));
				}
			}
		}
	}

	/**
	 * Creates the connection when there is none, or replaces it when the existing one reports that
	 * it is not connected. In both cases the static MinaClient.connections collection is cleared.
	 * A live connection is reused unchanged.
	 */
	private void initConn() {
		if (globalConn == null) {
			globalConn = new MinaClient(this);
			MinaClient.connections.clear();
			Log.e("MINASOCKET", "NEW CONNECTION ESTABLISHED");
		}else if(!globalConn.isConnected()){
			globalConn = null;
			globalConn = new MinaClient(this);
			MinaClient.connections.clear();
			Log.e("MINASOCKET", "NEW CONNECTION ESTABLISHED");
		}
	}


	/**
	 * The dialog is built on the given context. The field keeps only the latest dialog, so hidePD
	 * dismisses only that one.
	 */
	public void showPD(Context context) {
		progress = new ProgressDialog(context);
		progress.setMessage(getResources().getString(R.string.progressStr));
		progress.show();
	}

	public void hidePD() {
		progress.dismiss();
	}

	

	/**
	 * The "idsource" parameter takes its value from the systemType string resource.
	 */
	protected KeyValueBean getIdSource() {
		KeyValueBean idSourceBean = new KeyValueBean();
		idSourceBean.setKey("idsource");
		idSourceBean.setValue(getResources().getString(R.string.systemType));
		return idSourceBean;
	}

	protected KeyValueBean getIdlangid() {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey("idlangid");
		kvBean.setValue(idlangid);
		return kvBean;
	}

	protected KeyValueBean getIdcity() {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey("idcity");
		kvBean.setValue(idcity);
		return kvBean;
	}

	public void setIdcity(String idcity) {
		this.idcity = idcity;
	}

	/**
	 * These overloads wrap a key and a value as a request parameter. Numbers are turned into
	 * strings with String.valueOf, so getParam("page", 2) gives the value "2" and 1.5 gives "1.5".
	 */
	protected KeyValueBean getParam(String key, String value) {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey(key);
		kvBean.setValue(value);
		return kvBean;
	}

	protected KeyValueBean getParam(String key, int value) {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey(key);
		kvBean.setValue(String.valueOf(value));
		return kvBean;
	}

	protected KeyValueBean getParam(String key, double value) {
		KeyValueBean kvBean = new KeyValueBean();
		kvBean.setKey(key);
		kvBean.setValue(String.valueOf(value));
		return kvBean;
	}

	/**
	 * Multiplies by the display density. Adding 0.5 before the int cast rounds to the nearest
	 * pixel for positive values, so 11 dip at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	protected int dipTopx(Context context, double dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The inverse of dipTopx, with the same rounding: 17 px at density 1.5 gives 11.33 + 0.5,
	 * which truncates to 11.
	 */
	protected int pxTodip(Context context, double pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据获取到的googlecoordinate的值和自身的所在位置坐标算出距离返回
	 * 
	 * @param stgooglecoordinate
	 * @return
	 */
	protected String getDistance(String stgooglecoordinate) {
		// The input has the form "(lat,lng)": the parentheses are stripped and the rest is split
		// at the comma. The result is "0" when the input is null or has no comma after its first
		// character. Parts that are not numbers throw NumberFormatException.
		String s = "";
		if (stgooglecoordinate != null && stgooglecoordinate.indexOf(",") > 0) {
			// 将"("和")"去掉
			String[] latlngArr = stgooglecoordinate.replace("(", "")
					.replace(")", "").split(",");
			double lat = Double.parseDouble(latlngArr[0]);
			double lng = Double.parseDouble(latlngArr[1]);
			// 根据获取到的googlecoordinate的值和自身的所在位置坐标算出距离
				final double R = 6371; // km
				// Haversine formula between the coordinate and myLat/myLng, using an Earth radius
				// of 6371 km. Angles are converted to radians, and c is the central angle, so R *
				// c is the distance in kilometres.
				double dLat = (myLat - lat) * Math.PI / 180;
				double dLon = (myLng - lng) * Math.PI / 180;
				double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
						+ Math.cos(lat * Math.PI / 180)
						* Math.cos(myLat * Math.PI / 180) * Math.sin(dLon / 2)
						* Math.sin(dLon / 2);
				double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
				double distance = R * c;
				// One kilometre or more is shown with one decimal and "KM"; anything shorter is
				// shown in whole metres with "M". For example, 12.34 km gives "12.3KM" and 0.4567
				// km gives 456.7 m, shown as "457M".
				if (distance >= 1) {
					s = getFormatNum(distance, 1) + "KM";
				} else {
					distance = distance * 1000;

					s = getFormatNum(distance, 0) + "M";
				}
		} else {
			s = "0";
		}
		return s;
	}

	/**
	 * Rounds half-up to cnt decimals. new BigDecimal rejects NaN and infinite values, and any such
	 * exception makes the result 0.
	 */
	private BigDecimal getFormatNum(double num, int cnt) {
		BigDecimal doublevalue;
		try {
			doublevalue = new BigDecimal(num).setScale(cnt, BigDecimal.ROUND_HALF_UP);
		} catch (Exception ex) {
			doublevalue = new BigDecimal(0);
		}

		return doublevalue;
	}

	/**
	 * Starts the intent only when a network is connected. Otherwise it shows an alert with a
	 * single OK button. Returns true only when the activity was started.
	 */
	public boolean startActivity(Intent intent, Context context) {
		boolean flag = false;

		if (isNetworkAvailable(context)) {
			startActivity(intent);
			flag = true;
		} else {
			// no network
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(getResources().getString(R.string.alertTitle));
			dialogBuilder.setMessage(getResources().getString(R.string.alertStr));
			dialogBuilder
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialogBuilder.show();
		}
		return flag;
	}
	
	/**
	 * True whenever the active network is connected, whether or not it is roaming. Also false when
	 * there is no active network.
	 */
	protected boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    if (info != null && info.isConnected()) {
	        if (info.isRoaming()) {
	            return true;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}

	
	/**
	 * Returns true exactly when there is no network and the alert was shown, so callers can stop
	 * when the result is true.
	 */
	protected boolean showIsNotNetworkDialog(Context context) {
		boolean flag = false;

		if (!isNetworkAvailable(context)) {
			// no network
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(getResources().getString(R.string.alertTitle));
			dialogBuilder.setMessage(getResources().getString(R.string.alertStr));
			dialogBuilder
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			dialogBuilder.show();

			flag = true;
		}
		return flag;
	}

	/**
	 * 获取list中，filedName列中的不重复的字段组合成list
	 * 
	 * @param list
	 * @param filedName
	 * @return
	 */
	protected List<String> getKeyList(List<Map<String, Object>> list,
			String filedName) {
		// Collects the distinct values of the given field in first-seen order. Values a, b, a, c
		// give [a, b, c]. The values are cast to String. A null or empty list gives an empty list.
		List<String> keyList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			Map<String, String> tmpMap = new HashMap<String, String>();
			for (Map<String, Object> map : list) {
				if (tmpMap.get(map.get(filedName)) == null) {
					tmpMap.put((String) map.get(filedName), "");
					keyList.add((String) map.get(filedName));
				}
			}
			return keyList;
		} else {
			return keyList;
		}
	}
	
	/**
	 * Reads the "recData" and "tag" entries that conMinaServer puts in the bundle. The empty
	 * message sent when offline has no "recData", so the result is null. The image field names and
	 * the imgUrl resource are passed to the parser with the lower-cased tag.
	 */
	protected List<Map<String, Object>> getMinaDataList(Message msg) {
		Bundle bundleData = msg.getData();
		String dataStr = bundleData.getString("recData");
		if (dataStr == null) {
			return null;
		} else {
			String tag = bundleData.getString("tag");
			String[] imgArray = getResources().getStringArray(
					R.array.imgFieldName);
			return PullXmlUtil.getXmlForList(dataStr, tag.toLowerCase(),
					imgArray, getResources().getString(R.string.imgUrl));
		}
	}
	
	/**
	 * Parses the XML last stored with setDataXml, from getLocalDataList2 or the cache replay in
	 * conMinaServer. dataXml starts as "", not null, so before anything is stored it parses an
	 * empty string.
	 */
	protected List<Map<String, Object>> getMinaDataList(String tag) {
		String dataStr = getDataXml();
		if (dataStr == null) {
			return null;
		} else {
			String[] imgArray = getResources().getStringArray(
					R.array.imgFieldName);
			return PullXmlUtil.getXmlForList(dataStr, tag.toLowerCase(),
					imgArray, getResources().getString(R.string.imgUrl));
		}
	}
	
	/**
	 * 取得xml数据中其中的一个字段值
	 * 
	 * @param msg
	 * @return
	 */
	protected String getMinaDataStr(Message msg,
			String returnStr) {
		// Returns the value of returnStr in the first parsed row only. The result is "" when the
		// parse yields no rows, and null when that row has no such key. The message must carry a
		// "tag" entry, or toLowerCase fails.
		Bundle bundleData = msg.getData();
		String dataStr = bundleData.getString("recData");
		String tag = bundleData.getString("tag");
		List<Map<String, Object>> list = PullXmlUtil.getXmlForList(dataStr,
				tag.toLowerCase(), null, "");
		String str = "";
		if ((list != null && list.size() > 0)) {
			// 除此之外，不做二以上的判断，直接取第一次的数据
			str = (String) list.get(0).get(returnStr);
		}

		return str;
	}

	/**
	 * The cache file name is the method name followed by "_" and each parameter value in order.
	 * viewRecommendationMsg with values 1, 2, 3, 4 reads "viewRecommendationMsg_1_2_3_4.xml". A
	 * missing file, or one holding exactly "EMPTY", returns null. The parse tag is the lower-cased
	 * service name, except for "Tripline", which uses the method name.
	 */
	protected List<Map<String, Object>> getLocalDataList2(String serviceName,
			String methodName, List<KeyValueBean> paramList) {

		String fileName = methodName;
		for (KeyValueBean bean : paramList) {
			fileName += "_" + bean.getValue();
		}

		String xml = readXmlFile(fileName);

		if (xml == null) {
			xml = "EMPTY";
		}
		if ("EMPTY".equals(xml)) {
			xml = null;
		}
		List<Map<String, Object>> xmlForList = null;
		if (xml != null) {
			String[] imgArray = getResources().getStringArray(
					R.array.imgFieldName);

			String tag = serviceName.toLowerCase();

			if (serviceName.equals("Tripline")) {
				tag = methodName.toLowerCase();
			}

			xmlForList = PullXmlUtil.getXmlForList(xml, tag, imgArray,
					getResources().getString(R.string.imgUrl));
			// The raw XML is also kept in dataXml so that getMinaDataList(String) can parse it
			// again later.
			this.setDataXml(xml);
		}
		return xmlForList;

	}

	/**
	 * Builds the same cache file name as getLocalDataList2 and passes it to SendReq. When offline,
	 * the handler gets one empty message and nothing is sent.
	 */
	protected void conMinaServer(String serviceName, String methodName,
			List<KeyValueBean> paramList, Handler msgHandle) {

		String fileName = methodName;
		for (KeyValueBean bean : paramList) {
			fileName += "_" + bean.getValue();
		}

		boolean flag = isNetworkAvailable(this);
		if (flag == true) {// 有网络接入时
			
			String xml = readXmlFile(fileName);
			// A non-empty cache is delivered to the handler at once with the lower-cased service
			// name as tag. The local handler reference is then nulled, so the later SendReq call
			// receives null instead of the caller's handler.
			if(xml!=null&&xml.length()>0){
				this.setDataXml(xml);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("recData", xml);
				data.putString("tag", serviceName.toLowerCase());
				msg.setData(data);
				
				msgHandle.sendMessage(msg);
				msgHandle = null;	
			} 
			// The message format is "Service&method&key!value&...&iduser!<userId>". This is why
			// filterString replaces '&' and '!' in text supplied by the user.
			String message = serviceName + "&" + methodName;
			if (paramList != null && paramList.size() > 0) {
				for (KeyValueBean kvb : paramList) {
					message += "&" + kvb.getKey() + "!" + kvb.getValue();
				}
			}
			message = message + "&iduser" + "!"
					+ userId;
			// networkLock is raised before the send. In this method it is lowered again only when
			// SendReq throws.
			synchronized (MinaClient.networkLock) {
				MinaClient.networkLock = true;
			}
			
			initConn();
			
			try{
				globalConn.SendReq(this, message, msgHandle, fileName);
			}catch(Exception e){
				synchronized (MinaClient.networkLock) {
					MinaClient.networkLock = false;
				}
				e.printStackTrace();
			}

		} else {
			// Has no bundle data, so getMinaDataList on this message returns null.
			Message msg = new Message();
			msgHandle.sendMessage(msg);
		}

	}
	
	/**
	 * Like conMinaServer, but it reads no cache, does not touch networkLock and passes a null file
	 * name. Exceptions from SendReq reach the caller.
	 */
	protected void conMinaServer2(String serviceName, String methodName,
			List<KeyValueBean> paramList, Handler msgHandle) {

		boolean flag = isNetworkAvailable(this);
		if (flag == true) {// 有网络接入时
			String message = serviceName + "&" + methodName;
			if (paramList != null && paramList.size() > 0) {
				for (KeyValueBean kvb : paramList) {
					
					message += "&" + kvb.getKey() + "!" + kvb.getValue();
					
				}
			}
				initConn();
				message = message + "&iduser" + "!"
						+ userId;
				globalConn.SendReq(this, message, msgHandle, null);
		} else {
			Message msg = new Message();
			msgHandle.sendMessage(msg);
		}

	}
	
	/**
	 * 电话选择对话框
	 * 
	 * @param telNum
	 */
	protected void showTelDialog(final String telNum,final String idobjtype,final String idobject) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommonActivity.this);
		builder.setMessage(getResources().getString(R.string.detail_tel)+telNum);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.callphone),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (PhoneNumberUtils.isGlobalPhoneNumber(telNum)) {
							Intent myIntentDial = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ telNum));
							if (idobjtype.length() > 0) {
								// The reply to the call-history request is not used.
								Handler msgHandle = new Handler() {
									@Override
									public void handleMessage(Message msg) {

										super.handleMessage(msg);
									}
								};
								new Thread() {
									
									@Override
									public void run() {
										List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
										listparam.add(getIdSource());
										listparam.add(getIdlangid());
										listparam.add(getIdcity());
										listparam.add(getParam("idobjtype",
												idobjtype));
										listparam.add(getParam("idobject",
												idobject));
										listparam.add(getParam("telNum",
												telNum));
										conMinaServer2("PhoneCall", "addPhoneCallHistory",
												listparam , msgHandle);

									}

								}.start();
								
							}
							CommonActivity.this. startActivity(myIntentDial);
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void showOkDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommonActivity.this);
		builder.setMessage(str);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Confirming finishes every activity registered in activityList. Null entries are skipped.
	 */
	protected void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommonActivity.this);
		builder.setMessage(getResources().getString(R.string.isexit));
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < activityList.size(); i++) {
							if (null != activityList.get(i)) {
								activityList.get(i).finish();
							}
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * 读取文件
	 * 
	 * @param filename
	 * @return
	 */
	protected String readUsername(String filename) {
		// Reads the whole file under the imgPath resource directory. The buffer is sized from
		// available() and decoded as UTF-8. Any error gives null, and so does a missing file.
		String res = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(getResources().getString(
					R.string.imgPath)
					+ filename);

			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

	/**
	 * 保存用户名
	 * 
	 * @param str
	 */
	protected void writeUserInfo(String str) {
		String filename = "user.txt";
		OutputStream os = null;
		String res = readUsername(filename);
		if (res != null) {
			String[] usernameArray = res.split(",");
			int i;
			for (i = 0; i < usernameArray.length; i++) {
				if (str.equals(usernameArray[i])) {
					if (i == 0) {
						res = res.replace(str, "");
					} else {
						res = res.replace("," + str, "");
					}
					break;
				}
			}

			if (i != 0 || usernameArray.length != 1) {
				str = res.concat("," + str);
			}
		}

		try {
			os = openFileOutput(filename, MODE_PRIVATE);
			os.write(str.getBytes());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Overwrites a private file named after the user with the password bytes in the platform
	 * default charset. Errors are ignored.
	 */
	protected void writePass(String username, String pass) {
		OutputStream os = null;
		try {
			os = openFileOutput(username + ".txt", MODE_PRIVATE);
			os.write(pass.getBytes());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取xml文件
	 * 
	 * @param fileName
	 * @return
	 */
	public String readXmlFile(String fileName) {
		// Reads imgPath + fileName + ".xml" as UTF-8. A missing or unreadable file gives null, and
		// a failure while closing also gives null.
		String res = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(
					getResources().getString(R.string.imgPath) + fileName
							+ ".xml");

			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					res=null;
				}
			}
		}
		return res;
	}

	/**
	 * save xml data into file
	 * 
	 * @param fileName
	 *            file name without the .xml extension
	 */
	protected void writeXmlFile(String str, String fileName) {
		// MODE_PRIVATE replaces any existing file of that name in the app's private files
		// directory. Errors are ignored.
		OutputStream os = null;
		try {
			os = openFileOutput(fileName + ".xml", MODE_PRIVATE);
			os.write(str.getBytes());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The last bitmap decoded by the two-argument showImage. It is recycled before the next
	 * decode, so each instance holds at most one.
	 */
	private Bitmap gBmp = null;

	protected void showImage(final String url, ImageView v) {
try{
		// The Handler is created on the calling thread, so the second showImage call runs there
		// once the worker has finished. If the download left no file, the handler does nothing and
		// the view keeps its current picture.
		if (filePathName(url) == null) {// 判断图片是否已从网络下载
			// Downloaded on a worker thread; the picture is shown once it is stored (the
			// bitmap shown now is recycled only then)
			Handler msgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (filePathName(url) != null) {
						showImage(url, v);
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					downLoadImg(url);
					msgHandle.sendMessage(new Message());
				}
			}.start();
			return;
		}
		if ((gBmp != null) && (!gBmp.isRecycled())) {
			Log.i("gbmp", "recycling bmp");
			gBmp.recycle();
			gBmp = null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		gBmp = BitmapFactory.decodeFile(filePathName(url), options);
		// When a file exists but cannot be decoded, it is downloaded again in the background and
		// the view is not updated.
		if (gBmp == null) {
			new Thread() {
				@Override
				public void run() {
					downLoadImg(url);
				}
			}.start();
		} else {
			v.setImageBitmap(gBmp);
		}
}catch (Throwable e) {
	Log.e("gbmp", "MEMORY OVERFLOW");
	e.printStackTrace();
	}
	}

	/**
	 * Shows the locally cached image, or starts downloading it when it is missing
	 * @param url
	 * @param v
	 * @param pbar
	 */
	protected void showImage(final String url, ImageView v, ProgressBar pbar) {
		// When the file is missing, two downloads start: one in ImageDownloadTask, which also
		// receives the view and the progress bar, and one on a plain thread whose completion
		// handler does nothing.
		if (filePathName(url) == null) {// 判断图片是否已从网络下载
			new ImageDownloadTask().execute(url, v, pbar);

			Handler msgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			new Thread() {
				@Override
				public void run() {
					downLoadImg(url);
					Message msg = new Message();
					msgHandle.sendMessage(msg);
				}

			}.start();
		} else {
			// A cached file is shown at once and the progress bar is hidden.
			v.setVisibility(View.VISIBLE);
			pbar.setVisibility(View.GONE);
			// 如果在sd卡上有的话，就显示sd卡上的图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bm = BitmapFactory.decodeFile(filePathName(url), options);
			v.setImageBitmap(bm);
		}
	}

	/**
	 * 下载文件到sd卡上
	 * 
	 * @param urlStr
	 */
	public void downLoadImg(String urlStr) {
		InputStream inputStream = null;
		FileOutputStream fos = null;

		// 取文件名和绝对路径
		String filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		String filedir = urlStr.substring(0, urlStr.lastIndexOf("/") + 1).replace(
				getResources().getString(R.string.imgUrl), "");

		try {

			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();

			urlConn.connect();
			// 获取文件大小
			int fileSize = urlConn.getContentLength();// 根据响应获取文件大小

			// The file is written only when the server reports a positive content length. An
			// unknown length (-1) writes nothing.
			if (fileSize > 0 && inputStream != null) {
				// 目录路径
				File dirfile = new File(
						getResources().getString(R.string.imgPath) + filedir);
				// 文件路径
				File filenm = new File(
						getResources().getString(R.string.imgPath) + filedir
								+ "/" + filename);
				File basefile = new File(
						getResources().getString(R.string.imgPath));
				// Canonical paths resolve ".." segments, so a URL cannot place the file outside
				// the imgPath directory. Such a download is dropped.
				if (!isInsideFolder(basefile, filenm)) {
					return;
				}
				if (!dirfile.exists()) {
					// create folder
					dirfile.mkdirs();
				}

				if (!filenm.exists()) {
					// create file
					filenm.createNewFile();
				}

				fos = new FileOutputStream(filenm);
				// The buffer is one tenth of the reported size plus one: 5000 bytes gives a
				// 501-byte buffer, about ten reads.
				int bufSize = fileSize / 10 + 1;
				byte[] buf = new byte[bufSize];
				int count = -1;
				while ((count = inputStream.read(buf, 0, bufSize)) != -1) {
					fos.write(buf, 0, count);
				}

				fos.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The target must start with the base path plus a separator, so a sibling such as "imgs2" does
	 * not count as inside "imgs". Canonical paths may throw IOException.
	 */
	private boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * 取sd卡上的文件的路径，不存在就返回null
	 */
	protected String filePathName(String url) {
		// Uses the same URL-to-path mapping as downLoadImg. Returns the path only when the file
		// exists, which makes it the cache check used by showImage.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		String filedir = url.substring(0, url.lastIndexOf("/") + 1).replace(
				getResources().getString(R.string.imgUrl), "");

		// 文件路径
		File filenm = new File(
				getResources().getString(R.string.imgPath) + filedir + "/"
						+ filename);
		if (filenm.exists()) {
			return getResources().getString(R.string.imgPath) + filedir
					+ filename;
		} else {
			return null;
		}
	}

	protected String[] getIdobjectArr(List<Map<String, Object>> list) {
		// 每行一项 "idobject,idobjtype"，详细页据此前后翻页
		String[] strarr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// For example, a row with idobject 12 and idobjtype 3 gives "12,3".
			strarr[i] = list.get(i).get("idobject") + "," + list.get(i).get("idobjtype");
		}
		return strarr;
	}

	/**
	 * The adapter shows the "listdata" rows from getNoteData. The click listener receives the
	 * "resolveenfo" list, which getNoteData fills in the same order, so a list position selects
	 * the matching app.
	 */
	public void showMenu(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this);
		dialogBuilder.setTitle(getResources()
				.getString(R.string.shareText));
		View cdview = LayoutInflater.from(this).inflate(
		R.layout.sharlist, null);
		dialogBuilder.setView(cdview);
		ListView listView = (ListView) cdview
				.findViewById(R.id.listviewid);

		Map<String, Object> map = getNoteData();
		ListAppAdapter adapter = new ListAppAdapter(this,
				(List<Map<String, Object>>) map.get("listdata"),
				R.layout.sharelistitem);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		AlertDialog ad = dialogBuilder.create();
		listView.setOnItemClickListener(new ShareListItemClickListener(
						(List<Map<String, Object>>) map.get("resolveenfo"), ad));
		ad.show();
		return;
	}
	
	/**
	 * On a tap, shows the progress dialog, fetches the recommendation text for the app's sort code
	 * (cached copy first, then server), and sends it as text/plain to the chosen app's package.
	 */
	private class ShareListItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Filled on the worker thread from the local cache. The handler parses its message only
		 * while this field is still null.
		 */
		List<Map<String, Object>> recDataInfo;
		List<Map<String, Object>> showResolveInfo;
		AlertDialog ad;

		public ShareListItemClickListener(
				List<Map<String, Object>> showResolveInfo, AlertDialog ad) {
			this.showResolveInfo = showResolveInfo;
			this.ad = ad;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			showPD(CommonActivity.this);
			ListView listView = (ListView) parent;
			// The row's "sort" value, set by getNoteData, is sent as the recommendationtype
			// parameter.
			final HashMap<String, String> data = (HashMap<String, String>) listView
					.getItemAtPosition(position);
			Handler msgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (recDataInfo == null) {
						recDataInfo = getMinaDataList(msg);
					}
					if (showResolveInfo != null) {
						// message
						String info = getResources().getString(
								R.string.app_name)
								+ ":";
						String subject ="";
						if (recDataInfo != null && recDataInfo.get(0) != null) {
							info = (String) recDataInfo.get(0).get(
									"recommendationmsg");
							// For sort "2", the text is split at the first '/': "Title/Body text"
							// gives the subject "Title" and the body "Body text".
							if("2".equals(data.get("sort"))){
							int idx = info.indexOf("/");
							subject = info.substring(0, idx);
							info = info.substring(idx+1);
							}
						}
						ad.dismiss();
						// position indexes showResolveInfo, which lines up with the adapter rows.
						ResolveInfo resolve = (ResolveInfo) showResolveInfo.get(position);
						Intent it = new Intent(Intent.ACTION_SEND);
						it.setPackage(resolve.activityInfo.packageName);
						it
								.putExtra(Intent.EXTRA_SUBJECT, subject);
						it.putExtra(Intent.EXTRA_TEXT, info);
						it.setType("text/plain");
						startActivity(it);
					}
					
					progress.dismiss();

					super.handleMessage(msg);
				}
			};
			new Thread() {

				@Override
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getIdSource());
					listparam.add(getIdlangid());
					listparam.add(getIdcity());
					listparam.add(getParam("recommendationtype", data
							.get("sort")));

					// Reading the cache first means a cached message can be used even when the
					// message reaching the handler carries no data.
					recDataInfo = getLocalDataList2(
										"RecoMsg", "viewRecommendationMsg",
										listparam);
					conMinaServer("RecoMsg", "viewRecommendationMsg",
									listparam, msgHandle);

				}

			}.start();

		}
	}

	/**
	 * Asks the PackageManager for the activities that accept ACTION_SEND of text/plain in the
	 * default category.
	 */
	public static List<ResolveInfo> getShareApps(Context context) {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent, 0);
		return mApps;
	}
	
	/**
	 * 获取推荐信息所属类型
	 * */
	protected Map<String, Object> getNoteData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		PackageManager pManager = getPackageManager();
		List<ResolveInfo> resolveList = getShareApps(this);

		if (resolveList != null) {
			ArrayList<ResolveInfo> showResolveInfo = new ArrayList<ResolveInfo>();
			int length = resolveList.size();
			for (int i = 0; i < length; i++) {
				ResolveInfo resolve = resolveList.get(i);
				map = new HashMap<String, Object>();
				map.put("txt",
						resolve.loadLabel(pManager).toString());
				map.put("img",
						resolve.loadIcon(pManager));
				map.put("softinfo", resolve.activityInfo);
				String softinfo = resolve.activityInfo.toString();
				if (softinfo.indexOf("mms") > -1) {
					map.put("sort", "1");
					list.add(map);
					showResolveInfo.add(resolve);
				}else if(softinfo.indexOf("email") > -1){
					map.put("sort", "2");
					list.add(map);
					showResolveInfo.add(resolve);
				}else if(softinfo.indexOf("renren") > -1){
					map.put("sort", "3");
					list.add(map);
					showResolveInfo.add(resolve);
				}else if(softinfo.indexOf("kaixin001") > -1){
					map.put("sort", "4");
					list.add(map);
					showResolveInfo.add(resolve);
				}else if(softinfo.indexOf("sina") > -1){
					map.put("sort", "5");
					list.add(map);
					showResolveInfo.add(resolve);
				}
			}
			Map<String, Object> resmap = new HashMap<String, Object>();
			resmap.put("listdata", list);
			resmap.put("resolveenfo", showResolveInfo);
			return resmap;
		}
		return null;
	}
	
	/**
	 * return value for key only
	 */
	protected String getSingleValueFromResponse(Message msg,
			String tag) {
		// Reads the raw XML from the "recData" bundle entry.
		Bundle bundleData = msg.getData();
		String xml = bundleData.getString("recData");
		return PullXmlUtil.getXmlNodeValue(xml, tag);
	}
	
	/**
	 * return value for key only
	 */
	protected String getSingleValueFromResponse(String xml,
			String tag) {
		return PullXmlUtil.getXmlNodeValue(xml, tag);
	}
	
	/**
	 * null or whitespace-only input gives "". Any other input is returned untrimmed, so "  a "
	 * stays "  a ". A non-String argument throws ClassCastException.
	 */
	public String filterNull(Object source) {
		return (source != null && !"".equals(((String) source).trim())) ? (String) source
				: "";
	}
	
	protected boolean isEmpty(String source) {
		return "".equals(filterNull(source));
	}
	/**
	 * Shared by all instances. onCreate creates it only when a saved token is restored, so it can
	 * still be null.
	 */
	protected static Tencent mTencent;
	public static Tencent getTencent() {
		return mTencent;
		}
	/**
	 * Throws if mTencent has not been created yet.
	 */
	public boolean ready(){
		return mTencent.isSessionValid()&&mTencent.getOpenId()!=null;
	}
	/**
	 * move to login activity
	 */
	protected void toLogin(CommonActivity ctx) {
		Bundle bundle = new Bundle();
		bundle.putString("backto", ctx.getClass().getSimpleName());
		bundle.putString("obj", "MainLoginActivity");
		bundle.putInt("tagIndx", 3);
		
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent,ctx);
	}
	
	/**
	 * Pads with zeros on the left to nine characters: "123" gives "000000123". Ids of nine or more
	 * characters come back unchanged.
	 */
	protected String getPaddedUId(String id){
		StringBuffer res =new StringBuffer();
		for(int i=id.length();i<9;i++){
			res.append("0");
		}
		res.append(id);
		return res.toString();
	}
	
	/**
	 * The context must be an Activity whose layout has back_btn and my_btn. The back button always
	 * finishes that activity.
	 */
	protected void titleButtonManage(Context context, boolean backshow,
			boolean myshow,String myBtnStr) {
		Button backBtn = (Button) ((Activity)context).findViewById(R.id.back_btn);
		TextView myBtn = (TextView) ((Activity)context).findViewById(R.id.my_btn);
		
		if (backshow) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}
		if (myshow) {
			myBtn.setVisibility(View.VISIBLE);
			myBtn.setText(myBtnStr);
		} else {
			myBtn.setVisibility(View.INVISIBLE);
		}
		backBtn.setOnClickListener(getBackButtonAction(context));
	}

	protected View.OnClickListener getBackButtonAction(final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		};
	}

	/**
	 * Takes a string resource id for the button text and attaches the given click listener to
	 * my_btn.
	 */
	protected void titleButtonManage(Context context, boolean backshow,
			boolean myshow, int myBtnStr, View.OnClickListener myBtnlsnr) {
		Button backBtn = (Button) ((Activity)context).findViewById(R.id.back_btn);
		TextView myBtn = (TextView) ((Activity)context).findViewById(R.id.my_btn);

		if (backshow) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}
		if (myshow) {
			myBtn.setVisibility(View.VISIBLE);
			myBtn.setText(myBtnStr);
		} else {
			myBtn.setVisibility(View.INVISIBLE);
		}
		backBtn.setOnClickListener(getBackButtonAction(context));
		myBtn.setOnClickListener(myBtnlsnr);
	}

	/**
	 * True for null, for an empty list, or when the first row has no keys. Only the first row is
	 * checked.
	 */
	public static boolean isListEmpty(List<Map<String, Object>> data) {
		boolean res = true;
		if (data != null) {
			if (data.size() != 0) {
				Map<String, Object> elem = data.get(0);
				Set<String> s = elem.keySet();
				if (s != null && s.size() != 0) {
					res = false;
				}
			}
		}
		return res;
	}
	
	/**
	 * Both "" and "0" count as logged out.
	 */
	public boolean isLoggedin(){
		return !"".equals(filterNull(userId))&&!"0".equals(filterNull(userId));
	}
	/**
	 * onCreate sets the nickname only when the restored login has no email.
	 */
	public boolean isQQLoggedin(){
		return !"".equals(filterNull(qqNiceName));
	}
	/**
	 * 过滤重要特殊字符, 包括 :,*,&等因客户端解析问题而传给服务器端出错的特殊字符
	 * 
	 * @param source
	 * @return
	 */
	public String filterString(String source) {
		// '&' and '!' are separators in request messages (see conMinaServer). '&', '*', '<' and
		// '>' become spaces, while ':' and '!' become a fixed two-character string. replaceAll
		// takes a regex, so '*' is escaped.
		String str = source;
		str = str.replaceAll("&", " ");
		str = str.replaceAll("\\*", " ");
		str = str.replaceAll(":", "\ufffd\ufffd");
		str = str.replaceAll("!", "\ufffd\ufffd");
		str = str.replaceAll("<", " ");
		str = str.replaceAll(">", " ");
		return str;
	}
	
	/**
	 * The last XML stored by the cache reads. It starts as "".
	 */
	private String dataXml = "";

	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String dataXml) {
		this.dataXml = dataXml;
	}
	
	public boolean writeQQToken(){
		boolean res = true;
		
		String tokendata = filterNull(readXmlFile(("cookietoken")));
		String tokens = getSingleValueFromResponse(tokendata, "token");
		String[] tokenelems = tokens.split("&&&&");
		for(String tokenelem: tokenelems){
			String[] d = tokenelem.split("@@");
			
			if(!isEmpty(openId)&&openId.equals(d[0])){
				Log.d("found openid:"+openId, d[1]);
				if(!isEmpty(accessToken)){
					tokens = tokens.replaceAll(d[1], accessToken);
					writeXmlFile("<accesstoken><token>" + tokens
							+ "</token></accesstoken>", ("cookietoken"));
				}else{
					res = false;
				}
				return res;
			}
		}
		
		tokens = tokens + openId+"@@"+accessToken+"&&&&";
		writeXmlFile("<accesstoken><token>" + tokens
				+ "</token></accesstoken>", ("cookietoken"));
		return res;
	}
	
	/**
	 * Returns the token stored for the current openId, or "" when there is none. openId must be
	 * set before this is called.
	 */
	public String reloadQQToken(){
		String c = "";
		
		String tokendata = filterNull(readXmlFile(("cookietoken")));
		String tokens = getSingleValueFromResponse(tokendata, "token");
		String[] tokenelems = tokens.split("&&&&");
		for(String tokenelem: tokenelems){
			String[] d = tokenelem.split("@@");
			
			if(!isEmpty(openId)&&openId.equals(d[0])){
				Log.d("reloading openid:"+openId, d[1]);
				c = d[1];
				return c;
			}
		}
		
		return c;
	}
	
	/**
	 * get n sub string
	 * 
	 * @param source
	 * @return
	 */
	public String getFirstNSubStr(String source, int n) {
		// A string longer than n is cut to n - 3 characters followed by "...", so the result is
		// exactly n characters: "abcdefgh" with n = 6 gives "abc...". n below 3 makes substring
		// throw when cutting is needed.
		String source1 = filterNull(source);
		if (source1.length() > n) {
			String dest = source1.substring(0, n - 3);
			dest += "...";
			source1 = dest;
		}
		return source1;
	}

}
