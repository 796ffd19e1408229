package com.obvoza.device_detection.root;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.common.util.RootDetectionState;
import com.dalsato.mobile_shared.general.RootIndicator;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Detects root from su results already in the property list and from /proc/self/mountinfo. It
 * keeps a RootDetectionState in prefs across runs.
 */
@Singleton
public class RootDetector {

    /**
     * Matches any line containing a device-mapper path such as "/dev/block/dm-0". Only one digit
     * is required, so dm-12 matches too. A match is taken as dm-verity on.
     */
    private static Pattern dmVerityPattern = Pattern.compile(".*/dev/block/dm-[0-9].*");
    /**
     * Matches a read-write ext4 loop mount (noatime or relatime). The pattern needs exactly one
     * digit before " rw", so "loop0 rw" matches but "loop10 rw" does not.
     */
    private static Pattern loopMountPattern = Pattern.compile("/[a-zA-Z]+ rw,(no|rel)atime.*?- ext4 /dev/block/loop[0-9] rw,seclabel,data=ordered");
    private AppPrefs prefs;

    @Inject
    public RootDetector(AppPrefs prefs) {
        this.prefs = prefs;
    }

    /**
     * The list must be mutable, because ROOTED=true entries are removed and seven properties are
     * added. Any exception is logged and swallowed, which can leave the list partly updated and
     * prefs unchanged.
     */
    public void detectRoot(List<DeviceProperty> propertiesToReport, MitmUtils mitmUtils) {
        try {
            LogServices.info("Running RootDetection");

            boolean suFileFound = false;
            String suFilePrefix = "";

            boolean rootedMountChange;
            boolean rootedDmVerify;
            boolean rootedRwSystem = false;
            String connectivityData;

            if (mitmUtils != null) {
                // Runs before the API-level and pref gates, so it happens even when advanced
                // detection is skipped.
                mitmUtils.updateToBeeShvat(propertiesToReport);
            }
            // On an early return no Rooted* properties are added and the stored state is left as
            // it was.
            if (Build.VERSION.SDK_INT < 17) {
                LogServices.info(String.format("API level lower that 17 (current: %s) no advanced detection", Build.VERSION.SDK_INT));
                return;
            }

            boolean shouldDetectRoot = prefs.shouldDetectRootAdvanced();
            if (!shouldDetectRoot) {
                LogServices.info("Root Advanced Detection is turned off!");
                return;
            }

            // Record the mount info baseline on first run so later checks can compare against it.
            recordMountInfoBaseline();

            // ROOTED=true entries are replaced by SUFileFound below. If there are several, the
            // extra of the last one becomes suFilePrefix.
            Iterator<DeviceProperty> iter = propertiesToReport.iterator();
            while (iter.hasNext()) {
                DeviceProperty p = iter.next();
                if (p.getKey().equals("ROOTED") && p.getValue().equals("true")) {
                    suFileFound = true;
                    suFilePrefix = p.getExtra();
                    iter.remove();
                }
            }

            rootedMountChange = checkMountRoot();
            if (rootedMountChange) {
                LogServices.info("Detected Root - on mount check (SUPartitionAdded)");
            }

            boolean dmVerityActivated = false;
            boolean dmVerityOn = false;
            boolean dmVerifyChanged = false;
            // Below API 21 all three dm-verity flags stay false, so DMVerityDisabled is reported
            // as "true".
            if (Build.VERSION.SDK_INT >= 21) {
                dmVerityActivated = checkDmVerityActivated();
                dmVerityOn = checkDmVerityOn();
                dmVerifyChanged = checkDmVerityChanged();
                if (dmVerifyChanged) {
                    LogServices.info("Detected Root - on dm verity check");
                }
            } else {
                LogServices.info("Not checking dm-verity: android version is less than 5.0");
            }

            // dm-verity counts as rooted when it changed since installation and is now off.
            rootedDmVerify = dmVerifyChanged && !dmVerityOn;


            if ((rootedRwSystem = isSystemRw())) {
                LogServices.info("Detected Root - on rw system check");
            }

            boolean rootedCommunity = false;
            boolean rootedNonCommunity = false;

            // Lists the indicators that fired. For example, a mount change plus su found gives
            // {"rootedTypes":["rootedMountChange","suFileFound"]}.
            connectivityData = buildRootTypesJson(rootedMountChange, rootedDmVerify, rootedRwSystem, suFileFound).toString();
            RootDetectionState currentState = prefs.getRootDetectionState();
            RootDetectionState newState;
            // RootedNonCommunity is terminal. RootedCommunity drops to RootedNonCommunity once su
            // disappears. Otherwise, su means RootedCommunity, any other indicator means
            // RootedNonCommunity, and with none the state is NormalDMOn or Normal depending on
            // dm-verity.
            if (RootDetectionState.RootedNonCommunity.equals(currentState)) {
                LogServices.info("current state is rooted non community it will always remain RootedNonCommunity");
                newState = RootDetectionState.RootedNonCommunity;
                rootedNonCommunity = true;
            } else if (RootDetectionState.RootedCommunity.equals(currentState)) {
                if (!suFileFound) {
                    //now su is missing
                    LogServices.info("su file is missing, state becomes RootedNonCommunity");
                    rootedNonCommunity = true;
                    newState = RootDetectionState.RootedNonCommunity;
                } else {
                    rootedCommunity = true;
                    LogServices.info("su file exists, state remains RootedCommunity");
                    newState = RootDetectionState.RootedCommunity;
                }
            } else if (suFileFound) {
                rootedCommunity = true;
                LogServices.info("su file found, state becomes RootedCommunity");
                newState = RootDetectionState.RootedCommunity;
            } else if (rootedDmVerify || rootedRwSystem ||
                    rootedMountChange) {
            /*
                Although su file was not found other rooting indication were, we need to report rooted non community
             */
                LogServices.info("su file is missing, state becomes RootedNonCommunity");
                rootedNonCommunity = true;
                newState = RootDetectionState.RootedNonCommunity;
            } else {
                if (dmVerityOn) {
                    LogServices.info("dmVerity On, state is NormalDMOn");
                    newState = RootDetectionState.NormalDMOn;
                } else {
                    LogServices.info("dmVerity Off, state is Normal");
                    newState = RootDetectionState.Normal;
                }
            }
            // The next run starts from the state stored here.
            prefs.setRootDetectionState(newState.name());

            propertiesToReport.add(new DeviceProperty(RootIndicator.RootedAdvanced.name(), String.valueOf(rootedCommunity).toLowerCase(), connectivityData));
            propertiesToReport.add(new DeviceProperty(RootIndicator.RootedNonCommunity.name(), String.valueOf(rootedNonCommunity).toLowerCase(), connectivityData));
            propertiesToReport.add(new DeviceProperty(RootIndicator.DMVerityDisabled.name(), String.valueOf(!dmVerityOn).toLowerCase(), null));
            propertiesToReport.add(new DeviceProperty(RootIndicator.SUFileFound.name(), String.valueOf(suFileFound).toLowerCase(), suFilePrefix));
            propertiesToReport.add(new DeviceProperty(RootIndicator.SystemPartitionWritable.name(), String.valueOf(rootedRwSystem).toLowerCase(), null));
            propertiesToReport.add(new DeviceProperty(RootIndicator.SUPartitionAdded.name(), String.valueOf(rootedMountChange).toLowerCase(), null));
            propertiesToReport.add(new DeviceProperty(RootIndicator.DMVerityActivated.name(), String.valueOf(dmVerityActivated).toLowerCase(), null));


            // The check methods fall back to these stored values when reading fails. isSystemRw
            // and checkMountRoot also start from them, which makes those two flags sticky.
            prefs.setDmVerityActivated(dmVerityActivated);
            prefs.setDmVerityOn(dmVerityOn);
            prefs.setDmVerityChanged(dmVerifyChanged);
            prefs.setRwSystemExists(rootedRwSystem);
            prefs.setRootMountedChanged(rootedMountChange);
            prefs.setSuFileFound(suFileFound);
        } catch (Exception ex) {
            LogServices.error("Failed to run root detection", ex);
        }
    }

    private JsonObject buildRootTypesJson(boolean rootedMountChange, boolean rootedDmVerify, boolean rootedRwSystem, boolean isSuFileExists) {
        JsonObject extra = new JsonObject();
        JsonArray element = new JsonArray();
        if (rootedMountChange)
            element.add(new JsonPrimitive("rootedMountChange"));
        if (rootedDmVerify)
            element.add(new JsonPrimitive("rootedDMVerify"));
        if (rootedRwSystem)
            element.add(new JsonPrimitive("rootedRWSystem"));
        if (isSuFileExists)
            element.add(new JsonPrimitive("suFileFound"));
        else
            element.add(new JsonPrimitive("suFileNotFound"));
        extra.add("rootedTypes", element);
        LogServices.info("Extra data contains: " + extra.toString());
        return extra;
    }

    /**
     * The baseline is written once. Later calls leave it alone, so it reflects the first run that
     * reached this point.
     */
    public void recordMountInfoBaseline() {
        if (hasMountInfoBaseline()) {
            LogServices.info("Mount info base line exists. Exiting");
            return;
        }

        try {
            String mountLine = readMountInfo();
            LogServices.info("Mount info file contains the following line: " + mountLine);
            prefs.writeFile("mount_info", mountLine);
        } catch (IOException e) {
            LogServices.error("Could not save mountinfo data", e);
        }
    }

    private boolean hasMountInfoBaseline() {
        return prefs.fileExists("mount_info");
    }

    /**
     * Returns only the first mountinfo line containing /system, or null when there is none. Every
     * dm-verity and rw check uses just that line.
     */
    public String readMountInfo() throws IOException {
        String mountLine = null;
        String[] command = {"sh", "-c", "cat /proc/self/mountinfo | grep /system"};
        java.lang.Process pc = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(pc.getInputStream(), "UTF-8"));

        mountLine = reader.readLine();
        LogServices.verbose(String.format("readMountInfo: %s", mountLine));
        return mountLine;
    }

    boolean checkDmVerityChanged() {
        boolean dmChanged = false;
        // With no baseline the result is false. The stored value is returned only when an
        // exception is caught.
        if (!hasMountInfoBaseline()) {
            LogServices.warning("Mount info base line doesn't exist - cannot run dm-verity check");
        } else {
            try {
                dmChanged = prefs.isDmVerityChanged();
                String currentMountInfo = readMountInfo();
                LogServices.info("Current Mount info : " + currentMountInfo);

                String originalMountInfo = prefs.readFile("mount_info");
                LogServices.info("Checking dm verity. Current mount info: " + currentMountInfo + " , Mount info on installation: " + originalMountInfo);

                dmChanged = compareDmVerity(currentMountInfo, originalMountInfo);
            } catch (Exception e) {
                LogServices.error("Could not check dm verity", e);
            }
        }
        return dmChanged;
    }

    // Whether dm-verity was on when the mount info baseline was recorded
    boolean checkDmVerityActivated() {
        boolean dmChanged = false;
        try {
            dmChanged = prefs.isDmVerityActivated();
            String originalMountInfo = prefs.readFile("mount_info");
            // An empty or null baseline leaves the stored value in place.
            if(StringUtils.isNotEmpty(originalMountInfo)){
                dmChanged = isDmVerityOn(originalMountInfo);
            }
        } catch (Exception e) {
            LogServices.error("Could not check dm verity activated originally", e);
        }
        return dmChanged;
    }

    boolean checkDmVerityOn() {
        boolean dmChanged = false;
        try {
            dmChanged = prefs.isDmVerityOn();
            String currentMountInfo = readMountInfo();
            LogServices.info("Current Mount info : " + currentMountInfo);
            // A null line makes the matcher throw, and the stored value is returned instead.
            dmChanged = isDmVerityOn(currentMountInfo);
        } catch (Exception e) {
            LogServices.error("Could not check dm verity", e);
        }
        return dmChanged;
    }

    private boolean isDmVerityOn(String mountInfo) {
        boolean result = false;
        Matcher matcher = dmVerityPattern.matcher(mountInfo);
        if (matcher.find()) {
            LogServices.info("DM verity on");
            result = true;
        } else {
            LogServices.info("DM verity off");
            result = false;
        }

        return result;
    }

    /**
     * Sticky: it starts from the stored flag and only ever sets true, and detectRoot stores the
     * result, so once true it stays true. "rw,seclabel" anywhere in the /system line counts.
     */
    boolean isSystemRw() {
        boolean rwChanged = false;
        try {
            rwChanged = prefs.isRwSystemExists();
            String mountInfo = readMountInfo();
            if (mountInfo.contains("rw,seclabel")) {
                LogServices.info("Found rw. Reporting device as rooted!");
                rwChanged = true;
            }
        } catch (Exception e) {
            LogServices.error("Could not check rw system", e);
        }
        return rwChanged;
    }

    /**
     * Sticky like isSystemRw. It scans every mountinfo line and stops at the first loop-mount
     * match.
     */
    boolean checkMountRoot() {
        boolean rootMountedChanged = false;
        try {
            rootMountedChanged = prefs.isRootMountedChanged();
            BufferedReader br = openMountInfoReader();
            String line;
            while ((line = br.readLine()) != null) {
                LogServices.verbose("Mount file line content: " + line);
                Matcher matcher = loopMountPattern.matcher(line);
                if (matcher.find()) {
                    LogServices.info("Found mount match. Reporting device as rooted!");
                    rootMountedChanged = true;
                    break;
                }
            }
        } catch (IOException e) {
            LogServices.error("Could not check mount match", e);
        }
        return rootMountedChanged;
    }

    BufferedReader openMountInfoReader() throws IOException {
        // Reads the whole mountinfo, unlike readMountInfo, which keeps only one /system line.
        Process p = Runtime.getRuntime().exec("cat /proc/self/mountinfo");
        InputStream inputStream = p.getInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        return new BufferedReader(inputStreamReader);
    }

    /**
     * Returns true only when the baseline had a dm path and the current line has none. A baseline
     * without dm-verity never counts as a change, and a null current line throws.
     */
    private boolean compareDmVerity(String currentMountInfo, String mountInfoOnInstall) {
        boolean dmChanged = false;

        if (mountInfoOnInstall == null) {
            LogServices.warning("existing baseline is null");
            return dmChanged;
        }

        Matcher matcher = dmVerityPattern.matcher(mountInfoOnInstall);
        if (matcher.find()) {
            Matcher currentMatcher = dmVerityPattern.matcher(currentMountInfo);
            // Baseline had dm-verity; check whether it is gone now
            if (!currentMatcher.find()) {
                LogServices.info("DM verity changed. Reporting Rooted!");
                dmChanged = true;
            } else {
                LogServices.info("DM verity exists. Not Rooted!");
            }
        }

        return dmChanged;
    }
}
