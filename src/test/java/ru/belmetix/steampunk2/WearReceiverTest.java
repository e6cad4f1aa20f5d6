/*
 * Robolectric tests for WearReceiver: where it stores files, and what it does when handed a wear
 * action. The receive helper drives each action test. It starts a loopback HTTP server, posts
 * notification "n1" and calls onReceive directly. It then drains AsyncTask's serial executor and
 * the main looper before checking the result. Results are read back from the "LIGHTNING" log tag
 * and from the server's recorded request lines.
 */
package ru.belmetix.steampunk2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WearReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	/**
	 * Vector because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> requests = new Vector<>();

	@Test
	public void storagePathIsExternalFilesOrElseInternal() {
		assertEquals(app.getExternalFilesDir(null).getPath(), WearReceiver.getStoragePath(app));
		ContextWrapper noExternal = new ContextWrapper(app) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		// With getExternalFilesDir returning null, the path must fall back to the internal files
		// dir.
		assertEquals(app.getFilesDir().getPath(), WearReceiver.getStoragePath(noExternal));
	}

	@Test
	public void actionCancelsNotificationAndSendsItToServer() throws Exception {
		// "done" is the fixed body the server writes, and the request line shows the query reached
		// the server unchanged.
		assertEquals("[Server answer: done]", receive(200, "?action=yes"));
		assertEquals("[GET /qa?action=yes]", requests.toString());
	}

	@Test
	public void withoutActionDataOnlyCancels() throws Exception {
		assertEquals("[]", receive(200, null));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void otherAnswerThan200IsEmpty() throws Exception {
		// Status 500 still carries the body "done", yet the logged answer must be empty.
		assertEquals("[Server answer: ]", receive(500, ""));
	}

	@Test
	public void missingUrlIsLogged() throws Exception {
		// With no qa_url, the exception is logged first and the empty answer still follows.
		assertEquals("[post exception: java.net.MalformedURLException: no protocol: , Server answer: ]",
				receive(200, "none"));
	}

	/**
	 * Posts notification "n1", hands WearReceiver its action with the given query ("none": no qa_url,
	 * null: no action data), and returns the answer and exception that it logs
	 */
	private String receive(int code, String query) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qa", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Content length 4 matches the four bytes of "done".
			exchange.sendResponseHeaders(code, 4);
			exchange.getResponseBody().write("done".getBytes());
			exchange.close();
		});
		server.start();
		try {
			manager.notify("n1".hashCode(), new Notification.Builder(app, "c").build());
			Intent intent = new Intent(app, WearReceiver.class).putExtra("id", "n1");
			if (query != null) {
				Bundle data = new Bundle();
				if (!query.equals("none"))
					data.putString("qa_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/qa" + query);
				intent.putExtra("wear_action_data", data);
			}
			new WearReceiver().onReceive(app, intent);

			// AsyncTask runs its tasks in turn: once this one runs, the action's answer is posted
			CountDownLatch sent = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
			assertTrue(sent.await(10, TimeUnit.SECONDS));
			// Runs whatever the task handed back to the main thread, so its log lines exist before
			// they are read.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
		assertEquals(0, shadowOf(manager).size());
		List<String> messages = new ArrayList<>();
		// Only answer and exception lines are kept, in logged order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LIGHTNING"))
			if (item.msg.startsWith("Server answer: ") || item.msg.startsWith("post exception: "))
				messages.add(item.msg);
		return messages.toString();
	}
}
