/*
 * Downloads an image over HTTP on a background thread and puts it into an ImageView on the UI
 * thread. The URL passed to execute reaches loadBitmap through doInBackground. The decoded Bitmap,
 * or null on any failure, comes back to showBitmap through onPostExecute.
 */
package de.b.a.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.b.a.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
	
	private static final String TAG = BitmapLoadTask.class.getCanonicalName();
	/**
	 * Held weakly so the pending download does not keep the view alive; get() can return null by
	 * the time the result arrives.
	 */
	private final WeakReference<ImageView> imageViewRef;

	public BitmapLoadTask(ImageView imageView, Context context) {
		super();
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
	
	protected Bitmap loadBitmap(String... params) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		// Only the first argument is read, and it is read outside the try, so calling with no
		// argument throws instead of returning null.
		String url = params[0];
	    Bitmap bitmap = null;

        try {
			URL feedUrl = new URL(url);
			connection = (HttpURLConnection)feedUrl.openConnection();
			int responseCode = connection.getResponseCode();
			// Only an exact 200 leads to decoding; any other status, including other 2xx codes,
			// leaves the result null.
			if (responseCode == 200) {
				stream = connection.getInputStream();
                if (stream != null) {
                	// decodeStream returns null when the bytes are not a decodable image, so a 200
                	// with other content also ends as null.
                	bitmap = BitmapFactory.decodeStream(stream);
                }
			}
		} catch(Exception exception) {
	   		// A bad URL or an I/O error is logged and swallowed here, and the caller just sees
	   		// null.
	   		Logger.debug(TAG, exception.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (stream != null) {
				try {
					stream.close();
				} catch(IOException ioException) {
			   		Logger.debug(TAG, ioException.getMessage());
				}
			}
		}
		
		return bitmap;
	}
	
	protected void showBitmap(Bitmap bitmap) {
		// A cancelled task clears the view instead of showing a late result.
		if (this.isCancelled()) {
			bitmap = null;
		}
		if (this.imageViewRef != null) {
		    ImageView imageView = this.imageViewRef.get();
	    	if (imageView != null) {
		    	// A null bitmap clears the image, so a failed load leaves the view empty rather
		    	// than showing what it held before.
		    	if (bitmap != null) {
		    		imageView.setImageBitmap(bitmap);
		    	} else {
		    		imageView.setImageBitmap(null);
		    	}
	    	}
		}
	}
}
