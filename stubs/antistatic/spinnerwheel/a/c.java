package antistatic.spinnerwheel.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the android-spinnerwheel library's array adapter: a(index, cachedView, parent)
 * gives an item's view, cx() the number of items.
 */
public class c<T> {

    protected Context context;
    protected LayoutInflater inflater;
    private final T[] items;

    public c(Context context, T[] items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * An out-of-range index throws here; the library gives null.
     */
    public View a(int index, View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText(String.valueOf(items[index]));
        return view;
    }

    public int cx() {
        return items.length;
    }
}
