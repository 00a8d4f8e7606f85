package net.selsavik.android.lib.datadownloading.model;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Contains the result from the downloading process. It also stores the cause
 * for failure.
 *
 */
public class CommunicationEvent
{

    public static final int CLIENT_ERROR           = 499;
    public static final int STATUS_OK              = 200;
    public static final int HTTP_REDIRECT          = 307;
    public static final int CACHED                 = 304;
    public static final int CLIENT_NOT_ACCEPTABLE  = 406;

    private Object          result;
    private Throwable       errorCause;
    /**
     * A new event starts as a client error, so any path that never sets a status counts as failed.
     */
    private int             status                = CLIENT_ERROR;
    private HashMap<String, String> responseHeaders = new HashMap<String, String>();

    public CommunicationEvent()
    {}

    /**
     * A 304 event with no result; isUsable still rejects it because it also requires non-null
     * data.
     */
    public static CommunicationEvent createEmptyCachedResult() 
    {
        CommunicationEvent event = new CommunicationEvent();
        event.setStatus(CommunicationEvent.CACHED);
        return event;
    }
    
    public static CommunicationEvent createErrorEvent()
    {
        CommunicationEvent event = new CommunicationEvent();
        event.setResult(null);
        event.setStatus(CommunicationEvent.CLIENT_ERROR);
        return event;
    }

    /**
     * Usable means status 200 or 304 and a result that is non-null after sanitizing. A
     * SanitizableModel whose sanitize() returns false makes the event unusable, but the stored
     * result is not replaced.
     */
    public static boolean isUsable(CommunicationEvent event) 
    {
        boolean result = false;
        if ((event != null)) {
            int status = event.getStatus();
            boolean isCorrectStatus = (status == CommunicationEvent.STATUS_OK) ||
                    (status == CommunicationEvent.CACHED);
            if (isCorrectStatus)  {
                Object data = event.getResult();
                
                if (data instanceof SanitizableModel) {
                    data = SanitizableModel.sanitize(data);
                }
                
                //check if there is nothing in the event now
                if (data != null) {
                    result = true;
                }
                
            }
        }
        return result;
    }

    /**
     * Run a sanitizing process on the event's data component and return only if
     * the returned data is not null and castable to the given class.
     * 
     *
     * @param event
     * @param desiredClass
     * @return  true if the event's result is not null and castable to the given type.
     */
    public static boolean isUsable(CommunicationEvent event, Class<? extends Object> desiredClass)
    {
        // Checks the stored result, not the sanitized copy; isInstance is false for null, so a
        // null result is always rejected.
        return isUsable(event) && desiredClass.isInstance(event.getResult()); 
    }

    public Throwable getErrorCause()
    {
        return errorCause;
    }

    public Object getResult()
    {
        return result;
    }

    public int getStatus()
    {
        return status;
    }

    public void setErrorCause(Throwable errorCause)
    {
        this.errorCause = errorCause;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Returns the live map, so callers that change it change the event's headers.
     */
    public HashMap<String, String> getResponseHeaders()
    {
        return responseHeaders;
    }

    public void setResponseHeaders(HashMap<String, String> headers)
    {
        this.responseHeaders = headers;
    }

    /**
     * Adds to the existing map instead of replacing it; a repeated header name keeps only the last
     * value.
     */
    public void setResponseHeaders(Header[] headers)
    {
        if (headers != null) {
            for (Header header : headers) {
                responseHeaders.put(header.getName(), header.getValue());
            }
        }

    }

}
