package com.obvoza.dao;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.obvoza.model.AppChangeModel;
import com.obvoza.model.AppThreatFactorsModel;
import com.obvoza.model.ArpRecordModel;
import com.obvoza.model.BasicThreat;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.DevicePropertyModel;
import com.obvoza.model.EventMsg;
import com.obvoza.model.MalwareModel;
import com.obvoza.model.PolicyActionParamModel;
import com.obvoza.model.PolicyApplicationModel;
import com.obvoza.model.PolicyDescriptionModel;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.SMSMessagesModel;
import com.obvoza.model.ScannedAppsModel;
import com.obvoza.model.ThreatFactorDescriptionModel;
import com.obvoza.model.URLThreatFactorsModel;
import com.obvoza.model.serializers.ActionParamsTypeSerializer;
import com.obvoza.model.serializers.RiskLevelTypeSerializer;
import com.obvoza.model.serializers.StringsListTypeSerializer;
import com.obvoza.model.serializers.ThreatActionsListTypeSerializer;

/**
 * Opens the app's database for a Robolectric test with the models and serializers that
 * ObvozaApplication.initActiveAndroid registers. Tests whose application is not
 * ObvozaApplication call initialize before using a DAO.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void initialize(Context context) {
		ActiveAndroid.initialize(new Configuration.Builder(context)
				.addModelClasses(ScannedAppsModel.class, DevicePropertyModel.class, RetryMsg.class, EventMsg.class,
						AppChangeModel.class, BasicThreat.class, MalwareModel.class, ThreatFactorDescriptionModel.class,
						PolicyDescriptionModel.class, PolicyMitigationModel.class, PolicyApplicationModel.class,
						DeviceDetectedAttributeModel.class, SMSMessagesModel.class, URLThreatFactorsModel.class,
						PolicyActionParamModel.class, AppThreatFactorsModel.class, ArpRecordModel.class)
				.addTypeSerializers(RiskLevelTypeSerializer.class, ThreatActionsListTypeSerializer.class,
						ActionParamsTypeSerializer.class, StringsListTypeSerializer.class)
				.create());
	}
}
