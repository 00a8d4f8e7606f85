/*
 * Wires the voucher screen's views to its activity. init binds the redeem button, the code field,
 * the close button and the channel list in that order; the code field's watcher toggles the redeem
 * button, so the button must be bound first. The watcher limits the field to codes that begin with
 * two letters followed by letters or digits, rolling back any edit that breaks this. It also
 * enables redeeming from eight characters on. Both the redeem button and the keyboard's send
 * action hand the current text to activity.redeemCode.
 */
package de.renmezo.seventv.voucher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.core.ChannelBarMode;
import de.renmezo.seventv.core.ChannelListView;
import de.renmezo.seventv.views.MegaEditText;

/**
 * Presenter for the Voucher Activity.
 *
 */
public class VoucherPresenter implements ChannelBarMode {

    private VoucherActivity activity;
    private ChannelListView channelList;
    private MegaEditText codeField;
    private View redeemButton;

    public VoucherPresenter(VoucherActivity activity) {
        this.activity = activity;
    }

    public void init() {
        bindRedeemButton();
        bindCodeField();
        bindCloseButton();
        bindChannelList();
    }

    private void bindCloseButton() {
        ImageView closeButton = (ImageView) activity.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    protected void bindCodeField() {
        codeField = (MegaEditText) activity.findViewById(R.id.edt_code);

        addCodeTextWatcher();
        bindEditorAction();
    }

    private void addCodeTextWatcher() {
        if (codeField != null) {
            codeField.addTextChangedListener(new TextWatcher() {

                // lastValid is the longest valid prefix found by the latest isValid call; text
                // holds the content to restore if the current edit turns out to be invalid.
                private CharSequence lastValid = "";
                private CharSequence text;

                private boolean isValid(CharSequence input) {
                    String character;
                    boolean valid = false;
                    if (input.length() > 42) {
                        lastValid = input.subSequence(0, 41);
                    } else {
                        for (int i = 0; i < input.length(); i++) {
                            character = input.charAt(i) + "";
                            // The first two characters must be letters, and later ones letters or
                            // digits. Example: "AB1-" fails at index 3 and leaves "AB1" in
                            // lastValid, while "1A" fails at index 0 and leaves an empty
                            // lastValid.
                            if (i < 2 && !character.matches("^([a-zA-Z])$")) {
                                lastValid = input.subSequence(0, i);
                                return valid;
                            }
                            if (i >= 2 && !character.matches("^([a-zA-Z]|[0-9])$")) {
                                lastValid = input.subSequence(0, i);
                                return valid;
                            }
                        }
                        lastValid = input;
                        valid = true;
                    }
                    return valid;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText fires this watcher again with the restored text, which is valid, so
                    // the rollback stops after one round.
                    if (!isValid(s)) {
                        codeField.setText(text);
                        codeField.setSelection(codeField.getText().length());
                    }

                    // Eight characters is the minimum length for redeeming. Shorter text disables
                    // the button, so the button state follows every edit.
                    if (s.length() >= 8) {
                        redeemButton.setEnabled(true);
                    } else {
                        redeemButton.setEnabled(false);
                    }

                    // Prepares the rollback value for the next edit; beforeTextChanged overwrites
                    // it again before that edit is applied.
                    text = lastValid;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Captures the text as it was before the edit: the whole text if it is valid,
                    // otherwise its valid prefix.
                    if (!isValid(s)) {
                        text = lastValid;
                    } else {
                        text = s.toString();
                    }
                }
            });
        }
    }

    private void bindEditorAction() {
        if (codeField != null) {
            codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Uses the same eight-character minimum as the button. Returning true
                        // consumes every editor action, including ones other than send.
                        if (v.length() >= 8) {
                            activity.redeemCode(getCodeText());
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void bindRedeemButton() {

        redeemButton = activity.findViewById(R.id.btn_redeem_code);

        redeemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.redeemCode(getCodeText());
            }

        });
    }

    protected void bindChannelList() {

        View root = activity.findViewById(R.id.root);

        // Without a root view no channel list is created, and channelList stays null.
        if (root != null) {
            channelList = new ChannelListView(
                    activity,
                    this,
                    root,
                    R.layout.item_voucher_channel
            );

            channelList.populateChannels();
        }

    }

    public void showLoading() {
        activity.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.content).setVisibility(View.GONE);
    }

    public void hideLoading() {
        activity.findViewById(R.id.loadingView).setVisibility(View.GONE);
        activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    private String getCodeText() {
        // Looks the field up again instead of using codeField, and returns null when the layout
        // has no such view.
        MegaEditText editText = (MegaEditText) activity.findViewById(R.id.edt_code);

        return editText == null ? null : editText.getText().toString();
    }

    public MegaEditText getCodeField() {
        return codeField;
    }

    /**
     * @return int mode of the channel bar
     * @see ChannelBarMode
     */
    @Override
    public int getMode() {
        return 3;
    }
}
