/*
 * Contract for making list rows: setType picks the layout, createView inflates a row, then bind
 * fills it and bindClick wires its taps.
 */
package de.renmezo.seventv.format.batch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.renmezo.seventv.models.ScreenObject;

public interface ItemBinder {

    View createView(ViewGroup parent);
    void bind(View item, ScreenObject screenObject, BaseAdapter adapter);
    void bindClick(View item, final ScreenObject screenObject);

    void setType(String screen);
}
