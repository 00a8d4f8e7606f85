/*
 * Shows a date picker dialog bounded by a minimum and maximum date, and handles only the first
 * chosen date: it tracks the date's day offset from today and asks the EPG controller to scroll
 * there. The dates travel in the fragment arguments. The title and EPG type come from
 * setTitleFromView and setController and survive recreation through the saved state. The
 * controller is not saved, so a recreated dialog skips the scroll unless setController is called
 * again.
 */
package de.renmezo.seventv.epg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;

import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.views.MegaTextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows Date Picker for epg. Passes the chosen date to the controller
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private String title;
    /**
     * Set after the first handled onDateSet, so later calls on this instance do nothing.
     */
    private boolean dateSet = false;
    private int epgType;
    private EpgOverviewManager controller;

    /**
     * All three values are millisecond times unboxed into the arguments, so none may be null.
     */
    public static DatePickerFragment newInstance(Long minDate, Long maxDate, Long focusedDate) {
        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        args.putLong("focusedDate", focusedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long maxDate = getArguments().getLong("maxDate");
        final long minDate = getArguments().getLong("minDate");
        final long focusedDate = getArguments().getLong("focusedDate");
        final DatePickerDialog dialog;

        // Restores what the setters supplied before recreation, since the arguments do not carry
        // the title or the type.
        if (savedInstanceState != null) {
            epgType = savedInstanceState.getInt("key for type of epg");
            title = savedInstanceState.getString("key for dialog title");
        }

        Calendar c = Calendar.getInstance(Locale.GERMANY);
        c.setTimeInMillis(focusedDate);
        dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        DatePicker dp = dialog.getDatePicker();

        // Re-applying the stored title on every date change keeps the dialog title fixed to that
        // text while the user moves through dates.
        dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dialog.setTitle(title);
            }
        });

        dp.setMinDate(minDate);
        dp.setMaxDate(maxDate);
        // Stops the picker's child views from taking focus.
        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.setTitle(title);

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        if (!dateSet) {

            Calendar today = Calendar.getInstance(Locale.GERMAN);
            Calendar c = Calendar.getInstance(Locale.GERMAN);

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Both calendars keep the current time of day, and c is built just after today, so the
            // difference is whole days plus a few milliseconds. Choosing tomorrow gives 86,400,000
            // plus those milliseconds, which divides by 86,400,000 to 1.
            long diffMillis = c.getTimeInMillis() - today.getTimeInMillis();
            int diffDays = (int) (diffMillis / (24 * 60 * 60 * 1000));

            applyDayOffset(diffDays);

            // A fresh calendar in the default locale, set to the chosen day at the current time of
            // day, is what the controller scrolls to.
            c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            if (controller != null) {
                controller.scrollToDate(c);
            }

            dateSet = true;
        }
    }

    public void setTitleFromView(MegaTextView dateText) {
        if (dateText != null) {
            if (TextUtils.isEmpty(dateText.getText())) {
                title = "";
            } else {
                title = dateText.getText().toString();
            }
        }
    }

    public void setController(EpgOverviewManager controller) {
        this.controller = controller;
        this.epgType = controller.getFragment().getEpgType();
    }

    private void applyDayOffset(int diffDays) {
        LegacyTrackingUtils.trackIndexPair(this.getActivity(), diffDays, this.epgType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key for dialog title", title);
        outState.putInt("key for type of epg", epgType);
    }
}
