/*
 * Drives WorkerService through the Messenger it returns from onBind, then checks what reaches the
 * WebUI or the reply Messenger. Send posts a message with main as replyTo and idles the main
 * looper so the message is handled. Got idles the looper again and reads the chosen keys from the
 * i-th reply Bundle.
 */
package com.PrivaTra;

import static com.PrivaTra.WorkerService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WorkerServiceTest {
	List<Bundle> got = new ArrayList<>();
	Messenger main = new Messenger(new Handler(Looper.getMainLooper()) {
		// Storing what in the Bundle lets Got compare it alongside the data keys.
		public void handleMessage(Message m) { m.getData().putInt("what", m.what); got.add(m.getData()); }
	});
	WorkerService svc = Robolectric.buildService(WorkerService.class).create().get();
	/**
	 * Taken from the svc built by the field initializer, so it no longer matches once a test
	 * replaces svc.
	 */
	WebUI web = svc.viewController.mainSvc.WebUI;

	void Send(int what, String key, String value) throws Exception {
		Message m = Message.obtain(null, what);
		m.getData().putString(key, value);
		m.replyTo = main;
		new Messenger(svc.onBind(null)).send(m);
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Object> Got(int i, String... keys) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> values = new ArrayList<>();
		for (String key : keys) values.add(got.get(i).get(key));
		return values;
	}

	@Test public void StartRunsScriptInSecondSlot() throws Exception {
		// svc now points at a fresh WorkerService1, so the assertion reads its WebUI directly
		// instead of using the stale web field.
		svc = Robolectric.buildService(WorkerService1.class).create().get();
		Send(MSG_START, "scriptURL", "w.js");
		assertEquals("importScripts('w.js');", shadowOf(svc.viewController.mainSvc.WebUI).getLastEvaluatedJavascript());
	}

	@Test public void ShellMessageEscapesQuotes() throws Exception {
		Send(MSG_SHELL_MESSAGE, "json", "{\"a\":\"it's\"}");
		// The apostrophe gains a backslash, and the double quotes pass through unchanged.
		assertEquals("notifyonmessage({\"a\":\"it\\'s\"});", shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test public void DestroyDropsLaterMessages() throws Exception {
		svc.onDestroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(svc.viewController.mainSvc);
		// Sent after destroy; the test passes as long as handling it throws nothing.
		Send(MSG_SHELL_MESSAGE, "json", "1");
	}

	@Test public void JSMessageReachesMainOrFails() throws Exception {
		Send(MSG_START, "scriptURL", "u");
		assertTrue(svc.SendJSMessageToMain("a"));
		assertTrue(svc.SendJSMessageToMain("b", false));
		// The one-argument call sends notify=true, while the second reply carries the explicit
		// false.
		assertEquals(Arrays.asList(MSG_JS_MESSAGE, "a", true), Got(0, "what", "js", "notify"));
		assertEquals(Arrays.asList(false), Got(1, "notify"));
		// Every send through this binder throws DeadObjectException, and the next MSG_START passes
		// it to the service as replyTo.
		main = new Messenger(new Binder() {
			protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException { throw new DeadObjectException(); }
		});
		Send(MSG_START, "scriptURL", "u");
		assertFalse(svc.SendJSMessageToMain("c"));
	}

	@Test public void ShellCommandCarriesMapInOrder() throws Exception {
		Send(MSG_START, "scriptURL", "u");
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("z", "1");
		map.put("a", "2");
		assertTrue(svc.SendShellMessageToMain("cmd", map));
		// LinkedHashMap keeps insertion order, so z and 1 land in k1/v1 ahead of a and 2.
		assertEquals(Arrays.asList(MSG_SHELL_MESSAGE, "cmd", "z", "1", "a", "2"), Got(0, "what", "cmd", "k1", "v1", "k2", "v2"));
	}

	@Test public void DatabasePathUnderWebview() {
		// Databases are expected under app_webview inside the data dir.
		assertEquals(svc.getDataDir() + "/app_webview/databases/d", svc.getDatabasePath("d").getPath());
	}
}
