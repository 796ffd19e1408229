/*
 * Sends the app's server calls and file transfers and keeps shared state in step with each
 * outcome: the server-down record, the retry table, the last-update time and traffic samples. A
 * call passes through callServerWithOptions, which checks server-down and connectivity, and stores
 * requests of any type but NONE in the retry table through queueForRetry instead of sending them.
 * Otherwise it loops over fetchResponseStream with growing sleeps. The shouldUseNewHttpClient
 * setting picks the MtpHttpClient or the Apache-based SecuredHttpClient path for calls and
 * uploads, and downloads run only when it is set. Both fetch paths map status codes to exceptions
 * that the caller turns into reset, server-down marking, rethrow or retry.
 */
package com.obvoza.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.http.InsecureHttpClient;
import com.obvoza.common.http.MtpHttpClient;
import com.obvoza.common.http.SecuredHttpClient;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.prefs.model.ServerDownInfo;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.exceptions.DeviceConfigurationException;
import com.obvoza.exceptions.DeviceRemovedException;
import com.obvoza.exceptions.NetworkConnectException;
import com.obvoza.exceptions.RuntimeIOException;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.server.DeviceRemovalHandler;
import com.obvoza.status_update.ConnectivityUpdateManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One shared instance; requests obtain their client from a provider each time instead of holding
 * one in a field.
 */
@Singleton
public class SimpleAjaxUtils {


    /**
     * Passed to retrySendMsgManager.retryNow when a request is queued instead of sent.
     */
    protected static final String TAG = SimpleAjaxUtils.class.getSimpleName();


    /**
     * Supplies the client for fetchViaApache and uploadFileViaApache, used when
     * shouldUseNewHttpClient is false; each such client is closed after its request.
     */
    private Provider<SecuredHttpClient> secureHttpClientProvider;

    /**
     * Supplies the client for fetchViaMtp and uploadFileViaMtp; its timeout is set per request, 20
     * s for calls and the upload setting for files.
     */
    private Provider<MtpHttpClient> mtpHttpClientProvider;

    /**
     * Supplies the client used only by downloadFileNow.
     */
    private Provider<InsecureHttpClient> fileDownloaderProvider;



    /**
     * Asked to retry now right after callServerWithOptions stores a request.
     */
    private RetrySendMsgManager retrySendMsgManager;

    /**
     * Base backoff step: after attempt n fails the thread sleeps n times this value, so 2000 ms
     * after the first failure and 4000 ms after the second.
     */
    private int retryDelayMs = 2000;

    @Inject
    public SimpleAjaxUtils(Context context, Provider<SecuredHttpClient> secureHttpClientProvider,
                           Provider<MtpHttpClient> mtpHttpClientProvider, ConnectivityUpdateManager connectivityUpdateManager,
                           RetryMsgDao retryMsgDao, DeviceNetworkHelper connectivityHelper, RetrySendMsgManager retrySendMsgManager,
                           DeviceRemovalHandler deviceRemovalHandler, TimeOutPersistenceManager serverStatusTracker, AppPrefs syncSettings, Provider<InsecureHttpClient> fileDownloaderProvider) {

        this.context = context;
        this.secureHttpClientProvider = secureHttpClientProvider;
        this.mtpHttpClientProvider = mtpHttpClientProvider;
        this.connectivityUpdateManager = connectivityUpdateManager;
        this.retryMsgDao = retryMsgDao;
        this.connectivityHelper = connectivityHelper;
        this.retrySendMsgManager = retrySendMsgManager;
        this.deviceRemovalHandler = deviceRemovalHandler;
        this.serverStatusTracker = serverStatusTracker;
        this.syncSettings = syncSettings;
        this.fileDownloaderProvider = fileDownloaderProvider;
    }

    /**
     * Reports whether the network is connected, and reads and saves the traffic counters around
     * requests.
     */
    private DeviceNetworkHelper connectivityHelper;



    /**
     * Receives the time of each successful call or upload through setLastUpdate.
     */
    private ConnectivityUpdateManager connectivityUpdateManager;

    /**
     * Table of requests kept for later sending; this class uses insert, update and deleteByTarget
     * on it.
     */
    private RetryMsgDao retryMsgDao;

    /**
     * Used only to reach the ConnectivityManager in logNetworkInfo.
     */
    Context context;

    /**
     * reset is called whenever the server answers 410, on calls and uploads alike.
     */
    DeviceRemovalHandler deviceRemovalHandler;

    /**
     * Shared server-down record: read before each call or upload, marked on 502 or a timeout, and
     * reset after any success.
     */
    private TimeOutPersistenceManager serverStatusTracker;

    /**
     * Supplies the client choice flag and the file upload timeout.
     */
    private AppPrefs syncSettings;

    /**
     * Calls the server and if fails will retry with default number of retries.
     *
     * @param address                    The address to call.
     * @param httpMethod                 POST/GET.
     * @param payload                    The http request body.
     * @param headers                    Any headers needed for the request, every header is in a different index.
     * @param numberOfRetries            How many times should we retry the action.
     * @param originatingWorkerClassType The retry handling type of the request.
     * @return returns InputStream from the server or null if needs to retry.
     */
    public InputStream callServerWithRetry(String address, HttpMethod httpMethod, String payload, String[] headers,
                                           int numberOfRetries, RetryMsgType originatingWorkerClassType) {
        // Passes every option flag as true: honor server-down, count traffic and check
        // connectivity first.
        return callServerWithOptions(address, httpMethod, payload, headers, numberOfRetries,
                originatingWorkerClassType, true, true, true);
    }

    /**
     * SneakyThrows lets checked exceptions raised in this body leave the method even though none
     * is declared.
     */
    @SneakyThrows
    public InputStream callServerWithOptions(String address, HttpMethod httpMethod, String payload, String[] headers,
                                             int numberOfRetries, RetryMsgType originatingWorkerClassType, boolean honorServerDown, boolean countTraffic, boolean utilizeConnectivity) {

        RuntimeIOException lastException = null;
        InputStream result = null;
        // When honorServerDown is set and this record says down, the call fails at once with
        // ServerNoResponseException, before any queueing or network use.
        ServerDownInfo serverDownInfo = serverStatusTracker.getServerDownInfo();

        // If the server is known to be down, don't call it
        if (honorServerDown && serverDownInfo.isDown()) {
            LogServices.warning(String.format("Not trying to call server. Server is down for %s until %s",
                    serverDownInfo.getDownDuration(), serverDownInfo.getDownUntil()));
            throw new ServerNoResponseException("Server is down.");
        }
        // If we already know the network is down we need to save request and retry later
        if (utilizeConnectivity && !connectivityHelper.isNetworkConnected()) {
            // Offline: the request is stored for later unless its type is NONE, and the caller
            // still gets NetworkConnectException rather than null.
            queueForRetry(0, originatingWorkerClassType, address, httpMethod,
                    payload, headers, numberOfRetries);
            throw new NetworkConnectException();
        }

        // If needed - queue the request for retry and abort
        if (queueForRetry(0, originatingWorkerClassType, address, httpMethod,
                payload, headers, numberOfRetries)) {
            // Reached for every type except NONE, because the 0 passed first always passes
            // shouldRetry. The request is stored and handed to the retry manager, and null is
            // returned without contacting the server, so only NONE requests go on to the loop
            // below.
            retrySendMsgManager.retryNow(TAG);
            return null;
        }

        // With numberOfRetries 0 or less the loop never runs: result stays null, and the method
        // resets server-down and returns null.
        int retriesLeft = numberOfRetries;
        while (retriesLeft > 0) {
            retriesLeft--;
            try {
                // On success the loop ends at once with no sleep, and lastException is cleared so
                // an earlier failed attempt is not thrown.
                result = fetchResponseStream(address, httpMethod, payload, headers, countTraffic);
                lastException = null;
                break;
            } catch (DeviceRemovedException e) {
                // A 410 from either fetch path resets the device state and the request is tried
                // again; if no later attempt succeeds, this becomes the thrown error.
                LogServices.warning("doSimpleAjaxCall got 410 from server ", e);
                lastException = new RuntimeIOException(e.getMessage(), e);
                deviceRemovalHandler.reset();
            } catch (DeviceConfigurationException e) {
                // 403 error. device is missing app configuration.
                LogServices.warning("doSimpleAjaxCall got 403 from server - device configuration missing ", e);
                // A 403 is rethrown at once, with no retry and no server-down mark.
                throw e;
            } catch (ServerDownException e) {
                LogServices.warning("doSimpleAjaxCall got 510 from server - server partially down ", e);
                // A 510 is also rethrown at once; unlike 502 it does not mark the server down.
                throw e;
            } catch (ServerNoResponseException e) {
                LogServices.warning("doSimpleAjaxCall got 502 from server - server is down ", e);
                // A 502 marks the shared record down, so later honoring calls and all uploads fail
                // fast until it is reset, and is then rethrown without retry.
                serverStatusTracker.markServerDown();
                throw e;
            } catch (InterruptedIOException e) {
                // Timeouts, including the InterruptedIOException that both fetch paths raise for
                // 408, mark the server down and end the call as ServerNoResponseException; they
                // are not retried.
                if (e instanceof SocketTimeoutException) {
                    logAndThrowNoResponse("doSimpleAjaxCall SocketTimeoutException", e);
                } else {
                    logAndThrowNoResponse("doSimpleAjaxCall got 408 timeout", e);
                }
            } catch (Exception e) {
                LogServices.warning("doSimpleAjaxCall error ", e);
                try {
                    // Other non-200 replies arrive with the response body as the message, and if
                    // that body is RestError JSON its developer message is logged. A message that
                    // is not such JSON, or a null parse result, throws and is ignored.
                    RestError restError = new Gson().fromJson(e.getMessage(), RestError.class);
                    LogServices.error(restError.getDeveloperMessage(), e);
                    restError.getCode();
                } catch (Exception parseException) {
                    // do nothing.
                }

                // Kept so that it is thrown if every attempt fails; the loop then tries again.
                lastException = new RuntimeIOException(e.getMessage(), e);
            }

            LogServices.info("Trying calling again");
            // Attempts made so far. With numberOfRetries 3 the first failure leaves retriesLeft 2,
            // so currentTry is 1 and the sleep 2000 ms; the third failure gives currentTry 3 and a
            // sleep of 6000 ms. The sleep also runs after the last failed attempt.
            int currentTry = numberOfRetries - retriesLeft;
            try {
                Thread.sleep(currentTry * retryDelayMs);
            } catch (InterruptedException e1) {
                // Restores the interrupt flag and stops retrying; the last stored error, if any,
                // is thrown below.
                Thread.currentThread().interrupt();
                break;
            }

        }

        // Non-null only when the final attempt, or the attempt before an interrupt, failed.
        if (lastException != null) {
            LogServices.warning("doSimpleAjaxCall error ", lastException);
            throw lastException;
        }

        // Success. If we were initially marked as server down reset that state
        serverStatusTracker.resetServerDown();

        deleteRetryRecords(originatingWorkerClassType, address);

        // The stream holds the whole body in memory, so it stays readable after the response was
        // closed.
        return result;
    }

    /**
     * Shared by both timeout cases: marks the server down and rethrows as
     * ServerNoResponseException carrying the original message.
     */
    private void logAndThrowNoResponse(String s, Exception e) throws ServerNoResponseException {
        LogServices.warning(s, e);
        serverStatusTracker.markServerDown();
        throw new ServerNoResponseException(e.getMessage());
    }

    /**
     * Only GENERAL_OVERRIDE deletes records, and it deletes every row whose target equals the
     * address; other types leave the table as it is.
     */
    private void deleteRetryRecords(RetryMsgType originatingWorkerClassType, String address) {
        if (originatingWorkerClassType == RetryMsgType.GENERAL_OVERRIDE) {
            LogServices.info(String.format("Deleting all records in retry_msg table with target: %s", address));
            retryMsgDao.deleteByTarget(address);
        }
    }

    /**
     * Returns false only for exactly 1; 0, 2 or a negative count return true.
     */
    private boolean shouldRetry(int numberOfRetries) {
        if (numberOfRetries != 1) {
            return true;
        }

        return false;
    }

    /**
     * Stores a request in the retry table and returns true when it is to be sent later, false when
     * it must go out now. The int that callServerWithOptions passes last is the caller's retry
     * count, which becomes the record's priority.
     */
    private boolean queueForRetry(int numberOfRetries, RetryMsgType originatingWorkerClassType, String address, HttpMethod httpMethod,
                                  String payload, String[] headers, int messagePriority) {
        // NONE always opts out; for any other type the count check decides.
        if (!shouldRetry(numberOfRetries) || originatingWorkerClassType == RetryMsgType.NONE) {
            return false;
        }
        // Join the headers into one string, separated by $.
        String serialzedHeaders = "";
        // Headers are joined with $ so they fit one column: A:1 and B:2 become A:1$B:2 once the
        // trailing $ is cut. A null array stays null and an empty array gives an empty string.
        if (headers == null) {
            serialzedHeaders = null;
        } else {
            for (String header : headers) {
                serialzedHeaders += header + "$";
            }
            // Guards the trim: with no headers the string is empty and must not be cut.
            if (serialzedHeaders.length() > 0) {
                serialzedHeaders = serialzedHeaders.substring(0, serialzedHeaders.length() - 1);
            }
        }

        // The last value is the current UTC time plus three days, in epoch milliseconds.
        RetryMsg dbMessage = new RetryMsg(
                address,
                originatingWorkerClassType.name(),
                httpMethod.name(),
                payload,
                serialzedHeaders,
                messagePriority,
                new DateTime(DateTimeZone.UTC)
                        .plusDays(3).getMillis());

        // The target is logged without its query string, so /items?id=7 logs as /items; a null or
        // empty target logs as an empty string.
        String logUrl = "";
        if (dbMessage.targetUrl != null && !dbMessage.targetUrl.isEmpty()) {
            int endIndex = dbMessage.targetUrl.indexOf("?");
            if (endIndex == -1) {
                endIndex = dbMessage.targetUrl.length();
            }

            logUrl = dbMessage.targetUrl.substring(0, endIndex);
        }

        // Types other than GENERAL and GENERAL_OVERRIDE write nothing but still return true, so
        // the caller treats them as queued.
        switch (originatingWorkerClassType) {
            case GENERAL:
                // Simple and default case, save the call message in the retry message table.
                retryMsgDao.insert(dbMessage);
                LogServices.info(String.format("Message %s was added to retry mechanism DB.", logUrl));
                break;
            // Saved with type GENERAL through update rather than insert.
            case GENERAL_OVERRIDE:
                // Store it as a GENERAL message, updating the existing record
                // instead of queueing it up multiple times.
                dbMessage.retryType = RetryMsgType.GENERAL.name();
                retryMsgDao.update(dbMessage);
                LogServices.info(String.format("Message %s was updated in retry mechanism DB.", logUrl));
                break;
        }

        return true;
    }

    /**
     * Same as callServerWithRetry but with a fixed count of 2 attempts.
     */
    public InputStream callServerNoRetryCount(String address, HttpMethod httpMethod, String payload, String[] headers,
                                              RetryMsgType originatingWorkerClassType) {

        return this.callServerWithOptions(address, httpMethod, payload, headers,
                2, originatingWorkerClassType, true, true, true);
    }

    /**
     * Fixed 2 attempts with server-down honored; the caller chooses whether traffic is counted and
     * whether an offline network is detected first.
     */
    public InputStream callServerWithFlags(String address, HttpMethod httpMethod, String payload, String[] headers, RetryMsgType originatingWorkerClassType,
                                           boolean countTraffic, boolean utilizeConnectivity) {
        return this.callServerWithOptions(address, httpMethod, payload, headers,
                2, originatingWorkerClassType, true, countTraffic, utilizeConnectivity);
    }

    /**
     * Wrapper for callServerWithOptions that adds content type json to the headers.
     *
     * @param address                    The address to call.
     * @param httpMethod                 POST/GET.
     * @param payload                    The http request body.
     * @param originatingWorkerClassType The retry handling type of the request.
     * @return returns InputStream from the server or null if needs to retry.
     */
    public InputStream callServerWithoutHeaders(String address, HttpMethod httpMethod, String payload,
                                                RetryMsgType originatingWorkerClassType) {

        // Written as name:value; on the Apache path it is split at the first colon into the
        // Content-Type header.
        return this.callServerWithOptions(address, httpMethod, payload,
                new String[]{
                        "Content-Type:application/json"
                },
                2, originatingWorkerClassType, true, true, true);
    }

    /**
     * Does nothing, without any error, when the new client flag is off; there is no Apache
     * download path.
     */
    public void downloadFile(String address, String targetPath) throws IOException {
        if (!syncSettings.shouldUseNewHttpClient()) {
            return;
        }

        downloadFileNow(address, targetPath);
    }



    /**
     * The whole body is read into memory and written in one call; the response is closed on every
     * outcome.
     */
    private void downloadFileNow(String address, String targetPath) throws IOException {
        LogServices.info(String.format("downloading %s to %s", address, targetPath));
        final InsecureHttpClient client = fileDownloaderProvider.get();

        // A null reply or any non-2xx status raises IOException to the caller; nothing here
        // retries.
        okhttp3.Response req = client.get(address);

        if (req == null) {
            throw new IOException("Unable to download file, response is null");
        }

        try {
            if (!req.isSuccessful()) {
                throw new IOException("Failed to download file, response is not successful: " + req);
            }

            // download the file
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            // Becomes true only after both the write and the close succeed; otherwise the finally
            // block closes the stream and deletes targetPath, so no partial file is left.
            boolean written = false;
            try {
                fileOutputStream.write(req.body().bytes());
                fileOutputStream.close();
                written = true;
            } finally {
                if (!written) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    new File(targetPath).delete();
                }
            }
            LogServices.info("finished downloading " + targetPath);
        } finally {
            try {
                req.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * The same flag used for calls and downloads picks the client. Both paths make two attempts,
     * throw RuntimeIOException if both fail, and throw ServerNoResponseException at once if the
     * server is marked down.
     */
    public void uploadFile(String address, File file, String fileName, String[] headers) {
        if (syncSettings.shouldUseNewHttpClient()) {
            uploadFileViaMtp(address, file, fileName, headers);
        } else {
            uploadFileViaApache(address, file, fileName, headers);
        }
    }

    @SneakyThrows
    public void uploadFileViaMtp(String address, File file, String fileName, String[] headers) {
        // Two attempts in all. The server-down check below is always applied, unlike in
        // callServerWithOptions where it is optional.
        int numberOfRetries = 2;

        RuntimeIOException lastException = null;
        ServerDownInfo serverDownInfo = serverStatusTracker.getServerDownInfo();
        if (serverDownInfo.isDown()) {
            LogServices.warning(String.format("Not trying to upload file to server. Server is down for %s until %s",
                    serverDownInfo.getDownDuration(), serverDownInfo.getDownUntil()));
            throw new ServerNoResponseException("Server is down.");
        }

        // Traffic counters before the upload; samples are saved only after a success.
        Map<String, Pair<Long, Long>> traffic1 = connectivityHelper.readTrafficStats();
        while (numberOfRetries > 0) {
            numberOfRetries--;

            LogServices.info("trying to upload [NC] " + fileName);
            LogServices.verbose(String.format("trying to upload [NC] %s to %s", fileName, address));

            Response req = null;
            final MtpHttpClient client = mtpHttpClientProvider.get();

            // The upload timeout is converted to whole seconds, dropping any remainder, so 2500 ms
            // becomes 2 s.
            long millis = syncSettings.getFileUploadTimeoutMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            LogServices.info("file upload timeout in seconds: " + seconds);
            client.setTimeoutSec(seconds);

            try {

                // execute
                req = client.uploadFile(address, file, fileName, headers);

                if (req == null) {
                    throw new Exception("Unable to upload, response is null");
                }

                // handle response code
                int code = req.code();
                // On a non-200 status, 410 resets the device and 502 marks the server down. The
                // body then goes into the exception message and the attempt is retried like any
                // other failure, even after a 502.
                if (code != 200) {
                    if (code == 410) {
                        deviceRemovalHandler.reset();
                    } else if (code == 502) {
                        serverStatusTracker.markServerDown();
                    }

                    String errMsg = req.body().string();
                    String exceptionMessage = String.format("Unable to upload, bad http status code: %d\nbody: %s", code, errMsg);
                    LogServices.warning(exceptionMessage);
                    throw new Exception(exceptionMessage);
                }

                LogServices.verbose(String.format("file %s uploaded successfuly", fileName));
                lastException = null;

                // if successful break from loop
                break;
            } catch (Exception e) {
                LogServices.warning(MessageFormat.format("Error while trying to upload file {0}", fileName), e);
                lastException = new RuntimeIOException(e.getMessage(), e);
                LogServices.info("Trying calling again");
                // numberOfRetries was already decremented, so the first failure sleeps 1 × 2000 ms
                // and the second 2 × 2000 ms; the sleep also runs after the last attempt.
                int currentTry = 2 - numberOfRetries;
                try {
                    Thread.sleep(currentTry * retryDelayMs);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } finally {
                // Each attempt's response is closed, whether it succeeded or failed.
                if (req != null) {
                    try {
                        req.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        if (lastException != null) {
            LogServices.warning("doSimpleAjaxCall error ", lastException);
            throw lastException;
        }

        // Reached only after a success: records the update time, clears server-down and saves the
        // traffic delta for this address.
        connectivityUpdateManager.setLastUpdate(new DateTime());
        serverStatusTracker.resetServerDown();
        LogServices.info("Uploaded File [NC]");

        Map<String, Pair<Long, Long>> traffic2 = connectivityHelper.readTrafficStats();
        connectivityHelper.saveTrafficSamples(traffic1, traffic2, address);
    }

    @SneakyThrows
    public void uploadFileViaApache(String address, File file, String fileName, String[] headers) {
        // Same two-attempt flow as uploadFileViaMtp, except that the timeout stays in milliseconds
        // and the request is built here.
        int numberOfRetries = 2;

        RuntimeIOException lastException = null;
        ServerDownInfo serverDownInfo = serverStatusTracker.getServerDownInfo();
        if (serverDownInfo.isDown()) {
            LogServices.warning(String.format("Not trying to upload file to server. Server is down for %s until %s",
                    serverDownInfo.getDownDuration(), serverDownInfo.getDownUntil()));
            throw new ServerNoResponseException("Server is down.");
        }

        Map<String, Pair<Long, Long>> traffic1 = connectivityHelper.readTrafficStats();
        while (numberOfRetries > 0) {
            numberOfRetries--;
            LogServices.info("trying to upload [OC] " + fileName);
            SecuredHttpClient client = secureHttpClientProvider.get();

            // set timeout
            BasicHttpParams httpParameters = new BasicHttpParams();
            long millis = syncSettings.getFileUploadTimeoutMillis();
            LogServices.info("file upload timeout in millis: " + millis);
            // The long setting is cast to int for both the connect and the socket timeout.
            HttpConnectionParams.setConnectionTimeout(httpParameters, (int) millis);
            HttpConnectionParams.setSoTimeout(httpParameters, (int) millis);


            HttpPost httpPost = new HttpPost(address);
            httpPost.setParams(httpParameters);
            MultipartEntity multipartEntity = new MultipartEntity();
            // The file is sent as one multipart part named fileName, with content type
            // application/zip.
            FileBody fileBody = new FileBody(file, "application/zip");
            multipartEntity.addPart(fileName, fileBody);
            httpPost.setEntity(multipartEntity);
            if (headers != null) {
                for (String header : headers) {
                    // Each header must contain a colon. The text before the first colon is the
                    // name and the rest is the value, so X-Key:a:b gives name X-Key and value a:b.
                    String[] split = header.split(":", 2);
                    httpPost.addHeader(split[0], split[1]);
                }
            }

            try {
                HttpResponse response = client.execute(httpPost);

                if (response == null) {
                    throw new Exception("Unable to upload, response is null");
                }

                StatusLine statusLine = response.getStatusLine();
                // A missing status line or any status other than 200 fails the attempt; 410 and
                // 502 have the same side effects as on the Mtp path.
                if (statusLine == null || statusLine.getStatusCode() != 200) {
                    if (statusLine != null) {
                        if (statusLine.getStatusCode() == 410) {
                            deviceRemovalHandler.reset();
                        } else if (statusLine.getStatusCode() == 502) {
                            serverStatusTracker.markServerDown();
                        }
                    }

                    throw new Exception(String.format("Unable to upload, bad http status code: %d", statusLine.getStatusCode()));
                }

                LogServices.verbose(String.format("file %s uploaded successfuly", fileName));
                lastException = null;
                break;
            } catch (Exception e) {
                LogServices.warning(MessageFormat.format("Error while trying to upload file {0}", fileName), e);
                lastException = new RuntimeIOException(e.getMessage(), e);
                LogServices.info("Trying calling again");
                int currentTry = 2 - numberOfRetries;
                try {
                    Thread.sleep(currentTry * retryDelayMs);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } finally {
                // A client is taken from the provider and closed for each attempt.
                client.close();
            }
        }

        if (lastException != null) {
            LogServices.warning("doSimpleAjaxCall error ", lastException);
            throw lastException;
        }

        connectivityUpdateManager.setLastUpdate(new DateTime());
        serverStatusTracker.resetServerDown();
        LogServices.info("Uploaded File [OC]");

        Map<String, Pair<Long, Long>> traffic2 = connectivityHelper.readTrafficStats();
        connectivityHelper.saveTrafficSamples(traffic1, traffic2, address);
    }

    /**
     * Chooses the fetch path with the same flag used for uploads; both paths return a fully
     * buffered stream or throw.
     */
    private InputStream fetchResponseStream(String address, HttpMethod httpMethod, String payload, String[] headers, boolean countTraffic) throws ServerDownException, ServerNoResponseException, IOException {
        if (syncSettings.shouldUseNewHttpClient()) {
            return fetchViaMtp(address, httpMethod, payload, headers, countTraffic);
        } else {
            return fetchViaApache(address, httpMethod, payload, headers, countTraffic);
        }
    }

    /**
     * Maps 410, 403, 510, 502 and 408 to the exceptions that callServerWithOptions handles
     * separately, and any other non-200 status to IOException carrying the body text.
     */
    private InputStream fetchViaMtp(String address, HttpMethod httpMethod, String payload, String[] headers, boolean countTraffic) throws ServerDownException, ServerNoResponseException, IOException {
        // take b/w readings before the http call
        Map<String, Pair<Long, Long>> traffic1 = null;
        if (countTraffic) {
            traffic1 = connectivityHelper.readTrafficStats();
        }

        Response res = null;

        MtpHttpClient client = mtpHttpClientProvider.get();
        // Calls use a fixed 20-second timeout, unlike file uploads.
        client.setTimeoutSec(20);
        try {
            // instrument network type & state
            logNetworkInfo(context);

            LogServices.verbose(MessageFormat.format("Connecting to {0}", address));
            LogServices.verbose(MessageFormat.format("payload {0}", payload));

            // Any method other than Post is sent as GET.
            switch (httpMethod) {
                case Post:
                    res = client.post(address, payload, headers);
                    LogServices.info("Using post [NC]");
                    break;
                case Get:
                    res = client.get(address, headers);
                    LogServices.info("Using get [NC]");
                    break;
                default:
                    res = client.get(address, headers);
                    LogServices.info("Using get [NC]");
                    break;
            }

            // The 408 case below is raised as InterruptedIOException, so the caller handles it
            // like a socket timeout, marking the server down without retrying.
            int serverRespCode = res.code();
            LogServices.info("server resp code: " + serverRespCode);
            if (serverRespCode == 410) {
                // Got "Gone" error code: the device was removed.
                throw new DeviceRemovedException("Got 410 from server");
            } else if (serverRespCode == 403) {
                // forbidden: device configuration is missing.
                throw new DeviceConfigurationException("Got 403 from server");
            } else if (serverRespCode == 510) {
                // special code telling us that the server is partially down.
                throw new ServerDownException("Got 510 from server");
            } else if (serverRespCode == 502) {
                //  the server is down.
                throw new ServerNoResponseException("Got 502 from server");
            } else if (serverRespCode == 408) {
                //  timeout. raise an exception to try again
                throw new InterruptedIOException("Got 408 - request timeout");
            } else if (serverRespCode != 200) {
                // do retry
                LogServices.warning("request timeout");
                // The body text becomes the exception message, which callServerWithOptions tries
                // to parse as RestError JSON.
                throw new IOException(res.body().string());
            }

            if (res.body() == null) {
                throw new IOException("httpEntity is null");
            }

            // The last-update time is recorded only for a 200 with a body.
            connectivityUpdateManager.setLastUpdate(new DateTime());

            // The body is copied into memory before the finally block closes the response, so the
            // returned stream does not depend on the connection.
            return new ByteArrayInputStream(res.body().bytes());
        } finally {
            // take b/w readings after the http call
            if (countTraffic) {
                // Runs on failures too, so traffic of failed calls is also saved; traffic1 was
                // read under the same flag.
                Map<String, Pair<Long, Long>> traffic2 = connectivityHelper.readTrafficStats();
                connectivityHelper.saveTrafficSamples(traffic1, traffic2, address);
            }

            if (res != null) {
                try {
                    res.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

    }

    /**
     * SneakyThrows lets checked exceptions thrown here, such as IOException from execute, leave
     * without a throws clause.
     */
    @SneakyThrows
    private InputStream fetchViaApache(String address, HttpMethod httpMethod, String payload, String[] headers, boolean countTraffic) {
        // take b/w readings before the http call
        Map<String, Pair<Long, Long>> traffic1 = null;
        if (countTraffic) {
            traffic1 = connectivityHelper.readTrafficStats();
        }
        SecuredHttpClient httpClient = secureHttpClientProvider.get();
        try {

            // instrument network type & state
            logNetworkInfo(context);

            LogServices.verbose(MessageFormat.format("Connecting to {0}", address));
            LogServices.verbose(MessageFormat.format("payload {0}", payload));
            // Create request to server and get response stream
            HttpRequestBase httpRequest;
            switch (httpMethod) {
                case Post:
                    httpRequest = new HttpPost(address);
                    // A null payload sends a POST with no body; otherwise the text is sent as
                    // UTF-8.
                    if (payload != null) {
                        StringEntity se = new StringEntity(payload, "UTF-8");
                        ((HttpPost) httpRequest).setEntity(se);
                    }
                    LogServices.info("Using post [OC]");
                    break;
                case Get:
                    httpRequest = new HttpGet(address);
                    LogServices.info("Using get [OC]");
                    break;
                default:
                    httpRequest = new HttpGet(address);
                    LogServices.info("Using get [OC]");
                    break;
            }

            // timeout parameters
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Fixed 10-second connect and socket timeouts for each call.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            httpRequest.setParams(httpParameters);

            // Add headers
            if (headers != null) {
                for (String header : headers) {
                    // Same header rule as uploads: split at the first colon into name and value,
                    // so each header must contain one.
                    String[] split = header.split(":", 2);
                    httpRequest.addHeader(split[0], split[1]);
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            // The entity is taken before the status checks so that its text can become the
            // IOException message for an unexpected status.
            int serverRespCode = httpResponse.getStatusLine().getStatusCode();
            LogServices.info("server resp code: " + serverRespCode);
            HttpEntity httpEntity = httpResponse.getEntity();

            if (serverRespCode == 410) {
                // Got "Gone" error code: the device was removed.
                throw new DeviceRemovedException("Got 410 from server");
            } else if (serverRespCode == 403) {
                // forbidden: device configuration is missing.
                throw new DeviceConfigurationException("Got 403 from server");
            } else if (serverRespCode == 510) {
                // special code telling us that the server is partially down.
                throw new ServerDownException("Got 510 from server");
            } else if (serverRespCode == 502) {
                //  the server is down.
                throw new ServerNoResponseException("Got 502 from server");
            } else if (serverRespCode == 408) {
                //  timeout. raise an exception to try again
                throw new InterruptedIOException("Got 408 - request timeout");
            } else if (serverRespCode != 200) {
                // do retry
                LogServices.warning("request timeout");
                throw new IOException(EntityUtils.toString(httpEntity));
            }

            if (httpEntity == null) {
                throw new IOException("httpEntity is null");
            }

            connectivityUpdateManager.setLastUpdate(new DateTime());
            // Reading the entity fully before httpClient.close in the finally block keeps the
            // returned stream usable.
            return new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));
        } finally {
            // Closed on every outcome; traffic is then sampled only when countTraffic is set.
            httpClient.close();
            // take b/w readings after the http call
            if (countTraffic) {
                Map<String, Pair<Long, Long>> traffic2 = connectivityHelper.readTrafficStats();
                connectivityHelper.saveTrafficSamples(traffic1, traffic2, address);
            }
        }

    }

    /**
     * Only logs. A missing active network logs a warning, and any type outside the five listed is
     * logged as Unknown.
     */
    private void logNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            LogServices.warning("network info is null");
        } else {
            LogServices.info("Network state " + networkInfo.getState().toString());

            String networkType = "Unknown";
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = "Mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "Wifi";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = "Bluetooth";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    networkType = "Wimax";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = "Ethernet";
                    break;
            }

            LogServices.info("Network type " + networkType);
        }
    }
}
