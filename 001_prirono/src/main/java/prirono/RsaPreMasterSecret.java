/*
 * Collects the bytes written to it, and on signInto decrypts them with the supplied cipher and
 * emits exactly 48 bytes, matching digestSize. The cipher must already be initialised, since
 * doFinal is called without init.
 */
package prirono;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import prirono.io.ByteWriter;
import prirono.io.OctoBuffer;

public final class RsaPreMasterSecret extends ReusableHasher
{
    private final OctoBuffer inputBuffer;
    private final Cipher cipher;

    @Override
    public void signInto(final ByteWriter writer) {
        // The buffered ciphertext is taken out as one array for a single doFinal call.
        final byte[] detachArray = inputBuffer.detachArray();
        byte[] array = null;
        try {
            array = cipher.doFinal(detachArray);
        }
        catch (final IllegalBlockSizeException ex) {
            EngineLog.logInfo("RSA: illegal block size: " + ex.getMessage(), 10, "RSAPMS");
        }
        catch (final BadPaddingException ex2) {
            EngineLog.logInfo("RSA: bad padding: " + ex2.getMessage(), 10, "RSAPMS");
        }
        // A failed or malformed decryption is replaced by a random secret of the expected length.
        if (array == null || array.length != 48) {
            array = new byte[48];
            CryptoProvider.getInstance().getRandom().nextBytes(array);
        }
        // The writer receives 48 bytes on every path, whether decryption succeeded, failed with a
        // logged error, or produced a different length.
        writer.writeBytes(array);
    }

    public RsaPreMasterSecret(final Cipher cipher) {
        super();
        inputBuffer = new OctoBuffer();
        this.cipher = cipher;
    }

    @Override
    public int writeByte(final int n) {
        return inputBuffer.writeByte(n);
    }

    @Override
    public int write(final byte[] array, final int n, final int n2) {
        return inputBuffer.write(array, n, n2);
    }

    @Override
    public int digestSize() {
        return 48;
    }
}
