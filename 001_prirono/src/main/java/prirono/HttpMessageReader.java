package prirono;

import prirono.io.CodecException;
import prirono.io.InputSource;
import prirono.io.OctoBuffer;

/**
 * Reads the header and the body of HTTP messages from a buffer.
 * <ul>
 * <li>Finds the end of the header
 * <li>Works out how the body is delimited
 * <li>Reads plain and chunked bodies
 * </ul>
 */
public final class HttpMessageReader
{
	private static final byte[] HEADER_END={13,10,13,10};

	private final boolean isResponse;
	private final InputSource buffer;
	private final int maxHeader;
	private final HttpChunkReader bodyReader;
	private HttpHeaders message;
	/**
	 * 0 waits for a header, 1 reads body to end of data, 2 means a chunked body has not started, 3
	 * means a chunk is in progress, and 4 reads a body of known length.
	 */
	private int state=0;
	private long bodyRead=0;
	private long contentLength=-1;
	private int scanPos=0;

	/**
	 * ignoreBody forces an empty body. With no length given and isResponse set, there is no body.
	 * Otherwise only 1xx and 304 statuses mean no body, and the rest read to end of data unless
	 * chunked.
	 */
	private void applyHeader(HttpHeaders target,boolean ignoreBody)
	{
		contentLength = target.getContentLength();
		if (ignoreBody)
		{
			contentLength=0;
		}
		else if (contentLength==-1)
		{
			if (isResponse)
			{
				// A request header without body info has no body
				contentLength=0;
			}
			else
			{
				// Responses with a 1xx or 304 status have no body
				final int statusCode = ((HttpResponseHeader)target).getStatusCode();
				if ((statusCode>=100 && statusCode<200) || (statusCode==304))
				{
					contentLength=0;
				}
			}
		}

		// With no body the state stays 0, ready for the next header.
		if (contentLength!=0)
		{
			if (target.isChunked())
			{
				state=2;
			}
			else if (contentLength>0)
			{
				state=4;
			}
			else
			{
				state=1;
			}
		}
	}

	/**
	 * Returns a new message reader processing data from the given buffer.
	 * @param inputBuffer the buffer to read from
	 * @param isResponse if true, request headers are read, else response headers
	 * @param maxHeader the largest header size accepted
	 */
	public HttpMessageReader(InputSource inputBuffer,boolean isResponse, int maxHeader)
	{
		this.isResponse = isResponse;
		this.buffer = inputBuffer;
		this.maxHeader = maxHeader;
		this.bodyReader = new HttpChunkReader(inputBuffer);
	}

	public HttpHeaders readHeader(boolean request) throws CodecException
	{
		HttpHeaders ret = null;
		if (state == 0)
		{
			// Resumes at scanPos, so bytes already searched are not searched again.
			final int scPos = buffer.indexOf(HEADER_END, scanPos);
			if (scPos > -1)
			{
				scanPos=0;
				// Consumes the header and its four terminator bytes. Example: a terminator at 120
				// consumes 124 bytes.
				final byte[] headerBuffer = buffer.readBytes(scPos+4);
				if (isResponse)
				{
					message = new HttpRequestHeader(headerBuffer);
				}
				else
				{
					message = new HttpResponseHeader(headerBuffer);
				}
				applyHeader(message,request);
				ret = message;
			}
			else
			{
				// Continue the search where this one stopped; reject oversized headers
				scanPos = Math.max(buffer.available()-HEADER_END.length, 0);
				if (scanPos>maxHeader)
				{
					throw new CodecException("Header too large ("+scanPos+" bytes)");
				}
			}
		}
		return ret;
	}

	public int readBody(final OctoBuffer out,final int byteLimit) throws CodecException
	{
		if (byteLimit < 0) Assert.checkSoft(false, "prirono.http.HttpMessageReader.java(HttpMessageReader.java:145)");
		final int output;
		switch (state)
		{
			case 0://No header yet
				output = 0;
				break;
			case 1: // Body until the end of the data
				output = out.copyInto(buffer, byteLimit);
				break;
			case 2:	// First chunk about to be read
				state = 3;
				// Fall thru
			case 3:	//Chunk in progress
			{
				output = bodyReader.readChunkData(out, byteLimit, message);
				// -1 from the chunk reader ends the body and returns to header reading.
				if (output==-1)
				{
					state=0;
				}
			}
			break;
			case 4:	{
				// Returns -1 once at the end of a known-length body and resets for the next
				// message.
				if (contentLength == bodyRead)
				{
					output=-1;
					bodyRead = 0;
					state = 0;
				}
				else
				{
					// Example: contentLength 100, bodyRead 90 and byteLimit 50 read 10 bytes.
					final int toRead = (int)Math.min(contentLength-bodyRead, byteLimit);
					output = out.copyInto(buffer,toRead);
					bodyRead += output;
				}
			}break;
			default:
			output = 0;
		}
		return output;
	}

	public int getState()
	{
		return state;
	}
	

}
