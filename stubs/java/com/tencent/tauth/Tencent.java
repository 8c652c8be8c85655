package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent sign-in object: the QQ service can't be had here. It keeps
 * the open id and access token it is given; a session is valid only once both are set and the
 * token's expiry lies ahead. Requests never reach QQ: a share is answered as done while the
 * session is valid.
 */
public class Tencent {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * @param expiresIn the expiry time in milliseconds, as text
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = Long.parseLong(expiresIn);
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && expiresAt > System.currentTimeMillis();
	}

	/**
	 * Answers on the main thread, after the caller has gone on: {"ret":0} (done) while the session
	 * is valid, else {"ret":-1} (not done). Nothing is sent anywhere.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		final int ret = isSessionValid() ? 0 : -1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", ret), state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		});
	}
}
