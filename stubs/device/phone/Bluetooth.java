package phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The phone's Bluetooth adapter: a remote device connecting, and the adapter going off, on, or
 * down and up again when its stack crashes. Each returns the broadcasts Android sends for it, for
 * the caller to send.
 */
public final class Bluetooth {

	private Bluetooth() {
	}

	/**
	 * A remote device of that major class ({@link BluetoothClass.Device.Major}: a name such as
	 * "computer", or its number) makes an ACL connection; bonded pairs it first. Returns
	 * ACL_CONNECTED with the device.
	 */
	public static Intent connect(String majorClass, boolean bonded) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			throw new IllegalStateException("bluetooth is off");
		}
		int major = majorClass.matches("(0x)?\\p{XDigit}+") ? Integer.decode(majorClass)
				: BluetoothClass.Device.Major.class.getField(majorClass.toUpperCase(Locale.ROOT)).getInt(null);
		Set<BluetoothDevice> bondedDevices = new HashSet<>(adapter.getBondedDevices());
		BluetoothDevice device = adapter.getRemoteDevice(String.format("02:00:00:00:%02X:%02X", major >> 8, bondedDevices.size() + 1));
		shadowOf(device).setBluetoothClass(new BluetoothClass(major));
		if (bonded) {
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			bondedDevices.add(device);
			shadowOf(adapter).setBondedDevices(bondedDevices);
		}
		return new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	/** The user turns the adapter off (TURNING_OFF, OFF) or on (TURNING_ON, ON). */
	public static List<Intent> turn(boolean on) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		List<Intent> sent = new ArrayList<>();
		if (adapter.isEnabled() != on) {
			change(adapter, on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF, sent);
			change(adapter, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF, sent);
		}
		return sent;
	}

	/**
	 * The Bluetooth stack crashes and Android restarts it: TURNING_OFF, then TURNING_ON and ON.
	 * Android does not broadcast the OFF in between, as it broadcasts it when the user turns the
	 * adapter off (BluetoothManagerService).
	 */
	public static List<Intent> crash() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			throw new IllegalStateException("bluetooth is off");
		}
		List<Intent> sent = new ArrayList<>();
		change(adapter, BluetoothAdapter.STATE_TURNING_OFF, sent);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		change(adapter, BluetoothAdapter.STATE_TURNING_ON, sent);
		change(adapter, BluetoothAdapter.STATE_ON, sent);
		return sent;
	}

	private static void change(BluetoothAdapter adapter, int state, List<Intent> sent) {
		int previous = adapter.getState();
		shadowOf(adapter).setState(state);
		shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
		sent.add(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
				.putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}
}
