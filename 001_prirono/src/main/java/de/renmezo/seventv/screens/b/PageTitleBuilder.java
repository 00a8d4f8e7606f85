/*
 * Turns the items of a page wheel into an array of titles, one per item in order, upper-cased with
 * the German locale. setTitle is protected, so subclasses can change how each slot is filled.
 */
package de.renmezo.seventv.screens.b;

import de.renmezo.seventv.models.PageWheel;
import de.renmezo.seventv.models.ScreenObject;

import java.util.Locale;

/**
 * Builds the upper-case titles of the items of a page wheel.
 */
public class PageTitleBuilder {

    protected String[] buildTitles(PageWheel page) {

        String[] titles = new String[page.size()];

        // An empty wheel yields an empty array rather than null.
        if (page.size() < 1) {
            return titles;
        }


        for (int i = 0; i < titles.length; i++) {

            ScreenObject item = page.getItem(i);
            setTitle(titles, item, i);
        }

        return titles;
    }

    protected void setTitle(String[] titles, ScreenObject item, int index) {

        formatTitle(titles, item, index);
    }

    private void formatTitle(String[] titles, ScreenObject item, int index) {

        // Each item must have a non-null title, or this call throws.
        String title = item.getTitle().toUpperCase(Locale.GERMANY);
        titles[index] = title;
    }
}
