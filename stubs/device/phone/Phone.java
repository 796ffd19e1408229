package phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the phone: the app's host here is Robolectric (Android SDK 35), not a device.
 * This entry boots the app on it through {@link PhoneSession} and runs the commands of a file
 * (first argument) or of standard input, one a line. See README ("Starting the app").
 */
public final class Phone {

	private Phone() {
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("phone.commands", args[0]);
		}
		Result result = new JUnitCore().run(PhoneSession.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("phone: " + failure.getMessage());
			failure.getException().printStackTrace(System.out);
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
