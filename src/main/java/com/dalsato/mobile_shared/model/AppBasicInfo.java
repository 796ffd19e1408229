/*
 * Serializable, mutable record of one app package: identity fields, install details, certificate
 * fingerprints, uid, manifest text and device indicator text. The full constructor checks and
 * normalizes its input, the shorter one delegates with no manifest, and setters can change any
 * field afterwards. equals and hashCode cover the identity and install fields plus manifest and
 * indicators, and leave out size, lastSigTime and fingerprints; uid takes part in equals only.
 */
package com.dalsato.mobile_shared.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppBasicInfo implements Serializable{
    private static final long serialVersionUID = -1103396643937984340L;

    /**
     * A fixed file name constant for other code to use; nothing in this class reads it.
     */
    public static final String JSON_FILENAME = "input.json";

    private String name;
    private String version;
    private String appID;
    private String packageName;
    private String apkLocation;
    private String installer;
    private long installTime;
    private long size;
    private long lastSigTime;
    /**
     * No constructor sets this; it stays null until setDeviceIndicators is called.
     */
    private String deviceIndicators;
    private int uid;
    private String manifestMf;

    /**
     * The no-arg constructor starts this as an empty list, while the full constructor keeps the
     * caller's list itself, null included.
     */
    private List<CertDetails> fingerprints;

    public AppBasicInfo() {
        fingerprints = new ArrayList<CertDetails>();
    }

    /**
     * A null name, version, appID or packageName throws NullPointerException before any field is
     * assigned.
     */
    public AppBasicInfo(String name, String version, String appID, String packageName, File location, String installer, long installTime, long size,
            List<CertDetails> fingerprints, long lastSigTime, int uid, String manifestMf) {
        if(name == null){
            throw new NullPointerException("name");
        }
        if(version == null){
            throw new NullPointerException("version");
        }
        if(appID == null){
            throw new NullPointerException("md5");
        }
        if(packageName == null){
            throw new NullPointerException("packageName");
        }
        // A null installer is stored as an empty string, matching setInstaller, so objects built
        // here never hold a null installer.
        if(installer == null) {
            installer = "";
        }
        this.name = name;
        this.version = version;
        this.appID = appID;
        this.packageName = packageName;
        // Only the path string is kept, and location must be non-null or getPath throws
        // NullPointerException.
        this.apkLocation = location.getPath();
        this.installer = installer;
        this.installTime = installTime;
        this.size = size;
        this.fingerprints = fingerprints;
        this.lastSigTime = lastSigTime;
        this.uid = uid;
        this.manifestMf = manifestMf;
    }

    // Same as the full constructor, without a manifest
    public AppBasicInfo(String name, String version, String appID, String packageName, File location, String installer, long installTime, long size,
            List<CertDetails> fingerprints, long lastSigTime, int uid) {
        this(name, version, appID, packageName, location, installer, installTime, size, fingerprints, lastSigTime, uid, null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkLocation() {
        return apkLocation;
    }

    public void setApkLocation(String apkLocation) {
        this.apkLocation = apkLocation;
    }

    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        // Same null-to-empty rule as the constructor, so equals sees "" rather than null.
        if(installer == null) {
            installer = "";
        }
        this.installer = installer;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the stored list itself, so callers adding to it change this object.
     */
    public List<CertDetails> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<CertDetails> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public long getLastSigTime() {
        return lastSigTime;
    }

    public void setLastSigTime(long lastSigTime) {
        this.lastSigTime = lastSigTime;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid){
        this.uid = uid;
    }

    public String getManifestMf() {
        return this.manifestMf;
    }

    public void setManifestMf(String manifestMf) {
        this.manifestMf = manifestMf;
    }

    public String getDeviceIndicators() {
        return deviceIndicators;
    }

    public void setDeviceIndicators(String deviceIndicators) {
        this.deviceIndicators = deviceIndicators;
    }

    /**
     * Folds name, version, appID, packageName, apkLocation, installer, installTime, manifestMf and
     * deviceIndicators with multiplier 31; uid, size, lastSigTime and fingerprints are left out.
     * Changing a hashed field through a setter changes the hash, so an instance held in a
     * hash-based collection must not be mutated.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apkLocation == null) ? 0 : apkLocation.hashCode());
        result = prime * result + ((appID == null) ? 0 : appID.hashCode());
        // Mixes the high and low 32 bits of installTime, as Long.hashCode does; e.g. installTime
        // 4294967296 (1L<<32) XORs with 1, and the low 32 bits give 1.
        result = prime * result + (int) (installTime ^ (installTime >>> 32));
        result = prime * result + ((installer == null) ? 0 : installer.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((manifestMf == null) ? 0 : manifestMf.hashCode());
        result = prime * result + ((deviceIndicators == null) ? 0 : deviceIndicators.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, then compares apkLocation, appID, installTime, installer,
     * name, packageName, version, manifestMf, deviceIndicators and uid, treating two nulls as
     * equal. Every field hashed in hashCode is compared here, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppBasicInfo other = (AppBasicInfo) obj;
        if (apkLocation == null) {
            if (other.apkLocation != null)
                return false;
        } else if (!apkLocation.equals(other.apkLocation))
            return false;
        if (appID == null) {
            if (other.appID != null)
                return false;
        } else if (!appID.equals(other.appID))
            return false;
        if (installTime != other.installTime)
            return false;
        if (installer == null) {
            if (other.installer != null)
                return false;
        } else if (!installer.equals(other.installer))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        if (manifestMf == null) {
            if (other.manifestMf != null)
                return false;
        } else if (!manifestMf.equals(other.manifestMf))
            return false;
        if (deviceIndicators == null) {
            if (other.deviceIndicators != null)
                return false;
        } else if (!deviceIndicators.equals(other.deviceIndicators))
            return false;
        // uid is compared but not hashed, so two objects that differ only in uid are unequal yet
        // share a hash.
        if (uid != other.uid)
            return false;
        return true;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Lists most fields but not deviceIndicators; fingerprints print through the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "AppBasicInfo [name=" + name + ", version=" + version + ", appID=" + appID + ", packageName=" + packageName + ", apkLocation=" + apkLocation
                + ", installer=" + installer + ", installTime=" + installTime + ", size=" + size + ", lastSigTime=" + lastSigTime + ", fingerprints=" + fingerprints
                + ", uid=" + uid + ", manifestMf=" + manifestMf + "]";
    }
}
