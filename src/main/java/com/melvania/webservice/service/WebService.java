/*
 * Provides static helpers that send GET and POST requests, plus file downloads, through two loopj
 * HTTP clients. The asynchronous client is shared, created at class load and given a one-thread
 * pool. The synchronous client is created on demand by initialize and discarded by
 * webServiceDestroy, so each sync helper calls initialize first. Every helper sets 5 retries and a
 * 10000 ms timeout on its client before sending. Paths are appended to BASE_URL, except in the
 * POST overload that takes its own base.
 */
package com.melvania.webservice.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class WebService extends SyncHttpClient
{

    private final static boolean ISLOGAABLE=true;
    public static final String TAG = WebService.class.getSimpleName();
    /**
     * Read once when the class loads, so changing the system property later has no effect. The
     * default ends in a slash, so relative paths are expected without a leading one.
     */
    private static final String BASE_URL = System.getProperty("webservice.base.url", "https://services.medrecords.example/rest/v2_1/");

    /**
     * Null until initialize runs, and set back to null by webServiceDestroy; the next synchronous
     * call then builds a fresh client.
     */
    private static AsyncHttpClient syncClient;
    private static AsyncHttpClient asynClient = new AsyncHttpClient();

    static {
        SSLSocketFactory sf = null;
        // Uses the platform socket factory with the browser-compatible hostname verifier, which
        // also accepts wildcard certificate names.
        org.apache.http.conn.ssl.X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        SchemeRegistry registry = new SchemeRegistry();
        sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("https", sf, 443));

        asynClient.setSSLSocketFactory(sf);
        // A single-thread pool, so requests on the shared async client run one after another.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        asynClient.setThreadPool(executor);
    }

    public static void getAsynchronous(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {

        // These settings apply to the shared client, so they also govern any other request made on
        // it afterwards.
        asynClient.setMaxRetriesAndTimeout(5, 10000);
        asynClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void getSynchronous(String url, RequestParams params,
                                      AsyncHttpResponseHandler responseHandler,boolean sync) {
        Log.d(TAG, "Sync web service get called");
        // Must run before syncClient is touched, because the field may be null after class load or
        // after webServiceDestroy.
        initialize();
        syncClient.setMaxRetriesAndTimeout(5, 10000);
        syncClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postAsynchronous(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        asynClient.setMaxRetriesAndTimeout(5, 10000);
        asynClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postSynchronous(String url, RequestParams params,
                                      AsyncHttpResponseHandler responseHandler,boolean sync) {
        Log.d(TAG, "Sync post web service called");
        initialize();
        syncClient.setMaxRetriesAndTimeout(5, 10000);
        syncClient.post(getAbsoluteUrl(url), params, responseHandler);

    }
    public static void postSynchronous(String url, RequestParams params,
                                       AsyncHttpResponseHandler responseHandler,boolean sync,String baseUrl) {
        Log.d(TAG, "Sync post with baseurl called");
        initialize();
        syncClient.setMaxRetriesAndTimeout(5, 10000);
        // Concatenates the caller's base and path directly, bypassing BASE_URL, so the base must
        // end with any separator the path needs.
        syncClient.post(baseUrl+url, params, responseHandler);
    }
    public static void getAsynchronousFile(String url,FileAsyncHttpResponseHandler handler) {

        asynClient.setMaxRetriesAndTimeout(5, 10000);
        // The response body goes to the file-based handler instead of being kept in memory as a
        // string.
        asynClient.get(getAbsoluteUrl(url), handler);
    }
    public static void getSynchronousFile(String url, FileAsyncHttpResponseHandler handler) {
        Log.d(TAG, "Sync web service get called");
        initialize();
        syncClient.setMaxRetriesAndTimeout(5, 10000);
        syncClient.get(getAbsoluteUrl(url), handler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: a path "sync" is appended right after the base's trailing slash,
        // while "/sync" would produce a double slash.
        return BASE_URL + relativeUrl;
    }

    public static void webServiceDestroy() {
        Log.d(TAG, "webServiceDestory");
        // Only drops the reference; the next synchronous helper rebuilds the client and its thread
        // pool through initialize.
        syncClient = null;

    }

    public static void initialize() {
        Log.d(TAG, "initialize");
        // Builds the client only when the field is null, so repeated calls reuse the same client
        // and pool.
        if (syncClient == null)
        {
            SSLSocketFactory sf = null;
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry registry = new SchemeRegistry();
            sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            // The cast is needed because the local variable is declared with the javax
            // HostnameVerifier interface while setHostnameVerifier takes the Apache X509 type.
            sf.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", sf, 443));


            Log.d(TAG, "sync client is null");
            syncClient = new SyncHttpClient();
            syncClient.setSSLSocketFactory(sf);
            // Gives the synchronous client its own three-thread pool, separate from the async
            // client's single thread.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
            syncClient.setThreadPool(executor);
        }
        else
        {
            Log.d(TAG, "sync client is not null");
        }
    }

    // Falls back to matching the host against wildcard common names with the "*." prefix stripped.
    class MyVerifier extends AbstractVerifier {
        /**
         * Inner (non-static) class, so creating one needs an enclosing WebService instance; all
         * checks go through this delegate.
         */
        private final X509HostnameVerifier delegate;

        public MyVerifier(X509HostnameVerifier delegate) {

            this.delegate = delegate;
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts)
                throws SSLException
        {
            try
            {
                // The delegate's normal check runs first; the fallback below is reached only when
                // it throws.
                this.delegate.verify(host, cns, subjectAlts);
            } catch (SSLException e) {
                boolean ok = false;
                // Common names without a leading "*." are skipped. For example, with cns
                // {"*.api.test"} and host "api.test", the retry checks "api.test" against
                // "api.test" and succeeds. The loop keeps going after a match.
                for (String cn : cns) {
                    if (cn.startsWith("*."))
                        try {
                            this.delegate.verify(host, new String[]{cn.substring(2)}, subjectAlts);
                            ok = true;
                        } catch (Exception e1)
                        {
                            // this candidate did not match; keep trying the rest
                        }
                }
                // If no stripped name matched, the delegate's original exception is thrown, not
                // one from the retries.
                if (!ok)
                    throw e;
            }
        }
    }



}
