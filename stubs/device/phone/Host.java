package phone;

import android.app.Application;
import android.content.Intent;

import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.push.PushMessageReceiver;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * The phone's surroundings: starts the stand-in management server on loopback, points the app's
 * activation address (the "server" preference) at it, and delivers pushes the way the push
 * service would, as a broadcast to the app's push receiver.
 */
public final class Host {
	private static ManagementServerStandIn server;

	private Host() {
	}

	static void start(Application app) throws Exception {
		server = ManagementServerStandIn.start();
		if (RoboGuice.getInjector(app).getInstance(AppPrefs.class).isFirstRun()) {
			RoboGuice.getInjector(app).getInstance(AppPrefs.class).setServer(server.getBaseUrl());
		}
		System.out.println("server: " + server.getBaseUrl() + " (received: " + server.getReceivedDir() + ")");
	}

	static String address() {
		return server.getBaseUrl();
	}

	/** The stand-in server answers every device-API call with this HTTP status; 0 as usual. */
	static void status(int code) {
		server.setStatus(code);
	}

	public static void push(Application app, String type, String data) {
		Intent push = new Intent(PushMessageReceiver.ACTION_PUSH).setPackage(app.getPackageName());
		push.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
		push.putExtra(PushMessageReceiver.EXTRA_DATA, data);
		app.sendBroadcast(push);
	}

	static void stop() {
		if (server != null) {
			server.stop();
		}
	}
}
