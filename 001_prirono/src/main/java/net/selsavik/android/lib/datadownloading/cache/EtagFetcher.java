/*
 * Sends one request built from a set of download parameters and returns the value of the
 * response's ETag header, or null when the header is absent or the request fails. fetchEtag uses
 * the caller's client or creates one, turns on redirect following, and picks either a freshly
 * built POST when multipart form data is set or the request the parameters already hold. The
 * client is closed right after execute, whichever one was used, so a client passed in can't be
 * reused afterwards.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.net.http.AndroidHttpClient;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.HttpAborter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;

/**
 * Basic Etag fetcher. Fire a request with the parameters of the original and extract the Etag. Basic Read and forget
 * 
 */
public class EtagFetcher {

    private static AndroidHttpClient createHttpClient(final DownloadParameters params) {
        
        // Creates the client, then clears the http.keepAlive system property; that property is
        // process-wide, so it applies to every connection in the app, not only to this client.
        AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("Not set yet", params.getContext());
        // disables http.keepAlive
        System.setProperty("http.keepAlive", "false");
        return androidHttpClient;
    }
    
    /**
     * Create a post request on the fly using some smart dynamic classes and interfaces
     */
    private static HttpUriRequest createPostRequest(final DownloadParameters params, final AndroidHttpClient inClient) {
        HttpPost postMethod = new HttpPost(params.getUrl());
        // The aborter given to the entity cancels the request and then shuts down and closes the
        // client it was built with, so an abort ends the whole client and not just this one
        // request.
        HttpAborter aborter = new HttpAborter() {

            @Override
            public void abortDownload(HttpUriRequest request) {
                // Cancel task if existing
                if (inClient != null) {
                    request.abort();
                    inClient.getConnectionManager().shutdown();
                    inClient.close();
                }
            }

        };
        // The body comes from the parameters and receives both the aborter and the POST itself, so
        // the code producing the body can cancel the request.
        postMethod.setEntity(params.createPostEntity(aborter, postMethod));

        return postMethod;
    }

    public static String fetchEtag(DownloadParameters params, AndroidHttpClient httpClient) {
        String etag = null;
        if (httpClient == null) {
            httpClient = createHttpClient(params);
        }
        // Redirects are followed, so the ETag read below is the one on the final response after
        // any redirect chain.
        HttpClientParams.setRedirecting(httpClient.getParams(), true);
        HttpUriRequest request;
        if (params.getMultiPartFormData() != null) {
            request = createPostRequest(params, httpClient);
        } else {
            request = params.getRequest();
        }

        try {
            HttpResponse response = httpClient.execute(request);
            if (httpClient != null) {
                httpClient.close();
            }

            // Only the first ETag header is taken; any repeated ETag headers are ignored.
            Header header = response.getFirstHeader("ETag");
            if (header != null) {
                etag = header.getValue();
            }
        } catch (ClientProtocolException e) {
            DebugingUtils.e(EtagFetcher.class.getSimpleName(), e.getMessage(), e);
        } catch (IOException e) {
            DebugingUtils.e(EtagFetcher.class.getSimpleName(), e.getMessage(), e);
        } catch (IllegalStateException e) {
            DebugingUtils.e(EtagFetcher.class.getSimpleName(), e.getMessage(), e);
        }

        // Protocol, I/O and illegal-state failures are only logged and all give null, the same
        // result as a response without an ETag.
        return etag;
    }
}
