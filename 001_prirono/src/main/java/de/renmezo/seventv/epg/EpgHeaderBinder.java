/*
 * Wires the EPG header of a view tree to its EpgFragment. The date label is set to the localized
 * today text in upper case, and the hamburger and search buttons are bound. Taps on the date label
 * or arrow, now, primetime and EPG views call the fragment's controller or the event bus.
 * bindViews needs an attached activity, and the click handlers need the fragment's controller when
 * tapped.
 */
package de.renmezo.seventv.epg;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.events.SearchEvents;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.views.MegaTextView;

import java.util.Locale;

public class EpgHeaderBinder {

    private EpgFragment epgFragment;

    public EpgHeaderBinder(EpgFragment epgFragment) {
        this.epgFragment = epgFragment;
    }

    protected void bindViews(final View rootView) {
        setupActionBar(rootView);
        bindClickListeners(rootView);
    }

    protected void setupActionBar(View root) {
        setDateText(root);
        FragmentActivity activity = epgFragment.getActivity();
        ActionBarHelper.bindHamburger(activity, root);
        ActionBarHelper.bindSearchButton(activity, root);
    }

    /**
     * Unlike the other views, txt_date is not null-checked here, so every layout bound this way
     * must contain it; the text is upper-cased with German locale rules.
     */
    protected void setDateText(View rootView) {
        ((TextView) rootView.findViewById(R.id.txt_date)).setText(epgFragment.getActivity().getString(R.string.today).toUpperCase(Locale.GERMANY));
    }


    /**
     * Builds the picker through the controller, then gives it the controller and the current date
     * label text as its title before showing it under the tag datePicker.
     */
    protected void showDatePicker(View v) {
        DatePickerFragment frag = epgFragment.getController().createDatePicker();
        frag.setController(epgFragment.getController());
        frag.setTitleFromView((MegaTextView) v.findViewById(R.id.txt_date));
        frag.show(epgFragment.getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void bindClickListeners(final View rootView) {

        bindDateClicks(rootView);
        bindPrimetimeClick(rootView);
        bindNowClick(rootView);
        bindEpgClick(rootView);
    }

    private void bindDateClicks(final View rootView) {
        View date = rootView.findViewById(R.id.txt_date);
        if (date != null) {
            date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The root, not the tapped view, is passed so showDatePicker can find txt_date
                    // whether the label or the arrow was tapped.
                    showDatePicker(rootView);
                }
            });
        }

        View datePickerArrow = rootView.findViewById(R.id.txt_date_arrow);
        if (datePickerArrow != null) {
            datePickerArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDatePicker(rootView);
                }
            });
        }
    }

    private void bindEpgClick(View rootView) {
        View epgBtn = rootView.findViewById(R.id.act_epg);
        if (epgBtn != null) {
            // Marked selected on every bind; a tap posts a FilterEvent on the default bus.
            epgBtn.setSelected(true);
            epgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new SearchEvents.FilterEvent());
                }
            });
        }
    }

    private void bindNowClick(View rootView) {
        View nowView = rootView.findViewById(R.id.txt_now);
        if (nowView != null) {
            nowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    epgFragment.getController().setOverviewEnabled(true);

                }
            });
        }
    }

    private void bindPrimetimeClick(View rootView) {
        View primetimeView = rootView.findViewById(R.id.txt_primetime);
        if (primetimeView != null) {
            primetimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    epgFragment.getController().resetOverview();
                }
            });
        }
    }




}
