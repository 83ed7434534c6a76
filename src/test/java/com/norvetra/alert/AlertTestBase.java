/*
 * Base for the Robolectric tests. Before each test it resets the app's static state and gives
 * camera 0 a torch mode; after each test it cancels the timers of every known blinker and stops
 * the server. Helpers send phone-state broadcasts, read the torch mode and the sent broadcasts,
 * poll while idling the main looper, and serve one fixed reply over HTTP. TableProvider supplies
 * the sms and call_log providers from a SQLite table.
 */
package com.norvetra.alert;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the app's state made fresh, the phone's parts that Robolectric leaves to
 * the test (a camera with a torch, the sms and call_log providers), a local HTTP server, and a
 * bounded wait for the blinkers' timer threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AlertTestBase {
	Application app;
	SharedPref prefs;
	/** The parameters of camera 0, which every Camera.open() in the app shares. */
	Camera.Parameters flash;
	HttpServer server;
	/** Each request the server got: method, user agent and body. */
	final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Read at each request, so a test may swap it after serve, as ConnectionHandlerTest does with
	 * an image.
	 */
	byte[] reply = new byte[0];
	/**
	 * Objects whose private timer is cancelled after the test, filled by blinker() and by the
	 * receivers still registered.
	 */
	final List<Object> blinkers = new ArrayList<>();

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new SharedPref(app);
		// Singletons and static fields would otherwise carry over between tests in the same
		// process, for example a started Ad_Manager or a held camera.
		ReflectionHelpers.setStaticField(Ad_Manager.class, "adInstance", null);
		ReflectionHelpers.setStaticField(SmsReceiver.class, "cam", null);
		Splash_Call_Activity.screenCount = 0;
		CallingReceiver.callReceived = false;
		CallingReceiver.number = null;
		// These are the parameters that the app's own Camera.open() calls share. Supporting
		// "torch" lets the app switch the torch on, and "off" is the starting mode.
		flash = Camera.open().getParameters();
		shadowOf(flash).setSupportedFlashModes("off", "torch");
		flash.setFlashMode("off");
	}

	@After
	public void stopBlinking() {
		// Runs even when a test fails, so timer threads cannot keep changing the shared flash
		// parameters during the next test.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			blinkers.add(w.getBroadcastReceiver());
		for (Object blinker : blinkers) {
			// Only these classes are read for a "timer" field; other objects are skipped.
			if (blinker instanceof SetBlinkingReceiver || blinker instanceof SmsReceiver || blinker instanceof HomePage) {
				Timer timer = (Timer) timerOf(blinker);
				if (timer != null)
					timer.cancel();
			}
		}
		if (server != null)
			server.stop(0);
	}

	<T> T blinker(T owner) {
		blinkers.add(owner);
		return owner;
	}

	<T> T registered(Class<T> receiverClass) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (receiverClass.isInstance(w.getBroadcastReceiver()))
				return receiverClass.cast(w.getBroadcastReceiver());
		// Fails the test when no receiver of that class was registered.
		throw new AssertionError(receiverClass + " is not registered");
	}

	static Object timerOf(Object blinker) {
		// The blinkers set this field to null when they stop, and the tests read null as "not
		// blinking".
		return ReflectionHelpers.getField(blinker, "timer");
	}

	/** Sends the phone-state broadcast that Android sends, with the given state. */
	void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling the main looper delivers the broadcast before the caller checks its effects.
		idle();
	}

	boolean torchOn() {
		return Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode());
	}

	boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls for up to five seconds, running what the main thread was handed meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Deadline of 5000 ms; the condition is checked about every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runnables posted from worker or timer threads run only when the test idles the
			// looper.
			idle();
		}
	}

	/** Serves reply to every request on a free local port and returns the server's address. */
	String serve(String body) throws IOException {
		reply = body.getBytes(StandardCharsets.UTF_8);
		// Port 0 asks the system for a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Recorded as method, user agent and body separated by spaces, so a GET with no body
			// ends in a trailing space.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/**
	 * A phone provider (sms, call_log) holding the rows that a test makes, in one in-memory table;
	 * like the phone's, it lists the newest row first and tells observers of each change.
	 */
	static class TableProvider extends ContentProvider {
		/**
		 * A null path makes an in-memory database, so each provider starts empty.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		final Uri base;

		TableProvider(String authority, String columns) {
			base = Uri.parse("content://" + authority);
			db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns + ")");
			// Registering makes content URIs with this authority resolve to this object.
			ShadowContentResolver.registerProviderInternal(authority, this);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String id = uri.getLastPathSegment();
			if (id != null && TextUtils.isDigitsOnly(id))
				return db.query("t", projection, "_id = ?", new String[] {id}, null, null, null);
			// Without a sort order, rows come newest first by descending _id.
			return db.query("t", projection, selection, args, null, null, sort == null ? "_id DESC" : sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri row = ContentUris.withAppendedId(base, db.insert("t", null, values));
			// Observers are notified with the new row's URI, as on a phone.
			RuntimeEnvironment.getApplication().getContentResolver().notifyChange(row, null);
			return row;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// The row comes from the URI's id; the selection and its arguments are not used.
			int count = db.update("t", values, "_id = ?", new String[] {uri.getLastPathSegment()});
			RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Uses the selection as given, so a null selection deletes every row.
			return db.delete("t", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
