/*
 * Fills a settings detail page from its fragment. The title comes from the settings string arrays
 * at the page's position, the measurement switch group is shown only on the privacy page, and the
 * loading view is hidden at the end. Each view helper returns quietly when the fragment, its view
 * or the looked-up child is missing.
 */
package de.renmezo.seventv.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.ui.DisplayUtils;

import java.util.Locale;

public abstract class SubFragmentPresenter {

    protected SettingsDetailFragment fragment;

    public SubFragmentPresenter(SettingsDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onViewReady(View view, int subfragmentType) {
        updateTitle(view);
        // The privacy page shows the measurement switch; the page has nothing more to load.
        setupPrivacySwitch(View.VISIBLE);
        setLoadingVisibility(View.GONE);
    }

    public void updateTitle(View v) {
        if (getCurrentTitle() != null) {
            // Upper-cased with the German locale, so Hilfe & FAQ is shown as HILFE & FAQ.
            setTitleText(getCurrentTitle().toUpperCase(Locale.GERMAN));
        }
    }

    protected MegaActivity getMegaActivity() {
        return fragment == null ? null : (MegaActivity) fragment.getActivity();
    }

    protected void setContentVisibility(int visibility) {
        if (fragment != null && fragment.getView() != null) {
            View views = fragment.getView().findViewById(R.id.group_content_views);
            if (views != null) {
                views.setVisibility(visibility);
            }

        }
    }

    protected void setLoadingVisibility(int visibility) {
        if (fragment != null && fragment.getView() != null) {
            View loading = fragment.getView().findViewById(R.id.settings_loading_view);
            if (loading != null) {
                loading.setVisibility(visibility);
            }
        }
    }

    protected void setupPrivacySwitch(int visibility){
        if(fragment.getView() != null){
            String[] settingsTitles = fragment.getActivity().getResources().getStringArray(R.array.settings);
            int subfragmentType = fragment.getSubfragmentType();
            // Continues only when the page title at this position contains the privacy string; a
            // position past the array, such as 10, returns here before any view is touched.
            if (subfragmentType >= settingsTitles.length || !settingsTitles[subfragmentType].contains(getMegaActivity().getResources().getString(R.string.setting_privacy))) {
                return;
            }
            View v = fragment.getView().findViewById(R.id.group_switch);
            Switch switchAgof = (Switch) v.findViewById(R.id.switch_agof);
            TextView txtAgof = (TextView) v.findViewById(R.id.txt_agof);
            SharedPreferences sharedPref = MegaApplication.getDefaultPreferences(getMegaActivity());
            v.setVisibility(visibility);
        // A missing preference counts as enabled, so the switch starts checked until the user
        // turns it off.
        if(sharedPref.getBoolean("status of agof switch", true)){
            switchAgof.setChecked(true);
        }else{
            switchAgof.setChecked(false);
        }
        // On tablets the switch and its label are hidden even though the group itself was made
        // visible above.
        if (DisplayUtils.getInstance(getMegaActivity()).isTablet()) {
            switchAgof.setVisibility(View.GONE);
            txtAgof.setVisibility(View.GONE);
        }
    }
    }

    private String getCurrentTitle() {
        String title = null;
        String[] settingsTitles = fragment.getActivity().getResources().getStringArray(R.array.settings);
        int subfragmentType = fragment.getSubfragmentType();
        // Positions inside the settings array index it directly. Positions 9 to 11 index the
        // subscription array at offset 9, so 10 reads its entry 1 if present. Any other position
        // leaves the title null.
        if (subfragmentType < settingsTitles.length) {
            title = settingsTitles[subfragmentType];
        } else if (subfragmentType == 9 || subfragmentType == 11 || subfragmentType == 10) {
            String[] settingsTitlesSub = getMegaActivity().getResources().getStringArray(R.array.settings_subscription);
            if (subfragmentType - 9 < settingsTitlesSub.length) {
                title = settingsTitlesSub[subfragmentType - 9];
            }
        }
        return title;
    }

    public void setTitleText(String titleText) {
        if (fragment.getView() != null) {
            TextView tvTitle = (TextView) fragment.getView().findViewById(R.id.txt_title);
            if (tvTitle != null) {
                tvTitle.setText(titleText);
            }
        }

    }
}
