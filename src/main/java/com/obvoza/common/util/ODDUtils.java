/*
 * Sets up and runs on-device APK analysis through an analyzer backed by a native library.
 * Initialization copies the detection asset folder into a private work directory and marks its
 * aapt file executable. It then loads the manifest and dex YARA rule texts from preference storage
 * into the analyzer. The instance counts as initialized only if every step succeeds. analyzeApk is
 * gated by a feature flag, initializes lazily, and scans one APK with a fresh analyzer that is
 * released even if the scan throws.
 */
package com.obvoza.common.util;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.detection.Analyzer;
import com.obvoza.detection.AnalyzerWrapper;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@Singleton
public class ODDUtils {
    public static final String DETECTION = "detection";
    public static final String DEX_YARA_FILE_NAME = "dex.yara";
    public static final String MANIFEST_YARA_FILE_NAME = "manifest.yara";

    /**
     * Loads the native library when the class is initialized; a load failure is caught so the
     * class still loads, and it is logged only on the Dalvik VM.
     */
    static
    {
        try {
            System.loadLibrary("jdetect");
        }
        catch (UnsatisfiedLinkError e) {
            if("Dalvik".equals(System.getProperty("java.vm.name"))) {
                LogServices.error("Failed to load native library jdetect from libjdetect.so file");
            }
        }
    }

    @Inject
    AnalyzerWrapper mAnalyzerWrapper;

    @Inject
    AppPrefs mPersistenceManager;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    FeatureFlagHandler mFeatureFlagHandler;

    @Inject
    Context mContext;
    /**
     * An absolute path ending in a slash, set by init; extractAssets and initAnalyzer append file
     * names to it, so init must run before either of them.
     */
    private String mWorkDir;
    /**
     * Set only after a fully successful init; analyzeApk checks it to decide whether to initialize
     * first.
     */
    private boolean mInitialized = false;


    /**
     * Returns true only when the assets were extracted and both rule sets loaded; any exception is
     * logged and gives false, leaving the flag unset so the next analyzeApk tries again.
     */
    public boolean init() {
        boolean initSuccess = false;
        try {
            LogServices.info("Initializing ODD");
            mWorkDir = mContext.getDir("odd", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            long start = System.nanoTime();
            if (!extractAssets()) {
                LogServices.error("Could not extract assets");
            }
            else {
                if (!initAnalyzer()) {
                    LogServices.error("Could not init on device detection");
                }
                else {
                    // Dividing nanoseconds by 1e9 logs seconds, e.g. 2500000000 ns prints 2.5.
                    LogServices.info("Initialization time: " + String.valueOf((System.nanoTime() - start) / 1000000000.0));
                    initSuccess = true;
                    this.setInitialized(true);
                }
            }
        } catch (Exception e) {
            LogServices.error("Failed to init ODDUtils", e);
        }

        return initSuccess;
    }

    /**
     * Returns false when the asset copy fails or the chmod process cannot be started.
     */
    boolean extractAssets() {

        boolean copied = mUtils.copyAssetFolder(DETECTION, mWorkDir);
        if (copied) {
            try {
                Process chmod = Runtime.getRuntime().exec("chmod 700 "+mWorkDir+"aapt");
                try {
                    // If the wait is interrupted, the thread's interrupt flag is restored and the
                    // method still reports success.
                    chmod.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    // Closes all three process streams and destroys the process whether or not the
                    // wait finished, so no process handles stay open.
                    chmod.getOutputStream().close();
                    chmod.getInputStream().close();
                    chmod.getErrorStream().close();
                    chmod.destroy();
                }
                return true;
            }
            catch (IOException e)
            {
                LogServices.error("Failed to extractAssets", e);
            }
        }
        return false;
    }

    /**
     * Type 0 is the manifest rule set and type 1 is the dex rule set. Returns true only if both
     * files exist, both are non-empty and both updates succeed. A missing or empty file gives
     * false without logging. A failed manifest update returns at once, without trying the dex
     * rules.
     */
    boolean initAnalyzer() {
        boolean manifestInit = false;
        boolean dexInit = false;

        mAnalyzerWrapper.setWorkDir(mWorkDir);
        if (mPersistenceManager.fileExists(MANIFEST_YARA_FILE_NAME)) {
            final String manifestYara = mPersistenceManager.readFileContent(MANIFEST_YARA_FILE_NAME, true);
            if (StringUtils.isNotEmpty(manifestYara)) {
                if (!mAnalyzerWrapper.updateRules(0, manifestYara))
                    return false;
                else
                    manifestInit = true;
            }
        }
        if (mPersistenceManager.fileExists(DEX_YARA_FILE_NAME)) {
            final String dexYara = mPersistenceManager.readFileContent(DEX_YARA_FILE_NAME, true);
            if (StringUtils.isNotEmpty(dexYara)) {
                if (!mAnalyzerWrapper.updateRules(1, dexYara))
                    return false;
                else
                    dexInit = true;
            }
        }
        return manifestInit && dexInit;
    }

    /**
     * Reloads one rule set from storage: a type other than 0 or 1 does nothing, a missing file is
     * skipped, and the update's result is ignored.
     */
    void updateYaraRules(int type){
        switch (type) {
            case 0:
                if (mPersistenceManager.fileExists(MANIFEST_YARA_FILE_NAME)) {
                    String manifestYara = mPersistenceManager.readFileContent(MANIFEST_YARA_FILE_NAME, true);
                    mAnalyzerWrapper.updateRules(0, manifestYara);
                }
                break;
            case 1:
                if (mPersistenceManager.fileExists(DEX_YARA_FILE_NAME)) {
                    String DexYara = mPersistenceManager.readFileContent(DEX_YARA_FILE_NAME, true);
                    mAnalyzerWrapper.updateRules(1, DexYara);
                }
                break;
        }
    }

    /**
     * Returns false when the flag is off, when lazy init fails, or when anything throws; otherwise
     * it returns the scan's result, with indicate and outdicate passed straight through.
     */
    public boolean analyzeApk(String apkPath, Set<String> indicate, StringBuilder outdicate) {
        boolean result = false;
        try {
            if (isODDEnabled()) {
                LogServices.info(String.format("Start ODD Analyze apk for: %s ", apkPath));
                // if not initialized yet - do it now
                if (!mInitialized) {
                    if (!init()) {
                        LogServices.error("Failed to analyze apk cause we failed to init the analyzer");
                        return result;
                    }
                }
                long timeAccumulator = System.currentTimeMillis();
                Analyzer analyzer = mAnalyzerWrapper.createAnalyzer(apkPath);
                try {
                    result = analyzer.scan(indicate, outdicate);
                    // Elapsed time is computed only after a successful scan; if the scan throws,
                    // the exception reaches the outer catch and the timing log is skipped.
                    timeAccumulator = System.currentTimeMillis() - timeAccumulator;
                } finally {
                    // Runs even when the scan throws, so each created analyzer is released.
                    analyzer.release();
                }
                LogServices.info(String.format("ODD Analyze result took %s milliseconds, indicators %s, output %s: ", timeAccumulator, indicate, outdicate));
            }
        } catch (Exception e) {
            LogServices.error("Failed to analyze apk", e);
        }

        return result;
    }

    /**
     * Replaces all five injected dependencies directly, without injection; it leaves the
     * initialized flag and the work directory as they were.
     */
    void setForTest(AnalyzerWrapper analyzerWrapper, AppPrefs persistenceManager, DeviceNetworkHelper utils, FeatureFlagHandler flagHandler, Context context) {
        this.mAnalyzerWrapper = analyzerWrapper;
        this.mPersistenceManager = persistenceManager;
        this.mUtils = utils;
        this.mFeatureFlagHandler = flagHandler;
        this.mContext = context;
    }

    private boolean isODDEnabled(){
        return mFeatureFlagHandler.isFlagEnabled("android.SYS-16540.enable_odd");
    }

    /**
     * True when either rule file is missing and false only when both exist; file contents are not
     * checked.
     */
    public boolean shouldDownloadFiles(){
        return !mPersistenceManager.fileExists(MANIFEST_YARA_FILE_NAME) || !mPersistenceManager.fileExists(DEX_YARA_FILE_NAME);
    }

    protected void setInitialized(boolean initialized) {
        this.mInitialized = initialized;
    }
}
