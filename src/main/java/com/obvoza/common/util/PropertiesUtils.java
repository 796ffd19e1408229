/*
 * Loads attribute definitions from a bundled JSON asset into two static maps, one keyed by sha and
 * one by threat factor, and answers lookups from them. It also reads Android system properties by
 * running the getprop command. The constructor fills the maps, and each lookup refills them when
 * the threat-factor map is empty, for example after a failed first load. Because the maps are
 * static, all instances share them.
 */
package com.obvoza.common.util;

import android.content.res.AssetManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.policy.AttributeItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

@Singleton
public class PropertiesUtils {

    AssetManager mAssetManager;

    @Inject
    public PropertiesUtils(AssetManager assetManager){
        mAssetManager = assetManager;
        populateMap();
    }

    private static final GsonBuilder sGsonBuilder = new GsonBuilder();
    /**
     * Both maps are filled in the same loop; a later item with the same sha or threat factor
     * replaces an earlier one.
     */
    private static final HashMap<String,AttributeItem> sShaMap = new HashMap();
    private static final HashMap<String,AttributeItem> sThreatFactorMap = new HashMap();

    public AttributeItem checkAttributesSha(String sha) {
        // Only the threat-factor map's emptiness triggers a reload, for both lookups.
        if (MapUtils.isEmpty(sThreatFactorMap)) {
            populateMap();
        }
        return sShaMap.get(sha);
    }

    public AttributeItem checkAttributesThreatFactor(String threatFactor) {
        if (MapUtils.isEmpty(sThreatFactorMap)) {
            populateMap();
        }
        return sThreatFactorMap.get(threatFactor);
    }


    private void populateMap() {
        List<AttributeItem> list = loadProperties();
        if (CollectionUtils.isNotEmpty(list)) {
            for (AttributeItem item : list) {
                sShaMap.put(item.sha,item);
                sThreatFactorMap.put(item.threatFactor, item);
            }
        }
    }

    private List<AttributeItem> loadProperties(){
        List<AttributeItem> list = new ArrayList<>();
        Type listType = new TypeToken<List<AttributeItem>>() {}.getType();
        try {
            // The asset is read as UTF-8. Any failure, including malformed JSON, is logged and the
            // empty list is returned; an empty or null result leaves the maps unchanged.
            try (InputStream is = mAssetManager.open("attributes/properties.json");
                 InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
                list = sGsonBuilder.create().fromJson(reader,listType);
            }
        } catch (Exception e){
            LogServices.error("Can't load properties from assets",e);
        }

        return list;
    }

    public String dumpProperties() {
        StringBuilder props = new StringBuilder();

        try {
            // Collects each output line followed by a newline; on failure, Error is appended after
            // any lines already read.
            Process process = Runtime.getRuntime().exec("getprop");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"UTF-8"));
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                props.append(tempLine).append("\n");
            }
            reader.close();
            process.destroy();
        } catch (Exception ex) {
            props.append("Error");
            LogServices.error("Got exception while extracting device properties",ex);
        }
        return props.toString();
    }

    public String getPropSingle(String value) {
        String command = String.format("getprop %s", value);
        LogServices.verbose("getPropSingle: " + command);

        String result = null;

        try {
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                // Keeps only the first output line, trimmed. With no output, readLine returns
                // null, the resulting exception is logged and null is returned.
                result = bufferedReader.readLine().trim();
            } finally {
                process.destroy();
            }

        } catch (Exception ex) {
            LogServices.error(String.format("%s execution problem", value), ex);
        }
        return result;
    }

}
