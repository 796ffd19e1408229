/*
 * Gson-mapped record of one attribute, where the JSON keys "name", "sha" and "tf" fill the fields
 * name, sha and threatFactor; toString prints all three on one line.
 */
package com.obvoza.model.policy;

import com.google.gson.annotations.SerializedName;

public class AttributeItem
{

    @SerializedName("name")
    public String name;
    @SerializedName("sha")
    public String sha;
    @SerializedName("tf")
    public String threatFactor;


    public AttributeItem()
    {
    }

    public AttributeItem(String name, String sha, String tf)
    {
        this.name = name;
        this.sha = sha;
        this.threatFactor = tf;
    }

    @Override
    public String toString()
    {
        return String.format("Name: %s, Sha: %s, TF: %s", name, sha, threatFactor);
    }
}
