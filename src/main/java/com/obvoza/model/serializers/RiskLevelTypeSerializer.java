package com.obvoza.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.obvoza.policy.enums.RiskLevel;

/**
 * Stores a RiskLevel as its constant name in a text column.
 */
public class RiskLevelTypeSerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return RiskLevel.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        return data == null ? null : ((RiskLevel) data).name();
    }

    @Override
    public RiskLevel deserialize(Object data) {
        return data == null ? null : RiskLevel.fromName(data.toString());
    }
}
