/*
 * Base for settings detail pages. It supplies the shared frg_settings_sub layout and a root
 * listener that swallows clicks. It also wires the measurement switch, which stores its state in
 * the default preferences and starts, initialises or ends the AgofTracker session. Navigation
 * calls are forwarded to the callbacks field.
 */
package de.renmezo.seventv.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ListScrollHelper;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.tracking.AgofTracker;

public abstract class SettingsSubFragment extends Fragment implements SettingsController.SettingsCallbacks {

    protected int subfragmentType;
    protected ListScrollHelper lifecycleHelper;
    protected boolean agofEnabledFlag = false;
    protected boolean agofStateSaved = false;
    protected SubFragmentPresenter presenter;
    protected SettingsController.SettingsCallbacks callbacks;


    {
        subfragmentType = -1;
    }

    public int getSubfragmentType() {
        return subfragmentType;
    }

    @Override
    public int getSettingsType() {
        // 1 marks a detail page; SettingsController.getTitle treats it like the root type 0.
        return 1;
    }

    @Override
    public void handleBack() {
        callbacks.handleBack();
    }

    @Override
    public void onItemSelected(int itemPosition) {
        if (callbacks != null) {
            callbacks.onItemSelected(itemPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper = new ListScrollHelper(this);
    }

    @Override
    public boolean hasActiveSubFragment() {
        return callbacks.hasActiveSubFragment();
    }

    @Override
    public void navigateToScreen() {
        callbacks.navigateToScreen();
    }

    /**
     * The preference is written with apply, which commits in the background, before the tracker is
     * touched. Enabling starts a session on an initialised tracker or initialises it, and
     * disabling ends the session.
     */
    protected void setAgofEnabled(boolean enabled) {
        SharedPreferences.Editor editor = MegaApplication.getDefaultPreferences(getActivity()).edit();
        if(enabled){
            editor.putBoolean("status of agof switch", true);
            editor.apply();
            if(AgofTracker.isInitialized()){ AgofTracker.startSession();
            }else{
                AgofTracker.init((MegaApplication) this.getActivity().getApplication());
            }
        }else{
            editor.putBoolean("status of agof switch", false);
            editor.apply();
            AgofTracker.endSession();
        }
    }

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_settings_sub, container, false);
    }

    protected void consumeClicks(View view) {
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
        // An empty listener makes the root view clickable, so taps on blank areas stop here
        // instead of reaching views beneath the page.
        view.setOnClickListener(onClickListener);
    }

    protected void setupAgofSwitch(View view) {
        Switch switchAgof = (Switch) view.findViewById(R.id.switch_agof);
        // Layouts without switch_agof get no listener. Once it is attached, any later setChecked
        // that changes the state, such as in SubFragmentPresenter.setupPrivacySwitch, fires it and
        // rewrites the preference.
        if(switchAgof!=null) {
            switchAgof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setAgofEnabled(isChecked);
                }
            });
        }
    }


}
