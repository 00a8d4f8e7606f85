/*
 * Writes the bytes from Signature.sign unchanged into the ByteWriter, with no DER conversion. A
 * SignatureException is rethrown unchecked.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import prirono.io.ByteWriter;

public final class RsaSignatureWriter extends SignatureStream
{

	@Override
	public void signInto(ByteWriter primary)
	{
		try
		{
			primary.writeBytes(signature.sign());
		}
		catch (SignatureException e)
		{
			throw new RuntimeException(e);
		}
	}

	RsaSignatureWriter(Signature sign, PublicKey primary, PrivateKey secondary) throws KeyException
	{
		super(256, sign,primary,secondary);
	}

}
