/*
 * Gson TypeToken capturing List<FileData> so the element type is known at runtime; it holds the
 * DeviceInfoService passed in.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.FileData;

import java.util.List;

class FileDataListToken  extends TypeToken<List<FileData>> {
	final DeviceInfoService service;

	FileDataListToken(DeviceInfoService service) {
		this.service = service;
	}
}
