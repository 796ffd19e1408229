package android.support.v4.content;

import android.content.Context;

/**
 * Adapter for the support library's {@link PermissionChecker} under the shortened name the app's
 * code uses: the permission check that also honours app-ops for apps targeting below API 23.
 */
public final class ah {

	private ah() {
	}

	/** PermissionChecker.checkSelfPermission(context, permission) */
	public static int a(Context context, String permission) {
		return PermissionChecker.checkSelfPermission(context, permission);
	}
}
