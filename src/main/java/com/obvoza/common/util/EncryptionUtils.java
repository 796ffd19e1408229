/*
 * Decrypts strings with AES256Cipher in one of two ways: with key bytes taken from a fixed
 * constant, or with a key and IV supplied as hex in an EncryptionData object. getKeysFromServer
 * fetches that object by GET from a settings-built URL, stores its JSON in the app prefs and
 * returns it. decodeHex turns hex strings into bytes, padded to half the hex length when shorter.
 * Both decrypt paths return an empty string on any failure.
 */
package com.obvoza.common.util;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.model.EncryptionData;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.MessageFormat;

import org.apache.commons.io.IOUtils;

@Singleton
public class EncryptionUtils {    
    
    private final AppPrefs mPersistenceManager;
    private final VPNSettingsProvider mSettingProvider;
    private final DeviceNetworkHelper mUtils;
    private final SimpleAjaxUtils mSimpleAjaxUtils;
    private final CommonUtils mCommonUtils;

    @Inject
	public EncryptionUtils(AppPrefs persistenceManager, VPNSettingsProvider settingProvider, DeviceNetworkHelper deviceNetworkHelper,SimpleAjaxUtils simpleAjaxUtils,CommonUtils commonUtils) {
        mPersistenceManager = persistenceManager;
        mSettingProvider = settingProvider;
        mUtils = deviceNetworkHelper;
        mSimpleAjaxUtils = simpleAjaxUtils;
        mCommonUtils = commonUtils;
    }
    
    /**
	 * AES key used to decrypt; its string bytes are used as the key.
	 */
	public static final String AES = "AES_KEY_PLACEHOLDER";

    private static final String CHARSET = "UTF-8";
    
    public String decrypt(String stringToDecrypt) {
    	String result = "";
    	
    	try {
        	// String.getBytes() uses the platform default charset, so for non-ASCII characters the
        	// key bytes depend on it.
        	byte[] keyBytes = AES.getBytes();
        	// The ciphertext is turned into bytes as UTF-8, and the plaintext is read back as
        	// UTF-8.
        	result = new String(AES256Cipher.decrypt(keyBytes, stringToDecrypt.getBytes(CHARSET)), CHARSET);
    	} catch (Exception e) {
    		LogServices.error("Bad decryption", e);
    	}
    	
    	// Empty on failure, so callers cannot tell a failed decryption from empty plaintext.
    	return result;
    }
    
    private String decrypt(EncryptionData encryptionData, String stringToDecrypt) {
    	String result = "";
    	
    	try {
	    	byte[] keyBytes = decodeHex(encryptionData.getKey());
        	byte[] ivBytes = decodeHex(encryptionData.getIv());
	    	result = new String(AES256Cipher.decrypt(keyBytes, ivBytes, stringToDecrypt.getBytes(CHARSET)), CHARSET);
    	} catch (Exception e) {
    		LogServices.error("Bad decryption", e);
    	}
    	
    	return result;
    }
    
    private EncryptionData getKeysFromServer(String file) throws IOException {
    	InputStream is = null;
    	EncryptionData result = null;
    	
    	try {
		    String url = mSettingProvider.getSettings().getDexData(mUtils.getSettingsHashedDeviceId(), file);
		    // Headers are single 'name:value' strings; this one pairs client-version with the
		    // application version.
		    String clientVersionHeader = MessageFormat.format("{0}:{1}", "client-version", mCommonUtils.getApplicationVersion());
            String contentTypeHeader = "Content-Type:application/json";
            String[] headers = new String[] {
                clientVersionHeader,
                contentTypeHeader
            };

            is = mSimpleAjaxUtils.callServerWithOptions(url, HttpMethod.Get, null, headers, 1, RetryMsgType.NONE,false,true,true);
            
		    String response = IOUtils.toString(is, CHARSET);
		    
    		result = new Gson().fromJson(response, EncryptionData.class);
    		// The parsed data is re-serialized and saved to prefs before it is returned.
    		mPersistenceManager.setDexKeys(new Gson().toJson(result));
    	} finally {
    		// The stream is closed even when the request or parsing throws; the IOException still
    		// reaches the caller.
    		if (is != null) {
    			is.close();
    		}
    	}
    	
    	return result;
    }
    
    /**
     * hexString must be non-empty, valid hex, or BigInteger throws NumberFormatException.
     */
    public static byte[] decodeHex(String hexString) {
    	byte[] result = new BigInteger(hexString, 16).toByteArray();
    	
    	// drop the sign byte BigInteger may prepend
    	if (result[0] == 0) {
    		// For "00ff", toByteArray returns {0x00, 0xff} because 0xff has its high bit set;
    		// copying from index 1 leaves {0xff}.
    		byte[] tmp = new byte[result.length - 1];
    		System.arraycopy(result, 1, tmp, 0, tmp.length);
    		result = tmp;
    	}
    	
    	// restore leading zero bytes that BigInteger does not keep
    	if (result.length < hexString.length() / 2) {
    		// Continuing the example, one byte is shorter than 4/2 = 2, so it is right-aligned
    		// into {0x00, 0xff}. For "0000", the sign step leaves an empty array and this step
    		// yields two zero bytes.
    		byte[] tmp = new byte[hexString.length() / 2];
    		System.arraycopy(result, 0, tmp, tmp.length - result.length, result.length);
    		result = tmp;
    	}
    	
    	return result;
    }
}
