package vietnam.unicom.mina;

import static org.junit.Assert.assertTrue;
import static vietnam.unicom.Screens.await;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Requests wait in MinaClient's queue, and each reply goes to the request at its head. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
	private static final String TIPS = "Tips&viewTipsList&pagesize!10&pageno!1&idsource!1&idlangid!1&idcity!1&iduser!";

	/** A handler on the main looper that keeps the replies it gets. */
	private static Handler keeping(final List<String> replies) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.getData().getString("recData"));
			}
		};
	}

	@Test
	public void aRequestThatCouldNotBeSentLeavesTheQueue() {
		// Started and stopped at once, so nothing listens and the send below cannot connect.
		StandInServer.start().stop();
		Context app = RuntimeEnvironment.getApplication();
		new MinaClient(app).SendReq(app, TIPS, keeping(new ArrayList<String>()), null);
		// A request whose send failed must not stay waiting in the static queue.
		assertTrue(MinaClient.connections.isEmpty());
	}

	@Test
	public void afterTenQuietSecondsTwoRequestsBothGetTheirReplies() {
		StandInServer.start();
		Context app = RuntimeEnvironment.getApplication();
		MinaClient client = new MinaClient(app);
		// the clock of the last reply, as after more than ten seconds without one
		ReflectionHelpers.setField(MinaClient.clientHandler, "waitStart", System.currentTimeMillis() - 11000);
		List<String> first = new ArrayList<String>();
		List<String> second = new ArrayList<String>();
		client.SendReq(app, TIPS, keeping(first), null);
		client.SendReq(app, TIPS.replace("pageno!1", "pageno!2"), keeping(second), null);
		// Passes once each handler has exactly one reply, so neither reply went to the other
		// request.
		await(() -> first.size() == 1 && second.size() == 1);
		// MinaClient keeps its connection in static fields, so it is disposed here before later
		// tests.
		MinaClient.disposeConn();
	}
}
