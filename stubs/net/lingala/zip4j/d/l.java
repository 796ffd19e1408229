package net.lingala.zip4j.d;

import net.lingala.zip4j.model.ZipParameters;

/**
 * Adapter for zip4j 1.3.3's {@link ZipParameters} under the shortened name the app's code uses.
 */
public class l extends ZipParameters {

	/** setCompressionMethod */
	public void a(int method) {
		setCompressionMethod(method);
	}

	/** setEncryptionMethod */
	public void b(int method) {
		setEncryptionMethod(method);
	}

	/** setCompressionLevel */
	public void c(int level) {
		setCompressionLevel(level);
	}

	/** setAesKeyStrength */
	public void d(int strength) {
		setAesKeyStrength(strength);
	}

	/** setEncryptFiles */
	public void a(boolean encrypt) {
		setEncryptFiles(encrypt);
	}

	/** setPassword */
	public void a(String password) {
		setPassword(password);
	}
}
