/*
 * Runs HTTP requests with AndroidHttpClient and turns their responses into a DownloadResult.
 * downloadData calls loadDataFromWeb, which picks a JSON, multipart or prebuilt request, copies
 * headers onto it and executes it, and then handleWebResponse routes the response. Statuses 200,
 * 304 and 406 go to obtainResponse, which writes the body through the parameters' file cache; any
 * other status goes to handleError, which buffers the body and parses an error object from it.
 * Failures that leave no usable response are recorded on the event as status 499 with their cause.
 * The client is created on first use, kept across calls and dropped by abortDownload.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.HttpAborter;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public class HttpClientDownloader implements HttpAborter, DataDownloader {

    /**
     * Each builder hands out the same downloader instance every time it is chosen.
     */
    public static class Builder implements DownloaderFactory.DownloaderBuilder {
        private HttpClientDownloader httpClientDownloader;

        @Override
        public DataDownloader createDownloader() {
            if (httpClientDownloader == null) {
                httpClientDownloader = new HttpClientDownloader();
            }
            return httpClientDownloader;
        }

        @Override
        public boolean shouldBeUsed(DownloadParameters params) {
            // Chosen for uploads with a progress listener, for POST requests and for JSON bodies
            // (which only this downloader writes, for POST and PUT).
            return params.getProgressListener() != null || HttpPost.METHOD_NAME.equals(params.getHttpMethod())
                    || params.getJSONBody() != null;
        }
    }

    private static final String CONTENT_APPLICATION_JSON = "application/json";

    /**
     * Created by loadDataFromWeb when null and reused for later downloads until abortDownload
     * clears it.
     */
    private AndroidHttpClient client;

    /**
     * Status 499 is used throughout as the status for failures that produced no usable server
     * response.
     */
    private static void catchClientProtocol(CommunicationEvent event, ClientProtocolException e) {
        DebugingUtils.e("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
        event.setStatus(499);
        event.setErrorCause(e);
    }

    private static void catchIO(CommunicationEvent event, IOException e) {
        DebugingUtils.e("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
        event.setStatus(499);
        event.setErrorCause(e);
    }

    private static void catchIllegalState(CommunicationEvent event, IllegalStateException e) {
        DebugingUtils.e("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
        event.setStatus(499);
        event.setErrorCause(e);
    }

    /**
     * Called only with a non-null response. The server's status goes on the event, and the body,
     * if any, is buffered into memory and handed to the error parser through the result's input
     * stream; read or parse failures are only logged.
     */
    private static void handleError(DownloadResult result) {

        final HttpResponse response = result.getResponse();
        final StatusLine statusLine = response.getStatusLine();
        final int statusCode = statusLine.getStatusCode();

        result.getResultEvent().setStatus(statusCode);
        DebugingUtils.e(HttpClientDownloader.class.getSimpleName(), "Status Code is: " + statusCode + " reason is "
                + statusLine.getReasonPhrase() + " " + result.getParams().getUrl());

        InputStream stream = null;
        HttpEntity e = response.getEntity();
        if (e != null) {
            try {
                // Buffering reads the whole body into memory, so the stream given to the parser
                // does not depend on the connection staying open.
                e = new BufferedHttpEntity(response.getEntity());
                stream = e.getContent();
                result.setDataInputStream(stream);

                // The response content type is copied into the parameters before parsing, where
                // the parser can read it.
                Header header = response.getFirstHeader(HTTP.CONTENT_TYPE);
                if (header != null) {
                    result.getParams().addParameter(HTTP.CONTENT_TYPE, header.getValue());
                }
                KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
            } catch (IOException e1) {
                DebugingUtils.e("Downloading: ", e1.getClass().getSimpleName() + " " + e1.getMessage(), e1);
            } catch (IllegalStateException e2) {
                DebugingUtils.e("Downloading: ", e2.getClass().getSimpleName() + " " + e2.getMessage(), e2);
            } finally {
                // Closed on every path, including after a parse failure.
                IOUtils.closeQuietly(stream);
            }
        }
    }

    private static void handleWebResponse(DownloadResult result) {
        final HttpResponse response = result.getResponse();
        // A null response means execute failed and the event already holds status 499, so nothing
        // more is done.
        if (response != null) {
            final int statusCode = response.getStatusLine().getStatusCode();
            // 406 is handled like success here: its body is written through the file cache instead
            // of being parsed as an error.
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NOT_MODIFIED
                    || statusCode == HttpStatus.SC_NOT_ACCEPTABLE) {
                DownloadParameters params = result.getParams();
                final String uniqueIdentifier = params.getUniqueIdentifier();
                final CommunicationEvent event = result.getResultEvent();
                // Writing needs a unique identifier; when it is empty the event gets 499 but no
                // error cause.
                if (!TextUtils.isEmpty(uniqueIdentifier)) {
                    obtainResponse(result, response, statusCode, params, event);
                } else {
                    DebugingUtils.e("Downloading: ", "Unique identifier filepath empty");
                    event.setStatus(499);
                }
            } else {
                handleError(result);
            }
        }
    }

    private static void obtainResponse(DownloadResult result, final HttpResponse response, final int statusCode, DownloadParameters params,
            CommunicationEvent event) {
        event.setStatus(statusCode);
        // For 304 only the status is recorded and nothing is written, so whatever the file cache
        // already holds is kept.
        if (statusCode != HttpStatus.SC_NOT_MODIFIED) {

            InputStream stream = null;
            try {
                HttpEntity e = response.getEntity();
                e = new BufferedHttpEntity(e);
                stream = e.getContent();
                // The file cache takes the buffered stream and writes the body for this result.
                params.getFileCache().writeResponseStream(result, stream);
            } catch (IOException e) {
                writeError(event, e);
            } catch (IllegalStateException e) {
                writeError(event, e);
            } finally {
                if (stream != null) {
                    IOUtils.closeQuietly(stream);
                }
            }
        }
    }

    private static void writeError(CommunicationEvent event, Exception e) {
        DebugingUtils.e("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
        event.setErrorCause(e);
        event.setStatus(499);
    }

    @Override
    public void abortDownload(HttpUriRequest request) {
        if (client != null) {
            request.abort();
            client.getConnectionManager().shutdown();
            client.close();
        }
        this.client = null;
    }

    @Override
    public DownloadResult downloadData(DownloadParameters params) {
        DownloadResult result = loadDataFromWeb(params);
        if (result != null) {
            handleWebResponse(result);
        }
        return result;
    }

    private void createHttpClient(DownloadParameters params) {
        // The user-agent string given here is only a placeholder; a header entry under the
        // client's user-agent parameter name replaces it in loadDataFromWeb.
        client = AndroidHttpClient.newInstance("Not set yet", params.getContext());

        // A system property, so keep-alive is turned off for the whole process, not just this
        // client.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Only POST and PUT get a request with a UTF-8 string body; any other method name returns
     * null. If the encoding is not supported the error is logged and the request goes out without
     * a body.
     */
    private HttpUriRequest generateJSONBodyEntitiy(DownloadParameters params) {

        HttpUriRequest request;
        String methodName = params.getHttpMethodName();
        if (HttpPost.METHOD_NAME.equals(methodName)) {
            request = new HttpPost(params.getUrl());
        } else if (HttpPut.METHOD_NAME.equals(methodName)) {
            request = new HttpPut(params.getUrl());
        } else {
            return null;
        }

        try {
            HttpEntityEnclosingRequestBase encRequest = (HttpEntityEnclosingRequestBase) request;
            encRequest.setEntity(new StringEntity(params.getJSONBody(), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        // These go into the parameters' header map rather than onto the request; loadDataFromWeb
        // copies that map onto the request afterwards, so this must run before the header loop.
        params.getHeaders().put("Accept", CONTENT_APPLICATION_JSON);
        params.getHeaders().put("Content-type", CONTENT_APPLICATION_JSON);
        return request;
    }

    private HttpUriRequest generateMultiPart(DownloadParameters params) {
        HttpPost httppost = new HttpPost(params.getUrl());
        // The entity receives this downloader and the request, so a progress listener can abort
        // the upload through abortDownload.
        httppost.setEntity(params.createPostEntity(this, httppost));
        return httppost;
    }

    private DownloadResult loadDataFromWeb(DownloadParameters params) {

        DownloadResult result = new DownloadResult(params);
        HttpUriRequest request;
        if (client == null) {
            createHttpClient(params);
        }
        // Redirect following is switched on for every call, since the client may be reused.
        HttpClientParams.setRedirecting(client.getParams(), true);

        Map<String, Object> multipartObjects = params.getMultiPartFormData();

        // A JSON body takes precedence over multipart data, and the parameters' own request is
        // used only when neither is set.
        if (params.getJSONBody() != null) {
            request = generateJSONBodyEntitiy(params);
        } else if (multipartObjects != null) {
            request = generateMultiPart(params);
        } else {
            request = params.getRequest();
        }

        Map<String, String> headers = params.getHeaders();
        if (headers != null) {
            Set<String> headerKeys = headers.keySet();
            for (String key : headerKeys) {
                // A key equal to the client's user-agent parameter name also overrides the
                // client's user agent; every key, including that one, is still added as a request
                // header.
                if (CoreProtocolPNames.USER_AGENT.equals(key)) {
                    client.getParams().setParameter(key, headers.get(key));
                }
                request.addHeader(key, headers.get(key));
            }
        }

        CommunicationEvent event = result.getResultEvent();

        // On any failure the response stays unset on the result and the event holds 499, which
        // handleWebResponse then skips.
        try {
            HttpResponse response = client.execute(request);
            result.setResponse(response);
            event.setResponseHeaders(response.getAllHeaders());
        } catch (ClientProtocolException e) {
            catchClientProtocol(event, e);
        } catch (IOException e) {
            catchIO(event, e);
        } catch (IllegalStateException e) {
            catchIllegalState(event, e);
        }
        result.setResultEvent(event);
        return result;
    }
}
