package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-spinnerwheel library's wheel (not on Maven Central): a row of the
 * adapter's item views with a current item, and the changing, clicking and scrolling listeners.
 * Named as the app calls it: kB = items layout, kS = selector paint, ku = current item, cf() =
 * rebuild the items, o(items, time) = scroll by a number of items.
 */
public abstract class AbstractWheel extends FrameLayout {

    protected LinearLayout kB;
    protected final Paint kS = new Paint();
    protected int ku;
    private antistatic.spinnerwheel.a.c<?> adapter;
    private final List<b> changingListeners = new ArrayList<b>();
    private final List<c> clickingListeners = new ArrayList<c>();
    private final List<d> scrollingListeners = new ArrayList<d>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setViewAdapter(antistatic.spinnerwheel.a.c<?> viewAdapter) {
        adapter = viewAdapter;
        cf();
    }

    public int getCurrentItem() {
        return ku;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items is ignored; a change tells the changing listeners.
     */
    public void setCurrentItem(int index, boolean animated) {
        // animated is ignored: the item changes at once, where the library scrolls to it.
        if (adapter == null || index < 0 || index >= adapter.cx() || index == ku) {
            return;
        }
        int old = ku;
        ku = index;
        for (b listener : changingListeners) {
            listener.a(this, old, index);
        }
    }

    public void o(int itemsToScroll, int time) {
        // Jumps straight to the target item; the library scrolls over the given time instead.
        setCurrentItem(ku + itemsToScroll, time > 0);
    }

    public void a(b listener) {
        changingListeners.add(listener);
    }

    public void a(c listener) {
        clickingListeners.add(listener);
    }

    public void a(d listener) {
        scrollingListeners.add(listener);
    }

    public int getItemDimension() {
        return (kB == null || kB.getChildCount() == 0) ? 0 : kB.getChildAt(0).getWidth();
    }

    public void setSelectorPaintCoeff(float coeff) {
        kS.setAlpha((int) (coeff * 255));
        invalidate();
    }

    /**
     * Adds one view per adapter item; a tap on an item tells the clicking listeners.
     */
    protected boolean cf() {
        removeAllViews();
        kB = new LinearLayout(getContext());
        kB.setOrientation(LinearLayout.HORIZONTAL);
        addView(kB);
        int count = adapter == null ? 0 : adapter.cx();
        for (int i = 0; i < count; i++) {
            View item = adapter.a(i, null, kB);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (c listener : clickingListeners) {
                        listener.b(AbstractWheel.this, index);
                    }
                }
            });
            kB.addView(item);
        }
        return count > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (d listener : scrollingListeners) {
                listener.a(this);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            for (d listener : scrollingListeners) {
                listener.b(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSelectorPaintCoeff(1f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), kS);
    }
}
