/*
 * Switches the user content screen between normal mode and edit mode and keeps its action buttons
 * in step. bindViews wires the click listeners, the title and the visibility. toggleEditMode flips
 * the mode, refreshes the navigation actions, then updates the views and the list.
 * updateVisibility decides which of the edit, delete-all and finish buttons, the divider and the
 * search button are shown, based on content type, mode and whether there are items. On phones it
 * also sets up edit actions in the navigation controller, and delete-all clicks are forwarded to
 * the fragment.
 */
package de.renmezo.seventv.user.content;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ActionBarActions;
import de.renmezo.seventv.core.ActionBarController;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.ui.DisplayUtils;

public class EditModeController {

    // 0 = default mode, any other value = edit/delete mode
    private int editMode = 0;
    private UserContentFragment fragment;


    /**
     * The actions are refreshed at once so the navigation bar reflects the starting mode; a null
     * activity or controller is skipped.
     */
    public EditModeController(UserContentFragment fragment, int editMode) {
        this.fragment = fragment;
        this.editMode = editMode;

        MegaActivity activity = (MegaActivity) fragment.getActivity();
        if (activity != null && activity.getNavigationController() != null) {
            activity.getNavigationController().refreshActions();
        }
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * The order matters: listeners and title are set up first, then the actions are refreshed, and
     * visibility comes last, after everything is in place.
     */
    public void bindViews(View view) {

        setClickListeners(view);
        setupActionBar(view);

        MegaActivity activity = (MegaActivity) fragment.getActivity();
        if (activity != null) {
            ActionBarController actionBarController = activity.getNavigationController();
            if (actionBarController != null) {
                actionBarController.refreshActions();
            }
        }

        updateVisibility(view);
    }

    public void toggleEditMode() {

        // Any nonzero mode flips to 0, so a controller built with mode 2 goes to 0 on its first
        // toggle, not to 1.
        if (editMode == 0) {
            editMode = 1;
        } else {
            editMode = 0;
        }

        MegaActivity activity = (MegaActivity) fragment.getActivity();
        if(activity != null) {
          activity.getNavigationController().refreshActions();
        }

        updateVisibility(fragment.getView());
        // The list is refreshed so its items can show or hide their edit-mode state.
        fragment.refreshList(true);
    }


    public void updateVisibility(View view) {

        // A null view, as getView gives before the view exists or after it is gone, skips
        // everything, including the phone action setup.
        if (view != null) {
            // On phones the edit actions are set up before the lookups, even if this layout lacks
            // the buttons.
            if (DisplayUtils.getInstance(fragment.getActivity()).isPhoneIdent()) {
                attachEditButton();
            }

            View editButton = view.findViewById(R.id.action_edit);
            View deleteAllButton = view.findViewById(R.id.action_delete_all);
            View finishEditButton = view.findViewById(R.id.action_finish_edit_mode);
            View divider = view.findViewById(R.id.divider);
            View searchButton = view.findViewById(R.id.img_search);

            // Visibility changes only when the edit, delete-all and finish buttons and the divider
            // are all present in the layout.
            if(editButton != null && deleteAllButton != null && finishEditButton != null && divider != null) {
                // content type 0 has no list
                if (fragment.getContentType() == 0) {
                    hideAllEditViews(editButton, deleteAllButton, finishEditButton, divider);
                    return;
                }

                // Mode 0 shows the normal buttons; any other value shows the delete controls.
                if (editMode == 0) {
                    updateEditViews(editButton, deleteAllButton, finishEditButton, divider, searchButton);
                } else {
                    showDeleteAllViews(editButton, deleteAllButton, finishEditButton, divider, searchButton);
                }
            }
        }
    }


    protected void handleClick(View v) {

        // The lower_action ids are not bound in setClickListeners; they reach here through the
        // listener handed to ActionBarActions.setupEditActions.
        switch (v.getId()) {
            case R.id.lower_action_delete_all:
            case R.id.action_delete_all:
                // Deletion itself goes through the presenter's confirmation dialog.
                fragment.onDeleteAllClicked();
                break;
            case R.id.lower_action_edit:
            case R.id.lower_action_ready:
            case R.id.action_finish_edit_mode:
            case R.id.action_edit:
                toggleEditMode();
                break;
        }
    }

    protected void hideAllEditViews(View editButton, View deleteAllButton, View finishEditButton, View divider) {
        editButton.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.GONE);
        finishEditButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * Each button is optional, and only the buttons found in the view get the shared listener.
     */
    protected void setClickListeners(View view) {

        View.OnClickListener onClickListener = createClickListener();

        FragmentActivity activity = fragment.getActivity();
        ActionBarHelper.bindHamburger(activity, view);
        ActionBarHelper.bindSearchButton(activity, view);

        View editButton = view.findViewById(R.id.action_edit);
        if (editButton != null) {
            editButton.setOnClickListener(onClickListener);
        }

        View deleteAllButton = view.findViewById(R.id.action_delete_all);
        if (deleteAllButton != null) {
            deleteAllButton.setOnClickListener(onClickListener);
        }

        View finishEditButton = view.findViewById(R.id.action_finish_edit_mode);
        if (finishEditButton != null) {
            finishEditButton.setOnClickListener(onClickListener);
        }
    }

    protected void setupActionBar(View view) {
        ActionBarHelper.bindScreenTitle(fragment, view);
    }

    /**
     * In normal mode, the edit button and divider appear only when the fragment has items;
     * delete-all and finish are hidden and search is shown.
     */
    protected void updateEditViews(View editButton, View deleteAllButton, View finishEditButton, View divider, View searchButton) {
        if (!fragment.hasVideoItems()) {
            editButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        deleteAllButton.setVisibility(View.GONE);
        finishEditButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Edit mode shows only delete-all and finish, hiding edit, the divider and search.
     */
    protected void showDeleteAllViews(View editButton, View deleteAllButton, View finishEditButton, View divider, View searchButton) {
        editButton.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.VISIBLE);
        finishEditButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }

    private View.OnClickListener createClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleClick(view);
            }
        };
        return onClickListener;
    }

    private void attachEditButton() {
        View.OnClickListener onClickListener = createClickListener();
        MegaActivity activity = (MegaActivity) fragment.getActivity();

        // Content type 0 or an empty list leaves the navigation actions as they are.
        if (fragment.getContentType() == 0 || !fragment.hasVideoItems()) {
            return;
        }

        // The current editMode is passed so the actions match the buttons updateVisibility is
        // about to set.
        ActionBarActions.setupEditActions(activity.getNavigationController(), fragment, editMode, onClickListener);
    }
}
