/*
 * Holds an IPv4 or IPv6 address as 4 or 16 raw bytes. The text form and an array hash are computed
 * once, in the main constructor that every other constructor calls. equals and equalsAddress
 * compare the hash first and then the bytes. toInetAddress builds a java.net.InetAddress and
 * caches it only when first asked.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.io.ByteConstants;
import prirono.io.CodecException;

public final class IpAddress {
    /**
     * Declared before ANY so the all-zero constructor branch can share these arrays; any all-zero
     * input is stored as one of them instead of being copied.
     */
    private static final byte[] ZERO_IPV4 = new byte[4];
    private static final byte[] ZERO_IPV6 = new byte[16];
    public static final IpAddress ANY = new IpAddress(ZERO_IPV4);
    public static final IpAddress LOOPBACK_IPV4 = new IpAddress(127, 0, 0, 1);
    public static final IpAddress LOOPBACK_IPV6;
    protected InetAddress inetAddress;
    protected final byte[] bytes;
    protected final String text;
    protected final int hash;

    static {
        byte[] lb = new byte[16];
        lb[15] = 1;
        // Fifteen zero bytes followed by 1, which is the IPv6 loopback ::1.
        LOOPBACK_IPV6 = new IpAddress(lb, false);
    }

    public IpAddress(InetAddress inetAddress) {
        this(inetAddress.getAddress(), false);
        this.inetAddress = inetAddress;
    }

    private boolean isAllZero(byte[] bytes) {
        boolean result = false;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                return result;
            }
        }
        result = true;
        return result;
    }

    public String toDisplayString() {
        return this.bytes.length == 4 ? this.text : "[" + this.text + "]";
    }

    /**
     * Any length other than 4 or 16 throws through Assert.check. When copied is false, the
     * caller's array is kept as is, so the caller must not change it afterwards.
     */
    public IpAddress(byte[] bytes, boolean copied) {
        switch (bytes.length) {
            case 4:
            case 16:
                break;
            default:
                Assert.check(false, "Not an 4/16 byte OctoIP, but " + bytes.length);
                break;
        }
        if (isAllZero(bytes)) {
            this.bytes = (bytes.length == 4 ? ZERO_IPV4 : ZERO_IPV6);
        } else if (copied)
            this.bytes = bytes.clone();
        else {
            this.bytes = bytes;
        }
        this.text = Dns.formatAddress(bytes);
        this.hash = java.util.Arrays.hashCode(bytes);
    }

    public boolean isLoopback() {
        boolean result = false;
        if (this.bytes.length == 4) {
            if (this.bytes[0] == 127)
                result = true;
        } else
            result = ByteConstants.bytesEqual(this.bytes, LOOPBACK_IPV6.bytes);
        return result;
    }

    public IpAddress(int addr) {
        this(Dns.intToBytes(addr), false);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof IpAddress)) {
            IpAddress o = (IpAddress) other;
            if ((this.hash == o.hash) &&
                    (ByteConstants.bytesEqual(this.bytes, o.bytes))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Copies the input, so later changes to the caller's array do not affect this address.
     */
    public IpAddress(byte[] bytes) {
        this(bytes, true);
    }

    /**
     * Unlike equals, this takes only an IpAddress and returns false for null.
     */
    public final boolean equalsAddress(IpAddress address) {
        return (address != null) && (this.hash == address.hash) && (ByteConstants.bytesEqual(this.bytes, address.bytes));
    }

    public IpAddress(String address) throws CodecException {
        this(Dns.parseAddress(address), false);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    public IpAddress(int a, int b, int c, int d) {
        this(new byte[]{(byte) a, (byte) b, (byte) c, (byte) d}, false);
    }

    /**
     * An UnknownHostException is rethrown wrapped in an unchecked RuntimeException.
     */
    public InetAddress toInetAddress() {
        if (this.inetAddress == null) {
            try {
                this.inetAddress = InetAddress.getByAddress(this.bytes);
            } catch (UnknownHostException e) {
                throw new RuntimeException(e);
            }
        }
        return this.inetAddress;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
