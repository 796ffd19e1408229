package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.security.CodeSigner;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The phone's package manager installing and removing apps: an installed app is the given APK
 * file (its source dir), and the broadcasts Android sends for the change are returned for the
 * caller to send.
 */
public final class Packages {

	private Packages() {
	}

	/**
	 * Installs the APK file as an app, named packageName or, when that is null, by the APK's own
	 * manifest; system marks it a system app. Returns PACKAGE_ADDED, or for an app that was
	 * installed already PACKAGE_REMOVED and PACKAGE_ADDED (replacing) and PACKAGE_REPLACED.
	 */
	public static List<Intent> install(Context context, File apk, String packageName, boolean system) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		String name = packageName != null ? packageName : archive != null ? archive.packageName : null;
		if (!apk.isFile() || name == null) {
			throw new IllegalArgumentException(apk + (apk.isFile() ? " names no package; give one" : " is no file"));
		}
		PackageInfo old = installed(pm, name);
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = archive != null ? archive.versionName : null;
		info.setLongVersionCode(archive != null ? archive.getLongVersionCode() : 0);
		info.lastUpdateTime = System.currentTimeMillis();
		info.firstInstallTime = old != null ? old.firstInstallTime : info.lastUpdateTime;
		info.signatures = signatures(apk);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = archive != null ? archive.applicationInfo.nonLocalizedLabel : null;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_HAS_CODE
				| (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		info.applicationInfo.uid = old != null ? old.applicationInfo.uid : nextUid(pm);
		info.applicationInfo.enabled = true;
		shadowOf(pm).installPackage(info);
		List<Intent> sent = new ArrayList<>();
		if (old != null) {
			sent.add(change(Intent.ACTION_PACKAGE_REMOVED, info).putExtra(Intent.EXTRA_REPLACING, true));
			sent.add(change(Intent.ACTION_PACKAGE_ADDED, info).putExtra(Intent.EXTRA_REPLACING, true));
			sent.add(change(Intent.ACTION_PACKAGE_REPLACED, info));
		} else {
			sent.add(change(Intent.ACTION_PACKAGE_ADDED, info));
		}
		return sent;
	}

	/** Removes the app with its data. Returns PACKAGE_REMOVED. */
	public static List<Intent> uninstall(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo old = installed(pm, packageName);
		if (old == null) {
			throw new IllegalArgumentException(packageName + " is not installed");
		}
		shadowOf(pm).removePackage(packageName);
		List<Intent> sent = new ArrayList<>();
		sent.add(change(Intent.ACTION_PACKAGE_REMOVED, old).putExtra(Intent.EXTRA_DATA_REMOVED, true));
		return sent;
	}

	private static Intent change(String action, PackageInfo info) {
		return new Intent(action, Uri.fromParts("package", info.packageName, null)).putExtra(Intent.EXTRA_UID,
				info.applicationInfo.uid);
	}

	private static PackageInfo installed(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException absent) {
			return null;
		}
	}

	/** Android gives each app a uid of its own from 10000 up. */
	private static int nextUid(PackageManager pm) {
		int uid = 10000;
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			uid = Math.max(uid, app.uid + 1);
		}
		return uid;
	}

	/** The signers' certificates of the APK's v1 (jar) signature; none for an unsigned file. */
	private static Signature[] signatures(File apk) throws Exception {
		List<Signature> signatures = new ArrayList<>();
		try (JarFile jar = new JarFile(apk, true)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					in.transferTo(java.io.OutputStream.nullOutputStream());
				}
				for (CodeSigner signer : entry.getCodeSigners() == null ? new CodeSigner[0] : entry.getCodeSigners()) {
					signatures.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
				}
				break;
			}
		}
		return signatures.isEmpty() ? null : signatures.toArray(new Signature[0]);
	}
}
