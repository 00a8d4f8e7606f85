/*
 * Maps a download's body stream straight onto Java objects with one Jackson ObjectMapper, without
 * buffering or logging the body. The DownloadResult methods use the target class when given,
 * otherwise a TypeReference stored under TYPE_REFERENCE, and record failures as CLIENT_ERROR plus
 * cause on the result's event. A third overload parses a bare stream into a new
 * CommunicationEvent. getMapper hands out the same mapper, so changes made to it apply to every
 * later parse.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * A parser using Jackson parsing.
 *
 */
public class JacksonParser implements KwDataParser
{

	public static final String TYPE_REFERENCE = "Type reference";
	/**
	 * Created once per parser and reused by every parse call.
	 */
	private ObjectMapper mapper;
	private static final String COULD_NOT_PARSE = "Could not parse";
	
	public JacksonParser()
	{
		mapper = new ObjectMapper();
	}

	public void setContentEncoding (String contentEncoding) {}
	@Override
	public void parseData(DownloadResult result)
	{

		// The request's configured class may be null, which routes parsing to the type reference.
		parseData(result, result.getParams().getTargetClass());
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> targetClass)
	{
		InputStream dataInputStream = result.getDataInputStream();
		
		CommunicationEvent resultEvent = result.getResultEvent();
		if (targetClass != null) {
			//we already have a class, so we can simply parse it and return
			try {
				// Success only sets the result; the status keeps the event's current value, which
				// is CLIENT_ERROR for an event that was never given another status.
				resultEvent.setResult(mapper.readValue(dataInputStream, targetClass));
				return;
			} catch (JsonProcessingException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
				return;
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
				return;
			} catch (IllegalStateException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
				return;
			}
		} else {
			// Same key string as DebuggableJacksonParser, so both parsers read the same request
			// parameter.
			Object typeReference = result.getParams().getParameter(TYPE_REFERENCE);
			//we do not have the wished class, so lets try to get a type reference
			if (typeReference  != null) {
				try {
					// The parameter must hold a Jackson TypeReference, because it is cast without
					// a check.
					Object data = mapper.readValue(dataInputStream, (TypeReference<?>) typeReference);
					result.getResultEvent().setResult(data);
					return;
				} catch (JsonProcessingException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
					return;
				} catch (IOException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
					return;
				} catch (IllegalStateException e) {
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
					resultEvent.setErrorCause(e);
					DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
					return;
				}
			} else {
				// Only the status is set here; the event gets no error cause.
				DebugingUtils.log(getClass().getSimpleName(), "No class and not type reference supplied");
				result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			}
		}
	}

	/**
	 * Parse the data directly, using the mapper
	 * @param dataStream
	 * @param targetClass
	 * @return
	 */
	public CommunicationEvent parseData(InputStream dataStream, Class<? extends Object> targetClass)
	{
		// A new event starts at CLIENT_ERROR, so even a successful parse returns that status
		// unless the caller changes it, and a null class returns the event with no result.
		CommunicationEvent result = new CommunicationEvent();
		if (targetClass != null) {
			//we already have a class, so we can simply parse it and return
			try {
				result.setResult(mapper.readValue(dataStream, targetClass));
			} catch (JsonProcessingException e) {
				result.setStatus(CommunicationEvent.CLIENT_ERROR);
				result.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IOException e) {
				result.setStatus(CommunicationEvent.CLIENT_ERROR);
				result.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				result.setStatus(CommunicationEvent.CLIENT_ERROR);
				result.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			}
		}

		return result;
	}

	/**
	 * @return the mapper
	 */
	public ObjectMapper getMapper()
	{
		return mapper;
	}


}
