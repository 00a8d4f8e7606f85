/*
 * Performs HTTP downloads through OkHttp-backed HttpURLConnections and stores successful responses
 * in the parameters' file cache. downloadData passes non-null parameters to downloadFromWeb, which
 * installs the platform response cache, runs doWebRequest and, on status 200, streams the body
 * into the file cache before disconnecting. doWebRequest configures and sends one request, then
 * branches on the status. A 307 re-runs the request against the Location header, codes other than
 * 200 and 304 go through the error path that parses the error body into the result, and success
 * attaches the open connection to the result. One lazily built OkHttpClient is kept per instance,
 * and the nested Builder hands out one shared instance.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;

public class UrlConnectionDownloader implements DataDownloader {

   /**
    * Size limit in bytes for the platform HTTP response cache: 10 * 1024 * 1024 = 10,485,760, i.e.
    * 10 MiB.
    */
   private static final int CACHE_SIZE = 10 * 1024 * 1024;

   /**
    * Used for both the connect and the read timeout, in milliseconds, so 30 seconds each.
    */
   private static final int CONNECTION_TIMEOUT = 30 * 1000;

   private static final String COULD_NOT_DOWNLOAD = "Could not download ";

   private static final String COULD_NOT_SAVE_DATA_FOR = "Could not save data for ";

   /**
    * Built on first use by getClient and then reused for every request this instance makes.
    */
   private OkHttpClient client;

   /**
    * Copies the body from the parameters' post entity into the request stream and closes both
    * streams, so nothing more can be written to out afterwards; doWebRequest calls it only when
    * multipart form data is present.
    */
   static void writePostBody(DownloadParameters params, OutputStream out) throws IOException {
      InputStream content = params.createPostEntity(null, null).getContent();
      IOUtils.copy(content, out);
      IOUtils.closeQuietly(content);
      IOUtils.closeQuietly(out);
   }

   /**
    * Copies each header pair onto the connection as a request property; this must happen before
    * the connection is opened or written to, and a repeated key replaces the earlier value.
    */
   private static void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
      Set<String> keys = headers.keySet();
      for (String key : keys) {
         connection.setRequestProperty(key, headers.get(key));
      }
   }

   /**
    * Does nothing without a connection or an error stream; otherwise the error body becomes the
    * result's data stream and is parsed by the error parser, after which the stream is closed and
    * the connection dropped.
    */
   private static void writeErrorMessage(DownloadResult result, HttpURLConnection connection) {

      if (connection != null) {
         InputStream errorStream = connection.getErrorStream();
         if (errorStream != null) {
            result.setDataInputStream(errorStream);
            KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
            IOUtils.closeQuietly(errorStream);
            connection.disconnect();
         }
      }
   }

   @Override
   public DownloadResult downloadData(DownloadParameters params) {
      // Null parameters give a null result rather than an error result.
      if (params == null) {
         return null;
      }
      return downloadFromWeb(params);
   }

   /**
    * The URL is parsed before the try block, so a MalformedURLException escapes to the caller
    * while other IOExceptions are recorded on the result by handleError. Only a 200 or 304
    * response, or one without a status, leaves the connection attached to the result; every other
    * outcome returns a result without one.
    */
   private DownloadResult doWebRequest(DownloadParameters params) throws MalformedURLException {
      DownloadResult result = new DownloadResult(params);
      HttpURLConnection connection = null;

      OkHttpClient client = getClient();

      URL url = new URL(params.getUrl());
      try {
         DebugingUtils.d(getClass().getSimpleName(), "url.openConnection: ");
         // OkUrlFactory wraps the shared client so the rest of the method can use the standard
         // HttpURLConnection API.
         connection = new OkUrlFactory(client).open(url);

         connection.setInstanceFollowRedirects(true);
         connection.setRequestMethod(params.getHttpMethodName());
         connection.setConnectTimeout(CONNECTION_TIMEOUT);
         connection.setReadTimeout(CONNECTION_TIMEOUT);

         // set headers from params
         HashMap<String, String> headers = params.getHeaders();
         if (headers != null) {
            setHeaders(connection, headers);
         }

         connection.setUseCaches(true);

         // Set up form data in http body
         if (params.getMultiPartFormData() != null)
         {
            // Output has to be enabled before getOutputStream is called; writing the body here,
            // before connect, sends it with the request.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            writePostBody(params, os);
         }

         connection.connect();
         // getResponseCode returns -1 when the response is not valid HTTP; that case is mapped
         // below.
         int statusCode = connection.getResponseCode();

         CommunicationEvent resultEvent = result.getResultEvent();

         // set response headers
         if (result.getResponse() != null) {
            resultEvent.setResponseHeaders(result.getResponse().getAllHeaders());
         }

         // A missing status is treated as 200, so such a response continues down the success path.
         if (statusCode == -1) {
            statusCode = handleNoStatusCode(params, resultEvent);
         }
         resultEvent.setStatus(statusCode);

         if (statusCode == 307) {
            // temporary redirect: re-issue the request to the Location target
            return handleHttpRedirect(params, connection);

         }
         else if (statusCode != 200 && statusCode != 304) {
            // evaluate status code
            return handleBadStatusCode(params, result, connection, statusCode);

         }
         else {
            // The connection stays open so downloadFromWeb can read the body; it is disconnected
            // there.
            result.setConnection(connection);
         }
      }
      catch (IOException e) {
         DebugingUtils.e(getClass().getSimpleName(), "error while doWebRequest, exception: " + e.getCause() + ", e " + e.getClass().getSimpleName());
         // No status is set here, so the result keeps whatever status it had when the exception
         // was thrown, while the exception and any error body are recorded.
         handleError(result, connection, e);
      }

      return result;
   }

   /**
    * This method sends an HTTP request to fetch the data to be downloaded. It creates and then configures an
    * HttpUrlConnection, and sends a GET or POST request depending on the type of download.
    *
    * @param params
    * @return
    */
   private DownloadResult downloadFromWeb(DownloadParameters params) {
      // enableHttpResponseCache catches every exception, so a missing cache never stops the
      // download.
      enableHttpResponseCache(params);
      HttpURLConnection connection = null;
      InputStream inputStream = null;
      DownloadResult result;

      try {
         result = doWebRequest(params);
         connection = result.getConnection();
         if (connection != null) {
            int statusCode = result.getResultEvent().getStatus();
            // On 304 nothing is read; the result is returned with its status only.
            if (statusCode == 304) {
               // return the cached result
               DebugingUtils.d(getClass().getSimpleName(), "Should load cached result");
            }
            else if (statusCode == 200) {
               // The body has to be consumed here, because the finally block disconnects the
               // connection before the result is returned.
               inputStream = connection.getInputStream();
               params.getFileCache().writeResponseStream(result, inputStream);
            }
         }
      }
      catch (MalformedURLException e) {
         // MalformedURLException is a subclass of IOException, so it has to be caught before the
         // IOException clause.
         DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_DOWNLOAD + params.getUrl(), e);
         // Each catch drops any partial result and builds a new one with status 499 and the
         // exception as cause; for example, an invalid URL string in params ends here with status
         // 499.
         result = new DownloadResult(params);
         result.getResultEvent().setStatus(499);
         result.getResultEvent().setErrorCause(e);
      }
      catch (IOException e) {
         DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_SAVE_DATA_FOR + params.getUrl(), e);
         result = new DownloadResult(params);
         result.getResultEvent().setStatus(499);
         result.getResultEvent().setErrorCause(e);
      }
      catch (IllegalStateException e) {
         DebugingUtils.debug(getClass().getSimpleName(), COULD_NOT_SAVE_DATA_FOR + params.getUrl(), e);
         result = new DownloadResult(params);
         result.getResultEvent().setStatus(499);
         result.getResultEvent().setErrorCause(e);
      }
      finally {
         // Runs for success and failure alike, so the connection attached to the result is closed
         // even on success.
         if (connection != null) {
            connection.disconnect();
         }
         if (inputStream != null) {
            IOUtils.closeQuietly(inputStream);
         }
      }

      return result;
   }

   /**
    * Enable HTTP response caching on devices that support it.
    */
   private void enableHttpResponseCache(DownloadParameters params) {
      try {
         long httpCacheSize = CACHE_SIZE;
         File httpCacheDir = new File(params.getContext().getCacheDir(), "http");
         // Looked up by reflection so the code still runs where HttpResponseCache is absent;
         // install is static, hence the null receiver, and the cache lives in an "http" folder
         // under the context's cache directory.
         Class.forName("android.net.http.HttpResponseCache")
               .getMethod("install", File.class, long.class)
               .invoke(null, httpCacheDir, httpCacheSize);
      }
      catch (Exception httpResponseCacheNotAvailable) {
         // Any reflection or install failure, including a missing class, is only logged.
         DebugingUtils.log(getClass().getSimpleName(), "No cache available");
      }
   }

   /**
    * init(null, null, null) uses the platform's default key managers, trust managers and random
    * source; if TLS is unavailable the client keeps its own default socket factory.
    */
   private OkHttpClient getClient() {
      if (client == null) {
         client = new OkHttpClient();

         SSLContext sslContext = null;
         try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
         }
         catch (GeneralSecurityException e) {
            DebugingUtils.e(getClass().getSimpleName(), "The system has no TLS. Just give up.", e);
         }

         if (sslContext != null) {
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            client.setSslSocketFactory(ssf);
         }
      }
      return client;
   }

   private DownloadResult handleBadStatusCode(DownloadParameters params, DownloadResult result, HttpURLConnection connection, int statusCode) {
      DebugingUtils.log(getClass().getSimpleName(), "Bad status code " + statusCode + " for " + params.getUrl());
      // Passing null as the exception logs an empty reason and records no error cause, while the
      // status set earlier stays on the result.
      handleError(result, connection, null);
      // handleError may already have disconnected when an error stream existed; this call covers
      // the case without one.
      connection.disconnect();
      return result;
   }

   private void handleError(DownloadResult result, HttpURLConnection connection, IOException e) {
      String errorMsg = e != null ? e.getMessage() : "";
      DebugingUtils.log(getClass().getSimpleName(), "Could not download " + result.getParams().getUrl() + " because of " + errorMsg, e);
      if (connection != null) {
         // The response Content-Type is stored as a parameter on the caller's DownloadParameters,
         // so it outlives this request.
         String contentType = connection.getHeaderField("Content-Type");
         if (StringUtils.isNotEmpty(contentType)) {
            result.getParams().addParameter("Content-Type", contentType);
         }
      }
      writeErrorMessage(result, connection);
      result.getResultEvent().setErrorCause(e);
   }

   /**
    * The shared parameters object's URL is swapped to the Location value for a nested doWebRequest
    * call and then put back, so the returned result is that of the second request; a further 307
    * repeats this recursively.
    */
   private DownloadResult handleHttpRedirect(DownloadParameters originalParams, HttpURLConnection connection) throws MalformedURLException {
      String location = connection.getHeaderField("location");
      DebugingUtils.d(getClass().getSimpleName(), "HTTP redirect to " + location);

      // redirect to new target url, then restore the original one

      String originalURL = originalParams.getUrl();
      originalParams.setUrl(location);

      DownloadResult result = doWebRequest(originalParams);
      // Restoring matters because downloadFromWeb keeps using the same params object after this
      // returns.
      originalParams.setUrl(originalURL);
      return result;
   }

   /**
    * Stores 200 on the event and returns it, so the caller proceeds as it would on a normal
    * success.
    */
   private int handleNoStatusCode(DownloadParameters params, CommunicationEvent resultEvent) {
      DebugingUtils.log(getClass().getSimpleName(), "No status code for " + params.getUrl());
      // handle as if status code is 200
      int statusCode = 200;
      resultEvent.setStatus(statusCode);
      return statusCode;
   }

   /**
    * Factory entry for this downloader; each Builder creates one downloader on first request and
    * returns that same instance afterwards.
    */
   public static class Builder implements DownloaderFactory.DownloaderBuilder {

      private UrlConnectionDownloader downloader;

      @Override
      public DataDownloader createDownloader() {
         // reuse a single downloader instance
         if (downloader == null) {
            downloader = new UrlConnectionDownloader();
         }

         return downloader;
      }

      @Override
      public boolean shouldBeUsed(final DownloadParameters params) {
         // Selected only for requests without a progress listener whose method is not "POST"; for
         // example, a GET with no listener gives true and any POST gives false.
         return params.getProgressListener() == null && !"POST".equals(params.getHttpMethod());
      }

   }

}
