/*
 * Runs one request over a fresh connection and blocks until that session closes. The constructor
 * builds the same prefixed UTF-8 codec chain and installs a ClientHandlerTest carrying the
 * request, which writes it on open and closes after the reply. It connects to port 1234, waits on
 * the session's close future, then disposes the connector. Any failure posts "ERROR" as both data
 * and tag to the Handler. Static fields let isConnected, disposeConn and SendReq reach the latest
 * connection.
 */
package vietnam.unicom.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import vietnam.unicom.activity.R;

/**
 * socket client
 * 
 */
public class MinaClientTest {
	static ConnectFuture cf = null;
	static NioSocketConnector connector = null;
	static ClientHandlerTest clientHandler = null;
	public static Boolean networkLock = false;

	public MinaClientTest(Context context, String sendMessage,
			Handler msgHandle, String fileName) {
		try {
			connector = new NioSocketConnector();
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			HttpStrPrefixedStringCodecFactory pscf = new HttpStrPrefixedStringCodecFactory(
					Charset.forName("UTF-8"));
			pscf.setDecoderPrefixLength(4);
			pscf.setEncoderMaxDataLength(8192);
			chain.addLast("codec", new ProtocolCodecFilter(pscf));

			// The handler gets the request up front because it writes it from sessionOpened.
			clientHandler = new ClientHandlerTest(sendMessage, msgHandle,
					fileName, context);
			connector.setHandler(clientHandler);
			connector.setConnectTimeout(10);
			// Connect operation is asynchronous - so wait until it completes
			cf = connector.connect(new InetSocketAddress(
					MinaSession.serverIP == null ? context.getResources()
							.getString(R.string.inetSocketAddress)
							: MinaSession.serverIP, 1234));
			cf.awaitUninterruptibly();

			// Blocks the calling thread for the whole round trip: the handler closes the session
			// after the reply, idle time or an error, and only then does this return.
			cf.getSession().getCloseFuture().awaitUninterruptibly();
			cf.getSession().close();
			connector.dispose();
		} catch (Exception e) {
			clientHandler = new ClientHandlerTest(sendMessage, msgHandle,
					fileName, context);
			Log.e("MINASOCKET", "ERROR:too many open files.");
			// The same marker values that ClientHandlerTest posts for session exceptions, so the
			// Handler can treat both failures alike.
			Message msg = new Message();
			Bundle data = new Bundle();

			data.putString("recData", "ERROR");
			data.putString("tag", "ERROR");
			msg.setData(data);
			if (msgHandle != null)
				msgHandle.sendMessage(msg);
			disposeConn();
		}
	}

	public static boolean isConnected() {
		try {
			// The shared flag is checked first; any handler's sessionClosed sets it false.
			if (!MinaSession.mSessionIsConn || cf == null) {
				disposeConn();
				return false;
			}
			IoSession session = cf.getSession();
			if (session == null) {
				disposeConn();
				return false;
			}
			if (cf.isConnected() && connector.isActive()
					&& session.isConnected() && !session.isClosing())
				return true;
			else {
				disposeConn();
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static void disposeConn() {
		try {
			if (connector != null)
				connector.dispose();
			if (cf != null && cf.getSession() != null)
				cf.getSession().close(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Needs a prior constructor call, since clientHandler and cf must already be set; it swaps the
	 * handler's request fields and writes to the latest session.
	 */
	public static void SendReq(Context context, String sendMessage,
			Handler msgHandle, String fileName) {
		clientHandler.setPam(sendMessage, msgHandle, fileName, context);
		cf.getSession().write(sendMessage);
	}

}
