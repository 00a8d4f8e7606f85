/*
 * Holds the menu channels and selected-channel value from JSON, and keeps the user's favorites in
 * a static list shared by all instances. Favorites load in two steps: loadFavorites fetches the
 * list through UserManager, then the ContextEvent handler uses FavoritesLoader to fetch details.
 * handleFavoritesUpdate then rebuilds the static list and posts a ContextClearEvent. An instance
 * made with the no-argument constructor registers on the default EventBus and receives
 * ContextEvent and PositionChangeEvent. mergeWithChannelInfos adds links from a
 * FullChannelDefinition.
 */
package de.renmezo.seventv.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuBar extends SanitizableModel implements Parcelable {

	public static final String KEY = MenuBar.class.getSimpleName();
	public static final MenuBarCreator CREATOR = new MenuBarCreator();
	/**
	 * Static, so every MenuBar reads and replaces one shared list. It is always swapped for a new
	 * list, never cleared in place.
	 */
	private static List<SubMenuItem> favorites = new ArrayList<SubMenuItem>();
	@JsonProperty("channels")
	private List<MenuChannel> menuChannels = new ArrayList<MenuChannel>();
	@JsonProperty("selected_channel")
	private String selectedChannelIndex;

	/**
	 * Registers with the default EventBus so the onEvent methods are called. The Parcel
	 * constructor does not register, so unparcelled instances get no events.
	 */
	public MenuBar() {
		EventBus.getDefault().register(this);
	}

	public MenuBar(Parcel source) {
		// Reads the selected value first and then the channels, the same order writeToParcel
		// writes them.
		selectedChannelIndex = source.readString();
		source.readList(menuChannels, getClass().getClassLoader());
	}

	/**
	 * No bounds check, so an index outside the list throws IndexOutOfBoundsException. Unlike
	 * getFavoritesCount, it ignores whether UserManager is enabled.
	 */
	public static SubMenuItem getFavoriteItem(int index) {
		if (favorites == null) {
			return null;
		} else {
			return favorites.get(index);
		}
	}

	public static List<SubMenuItem> getFavorites() {
		return favorites;
	}

	/**
	 * Reports 0 while UserManager is disabled, even if the static list still has entries.
	 */
	public static int getFavoritesCount() {
		if (favorites == null || (!UserManager.getInstance().isEnabled())) {
			return 0;
		} else {
			return favorites.size();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns null when no channel matches the current channel id from ChannelManager.
	 */
	public List<MenuItem> getCurrentMenuItems(Context c) {
		MenuChannel menuById = getMenuById(ChannelManager.getInstance(c).getCurrentChannelId());
		if (menuById == null) {
			return null;
		}
		return menuById.getAllMenuItems();
	}

	/**
	 * Linear scan that returns the first channel whose integer id matches, or null if none does.
	 */
	public MenuChannel getMenuById(int id) {
		MenuChannel resultChannel = null;

		for (MenuChannel channel : menuChannels) {
			if (channel.getIdAsInt() == id) {
				resultChannel = channel;
				break;
			}
		}

		return resultChannel;
	}

	public List<MenuChannel> getMenuChannels() {
		return menuChannels;
	}

	/**
	 * Keeps only channels whose item list is non-null and non-empty, in their original order.
	 */
	public List<MenuChannel> getMenuChannelsWithItems() {
		List<MenuChannel> results = new ArrayList<MenuChannel>();
		for (MenuChannel iterable_element : menuChannels) {
			if (iterable_element.getAllMenuItems() != null && iterable_element.getAllMenuItems().size() > 0) {
				results.add(iterable_element);
			}
		}
		return results;
	}

	public String getSelectedChannelIndex() {
		return selectedChannelIndex;
	}

	/**
	 * An empty, null or non-numeric value gives -1; for example, "2" gives 2 and "abc" gives -1.
	 */
	public int getSelectedMenuAsInt() {
		int selectedMenuIndex = -1;
		if (!TextUtils.isEmpty(selectedChannelIndex)) {
			try {
				selectedMenuIndex = Integer.parseInt(selectedChannelIndex);
			} catch (NumberFormatException nfe) {
				selectedMenuIndex = -1;
			}
		}
		return selectedMenuIndex;
	}

	/**
	 * Uses the parsed value as a position in menuChannels, not as a channel id. For example, "1"
	 * with three channels returns the second one, and -1 or "5" returns null.
	 */
	public MenuChannel getSelectedMenuChannel() {
		int selectedChannel = getSelectedMenuAsInt();
		if (selectedChannel >= 0 && selectedChannel < menuChannels.size()) {
			return menuChannels.get(selectedChannel);
		}
		return null;
	}

	/**
	 * Does nothing while UserManager is disabled. A usable result calls the ContextEvent handler
	 * directly, which then loads the favorite details; an unusable result is only logged.
	 */
	public void loadFavorites(final Context context) {
		UserManager um = UserManager.getInstance();
		if (um.isEnabled()) {
			um.getFavoritesDelegate().get(new FetchListener() {
				@Override
				public void onFetchDataFinished(CommunicationEvent communicationEvent) {
					if (!CommunicationEvent.isUsable(communicationEvent)) {
						DebugingUtils.d(getClass().getSimpleName(), "couldn't fetch data");
						return;
					}
					onEvent(new ContextEvents.ContextEvent(context));
				}
			});
		}
	}

	/**
	 * Matching relies on MenuChannel.equals. A matched channel keeps its own data but takes the
	 * EPG and livestream links from the definition; an unmatched channel is appended to the end.
	 */
	public void mergeWithChannelInfos(FullChannelDefinition fullChannelDefinition) {
		for (MenuChannel item : fullChannelDefinition.getChannels()) {
			if (menuChannels.contains(item)) {
				MenuChannel s = getSameMenuChannel(menuChannels, item);
				if (s != null) {
					s.setEpgLink(item.getEpgLink());
					s.setLivestreamLink(item.getLivestreamLink());
				}
			} else {
				menuChannels.add(item);
			}
		}
	}

	/**
	 * Position 0 resets the shared favorites to a new empty list.
	 */
	public void onEvent(PositionEvents.PositionChangeEvent event) {
		if (event.getPosition() == 0) {
			favorites = new ArrayList<SubMenuItem>();
		}
	}

	@SuppressWarnings("unused") // automatically used by the event bus
	public void onEvent(ContextEvents.ContextEvent event) {

		// load detailed information for formats
		FavoritesLoader loader = new FavoritesLoader(event.getContext());
		// If the loader reports that it started no fetch, an empty FormatItems is used, so
		// favorites become empty and the clear event is still posted.
		boolean check = loader.loadFavoriteDetails(new FetchListener() {
			@Override
			public void onFetchDataFinished(CommunicationEvent communicationEvent) {
				if (!CommunicationEvent.isUsable(communicationEvent)) {
					DebugingUtils.e(getClass().getSimpleName(), "Error while fetching favorites " +
							"details");
					return;
				}
				// Assumes the result is a FormatItems; any other type throws ClassCastException.
				FormatItem.FormatItems formatItems = (FormatItem.FormatItems) communicationEvent.getResult();
				handleFavoritesUpdate(formatItems);
			}
		});
		if (!check) {
			handleFavoritesUpdate(new FormatItem.FormatItems());
		}
	}

	@Override
	public boolean sanitize() {
		return menuChannels != null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(selectedChannelIndex);
		dest.writeList(menuChannels);
	}

	/**
	 * Wraps each FormatItem in a SubMenuItem in list order, replacing the shared list, then tells
	 * listeners to clear their context.
	 */
	protected void handleFavoritesUpdate(FormatItem.FormatItems fItems) {
		favorites = new ArrayList<SubMenuItem>();
		List<FormatItem> items = fItems.getFormatItems();
		for (int i = 0; i < items.size(); i++) {
			SubMenuItem sub = new SubMenuItem(items.get(i));
			favorites.add(sub);
		}
		// send message to clear context
		EventBus.getDefault().post(new ContextEvents.ContextClearEvent());
	}

	/**
	 * Returns the first equal element; if none is found, v is still null and null is returned.
	 */
	private MenuChannel getSameMenuChannel(List<MenuChannel> items, MenuChannel item) {
		Iterator<MenuChannel> it = items.iterator();
		MenuChannel v = null;
		while (it.hasNext()) {
			MenuChannel t = it.next();
			if (t.equals(item)) {
				return t;
			}
		}
		return v;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MegaJson extends SanitizableModel {

		@JsonProperty("configuration")
		private Configuration configuration;

		@JsonProperty("menubar")
		private MenuBar menuBar;

		public Configuration getConfiguration() {
			return configuration;
		}

		public MenuBar getMenuBar() {
			return menuBar;
		}

		@Override
		public boolean sanitize() {
			return menuBar != null && configuration != null;
		}
	}

	public static class MenuBarCreator implements Creator<MenuBar> {

		@Override
		public MenuBar createFromParcel(Parcel source) {
			return new MenuBar(source);
		}

		@Override
		public MenuBar[] newArray(int size) {
			return new MenuBar[size];
		}
	}
}
