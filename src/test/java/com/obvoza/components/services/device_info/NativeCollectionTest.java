package com.obvoza.components.services.device_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dalsato.mobile_shared.model.networkStats.FileData;
import com.dalsato.mobile_shared.model.networkStats.NetworkSocket;
import com.dalsato.mobile_shared.model.networkStats.ProcessData;
import com.dalsato.mobile_shared.model.networkStats.UidStats;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The services' collection through the native library, read from this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeCollectionTest {

	private CommonUtils commonUtils;
	private AppPrefs prefs;
	private DeviceNetworkHelper utils;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		commonUtils = new CommonUtils(context);
		prefs = new AppPrefs(context, context.getSharedPreferences("test", Context.MODE_PRIVATE));
		utils = new DeviceNetworkHelper(context, null, null, prefs, null, null, null, commonUtils, null);
	}

	@Test
	public void deviceInfoListsFilesAndProcesses() throws Exception {
		Path dir = Files.createTempDirectory("files");
		Files.write(dir.resolve("a.txt"), "hello".getBytes());
		Files.createDirectory(dir.resolve("sub"));
		Files.write(dir.resolve("sub/b.bin"), new byte[3]);
		DeviceInfoService service = new DeviceInfoService();
		service._utils = utils;
		service._commonUtils = commonUtils;

		List<FileData> files = service.collectFileList(dir.toString(), true, 42L);
		List<ProcessData> processes = service.collectProcesses(42L);

		FileData nested = find(files, dir.resolve("sub/b.bin").toString());
		assertEquals(3, nested.getSize());
		assertEquals('-', nested.getPermissions().charAt(0));
		assertEquals(System.getProperty("user.name"), nested.getOwner());
		assertEquals(42L, nested.getTimestamp());
		assertEquals(5, find(files, dir.resolve("a.txt").toString()).getSize());
		assertEquals(3, files.size());
		long self = ProcessHandle.current().pid();
		assertTrue(processes.stream().anyMatch(p -> p.getPid() == self && p.getTimestamp() == 42L));
	}

	@Test
	public void networkCollectorListsSocketsAndTraffic() throws Exception {
		NetworkCollectorService service = new NetworkCollectorService();
		set(service, "_utils", utils);
		set(service, "_persistenceManager", prefs);
		int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			client.getOutputStream().write(new byte[5000]);
			InputStream in = accepted.getInputStream();
			for (int read = 0; read < 5000; ) {
				read += in.read(new byte[5000]);
			}

			List<NetworkSocket> sockets = service.collectSockets(7L);
			List<UidStats> traffic = service.collectTrafficStats(7L);

			assertTrue(sockets.stream().anyMatch(s -> s.getLocalPort() == server.getLocalPort() && "LISTEN".equals(s.getState())
					&& s.getUid() == uid && s.getTimestamp() == 7L));
			assertTrue(traffic.stream().anyMatch(t -> t.getUid() == uid && t.getRxBytes() >= 5000));
		}
	}

	private static FileData find(List<FileData> files, String name) {
		return files.stream().filter(f -> name.equals(f.getName())).findFirst().get();
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
