package com.obvoza.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.EncryptionUtils;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.model.EncryptionData;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Decrypts the bundled data.dex asset into app-private storage and builds a class loader over it.
 * Keys come from prefs when stored and readable, otherwise from the server.
 */
@Singleton
public class DexLoader implements Serializable {

    private static final long serialVersionUID = 5920439860468861505L;
    Context context;
    AppPrefs prefs;
    VPNSettingsProvider vpnSettingsProvider;
    DeviceNetworkHelper componentManager;
    SimpleAjaxUtils ajaxUtils;
    CommonUtils commonUtils;

    private File dexFile;

    @Inject
    public DexLoader(Context context, AppPrefs prefs, VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper componentManager, SimpleAjaxUtils ajaxUtils, CommonUtils commonUtils) {
        this.context = context;
        this.prefs = prefs;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.componentManager = componentManager;
        this.ajaxUtils = ajaxUtils;
        this.commonUtils = commonUtils;
    }

    /**
     * On success the dex is marked enabled. If fresh server keys fail, the flag is cleared and the
     * error rethrown. If stored keys fail, server keys are fetched and tried once more; a failure
     * there propagates without changing the flag.
     */
    public void loadDex() throws IOException {
        EncryptionData encryption;
        boolean reloadKeys = true;
        try {
            // A missing or unparsable stored value leaves reloadKeys true, which forces a server
            // fetch.
            String dexKsStr = prefs.getDexKeys();
            if (dexKsStr != null) {
                encryption = new Gson().fromJson(dexKsStr,
                        EncryptionData.class);
                reloadKeys = false;
            } else {
                encryption = null;
            }
        } catch (Exception e) {
            encryption = null;
        }
        // Must be set before decrypting, because writeDecryptedDex writes to this field.
        dexFile = new File(context.getDir("dex", 0), "data.dex");

        try {
            writeDecryptedDex(reloadKeys ? fetchEncryptionData()
                    : encryption);
        } catch (Exception e) {
            if (reloadKeys) {
                setDexEnabled(false);
                throw e;
            } else {
                // If the Dex could not be decrypted using the local keys,
                // we'll
                // the use the server keys to re-download
                writeDecryptedDex(fetchEncryptionData());
            }
        }
        setDexEnabled(true);
    }

    private void writeDecryptedDex(EncryptionData encryption)
            throws FileNotFoundException {
        try {
            BufferedInputStream input = null;
            OutputStream output = null;
            try {
                AssetManager assetManager = context.getAssets();
                // The asset holds ciphertext; bytes are decrypted while they are copied to
                // dexFile.
                InputStream assetInputStream = assetManager.open("data.dex");
                input = new BufferedInputStream(decryptStream(assetInputStream,
                        encryption));
                output = new BufferedOutputStream(new FileOutputStream(dexFile));
                byte buf[] = new byte[8 * 1024]; // use a 8 Kb buffer
                int count = 0;
                // read returns -1 at end of stream, which ends the loop. The 8 KB buffer bounds
                // memory use for large files.
                while ((count = input.read(buf, 0, buf.length)) > 0) {
                    output.write(buf, 0, count);
                }
                output.close();
                input.close();
            } finally {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();

                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, so IO and crypto errors reach loadDex
            // without being declared here.
            throw sneakyThrow(t);
        }
    }

    private EncryptionData fetchEncryptionData() throws IOException {
        InputStream rawStream = null;
        EncryptionData encryption = null;
        try {
            // The URL is built from the hashed device ID.
            String dexUrl = vpnSettingsProvider.getSettings().getDexData(componentManager.getSettingsHashedDeviceId());
            String[] headerFields = {MessageFormat.format("{0}:{1}",
                    "client-version", commonUtils
                            .getApplicationVersion()),
                    "Content-Type:application/json",};
            rawStream = ajaxUtils.callServerWithOptions(dexUrl,
                    HttpMethod.Get, null, headerFields, 1,
                    RetryMsgType.NONE, false, true, true);
            String encryptionDataJsonString = IOUtils.toString(rawStream,
                    "UTF-8");
            encryption = new Gson().fromJson(encryptionDataJsonString,
                    EncryptionData.class);
            // The keys are stored before anyone has checked that they decrypt the asset, so later
            // loads read them from prefs instead of the network.
            prefs.setDexKeys(new Gson()
                    .toJson(encryption));
        } finally {
            if (rawStream != null) {
                rawStream.close();
            }
        }
        return encryption;
    }

    public DexClassLoader createClassLoader() {
        // Recomputes the path so this works even if loadDex has not run in this process.
        dexFile = new File(context.getDir("dex", 0), "data.dex");
        File optimizedDexOutputPath = context.getDir("outdex", 0);
        File optimizedDexFile = new File(optimizedDexOutputPath, "data.dex");

        DexClassLoader cl = new DexClassLoader(dexFile.getAbsolutePath(),
                optimizedDexOutputPath.getAbsolutePath(), null, context
                .getClassLoader());

        // Clears read access for everyone, then grants it back to the owner only. The order
        // matters: reversing it would leave the file unreadable.
        optimizedDexFile.setReadable(false, false);
        optimizedDexFile.setReadable(true, true);
        return cl;
    }

    private InputStream decryptStream(InputStream in,
                                      EncryptionData encryptionData)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // Key and IV are hex strings. Only the first block-size bytes of the IV are used (16 for
        // AES), so a shorter IV throws IllegalArgumentException.
        byte[] keyArray = EncryptionUtils.decodeHex(encryptionData.getKey());
        byte[] ivArray = EncryptionUtils.decodeHex(encryptionData.getIv());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(keyArray, "AES"), new IvParameterSpec(
                ivArray, 0, cipher.getBlockSize()));
        return new CipherInputStream(in, cipher);
    }

    /**
     * The state lives in prefs, so it survives process restarts.
     */
    public synchronized boolean isDexEnabled() {
        return prefs.isDexLoaded();
    }

    public synchronized void setDexEnabled(boolean dexEnabled) {
        prefs.setDexLoaded(dexEnabled);
    }

    // Rethrows any throwable without declaring its checked type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so nothing is wrapped. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
