/*
 * Shares content through Tencent's share/add_share API. Callers fill the title, url, images,
 * summary, comment and source fields through the setters, then call onClickAddShare. That method
 * posts them asynchronously with the Tencent instance taken from CommonActivity and shows a
 * progress dialog. BaseApiListener hides that dialog on every outcome and shows a success or
 * failure toast.
 */
package vietnam.unicom.util;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.R;

/**
 * 
 * @ClassName: QQUtil
 * @Description: QQ 分享功能的工具类
 *
 */
public class QQUtil {
	/**
	 * The activity supplies resources, the readiness check, the progress dialog and null
	 * filtering.
	 */
	private CommonActivity context;
	/**
	 * Fetched once at construction, so every share made through this object uses the same client.
	 */
	private Tencent mTencent;
	private String title = "";
	private String url = "";
	private String images = "";
	private String comment = "";
	private String summary = "";	
	/**
	 * Sent as the source parameter unless setSource replaces it.
	 */
	private String source = "4";

	public QQUtil(CommonActivity context) {
		this.context = context;
		this.mTencent = CommonActivity.getTencent();
		// With app name A and prefix P, the default comment is [A]P; setComment replaces it.
		comment = "[" + context.getResources().getString(R.string.app_name) + "]"
				+ context.getResources().getString(R.string.shareCommentPrefix);
	}

	/**
	 * 分享QQ
	 */
	public boolean onClickAddShare() {
		boolean sent;
		// When ready() is false, nothing is sent and the method returns false.
		if (context.ready()) {
			Bundle params = new Bundle();
			params.putString("title", getTitle());
			params.putString("url", getUrl());
			params.putString("comment", getComment());
			params.putString("summary", getSummary());
			params.putString("images", getImages());
			params.putString("source", getSource());
			// The request returns at once and the listener runs later, so a true result below
			// means only that the share was sent, not that it succeeded.
			mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener(), null);
			context.showPD(context);
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}

	private class BaseApiListener implements IRequestListener {
		@Override
		public void onComplete(JSONObject response, Object state) {
			Log.d("completeres", response.toString());
			context.hidePD();
			try {
				// A ret of zero means success; any other value, or a missing or non-numeric ret,
				// shows the failure toast.
				if (response.getInt("ret") != 0) {
					Toast.makeText(context.getApplicationContext(), R.string.toastShareFailure, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context.getApplicationContext(), R.string.toastShareSuccess, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(context.getApplicationContext(), R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			// An empty hook, run after the toast for every completed response, including those
			// whose ret could not be read.
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
		}

		/**
		 * These failure callbacks hide the progress dialog opened for the share and show a toast.
		 */
		@Override
		public void onIOException(IOException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		/**
		 * From here on, the failure callbacks show the toast without printing the stack trace,
		 * unlike the three above.
		 */
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
			context.hidePD();
			Toast.makeText(context, R.string.toastShareFailure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * @Title: getFirst100SubStr
	 * @Description: 提取前一百个字符，出去1个汉字多余字符
	 * @param @param source
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String getFirst100SubStr(String source) {
		String dest = context.filterNull(source);
		// Text over 100 characters keeps its first 97 plus ..., exactly 100 in all: 150 characters
		// become 97 + 3. Shorter text passes through as filterNull returns it.
		if (dest.length() > 100) {
			dest = dest.substring(0, 97);
			dest = dest + "...";
		}
		return dest;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getComment() {
		return comment;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * 
	 * @Title: setSummary
	 * @Description: 设置分享的摘要，前100字符
	 * @param @param stdescformobile
	 * @param @param staddress
	 * @param @param tel
	 * @param @param dtbusinesstime
	 * @return void
	 * @throws
	 */
	public void setSummary(String stdescformobile, String staddress, String tel, String dtbusinesstime) {
		// Joins description, address, phone and business hours with spaces, putting a label from
		// resources before each of the last three. Only the description is shortened, and
		// StringBuffer writes a null argument as null.
		StringBuffer sb = new StringBuffer();
		sb.append(getFirst100SubStr(stdescformobile));
		sb.append(" ");
		sb.append(context.getResources().getString(R.string.shareStAddress));
		sb.append(staddress);
		sb.append(" ");
		sb.append(context.getResources().getString(R.string.shareStTel));
		sb.append(tel);
		sb.append(" ");
		sb.append(context.getResources().getString(R.string.shareDtBusinesstime));
		sb.append(dtbusinesstime);
		summary = sb.toString();
	}

	/**
	 * Replaces the default comment built in the constructor.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
