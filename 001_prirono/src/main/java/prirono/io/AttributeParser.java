package prirono.io;

import prirono.Address;
import prirono.HostPort;
import prirono.IpAddress;
import prirono.EngineLog;
import prirono.xml.XmlAttributed;

/**
 * Helpers for reading typed attribute values and parsing strings.
 */
public final class AttributeParser {
    /** Retrieves a named integer attribute, or a default value if not specified. */
    public static int getIntOrDefault(XmlAttributed owner, String key, int dfl) throws CodecException {
        if (owner.hasAttribute(key))
            return getInt(owner, key);
        else
            return dfl;
    }

    /** Retrieves a named integer attribute, or a default value if not specified or invalid. Logs parse errors. */
    public static int getIntLenient(XmlAttributed e, String key, int dfl) {
        if (e != null) {
            // A null default tells an absent attribute apart from one that is present.
            final String s = e.getAttribute(key, null);
            if (s != null) {
                try {
                    dfl = parseInt(s);
                }
                catch (CodecException e2) {
                    // A bad value is logged and the default is kept; this method never throws a
                    // CodecException.
                    reportAttributeError(e, key, e2);
                }
            }
        }
        
        return dfl;
    }
    
    /** Retrieves a named required integer attribute. */
    public static int getInt(XmlAttributed e, String key) throws CodecException {
        final String s = e.getRequiredAttribute(key);
        try {
            return parseInt(s);
        }
        catch (CodecException e2) {
            // The prefix names the element and attribute, so the message shows where the bad value
            // came from.
            throw e2.withPrefix(e.asNamed(key));
        }
    }
    
    /** Retrieves a named long, or a default value if not specified or invalid. */
    public static long getLongLenient(XmlAttributed e, String k, long dfl) {
        if (e != null) {
            // Parse failures fall back to dfl without being logged, unlike getIntLenient.
            String s = e.getAttribute(k, null);
            if (s != null)
                dfl = parseLongOrDefault(s, dfl);
        }
        
        return dfl;
    }
    
    /** Retrieves a named boolean, or a default value if not specified or invalid. Logs parse errors. */
    public static boolean getBooleanLenient(XmlAttributed e, String key, boolean defaultValue) {
        if (e != null) {
            final String s = e.getAttribute(key, null);
            if (s != null) {
                try {
                    defaultValue = parseBoolean(s);
                }
                catch (CodecException ex) {
                    // A bad value is logged and the default is kept.
                    reportAttributeError(e, key, ex);
                }
            }
        }
        
        return defaultValue;
    }
    
    /** Retrieves a named boolean attribute, or a default value if not specified. Throws if the value is invalid. */
    public static boolean getBoolean(XmlAttributed e, String key, boolean required) throws CodecException {
        String s = e.getAttribute(key, null);
        if (s != null) {
            try {
                // The parameter named required holds the default value and is overwritten only
                // when the attribute is present.
                required = parseBoolean(s);
            }
            catch (CodecException ex) {
                // A present but invalid value throws, unlike getBooleanLenient.
                throw ex.withPrefix(e.asNamed(key));
            }
        }
        return required;
    }
    
    /** Parses an address from its host and port form. */
    private static Address parseAf(String cmd) throws CodecException {
        final HostPort as = new HostPort(cmd);
        return new Address(new IpAddress(as.getHost()), as.getPort());
    }

    /** Parses a given cmd or returns {@code dfl} if cmd is null or invalid. */
    public static Address parseAfOrDefault(String cmd, Address dfl) {
        try {
            if (cmd != null)
                dfl = parseAf(cmd);
        } catch (Exception e) {
            // don't care
        }

        return dfl;
    }

    /** Parses a given cmd or returns {@code dfl} if cmd is null or invalid. */
    public static int parseIntOrDefault(String cmd, int dfl) {
        try {
            if (cmd != null)
                dfl = parseInt(cmd);
        } catch (CodecException e) {
            // don't care
        }

        return dfl;
    }

    /** Parses a given cmd or returns {@code dfl} if cmd is null or invalid. */
    public static long parseLongOrDefault(String cmd, long dfl) {
        try {
            if (cmd != null)
                dfl = parseLong(cmd);
        } catch (CodecException e) {
            // don't care
        }

        return dfl;
    }

    /** Retrieves a named String attribute, or a default value if not specified. */
    public static String getString(XmlAttributed e, String key, String dfl) {
        // A null element is treated like a missing attribute.
        return e != null ? e.getAttribute(key, dfl) : dfl;
    }
    
    /**
     * Retrieves a named IpAddress attribute, or a default value if not
     * specified. If the attribute is specified, but the value is unparseable,
     * a CodecException is thrown.
     */
    public static IpAddress getCrOrDefault(XmlAttributed e, String key, IpAddress dfl) throws CodecException {
        final String val = e.getAttribute(key, null);
        if (val != null) {
            try {
                dfl = new IpAddress(val);
            } catch (CodecException p) {
                // An existing prefix is kept, so a more specific location set by IpAddress is not
                // overwritten.
                throw p.withPrefixIfUnset(e.asNamed(key));
            }
        }
        return dfl;
    }

    /** Retrieves a named required IpAddress. If value is unparseable, throws a CodecException. */
    public static IpAddress getCr(XmlAttributed e, String key) throws CodecException {
        final String val = e.getRequiredAttribute(key);
        try {
            return new IpAddress(val);
        } catch (CodecException p) {
            throw p.withPrefixIfUnset(e.asNamed(key));
        }
    }
    
    /** Parses a boolean, throwing a CodecException if invalid. */
    public static boolean parseBoolean(String s) throws CodecException {
        if (s == null)
            throw new CodecException("Boolean value must be 'true' or 'false', not null");
        // The match is exact and case sensitive, so "True" or " true" is rejected.
        if (s.equals("true"))
            return true;
        if (s.equals("false"))
            return false;
        throw new CodecException("Boolean value must be 'true' or 'false', not the string '" + s + "'");
    }
    
    /** Parses a long. Values prefixed with 0z or 0Z are decoded with LongCodec. */
    public static long parseLong(String s) throws CodecException {
        try {
            // The two-character prefix is stripped before decoding.
            if (s.startsWith("0Z") || s.startsWith("0z"))
                return LongCodec.decode(s.substring(2));
            else
                return SizeParser.parseLong(s);
        }
        catch (CodecException e) {
            // Each failure is rewrapped with the whole input string, including any 0z prefix.
            throw new CodecException("Bad long '" + s + "': " + e.getMessage());
        }
    }
    
    /** Parses an integer, throwing a CodecException if invalid. */
    public static int parseInt(String s) throws CodecException {
        try {
            return SizeParser.parseInt(s);
        }
        catch (CodecException e) {
            throw new CodecException("Bad integer '" + s + "': " + e.getMessage());
        }
    }

    private static void reportAttributeError(XmlAttributed e, String key, Throwable e2) {
        final NamedSource ns = e.asNamed(key);
        // Without a named source, the message starts with the attribute alone.
        EngineLog.log((ns != null ? ns.getName() + " at attribute " : "attribute ") + key + ": " + e2.getClass().getName() + "@ " + e2.getMessage(), null, 138, "ParseMisc");
    }
}
