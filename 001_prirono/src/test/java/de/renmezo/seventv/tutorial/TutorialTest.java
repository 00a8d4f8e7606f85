package de.renmezo.seventv.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.oauth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guided tour pages through the landings' tour items with a dot per page (the current one
 * active); only the last page has the login button, which opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void tourPagesWithDotsAndLoginOnTheLastPage() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        ScreenHost.cacheLandings("{\"GuidedTourController\":[{\"text\":\"Watch live\",\"imageName\":\"guidedTourSample\"},"
                + "{\"text\":\"Keep favourites\",\"imageName\":\"guidedTourSample\"},{\"text\":\"Sign in\",\"imageName\":\"guidedTourSample\"}]}");
        TutorialFragment tutorial = new TutorialFragment();
        tutorial.setArguments(new Bundle());
        FragmentHelper.addFragment(activity, tutorial, TutorialFragment.TAG, R.id.content_holder);
        ScreenHost.idle(activity);

        View root = tutorial.getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.tutorial_view_pager);
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.container_pager_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_login).getVisibility());

        pager.setCurrentItem(2);
        ScreenHost.idle(activity);
        assertEquals(R.drawable.indicator_dot_active, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (ScreenHost.texts(pager.getChildAt(i)).contains("Sign in")) {
                lastPage = pager.getChildAt(i);
            }
        }
        View login = lastPage.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
