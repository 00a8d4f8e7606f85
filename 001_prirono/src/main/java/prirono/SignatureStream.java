/*
 * Feeds written bytes into a java.security.Signature, which the constructor puts in verify mode
 * for a public key or sign mode for a private key. digestSize reports the block length given at
 * construction.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public abstract class SignatureStream extends ReusableHasher
{
    protected final int blockLength;
    protected final PublicKey publicKey;
    protected final PrivateKey privateKey;
    protected final Signature signature;

    /**
     * Update failures, which Signature raises when it is not initialised, are rethrown unchecked.
     * A successful call counts as one byte.
     */
    @Override
    public final int writeByte(final int n) {
        try {
            this.signature.update((byte)n);
            return 1;
        }
        catch (final SignatureException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Exactly one key must be given, and passing both or neither throws KeyException. Errors from
     * initVerify or initSign propagate as InvalidKeyException, which is a KeyException.
     */
    public SignatureStream(final int blockLength, final Signature signature, final PublicKey publicKey, final PrivateKey privateKey) throws KeyException {
        super();
        this.blockLength = blockLength;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.signature = signature;
        if (publicKey != null) {
            if (privateKey != null) {
                throw new KeyException("Both public and private");
            }
            signature.initVerify(publicKey);
        }
        else {
            if (privateKey == null) {
                throw new KeyException("Neither public nor private");
            }
            signature.initSign(privateKey);
        }
    }

    @Override
    public final int write(final byte[] array, final int n, final int n2) {
        try {
            this.signature.update(array, n, n2);
            // Reports the full requested length n2 as written.
            return n2;
        }
        catch (final SignatureException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final int digestSize() {
        return this.blockLength;
    }
}
