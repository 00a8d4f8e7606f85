/*
 * Pager adapter that turns each screen object of a list into a child fragment of the parent screen
 * fragment, through AdapterFactory, passing along the parent's screen and the page index. Because
 * it extends FragmentStatePagerAdapter on the parent's child fragment manager, pages are created
 * on demand and their state is kept when they are destroyed.
 */
package de.renmezo.seventv.screens.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.AdapterFactory;

import java.util.List;

/**
 * Pager adapter creating one fragment per screen object.
 */
public class HomeHeaderPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<ScreenObject> screenObjects;
    private BaseScreenModelFragment parentFragment;

    public HomeHeaderPagerAdapter(Context context, BaseScreenModelFragment parent, List<ScreenObject> items) {

        super(parent.getChildFragmentManager());
        parentFragment = parent;
        this.context = context;
        this.screenObjects = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A NullPointerException from the superclass teardown is logged and swallowed, so
        // destroying a page does not end the screen.
        try {
            super.destroyItem(container, position, object);
        } catch (NullPointerException e) {
            DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public int getCount() {

        // The list is held by reference, so later changes to it change the count.
        return screenObjects.size();
    }

    @Override
    public Fragment getItem(int index) {

        ScreenObject item = screenObjects.get(index);
        BaseScreenModelFragment fragment = AdapterFactory.getInstance(context).composeObjectAt(item, parentFragment.getScreen(), index);

        // When the factory yields null, an ErrorScreenFragment fills the slot, so each position
        // still has a page.
        return (fragment != null) ? fragment  : ErrorScreenFragment.newInstance();
    }
}
