/*
 * Holds a server answer that Jackson reads from JSON: an id taken from "_id", a message, a title
 * and an array of field validations, with unknown properties ignored. writeApiAnswer logs such an
 * answer when it is the result of a CommunicationEvent.
 */
package net.selsavik.android.lib.datadownloading.model;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Return data from the server in case of exceptions.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiAnswer
{

    public static final String SUCCESS      = "Api::Success";
    public static final int    SUCCESS_CODE = 200;

    @JsonProperty("_id")
    private String      id;
    @JsonProperty
    private String      message;
    @JsonProperty("title")
    private String      title;

    @JsonProperty("validations")
    private Validation[] validations;

    public static void writeApiAnswer(CommunicationEvent event)
    {
        if (event != null) {
            Object evtResult = event.getResult();
            // The instanceof test is also false for null, so events holding no result or another
            // type are skipped without logging.
            if (evtResult != null && evtResult instanceof ApiAnswer) {
                ApiAnswer answer = (ApiAnswer) evtResult;
                DebugingUtils.log(ApiAnswer.class.getSimpleName(), "Server returned Error Object: " + answer.toString());
            }
        }
    }

    public String getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        // Missing fields print as "null", so id "a1" with no title and message "m" gives "a1 null
        // m".
        return id + " " + title + " " + message;
    }

}
