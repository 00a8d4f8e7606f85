package de.renmezo.seventv.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment whose content is chosen by a type that travels in its arguments.
 */
public abstract class TypedDialogFragment extends DialogFragment {

    private static final String KEY_DIALOG_TYPE = "dialogType";

    protected int dialogType;

    /**
     * Sets the given arguments, or new ones, with the type on the fragment.
     */
    protected static void putDialogArgs(int type, Bundle args, TypedDialogFragment f) {
        Bundle arguments = args != null ? args : new Bundle();
        // When a bundle is given, the type is written into that bundle itself.
        arguments.putInt(KEY_DIALOG_TYPE, type);
        f.setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dialogType stays 0.
        if (getArguments() != null) {
            dialogType = getArguments().getInt(KEY_DIALOG_TYPE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has run by now, so buildDialog can rely on dialogType.
        return buildDialog();
    }

    protected abstract Dialog buildDialog();
}
