/*
 * Signs data and writes the result to a ByteWriter. EcParams.derToRaw converts the DER output of
 * Signature.sign before it is written. A SignatureException is rethrown as a RuntimeException.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import prirono.io.ByteWriter;

public final class DsaSignatureWriter extends SignatureStream
{
	@Override
	public void signInto(ByteWriter primary)
	{
		try
		{
			final byte[] asn1Signature = signature.sign();
			EcParams.derToRaw(asn1Signature, 0, asn1Signature.length, primary);
		}
		catch (SignatureException e)
		{
			throw new RuntimeException(e);
		}
	}

	DsaSignatureWriter(Signature sign, PublicKey primary, PrivateKey secondary) throws KeyException
	{
		super(40, sign,primary,secondary);
	}
}
