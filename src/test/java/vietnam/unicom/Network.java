package vietnam.unicom;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's network as Android (3.0 on) has it: a connection opened on the main thread fails
 * with NetworkOnMainThreadException, and none opens while down is set. Java asks the default
 * ProxySelector before it opens a connection, so this one stands in for it until undo().
 */
public class Network extends ProxySelector {
	/**
	 * Captured before this selector replaces the default, so undo can restore it and select can
	 * hand over to it.
	 */
	private final ProxySelector before = ProxySelector.getDefault();
	public final AtomicInteger refused = new AtomicInteger();
	public volatile boolean down;

	public Network() {
		ProxySelector.setDefault(this);
	}

	public void undo() {
		ProxySelector.setDefault(before);
	}

	@Override
	public List<Proxy> select(URI uri) {
		// Both kinds of refusal are counted. down decides which exception is thrown.
		if (Looper.getMainLooper().isCurrentThread() || down) {
			refused.incrementAndGet();
			// Wrapped because select cannot throw a checked exception.
			throw down ? new UncheckedIOException(new ConnectException("no network")) : new NetworkOnMainThreadException();
		}
		return before.select(uri);
	}

	@Override
	public void connectFailed(URI uri, SocketAddress address, IOException e) {
		// Failures are passed on to the selector that was replaced.
		before.connectFailed(uri, address, e);
	}
}
