/*
 * Handles a single request on its own connection, as MinaClientTest uses it: when the session
 * opens it writes the stored request text. On the first reply it clears MinaClient.networkLock and
 * posts the unwrapped text under "recData". It then closes the session gracefully. An idle or
 * exception event posts a marker string as both "recData" and "tag", then closes the session at
 * once. The request fields come from a constructor or from setPam, and setPam must run before the
 * session opens to change what is sent.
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

/**
 * mina handler
 */
public class ClientHandlerTest extends IoHandlerAdapter {
	/**
	 * Text written to the session as soon as it opens.
	 */
	private String sendMessage;
	private Handler msgHandle; // Handle
	private String fileName = null; // fileName
	private Context context; // context
	/**
	 * Set only by the five-argument constructor.
	 */
	private boolean cached = false; // 是否要写入缓存文件

	public ClientHandlerTest(String sendMessage, Handler msgHandle,
			String fileName, Context context) {
		this.sendMessage = sendMessage;
		this.msgHandle = msgHandle;
		this.fileName = fileName;
		this.context = context;

	}

	public ClientHandlerTest(String sendMessage, Handler msgHandle,
			String fileName, Context context, boolean cached) {
		this(sendMessage, msgHandle, fileName, context);
		this.cached = cached;
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// 消息回发成功
		synchronized (MinaClient.networkLock) {
			MinaClient.networkLock = false;
		}
		Message msg = new Message();
		Bundle data = new Bundle();

		String retStr = (String) message;
		// "*OK*" becomes "OK"; other text is passed on unchanged.
		if (retStr != null && retStr.startsWith("*") && retStr.endsWith("*"))
			retStr = retStr.substring(1, retStr.length()-1);
		
		data.putString("recData", retStr);
		msg.setData(data);
		// Send the response to the Handle.
		if (msgHandle != null)
			msgHandle.sendMessage(msg);
		// Non-immediate close lets queued writes flush first; the close also ends MinaClientTest's
		// wait on the close future and fires sessionClosed.
		session.close(false);
	}

	@Override
	public void sessionOpened(IoSession session) {
		// The request goes out as soon as the connection opens, so sendMessage must already hold
		// the request by then.
		session.write(sendMessage);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.e("MINASOCKET", "ERROR:too many idle times.");
		Message msg = new Message();
		Bundle data = new Bundle();

		// The Handler can tell a timeout from a normal reply, because both values are the fixed
		// marker "IDLETOOLONG".
		data.putString("recData", "IDLETOOLONG");
		data.putString("tag", "IDLETOOLONG");
		msg.setData(data);
		if (msgHandle != null)
			msgHandle.sendMessage(msg);
		// Immediate close, discarding anything still queued for writing.
		session.close(true);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		MinaSession.mSessionIsConn = false;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		Log.e("MINASOCKET", "ERROR:too many open files.");
		Message msg = new Message();
		Bundle data = new Bundle();

		// The Handler receives "ERROR" as both data and tag; the Throwable itself is not passed
		// on.
		data.putString("recData", "ERROR");
		data.putString("tag", "ERROR");
		msg.setData(data);
		if (msgHandle != null)
			msgHandle.sendMessage(msg);
		session.close(true);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	/**
	 * Replaces all four request fields at once; MinaClientTest.SendReq calls it before writing.
	 */
	public void setPam(String sendMessage, Handler msgHandle, String fileName,
			Context context) {
		this.sendMessage = sendMessage;
		this.msgHandle = msgHandle;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * True when the file name contains "/add", for example "list/add".
	 */
	private boolean messageIsInOutList(String msgfile) {
		if (msgfile.indexOf("/add") > -1)
			return true;
		else
			return false;
	}

	/**
	 * Writes the text to fileName + ".xml" in the context's private storage, overwriting it, and
	 * swallows I/O errors.
	 */
	private void writeXmlFile(String str, String fileName) {
		OutputStream os = null;
		try {
			os = context.openFileOutput(fileName + ".xml",
					Context.MODE_PRIVATE);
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
