/*
 * Lets description objects report a type string; two such values are declared here.
 */
package com.obvoza.model.policy;

public interface DescriptionItem
{
    String TYPE_POLICY = "policy";
    String TYPE_THREAT_FACTOR = "threat_factor";

    public String getDescriptionType();
}
