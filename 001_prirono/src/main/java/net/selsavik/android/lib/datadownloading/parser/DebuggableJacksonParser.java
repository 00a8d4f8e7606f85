/*
 * Reads a download's whole body into a string, logs it at a chosen verbosity, then maps it with
 * Jackson onto a target class or, when no class is given, onto a TypeReference stored in the
 * request parameters. The verbosity is the parser's own level unless the request carries a
 * DebugLevel under DEBUG_LEVEL_KEY. Failures are recorded on the result's CommunicationEvent as
 * CLIENT_ERROR with their cause instead of being thrown. A successful parse stores the mapped
 * object as that event's result without changing its status.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.http.Header;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * A parser using Jackson parsing.
 *
 */
public class DebuggableJacksonParser implements KwDataParser
{

	private ObjectMapper mapper;

	public static final String TYPE_REFERENCE = "Type reference";
	public static final String DEBUG_LEVEL_KEY = "debug level";
	private String mLogTag = getClass().getSimpleName();
	/**
	 * Defaults to FULL, so a parser built without a level logs the status line, the body and the
	 * headers.
	 */
	private DebugLevel mDebugLevel = DebugLevel.FULL;
	private static final String COULD_NOT_PARSE = "Could not parse";

	public void setContentEncoding (String contentEncoding) {}
	
	/**
	 * Levels are compared by ordinal, so each level includes the logging of every lower one;
	 * reordering the constants changes what gets logged.
	 */
	public static enum DebugLevel {NONE, MINIMAL, MEDIUM, FULL}

	public DebuggableJacksonParser()
	{
		mapper = new ObjectMapper();
	}

	public DebuggableJacksonParser(String logTag)
	{
		this();
		mLogTag = logTag;
	}
	public DebuggableJacksonParser(String logTag, DebugLevel debugLevel)
	{
		this(logTag);
		mDebugLevel = debugLevel;
	}

	public DebuggableJacksonParser(DebugLevel debugLevel)
	{
		this();
		mDebugLevel = debugLevel;
	}

	@Override
	public void parseData(DownloadResult result)
	{
		// Uses the class configured in the request parameters, which may be null and then leads to
		// the type reference path.
		parseData (result, result.getParams().getTargetClass());
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> targetClass)
	{
		
		// A level set on the request overrides the parser's level; a value of any other type is
		// ignored.
		Object obj = result.getParams().getParameter(DEBUG_LEVEL_KEY); 
		DebugLevel debugLevel = mDebugLevel;
		if (obj instanceof DebugLevel) {
			debugLevel = (DebugLevel) obj;
		}
		
		InputStream dataInputStream = result.getDataInputStream();
		
		// MINIMAL and above log the status line and URL, which requires a non-null response on the
		// result.
		if (debugLevel.compareTo(DebugLevel.MINIMAL) >= 0) {
			DebugingUtils.log(mLogTag, result.getResponse().getStatusLine() + " | " + result.getParams().getUrl());
		}
		
		String response;
		try {
			response = captureResponse(dataInputStream);
		} catch (IllegalStateException e) {
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			result.getResultEvent().setErrorCause(e);
			response = null;
		}
		if (StringUtils.isEmpty(response)) {
			DebugingUtils.log(mLogTag, "Empty response body");
		} else {
			// MEDIUM and above write the full body to the log.
			if (debugLevel.compareTo(DebugLevel.MEDIUM) >= 0) {
				DebugingUtils.log(mLogTag, response);
			}
	
			parseDataActual (result, targetClass, response);
			
		}
		

		// Headers are logged only at FULL.
		if (debugLevel == DebugLevel.FULL) {
			Header[] headers = result.getResponse().getAllHeaders();
			debugHeaders (headers);
		}
	}
	
	/**
	 * Line breaks are normalized to "\n". A read error throws an IllegalStateException wrapping it,
	 * and an empty result returns null.
	 */
	@SuppressWarnings("null")
	private String captureResponse (InputStream dataInputStream)
	{
	    StringBuilder sb = new StringBuilder();
	    
	    try {
            BufferedReader r =
            new BufferedReader(
                       new InputStreamReader(dataInputStream));

            String line;
            while ( (line = r.readLine()) != null) {
                // readLine drops the line terminator, so each line gets "\n" appended; a body
                // "a\r\nb" becomes "a\nb\n".
                sb.append(line + "\n");
            }
            r.close();
        } catch (IOException e) {
            DebugingUtils.log(mLogTag, "Empty response");
            throw new IllegalStateException(e);
        }
		return sb.length() > 0 ? sb.toString() : null;
	}
	private void debugHeaders(Header[] headers)
	{
		for (Header header: headers) {
			DebugingUtils.log(mLogTag, header.getName() + ": " + header.getValue());
		}
	}

	private void parseDataActual(
			DownloadResult result,
			Class<? extends Object> targetClass, String json)
	{
		Object data = null;
		CommunicationEvent resultEvent = result.getResultEvent();
		
		// A target class takes precedence over any stored type reference.
		if (targetClass != null) {
			//we already have a class, so we can simply parse it and return
			try {
				data = mapper.readValue(json, targetClass);
				resultEvent.setResult(data);
				return;
			} catch (JsonProcessingException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
				return;
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
				return;
			} catch (IllegalStateException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
				return;
			}
		} else {
			Object typeReference = result.getParams().getParameter(TYPE_REFERENCE);
			//we do not have the wished class, so lets try to get a type reference
			if (typeReference  != null) {
				try {
					// The request parameter must hold a Jackson TypeReference; the cast is
					// unchecked.
					data = mapper.readValue(json, (TypeReference<?>) typeReference);
					result.getResultEvent().setResult(data);
					return;
				} catch (JsonProcessingException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
					return;
				} catch (IOException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
					return;
				} catch (IllegalStateException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
					return;
				}
			} else {
				// Only the status is set here, so the event's error cause keeps whatever value it
				// had before.
				DebugingUtils.log(mLogTag, "No class and not type reference supplied");
				result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			}
		}
	}

}
