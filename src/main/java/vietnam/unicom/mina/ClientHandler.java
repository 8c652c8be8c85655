/*
 * Handles replies on the one shared MINA connection that MinaClient opens, pairing each incoming
 * message with the oldest Connection queued in MinaClient.connections, so replies must arrive in
 * the order the requests were sent. For each reply it strips a surrounding pair of asterisks and
 * hands the text to the requesting CommonActivity, if there is one. It then derives a tag from the
 * request text, may save the reply to a private XML file, and posts "recData" and "tag" to the
 * request's Handler. waitStart is shared with MinaClient.SendReq, which resets it when sending
 * into an empty queue; if requests wait too long, the queue is emptied. A closed session clears
 * MinaSession.mSessionIsConn.
 */
package vietnam.unicom.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.async.Connection;

/**
 * mina handler
 */
public class ClientHandler extends IoHandlerAdapter {
	/**
	 * Start, in milliseconds, of the current reply wait; it is written here and by
	 * MinaClient.SendReq, in both places while holding the connections lock.
	 */
	long waitStart = System.currentTimeMillis();
	/**
	 * Counted in seconds and multiplied by 1000 before it is compared with elapsed milliseconds.
	 */
	public static int requestTimeout = 10;// 请求超时是10秒

	public ClientHandler() {

	}

	/**
	 * The arguments are not kept; each reply takes its request text, handler and file name from
	 * the queued Connection instead.
	 */
	public ClientHandler(String sendMessage, Handler msgHandle,
			String fileName, Context context) {

	}

	/**
	 * Keeps nothing; per-request data lives in the Connection objects that SendReq queues.
	 */
	public void setPam(String sendMessage, Handler msgHandle, String fileName,
			Context context) {

	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		Context mContext = null;
		String msgStr, fileName;
		Handler handle;
		// Same lock SendReq holds while offering, so polling, the size check and clear cannot
		// interleave with a new request being queued.
		synchronized (MinaClient.connections) {
			Log.e("MINASOCKET", "CALLBACK");
			// 移除一个应答队列中的元素
			Connection currconn = MinaClient.connections.poll();
			// 如果请求已经过期，放弃应答的处理
			if (currconn == null)
				return;
			// 计算应答的超时时间
			long time = System.currentTimeMillis();
			// Only when more requests are still waiting is elapsed time checked: since the last
			// reply, or since the send that found nothing waiting; if over requestTimeout seconds
			// (10 gives 10000 ms) all pending requests are dropped.
			if (MinaClient.connections.size() > 0) {
				time = time - waitStart;
				// 如果应答队列中还有请求等待执行，那么判断超时时间
				if (time > requestTimeout * 1000) {
					// 清空调正在等待的请求
					MinaClient.connections.clear();
					// 重新计算时间
					waitStart = System.currentTimeMillis();
					Log.e("MINASOCKET", "REQUEST TIMEOUT " + time + "ms");
				}
				Log.i("MINACLIENT", "timeout " + time + " s");
			} else {
				waitStart = time;
			}

			// 提取出context保存到变量中
			if (currconn.getContext() instanceof CommonActivity)
				mContext = (Context) currconn.getContext();
			msgStr = currconn.getSendMessage();
			handle = currconn.getMsgHandle();
			fileName = currconn.getFileName();
		}
		// Clears the shared flag in MinaClient now that a reply has come in.
		synchronized (MinaClient.networkLock) {
			MinaClient.networkLock = false;
		}
		Message msg = new Message();
		Bundle data = new Bundle();

		String retStr = (String) message;
		// A reply of "*OK*" becomes "OK"; text without asterisks at both ends is passed on
		// unchanged.
		if (retStr != null && retStr.startsWith("*") && retStr.endsWith("*"))
			retStr = retStr.substring(1, retStr.length() - 1);

		data.putString("recData", retStr);

		// Only a CommonActivity's request keeps the reply as its data; others (DpnStartService,
		// which sends no file name) get it through their handler alone.
		if (mContext != null)
			((CommonActivity) mContext).setDataXml(retStr);
		// The tag is the text before the first '&', so "Shop&list" gives "Shop"; Tripline requests
		// use the second field instead, so "Tripline&view&1" gives "view", and three request
		// prefixes map to fixed tags.
		String tag = msgStr.split("&")[0];
		if (msgStr.startsWith("StoreDetail&viewStoreUserDetail"))
			tag = "storeuserdetail";
		else if (msgStr.startsWith("Tripline"))
			tag = msgStr.split("&")[1];
		else if (msgStr.startsWith("StoreManage&viewAllNoticeList"))
			tag = "viewallnotice";
		else if (msgStr.startsWith("StoreManage&viewNotcieDetail"))
			tag = "notciedetail";
		data.putString("tag", tag);
		msg.setData(data);
		// The reply is saved under the request's file name unless that name contains "/add".
		if (fileName != null && !messageIsInOutList(fileName)) {
			try {
				writeXmlFile(retStr, fileName, (CommonActivity) mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Send the response to the Handle.
		if (handle != null)
			handle.sendMessage(msg);
	}

	/**
	 * Closing at once fires sessionClosed, which marks the shared session as disconnected.
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.e("MINASOCKETERR", "error:idle!.");
		session.close(true);
	}

	public ClientHandler(String sendMessage, Handler msgHandle,
			String fileName, Context context, boolean cached) {
		this(sendMessage, msgHandle, fileName, context);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		MinaSession.mSessionIsConn = false;
	}

	/**
	 * Only logged; the session and any queued requests are left as they are.
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		cause.printStackTrace();
		Log.e("MINASOCKETERR", "ERROR:exceptionCaught," + cause.toString());
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {

	}

	/**
	 * True for any file name containing "/add", for example "store/add", whose replies are not
	 * written to a file.
	 */
	private boolean messageIsInOutList(String msgfile) {
		if (msgfile.indexOf("/add") > -1)
			return true;
		else
			return false;
	}

	/**
	 * Writes the reply bytes in the platform default charset to fileName + ".xml" in the app's
	 * private storage, replacing any earlier content; I/O errors are ignored and the stream is
	 * closed in finally.
	 */
	private void writeXmlFile(String str, String fileName,
			CommonActivity activity) {
		OutputStream os = null;
		try {
			os = activity.openFileOutput(fileName + ".xml",
					CommonActivity.MODE_PRIVATE);
			os.write(str.getBytes());
		} catch (FileNotFoundException e1) {
		} catch (IOException e) {
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}
}
