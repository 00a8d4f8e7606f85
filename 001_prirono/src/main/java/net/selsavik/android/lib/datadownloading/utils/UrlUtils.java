package net.selsavik.android.lib.datadownloading.utils;

import android.net.UrlQuerySanitizer;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * For now a class exclusively to support our usage.
 * 
 */
public class UrlUtils {

    public static final String HTTP_PREFIX = "http://"; //$NON-NLS-1$
    public static final String HTTPS_PREFIX = "https://"; //$NON-NLS-1$

    /**
     * This method checks the base URL in order to detect wrong inputs. Unusual values are logged.
     * 
     * @param baseUrl
     *            {@link String} the baseURL
     */
    public static void checkBaseUrl(String baseUrl) {
        // An empty base URL is only logged, never rejected.
        if (StringUtils.isEmpty(baseUrl)) {
            DebugingUtils.debug(UrlUtils.class.getSimpleName(), "Illegal Argument",
                    new IllegalArgumentException("Adding an empty base url is not very useful")); //$NON-NLS-1$
        }
        if (!baseUrl.contains(HTTP_PREFIX) && !baseUrl.contains(HTTPS_PREFIX)) {
            DebugingUtils.log(UrlUtils.class.getSimpleName(), "Adding a base URL without http or https may lead to errors later on."); //$NON-NLS-1$
        }

    }

    public static String generateUrl(String url, String urlPostfix) {
        return generateUrl(url, urlPostfix, null);
    }

    /**
     * @param parameterMap
     *            can be set to null.
     */
    public static String generateUrl(String url, String urlPostfix, Map<String, String> parameterMap) {
        // A null postfix yields null. An empty postfix yields the url alone plus parameters.
        if (urlPostfix == null) {
            return null;
        }

        String result = null;
        // An absolute postfix replaces the base url entirely.
        if (urlPostfix.contains(HTTP_PREFIX) || urlPostfix.contains(HTTPS_PREFIX)) {
            result = appendParameters(parameterMap, urlPostfix);
        } else if (StringUtils.isEmpty(urlPostfix)) {
            result = appendParameters(parameterMap, url);
        } else {
            // With an empty url, the postfix is used unchanged.
            if (StringUtils.isNotEmpty(url)) {
                if (url.endsWith("/") && urlPostfix.startsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (url.endsWith("/") || urlPostfix.startsWith("/")) {
                    urlPostfix = url + urlPostfix;
                } else {
                    urlPostfix = url + "/" + urlPostfix;
                }
            }
            result = appendParameters(parameterMap, urlPostfix);
        }
        return result;
    }

    /**
     * generate url
     * 
     * @param baseUrl
     *            {@link String} the base URL
     * @param match
     *            {@link String} a prefix which is put in front of the URL if the URL does not contain it yet.
     * @param url
     *            {@link String} the developer provided URL
     * @param parameterMap
     *            {@link Map}<{@link String},{@link String}> a map with parameters which can be null.
     * @return {@link String} the full URL to be used.
     */
    public static String generateUrl(String baseUrl, String match, String url, Map<String, String> parameterMap) {
        // A null url is treated as empty. With a match set, the result is then the base plus the
        // match alone.
        String urlPostfix = url == null ? "" : url;

        // The match is prepended only to relative URLs that do not already contain it anywhere.
        // For example, match "api/" with url "items" gives "api/items".
        if (match != null && !(urlPostfix.contains(HTTP_PREFIX) || urlPostfix.contains(HTTPS_PREFIX))) {
            if (baseUrl == null) {
                // A relative URL with a match but no base URL gives null.
                return null;
            } else {
                if (!urlPostfix.contains(match)) {
                    urlPostfix = match + urlPostfix;
                }
                return generateUrl(baseUrl, urlPostfix, parameterMap);
            }
        } else {
            return generateUrl(baseUrl, urlPostfix, parameterMap);
        }
    }

    private static String appendParameters(Map<String, String> parameterMap, String url) {
        String urlString = url;
        if (parameterMap != null && !parameterMap.isEmpty()) {
            StringBuilder builder = new StringBuilder(urlString);
            // Uses '&' when the URL already has a query, otherwise '?'.
            if (urlString.contains("?")) {
                builder.append('&');
            } else {
                builder.append('?');
            }
            for (String key : parameterMap.keySet()) {
                String v = parameterMap.get(key);
                // Skips entries whose key or value is empty, and keys whose "key=" already appears
                // in the URL.
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(v) && !urlString.contains(key + "=")) { //$NON-NLS-1$
                    builder.append(key);
                    builder.append('=');
                    try {
                        // Only values are URL-encoded as UTF-8; keys are appended as given.
                        builder.append(URLEncoder.encode(v, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        DebugingUtils.log(UrlUtils.class.getSimpleName(), "Could not encode " + v, e);
                    }
                    builder.append('&');
                }
            }
            String delim = builder.substring(0, builder.length() - 1);
            // The whole URL, not only the new values, passes through Android's URL-legal
            // sanitizer, which can alter characters it does not accept.
            UrlQuerySanitizer.ValueSanitizer sanitizer = UrlQuerySanitizer.getUrlLegal();
            delim = sanitizer.sanitize(delim);
            urlString = delim;
        }
        return urlString;
    }

}
