/*
 * Reads UDP send and receive buffer sizes from XML, falling back to defaults for a missing
 * attribute.
 */
package prirono;

import prirono.io.AttributeParser;
import prirono.xml.XmlNode;

public final class SocketBuffers {
    public static int[] socketBufferSizes(int isClientSock, XmlNode xml) {
        // Index 0 is the send size and index 1 the receive size; -1 marks an attribute that is
        // absent or unparsable.
        int[] oa = {(AttributeParser.getIntLenient(xml, "UdpSendBuffer", -1)), (AttributeParser.getIntLenient(xml, "UdpRecvBuffer", -1))};
        // A value of 1 defaults to 64 KiB send and 128 KiB receive; any other value defaults both
        // to 5 MiB.
        if (isClientSock == 1) {
            if (oa[0] == -1)
                oa[0] = 65536;
            if (oa[1] == -1)
                oa[1] = 131072;
        } else {
            if (oa[0] == -1)
                oa[0] = 5242880;
            if (oa[1] == -1)
                oa[1] = 5242880;
        }
        return oa;
    }
}
