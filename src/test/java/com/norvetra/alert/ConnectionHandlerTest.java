/*
 * Checks the returned bodies, the recorded method, user agent and form body of each request, and
 * null results when the port refuses connections.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Test;

/** ConnectionHandler's four calls against a local server. */
public class ConnectionHandlerTest extends AlertTestBase {

	@Test
	public void theFourCallsSendTheUserAgentAndReturnWhatTheServerSent() throws Exception {
		String url = serve("<p>one</p>\n<p>two</p>");
		// The two lines come back joined, without the newline.
		assertEquals("<p>one</p><p>two</p>", ConnectionHandler.getAppDataFrmUrl(url));
		// get_DataFrmUrl2 returns null here even though the server replied.
		assertNull(ConnectionHandler.get_DataFrmUrl2(url));
		HashMap<String, String> form = new HashMap<>();
		form.put("app", "flash alert");
		assertEquals("<p>one</p><p>two</p>", ConnectionHandler.sendAppPostData(url, form));
		// The reply is swapped for PNG bytes, which decode into a bitmap 16 pixels wide.
		reply = Files.readAllBytes(Paths.get("src/main/res/drawable/power_on.png"));
		assertEquals(16, ConnectionHandler.get_AdsImagesFromUrl(url).getWidth());

		String agent = Splash_Call_Activity.AD_USERAGENT;
		assertEquals("GET " + agent + " ", requests.get(0));
		assertEquals("GET " + agent + " ", requests.get(1));
		// The form is URL-encoded, so the space in "flash alert" becomes "+".
		assertEquals("POST " + agent + " app=flash+alert", requests.get(2));
		assertEquals("GET " + agent + " ", requests.get(3));
	}

	@Test
	public void aRefusedConnectionGivesNull() throws Exception {
		int port;
		// The socket is closed at once, leaving a port nothing listens on, so connections are
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		String url = "http://localhost:" + port + "/";
		assertNull(ConnectionHandler.getAppDataFrmUrl(url));
		assertNull(ConnectionHandler.sendAppPostData(url, new HashMap<String, String>()));
		assertNull(ConnectionHandler.get_AdsImagesFromUrl(url));
	}
}
