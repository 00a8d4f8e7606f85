/*
 * Feeds the navigation menu list by mixing the channel's menu items with the shared favorites from
 * MenuBar and, when a sponsor exists, adding a sponsor logo row at the end. getCount and getItemAt
 * agree on one row order: list items up to the one titled "Favoriten", then the favorites, then
 * the remaining items, then the sponsor row. Favorites and the sponsor row appear only when the
 * navigation bar controller reports expanded or the device is not a tablet. getView first asks
 * createSponsoringView for the sponsor row; otherwise it binds a recycled item_menu row through a
 * ViewHolder, choosing sub-menu or regular binding by type.
 */
package de.renmezo.seventv.menu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ads.AdSponsorController;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.SubMenuItem;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.TintableImageView;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter {

    /**
     * Channel items, also handed to the superclass, so super.getItem positions index this list
     * without favorites or the sponsor row.
     */
    private List<MenuItem> menuItems;
    /**
     * Supplies the expanded state checked on every count, lookup and sponsor click, and the
     * activity used for the sponsor logo.
     */
    private NavigationMenu navigationMenu;

    public MenuItemAdapter(Context context, NavigationMenu navigationBarItem, List<MenuItem> receiveMenuItems) {
        // The -1 layout id is never inflated by the superclass because getView inflates its own
        // layouts.
        super(context, -1, receiveMenuItems);

        this.menuItems = receiveMenuItems;
        this.navigationMenu = navigationBarItem;
    }

    @Override
    public Object getItem(int position) {
        // Routes the framework's item lookups through the favorites-aware mapping.
        return getItemAt(position);
    }


    @Override
    public int getCount() {

        // one extra entry for the sponsoring logo
        int itemCount = 0;
        if (AdSponsorController.hasSponsor()) {
            itemCount++;
        }

        // On a collapsed tablet the count is reset to the plain list size, which drops both the
        // sponsor slot and the favorites. Example: 5 items, 2 favorites and a sponsor give 8 rows
        // on a phone but 5 on a collapsed tablet.
        if (navigationMenu.getNavigationBarController().isExpanded() || (!DisplayUtils.getInstance(getContext()).isTablet())) {

            itemCount += (menuItems.size() + MenuBar.getFavoritesCount());
        } else {
            itemCount = menuItems.size();
        }

        return itemCount;
    }

    public MenuItem getItemAt(int position) {

    	int favCount = MenuBar.getFavoritesCount();

        //  we do not see furthermore favorites for tablets or when nav is shrunk
        if (!navigationMenu.getNavigationBarController().isExpanded() && DisplayUtils.getInstance(getContext()).isTablet()) {
            return (MenuItem) super.getItem(position);
        } else if (favCount == 0) {
            return (MenuItem) super.getItem(position);
        } else {

            // Favorites follow the item titled "Favoriten". Example: that item at index 1 and 2
            // favorites give rows 0 and 1 from the list, rows 2 and 3 as favorites 0 and 1, and
            // row 4 as list item 2. If no item has that title the index is -1, so the favorites
            // fill the first favCount rows.
            int favoritePosition = findFavoritesIndex();
            if (position <= favoritePosition) {
                return (MenuItem) super.getItem(position);
            } else if (navigationMenu.getNavigationBarController().isExpanded() && AdSponsorController.hasSponsor()
                    && (position == getCount() - 1)) {
                // The last row is the sponsor logo, which has no MenuItem; getView builds that row
                // before it asks for an item.
                return null;
            } else if (position > (favoritePosition + favCount)) {
                return (MenuItem) super.getItem(position - favCount);
            } else {
                return MenuBar.getFavoriteItem(position - (favoritePosition + 1));
            }
        }
    }

    public List<MenuItem> getItems() {
        return this.menuItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null result means this position is the sponsor row, and it replaces any recycled
        // view.
        View convertView_ = createSponsoringView(position, parent);

        if (convertView_ != null) {
            convertView = convertView_;
        } else {
            // A view without a ViewHolder tag is inflated afresh, so the cast below always finds a
            // holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            MenuItem item = getItemAt(position);
            if (item != null) {
                if (item instanceof SubMenuItem) {
                    bindSubMenuItemView(holder, item);
                }
                else {
                    bindItemView(holder, item);
                }
            }
        }
        return convertView;
    }

 	/**
 	 * Builds the logo row only for the last position, and on tablets only while the menu is
 	 * expanded, matching when getCount includes that slot. Every other position gets null.
 	 */
 	protected ImageView createSponsoringView(int position, ViewGroup parent) {

		// the sponsoring logo is shown as the last entry of the list
		ImageView result = null;

		final Activity activity = navigationMenu.getActivity();

		// Expansion is checked at click time, so tapping a logo in a collapsed phone menu opens
		// nothing.
		final View.OnClickListener onClickListenerSponsoringImage = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// Ignore click if menu is closed
            	if (!navigationMenu.getNavigationBarController().isExpanded()) {
            		return;
            	}

                AdSponsorController.openSponsorUrl(activity, "SideNav_Menu");
            }
        };

        if (DisplayUtils.getInstance(getContext()).isTablet()) {

            if (navigationMenu.getNavigationBarController().isExpanded() && AdSponsorController.hasSponsor() && (position == getCount() - 1)) {
                result = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_sponsoring, parent, false);
                AdSponsorController.showSponsorLogo(activity, result, onClickListenerSponsoringImage);
            }
        } else {

            if (AdSponsorController.hasSponsor() && (position == getCount() - 1)) {
                result = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_sponsoring, parent, false);
                AdSponsorController.showSponsorLogo(activity, result, onClickListenerSponsoringImage);
            }
        }

        return result;
    }

    /**
     * Chooses the icon area: up to two favorite icons for sub-menu items, the single tinted icon
     * for all others.
     */
    protected void bindItem(MenuItem item, ViewHolder holder) {
        if (item instanceof SubMenuItem) {
            SubMenuItem subMenuItem = (SubMenuItem) item;
            bindSubMenuItem(subMenuItem, holder);
        } else {
            bindIcon(item, holder);
        }
    }

    /**
     * Each visibility is set in both branches because recycled rows would otherwise keep the
     * previous item's icons. Only the first two entries of the icon list are shown.
     */
    private void bindSubMenuItem(SubMenuItem item, ViewHolder holder) {
        holder.iconView.setVisibility(View.GONE);
        holder.favoriteGroup.setVisibility(View.VISIBLE);

        List<String> iconList = item.getIconList();

        String fav1 = null;
        String fav2 = null;

        if (iconList.size() > 0) {
            fav1 = iconList.get(0);
            holder.favoriteFirstIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteFirstIcon.setVisibility(View.GONE);
        }

        if (iconList.size() > 1) {
            fav2 = iconList.get(1);
            holder.favoriteSecondIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteSecondIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(fav1)) {
            IconManager.getInstance(getContext()).setIcon(holder.favoriteFirstIcon, fav1);
        }
        if (!TextUtils.isEmpty(fav2)) {
            IconManager.getInstance(getContext()).setIcon(holder.favoriteSecondIcon, fav2);
        }
    }

    /**
     * Sets the title's selected state from the item in both directions, so a recycled row never
     * stays selected.
     */
    protected void bindTitle(MenuItem item, ViewHolder holder) {
        holder.titleView.setText(item.getTitle());
        if (item.isSelected()) {
            holder.titleView.setSelected(true);
        }
        else {
            holder.titleView.setSelected(false);
        }
    }

    /**
     * Linear search by exact title; returns the first match, or -1 when no item has that title.
     */
    private int findFavoritesIndex() {

        for (int i = 0; i < menuItems.size(); i++) {

            if ("Favoriten".equals(menuItems.get(i).getTitle())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Regular items use 18sp titles and the single icon.
     */
    private void bindItemView(ViewHolder holder, MenuItem item) {
        bindSeparator(holder, item);
        bindTitle(item, holder);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        bindItem(item, holder);
    }

    private void bindIcon(MenuItem item, ViewHolder holder) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.favoriteGroup.setVisibility(View.GONE);
        if (item.isSelected()) {
            holder.iconView.setSelected(true);
        }
        else {
            holder.iconView.setSelected(false);
        }

        IconManager.getInstance(getContext()).setMenuItemIcon(holder.iconView, item);
    }

    /**
     * Sub-menu items use 16sp titles; the icon area is bound before the title.
     */
    private void bindSubMenuItemView(ViewHolder holder, MenuItem item) {
        bindSeparator(holder, item);
        bindItem(item, holder);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        bindTitle(item, holder);
    }

    private void bindSeparator(ViewHolder holder, MenuItem item) {

        if (item.hasSeperator()) {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        else {
            holder.separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so recycled rows skip repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView titleView;
        TintableImageView iconView;
        ViewGroup favoriteGroup;
        ImageView favoriteFirstIcon;
        ImageView favoriteSecondIcon;
        View separatorView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.txt_title);
            iconView = (TintableImageView) view.findViewById(R.id.img_icon);
            favoriteGroup = (ViewGroup) view.findViewById(R.id.group_menu_icon_favs);
            favoriteFirstIcon = (ImageView) view.findViewById(R.id.img_icon_fav_first);
            favoriteSecondIcon = (ImageView) view.findViewById(R.id.img_icon_fav_second);
            separatorView = view.findViewById(R.id.seperator);
        }
    }
}
