package vietnam.unicom.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import vietnam.unicom.activity.R;

/**
 * Turns a typed address into map coordinates by asking the geocoding service (string
 * geocodeUrl), which answers in the Google geocoding JSON form.
 */
public class GeocoderUtil {

	/**
	 * The first match of the address as "(lat,lng)" in decimal degrees, the form the app keeps in
	 * stgooglecoordinate; "" when the service finds nothing or cannot be reached. Blocks: call it
	 * off the main thread.
	 */
	public static String getLocationInfo(String address) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// The address is URL-encoded as UTF-8. A null address throws here and ends as "".
			String url = application().getString(R.string.geocodeUrl) + "?address="
					+ URLEncoder.encode(address, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// At most 10 s to connect and 10 s per read, so a dead service can block the caller a
			// long time.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			// Any status but OK, including no match, gives "".
			if (!"OK".equals(answer.optString("status"))) {
				return "";
			}
			// Only the first result is used, even when the address is ambiguous.
			JSONObject location = answer.getJSONArray("results").getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location");
			// For example lat 10.5 and lng 106.25 give "(10.5,106.25)".
			return "(" + location.getDouble("lat") + "," + location.getDouble("lng") + ")";
		} catch (Exception e) {
			// unreachable, no match in the answer, or no running application to read the setting from
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
			if (conn != null) conn.disconnect();
		}
	}

	/** The running application, for its settings (this class is called without a Context). */
	private static Context application() throws Exception {
		// Outside the app's process this can return null. getString then throws, which the caller
		// turns into "".
		return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
