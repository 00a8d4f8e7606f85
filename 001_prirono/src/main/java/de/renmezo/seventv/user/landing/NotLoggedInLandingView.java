/*
 * Fills the landing layout shown to logged-out users from the loaded landing pages. Each section
 * binder resolves the section's icon name to a drawable id through IconManager and passes the
 * first item's title and message to the header. The header override also writes the message into
 * the explanation text. The actions set the login button's text and wire its click through the
 * OAuth helper.
 */
package de.renmezo.seventv.user.landing;

import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.landings.UserContentLanding;
import de.renmezo.seventv.user.oauth.OAuthHelper;

public class NotLoggedInLandingView extends LandingSectionView {

    public NotLoggedInLandingView(MegaActivity activity) {
        super(activity);
    }

    /**
     * Assumes landings are present; without a favorites section nothing is bound, and a section
     * without a first item throws.
     */
    @Override
    public void bindFavorites(View view) {
        if (landings.favorites == null) {
            return;
        }
        UserContentLanding.UserStatusItem item = landings.favorites.getItem(0);

        String icon = landings.favorites.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), item.title, item.message);
    }

    @Override
    public void bindHistory(View view) {
        // Uses the same pattern as bindFavorites: the section icon becomes the header icon, and
        // the first item supplies the title and message.
        UserContentLanding.UserStatusItem item = landings.history.getItem(0);

        String icon = landings.history.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), item.title, item.message);
    }

    @Override
    public void bindSubscription(View view) {
        UserContentLanding.UserStatusItem item = landings.subscriptionDetails.getItem(0);

        String icon = landings.subscriptionDetails.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), item.title, item.message);
    }

    @Override
    public void bindWatchLater(View view) {
        UserContentLanding.UserStatusItem item = landings.watchLater.getItem(0);

        String icon = landings.watchLater.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), item.title, item.message);
    }

    @Override
    public void bindActions(View view, String buttonText, String subTitle) {
        // The button text comes from the section's first button text and the subtitle from
        // getSubtitle; either may be null when handed to the OAuth helper.
        final TextView loginButton = (TextView) view.findViewById(R.id.btn_login);
        OAuthHelper.updateLoginText(getMegaActivity(), loginButton, buttonText, subTitle);
        OAuthHelper.bindLoginClick(getMegaActivity(), loginButton);
    }

    @Override
    public void bindHeader(View view, int icon, String title, String message) {
        // Super sets the icon and the title. The message is written here because the base header
        // does not display it.
        super.bindHeader(view, icon, title, message);

        TextView companyText = (TextView) view.findViewById(R.id.txt_explanation);
        companyText.setText(message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.landing_page_not_logged_in;
    }
}
