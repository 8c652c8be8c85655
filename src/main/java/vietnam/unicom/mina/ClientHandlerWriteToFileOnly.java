/*
 * Handles one request per session and stores its reply. The handler writes the request when the
 * session opens. On the reply it strips surrounding asterisks and hands the text to the context's
 * setDataXml. It then computes a tag from the request and writes the reply to a private XML file
 * unless the name contains "/add". Last, it posts "recData" and "tag" to the Handler and closes
 * the session at once. The context is cast to CommonActivity for every reply, so it must be one.
 */
package vietnam.unicom.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import vietnam.unicom.activity.CommonActivity;

/**
 * mina handler
 */
public class ClientHandlerWriteToFileOnly extends IoHandlerAdapter {
	private String sendMessage;
	private Handler msgHandle; // Handle
	private String fileName; // fileName
	private Context context; // context

	public ClientHandlerWriteToFileOnly(String sendMessage, Handler msgHandle,
			String fileName, Context context) {
		this.sendMessage = sendMessage;
		this.msgHandle = msgHandle;
		this.fileName = fileName;
		this.context = context;

	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		Message msg = new Message();
		Bundle data = new Bundle();

		String retStr = (String) message;
		// "*OK*" becomes "OK"; text not wrapped in asterisks passes through unchanged.
		if (retStr != null && retStr.startsWith("*") && retStr.endsWith("*"))
			retStr = retStr.substring(1, retStr.length() - 1);
		data.putString("recData", retStr);

		((CommonActivity) context).setDataXml(retStr);
		// Same tag rules as ClientHandler: "Shop&list" gives "Shop", "Tripline&view&1" gives
		// "view", and three prefixes map to fixed names.
		String tag = sendMessage.split("&")[0];
		if (sendMessage.startsWith("StoreDetail&viewStoreUserDetail"))
			tag = "storeuserdetail";
		else if (sendMessage.startsWith("Tripline"))
			tag = sendMessage.split("&")[1];
		else if (sendMessage.startsWith("StoreManage&viewAllNoticeList"))
			tag = "viewallnotice";
		else if (sendMessage.startsWith("StoreManage&viewNotcieDetail"))
			tag = "notciedetail";
		data.putString("tag", tag);
		msg.setData(data);
		// A null file name or one containing "/add" skips the file write; the Handler is still
		// notified.
		if (fileName != null && !messageIsInOutList(fileName)) {
			try {
				writeXmlFile(retStr, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Send the response to the Handle.
		if (msgHandle != null)
			msgHandle.sendMessage(msg);
		// Immediate close ends the exchange after one reply and fires sessionClosed, which clears
		// the shared connected flag.
		session.close(true);
	}

	@Override
	public void sessionOpened(IoSession session) {
		// Sends the stored request as soon as the connection is open.
		session.write(sendMessage);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		MinaSession.mSessionIsConn = false;
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	/**
	 * Replaces all four request fields; it must be called before the session opens to change what
	 * is sent.
	 */
	public void setPam(String sendMessage, Handler msgHandle, String fileName,
			Context context) {
		this.sendMessage = sendMessage;
		this.msgHandle = msgHandle;
		this.fileName = fileName;
		this.context = context;
	}

	private boolean messageIsInOutList(String msgfile) {
		if (msgfile.indexOf("/add") > -1)
			return true;
		else
			return false;
	}

	/**
	 * Writes the reply bytes to fileName + ".xml" in private storage, replacing earlier content;
	 * I/O errors are ignored and the stream is closed in finally.
	 */
	private void writeXmlFile(String str, String fileName) {
		OutputStream os = null;
		try {
			os = context.openFileOutput(fileName + ".xml",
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
