/*
 * Builds two fixed DsaParameters sets from embedded constants when the class loads. It also parses
 * a DER or indefinite-length ASN.1 signature sequence into r and s, each left-padded to 20 bytes.
 */
package prirono;

import java.math.BigInteger;
import java.security.SignatureException;

import prirono.io.ByteWriter;
import prirono.io.OctoBuffer;

/*
 * Holds two sets of DSA domain parameters and converts DER-encoded
 * DSA signatures into their raw fixed-size r and s form.
 */
public final class EcParams {
	public static final DsaParameters curveParamsA;
	public static final DsaParameters curveParamsB;

	static {
		// One buffer is reused for each value: the bytes written since the last drainBytes become
		// one unsigned BigInteger. For the first set p and g are 16 longs (128 bytes) each and q
		// is an int plus two longs (20 bytes); for the second set p and g are 8 longs (64 bytes).
		OctoBuffer temp = new OctoBuffer(128);
		temp.writeLong(-180333646061432279L);
		temp.writeLong(5971573665579197671L);
		temp.writeLong(-715589301937683456L);
		temp.writeLong(-4386999164965149079L);
		temp.writeLong(4998221677599611197L);
		temp.writeLong(-8261577814844261840L);
		temp.writeLong(-663265728906428101L);
		temp.writeLong(-9215151607117356873L);
		temp.writeLong(7753316905856770024L);
		temp.writeLong(322869539762060201L);
		temp.writeLong(-2882664649969878185L);
		temp.writeLong(-1745522374288145157L);
		temp.writeLong(-8937723566892056011L);
		temp.writeLong(6058284976715265653L);
		temp.writeLong(-887724377323671566L);
		temp.writeLong(2450830787831398855L);
		// The signum of 1 makes each value non-negative even when its first byte has the high bit
		// set.
		BigInteger p = new BigInteger(1, temp.drainBytes());
		temp.writeInt(-1755295601);
		temp.writeLong(1523074072778553730L);
		temp.writeLong(-6707122033226408715L);
		BigInteger q = new BigInteger(1, temp.drainBytes());
		temp.writeLong(-585009979889861154L);
		temp.writeLong(-3765946775845185607L);
		temp.writeLong(8760820397034367618L);
		temp.writeLong(-479831224139414937L);
		temp.writeLong(5861812660530862415L);
		temp.writeLong(-1841683005144255415L);
		temp.writeLong(1617113221819799059L);
		temp.writeLong(-5201928931874658591L);
		temp.writeLong(4329782830599802152L);
		temp.writeLong(-2259771143404411275L);
		temp.writeLong(-7967250924714712779L);
		temp.writeLong(7129756085476467771L);
		temp.writeLong(-3700567192621707127L);
		temp.writeLong(-6303948894402928890L);
		temp.writeLong(-7887097766340766427L);
		temp.writeLong(7206124699331283242L);
		BigInteger g = new BigInteger(1, temp.drainBytes());
		curveParamsA = new DsaParameters(p, q, g);

		temp.writeLong(-241361706359272774L);
		temp.writeLong(2805686454390248045L);
		temp.writeLong(-5730636604317643490L);
		temp.writeLong(-5430768357964638290L);
		temp.writeLong(140556694466751990L);
		temp.writeLong(3752560485473487259L);
		temp.writeLong(-3669542210063724207L);
		temp.writeLong(-4772620542318924265L);
		p = new BigInteger(1, temp.drainBytes());
		temp.writeInt(-1775313460);
		temp.writeLong(3935225296602926822L);
		temp.writeLong(-5286901773226854203L);
		q = new BigInteger(1, temp.drainBytes());
		temp.writeLong(7459211894207607886L);
		temp.writeLong(-1649925202676698711L);
		temp.writeLong(-6128760343800623772L);
		temp.writeLong(-8749617571601900642L);
		temp.writeLong(3819909493151750679L);
		temp.writeLong(-8040698648852077810L);
		temp.writeLong(2026727813382251018L);
		temp.writeLong(7800637322654469284L);
		g = new BigInteger(1, temp.drainBytes());
		curveParamsB = new DsaParameters(p, q, g);
	}

	/**
	 * Expects the layout 0x30, length, 0x02, rlen, r, 0x02, slen, s, and writes exactly 40 bytes
	 * to out. It returns the number of input bytes consumed. Example: rlen 20 and slen 21 with
	 * length byte 45 (20+21+4) gives total = off+47 and returns 47. A derLen of 0 means the
	 * signature may run to the end of the array.
	 */
	public static int derToRaw(byte[]   der, int derOff, int derLen, ByteWriter out)
			throws SignatureException {
		int off = derOff;
		// Eight bytes is the smallest possible sequence: two header bytes plus two integers of at
		// least three bytes each.
		int max = (derLen != 0) ? derLen : der.length-derOff;
		if (max < 8) {
			throw new SignatureException("too short in general");
		}

		if (der[off]!=0x30) {
			throw new SignatureException("not an ASN.1 sequence");
		}
		// Any negative length byte other than 0x80 would be a multi-byte length form, which is
		// rejected.
		if (der[off+1]<0 && der[off+1]!=-128) {
			throw new SignatureException("bad ASN.1 CER/DER syntax");
		}
		if (der[off+1]+2 > max) {
			throw new SignatureException("encoding ends prematurely");
		}

		if (der[off+2] != 2) {
			throw new SignatureException("bad ASN.1 key syntax");
		}
		int rlen = der[off+3]&0xFF;
		if (rlen+6 > max) {
			throw new SignatureException("encoding ends prematurely");
		}
		// A 21-byte integer is allowed only when its first byte is a zero sign byte, so the value
		// still fits in 20 bytes.
		if ( rlen==0 || der[off+4]<0 || rlen>21 || (rlen==21 && der[off+4]!=0) ) {
			throw new SignatureException("r is void, too large, or negative");
		}

		if (der[off+4+rlen]!=0x02) {
			throw new SignatureException("bad ASN.1 key syntax");
		}
		int slen = der[off+4+rlen+1]&0xFF;
		if (off+4+rlen+2+slen > derOff+max) {
			throw new SignatureException("encoding ends prematurely");
		}
		if ( slen==0 || der[off+4+rlen+2]<0 || slen>21
				|| (slen==21 && der[off+4+rlen+2]!=0) ) {
			throw new SignatureException("s is void, too large, or negative");
		}

		// absolute end offset of the encoding
		int total;
		// A positive length byte must equal both integers plus their four tag and length bytes. A
		// zero or 0x80 length byte is handled as an indefinite-length form that must end in two
		// zero bytes.
		if (der[off+1]>0) {
			if (der[off+1] == slen+rlen+4) {
				total = off+4+rlen+2+slen;
			} else {
				throw new SignatureException("inconsistent ASN.1 lengths");
			}
		} else {
			if (off+4+rlen+2+slen+2 <= derOff+max) {
				if (der[off+4+rlen+2+slen]!=0 || der[off+4+rlen+2+slen+1]!=0) {
					throw new SignatureException("bad terminator bytes");
				}
				total = off+4+rlen+2+slen+2;
			} else {
				throw new SignatureException("encoding ends prematurely");
			}
		}

		// When the caller gives a length, trailing bytes after a valid encoding are an error
		// rather than being ignored.
		if (derLen != 0) {
			if (derLen != total-derOff) {
				throw new SignatureException(
						"good ASN.1, but got only takes up "+(total-derOff)
						+" of "+derLen+" bytes");
			}
		}

		copyPadded(der, off+4, rlen, out, 20);
		copyPadded(der, off+4+rlen+2, slen, out, 20);

		return total-derOff;
	}

	/**
	 * Left-pads with zeros when shorter than siz, or keeps the last siz bytes when longer. A
	 * 19-byte r is written as one zero plus 19 bytes; a 21-byte r loses its leading zero.
	 */
	private static void copyPadded(byte[] buf, int off, int len, ByteWriter out, int siz) {
		if (len < siz) {
			for (int pad = len; pad < siz; pad++)
				out.writeByte(0);
			out.write(buf, off, len);
		} else {
			out.write(buf, off+len-siz, siz);
		}
	}
}
