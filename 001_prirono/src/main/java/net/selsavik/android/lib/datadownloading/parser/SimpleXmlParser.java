/*
 * Reads a download result's body into text, undoing raw deflate or gzip encoding when needed, and
 * maps that text onto a given class with the Simple XML Persister. The one-argument parseData
 * takes the target class from the result's parameters and delegates to the two-argument version.
 * The contentEncoding field decides whether deflate decoding is used; it is set through
 * setContentEncoding or setDeflate. Both the parsed object and any failure are recorded on the
 * result's CommunicationEvent.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlParser implements KwDataParser {

	private static final String UTF8 = "utf-8";
	/**
	 * Only the exact value "deflate" changes decoding; any other value, including null, takes the
	 * gzip-or-plain path.
	 */
	protected String contentEncoding;

	public boolean isDeflate() {
		return "deflate".equals(contentEncoding);
	}

	public void setDeflate(boolean deflate) {
		setContentEncoding(deflate ? "deflate" : null);
	}

	@Override
	public void parseData(DownloadResult result) {
		parseData(result, result.getParams().getTargetClass());
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> type) {
		InputStream dataInputStream = result.getDataInputStream();
		String text = null;
		CommunicationEvent resultEvent = result.getResultEvent();

		try {
			// For URLs containing "livetip" nothing is decoded here, so text stays null and the
			// Persister later reads the raw stream directly.
			if (!result.getParams().getUrl().contains("livetip")) {
				if (isDeflate()) {
					// The true flag makes the Inflater expect raw deflate data with no zlib header
					// or checksum.
					InflaterInputStream inflaterInputStream = new InflaterInputStream(dataInputStream, new Inflater(true));
					text = IOUtils.toString(inflaterInputStream, UTF8);
				} else {
					// read once, so the gzip check does not consume the start of plain XML
					byte[] data = IOUtils.toByteArray(dataInputStream);
					try { // XML may be gzipped
						text = IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(data)), UTF8);
					} catch (IOException ioex) {
						// not gzipped, read the data as it is
						text = new String(data, UTF8);
					}
				}
			}
		} catch (IOException ex) {
			DebugingUtils.e(getClass().getSimpleName(), "Can not read stream to string", ex);
		}
		try {
			// Text takes precedence. The stream is handed to the Persister only when no text was
			// produced, which happens for livetip URLs or when reading failed.
			Serializer serializer = new Persister(new AnnotationStrategy());
			Object toBeParsed;
			if (text != null) {
				toBeParsed = serializer.read(type, text);
			} else {
				toBeParsed = serializer.read(type, dataInputStream);
			}
			resultEvent.setResult(toBeParsed);
		} catch (Exception ex) {
			DebugingUtils.e("Downloading: ", "Exception " + ex.getMessage(), ex);
			// Any exception from the Persister, such as a malformed document, leaves the result
			// unset. The cause and status 499 are recorded instead.
			resultEvent.setErrorCause(ex);
			DebugingUtils.e("Downloading: ", "Simple Xml Parser was not successful parsing");
			// set status code so that we get this back on the other side of downloading
			resultEvent.setStatus(499);
		}

	}

	@Deprecated
	private boolean shouldUseDeflate(DownloadResult result) {
		return (result.getParams().getUrl().contains("general_info") || result.getParams().getUrl().contains(
				"livetip"));
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

}
