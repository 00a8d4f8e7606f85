/*
 * An ImageView that shows one drawable from an array chosen by a channel index. It can also fade
 * the image with a gradient over its full size. The drawable array, shadow height, shadow colour
 * and channel-event flag come from XML attributes. The start channel comes from ChannelManager,
 * and the view is registered on the default EventBus so ChannelSwitchEvents can change the image.
 * When a shadow height is set, the gradient shader is built from the view height and drawn over
 * the image in an offscreen layer.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.ChannelEvents;

/**
 * extended imageView for setting a brand logo<br>
 * - on channel change (ChannelSwitchEvent)<br>
 * - from a given resource id (of type rr/type/array)<br>
 * - from your code<br>
 */
public class BrandImageView extends ImageView {
   protected Paint mPaint;
   protected LinearGradient gradientShader;
   /**
    * A negative shadowHeight, the default of -1, turns the gradient off both in drawing and in
    * shader creation.
    */
   protected int shadowHeight = -1, shadowColor = Color.TRANSPARENT;
   protected int[] values;
   private boolean listensToChannelEvents = false;
   /**
    * The channel whose logo is shown; it is used to ignore repeated switch events and by
    * refreshIcon.
    */
   protected int channelId;

   public BrandImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Registering here lets events arrive before the view is attached; onAttachedToWindow
      // registers it again after a detach.
      EventBus.getDefault().register(this);
      readAttributes(context, attrs);
      channelId = ChannelManager.getInstance(context).getCurrentChannelId();
      setupIcon(channelId);
      mPaint = new Paint();
      mPaint.setAntiAlias(true);
      mPaint.setStrokeWidth(0);

      GradientUtils.applyDstInMode(mPaint);
   }

   /**********************************************************
    / EVENTS
    /*********************************************************/
   public void onEvent(ChannelEvents.ChannelSwitchEvent event) {
      // It reacts only when the XML flag is set and the index really changed, so a repeated switch
      // to the same channel causes no reload.
      if (listensToChannelEvents && channelId != event.getChannelIndex()) {
         channelId = event.getChannelIndex();
         setupIcon(channelId);
         invalidate();
      }
   }

   /**
    * This leaves channelId unchanged, so a later refreshIcon goes back to the stored channel's
    * logo.
    */
   public void setImageForChannel(int channelId) {
      setupIcon(channelId);
   }

   public void refreshIcon() {
      setupIcon(channelId);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // draw bitmap first
      if (shadowHeight < 0) {
         super.onDraw(canvas);
      } else {
         // The image and the gradient paint are drawn into a separate layer. The paint therefore
         // combines only with the image's pixels before restoreToCount composites the layer back.
         int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
         super.onDraw(canvas);
         canvas.drawPaint(mPaint);
         canvas.restoreToCount(sc);
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The isRegistered check stops a second registration when the constructor's registration is
      // still active.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      EventBus.getDefault().unregister(this);
      super.onDetachedFromWindow();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // A size change drops the old shader so ensureShader rebuilds it for the new height h.
      if (shadowHeight >= 0) {
         gradientShader = null;
         ensureShader(h);
      }
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      if (shadowHeight >= 0) {
         // Here the bottom coordinate stands in for the height; it only takes effect when no
         // shader exists yet.
         ensureShader(bottom);
      }
   }

   private void ensureShader(int h) {
      if (gradientShader == null) {
         // The shader is built once per height and reused in each onDraw until the size changes.
         gradientShader = GradientUtils.createFadeGradient(h, shadowHeight, shadowColor, 4);
         mPaint.setShader(gradientShader);
      }
   }

   protected void setupIcon(int channelId) {
      // It does nothing for a negative id or when no array attribute was read; otherwise the id is
      // used directly as an index into the array.
      if (channelId >= 0 && values != null && values.length > 0) {
         super.setImageResource(values[channelId]);
      }
   }

   private void readAttributes(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrandImageView);
      // index 3: shadow color
      shadowColor = a.getColor(3, Color.TRANSPARENT);

      // Only attributes present in XML are visited; a missing index 1 leaves shadowHeight at -1,
      // and a missing index 2 leaves event listening off.
      for (int i = 0; i < a.getIndexCount(); i++) {
         int attr = a.getIndex(i);
         switch (attr) {
            case 0: // array of channel logo drawables
               int resId = a.getResourceId(0, -1);
               // Each entry of the referenced array is stored as a drawable id; an entry that is
               // not a resource becomes 0.
               if (resId > 0) {
                  TypedArray typedArray = context.getResources().obtainTypedArray(resId);
                  values = new int[typedArray.length()];
                  for (int idx = 0; idx < typedArray.length(); idx++) {
                     values[idx] = typedArray.getResourceId(idx, 0);
                  }
                  typedArray.recycle();
               }
               break;
            case 1: // shadow height
               // A dimension is converted to pixels and truncated; an absent value gives -1, which
               // keeps the shadow off.
               shadowHeight = (int) a.getDimension(1, -1);
               DebugingUtils.d(this.getClass().getSimpleName(), "readAttrs():shadowHeight=" + shadowHeight);
               break;
            case 2: // listen to channel events
               listensToChannelEvents = a.getBoolean(2, false);
               break;
         }
      }
      a.recycle();
   }
}
