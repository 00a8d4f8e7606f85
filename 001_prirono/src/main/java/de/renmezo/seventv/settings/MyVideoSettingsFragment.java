/*
 * Shows the root settings page: a list built from the settings string array, under an action bar
 * with menu and search buttons and a fixed title. Row clicks go straight to a
 * PageSettingsController, which opens a detail page or the feedback email. The base class handles
 * the lifecycle, the login button and state saving.
 */
package de.renmezo.seventv.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;

public class MyVideoSettingsFragment extends SettingsBaseFragment {

    public static MyVideoSettingsFragment newInstance(Screen settingsScreen) {
        MyVideoSettingsFragment fragment = new MyVideoSettingsFragment();
        putScreenArguments(fragment, settingsScreen);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        // The same tag that SettingsFragmentFinder passes to FragmentHelper.findFragment, so the
        // two must stay in step.
        return "mega://settings_myvideo";
    }

    @Override
    public int getDefaultIndex() {
        // -1 means there is no default detail page, so when
        // PageSettingsController.closeSubFragment removes an open page it adds nothing back.
        return -1;
    }

    @Override
    public void createController() {
        controller = new PageSettingsController(getActivity(), this, this);
    }

    @Override
    protected void setupViews(View view, MegaActivity activity, Bundle savedInstanceState) {
        setupActionBar(view);
        setupList(view);
        // Runs last so the controller restores its active index after the list exists; with no
        // saved index it tracks this screen instead.
        restoreState(savedInstanceState, activity);
    }

    private void setupActionBar(View view) {
        FragmentActivity activity = getActivity();
        ActionBarHelper.bindHamburger(activity, view);
        ActionBarHelper.bindSearchButton(activity, view);
        TextView tvTitle = ActionBarHelper.setActionBarTitle(view, "EINSTELLUNGEN");
        tvTitle.setVisibility(View.VISIBLE);
    }

    private void setupList(View view) {
        ListView list = (ListView) view.findViewById(R.id.list);
        String[] settingsTitles = getActivity().getResources().getStringArray(R.array.settings);
        SettingsAdapter adapter = new SettingsAdapter(getActivity(), settingsTitles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                controller.handleItemClick(position);
            }
        });

    }
}
