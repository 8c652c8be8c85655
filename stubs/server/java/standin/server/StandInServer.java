/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Starts the MINA socket side (127.0.0.1:1234) and the HTTP side (127.0.0.1:18080).
 */
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class StandInServer {
	public static final String HOST = "127.0.0.1";
	public static final int SOCKET_PORT = 1234;
	public static final int HTTP_PORT = 18080;
	public static final String DATA_FILE = "seed.txt";

	private static StandInServer running;

	private final SeedData data;
	private final Methods methods;
	private final NioSocketAcceptor acceptor;
	private final HttpSide http;

	private StandInServer(Path dir) throws IOException {
		data = SeedData.load(dir.resolve(DATA_FILE));
		methods = new Methods(data);
		acceptor = new NioSocketAcceptor();
		PrefixedStringCodecFactory codec = new PrefixedStringCodecFactory(StandardCharsets.UTF_8);
		codec.setDecoderPrefixLength(4);
		codec.setEncoderPrefixLength(4);
		codec.setDecoderMaxDataLength(1024 * 1024);
		codec.setEncoderMaxDataLength(1024 * 1024);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(new SocketHandler());
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(HOST, SOCKET_PORT));
		try {
			http = new HttpSide(dir, data, HOST, HTTP_PORT);
		} catch (IOException e) {
			acceptor.dispose(true);
			throw e;
		}
	}

	/** Starts both sides, or returns the instance already running in this JVM. */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer(baseDir());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.out.println("standin: socket " + HOST + ":" + SOCKET_PORT + ", http " + HOST + ":" + HTTP_PORT);
		}
		return running;
	}

	/** Stops both sides; a later start() begins again from the data file. */
	public void stop() {
		synchronized (StandInServer.class) {
			acceptor.unbind();
			acceptor.dispose(true);
			http.stop();
			if (running == this) {
				running = null;
			}
		}
	}

	/** The in-memory seed data (e.g. data().setClientVersion("2.0")). */
	public SeedData data() {
		return data;
	}

	/** Device registrations received by POST /device. */
	public List<Map<String, String>> devices() {
		return http.devices();
	}

	public static void main(String[] args) throws InterruptedException {
		final StandInServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	/** stubs/server: from property standin.dir, else looked for upwards from the working directory. */
	static Path baseDir() {
		String dir = System.getProperty("standin.dir");
		if (dir != null) {
			return Paths.get(dir);
		}
		for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
			if (Files.isRegularFile(p.resolve("stubs/server").resolve(DATA_FILE))) {
				return p.resolve("stubs/server");
			}
		}
		throw new IllegalStateException("stubs/server/" + DATA_FILE + " not found");
	}

	/** One request string in, exactly one reply string out, in order. */
	private class SocketHandler extends IoHandlerAdapter {
		@Override
		public void messageReceived(IoSession session, Object message) {
			String request = (String) message;
			String reply = methods.answer(request);
			System.out.println("standin: " + request + " -> " + reply.length() + " chars");
			session.write(reply);
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			System.out.println("standin: " + cause);
			session.closeNow();
		}
	}
}
