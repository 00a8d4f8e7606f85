/*
 * Carries one download through its phases: the request parameters, the HTTP response or
 * connection, the body stream, a result CommunicationEvent that parsers fill in, and retry timing.
 * The earliest retry time is derived from the back-off only when setBackOff is called, so the two
 * stay in step only through that setter.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.io.InputStream;
import java.net.HttpURLConnection;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

import org.apache.http.HttpResponse;

/**
 * Represents a download response.
 * Contains the HTTP response, the {@link DownloadParameters} used for the request
 * and the actual data download result available as {@link InputStream}.
 *
 */
public class DownloadResult
{

    private DownloadParameters  params;
    private HttpResponse        response;
    private InputStream         dataInputStream;
    private long                earliestRetry;
    /**
     * Starts at BACKOFF_DEFAULT, but earliestRetry stays 0 until setBackOff is called.
     */
    private long                backOff         = BACKOFF_DEFAULT;
    private CommunicationEvent  resultEvent     = new CommunicationEvent();

    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final int    BACKOFF_DEFAULT = 2 * 60 * 1000;
    private HttpURLConnection connection;
    private String contentEncoding;

    /**
     * Initialize with the parameters used for the request.
     *
     * @param params
     */
    public DownloadResult(DownloadParameters params)
    {
        this.params = params;
    }
    
    /**
     * Create a copy of the given result.
     * @param origin
     */
    public DownloadResult (DownloadResult origin) {
        // The copy holds the same connection, stream, response and result event objects as the
        // origin, so reading the stream or changing the event through one shows in the other. Only
        // the parameters go through the DownloadParameters copy constructor, and contentEncoding
        // stays null in the copy.
        backOff = origin.backOff;
        connection = origin.connection;
        dataInputStream = origin.dataInputStream;
        earliestRetry = origin.earliestRetry;
        params = new DownloadParameters(origin.params);
        response = origin.response;
        resultEvent = origin.resultEvent;
    }

    public long getBackOff()
    {
        return backOff;
    }

    public HttpURLConnection getConnection()
    {
        return connection;
    }

    public InputStream getDataInputStream()
    {
        return dataInputStream;
    }

    public long getEarliestRetry()
    {
        return earliestRetry;
    }

    public DownloadParameters getParams()
    {
        return params;
    }

    public HttpResponse getResponse()
    {
        return response;
    }

    public CommunicationEvent getResultEvent()
    {
        return resultEvent;
    }

    public void setBackOff(long backOff)
    {
        // A back-off of 120000 set at wall-clock time t gives an earliest retry of t + 120000 ms.
        this.earliestRetry = System.currentTimeMillis() + backOff;
        this.backOff = backOff;
    }

    public void setConnection(HttpURLConnection connection)
    {
        this.connection = connection;
    }

    public void setDataInputStream(InputStream dataInputStream)
    {
        this.dataInputStream = dataInputStream;
    }


    public void setParams(DownloadParameters params)
    {
        this.params = params;
    }

    public void setResponse(HttpResponse response)
    {
        this.response = response;
    }

    public void setResultEvent(CommunicationEvent resultEvent)
    {
        this.resultEvent = resultEvent;
    }

    /**
     * Set the content encoding on the response.
     * @param contentEncoding
     */
    public void setContentEncoding(String contentEncoding)
    {
        this.contentEncoding = contentEncoding;
    }
    
    public String getContentEncoding()
    {
        return contentEncoding;
    }
    

}
