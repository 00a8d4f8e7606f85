package prirono;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;
import prirono.io.CodecException;
import prirono.io.InputSource;

/**
 * A class responsible for creating and reading
 * encryption keys.
 *
 */
public abstract class CryptoProvider {
	private static SecureRandom secureRandom;

	/**
	 * Created at class load and shared by every caller of getInstance.
	 */
	private static final CryptoProvider instance = new CryptoKeyFactory();

	private static final AbstractFlag lock = AbstractFlag.lockFor("OctokeyRandom");

	/**
	 * Generate a new Prirono key
	 * of the default type.
	 *
	 * @return A newly generated key.
	 */
	public static DigestHasher createKey() {
		try {
			// The key type is fixed here. With no input, the extra-byte check is skipped.
			return (DigestHasher) getInstance().generate((short) 12294, null);
		} catch (GeneralSecurityException e) {
			// Checked security and codec failures are wrapped as unchecked exceptions.
			throw new RuntimeException(e);
		} catch (CodecException ex) {
			throw new RuntimeException(ex);
		}
	}

	protected static void checkExtraByte(InputSource input, byte expected) throws CodecException {
		// A null input skips the check. Otherwise one byte is consumed and must equal expected.
		if (input != null) {
			byte realExtra = input.readByte();
			if (realExtra != expected)
				throw new CodecException("Wrong extra byte " + Integer.toHexString(realExtra & 0xff) + "; expected " + Integer.toHexString(expected & 0xff));
		}
	}

	/**
	 * Return the global secure random instance.
	 * The function is thread safe.
	 *
	 * @return The {@link SecureRandom} generator to use.
	 */
	public final SecureRandom getSecureRandom() {
		// Lazy creation happens under the lock, so concurrent first callers share one
		// SecureRandom.
		synchronized (lock) {
			if (secureRandom == null)
				secureRandom = new SecureRandom();
		}

		// Read after the lock is released. This relies on the field never changing once set.
		return secureRandom;
	}

	/**
	 * Return the global secure random instance.
	 * The function is thread safe.
	 *
	 * @return The {@link SecureRandom} generator to use.
	 */
	public final Random getRandom() {
		return getSecureRandom();
	}

	public static CryptoProvider getInstance() {
		return instance;
	}

	protected abstract ReusableHasher generate(short type, InputSource input) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException, CodecException;
}
