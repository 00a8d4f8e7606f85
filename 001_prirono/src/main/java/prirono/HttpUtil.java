package prirono;

import java.io.IOException;

import prirono.io.CodecException;
import prirono.io.DataUtil;
import prirono.io.OctoBuffer;
import prirono.io.PercentEncoder;
import prirono.io.Utf8Codec;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectHashMap;

/** Common http methods: status texts and query strings.
 */
public final class HttpUtil
{

    /**
     * Created as a distinct instance so that identity checks can tell it apart from any other
     * "true" string.
     */
    public static final String TRUE_VALUE = new String("true");

    /**
	  * @param code a HTTP statuscode, like 404 for page not found.
	  * @return the reason phrase for the code.
	  */
    public static String statusText(int code)
    {
        switch (code)
        {
        case 200:
            return "OK";
        case 201:
            return "Created";
        case 202:
            return "Accepted";
        case 204:
            return "No Content";
        case 206:
            return "Partial content";
        case 300:
            return "Multiple choices";
        case 301:
            return "Moved Permanently";
        case 302:
            return "Moved Temporarily";
        case 303:
            return "See Other";
        case 304:
            return "Not Modified";
        case 305:
            return "Use proxy";
        case 307:
            return "Temporary Redirect";
        case 400:
            return "Bad Request";
        case 401:
            return "Unauthorized";
        case 403:
            return "Forbidden";
        case 404:
            return "Not Found";
        case 405:
            return "Method not allowed";
        case 406:
            return "Not acceptable";
        case 407:
            return "Authentication Required";
        case 409:
            return "Conflict";
        case 410:
            return "Gone";
        case 411:
            return "Length Required";
        case 412:
            return "Precondition failed";
        case 413:
            return "Request entity too large";
        case 415:
            return "Unsupported media type";
        case 416:
            return "Requested Range Not Satisfiable";
        case 500:
            return "Internal Server Error";
        case 501:
            return "Not Implemented";
        case 502:
            return "Bad Gateway";
        case 503:
            return "Service Unavailable";
        case 504:
            return "Gateway Timeout";
        }
        // Unknown codes are logged and return a generic text, for example "HTTP response 418".
        EngineLog
                .logInfo("Code number "
                                     + code + " unknown - add it to the switch case!",
                                     0x5, "HttpMisc");

        return "HTTP response " + code;
    }

    /** Writes a map as a query string, key=value pairs separated by '&amp;'.
     * @param map A ordered mapping of key value pairs of this querystring. Keys whose value is
     * null or TRUE_VALUE are written without a value.
     */
    public static void writeQuery(prirono.collections.ObjectMap map, prirono.io.AbstractTextAppender target)
    {
        // An empty map writes nothing at all.
        if (!map.isEmpty())
        {
            EntryIterator iter = map.entryIterator();
            while (true)
            {

                String key = (String)iter.nextKey();
                String value = (String)iter
                        .currentValue();

                PercentEncoder.DEFAULT
                        .encode(target, key);
                // Identity check: only the TRUE_VALUE instance, or null, is written as a bare key.
                // A parsed "true" string is written as "key=true".
                if (value != null && value != TRUE_VALUE)
                        PercentEncoder.DEFAULT
                                .encode(target.appendChar('='), value);
                // The check comes before the separator, so there is no trailing '&'. Example: {a:
                // "1", b: TRUE_VALUE} gives "a=1&b".
                if (!iter.hasNext()) break;
                target.appendString("&");
            }
        }
    }

    /** Decodes a value, where the given char stands for a space. Values starting
     * with "GZIP" are base64 encoded gzip data.
     */
    public static String decodeWithSeparator(String keypart, char space)
            throws prirono.io.CodecException
    {
        String val = null;
        if (keypart.startsWith("GZIP"))
        {
            // Only the 4-character marker is removed; the rest must be base64.
            keypart = keypart.substring(4);
            OctoBuffer te =
                    new OctoBuffer(Utf8Codec.BASE64_NAME
                                           .decode(keypart));
            try
            {
                val = DataUtil.readGzipped(te, 0x1000000)
                        .toUtf8String();
            }
            catch (IOException e)
            {
                EngineLog.log(e, "Unzip failed", 0x8a, "HttpMisc");
                // Read errors are turned into CodecException, so callers handle a single exception
                // type.
                throw new CodecException("" + e);
            }
        }
        else
        {
            // The separator is replaced before percent-unescaping, so an escaped "%2B" still
            // decodes to '+'. Example: "a+b%2B" gives "a b+".
            val = Utf8Codec
                    .unescapePercent(keypart.replace(space, ' '));
        }
        return val;
    }

    /** Parses the key=value fields of the query string into any HeaderSink.
     * @param query the querystring, the part after the "?".
     */
    public static void parseQueryInto(String query, HeaderSink sink)
            throws prirono.io.CodecException
    {
        String[] fields = prirono.io.CharsetCodec.split(query, '&', false);
        for (int i = 0; i < fields.length; i++)
        {
            String q = fields[i];
            // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
            int idx = q.indexOf("=");
            // A field without '=' gets the TRUE_VALUE instance, which writeQuery writes back as a
            // bare key.
            if (idx < 0)
                    sink.addHeader(decodeComponent(q), HttpUtil
                            .TRUE_VALUE);
            else
            {
                sink.addHeader(decodeComponent(q
                                                       .substring(0, idx)),
                               decodeComponent(q.substring(idx + 1)));
            }
        }
    }

    /** Turns a query string into a map.
     */
    public static ObjectHashMap parseQueryMap(String query)
            throws CodecException
    {
        ObjectHashMap result = new ObjectHashMap(3);
        parseQueryInto(query, new OptionsMap(result));
        return result;
    }

    /**
      * Decodes + to space, percent escapes et cetera.
      */
    public static String decodeComponent(String keypart) throws prirono.io.CodecException
    {
        // Query components use '+' for a space.
        return decodeWithSeparator(keypart, '+');
    }

}
