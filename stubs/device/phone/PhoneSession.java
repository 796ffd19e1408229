package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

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

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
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
			open(launch);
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

	private void open(Intent intent) throws ClassNotFoundException {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: info == null ? null : info.activityInfo.name;
		if (name == null || !name.startsWith("com.obvoza")) {
			System.out.println("outside the app: " + intent);
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		screens.push(Robolectric.buildActivity(type, intent).setup());
		System.out.println("screen: " + type.getSimpleName());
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
				open(next);
				busy = true;
			}
			while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				Activity closed = screens.peek().get();
				System.out.println("closed: " + closed.getClass().getSimpleName());
				screens.pop().pause().stop().destroy();
				if (!screens.isEmpty()) {
					shadowOf(screens.peek().get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
							shadowOf(closed).getResultIntent());
					screens.peek().restart().start().resume();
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

	/**
	 * Sends a broadcast. Android also delivers it to the manifest receivers that the app has
	 * enabled since it started; Robolectric knows only those enabled at start, so those are
	 * handed it here.
	 */
	private void broadcast(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		PackageManager pm = app.getPackageManager();
		for (ResolveInfo info : pm.queryBroadcastReceivers(intent, PackageManager.MATCH_DISABLED_COMPONENTS)) {
			ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			if (!info.activityInfo.enabled
					&& pm.getComponentEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				System.out.println("receiver: " + info.activityInfo.name);
				((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
						.onReceive(app, intent);
			}
		}
	}

	/** Puts the phone on Wi-Fi, the mobile network, or none, and tells the app as Android does. */
	private void network(String kind) {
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
			dhcp.gateway = 0x0100007f;
			shadowOf(wifi).setDhcpInfo(dhcp);
			WifiInfo connection = ShadowWifiInfo.newInstance();
			shadowOf(connection).setSSID("\"phone-wifi\"");
			shadowOf(connection).setBSSID("02:00:00:00:00:01");
			shadowOf(wifi).setConnectionInfo(connection);
		}
		System.out.println("network: " + kind);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
		View root = top().getWindow().getDecorView();
		int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
		View byId = id == 0 ? null : root.findViewById(id);
		View found = byId != null ? byId : findText(root, key);
		// A label inside a clickable row or button: the tap lands on what handles it.
		while (found != null && !found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		return found;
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
		Activity activity = top();
		System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		printViews(activity.getWindow().getDecorView(), "");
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
