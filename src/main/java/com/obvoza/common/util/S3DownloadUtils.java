/*
 * Fetches description, policy and YARA rule files from S3, and acts on each only when its
 * last-modified time differs from the one saved in AppPrefs. Each download method builds a client
 * from credentials kept in AppPrefs and fetches the object, then compares timestamps. On a change
 * it parses the JSON into DescriptionsUtils or PolicyUtils, or saves the file and has ODDUtils
 * refresh its rules. The new timestamp is stored only after parsing or saving succeeds, so a
 * failed attempt is retried on the next call. The download methods are synchronized, so calls on
 * one instance never interleave their read-compare-write of these timestamps.
 */
package com.obvoza.common.util;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.SSECustomerKey;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.LocalizationUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.exceptions.DescriptionDownloadException;
import com.obvoza.exceptions.PolicyDownloadException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

@Singleton
public class S3DownloadUtils {

    /**
     * Type keys under which AppPrefs stores each YARA file's last-modified time: MANIFEST goes
     * with manifest.yara and DEX with dex.yara.
     */
    public final static String MANIFEST = "MANIFEST";
    public final static String DEX = "DEX";

    private AmazonS3ClientProvider mAmazonS3ClientProvider;

    /**
     * Source of credentials, bucket names, object keys, encryption keys and stored last-modified
     * times, and also writes YARA files to storage.
     */
    private AppPrefs mPersistanceManager;

    private DescriptionsUtils mDescriptionsUtils;

    private PolicyUtils mPolicyUtils;

    private LocalizationUtils mLocalizationUtils;

    private final ODDUtils mODDUtils;

    @Inject
    public S3DownloadUtils(AmazonS3ClientProvider amazonS3ClientProvider, AppPrefs pref,
                           DescriptionsUtils descrDescriptionsUtils,
                           PolicyUtils policyUtils,
                           LocalizationUtils localizationUtils,
                           ODDUtils oDDUtils) {
        mAmazonS3ClientProvider = amazonS3ClientProvider;
        mPersistanceManager = pref;
        mDescriptionsUtils = descrDescriptionsUtils;
        mPolicyUtils = policyUtils;
        mLocalizationUtils = localizationUtils;
        mODDUtils = oDDUtils;
    }

    /**
     * Returns true only when a changed description was fetched and parsed. An unchanged object, or
     * one that fails to parse, gives false, while listing or fetching errors are wrapped in
     * DescriptionDownloadException.
     */
    public synchronized boolean downloadDescription() {
        S3ObjectInputStream descriptionStream = null;

        boolean status = false;

        try {
            // Uses the shared-account credentials, the same ones downloadODDFiles uses, not the
            // data-account ones used for the policy.
            AmazonS3Client s3Client = mAmazonS3ClientProvider.getS3Client(mPersistanceManager.getAwsSharedAccessKey(),
                    mPersistanceManager.getAwsSharedSecretKey(),mPersistanceManager.getAwsSharedRegionKey());

            String bucket = mPersistanceManager.getAwsSharedBucketName();

            //by default, English descriptions will be downloaded
            String descriptionKey = mPersistanceManager.getDescriptionKey();

            String language = mLocalizationUtils.getLanguage2();
            String country = mLocalizationUtils.getCountry2();

            // The stored key's en.json suffix is replaced by the language code to make a listing
            // prefix. For example, key desc/en.json with language fr and country CA gives prefix
            // desc/fr, full name desc/fr_CA.json and language-only name desc/fr.json.
            String localePrefix = descriptionKey.replace("en.json", language);
            LogServices.verbose("description prefix: " + localePrefix);
            String descriptionFile = null;
            // Records the best match so far. It stays DEFAULT when no localized file is listed,
            // and descriptionKey then keeps the stored key.
            int languageFound = LanguageFound.DEFAULT;

            ObjectListing objectListing = s3Client.listObjects(
                    new ListObjectsRequest()
                            .withBucketName(bucket)
                            .withPrefix(localePrefix));

            String fullLocaleFileName = String.format("%s_%s.json", localePrefix, country);
            String defaultLanguageFileName = String.format("%s.json", localePrefix);

            // S3 returns listings in pages, so the loop walks them until the last page or until an
            // exact locale match ends the search early.
            while (true) {
                LogServices.verbose("loop test");

                for (S3ObjectSummary summary : objectListing.getObjectSummaries()) {
                    String localeFile = summary
                            .getKey();
                    LogServices.verbose("desc file: " + localeFile);

                    if (localeFile.equalsIgnoreCase(fullLocaleFileName)) {
                        LogServices.info(String.format("Descriptions exist for locale %s_%s", language, country));
                        descriptionFile = localeFile;
                        descriptionKey = localeFile;
                        languageFound = LanguageFound.FULL;
                        // A language_country match is the best possible, so the inner scan stops,
                        // and the FULL check below skips any remaining pages.
                        break;
                    }

                    // A language-only match is kept but the scan goes on, because a
                    // language_country file may still appear later, even on a later page.
                    if (localeFile.equalsIgnoreCase(defaultLanguageFileName)) {
                        LogServices.info(String.format("Descriptions exist for language %s", language));
                        descriptionFile = localeFile;
                        descriptionKey = localeFile;
                        languageFound = LanguageFound.PARTIAL;
                    }
                }

                if (!objectListing.isTruncated() || languageFound == LanguageFound.FULL) {
                    LogServices.verbose("Loop end");
                    break;
                }
                objectListing = s3Client.listNextBatchOfObjects(objectListing);
            }

            if(descriptionFile != null) {
                LogServices.verbose("Found description key: " + descriptionKey);
            }
            else {
                LogServices.info(String.format("No descriptions for %s_%s is found, falling back to default", language, country));
            }

            // Fetches whichever key won: the locale file, the language file, or the stored key
            // unchanged.
            S3Object descriptionObject = s3Client.getObject(bucket, descriptionKey);
            ObjectMetadata metadata = descriptionObject.getObjectMetadata();

            long prevModified = mPersistanceManager.getDescriptionLastModified();
            long lastModified = metadata.getLastModified().getTime();
            LogServices.info(String.format("Last modified description: %s. Prev: %s, Last: %s",
                    metadata.getLastModified().toString(),
                    prevModified,
                    lastModified));

            // Any difference counts as a change, including an older time than the one stored.
            if(lastModified != prevModified) {
                LogServices.info("Starting download description");
                descriptionStream = descriptionObject.getObjectContent();
                status = parseDescription(descriptionStream);
                // Saving the time only after a good parse means a malformed file is fetched and
                // parsed again on the next call.
                if(status) {
                    mPersistanceManager.setDescriptionLastModified(lastModified);
                }
            }
            else {
                LogServices.info("No need to download description");
                // The content is taken only so that it can be closed below without being read.
                descriptionStream = descriptionObject.getObjectContent();
            }
        } catch (Exception e) {
            LogServices.warning("Error in downloading description", e);
            throw new DescriptionDownloadException(e);
        }

        // Close errors are ignored because the result is already decided.
        if (descriptionStream != null) {
            try {
                descriptionStream.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return status;
    }

    /**
     * Same timestamp-gated flow as downloadDescription, with three differences. It uses the
     * data-account credentials and bucket, a fixed key with no locale search, and a
     * customer-provided encryption key (SSE-C) that S3 needs in order to return the object.
     */
    public synchronized boolean downloadPolicy() {
        S3ObjectInputStream policyStream = null;
        boolean status = false;

        try {
            AmazonS3Client s3Client = mAmazonS3ClientProvider.getS3Client(mPersistanceManager.getAwsDataAccessKey(),
                    mPersistanceManager.getAwsDataSecretKey(),mPersistanceManager.getAwsDataRegion());

            // The key string's bytes, in the platform default charset, form the SSE-C key. If they
            // do not match the key the object was stored with, getObject fails and the caller gets
            // a PolicyDownloadException.
            SSECustomerKey sseKey = new SSECustomerKey(mPersistanceManager.getPolicySseCustomerKey().getBytes());

            String bucket = mPersistanceManager.getAwsDataBucketName();
            String key = mPersistanceManager.getPolicyKey();

            S3Object policyObject = s3Client.getObject(
                    new GetObjectRequest(bucket, key).withSSECustomerKey(sseKey)
            );

            ObjectMetadata metadata = policyObject.getObjectMetadata();
            long prevModified = mPersistanceManager.getPolicyLastModified();
            long lastModified = metadata.getLastModified().getTime();

            LogServices.info(String.format("Last modified policy: %s. Prev: %s, Last: %s",
                    metadata.getLastModified().toString(),
                    prevModified,
                    lastModified));

            if(lastModified != prevModified) {
                LogServices.info("Starting download policy");
                policyStream = policyObject.getObjectContent();
                status = parsePolicy(policyStream);
                if(status) {
                    // As with descriptions, a failed parse leaves the old time, so the policy is
                    // retried next call.
                    mPersistanceManager.setPolicyLastModified(lastModified);
                }
            }
            else {
                LogServices.info("No need to download policy");
                policyStream = policyObject.getObjectContent();
            }

        } catch (Exception e) {
            LogServices.warning("Error in downloading policy", e);
            throw new PolicyDownloadException(e);
        }

        if (policyStream != null) {

            try {
                policyStream.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return status;
    }

    /**
     * Returns false instead of throwing in three cases: the stream is not valid JSON, its root is
     * not an object (getAsJsonObject throws), or DescriptionsUtils throws on the data.
     */
    protected boolean parseDescription(InputStream descriptionStream) {
        boolean status = false;

        try {
            JsonElement descriptionJson = convertToJsonElement(descriptionStream);
            mDescriptionsUtils.parseData(descriptionJson.getAsJsonObject());
            status = true;
        } catch (Exception e) {
            LogServices.warning("error in parsing descriptions", e);
        }

        return status;
    }

    /**
     * Same contract as parseDescription, applied to policy data and PolicyUtils.
     */
    protected boolean parsePolicy(InputStream policyStream) {
        boolean status = false;

        try {
            JsonElement policyJson = convertToJsonElement(policyStream);
            mPolicyUtils.parseData(policyJson.getAsJsonObject());
            status = true;
        } catch (Exception e) {
            LogServices.warning("error in parsing policy", e);
        }

        return status;
    }

    // ===========================================================================================
    // Helpers.
    // ===========================================================================================

    protected JsonElement convertToJsonElement(InputStream textInputStream) {
        // An InputStreamReader given no charset decodes with the platform default, and the caller
        // remains responsible for closing the stream.
        JsonReader reader = new JsonReader(new InputStreamReader(textInputStream));
        JsonParser parser = new JsonParser();
        return parser.parse(reader);
    }

    // ===========================================================================================
    // ODD Download.
    // ===========================================================================================

    @SneakyThrows
    public synchronized void downloadODDFiles() {
        // Both YARA files are tried even if the first fails. The latest failure is kept and
        // rethrown from the finally block, so when both fail the dex.yara error is reported.
        // @SneakyThrows lets that checked Exception leave the method without a throws clause.
        Exception lastException = null;

        try {
            AmazonS3Client s3Client = mAmazonS3ClientProvider.getS3Client(mPersistanceManager.getAwsSharedAccessKey(),
                    mPersistanceManager.getAwsSharedSecretKey(),mPersistanceManager.getAwsSharedRegionKey());

            // Both YARA objects are encrypted with the shared-account SSE-C key, unlike the
            // policy, which uses its own key.
            String sseKey = mPersistanceManager.getSharedSseCustomerKey();
            SSECustomerKey sseCustomerKey = new SSECustomerKey(sseKey.getBytes());

            String bucket = mPersistanceManager.getAwsSharedBucketName();

            try {
                if(downloadYaraFile(s3Client, sseCustomerKey, bucket, "manifest.yara", "odd/", MANIFEST)) {
                    // Rules are refreshed only after a changed file was saved, so unchanged files
                    // leave ODDUtils untouched.
                    mODDUtils.updateYaraRules(0);
                }
            }
            catch (Exception e) {
                LogServices.warning("Error in downloading " + "manifest.yara", e);
                lastException = e;
            }

            try {
                if(downloadYaraFile(s3Client, sseCustomerKey, bucket, "dex.yara", "odd/", DEX)) {
                    mODDUtils.updateYaraRules(1);
                }
            }
            catch (Exception e) {
                LogServices.warning("Error in downloading " + "dex.yara", e);
                lastException = e;
            }
        } catch (Exception e) {
            LogServices.warning("Error in downloading files", e);
            // This catch is reached for failures before either file is tried, such as building the
            // client or key. lastException is still null then, so this exception propagates as is.
            throw e;
        } finally {
            // a failure of a single yara file is reported after both files were tried
            if (lastException != null) {
                throw lastException;
            }
        }

        LogServices.info("Finished downloading ODD yara files");
    }

    /**
     * The object key is folder plus fileName, for example odd/ plus dex.yara gives odd/dex.yara.
     * The timestamp is tracked per type, so the two files change independently. Returns true only
     * when a changed file was saved, and S3 errors propagate to the caller.
     */
    private boolean downloadYaraFile(AmazonS3Client s3Client, SSECustomerKey sseCustomerKey,
                                     String bucket, String fileName, String folder, String type) {
        boolean status = false;
        String s3FileName = folder + fileName;
        S3Object s3Object = s3Client.getObject(
                new GetObjectRequest(bucket, s3FileName).withSSECustomerKey(sseCustomerKey)
        );

        ObjectMetadata metadata = s3Object.getObjectMetadata();
        long prevModified = mPersistanceManager.getYaraFileLastModified(type);
        long lastModified = metadata.getLastModified().getTime();

        LogServices.info(String.format("Last modified yara file: %s. Prev: %s, Last: %s",
                metadata.getLastModified().toString(),
                prevModified,
                lastModified));

        if(lastModified != prevModified) {
            LogServices.info("Starting download yara file " + fileName);
            S3ObjectInputStream stream = s3Object.getObjectContent();
            try {
                // The time is recorded only after a successful save, so a failed write is retried
                // next time.
                status = mPersistanceManager.saveStreamToFile(stream, fileName, true);
                if(status) {
                    mPersistanceManager.setYaraFileLastModified(type, lastModified);
                }
            } finally {
                // Closing in finally releases the S3 connection even when saving throws.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        else {
            LogServices.info("No need to download file " + fileName);
            try {
                // Unchanged content is closed unread to release the connection.
                s3Object.getObjectContent().close();
            } catch (Exception e) {
                // ignore
            }
        }
        return status;
    }

    // ===========================================================================================
    // For debugging.
    // ===========================================================================================

    private void displayTextInputStream(InputStream input) {
        // Logs every line of the stream at verbose level between separator lines. Read errors are
        // logged rather than thrown, and the stream is left open.
        try {
            // Read one text line at a time and display.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            LogServices.verbose("<=======================================>");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                LogServices.verbose("    " + line);
            }
            LogServices.verbose("<=======================================>");
        } catch (Exception e) {
            LogServices.error("Debug error", e);
        }
    }

    /**
     * Ranks a locale match: DEFAULT means none found, PARTIAL a language-only file and FULL a
     * language_country file. Only FULL ends the listing early.
     */
    public interface LanguageFound {
        int DEFAULT = 0;
        int PARTIAL = 1;
        int FULL = 2;
    }
}
