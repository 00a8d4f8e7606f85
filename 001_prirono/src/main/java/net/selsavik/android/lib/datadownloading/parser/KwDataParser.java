package net.selsavik.android.lib.datadownloading.parser;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.utils.hashing.Hasher;

import org.apache.commons.io.IOUtils;

/**
 * Used to parse data from the downloading process and write it into the
 * DownloadResult object.
 * <p>
 * During a download process there could be several classes that parse the
 * result, depending of the data quality (MIME-type). The question is often what
 * kind of parser should be used for the type. These questions can be answered
 * using the tools of the {@link ParserUtils}.
 *
 */
public interface KwDataParser
{

    /**
     * Use the {@link DownloadResult}'s {@link Class} object when parsing the results.
     *
     * @param result
     */
    public void parseData(DownloadResult result);

    /**
     * Use the class object to directly parse the result.
     *
     * @param result
     * @param classObject
     */
    public void parseData(DownloadResult result, Class<? extends Object> classObject);
    
    /**
     * Downloading found answers in different formats, like JSON or Bitmap. In
     * order to parse these data with the correct parser, these utils
     * may be helpful. Just pass the parser map and the current download result
     * (phase).
     */
    static class ParserUtils
    {

        /**
         * Used as a key in the request parameters, not read from the response headers here.
         */
        public static final String CONTENT_TYPE = "Content-Type";
        private static final String COULD_NOT_FIND_PARSER = "Could not find parser for ";

        /**
         * Parses the error object from the {@link InputStream} using the
         * {@link KwDataParser} found for the parameters.
         * If no parser is found for the response given by the reply or the url,
         * the downloading phase is set to fail.
         *
         * @param result
         * @return the input result
         */
        public static DownloadResult parseErrorObjectFromStream(DownloadResult result)
        {
            DownloadParameters params = result.getParams();

            // read a parser from the parser map
            KwDataParser parser = getParser(params);

            if (parser == null) {
                noParserFound(result, params);
            } else {

                Class<? extends Object> errorClass = params.getErrorClass();

                // pass the parser to the result, try actual parsing
                if (errorClass != null) {
                    // save the status and error cause, parsing may
                    // overwrite them
                    int status = result.getResultEvent().getStatus();
                    Throwable cause = result.getResultEvent().getErrorCause();

                    // now parse the error object
                    parser.parseData(result, errorClass);

                    // set back the values
                    result.getResultEvent().setStatus(status);
                    result.getResultEvent().setErrorCause(cause);

                    // printf to logcat
                    Object evtResult = result.getResultEvent().getResult();
                    if (evtResult != null && evtResult instanceof ApiAnswer) {
                        ApiAnswer answer = (ApiAnswer) evtResult;
                        String msg = answer.getMessage();
                        DebugingUtils.log(KwDataParser.class.getSimpleName(), "Error is " + msg);
                    }
                    
                }

            }

            IOUtils.closeQuietly(result.getDataInputStream());

            return result;
        }

        /**
         * Parses the {@link InputStream} using the {@link KwDataParser} found
         * for the parameters.
         * If no parser is found for the response given by the reply or the url,
         * the downloading phase is set to fail.
         *
         * @param result
         * @return the input result
         */
        public static DownloadResult parseObjectFromStream(DownloadResult result)
        {
            DownloadParameters params = result.getParams();
            int status = result.getResultEvent().getStatus();
            if ((status == CommunicationEvent.STATUS_OK)
                    || (status == CommunicationEvent.CACHED)
                    || (status == CommunicationEvent.CLIENT_NOT_ACCEPTABLE)) {

                // read a parser from the parser map
                KwDataParser parser = getParser(params);

                if (parser == null) {
                    noParserFound(result, params);
                } else {
                    handleParsing(result, params, parser);
                }
                IOUtils.closeQuietly(result.getDataInputStream());
            }

            return result;
        }

        /**
         * Uses the response stream, or the first entry of the cache snapshot if there is none.
         * Without either, the event fails with 499.
         */
        private static void handleParsing(DownloadResult result, DownloadParameters params,
                KwDataParser parser)
        {
            // get the input stream, either from the reply or from the
            // cache
            InputStream inputStream = null;
            DiskLruCache.Snapshot snapshot = null;

            // the reply did not return input data, check the cache
            if (result.getDataInputStream() == null) {

                snapshot = params.getFileCache().getCachedFileStream(params);

                if (snapshot != null) {
                    inputStream = snapshot.getInputStream(0);
                }

                if (inputStream == null) {
                    result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
                    DebugingUtils.e("Downloading: ", "No input stream to parse data from");
                } else {
                    result.setDataInputStream(inputStream);
                }
            }

            // pass the parser to the result, try actual parsing
            if (result.getDataInputStream() != null) {
                parser.parseData(result);
            }

            // if parsing failed, delete the cached file, it might
            // be corrupted
            if (result.getResultEvent().getStatus() == CommunicationEvent.CLIENT_ERROR) {
                params.getFileCache().remove(params);
            }

            // Closes the snapshot and the cache stream; a response stream is left for the caller
            // to close.
            IOUtils.closeQuietly(snapshot);
            IOUtils.closeQuietly(inputStream);
        }

        private static void noParserFound(DownloadResult result,
                DownloadParameters params)
        {
            result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);

            String url = params.getUrl();
            String message = COULD_NOT_FIND_PARSER + url;
            DebugingUtils.debug("Downloading: ", message, new IllegalStateException(message));
        }

        /**
         * @param params
         * @return the parser that fits the parameters or null if none was found.
         */
        private static KwDataParser getParser(DownloadParameters params)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, KwDataParser> parserMap = ((HashMap<String, KwDataParser>) params
                    .getParserMap());
            KwDataParser parser = null;
            if (parserMap == null) {
                parser = null;
            } else {

                // check Content-Type header
                Object obj = params.getParameter(CONTENT_TYPE);
                String contentType = null;

                if (obj != null) {
                    // The parameter must be a String; another type throws a ClassCastException.
                    contentType = (String) obj;

                    if (!StringUtils.isEmpty(contentType)) {
                        parser = parserMap.get(contentType);

                        if (parser != null) {
                            return parser;
                        }
                    }

                }

                // check the extension of the url (the unique identifier is a plain hash)
                String url = params.getUrl();
                String fileNameOfUri = Hasher.fileNameOf(url);
                parser = parserMap.get(fileNameOfUri);

            }
            return parser;
        }
    };

}
