/*
 * Opens one shared, long-lived MINA socket connection and sends every request through it. The
 * constructor builds a connector with a prefixed UTF-8 string codec, installs a single
 * ClientHandler and blocks until the connect finishes. SendReq queues a Connection in the static
 * connections list before writing the request, and ClientHandler removes one entry per reply,
 * pairing replies with requests in send order. The connector, future and handler are all static,
 * so building a new instance replaces the previous connection state, which isConnected and
 * disposeConn check and tear down.
 */
package vietnam.unicom.mina;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.LinkedList;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import vietnam.unicom.activity.R;
import vietnam.unicom.activity.WelcomeActivity;
import vietnam.unicom.async.Connection;

/**
 * socket client
 * 
 */
public class MinaClient {
	/**
	 * Future of the latest connect; its session carries every request SendReq writes.
	 */
	static ConnectFuture cf = null;
	static NioSocketConnector connector = null;
	/**
	 * The handler shared by all requests; SendReq resets its waitStart.
	 */
	static ClientHandler clientHandler = null;
	private static MinaClient onlyInstance = null;
	// 维护一个消息队列
	public static LinkedList<Connection> connections = new LinkedList<Connection>();
	/**
	 * Cleared by the handlers each time a reply arrives.
	 */
	public static Boolean networkLock = false;

	/**
	 * Only the context is used to connect, since it supplies the server address and port
	 * resources.
	 */
	public MinaClient(Context c) {
		this(c, null, null, null);
	}

	public MinaClient(Context context, String sendMessage, Handler msgHandle,
			String fileName) {
		try {
			connector = new NioSocketConnector();
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();

			HttpStrPrefixedStringCodecFactory pscf = new HttpStrPrefixedStringCodecFactory(
					Charset.forName("UTF-8"));
			pscf.setDecoderPrefixLength(4);
			pscf.setEncoderMaxDataLength(8192);
			chain.addLast("codec", new ProtocolCodecFilter(pscf));

			// A fresh handler also resets waitStart, because that field is initialised when the
			// handler is created.
			clientHandler = new ClientHandler();
			connector.setHandler(clientHandler);
			connector.setConnectTimeout(600);

			// The address comes from MinaSession.serverIP when set, otherwise from resources; the
			// port always comes from resources and is parsed as an int, so a non-numeric value
			// ends in the catch.
			cf = connector.connect(new InetSocketAddress(
					MinaSession.serverIP == null ? context.getResources()
							.getString(R.string.inetSocketAddress)
							: MinaSession.serverIP, Integer.parseInt(context
							.getResources()
							.getString(R.string.inetSocketPort))));
			// Connect operation is asynchronous - so wait until it completes
			cf.awaitUninterruptibly();
		} catch (Exception e) {
			// Any setup failure tears down whatever was built, leaving cf possibly null.
			disposeConn();
		}
	}

	/**
	 * 返回一个实例
	 * 
	 * @return one instances
	 */
	public static MinaClient getInstance() {
		return onlyInstance;
	}

	/**
	 * All four checks must pass; any other state disposes the connection, so a new MinaClient is
	 * needed before sending again, and a null cf ends in the catch with false.
	 */
	public boolean isConnected() {
		try {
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

	/**
	 * Disposes the connector, then force-closes the session if one exists; any exception is
	 * ignored.
	 */
	public static void disposeConn() {
		try {
			if (connector != null)
				connector.dispose();
			if (cf != null && cf.getSession() != null)
				cf.getSession().close(true);
		} catch (Exception e) {
		}
	}

	public void SendReq(Context context, String sendMessage, Handler msgHandle,
			String fileName) {
		// The Connection holds everything ClientHandler needs to route the reply, because the
		// handler keeps no per-request fields.
		Connection conn = new Connection(sendMessage, msgHandle, fileName,
				context);
		try {
			Log.e("MINASOCKET", "request sent");
			// 将请求加入队列，收到应答时按顺序取出; a request sent with nothing else waiting
			// restarts the reply clock.
			synchronized (connections) {
				if (connections.isEmpty())
					clientHandler.waitStart = System.currentTimeMillis();
				connections.offer(conn);
			}
			clientHandler.setPam(sendMessage, msgHandle, fileName, context);
			// If writing throws, the catch below runs instead.
			cf.getSession().write(sendMessage);
		} catch (Exception e) {
			// A request that could not be written gets no reply, so it leaves the queue.
			synchronized (connections) {
				connections.remove(conn);
			}
			// Only WelcomeActivity callers see a dialog; other callers get no notice of the
			// failure.
			if (context instanceof WelcomeActivity) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setTitle(context.getResources().getString(R.string.prompt));
				dlg.setMessage(context.getResources().getString(
						R.string.alertStr));
				// The OK button does nothing beyond closing the dialog.
				dlg.setPositiveButton(
						context.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				dlg.show();
			}
		}
	}

}
