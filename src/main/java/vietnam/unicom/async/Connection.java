/*
 * Holds the four values one request carries: a message to send, an android.os.Handler, a file name
 * and a context of any type. The constructor sets them together, and each can be read or replaced
 * on its own; nothing here checks or sends them.
 */
package vietnam.unicom.async;

import android.os.Handler;

public class Connection {

	private String sendMessage;
	private android.os.Handler msgHandle;
	private String fileName;
	/**
	 * Typed as Object, so readers must cast it back to whatever was passed in.
	 */
	private Object context;
	/**
	 * Stores each argument as given, null included, without any check.
	 */
	public Connection(String sendMessage,Handler msgHandle,String fileName,Object context){
		this.sendMessage=sendMessage;
		this.msgHandle=msgHandle;
		this.fileName=fileName;
		this.context=context;
	}
	public String getSendMessage() {
		return sendMessage;
	}
	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}
	public android.os.Handler getMsgHandle() {
		return msgHandle;
	}
	public void setMsgHandle(android.os.Handler msgHandle) {
		this.msgHandle = msgHandle;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Object getContext() {
		return context;
	}
	public void setContext(Object context) {
		this.context = context;
	}
	
	
}
