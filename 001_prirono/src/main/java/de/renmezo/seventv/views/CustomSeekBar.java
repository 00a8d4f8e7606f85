package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar that ignores touch and draws marker bars at given millisecond positions.
 */
public class CustomSeekBar extends SeekBar {
   private List<Long> markerPositionsMs = new ArrayList<Long>();
   private int markerColor;

   private Paint markerPaint;

   private int markerHeight;
   private int markerWidth;
   /**
    * duration of the vod in milliseconds
    */
   private long durationMs;
   /**
    * List of Rects wherever a marker will be drawn. Each Rect has the same index as each markerPositionMs.
    * <p>
    * Reused by onDraw
    * </p>
    */
   private List<Rect> markerRects = new ArrayList<Rect>();
   /**
    * When display dimensions are set, seekbar width is known
    */
   private float pixelsPerMs = 0;

   public CustomSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * The list of markers. You can use this to remove marker just by omitting them (from an @link Iterator iterator).
    *
    * @return list of marker positions
    */
   public List<Long> getMarkerPositionsMs() {
      return markerPositionsMs;
   }

   /**
    * Overridden Method in order to disable touch events
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {

      // Consumes every touch so the thumb cannot be dragged.
      return true;
   }

   public void reset() {
      markerPositionsMs.clear();
      markerRects.clear();
      markerColor = Color.WHITE;
      markerWidth = 0;
      markerHeight = 0;
      durationMs = 0;
      pixelsPerMs = 0;
   }

   public void setMarkers(List<Long> markersInMs, long durationMs, int markerColor, int markerWidth, int markerHeight) {
      // Keeps the caller's list itself, so later edits to it change what is drawn.
      this.markerPositionsMs = markersInMs;
      this.durationMs = durationMs;
      this.markerColor = markerColor;
      this.markerWidth = markerWidth;
      this.markerHeight = markerHeight;
      // Rects are appended to any already present; reset() first keeps them one per marker.
      createMarkerRects();
      initMarkerPaint();
      invalidate();
   }

   protected void initMarkerPaint() {
      markerPaint = new Paint();
      markerPaint.setStyle(Paint.Style.FILL);
      markerPaint.setColor(markerColor);
   }

   @Override
   protected synchronized void onDraw(final Canvas canvas) {
      super.onDraw(canvas);

      // Computed once, on the first draw with a non-zero duration, when the width is known;
      // reset() clears it. For example, 1000 px usable over 2,000,000 ms gives 0.0005 px/ms, so a
      // marker at 600,000 ms sits 300 px past the left padding.
      if (pixelsPerMs == 0 && durationMs != 0) {
         pixelsPerMs = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) durationMs;
      }

      if (markerPositionsMs == null || markerPositionsMs.isEmpty() || markerRects == null || markerRects.isEmpty()) return;

      /** markers are drawn at markerHeight x height of seekbar */
      int newMarkerHeight = getProgressDrawable().getIntrinsicHeight();
      // A non-zero intrinsic height of the progress drawable overrides the height given in
      // setMarkers.
      if (newMarkerHeight != 0) markerHeight = newMarkerHeight;

      for (int i = 0; i < markerPositionsMs.size(); ++i) {
         Rect markerRect = markerRects.get(i);
         // Centered vertically; with an odd height, integer halving drops one pixel.
         markerRect.top = getHeight() / 2 - markerHeight / 2;
         markerRect.bottom = getHeight() / 2 + markerHeight / 2;
         markerRect.left = (int) (getPaddingLeft() + markerPositionsMs.get(i) * pixelsPerMs);
         markerRect.right = markerRect.left + markerWidth;
         canvas.drawRect(markerRect, markerPaint);
      }
   }

   private void createMarkerRects() {
      for (int i = 0; i < markerPositionsMs.size(); ++i) {
         Rect r = new Rect(0, 0, 0, 0);
         markerRects.add(r);
      }
   }
}
