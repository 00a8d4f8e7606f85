/*
 * Puts remote images into views, or reports whether they are available, through the application's
 * shared ImageCache; the context's application must be a MegaApplication. Each entry point looks
 * in the cache first. On a miss it asks the cache to fetch the URL, and when the fetch handler
 * fires it checks the cache again rather than reading the message, so success means the image is
 * now cached. The fetch callbacks are Handlers created without a looper argument, so the calling
 * thread must have a looper, as the main thread does.
 */
package de.renmezo.seventv.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.views.ImageWithPlaceholderView;

import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public class ImageLoader {

	/**
	 * @param context the context to get cache from
	 * @param imgUrl  the image url
	 * @param handler the handler to be notified about success result of image loading via message.arg1 = 1;
	 *                message.arg1 == 0 = failure
	 */
	public static void loadImageWithHandler(Context context, final String imgUrl, final Handler handler) {
		// An empty or null URL returns at once, and the handler then gets neither a success nor a
		// failure message.
		if(!TextUtils.isEmpty(imgUrl)) {
			Bitmap cachedBitmap = getCachedBitmap(context, imgUrl);
			if(cachedBitmap != null) {
				//cache hit
				DebugingUtils.d(ImageLoader.class.getSimpleName(), "image loaded from cache");
				sendSuccess(handler);
			} else {
				ImageCache imageCache = ((MegaApplication)context.getApplicationContext()).getImageCache();
				imageCache.fetchImage(imgUrl, context, new Handler() {

					@Override
					public void handleMessage(Message message) {
						// The fetch is judged by the cache contents, not by the incoming message,
						// so the caller's message gets arg1 of 1 only when the image is really
						// cached.
						if(imageCache.containsImage(imgUrl)) {
							sendSuccess(handler);
						} else {
							sendFailure(handler);
						}
					}
				});
			}
		}
	}

	public static void loadImage(final Context context, final String imgUrl, final ImageView imageView) {
		if(!TextUtils.isEmpty(imgUrl)) {
			Bitmap cachedBitmap = getCachedBitmap(context, imgUrl);
			if(cachedBitmap != null) {
				//cache hit
				if(imageView instanceof ImageWithPlaceholderView) {
					((ImageWithPlaceholderView)imageView).setTeaserImageBitmap(cachedBitmap);
				} else {
					imageView.setImageBitmap(cachedBitmap);
				}
			} else {
				final ImageCache imageCache = ((MegaApplication)context.getApplicationContext()).getImageCache();
				imageCache.fetchImage(imgUrl, context, new Handler() {

					@Override
					public void handleMessage(Message message) {
						// On a failed fetch nothing is set, so the view keeps whatever image it
						// already had.
						if(imageCache.containsImage(imgUrl)) {
							Bitmap bitmap = getCachedBitmap(context, imgUrl);
							if(imageView instanceof ImageWithPlaceholderView) {
								((ImageWithPlaceholderView)imageView).setTeaserImageBitmap(bitmap);
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Load an image into an ImageView, to be used in AdapterView.getView() (or similar) where an ImageView itself
	 * has to be returned to the callsite; the adapter is notified once a fetched image is available
	 */
	public static void loadAdapterImage(Context context, final ImageView imageView, final BaseAdapter adapter,
	                                    final String imageUrl) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final ImageCache imageCache = ((MegaApplication)context.getApplicationContext()).getImageCache();
		Bitmap bitmap = imageCache.getImageFromCache(imageUrl);
		if(bitmap != null) {
			if(imageView instanceof ImageWithPlaceholderView) {
				((ImageWithPlaceholderView)imageView).setTeaserImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// On a miss the old picture is replaced by a placeholder or a transparent color, so a
			// reused view does not keep showing its previous image while the fetch runs.
			if(imageView instanceof ImageWithPlaceholderView) {
				((ImageWithPlaceholderView)imageView).showPlaceholder();
			} else {
				imageView.setImageResource(android.R.color.transparent);
			}

			imageCache.fetchImage(imageUrl, context, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if(imageCache.containsImage(imageUrl)) {
						if(imageView instanceof ImageWithPlaceholderView) {
							((ImageWithPlaceholderView)imageView)
									.setTeaserImageBitmap(imageCache.getImageFromCache(imageUrl));
						} else {
							imageView.setImageBitmap(imageCache.getImageFromCache(imageUrl));
						}
						// The adapter is told to redraw after the bitmap is set, because the view
						// was already handed back to the caller.
						adapter.notifyDataSetChanged();
					} else {
						DebugingUtils.d(ImageLoader.class.getSimpleName(), "image couldn't be loaded");
					}
				}
			});
		}
	}

	public static void loadImageWithFade(final Context context, final String imgUrl, final ImageView imageView) {
		if(!TextUtils.isEmpty(imgUrl)) {
			Bitmap cachedBitmap = getCachedBitmap(context, imgUrl);
			if(cachedBitmap != null) {
				//cache hit
				fadeInBitmap(imageView, cachedBitmap);
			} else {
				final ImageCache imageCache = ((MegaApplication)context.getApplicationContext()).getImageCache();
				imageCache.fetchImage(imgUrl, context, new Handler() {

					@Override
					public void handleMessage(Message message) {
						if(imageCache.containsImage(imgUrl)) {
							Bitmap bitmap = getCachedBitmap(context, imgUrl);
							fadeInBitmap(imageView, bitmap);
						}
					}
				});
			}
		}
	}

	public static Bitmap getCachedBitmap(Context context, String imgUrl) {
		// Returns null for a null context or an empty URL as well as for a cache miss, so callers
		// treat null as "not cached".
		if(context != null && !TextUtils.isEmpty(imgUrl)) {
			ImageCache imageCache = ((MegaApplication)context.getApplicationContext()).getImageCache();
			return imageCache.getImageFromCache(imgUrl);
		}
		return null;
	}

	/**
	 * Failure and success differ only in arg1, 0 or 1; sendMessage puts the message on the
	 * handler's queue rather than delivering it immediately.
	 */
	protected static void sendFailure(Handler handler) {
		Message message = new Message();
		message.arg1 = 0;
		handler.sendMessage(message);
	}

	protected static void sendSuccess(Handler handler) {
		Message message = new Message();
		message.arg1 = 1;
		handler.sendMessage(message);
	}

	private static void fadeInBitmap(final ImageView imageView, Bitmap bitmap) {
		// Alpha is set to zero before the bitmap is set, so the image stays hidden until the
		// animation starts.
		imageView.setAlpha(0.0f);
		if(imageView instanceof ImageWithPlaceholderView) {
			((ImageWithPlaceholderView)imageView).setTeaserImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(bitmap);
		}

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f);
		ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.85f, 1f);
		ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.85f, 1f);

		AnimatorSet animatorSet = new AnimatorSet();
		// After a one-second delay, alpha goes from 0 to 1 and both scales go from 0.85 to 1
		// together over 750 ms.
		animatorSet.setStartDelay(1000L);
		animatorSet.setDuration(750L);
		animatorSet.play(fadeIn).with(scaleUpX).with(scaleUpY);
		animatorSet.start();
	}
}
