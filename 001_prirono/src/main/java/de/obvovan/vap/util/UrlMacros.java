/*
 * Expands %RANDOM%, %DEVICE% and %CONN% placeholders in a URL string, URL-encoding each
 * substituted value.
 */
package de.obvovan.vap.util;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Random;

public final class UrlMacros {

    /**
     * Created on the first URL that contains %RANDOM%, seeded with the current time, then shared
     * across calls.
     */
    private static Random randomGenerator;
    
    /**
     * Replaces the %RANDOM%, %DEVICE% and %CONN% macros in the given url.
     */
    public static String expandMacros(Context ctx, String inputUrl) {
        StringBuilder sb = new StringBuilder(inputUrl);
        String macro = wrapMacro("RANDOM");
        if (containsMacro(sb, macro)) {
            if (randomGenerator == null) {
                randomGenerator = new Random(System.currentTimeMillis());
            }
            // One number in 0..9998 is drawn per call, so every %RANDOM% in the same URL gets the
            // same value.
            replaceMacro(sb, macro, Integer.toString(randomGenerator.nextInt(9999)));
        }
        macro = wrapMacro("DEVICE");
        replaceMacro(sb, macro, Build.MODEL);

        macro = wrapMacro("CONN");
        // Connectivity is queried only when %CONN% is present; for DEVICE, the replace loop simply
        // finds nothing.
        if (containsMacro(sb, macro)) {
            replaceMacro(sb, macro, NetworkUtils.getNetworkType(ctx));
        }

        return sb.toString();
    }

    private static void replaceMacro(StringBuilder text, String macro, String value) {
        String encoded = URLEncoder.encode(value);
        // Searches from the start after each replacement until no occurrence remains.
        while (true) {
            int index = text.indexOf(macro);
            if (index != -1) {
                // text contains macro so replace it
                text.replace(index, index + macro.length(), encoded);
            } else {
                // no more occurrences
                break;
            }
        }
    }

    private static boolean containsMacro(StringBuilder text, String macro) {
        return text.indexOf(macro) != -1;
    }
    
    private static String wrapMacro(String name) {
        return "%" + name + "%";
    }
}
