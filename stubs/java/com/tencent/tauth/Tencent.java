package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

/**
 * Stand-in for the QQ SDK's Tencent sign-in object: the QQ service can't be had here. It keeps
 * the open id and access token it is given; a session is valid only once both are set and the
 * token's expiry lies ahead. Requests never reach QQ: they end as a network failure.
 */
public class Tencent {
	private String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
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

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onNetworkUnavailableException(new NetworkUnavailableException(
				"QQ service " + appId + " is not reachable: " + graphPath), state);
	}
}
