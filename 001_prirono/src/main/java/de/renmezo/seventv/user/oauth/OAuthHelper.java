/*
 * Ties a TextView to the login state in UserManager: updateLoginText picks its text,
 * bindAuthToggle makes a click open login when inactive or log out otherwise, and bindLoginClick
 * opens login from any view. The click handlers don't change the label, so it only changes when
 * updateLoginText runs again.
 */
package de.renmezo.seventv.user.oauth;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.user.UserManager;

import java.util.Locale;

public class OAuthHelper {

    public static void setupLoginView(final MegaActivity activity, final TextView label, final String stateLabel, final String labelAlternative){
        updateLoginText(activity, label, stateLabel, labelAlternative);
        bindAuthToggle(activity, label);
    }
    public static void bindAuthToggle(final MegaActivity activity, final TextView label) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, not when the listener is bound.
                if(UserManager.getInstance().isInactive()) {
                    LoginLauncher.startLoginActivity(activity);
                } else {
                    UserManager.getInstance().logout();
                }
            }
        });
    }
    public static void bindLoginClick(final MegaActivity activity, View widget){
        // A null widget is ignored without error.
        if(widget != null) {
            widget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginLauncher.startLoginActivity(activity);
                }
            });
        }
    }
    public static void updateLoginText(final MegaActivity activity, TextView label,
                                       String stateLabel,
                                       String labelAlternative) {
        String title = "";
        // Inactive: stateLabel, or the settings_login resource when it is null or empty; active:
        // labelAlternative, or settings_logout when that is null or empty.
        if(UserManager.getInstance().isInactive()){
            if(TextUtils.isEmpty(stateLabel)){
                stateLabel = activity.getString(R.string.settings_login);
            }
            title = stateLabel;
        } else {
            if(!TextUtils.isEmpty(labelAlternative)){
                title = labelAlternative;
            } else {
                title = activity.getString(R.string.settings_logout);
            }
        }
        // Upper-cased with the German locale regardless of the device locale.
        label.setText(title.toUpperCase(Locale.GERMANY));
    }
}
