package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone (see {@link Phone}): one Robolectric session that boots the app from its
 * manifest, starts the stand-in management server on loopback, points the app's activation
 * address at it, and then drives the app's own classes one command a line. Whatever the app
 * starts (activities, services, broadcasts, alarms) is handed on as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private Application app;
	private final Set<Looper> blocked = new HashSet<>();
	private final ExecutorService waiter = Executors.newCachedThreadPool();
	/** Each screen that was started for a result, and the screen that asked for it. */
	private final Map<Activity, Activity> requesters = new HashMap<>();
	/** True once the user has left the app (home) until one of its screens shows again. */
	private boolean background;
	/** How many toasts had been shown when the command before this one, and this one, began. */
	private int toastsBefore;
	private int toastsAtCommand;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Android draws a phone's ANDROID_ID at random on its first boot.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				String.format("%016x", new SecureRandom().nextLong()));
		Telephony.of(app);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Host.start(app);
		String source = System.getProperty("phone.commands");
		BufferedReader in = source == null || source.equals("-")
				? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(source));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			line = line.replace("$SERVER", Host.address());
			try {
				toastsBefore = toastsAtCommand;
				toastsAtCommand = shadowOf(app).getShownToasts().size();
				run(line);
				settle();
			} catch (Throwable failure) {
				System.out.println("! " + failure);
			}
		}
		Host.stop();
	}

	private void run(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "launch":
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (!screens.isEmpty()) {
				// The app's task is brought to the front as it was left, and nothing is started.
				if (background) {
					screens.peek().restart().resume();
				}
				background = false;
				System.out.println("screen: " + top().getClass().getSimpleName());
			} else {
				open(launch);
			}
			break;
		case "home":
			if (!screens.isEmpty() && !background) {
				screens.peek().pause().stop();
			}
			background = true;
			System.out.println("home: the app is in the background");
			break;
		case "restart":
			restart(rest);
			break;
		case "screen":
			printScreen();
			break;
		case "tap":
			View target = find(rest);
			System.out.println(target != null && target.performClick() ? "tapped" : "no such view: " + rest);
			break;
		case "type":
			String[] field = rest.split("\\s+", 2);
			View edit = find(field[0]);
			if (edit instanceof EditText) {
				((EditText) edit).setText(field.length > 1 ? field[1] : "");
				System.out.println("typed");
			} else {
				System.out.println("no text field: " + field[0]);
			}
			break;
		case "menu":
			int item = app.getResources().getIdentifier(rest, "id", app.getPackageName());
			System.out.println(shadowOf(top()).clickMenuItem(item) ? "selected" : "not handled");
			break;
		case "back":
			top().onBackPressed();
			break;
		case "service":
			String[] service = rest.split("\\s+", 2);
			Intent start = extras(new Intent(), service.length > 1 ? service[1] : "");
			start.setClassName(app, service[0]);
			app.startService(start);
			break;
		case "broadcast":
			String[] cast = rest.split("\\s+", 2);
			broadcast(extras(new Intent(cast[0]), cast.length > 1 ? cast[1] : ""));
			break;
		case "network":
			network(rest);
			break;
		case "push":
			String[] push = rest.split("\\s+", 2);
			Host.push(app, push[0], push.length > 1 ? push[1] : "");
			break;
		case "server":
			String[] server = rest.split("\\s+");
			if (server.length == 2 && server[0].equals("status")) {
				Host.status(server[1].equals("ok") ? 0 : Integer.parseInt(server[1]));
				System.out.println("server answers: " + server[1]);
			} else {
				System.out.println("usage: server status <code>|ok");
			}
			break;
		case "alarms":
			fireAlarms();
			break;
		case "wait":
			long millis = rest.isEmpty() ? 1000 : Long.parseLong(rest);
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end) {
				settle();
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			break;
		case "shot":
			shot(rest);
			break;
		case "install":
			String[] install = rest.split("\\s+");
			boolean system = install[install.length - 1].equals("system");
			String name = install.length > (system ? 2 : 1) ? install[1] : null;
			for (Intent change : Packages.install(app, new File(install[0]), name, system)) {
				broadcast(change);
			}
			break;
		case "uninstall":
			for (Intent change : Packages.uninstall(app, rest)) {
				broadcast(change);
			}
			break;
		case "sms":
			String[] sms = rest.split("\\s+", 2);
			System.out.println("sms: " + Telephony.of(app).receiveSms(sms[0], sms.length > 1 ? sms[1] : ""));
			break;
		case "mms":
			String[] mms = rest.split("\\s+");
			broadcast(Telephony.of(app).receiveMms(mms[0], Arrays.copyOfRange(mms, 1, mms.length)));
			break;
		case "bluetooth":
			String[] bluetooth = rest.split("\\s+");
			if (bluetooth[0].equals("connect")) {
				broadcast(Bluetooth.connect(bluetooth[1], bluetooth.length > 2 && bluetooth[2].equals("bonded")));
			} else {
				for (Intent state : bluetooth[0].equals("crash") ? Bluetooth.crash() : Bluetooth.turn(bluetooth[0].equals("on"))) {
					broadcast(state);
				}
			}
			break;
		case "setting":
			String[] setting = rest.split("\\s+", 3);
			setting(setting[0], setting[1], setting.length > 2 ? setting[2] : "");
			break;
		case "notifications":
			printNotifications();
			break;
		case "open":
			openNotification(Integer.parseInt(rest));
			break;
		case "query":
			print(app.getContentResolver().query(Uri.parse(rest), null, null, null, null));
			break;
		case "prefs":
			printPrefs();
			break;
		case "db":
			printTable(rest);
			break;
		case "files":
			File dir = rest.isEmpty() ? app.getFilesDir() : new File(app.getDataDir(), rest);
			printFiles(dir, "");
			break;
		default:
			System.out.println("unknown command: " + words[0]);
		}
	}

	private Activity top() {
		if (screens.isEmpty()) {
			throw new IllegalStateException("no screen is open");
		}
		return screens.peek().get();
	}

	private void open(Intent intent) throws Exception {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: info == null ? null : info.activityInfo.name;
		if (name == null || !name.startsWith("com.obvoza")) {
			// Intent.toString shortens opaque data (package:...) to its scheme; the whole data is shown.
			Uri data = intent.getData();
			System.out.println("outside the app: " + (data == null ? intent
					: intent.toString().replace("dat=" + data.toSafeString(), "dat=" + data)));
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		ActivityInfo declared = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
		if (!screens.isEmpty() && top().getClass() == type && (declared.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			// A single-top screen on top takes the intent itself.
			screens.peek().newIntent(intent);
			if (background) {
				screens.peek().restart().resume();
			}
			background = false;
			System.out.println("screen: " + type.getSimpleName() + " (new intent)");
			return;
		}
		if (!screens.isEmpty() && !background) {
			screens.peek().pause().stop();
		}
		background = false;
		screens.push(Robolectric.buildActivity(type, intent).setup());
		System.out.println("screen: " + type.getSimpleName());
	}

	/** The request code the app started this intent with: -1 for a plain start. */
	private static int requestCode(Intent started) {
		Object logged = ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
				"getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
		return ReflectionHelpers.getField(logged, "requestCode");
	}

	/** Runs what is due and hands on what the app started, until nothing more happens. */
	private void settle() throws Exception {
		ShadowApplication shadowApp = shadowOf(app);
		for (int round = 0; round < 50; round++) {
			boolean busy = false;
			for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
				if (looper != Looper.getMainLooper() && !blocked.contains(looper) && !shadowOf(looper).isIdle()) {
					idle(looper);
					busy = true;
				}
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			Intent started = shadowApp.getNextStartedService();
			if (started != null) {
				startService(started);
				busy = true;
			}
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null) {
				Activity requester = screens.isEmpty() ? null : top();
				open(next);
				if (requester != null && top() != requester && requestCode(next) >= 0) {
					requesters.put(top(), requester);
				}
				busy = true;
			}
			while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				Activity closed = screens.peek().get();
				System.out.println("closed: " + closed.getClass().getSimpleName());
				screens.pop().pause().stop().destroy();
				Activity requester = requesters.remove(closed);
				if (!screens.isEmpty()) {
					// Only the screen that started this one for a result receives it.
					if (requester != null && screens.stream().anyMatch(screen -> screen.get() == requester)) {
						shadowOf(requester).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
								shadowOf(closed).getResultIntent());
					}
					screens.peek().restart().resume();
				}
				busy = true;
			}
			if (!busy) {
				return;
			}
		}
	}

	/**
	 * Runs a background looper's due work. A looper whose thread stays inside one message (a
	 * watcher that waits on purpose) is left to run on its own from then on.
	 */
	private void idle(Looper looper) throws Exception {
		Future<?> done = waiter.submit(() -> shadowOf(looper).idle());
		try {
			done.get(5, TimeUnit.SECONDS);
		} catch (TimeoutException stillInside) {
			blocked.add(looper);
			System.out.println("busy: " + looper.getThread().getName());
		} catch (ExecutionException crashed) {
			blocked.add(looper);
			Throwable cause = crashed.getCause().getCause() != null ? crashed.getCause().getCause() : crashed.getCause();
			System.out.println("! " + looper.getThread().getName() + " died: " + cause);
		}
	}

	private void startService(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		if (component == null) {
			System.out.println("service outside the app: " + intent);
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
		System.out.println("service: " + type.getSimpleName());
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	private void fireAlarms() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>(alarms.getScheduledAlarms());
		if (due.isEmpty()) {
			System.out.println("no alarms");
			return;
		}
		long latest = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			latest = Math.max(latest, alarm.triggerAtTime);
		}
		long now = System.currentTimeMillis();
		if (latest > now && latest - now < TimeUnit.DAYS.toMillis(2)) {
			ShadowLooper.idleMainLooper(latest - now, TimeUnit.MILLISECONDS);
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			if (alarm.operation == null) {
				alarms.fireAlarm(alarm);
				continue;
			}
			System.out.println("alarm: " + shadowOf(alarm.operation).getSavedIntent());
			AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			manager.cancel(alarm.operation);
			if (alarm.interval > 0) {
				manager.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval, alarm.interval, alarm.operation);
			}
			// Android adds the alarm count to every intent an alarm sends.
			alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		}
		SystemClock.sleep(0);
	}

	/** Sends a broadcast, to each of the app's receivers that takes it once (see {@link Broadcasts}). */
	private void broadcast(Intent intent) throws Exception {
		System.out.println("broadcast: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
		for (String receiver : Broadcasts.send(app, intent)) {
			System.out.println("receiver: " + receiver.substring(receiver.lastIndexOf('.') + 1));
		}
	}

	/** Puts the phone on Wi-Fi, the mobile network, or none, and tells the app as Android does. */
	private void network(String kind) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = kind.equals("none") ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(info);
		if (kind.equals("wifi")) {
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = 0x0100007f;
			dhcp.gateway = defaultGateway();
			shadowOf(wifi).setDhcpInfo(dhcp);
			WifiInfo connection = ShadowWifiInfo.newInstance();
			shadowOf(connection).setSSID("phone-wifi");
			shadowOf(connection).setBSSID("02:00:00:00:00:01");
			shadowOf(wifi).setConnectionInfo(connection);
			System.out.println("wifi: " + connection.getSSID() + ", gateway " + (dhcp.gateway & 0xff) + "." + (dhcp.gateway >> 8 & 0xff) + "."
					+ (dhcp.gateway >> 16 & 0xff) + "." + (dhcp.gateway >>> 24));
		}
		System.out.println("network: " + kind);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** This machine's default gateway from its routing table, as DhcpInfo holds it (first octet lowest). */
	private static int defaultGateway() throws Exception {
		for (String route : Files.readAllLines(Paths.get("/proc/net/route"))) {
			String[] columns = route.trim().split("\\s+");
			if (columns.length > 2 && columns[1].equals("00000000")) {
				return Integer.parseUnsignedInt(columns[2], 16);
			}
		}
		return 0;
	}

	/**
	 * The user changes a device setting; the settings provider stores it in its table and tells
	 * the table's observers. Android reads a setting that it moved out of System (or Secure) from
	 * the table it moved to; Robolectric keeps the tables apart, so the old table gets it too.
	 */
	private void setting(String table, String name, String value) {
		ContentResolver resolver = app.getContentResolver();
		Set<String> systemToGlobal = new HashSet<>();
		Set<String> systemToSecure = new HashSet<>();
		Set<String> secureToGlobal = new HashSet<>();
		Settings.System.getMovedToGlobalSettings(systemToGlobal);
		Settings.System.getMovedToSecureSettings(systemToSecure);
		Settings.Secure.getMovedToGlobalSettings(secureToGlobal);
		if (table.equals("global")) {
			Settings.Global.putString(resolver, name, value);
		} else if (table.equals("secure")) {
			Settings.Secure.putString(resolver, name, value);
		} else if (table.equals("system")) {
			Settings.System.putString(resolver, name, value);
		} else {
			System.out.println("usage: setting global|secure|system <name> <value>");
			return;
		}
		if (table.equals("global") && systemToGlobal.contains(name) || table.equals("secure") && systemToSecure.contains(name)) {
			Settings.System.putString(resolver, name, value);
		}
		if (table.equals("global") && secureToGlobal.contains(name)) {
			Settings.Secure.putString(resolver, name, value);
		}
		resolver.notifyChange(Uri.parse("content://settings/" + table + "/" + name), null);
		System.out.println("setting: " + table + " " + name + " = " + value);
	}

	/**
	 * The app's process ends and starts anew with its data kept: after a reboot, without a
	 * version (the alarms and notifications went with it, BOOT_COMPLETED follows), or after the
	 * app was updated to that version name (PACKAGE_REPLACED and MY_PACKAGE_REPLACED follow).
	 * Nothing of the old process runs on: its screens, run-time receivers, content observers and
	 * threads end without a call, as when a process is killed.
	 */
	private void restart(String version) throws Exception {
		screens.clear();
		background = false;
		Set<String> manifest = Broadcasts.manifestReceivers(app);
		Set<BroadcastReceiver> registered = new HashSet<>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (!manifest.contains(wrapper.broadcastReceiver.getClass().getName())) {
				registered.add(wrapper.broadcastReceiver);
			}
		}
		for (BroadcastReceiver receiver : registered) {
			app.unregisterReceiver(receiver);
		}
		ReflectionHelpers.<List<?>>getStaticField(ShadowContentResolver.class, "contentObservers").clear();
		for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
			if (looper != Looper.getMainLooper()) {
				looper.quitSafely();
				looper.getThread().interrupt();
			}
		}
		blocked.clear();
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (version.isEmpty()) {
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
				if (alarm.operation != null) {
					alarms.cancel(alarm.operation);
				}
			}
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		} else {
			own.versionName = version;
			own.lastUpdateTime = System.currentTimeMillis();
		}
		// The new process: the manifest's application class, attached and created as Robolectric
		// created the first one.
		Application fresh = app.getClass().getDeclaredConstructor().newInstance();
		Context base = app.getBaseContext();
		shadowOf(fresh).callAttach(base);
		ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, fresh));
		ReflectionHelpers.setField(ReflectionHelpers.getField(base, "mPackageInfo"), "mApplication", fresh);
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInitialApplication", fresh);
		RuntimeEnvironment.application = fresh;
		app = fresh;
		toastsBefore = 0;
		toastsAtCommand = 0;
		System.out.println(version.isEmpty() ? "rebooted" : "updated to " + version);
		fresh.onCreate();
		if (version.isEmpty()) {
			broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		} else {
			broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", own.packageName, null))
					.putExtra(Intent.EXTRA_UID, own.applicationInfo.uid));
			broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(own.packageName));
		}
	}

	/** The posted notifications: id, title and text. */
	private void printNotifications() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
		if (posted.length == 0) {
			System.out.println("no notifications");
		}
		for (StatusBarNotification notification : posted) {
			Bundle extras = notification.getNotification().extras;
			System.out.println("[" + notification.getId() + "] " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** A tap on the notification: its content intent is sent, and an auto-cancel one goes away. */
	private void openNotification(int id) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
			Notification notification = posted.getNotification();
			if (posted.getId() == id) {
				System.out.println("opened: " + id);
				if (notification.contentIntent != null) {
					notification.contentIntent.send();
				}
				if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					manager.cancel(posted.getTag(), id);
				}
				return;
			}
		}
		System.out.println("no notification " + id);
	}

	/** The dialogs showing over the visible screen, the latest last. */
	private List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && !background && !screens.isEmpty() && owner == top()) {
				showing.add(dialog);
			}
		}
		return showing;
	}

	private Intent extras(Intent intent, String pairs) {
		for (String pair : pairs.split("\\s+")) {
			int eq = pair.indexOf('=');
			if (pair.startsWith("data=")) {
				intent.setData(Uri.parse(pair.substring(5)));
			} else if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
					intent.putExtra(pair.substring(0, eq), value.substring(1, value.length() - 1));
				} else if (value.equals("true") || value.equals("false")) {
					intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else if (value.matches("-?\\d{1,9}")) {
					intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
				} else {
					intent.putExtra(pair.substring(0, eq), value);
				}
			}
		}
		return intent;
	}

	private View find(String key) {
		List<View> roots = new ArrayList<>();
		// A dialog over the screen is the first to take a tap.
		for (Dialog dialog : dialogs()) {
			roots.add(0, dialog.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
		for (View root : roots) {
			View byId = id == 0 ? null : root.findViewById(id);
			View found = byId != null ? byId : findText(root, key);
			// A label inside a clickable row or button: the tap lands on what handles it.
			while (found != null && !found.isClickable() && found.getParent() instanceof View) {
				found = (View) found.getParent();
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void printScreen() {
		if (background || screens.isEmpty()) {
			System.out.println("screen: none of the app's");
		} else {
			Activity activity = top();
			System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
			printViews(activity.getWindow().getDecorView(), "");
			for (Dialog dialog : dialogs()) {
				System.out.println("dialog:");
				printViews(dialog.getWindow().getDecorView(), "  ");
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (Toast toast : toasts.subList(Math.min(toastsBefore, toasts.size()), toasts.size())) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
	}

	private void printViews(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = "";
		if (view.getId() != View.NO_ID) {
			try {
				name = app.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException unnamed) {
				name = "";
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (name.isEmpty() ? "" : "[" + name + "] ") + ((TextView) view).getText());
		} else if (!name.isEmpty() && !(view instanceof ViewGroup)) {
			System.out.println(indent + "[" + name + "] " + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent);
			}
		}
	}

	private void shot(String path) throws Exception {
		View root = top().getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}

	private void print(Cursor cursor) {
		if (cursor == null) {
			System.out.println("no result");
			return;
		}
		try {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.append(i == 0 ? "" : " | ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
				}
				System.out.println(row);
			}
		} finally {
			cursor.close();
		}
	}

	private void printPrefs() {
		File dir = new File(app.getDataDir(), "shared_prefs");
		String[] names = dir.list();
		if (names == null) {
			System.out.println("no preferences");
			return;
		}
		for (String file : names) {
			String name = file.replaceFirst("\\.xml$", "");
			for (Map.Entry<String, ?> entry : app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
				System.out.println(name + ": " + entry.getKey() + " = " + entry.getValue());
			}
		}
	}

	private void printTable(String table) {
		for (String name : app.databaseList()) {
			if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) {
				continue;
			}
			SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
			try {
				Cursor known = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
				boolean exists = known.moveToFirst();
				known.close();
				if (exists) {
					System.out.println(name + "/" + table + ":");
					print(db.query("\"" + table + "\"", null, null, null, null, null, null));
				}
			} finally {
				db.close();
			}
		}
	}

	private void printFiles(File dir, String indent) {
		File[] files = dir.listFiles();
		if (files == null) {
			System.out.println(indent + dir + " (none)");
			return;
		}
		for (File file : files) {
			System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " " + file.length()));
			if (file.isDirectory()) {
				printFiles(file, indent + "  ");
			}
		}
	}
}
