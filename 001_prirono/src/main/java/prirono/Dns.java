/*
 * Static helpers for IP addresses. parseAddress turns "localhost", dotted IPv4, or IPv6 text into
 * 4 or 16 bytes. IPv6 text may be bracketed, may use the "::" shorthand and may end in a dotted
 * IPv4 tail, and an IPv4-mapped IPv6 result is folded back to 4 bytes. formatAddress turns 4 or 16
 * bytes back into text. Names are resolved through one lazily built resolver that is created under
 * a lock and shared by all callers. The int helpers convert between 4-byte arrays and big-endian
 * ints, and other array lengths are reduced to a hash.
 */
package prirono;

import java.net.UnknownHostException;

import prirono.platform2.PlatformRegistry;
import prirono.io.AttributeParser;
import prirono.io.ByteConstants;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.io.LookupHash;

public class Dns {
    /**
     * Holds ten zero bytes followed by two 0xff bytes; unmapIPv4 compares it with the first 12
     * bytes of a 16-byte address.
     */
    private static final byte[] IPV4_MAPPED_PREFIX = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) -1, (byte) -1};
    private static final AbstractFlag lock = AbstractFlag.lockFor("IP");
    /**
     * Both resolver fields are assigned only inside getResolver, while the lock is held.
     */
    private static HostResolver defaultResolver = null;
    private static HostResolver resolver = null;

    public static byte[] parseAddress(String value) throws CodecException {
        byte[] result;
        if (value.equalsIgnoreCase("localhost")) {
            result = IpAddress.LOOPBACK_IPV4.bytes;
        } else {
            // Brackets, as in "[::1]", are removed first so that the rest parses like bare IPv6
            // text.
            if (value.startsWith("[") && value.endsWith("]")) {
                value = value.substring(1, value.length() - 1);
            }
            // 58 is ':' and 46 is '.'. Any colon makes the text IPv6; otherwise it must be dotted
            // IPv4.
            int lastColon = value.lastIndexOf(58);
            if (lastColon >= 0) {
                // a dotted IPv4 tail is rewritten as two hex groups
                if (value.indexOf(46) > lastColon) {
                    int tail = addressToInt(parseAddress(value.substring(lastColon + 1)));
                    value = value.substring(0, ++lastColon) + Integer.toHexString(tail >>> 16) + ":" + Integer.toHexString(tail & 0xffff);
                }
                // A leading "::" is cut to a single colon, so the split yields exactly one empty
                // group for the gap. "::" on its own is the all-zero address.
                if (value.startsWith("::")) {
                    if (value.length() == 2) {
                        return new byte[16];
                    }
                    value = value.substring(1);
                } else {
                    if (value.startsWith(":")) {
                        throw new CodecException("An IP address cannot start with colon");
                    }
                    // A trailing "::" is likewise cut to one colon, so again only one empty group
                    // marks the gap.
                    if (value.endsWith("::")) {
                        value = value.substring(0, value.length() - 1);
                    }
                }
                String[] groups = CharsetCodec.split(value, ':', true);
                if (groups.length > 8) {
                    throw new CodecException("\"" + value + "\" has too many colons to be an IPv6 address");
                }
                byte[] bytes = new byte[16];
                // groups left out by "::" that still have to be filled with zeros
                int missing = 8 - groups.length;
                String group = null;
                int index = 0;
                int pos = 0;
                try {
                    for (; index < groups.length; index++) {
                        group = groups[index];
                        if (group.length() == 0) {
                            // The empty group stands for itself plus every missing group, so pos
                            // jumps (missing + 1) * 2 bytes. In the example it jumps to byte 10,
                            // and the last three groups fill bytes 10 to 15. missing is then
                            // zeroed so that it is only spent once.
                            pos = (missing + 1) * 2 + pos;
                            missing = 0;
                        } else {
                            int groupValue = Integer.parseInt(groups[index], 16);
                            // parseInt accepts a sign and any number of digits, so "-1" and
                            // "10000" (65536) get this far and are only rejected by this range
                            // check.
                            if (groupValue < 0 || groupValue > 65535) {
                                throw new CodecException("\"" + group + "\" has too many bits");
                            }
                            bytes[pos++] = (byte) (groupValue >> 8);
                            bytes[pos++] = (byte) groupValue;
                        }
                    }
                } catch (NumberFormatException e) {
                    throw new CodecException("\"" + group + "\" is not a valid hex number");
                }
                // Without an empty group, fewer than 8 groups leave missing above zero. For
                // example "1:2:3" leaves 5 and is rejected.
                if (missing != 0) {
                    throw new CodecException(value + " is too short for an IPv6 address");
                }
                // The example's bytes end in ff ff 0a 00 00 01 after ten zero bytes, so it comes
                // back as the 4 bytes 10.0.0.1.
                result = unmapIPv4(bytes);
            } else {
                String[] parts = CharsetCodec.split(value, '.', true);
                if (parts.length != 4) {
                    throw new CodecException("\nWhile parsing \"" + value
                            + "\":\nA dotted-decimal IP adress must have 4 components.");
                }
                result = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // Non-numeric parts get -1, so the same range check rejects both text and
                    // values outside 0 to 255.
                    int octet = AttributeParser.parseIntOrDefault(parts[i], -1);
                    if (octet < 0 || octet > 255) {
                        throw new CodecException("\nWhile parsing \"" + value + "\":\nDotted-decimal component '" + parts[i]
                                + "' is not a byte");
                    }
                    result[i] = (byte) octet;
                }
            }
        }
        return result;
    }

    /**
     * Input of any length other than 4 or 16 gives an empty string.
     */
    public static String formatAddress(byte[] value) {
        CharBuilder buffer = new CharBuilder(40);
        if (value.length == 4) {
            // "& 255" reads each signed byte as 0 to 255, so the byte -1 prints as 255.
            buffer.appendInt(value[0] & 255).appendChar('.').appendInt(value[1] & 255).appendChar('.').appendInt(value[2] & 255).appendChar('.').appendInt(value[3] & 255);
        } else if (value.length == 16) {
            int[] sections = new int[8];
            for (int i = 0; i < 8; i++) {
                sections[i] = (value[i * 2] & 255) << 8;
                sections[i] = sections[i] + (value[(i * 2) + 1] & 255);
            }
            // u is true while inside the compressed run of zero groups, and c is true once "::"
            // has been written, so at most one run is compressed.
            boolean u = false;
            boolean c = false;
            int i2 = 0;
            while (i2 < 8) {
                // The first and last groups are always written in hex, even when zero, so the
                // loopback address prints as "0::1" and not "::1".
                if (sections[i2] != 0 || i2 == 0 || i2 == 7) {
                    // Right after "::" no extra colon is written, because "::" already ends with
                    // one.
                    if (u) {
                        u = false;
                        c = true;
                    } else if (i2 != 0) {
                        buffer.appendCharRaw(':');
                    }
                    buffer.appendString(Integer.toHexString(sections[i2]));
                } else if (!u) {
                    // A lone zero group, or any zero group after the compressed run, prints as
                    // "0". Only a run of two or more zero groups starting at positions 1 to 6
                    // becomes "::". For example 2001:db8:0:0:0:0:0:1 prints as "2001:db8::1".
                    if (c || i2 == 7 || sections[i2 + 1] != 0) {
                        if (u) {
                            u = false;
                            c = true;
                        } else if (i2 != 0) {
                            buffer.appendCharRaw(':');
                        }
                        buffer.appendString("0");
                    } else {
                        buffer.appendString("::");
                        c = true;
                        u = true;
                    }
                }
                i2++;
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the 4 IPv4 bytes when the first 12 bytes match the mapped prefix; any other array is
     * returned unchanged.
     */
    static byte[] unmapIPv4(byte[] value) {
        if (value.length == 16 && ByteConstants.regionMatches(value, IPV4_MAPPED_PREFIX, 12)) {
            byte[] result = new byte[4];
            System.arraycopy(value, 12, result, 0, 4);
            value = result;
        }
        return value;
    }

    /**
     * The first call builds an IpAwareHostResolver for the registry's platform. After that, every
     * call returns that same resolver.
     */
    static HostResolver getResolver() {
        HostResolver hostResolver;
        synchronized (lock) {
            if (resolver == null) {
                if (defaultResolver == null) {
                    defaultResolver = new IpAwareHostResolver(PlatformRegistry.getPlatform());
                }
                resolver = defaultResolver;
            }
            hostResolver = resolver;
        }
        return hostResolver;
    }

    public static int addressToInt(byte[] address) {
        int result;
        if (address.length == 4) {
            result = readInt(address, 0);
        } else {
            LookupHash hash = new LookupHash();
            hash.addBytes(address);
            result = hash.hashValue();
        }
        return result;
    }

    /**
     * "(b + 256) & 0xff" turns each signed byte into 0 to 255 before shifting, so the bytes ff 00
     * 00 01 give 0xFF000001. The buffer must hold index + 3.
     */
    public static int readInt(byte[] buffer, int index) {
        return (((buffer[index + 0] + 256) & 0xff) << 24) + (((buffer[index + 1] + 256) & 0xff) << 16)
                + (((buffer[index + 2] + 256) & 0xff) << 8) + ((buffer[index + 3] + 256) & 0xff);
    }

    public static boolean isIpLiteral(String value) {
        if (value.indexOf(58) >= 0) {
            return true;
        }
        if (value.length() <= 0 || !Character.isDigit(value.charAt(value.length() - 1)) || value.indexOf(46) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The inverse of readInt: the most significant byte goes first.
     */
    public static byte[] intToBytes(int input) {
        return new byte[]{(byte) ((input >> 24) & 0xff), (byte) ((input >> 16) & 0xff), (byte) ((input >> 8) & 0xff), (byte) (input & 0xff)};
    }

    /**
     * Resolution, and the UnknownHostException on failure, are left to the shared resolver.
     */
    public static IpAddress[] resolveHost(String name) throws UnknownHostException {
        return getResolver().resolveAll(name);
    }
}
