/*
 * Base for delegates that share a ProfileDataFetcher and build flat JSON request bodies by string
 * concatenation. By default the fetcher's appId is appended as the final key. Subclasses pass
 * key/value pairs made with toArray into buildJsonBody. Values that start with a brace go in
 * unquoted as nested objects; all other values are wrapped in quotes.
 */
package de.renmezo.seventv.user;

import de.renmezo.seventv.core.ProfileDataFetcher;

public class BaseDelegate {
    /**
     * Only 200 and 204 count as success; any other status, including other 2xx codes, is treated
     * as a failure.
     */
    public static boolean isSuccessful(int statusCode) {
        return statusCode == 200 || statusCode == 204;
    }

    protected static final String BRACE_OPEN = "{";
    protected static final String BRACE_CLOSE = "}";
    protected static final String COMMA = ",";
    protected static final String COLON = ":";
    protected static final String QUOTE = "\"";
    protected static final String APP_ID = "appId";

    protected ProfileDataFetcher dataFetcher;

    public BaseDelegate(ProfileDataFetcher dataFetcher) {
        this.dataFetcher = dataFetcher;
    }

    protected String buildJsonBody(String[]... entries) {
        return buildJsonBody(true, entries);
    }

    /**
     * Each entry needs at least two elements: index 0 is the key and index 1 the value. Example:
     * the entry {"a","b"} with appendAppId true gives {"a":"b","appId":"<id>"}, where <id> comes
     * from getAppId(); with appendAppId false it gives {"a":"b"}.
     */
    protected String buildJsonBody(boolean appendAppId, String[]... entries) {
        StringBuilder builder = new StringBuilder();
        builder.append(BRACE_OPEN);
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                String[] entry = entries[i];
                builder.append(QUOTE).append(entry[0]);

                if (entry[1].startsWith(BRACE_OPEN)) {
                    builder.append(QUOTE).append(COLON); //<< misses open quote here
                } else {
                    builder.append(QUOTE).append(COLON).append(QUOTE);
                }

                builder.append(entry[1]);
                // Only the final entry with no appId after it skips the separator. Any other entry
                // has its value closed (a quote for plain text, nothing for a nested object) and
                // is followed by a comma.
                if (i == entries.length - 1 && !appendAppId) {
                    builder.append(""); //<< no comma here
                } else if (entry[1].endsWith(BRACE_CLOSE)) {
                    builder.append(COMMA); //<< misses closing quote here
                } else {
                    builder.append(QUOTE).append(COMMA);
                }
            }
        }

        if (appendAppId) {
            builder.append(QUOTE).append(APP_ID).append(QUOTE).append(COLON).append(QUOTE).append(getAppId());
        }

        // A body that ends with a nested object's brace only needs the outer brace. Otherwise the
        // last plain value or the appId is still open and needs its closing quote first.
        if (builder.toString().endsWith(BRACE_CLOSE)) {
            builder.append(BRACE_CLOSE);
        } else {
            builder.append(QUOTE).append(BRACE_CLOSE);
        }
        return builder.toString();
    }

    protected String getAppId() {
        return dataFetcher.getAppId();
    }

    protected String[] toArray(String key, String value) {
        String[] result = new String[2];
        result[0] = key;
        result[1] = value;
        return result;
    }
}
