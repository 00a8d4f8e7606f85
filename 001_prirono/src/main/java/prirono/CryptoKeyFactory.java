/*
 * Builds key objects from a short type code and an encoded byte stream. generate switches on the
 * code, reads the key material from the InputSource in fixed-width fields, and returns a
 * ReusableHasher that wraps a JCA Signature, Cipher or MessageDigest. DSA keys combine the value
 * read from the stream with stored domain parameters, while RSA keys are read as whole modulus,
 * exponent and CRT fields. The stream must be positioned at the key material, and a code with no
 * case yields null.
 */
package prirono;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import prirono.io.CodecException;
import prirono.io.EndOfBufferException;
import prirono.io.InputSource;

public final class CryptoKeyFactory extends CryptoProvider {

    /**
     * x is read as an unsigned big-endian integer (signum 1), so a leading byte of 0x80 or more is
     * not taken as negative. The Signature comes from the same provider as the DSA KeyFactory, so
     * key and signer share one implementation. Only the private slot of the writer is filled.
     */
    private ReusableHasher createDsaPrivateKey(byte[] x, DSAParams params) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        byte[] y0 = x;
        DSAPrivateKeySpec spec = new DSAPrivateKeySpec(new BigInteger(1, y0),
                params.getP(), params.getQ(), params.getG());
        KeyFactory factory = KeyFactory.getInstance("DSA");
        java.security.Signature sgn = Signature.getInstance("SHA1withDSA", factory.getProvider().getName());
        PrivateKey key = factory.generatePrivate(spec);
        return new DsaSignatureWriter(sgn, null, key);
    }

    /**
     * This is the public counterpart. The bytes are the public value, read the same unsigned way,
     * and only the public slot of the writer is filled.
     */
    private static ReusableHasher createDsaPublicKey(byte[] x, DSAParams params) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        byte[] y0 = x;
        DSAPublicKeySpec spec = new DSAPublicKeySpec(new BigInteger(1, y0),
                params.getP(), params.getQ(), params.getG());
        KeyFactory factory = KeyFactory.getInstance("DSA");
        java.security.Signature sgn = Signature.getInstance("SHA1withDSA", factory.getProvider().getName());
        PublicKey key = factory.generatePublic(spec);
        return new DsaSignatureWriter(sgn, key, null);
    }

    private DigestHasher createHashKey(int size, MessageDigest digest) {
        return new DigestWrapper(size, digest, size);
    }

    /**
     * The CRT fields come from readRsaPrivateSpec, and the key is paired with a SHA1withRSA
     * Signature from the RSA KeyFactory's provider.
     */
    private ReusableHasher createRsaPrivate(InputSource in) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, EndOfBufferException {
        RSAPrivateCrtKeySpec spec = readRsaPrivateSpec(in);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        java.security.Signature sgn = Signature.getInstance("SHA1withRSA", factory.getProvider().getName());
        PrivateKey generatePrivate = factory.generatePrivate(spec);
        return new RsaSignatureWriter(sgn, null, generatePrivate);
    }

    /**
     * Reads eight unsigned fields in a fixed order: modulus, public exponent, private exponent, p,
     * q, both prime exponents, then the CRT coefficient. Each field is 256 bytes except the 4-byte
     * public exponent, so 7 × 256 + 4 = 1796 bytes are consumed. The only declared failure,
     * EndOfBufferException, comes from these reads.
     */
    private static RSAPrivateCrtKeySpec readRsaPrivateSpec(InputSource in) throws EndOfBufferException {
        BigInteger modulus = new BigInteger(1, in.readBytes(256));
        BigInteger publicExponent = new BigInteger(1, in.readBytes(4));
        BigInteger privateExponent = new BigInteger(1, in.readBytes(256));
        BigInteger primeP = new BigInteger(1, in.readBytes(256));
        BigInteger primeQ = new BigInteger(1, in.readBytes(256));
        BigInteger primeExponentP = new BigInteger(1, in.readBytes(256));
        BigInteger primeExponentQ = new BigInteger(1, in.readBytes(256));
        BigInteger crtCoefficient = new BigInteger(1, in.readBytes(256));
        return new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
    }

    /**
     * A public RSA key is a 256-byte modulus followed by a 4-byte exponent, 260 bytes in all, read
     * unsigned like the private fields.
     */
    private static ReusableHasher createRsaPublic(InputSource in) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, EndOfBufferException {
        BigInteger modulus = new BigInteger(1, in.readBytes(256));
        BigInteger exponent = new BigInteger(1, in.readBytes(4));
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Signature instance = Signature.getInstance("SHA1withRSA", factory.getProvider().getName());
        PublicKey generatePublic = factory.generatePublic(keySpec);
        return new RsaSignatureWriter(instance, generatePublic, null);
    }

    @Override
    protected ReusableHasher generate(short type, InputSource in) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, CodecException {
        // Each key case wraps InvalidKeySpecException in an unchecked RuntimeException, because
        // generate does not declare it; the other JCA failures propagate as declared.
        switch (type) {
            case -31467: // Private DSA, 512-bit parameters
                try {
                    return createDsaPrivateKey(in.readBytes(20), EcParams.curveParamsB);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -31448: // Public DSA, 512-bit parameters
                try {
                    return createDsaPublicKey(in.readBytes(64), EcParams.curveParamsB);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -30699: // Private DSA, 1024-bit parameters
                try {
                    return createDsaPrivateKey(in.readBytes(20), EcParams.curveParamsA);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -30680: // Public DSA, 1024-bit parameters
                try {
                    return createDsaPublicKey(in.readBytes(128), EcParams.curveParamsA);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -30142: // Private RSA signing key
                try {
                    return createRsaPrivate(in);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -30079: // Public RSA
                try {
                    return createRsaPublic(in);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            case -16080: // RSA decryption key
                try {
                    return createRsaCipher(in);
                } catch (InvalidKeySpecException e) {
                    throw new RuntimeException(e);
                }
            // The size passed matches each digest's output length: 20 bytes for SHA-1 and 16 for
            // MD5.
            case 276: // SHA-1 hash
                checkExtraByte(in, ((byte) -46));
                return createHashKey(20, MessageDigest.getInstance("SHA-1"));
            case 12294: // MD5 hash
                checkExtraByte(in, ((byte) 68));
                return createHashKey(16, MessageDigest.getInstance("MD5"));
        }
        // Reached only for a type code with no case, so callers get null rather than an exception.
        return null;
    }

    /**
     * Uses the same 1796-byte layout as the signing key. Here, though, the private key initialises
     * an RSA/ECB/PKCS1Padding Cipher in DECRYPT_MODE before it is wrapped, so the returned object
     * is ready to decrypt.
     */
    private static ReusableHasher createRsaCipher(InputSource in) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, EndOfBufferException {


        RSAPrivateCrtKeySpec spec = readRsaPrivateSpec(in);
        PrivateKey generatePrivate = null;
        Cipher instance;
        KeyFactory instance2;
        instance2 = KeyFactory.getInstance("RSA");

        generatePrivate = instance2.generatePrivate(spec);

        try {
            instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            instance.init(Cipher.DECRYPT_MODE, generatePrivate);
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e);
        }

        return new RsaPreMasterSecret(instance);
    }

}
