package net.selsavik.android.lib.datadownloading;

import android.content.Context;
import android.net.Uri;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity.ProgressListener;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.hashing.Hasher;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;

/**
 * Describes one HTTP request: URL, method, query or body parameters, headers, parsers, the
 * response target class, and a map of extra options keyed by the constants below.
 */
public class DownloadParameters {

	private Map<String, String> params;
	private String jsonBody;
	private Context context = null;
	private HashMap<String, String> headers;
	private Class<? extends Object> errorTargetClass;

	private FetchListener finishedListener = null;
	private Class<? extends Object> targetClass = null;

	public static final String MULTI_PART_FORM_DATA_KEY = "multi part form data";
	private HashMap<String, KwDataParser> parserMap;

	private FileCache fileCache;
	protected String httpMethod = "GET";
	protected String httpMethodName = "GET";
	private boolean ignoreUniqueIdentUrlParams = false;
	private String originalUrl;

	/**
	 * Holds optional settings such as the progress listener, multipart form data, memory cache
	 * interval and type reference. Values are read back with getParameter and cast by the caller.
	 */
	private HashMap<String, Object> backingMap = new HashMap<String, Object>();
	// generated
	private String targetUrl;
	/**
	 * Set once generateUrl has run, so that the query parameters are not appended to targetUrl a
	 * second time.
	 */
	private boolean generated;

	// possible parameters in backingMap
	public static final String PROGRESS_LISTENER_KEY = "Progress Listener";
	public static final String NOT_INSERT_HEADER_KEY = "not insert header";
	public static final String DATA_FETCHER = "data fetcher";
	public static final String USE_ETAG = "use_etag";

	// ///////////////////////////////////////////////////////////////////
	// constructors
	public DownloadParameters() {

	}

	/**
	 * Copy constructor
	 * 
	 * @param params
	 *            the source to copy from
	 */
	public DownloadParameters(DownloadParameters params) {
		// The copy gets its own headers, parser and option maps, so adding entries to the copy
		// leaves the source unchanged. The option values themselves are shared between the two
		// objects.
		this();
		this.context = params.context;
		this.errorTargetClass = params.errorTargetClass;
		this.fileCache = params.fileCache;
		this.finishedListener = params.finishedListener;
		this.generated = params.generated;
		this.headers = new HashMap<String, String>();
		if (params.headers != null) {
			this.headers.putAll(params.headers);
		}
		this.httpMethod = params.httpMethod;
		this.httpMethodName = params.httpMethodName;
		this.params = params.params;
		this.jsonBody = params.jsonBody;
		this.ignoreUniqueIdentUrlParams = params.ignoreUniqueIdentUrlParams;
		this.originalUrl = params.originalUrl;
		this.parserMap = new HashMap<String, KwDataParser>();
		if (params.parserMap != null) {
			this.parserMap.putAll(params.parserMap);
		}
		this.targetClass = params.targetClass;
		this.targetUrl = params.targetUrl;
		this.backingMap.putAll(params.backingMap);
	}

	// /////////////////////////////////////////////////////////////////////
	// static factory
	/**
	 * Creates a GET {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass, long memoryCacheInterval) {
		return createDownloadParams(fetcher, baseUrl, finishedListener,
				targetClass, null, memoryCacheInterval);
	}

	/**
	 * Creates a GET {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as params in the url
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams) {
		return createDownloadParams(fetcher, baseUrl, finishedListener,
				targetClass, requestParams, fetcher.getCacheInterval());
	}

	/**
	 * Creates a GET {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as params in the url
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval) {
		return createDownloadParams(fetcher, baseUrl, finishedListener,
				targetClass, requestParams, memoryCacheInterval, null);

	}

	/**
	 * Creates a GET {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as params in the url
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		// All GET factory overloads end here; they differ only in which defaults they fill in for
		// the cache interval and type reference.
		DownloadParameters params = null;

		params = fillDownloadParams(fetcher, finishedListener, targetClass,
				memoryCacheInterval, typeReference, baseUrl, requestParams);

		return params;
	}

	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Map<String, String> requestParams,
			TypeReference<? extends Object> typeReference) {
		return createDownloadParams(fetcher, baseUrl, finishedListener, null,
				requestParams, fetcher.getCacheInterval(), typeReference);
	}

	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			TypeReference<? extends Object> typeReference) {
		return createDownloadParams(fetcher, baseUrl, finishedListener, null,
				null, fetcher.getCacheInterval(), typeReference);
	}

	public static DownloadParameters createDownloadParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			TypeReference<? extends Object> typeReference, long cacheInterval) {
		return createDownloadParams(fetcher, baseUrl, finishedListener, null,
				null, cacheInterval, typeReference);
	}

	public static DeleteParameter createDeleteParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass, long cacheInterval) {
		return createDeleteParams(fetcher, baseUrl, finishedListener,
				targetClass, null, cacheInterval);
	}

	/**
	 * Creates a DELETE {@link DownloadParameters} object with standard
	 * parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as params in the url
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	@Deprecated
	public static DeleteParameter createDeleteParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval) {
		return createDeleteParams(baseUrl, finishedListener,
				targetClass, requestParams, memoryCacheInterval, null);
	}

	public static DeleteParameter createDeleteParams(String baseUrl,
			FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval) {
		return createDeleteParams(baseUrl, finishedListener,
				targetClass, requestParams, memoryCacheInterval, null);
	}

	@Deprecated
	public static DeleteParameter createDeleteParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		return createDeleteParams(baseUrl, finishedListener, targetClass,
				requestParams, memoryCacheInterval, typeReference);
	}

	public static DeleteParameter createDeleteParams(String baseUrl,
			FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		// For DELETE the query map is passed to setParams after filling, not through
		// fillDownloadParams.
		DeleteParameter params = new DeleteParameter();

		DownloadParameters.fillDownloadParams(finishedListener, targetClass,
				memoryCacheInterval, typeReference, baseUrl, null, params);
		params.setParams(requestParams);

		return params;
	}

	/**
	 * Creates a POST {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createPostParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass, long memoryCacheInterval) {
		return createPostParams(fetcher, baseUrl, finishedListener,
				targetClass, null, memoryCacheInterval);
	}

	/**
	 * Creates a POST {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createPostParms(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass, long memoryCacheInterval) {
		return createPostParams(fetcher, baseUrl, finishedListener,
				targetClass, null, memoryCacheInterval);
	}

	/**
	 * Creates a POST {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as form data in the body
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createPostParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, ? extends Object> requestParams) {
		return createPostParams(fetcher, baseUrl, finishedListener,
				targetClass, requestParams, fetcher.getCacheInterval(), null);
	}

	/**
	 * Creates a POST {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as form data in the body
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createPostParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, ? extends Object> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		PostParameter params = new PostParameter();

		// The same requestParams map is stored twice: as multipart form data, seeded with the
		// fetcher's standard params, and as the subclass's string params used for the unique
		// identifier.
		DownloadParameters.fillDownloadParams(finishedListener, targetClass,
				memoryCacheInterval, typeReference, baseUrl, null, params);
		params.setMultipartFormData(fetcher, requestParams);
		params.setParams(requestParams);

		return params;
	}

	/**
	 * Creates a POST {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters added to the http body
	 * @param cacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static DownloadParameters createPostParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long cacheInterval) {
		return createPostParams(fetcher, baseUrl, finishedListener,
				targetClass, requestParams, cacheInterval, null);
	}

	/**
	 * Creates a PUT {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	public static PutParameter createPutParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass, long memoryCacheInterval) {
		return createPutParams(fetcher, baseUrl, finishedListener, targetClass,
				null, memoryCacheInterval);
	}

	/**
	 * Creates a PUT {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as form data in the body
	 * @return the created {@link DownloadParameters} object
	 */
	@Deprecated
	public static PutParameter createPutParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval) {
		return createPutParams(baseUrl, finishedListener, targetClass,
				requestParams, memoryCacheInterval, null);
	}

	public static PutParameter createPutParams(String baseUrl,
			FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval) {
		return createPutParams(baseUrl, finishedListener, targetClass,
				requestParams, memoryCacheInterval, null);
	}

	/**
	 * Creates a PUT {@link DownloadParameters} object with standard parameters
	 * 
	 * @param fetcher
	 *            the {@link DataFetcher} to send the data
	 * @param baseUrl
	 *            the target url
	 * @param finishedListener
	 *            the listener which informs you when the data finished
	 * @param targetClass
	 *            the target object
	 * @param requestParams
	 *            the parameters as form data in the body
	 * @param memoryCacheInterval
	 *            the duration of storage in the memory cache
	 * @return the created {@link DownloadParameters} object
	 */
	@Deprecated
	public static PutParameter createPutParams(DataFetcher fetcher,
			String baseUrl, FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		return createPutParams(baseUrl, finishedListener, targetClass,
				requestParams, memoryCacheInterval, typeReference);
	}

	public static PutParameter createPutParams(String baseUrl,
			FetchListener finishedListener,
			Class<? extends Object> targetClass,
			Map<String, String> requestParams, long memoryCacheInterval,
			TypeReference<? extends Object> typeReference) {
		// PUT parameters go through the PutParameter override of setParams, after the base values
		// have been filled.
		PutParameter params = new PutParameter();

		DownloadParameters.fillDownloadParams(finishedListener, targetClass,
				memoryCacheInterval, typeReference, baseUrl, null, params);
		params.setParams(requestParams);

		return params;
	}

	/**
	 * Helper method for adding parameters from the params map to nameValuePairs
	 * for the http post data
	 * 
	 * @param params
	 * @param nameValuePairs
	 * @param keyObject
	 */
	private static void addNameValuePairs(Map<String, Object> params,
			List<NameValuePair> nameValuePairs, Object keyObject) {
		// Only String keys are sent. A String value becomes one pair; a List adds one pair per
		// String element; any other value is left out of the url-encoded body.
		if (keyObject instanceof String) {
			// In our case, we support String parameters only. All other
			// data types will be sent via multipart
			Object values = params.get(keyObject);

			if (values instanceof String) {
				nameValuePairs.add(new BasicNameValuePair((String) keyObject,
						(String) values));
			} else if (values instanceof List<?>) {
				addListParams(nameValuePairs, keyObject, values);
			}
		}
	}

	/**
	 * Helper method for adding a list of parameter to the nameValuePairs lists
	 * 
	 * @param nameValuePairs
	 * @param keyObject
	 * @param values
	 */
	private static void addListParams(List<NameValuePair> nameValuePairs,
			Object keyObject, Object values) {
		// Non-String list elements are skipped, so ["a", 3, "b"] under key "k" yields k=a and k=b.
		for (Object value : (List<?>) values) {
			if (value instanceof String) {
				BasicNameValuePair item = new BasicNameValuePair(
						(String) keyObject, (String) value);
				nameValuePairs.add(item);
			}
		}
	}

	/**
	 * Helper method for filling the predefined values for a download paramaters
	 * object
	 * 
	 * @param fetcher
	 *            the data fetcher which started the request
	 * @param finishedListener
	 *            the finish listener to inform the data fetcher that
	 *            everythings done
	 * @param targetClass
	 *            the target object for the parsed server response
	 * @param memoryCacheInterval
	 *            the interval for store the data in the memory cache
	 * @param baseUrl
	 *            the target url
	 * @param requestParams
	 *            the parameters for the http body
	 * @return the download parameters with filled data and requestParams
	 */
	protected static DownloadParameters fillDownloadParams(DataFetcher fetcher,
			FetchListener finishedListener, Class<? extends Object> targetClass,
			long memoryCacheInterval,
			TypeReference<? extends Object> typeReference, String baseUrl,
			Map<String, String> requestParams) {
		return fillDownloadParams(finishedListener, targetClass,
				memoryCacheInterval, typeReference, baseUrl, requestParams,
				new DownloadParameters());
	};

	/**
	 * Helper method for filling the predefined values for a download paramaters
	 * object
	 * 
	 * @param finishedListener
	 *            the finish listener to inform the data fetcher that
	 *            everythings done
	 * @param targetClass
	 *            the target object for the parsed server response
	 * @param memoryCacheInterval
	 *            the interval for store the data in the memory cache
	 * @param baseUrl
	 *            the target url
	 * @param requestParams
	 *            the parameters for the http body
	 * @param params
	 *            the download parameters object to fill
	 * @return the download parameters with filled data and requestParams
	 */
	protected static DownloadParameters fillDownloadParams(
			FetchListener finishedListener, Class<? extends Object> targetClass,
			long memoryCacheInterval,
			TypeReference<? extends Object> typeReference, String baseUrl,
			Map<String, String> requestParams, DownloadParameters params) {

		// setUrl sets both the original and the target URL, so this must come before any
		// generateUrl call. setParams is a virtual call, so POST and PUT subclasses store the map
		// in their own form.
		params.setUrl(baseUrl);
		params.setFinishedListener(finishedListener);
		// The interval is kept in the option map under this key, not in a field.
		params.addParameter("Memory Cache Interval", memoryCacheInterval);
		params.setTargetClass(targetClass);
		params.setParams(requestParams);
		if (typeReference != null) {
			params.addParameter("Type reference", typeReference);
		}

		return params;
	}

	// /////////////////////////////////////////////////////////////////////////
	// destiniation methods
	public void addHeaders(Map<String, String> headers) {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}

		if (headers != null && !headers.isEmpty()) {
			this.headers.putAll(headers);
		}
	}

	public void addParameter(String key, Object object) {
		backingMap.put(key, object);
	}

	/**
	 * Parsers that are already present win: a key already in parserMap is never replaced by a
	 * later call.
	 */
	public void addParsers(LinkedHashMap<String, KwDataParser> parser) {
		if (parser != null && !parser.isEmpty()) {
			if (this.parserMap == null) {
				this.parserMap = new HashMap<String, KwDataParser>();
			}

			for (String key : parser.keySet()) {
				if (!this.parserMap.containsKey(key)) {
					this.parserMap.put(key, parser.get(key));
				}
			}
		}
	}

	/**
	 * Creates the entity for the post request
	 * 
	 * @param httpDownloader
	 *            the downloader which sends the http request
	 * @param request
	 *            the request associated with this request
	 * @return an url encoded or multipart entity
	 */
	public HttpEntity createPostEntity(final HttpAborter httpDownloader,
			final HttpUriRequest request) {
		HttpEntity postData;

		ProgressListener progressListener = getProgressListener();
		Map<String, Object> formData = getMultiPartFormData();

		// A url-encoded body cannot report progress, so a listener always forces multipart.
		boolean createUrlEncoded = progressListener == null;

		if (createUrlEncoded) {
			// No streams
			createUrlEncoded = true;

			// Only the values up to the first one that is neither a String nor a List are checked
			for (Object multipartObject : formData.values()) {
				if (multipartObject instanceof String
						|| multipartObject instanceof List<?>) {
					continue;
				}
				createUrlEncoded = false;
				break;
			}
		}

		UrlEncodedFormEntity urlEncodedEntity = null;

		if (createUrlEncoded) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			for (Object keyObject : formData.keySet()) {
				addNameValuePairs(formData, nameValuePairs, keyObject);
			}
			try {
				urlEncodedEntity = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugingUtils.e(HttpClientDownloader.class.getSimpleName(),
						"Unsupported encoding");
			}
		}

		// If the UTF-8 entity could not be built, the multipart body is used as a fallback.
		if (urlEncodedEntity == null) {
			postData = getKwMultiPartEntity(formData, progressListener,
					httpDownloader, request);
		} else {
			postData = urlEncodedEntity;
		}

		return postData;
	}

	public void generateUrl(DataFetcher dataFetcher) {
		// Idempotent: a second call, even with a different fetcher, leaves targetUrl as generated
		// by the first.
		if (!generated) {
			targetUrl = dataFetcher.generateUrl(targetUrl, params);
		}

		generated = true;
	}

	// ///////////////////////////////////////////////////////////////////////
	// getter
	public Context getContext() {
		return context;
	}

	public Class<? extends Object> getErrorClass() {
		return errorTargetClass;
	}

	public FileCache getFileCache() {
		return fileCache;
	}

	public FetchListener getFinishedListener() {
		return finishedListener;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getHttpMethodName() {
		return httpMethodName;
	}

	/**
	 * Returns the multipart form data stored in the parameters
	 * 
	 * @return the multipart form data, <code>null</code> if none is set
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getMultiPartFormData() {
		Map<String, Object> mpFormData = null;
		Object object = getParameter(MULTI_PART_FORM_DATA_KEY);
		try {
			mpFormData = (Map<String, Object>) object;
		} catch (ClassCastException cce) {
			DebugingUtils.e(HttpClientDownloader.class.getSimpleName(),
					"Can not get multi part form data.");
		}
		return mpFormData;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public Object getParameter(String name) {
		return backingMap.get(name);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public HashMap<String, KwDataParser> getParserMap() {
		return parserMap;
	}

	/**
	 * Get the {@link ProgressListener} for this object. If the object does not
	 * has a progress listener, <code>null</code> will be returned
	 * 
	 * @return the {@link ProgressListener} for this object
	 */
	public ProgressListener getProgressListener() {
		ProgressListener progressListener = null;

		Object object = getParameter(PROGRESS_LISTENER_KEY);

		if (object != null && object instanceof ProgressListener) {
			progressListener = (ProgressListener) object;
		}
		return progressListener;
	}

	/**
	 * Returns the {@link HttpUriRequest} the Downloader uses to download the
	 * data.
	 * 
	 * @return the {@link HttpUriRequest} the Downloader uses to download the
	 *         data.
	 */
	public HttpUriRequest getRequest() {
		HttpUriRequest request;

		// Any method name other than GET produces a POST; subclasses such as PutParameter override
		// this method to use other verbs.
		if ((this.httpMethodName.equals("GET"))) {
			request = new HttpGet(URI.create(targetUrl));
		} else {
			request = new HttpPost(URI.create(targetUrl));
		}

		return request;
	}

	/**
	 * Unlike getParams, this never returns null; it creates and stores an empty map on first
	 * access.
	 */
	public Map<String, String> getRequestParams() {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

	public Class<? extends Object> getTargetClass() {
		return targetClass;
	}

	/**
	 * Used as the cache key: a hash of the current target URL, which includes the query once
	 * generateUrl has run.
	 */
	public String getUniqueIdentifier() {
		String idValue;

		if (ignoreUniqueIdentUrlParams) {
			idValue = getUniqueIdentifierIgnoreQueryParams();
		} else {
			idValue = Hasher.hash(targetUrl);
		}
		return idValue;
	}

	public String getUniqueIdentifierIgnoreQueryParams() {
		String identifier = null;
		String url = targetUrl;

		int indexOfQuestionMark = url.indexOf("?");

		if (indexOfQuestionMark != -1) {
			String trimedUrl = url.substring(0, indexOfQuestionMark);
			identifier = Hasher.hash(trimedUrl);
		} else {
			identifier = Hasher.hash(targetUrl);
		}

		return identifier;
	}

	public String getUrl() {
		return targetUrl;
	}

	public boolean isIgnoreUniqueIdentUrlParams() {
		return ignoreUniqueIdentUrlParams;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setErrorClass(Class<? extends Object> errorClass) {
		this.errorTargetClass = errorClass;
	}

	public void setFileCache(FileCache fileCache) {
		this.fileCache = fileCache;
	}

	public void setFinishedListener(FetchListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	public void setIgnoreUniqueIdentUrlParams(
			boolean ignoreUniqueIdentUrlParams) {
		this.ignoreUniqueIdentUrlParams = ignoreUniqueIdentUrlParams;
	}

	/**
	 * The first call seeds the form with the fetcher's standard params. Later calls merge into the
	 * existing map. formData is added last, so its values replace standard params that have the
	 * same key.
	 */
	@SuppressWarnings("unchecked")
	public void setMultipartFormData(DataFetcher fetcher,
			Map<? extends String, ? extends Object> formData) {

		final Object object = backingMap.get(MULTI_PART_FORM_DATA_KEY);
		Map<String, Object> multipartData;

		if (object != null) {
			multipartData = (Map<String, Object>) object;
		} else {
			multipartData = new HashMap<String, Object>();

			Map<String, String> stdParams = null;

			if (fetcher != null) {
				stdParams = fetcher.getStdParams();
			}

			if (stdParams != null && !stdParams.isEmpty()) {
				multipartData.putAll(stdParams);
			}
		}

		if (formData != null) {
			multipartData.putAll(formData);
		}

		backingMap.put(MULTI_PART_FORM_DATA_KEY, multipartData);
	}

	public void setJSONBody(String requestString) {
		// Checks the method name, so it throws for GET and DELETE parameter objects. The body must
		// be set after the subclass has fixed the method.
		if (!"POST".equals(getHttpMethodName())
				&& !"PUT".equals(getHttpMethodName())) {
			throw new UnsupportedOperationException("this HttpMethod - "
					+ getHttpMethod()
					+ " - is not supported. Only HttpPost and HttpPut can use a JSON body");
		}

		this.jsonBody = requestString;
	}
	
	public String getJSONBody() {
		return jsonBody;
	}

	/**
	 * A null argument becomes an empty map. A non-null map is kept by reference, so later changes
	 * to the caller's map show up here.
	 */
	public void setParams(Map<String, String> params) {
		if (params == null) {
			this.params = new HashMap<String, String>();
		} else {
			this.params = params;
		}
	}

	public void setTargetClass(Class<? extends Object> targetClass) {
		this.targetClass = targetClass;
	}

	/**
	 * originalUrl keeps the URL as given, while targetUrl may later be extended by generateUrl.
	 */
	public void setUrl(String url) {
		originalUrl = url;
		targetUrl = originalUrl;
	}

	/**
	 * Creates the multipart entity with the given data
	 * 
	 * @param formData
	 *            the data in the multipart form
	 * @param progressListener
	 *            the progress listener for this request
	 * @param httpDownloader
	 *            the downloader which sends the http request
	 * @param request
	 *            the request associated with this request
	 * @return the multipart entity with the given data
	 */
	private KwMultiPartEntity getKwMultiPartEntity(
			Map<String, Object> formData, ProgressListener progressListener,
			HttpAborter httpDownloader, HttpUriRequest request) {
		// Each entry is handled on its own: an exception or an unsupported type drops only that
		// part, and the rest of the form is still sent.
		KwMultiPartEntity multipartEntity = new KwMultiPartEntity(
				HttpMultipartMode.STRICT, progressListener);
		for (String keyName : formData.keySet()) {
			Object data = formData.get(keyName);
			try {
				if (data instanceof String) {
					multipartEntity.addPart(keyName, new StringBody(data
							.toString()));
				} else if (data instanceof File) {
					File file = (File) data;
					multipartEntity.addPart(keyName, new FileBody(file));
				} else if (data instanceof Uri) {
					InputStreamBody fileToSend = setStreamData(data);
					if (fileToSend != null) {
						multipartEntity.addPart(keyName, fileToSend);
					}
				} else if (data != null) {
					DebugingUtils
							.log("Downloading: ",
									"Can not send object '"
											+ data.getClass().getSimpleName()
											+ "' with multipart. "
											+ "Only types 'String', 'File' and 'Stream' are possible");
				}

			} catch (Exception e) {
				DebugingUtils.log("Downloading: ", e.getMessage(), e);
			}
		}

		// Links the entity to the downloader and request so that an upload in progress can be
		// aborted.
		multipartEntity.setAbortListener(httpDownloader);
		multipartEntity.setRequest(request);
		return multipartEntity;
	}

	/**
	 * Create the data source for the actual file in the mulitpart request
	 * 
	 * @param data
	 *            the data
	 * @return the source for the actual file in the mulitpart request
	 * @throws FileNotFoundException
	 */
	private InputStreamBody setStreamData(Object data)
			throws FileNotFoundException {
		InputStreamBody fileToSend = null;

		Uri imageUri = (Uri) data;
		// Needs a Context to be set, because content: and file: Uris are opened through the
		// ContentResolver.
		InputStream imageStream = getContext().getContentResolver()
				.openInputStream(imageUri);

		if (imageStream != null) {
			BufferedInputStream bufferedStream = new BufferedInputStream(
					imageStream);
			String fileName = imageUri.getLastPathSegment();
			// Uses "image" as the part's file name when the Uri has no path segment.
			if (fileName == null) {
				fileName = "image";
			}
			fileToSend = new InputStreamBody(bufferedStream, fileName);
		}
		return fileToSend;
	}
}
