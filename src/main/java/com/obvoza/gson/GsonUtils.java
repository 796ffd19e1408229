package com.obvoza.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Singleton;
import com.obvoza.model.policy.PolicyActionParam;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.policy.enums.PolicyItemType;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.version.DateGsonAdapter;

import java.lang.reflect.Type;
import java.util.Date;

@Singleton
public class GsonUtils
{

	/**
	 * Built once when the class loads and shared; a single Gson instance can be used from many
	 * threads.
	 */
	private static final Gson gson;

	static
	{
		GsonBuilder builder = new GsonBuilder();
        // Only these types use custom adapters; every other type goes through Gson's default
        // reflection.
        builder
                .registerTypeAdapter(Date.class, new DateGsonAdapter())
                .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
                .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
                .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
                .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamAdapter())
                .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter());
                
		gson = builder.create();
	}

	public String toJson(Object object)
	{
		return gson.toJson(object);
	}

    /**
     * Pass the full generic type for collections so that elements serialize with their declared
     * types.
     */
    public String toJsonWithType(Object object, Type typeToken)
    {
        return gson.toJson(object, typeToken);

    }

}
