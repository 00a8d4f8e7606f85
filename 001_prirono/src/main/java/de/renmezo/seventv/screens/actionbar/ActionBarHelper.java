/*
 * Static helpers that wire views inside an action-bar layout. The hamburger button expands the
 * left navigation menu on non-tablets, the search button posts a SearchEvent on the default
 * EventBus, and title views are filled in upper case. SearchEvent is also a history-stack entry,
 * with a fixed identifier and no parcelled state. BarTitleEvent is an empty marker, posted
 * whenever a screen title is shown.
 */
package de.renmezo.seventv.screens.actionbar;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.ui.DisplayUtils;

public class ActionBarHelper {

    public static class SearchEvent implements HistoryStack.Stackable {
        public static final SearchEventCreator CREATOR = new SearchEventCreator();

        /**
         * Nothing is read from the parcel, just as writeToParcel writes nothing, so an unparcelled
         * SearchEvent is the same as new SearchEvent().
         */
        public SearchEvent(Parcel p) {
        }

        public SearchEvent() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public String getIdentifier() {
            // Every SearchEvent instance returns this same identifier.
            return "mega://search";
        }

        /**
         * A raw Parcelable.Creator. createFromParcel and newArray delegate to the typed parseEvent
         * and newEventArray, which callers can use to get SearchEvent types without casts.
         */
        public static class SearchEventCreator implements Parcelable.Creator{

            @Override
            public Object createFromParcel(Parcel in) {
                return parseEvent(in);
            }

            @Override
            public Object[] newArray(int size) {
                return newEventArray(size);
            }

            public SearchEvent parseEvent(Parcel in) {
                return new SearchEvent(in);
            }

            public SearchEvent[] newEventArray(int size) {
                return new SearchEvent[size];
            }

        }
    }

    public static class BarTitleEvent{}

    public static void bindHamburger(Activity activity, View view){
        // Does nothing unless the activity is a MegaActivity and the layout has a hamburger view.
        if(view != null && activity != null && activity instanceof MegaActivity){
            View hamburgerButton = view.findViewById(R.id.hamburger);
            if(hamburgerButton != null){
                // Tablets hide the button. Other devices show it, and a tap expands the navigation
                // bar instead of toggling it.
                if(DisplayUtils.getInstance(view.getContext()).isTablet()){
                    hamburgerButton.setVisibility(View.GONE);
                }else{
                    hamburgerButton.setVisibility(View.VISIBLE);
                    hamburgerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getContext() instanceof MegaActivity){
                                ((MegaActivity) v.getContext()).getLeftMenu().getNavigationBarController().expand(true, false, true);
                            }

                        }
                    });
                }
            }
        }
    }

    public static void bindSearchButton(Activity activity, View searchLayout){
        if(searchLayout != null && activity != null && activity instanceof MegaActivity){
            View searchButton = searchLayout.findViewById(R.id.btn_search);
            if(searchButton == null){
                // A missing search button is only logged at debug level, and no listener is set.
                DebugingUtils.d(ActionBarHelper.class.getSimpleName(), "Searchview is null");
            }else {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new SearchEvent());
                    }
                });
            }
        }
    }

    public static TextView setActionBarTitle(View view, String titleString){
        // titleString must not be null: toUpperCase runs before the view lookup, so a null throws
        // even when the layout has no title view.
        String actionBarTitle = titleString.toUpperCase();
        TextView title = (TextView) view.findViewById(R.id.txt_action_bar_title);
        if(title == null){
            return null;
        }else{
            title.setText(actionBarTitle);
            return title;
        }
    }

    public static void bindScreenTitle(BaseScreenModelFragment screen, View view){
        if(screen != null){
            Activity activity = screen.getActivity();
            // The title is left untouched when the fragment is detached, its activity is
            // finishing, or the screen has no link.
            if(activity == null || activity.isFinishing()) return;
            Screen sc = screen.getScreen();
            if(sc == null || TextUtils.isEmpty(sc.getScreenLink())) return;
            TextView title = (TextView) view.findViewById(R.id.txt_action_bar_title);
            if(title != null){
                String shortTitle = screen.getScreen().getTitleShort();
                title.setVisibility(View.VISIBLE);
                // Posted before the text is set, each time the title view exists and is made
                // visible.
                EventBus.getDefault().post(new BarTitleEvent());
                // Phone layouts use the short title when it is non-empty. Otherwise, and on every
                // other device, the full title is used, so getTitle must not return null in those
                // cases.
                if(DisplayUtils.getInstance(activity).isPhoneIdent() && !TextUtils.isEmpty(shortTitle)){
                    title.setText(shortTitle.toUpperCase());
                }else{
                    title.setText(screen.getScreen().getTitle().toUpperCase());
                }
            }
        }
    }
}
