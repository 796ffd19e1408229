package com.obvoza.gson;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.util.List;

/**
 * Captures List<ThreatAction> so Gson keeps the element type despite erasure.
 */
class ThreatActionListTypeToken
        extends TypeToken<List<ThreatAction>>
{

    final PolicyMitigationItemAdapter adapter;

    ThreatActionListTypeToken(PolicyMitigationItemAdapter policyMitigationItemAdapter)
    {
        super();
        adapter = policyMitigationItemAdapter;
    }
}
