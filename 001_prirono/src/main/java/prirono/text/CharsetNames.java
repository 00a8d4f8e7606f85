package prirono.text;

import java.nio.charset.Charset;

/** Maps charset names such as "UTF8", "Cp1252" or "8859_1" to the JDK's canonical name. */
public final class CharsetNames {
    public static String canonical(String name) {
        try {
            return Charset.forName(name).name();
        } catch (RuntimeException e) {
            // Unknown, illegal or null names are returned as given instead of throwing.
            return name;
        }
    }
}
