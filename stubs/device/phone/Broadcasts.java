package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowApplication;

/**
 * Hands a broadcast to the app once per receiver, as Android's activity manager does: to each
 * receiver registered at run time whose filter matches it, and to each receiver of the manifest
 * that matches it by its intent filters (action, data, type) and is enabled now, a new instance
 * for each broadcast. (Robolectric registers the manifest receivers as run-time ones with their
 * actions only, whether enabled or not, so its own delivery is not used for them.)
 */
public final class Broadcasts {

	private Broadcasts() {
	}

	/** Posts the broadcast to the main thread of each receiver; returns the receivers' names. */
	public static List<String> send(Context context, Intent intent) throws Exception {
		PackageManager pm = context.getPackageManager();
		Handler main = new Handler(Looper.getMainLooper());
		List<String> receivers = new ArrayList<>();
		Set<String> manifest = manifestReceivers(context);
		for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context.getApplicationContext()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.broadcastReceiver;
			if (!manifest.contains(receiver.getClass().getName())
					&& wrapper.intentFilter.match(context.getContentResolver(), intent, false, "phone") >= 0) {
				receivers.add(receiver.getClass().getName());
				(wrapper.scheduler != null ? wrapper.scheduler : main).post(() -> receiver.onReceive(wrapper.context, intent));
			}
		}
		for (ResolveInfo info : pm.queryBroadcastReceivers(intent, PackageManager.MATCH_DISABLED_COMPONENTS)) {
			ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			int setting = pm.getComponentEnabledSetting(name);
			if (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.activityInfo.enabled) {
				receivers.add(info.activityInfo.name);
				BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
						.newInstance();
				main.post(() -> receiver.onReceive(context.getApplicationContext(), intent));
			}
		}
		return receivers;
	}

	/** The class names of the receivers the app's manifest declares. */
	public static Set<String> manifestReceivers(Context context) throws Exception {
		Set<String> manifest = new HashSet<>();
		ActivityInfo[] declared = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_RECEIVERS | PackageManager.MATCH_DISABLED_COMPONENTS).receivers;
		for (ActivityInfo receiver : declared == null ? new ActivityInfo[0] : declared) {
			manifest.add(receiver.name);
		}
		return manifest;
	}
}
