/*
 * Fills the landing layout shown while the account's email confirmation is pending. Section
 * binders supply only the section icon, because the header override swaps in the shared pending
 * title and fills the explanation and footer from the pending texts. Tapping the group_text view
 * opens the login flow, and so does tapping the group_live_tv view when the layout has one.
 */
package de.renmezo.seventv.user.landing;

import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.user.oauth.OAuthHelper;

public class PendingLandingView extends LandingSectionView {

    public PendingLandingView(MegaActivity activity) {
        super(activity);
    }

    @Override
    public void bindFavorites(View view) {
        if (landings.favorites == null) {
            return;
        }
        String icon = landings.favorites.icon;

        // The title and message arguments are ignored by the bindHeader override, so empty strings
        // suffice here.
        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), "", "");
    }

    @Override
    public void bindHistory(View view) {
        String icon = landings.history.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), "", "");
    }

    @Override
    public void bindSubscription(View view) {
        String icon = landings.subscriptionDetails.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), "", "");
    }

    @Override
    public void bindWatchLater(View view) {
        String icon = landings.watchLater.icon;

        bindHeader(view, IconManager.getDrawableId(getMegaActivity(), icon), "", "");
    }

    @Override
    public void bindActions(View view, String buttonText, String subtitleText) {
        final View liveTvGroup = view.findViewById(R.id.group_text);
        final View textGroup = view.findViewById(R.id.group_live_tv);
        // group_live_tv is treated as optional in the layout, while group_text is bound in every
        // case.
        if (textGroup != null) {
            OAuthHelper.bindLoginClick(getMegaActivity(), textGroup);
        }
        OAuthHelper.bindLoginClick(getMegaActivity(), liveTvGroup);
    }

    @Override
    public void bindHeader(View view, int icon, String title, String message) {
        // The passed title is replaced by the pending title, so every section shows the same
        // heading.
        super.bindHeader(view, icon, landings.pendingTitle, message);

        TextView explain = (TextView) view.findViewById(R.id.txt_explanation);
        // The explanation and footer are optional views, so each is set only when found.
        if (explain != null) explain.setText(landings.pendingMessage);

        TextView footer = (TextView) view.findViewById(R.id.txt_footer);
        if (footer != null) footer.setText(landings.pendingFooter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.landing_page_pending;
    }
}
