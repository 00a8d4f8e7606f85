package prirono;

import java.io.IOException;

import prirono.io.AbstractTextAppender;
import prirono.io.AttributeParser;
import java.io.InputStream;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.io.InputSource;
import prirono.io.OctoBuffer;
import prirono.io.ReadableBuffer;
import prirono.io.Utf8Appender;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectHashMap;

public abstract class HttpHeaders {
	
	/**
	 * parseHeaderLines throws once its line counter passes MAX_LINES + 1.
	 */
	static final int MAX_LINES = 128;
	/**
	 * readLine throws once a single line grows past this many characters without a newline.
	 */
	static final int MAX_HEADER_BYTES = 8192;
	
	/**
	 * Keys are HttpHeaderName objects and values are trimmed strings; repeated headers share one
	 * entry.
	 */
	protected final ObjectHashMap headers;
	
	protected final ObjectHashMap pragmas;
	
	/**
	 * The body's readFlag() is used as its byte length throughout.
	 */
	protected ReadableBuffer body = null;
	
	
	protected HttpHeaders() {
		super();
		
		headers  = new ObjectHashMap(7);
		pragmas  = new ObjectHashMap(7);
	}
	

	public abstract String getStartLine();
	
	abstract protected void writeStartLine(AbstractTextAppender buffer) ;


	/*=============================== Read =======================================*/

	/**
	 * Parses a comma separated list of pragmas and pragma assignments.
	 */
	public final void parseParameters(String paramaterList) {
		
		int offset = 0;
		
		while(offset < paramaterList.length()) {
			
			int nextOffset = paramaterList.indexOf(',', offset);
			
			if(nextOffset < 0) {
				nextOffset = paramaterList.length();
			}
			//Look for the next assignement in the interval [offset; nextOffet]
			int assignPos = paramaterList.indexOf('=', offset);
			
			//no paramaters or assignement is beyond the next ',' Its a pragma
			if(assignPos < 0 || nextOffset < assignPos) {
				//No more assignments 
				String value = paramaterList.substring(offset, nextOffset);
				
				addPragma(value);
			}
			else {
				// check if comma is inside a quote
				int quoteStart = paramaterList.indexOf('"', assignPos);
				if (quoteStart >= 0 && (quoteStart < nextOffset))  {
					int quoteEnd = paramaterList.indexOf('"', quoteStart+1);
					// Without a closing quote the segment still ends at the first comma.
					if (quoteEnd >= 0 ) {
						nextOffset = paramaterList.indexOf(',', quoteEnd+1);
						if(nextOffset < 0) {
							nextOffset = paramaterList.length();
						}
					}
				}
				
				String paramName = paramaterList.substring(offset, assignPos);
				String value     = paramaterList.substring(assignPos+1, nextOffset);
				setPragma(paramName, value);
			}
			offset= nextOffset + 1;
		} 
	}
	
	/**
	 * Reads header lines up to the empty line, joining continuation lines.
	 */
	private void parseHeaderLines(InputStream reader, CharBuilder cb, int lineCount) throws IOException, CodecFailure {
		
		// Returned lines keep their terminator, so a blank line of only CRLF or LF has length 2 or
		// less and ends the header block.
		String newLine=readLine(reader, cb);
		boolean isError = false;
		
		while(newLine.length() > 2) {
			
			String line=newLine;
			
			newLine=readLine(reader, cb);
			// readLine always returns at least the newline, so charAt(0) has a character to read;
			// folded lines are trimmed and joined with one space.
			while(newLine.charAt(0) == ' ' || newLine.charAt(0) == '\t'){
				line = line.trim() + " " + newLine.trim();
				newLine=readLine(reader, cb);
			}
			
			int dropPos = line.indexOf(':');
			
			// A line without a colon is logged and skipped, and the whole header is dumped after
			// the loop.
			if(dropPos < 0) {
				isError = true;
				EngineLog.logInfo("Dropping strange http line " + lineCount + ": " + line, 12, "HttpHeader");
			}
			else {
				String name = line.substring(0, dropPos).trim();
				
				String content = line.substring(dropPos + 1).trim();
				addHeader(HttpHeaderName.parse(name),content);
			}

			// Counting starts at 1 for trailers and at 2 after a start line.
			lineCount++;
			if(lineCount > MAX_LINES + 1) {
				
				throw new CodecFailure("Too many lines in the http header.");
			}
		}
		if(isError) {
			EngineLog.logInfo("An error was seen; the modified http header (Note: The first line is a default value):\n" + this, 12,
					     "HttpHeader");
		}
	}

	
	/**
	 * Each byte is cast straight to a char, so there is no multi-byte decoding; the returned line
	 * includes any CR and the LF. End of stream always throws, even with a partial line, and the
	 * length limit is checked after each append.
	 */
	protected static String readLine(InputStream reader, CharBuilder cb) throws IOException, CodecFailure {
		
		int ret = 0;
		
		cb.clear();
		
		while(true) {
			ret = reader.read();
			if(ret < 0) {
				if(cb.length() != 0) {
					
					EngineLog.logInfo("Reading next http line failed after " + cb.length()+ " bytes: [\n" + cb + "]", 138, "HttpHeader");
				}
				else {
					
					EngineLog.logInfo("Stream closed before reading any bytes of http header", 12 , "HttpHeader");
				}
				
				throw new CodecFailure("EOF reached: not a full http line.");
			}
			
			cb.appendCharRaw((char)ret);
            if(ret == '\n') {
                return  cb.toString();
            }
			
			if(cb.length() > MAX_HEADER_BYTES) {
				throw new CodecFailure("Http line is longer than allowed (" + MAX_HEADER_BYTES+ " bytes): " + cb);
			}
		}
	}
	
	/**
	 * Parses trailer header lines from the source.
	 */
	public final  void parseTrailers(InputSource source) {
		
		// Failures are only logged; headers parsed before the failure stay in the maps.
		CharBuilder cb = new CharBuilder(64);
		try {
			InputStream stream = source.asInputStream();
			parseHeaderLines(stream, cb, 1);
		} 
		
		catch (CodecFailure http) {
			EngineLog.logInfo("Error parsing HTTP trailers", 12, "HttpHeader");
		} 
		catch (IOException io) {
			EngineLog.logInfo("Error parsing HTTP trailers", 12, "HttpHeader");
		}
	}

	
	
	
	/*=============================== Write ==========================================*/

	public final void writeTo(OctoBuffer buffer) {

		int approxSize = 120 + pragmas.size() * 20 +  headers.size()* (10+20) + getBodyLength();
		buffer.ensureCapacity(approxSize);
		
		Utf8Appender appender = new Utf8Appender(buffer);
		
		writeHeadersTo(appender);

		// With no body or a body already read to its end, only the header block is written.
		if (body == null || body.isAtEnd()) {
			return;
		}
		/**
		 * A chunked body is written as a single chunk followed by the terminating chunk.
		 */
		if (isChunked()) {
			
			// The chunk size is hex, so a 300-byte body gives 12c; the trailing 0 chunk and blank
			// line close the message.
			buffer.writeString(Integer.toHexString(body.readFlag()));
			buffer.writeCrLf();
			buffer.writeObject(body);
			buffer.writeCrLf();
			buffer.writeString("0");
			buffer.writeCrLf();
			buffer.writeCrLf();
		} else {
			buffer.writeObject(body);
		}

	}

	public final void setHeader(HttpHeaderName headerName, String value) {
		
		if(value == null) {
			Assert.checkSoft(false, "prirono.http.HttpHeader.java(HttpHeader.java:354)");
		}
		if(HttpHeaderName.PRAGMA.sameName(headerName)) {
			parseParameters(value);
		}
		else {
			headers.put(headerName, value.trim());
		}
	}
	
	public final void addHeader(HttpHeaderName headerName, String value) {
		
		if(HttpHeaderName.PRAGMA.sameName(headerName)) {
			parseParameters(value);
		}
		else if(HttpHeaderName.HOST.sameName(headerName)) {
			// Host is routed to setTrailerHeader, so a repeated Host replaces the earlier value
			// instead of being joined.
			setTrailerHeader(value);
		}
		else {
			// Repeated headers are joined with ','
			Object oldValue = headers.get(headerName);

			if(oldValue ==null) {
				headers.put(headerName, value.trim());
			}
			else {
				// Example: adding a then b under one name stores a,b.
				headers.put(headerName,new StringBuilder(String.valueOf(oldValue)).append(",").append(value.trim()).toString());
			}
		}
	}
	
	public final void addPragma(String value) {
		
			
		pragmas.put(value.trim(), null);
	}
	
	/**
	 * Only an exact, case-insensitive chunked counts; a list such as gzip, chunked does not.
	 */
	public final boolean isChunked() {
		
		String encoding = getHeader(HttpHeaderName.TRANSFER_ENCODING);
		
		return encoding != null && encoding.equalsIgnoreCase("chunked");
	}

	public final String getHeader(HttpHeaderName sh) {
		
		if(sh.sameName(HttpHeaderName.PRAGMA)) {
			return formatPragmas();
		}
		
		return (String)headers.get(sh);
	}

	public final String removeHeader(HttpHeaderName headerName) {
		
		if(headerName.sameName(HttpHeaderName.PRAGMA)) {
			
			return takePragmas();
		}
			
		return (String)headers.remove(headerName);
	}

	public final void setPragma(String key, String value) {
		
		if (key == null || value == null) {
			Assert.check(false, "SetPragmaOption got nullpointer arguments.");
		}
		pragmas.put(key.trim(), value.trim());
	}

	public final byte[] toBytes() {
		return toWriteBuffer().toByteArray();
	}
	
	public final void setTrailerHeader(String value) {

		headers.put(HttpHeaderName.HOST,value.trim());
	}

	public final String formatPragmas() {
		
		CharBuilder cb = new CharBuilder(pragmas.size()*15);
		
		EntryIterator iterator = pragmas.entryIterator();
		
		while(iterator.hasNext()) {
			
			String key = (String)iterator.nextKey();
			String value = (String)iterator.currentValue();
			if(value !=null) {
				cb.appendString(key).appendChar('=').appendString(value);
			}
			else {
				cb.appendString(key);
			}
			if(iterator.hasNext()) {
				cb.appendString(", ");
			}
		}
		
		return cb.toString();
	}
	
	/**
	 * Returns the pragmas as text and clears them.
	 */
	public final String takePragmas() {
		
		String ret = formatPragmas();
		
		pragmas.clear();
		
		return ret;
	}
	
	public final int getBodyLength() {
		
		return body==null?0:body.readFlag();
	}
	
	/**
	 * Returns -1 when the length is unknown or invalid, except that an RTSP start line without the
	 * header means 0.
	 */
	public final long getContentLength() {
		
		long value=0;
		String header = getHeader(HttpHeaderName.CONTENT_LENGTH);
		
		if(header == null) {
			if ((getStartLine()!=null)
					&&(getStartLine().startsWith("RTSP/"))) {
				return 0;
			}
			return -1;
		}
		try {
			value= AttributeParser.parseLong(header);
		}
		catch (CodecException e) {
			CodecException ce = e;
			// Accept a comma separated list if its non-zero values agree
			if (header.indexOf(',')>=0) {
				String split[] = CharsetCodec.split(header, ',', false);
				if (split.length>0) {
					try {
						value = AttributeParser.parseLong(split[0]);
						for (int i=1; i<split.length; i++) {
							long tmp = AttributeParser.parseLong(split[i]);
							if ((value!=tmp) && (tmp!=0)) {
								if (value==0) {
									value = tmp;
								}
								else {
								EngineLog.logInfo("Content-Length not valid: '"+header+"'. Multple different values\n" +this, 5, "HttpHeader");
								return -1;
								}
							}
						}
						EngineLog.logInfo("Content-Length not valid: '"+header+"'. Returns the value before ','\n" +this, 12, "HttpHeader");
						return value;
					}
					catch (CodecException e1) {
						ce = e1;
					}
				}
			}
			// Reached when the header has no comma or one of its parts fails to parse.
			EngineLog.log(ce, "Content-Length not valid: '"+header+"'. Returns -1.\n" +this, 5, "HttpHeader");
			value = -1;
		}
		return value;
	}

	public final void writeHeadersTo(AbstractTextAppender buffer) {

		writeStartLine(buffer);

		EntryIterator iterator = headers.entryIterator();

		while (iterator.hasNext()) {

			HttpHeaderName keyString   = (HttpHeaderName)iterator.nextKey();

			// A stored Content-Length is not copied verbatim; contentLengthLine decides it and may
			// write nothing.
			if(HttpHeaderName.CONTENT_LENGTH.sameName(keyString)) {

				buffer.appendString(contentLengthLine());
				continue;
			}

			String valueData = (String)iterator.currentValue();

			buffer.appendString(keyString.name).appendString(": ").appendString(valueData)
			.appendString("\r\n");

		}

		// Without a stored header the length is derived from the body.
		if(getHeader(HttpHeaderName.CONTENT_LENGTH) == null) {
			buffer.appendString(contentLengthLine());
		}

		iterator = pragmas.entryIterator();

		while (iterator.hasNext()) {

			String pragmaName = (String)iterator.nextKey();
			String pragmaVal = (String)iterator.currentValue();

			if (pragmaVal != null) {
				buffer.appendString("Pragma: ").appendString(pragmaName)
						.appendChar('=').appendString(pragmaVal).appendString("\r\n");
			} else {
				buffer.appendString("Pragma: ").appendString(pragmaName).appendString(
						"\r\n");
			}
		}

		buffer.appendString("\r\n");

	}


	/**
	 * Spot the implicitly used content length header when a body stream is attached
	 * @return
	 */
	protected final  String contentLengthLine() {

		// Gives the empty string when the message is chunked, when there is neither header nor
		// body, or when the stored value is unparseable or negative. A stored 42 yields
		// Content-Length: 42 with CRLF, using the stored text; with no header and a 300-byte body
		// it yields 300.
		String headerVal = "";

		if(isChunked()) {
			/*
          When a message-body is included with a message, the
          transfer-length of that body is determined by one of the following
          (in order of precedence):
			Chunked encoding
			has precedence over contentlength. It would be strange to have both
			 */
			return headerVal;
		}

		String cl = getHeader(HttpHeaderName.CONTENT_LENGTH);
		if(cl == null) {

			if(body == null) {
				return "";
			}
			
			headerVal = "Content-Length: " +  body.readFlag()+"\r\n";
			

		} else {

			long length;

			try {

				length = Long.parseLong(cl);

			}
			catch (NumberFormatException nfe) {

				EngineLog.logInfo("Content-Length could not parse '" + cl + "', setting it to -1",
						12, "HttpHeader");
				length = -1;
			}

			if(length < 0) {
				EngineLog.logInfo("Content-Length is < 0, setting it to nothing.", 15, "HttpHeader");
				return "";
			}

			headerVal = "Content-Length: " + cl + "\r\n";							
		}

		return headerVal;
	}

	public final OctoBuffer toWriteBuffer() {
		
		// Uses the same estimate as writeTo, which then ensures capacity again.
		OctoBuffer ret = new OctoBuffer(120 + pragmas.size() * 20 +  headers.size()* (10+20) + getBodyLength());

		writeTo(ret);
		return ret;
	}
	
	
	public final void setContentLength(long contentLength) {
		
		// A negative length removes the header instead of storing it.
		if(contentLength<0) {
			removeHeader(HttpHeaderName.CONTENT_LENGTH);
		}
		else {
			setHeader(HttpHeaderName.CONTENT_LENGTH, String.valueOf(contentLength));
		}
	}

	protected final String readStartLine(InputStream reader) throws IOException, CodecFailure {
		
		CharBuilder cb = new CharBuilder(64);
		String ret;

		// Blank lines before the start line are skipped, and the header lines that follow are
		// counted from 2.
		do {
		 ret = readLine(reader, cb);
		}
		while (ret.trim().length() == 0);
		
		parseHeaderLines(reader, cb, 2);
		
		return ret;
	}
	
	/**
	 * Returns the value of the CONTENT_TYPE header.
	 */
	
	public final String getSessionHeader() {
		
		return getHeader(HttpHeaderName.CONTENT_TYPE);
	}
	
	 /**
	  * Returns the header text followed by the body size, if any.
	  * @see java.lang.Object#toString()
	  */
     @Override
	 public final String  toString() {

    	 
    	 
	      // The body bytes are never written here, only a note of their count.
	      CharBuilder cb = new CharBuilder(120 + pragmas.size() * 20 +  headers.size()* (10+20));
	      writeHeadersTo(cb);
	      
	      if(getBodyLength() > 0) {
	          cb.appendString( "+ Data: " + getBodyLength()+ " bytes.");
	      }
	      return cb.toString();
	 }
}
