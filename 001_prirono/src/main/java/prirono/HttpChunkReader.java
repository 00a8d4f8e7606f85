package prirono;

import prirono.io.CodecException;
import prirono.io.EndOfBufferException;
import prirono.io.InputSource;
import prirono.io.OctoBuffer;

/**
 * A HTTP chunk reader shall be used for cases where the Content-Length is not used.
 * The reader will assume that the input begins with chunked data.
 */

public final class HttpChunkReader {

	private static final byte[] HEADER_END = new byte[] { (byte)'\r',(byte)'\n',(byte)'\r',(byte)'\n' };
	private static final byte[] CRLF = new byte[] { (byte)'\r', (byte)'\n' };

	/**
	 * 0: expecting a chunk size line, 1: reading chunk data, 2: reading the trailer.
	 */
	private int state = 0;
	private int chunkRemaining = 0;
	private boolean trailerPending = false;
	private int scanOffset = 0;
    private InputSource input;

	/**
	 * Read data from a chunk into a buffer.  The result will be the number of read bytes
	 * or '-1' indicating the end of stream.
	 *
	 * @param buffer to write into.
	 * @param length of the chunk data to read.
	 * @param trailer accumulating the trailing headers, if possible.
	 * @return the number of read bytes or '-1' indicating the end of stream.
	 * @throws CodecException 
	 */
	public int readChunkData(OctoBuffer buffer, int length, HttpHeaders trailer) throws CodecException
	{
		int nread, total=0;
		if (length<0)
			Assert.checkSoft(false,"prirono.http.HttpChunkReader.java(HttpChunkReader.java:57)");


		// Loops until the input is empty or a step makes no progress.
		for (boolean progress = !input.isEmpty(); progress; progress = progress && !input.isEmpty()) {
			switch (state) {
			case 0:
				progress = readChunkHeader();
				break;
				
			case 1:
				nread = readChunkBytes(buffer,length);
				length-=nread;
				total+=nread;
				// A bare CRLF that moves to state 0 still counts as progress with nread 0.
				progress = nread>0 || state != 1;
 				break;
				
			case 2:
				// Data read in this call is returned before the trailer; the next call handles the
				// trailer.
				if (total!=0)
					return total;

				// reading trailing headers
				return readTrailer(trailer) ? -1 : total;
			}
		} 
		return total;
	}
	
	/**
	 * Read bytes from an encoded chunk into a buffer. The chunk is fully read when the return
	 * value is zero.
	 * @param buffer to write decoded bytes into
	 * @param length to read from encoded data
	 * @return number of bytes in buffer
	 * @throws CodecException 
	 */
	private int readChunkBytes(OctoBuffer buffer, int length) throws CodecException {
		if (state!=1)
			Assert.checkSoft(false,"prirono.http.HttpChunkReader.java(HttpChunkReader.java:128)");

		if (length<0)
			Assert.checkSoft(false,"prirono.http.HttpChunkReader.java(HttpChunkReader.java:129)");
	
		int nread=0;
		// Never copies past the current chunk.
		length = Math.min(chunkRemaining, length);
		if (length>0) {
		    nread = buffer.copyInto(input, length);
			chunkRemaining -= nread;
		}
		
		// Waits until both CRLF bytes are present before checking them.
		if (chunkRemaining == 0 && input.available() > 1) {
			if (input.readByte() != '\r' || input.readByte() != '\n')
				throw new CodecException("Chunk not terminated by CRLF");
			
			state=0;
		}
		return nread;
	}

	public HttpChunkReader(InputSource in)
	{
		this.input = in;
	}
	
	/**
	 * Parse the chunk size from the next data.
	 * @param in to consume
	 * @param hexlen length of the hex size collected
	 * @return the length of the chunk
	 * @throws CodecException 
	 */
	private int parseChunkSize(InputSource in, int hexlen) throws CodecException {
		String text = in.readString(hexlen);
        try {
            int k = text.indexOf(';');
            int value;
            // Text from the first ';' on is a chunk extension and is dropped.
            if (k>0) {
                value = Integer.parseInt(text.substring(0,k).trim(),16);
            } else {
                value = Integer.parseInt(text.trim(),16);
            }
            if (value<0)
                throw new CodecException("Chunk size cannot be negative: "+text);
            return value;
        } catch (NumberFormatException nex) {
            throw new CodecException("Error parsing chunk size: "+text);
        }
    }

	/**
	 * Progressively consume the trailer. */
	private boolean readTrailer(HttpHeaders headers) throws EndOfBufferException {
		int bofs;
		boolean eof = true;

		if (state!=2)
			Assert.checkSoft(false,"prirono.http.HttpChunkReader.java(HttpChunkReader.java:89)");

		if (!trailerPending) {
			if (input.available() > 1) {
				// A CRLF right after the zero-size line means an empty trailer.
				if (input.peek(0) == '\r' && input.peek(1) == '\n') {
                    input.skipLong(2);
					trailerPending=false;
					state=0;
					return eof;
				}
	
				// this needs to be trailing
				trailerPending = true;
			}
		}

		bofs = input.indexOf(HEADER_END,scanOffset);
		if (bofs>-1) {
			byte[] m = input.readBytes(bofs + HEADER_END.length);
            scanOffset=0;
			trailerPending=false;
			state=0;
			headers.parseTrailers(new OctoBuffer(m));
		} else {
			// A later search starts 4 bytes before the end, so a split terminator is still found.
			scanOffset=input.available()-HEADER_END.length;
			eof=false;
		}

		return eof;
	}
	
	/**
	 * Read a chunk size line from the input.  Chunk extensions are discarded.
	 * @return whether a complete size line was consumed
	 */
	private boolean readChunkHeader() throws CodecException {
		int bofs;
		boolean eof=true;
		int size;
		
		if (state!=0)
			Assert.checkSoft(false,"prirono.http.HttpChunkReader.java(HttpChunkReader.java:155)");


		bofs = input.indexOf(CRLF, scanOffset);
		if (bofs > -1) {
			scanOffset=0;
			size = parseChunkSize(input, bofs);
            input.skipLong(2); // The CRLF

			if (size == 0) {
                // Any positive value works here, since chunkRemaining is reset by the next size
                // line.
                chunkRemaining = 0x100;
				state=2;
			} else {
				state=1;
				chunkRemaining=size;
			}
			
		} else {
			// No CRLF within about 10 bytes means the size line is invalid.
			scanOffset=input.available()-2;
			if (scanOffset>8)
				throw new CodecException("Could not parse chunk size.");

			eof=false;
		}

		return eof;
	}
}
