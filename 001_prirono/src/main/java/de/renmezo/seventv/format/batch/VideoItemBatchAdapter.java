/*
 * List adapter that renders a growing list of screen objects as video or format tiles, with a
 * trailing loading row while another batch is fetched. The ItemListener loader calls back through
 * the BatchAdapterContract methods. showLoading appends a LoadingItem, addItems appends only
 * VideoItem and FormatItem objects, and hideLoading removes a trailing LoadingItem; each then
 * calls notifyDataSetChanged. getView obtains or recycles a row through obtainView, applies
 * spacing or width, and binds by item type. displayMode selects the variants: 0 and 3 use
 * sushi-style layouts, 2 uses recommendation rows with click handling, and 3 adds channel icons.
 */
package de.renmezo.seventv.format.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.FormatIdItem;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDateNoLabel;
import de.renmezo.seventv.models.videoitem.VideoItemFormat;
import de.renmezo.seventv.models.videoitem.VideoItemFormatNoLabel;
import de.renmezo.seventv.models.videoitem.VideoItemLive;
import de.renmezo.seventv.share.ShareClickHelper;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.StringPassthrough;
import de.renmezo.seventv.ui.ViewSpacing;
import de.renmezo.seventv.user.FavoriteRemovedCallback;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserCallbacks;
import de.renmezo.seventv.views.ImageWithPlaceholderView;
import de.renmezo.seventv.views.RingProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoItemBatchAdapter extends BaseAdapter implements BatchAdapterContract {

	/**
	 * Row-type markers stored on each row view under batch_adapter_view_type. obtainView compares
	 * them with ==, which matches because the same Integer objects are stored and read back.
	 */
	private static final Integer VIEW_TYPE_NONE = -1;
	private static final Integer VIEW_TYPE_ITEM = 0;
	private static final Integer VIEW_TYPE_LOADING = 1;

	private final Screen screen;
	private Context context;
	/**
	 * The list passed in is kept by reference and modified in place by showLoading, hideLoading
	 * and addItems.
	 */
	private List<ScreenObject> items;
	private String fetchUrl;
	private ItemListener loader;
	/**
	 * Selects layouts and binding variants: 0 and 3 sushi style, 2 recommendation rows with click
	 * handling, 3 additionally channel icons.
	 */
	private int displayMode;
	private StringBuilder builder;
	private FavoritesLoader imageLoader;

	boolean loadingFlag = false;
	/**
	 * Type of the first item at construction, used for every share button; it stays null for an
	 * empty list or a null first element.
	 */
	private String itemType;
	private ItemViewBinder itemBinder;

	public VideoItemBatchAdapter(Context mContext, List<ScreenObject> items, String fetchUrl, ItemListener loader, int displayMode, Screen screen) {
		itemBinder = new DefaultItemViewBinder(mContext);
		if(!items.isEmpty()) {
			ScreenObject screenObject = items.get(0);
			if(screenObject != null) {
				itemType = screenObject.getType();
			}
		}
		this.context = mContext;
		this.items = items;
		this.fetchUrl = fetchUrl;
		this.loader = loader;
		this.displayMode = displayMode;
		this.builder = new StringBuilder();
		this.imageLoader = new FavoritesLoader(context);
		this.screen = screen;
	}

	@Override
	public int getCount() {
		// The count includes a trailing LoadingItem while one is shown.
		return items.size();
	}

	@Override
	public String getFetchUrl() {
		return fetchUrl;
	}

	@Override
	public ScreenObject getItem(int position) {
		// Positions past the end yield null instead of throwing; getView then binds nothing and
		// only creates an item row.
		if (position >= items.size()) {
			return  null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ScreenObject object = getItem(position);
		final DisplayUtils displayUtils = DisplayUtils.getInstance(context);
		View currentView = obtainView(position, convertView, parent, object);

		// Loading rows keep their inflated size; only item rows get tablet spacing or a fixed
		// phone width.
		if (!(object instanceof LoadingItem)) {
			applyLayout(position, displayUtils, currentView);
		}

		if (object instanceof VideoItem) {
			bindVideoItemView(currentView, (VideoItem) object);
		} else if (object instanceof FormatItem) {
			bindFormatItemView(currentView, (FormatItem) object);
		} else if (!(object instanceof LoadingItem)) {
			// Objects that are neither videos nor formats get their recycled row cleared, so it
			// does not show the previous item's text or image.
			resetViewHolder(currentView, object);
		} else {
			// Loading item view. Don't set click listener, we bail out of this method
			return currentView;
		}

		// Only recommendation rows in mode 2 get a click listener from the adapter.
		if (displayMode == 2) {
			currentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Navigation needs a MegaActivity context; with any other context the click
					// does nothing.
					if (context instanceof MegaActivity) {
						FormatNavigator.handleClick((MegaActivity)context, object);
					}
				}
			});
		}

		return currentView;
	}

	@Override
	public void loadMore(int tilPosition) {
		// Does nothing without a loader or while a batch is already loading, so repeated scroll
		// callbacks don't start overlapping requests.
		if (loader != null && !loader.isLoading()) {
			loader.loadBatch(this, tilPosition);
		}
	}

	@Override
	public void showLoading() {
		// Each call appends one LoadingItem, so calling it twice leaves two loading rows.
		items.add(new LoadingItem());
		notifyDataSetChanged();
	}

	@Override
	public void hideLoading() {
		// Expects a non-empty list; only a LoadingItem in the last position is removed, but the
		// list is refreshed either way.
		if (items.get(items.size() -1) instanceof LoadingItem) {
			items.remove(items.size() - 1);
		}
		notifyDataSetChanged();
	}

	@Override
	public void addItems(List<ScreenObject> newItems) {
		// Objects of any other type, including LoadingItem, are dropped.
		for (ScreenObject object : newItems) {
			if (isDisplayable(object)) {
				items.add(object);
			}
		}
		notifyDataSetChanged();
	}

	private boolean isDisplayable(ScreenObject object) {
		return object instanceof VideoItem || object instanceof FormatItem;
	}

	protected void applyLayout(final int position, final DisplayUtils displayUtils, final View currentView) {
		// Tablets get standard spacing from ViewSpacing, isPhoneIdent devices get a fixed width,
		// and other devices are left unchanged.
		if (displayUtils.isTablet()) {
			ViewSpacing.applyStandardSpacing(context, position, getCount(), currentView);
		} else if (displayUtils.isPhoneIdent()){
			// With density 2 the padding is 12 px and the item width 400 px, so in modes 0 and 3
			// the row becomes 424 px wide.
			setItemWidth(position, displayUtils, currentView, (int) (6 * displayUtils.getDensity()), (int) (200 * displayUtils.getDensity()));
		}
	}

	protected void bindVideoItem(VideoItem item, ViewHolder viewHolder) {
		if (viewHolder.videoTitleView != null) {
			// The title is first forced to one line; bindLiveItem later switches live items back
			// to two lines.
			viewHolder.videoTitleView.setLines(1);
			viewHolder.videoTitleView.setSingleLine(true);
			viewHolder.videoTitleView.setVisibility(View.VISIBLE);
		}

		String formatTitle = item.getFormatTitle();

		// Format videos, live videos and other videos each bind titles differently; only the last
		// case sets the publishing date.
		if (item instanceof VideoItemFormat) {
			bindFormatVideo(item, viewHolder, formatTitle);
		} else if (item instanceof VideoItemLive) {
			bindLiveItem(viewHolder, formatTitle);
		} else {
			String videoTitle = item.getVideoTitle();
			itemBinder.bindTitles(formatTitle, videoTitle , viewHolder);
			bindPublishingDate(item, viewHolder);
		}

	}

	protected void bindFormatVideo(VideoItem item, ViewHolder viewHolder, String formatTitle) {

		// special handling for format videos
		String videoTitle = item.getVideoTitle();

		// With a format title view, the format and video titles go to separate views. Without one,
		// the format title goes into the video title view and the video title into the publishing
		// date view.
		if (viewHolder.formatTitleView != null) {
			if (!TextUtils.isEmpty(formatTitle)) {
				viewHolder.formatTitleView.setText(StringPassthrough.passthrough(formatTitle));
			} else {
				viewHolder.formatTitleView.setText("");
			}
			viewHolder.videoTitleView.setText(videoTitle);
		} else {
			// Modes 0 and 3 pass the format title through StringPassthrough and blank it when
			// empty; other modes set it unchanged.
			if (displayMode == 0 || displayMode == 3) {
				if (!TextUtils.isEmpty(formatTitle)) {
					viewHolder.videoTitleView.setText(StringPassthrough.passthrough(formatTitle));
				} else {
					viewHolder.videoTitleView.setText("");
				}
			} else {
				viewHolder.videoTitleView.setText(formatTitle);
			}
			viewHolder.publishingDateView.setText(videoTitle);
		}
	}

	protected void bindLiveItem(ViewHolder viewHolder, String formatTitle) {
		if (viewHolder.videoTitleView != null) {
			// Live items show their format title on up to two lines and no video title.
			viewHolder.videoTitleView.setSingleLine(false);
			viewHolder.videoTitleView.setLines(2);
			if (!TextUtils.isEmpty(formatTitle)) {
				viewHolder.videoTitleView.setText(StringPassthrough.passthrough(formatTitle));
			} else {
				viewHolder.videoTitleView.setText("");
			}
		}
	}

	private View obtainView(int position, View convertView, ViewGroup parent, ScreenObject object) {
		// A new view is inflated when nothing is recycled, the type tag is VIEW_TYPE_NONE, or an
		// item row is needed but the recycled view has no holder. For example, a recycled loading
		// row asked for a video has no holder, so an item view is inflated. A recycled item row
		// asked for a LoadingItem falls to the next branch and is replaced by a loading view;
		// otherwise the recycled view is reused.
		if (convertView == null
				|| convertView.getTag(R.id.batch_adapter_view_type) == VIEW_TYPE_NONE
				|| !(object instanceof LoadingItem || convertView.getTag(R.id.batch_adapter_view_holder) != null)) {
			if (object instanceof LoadingItem) {
				convertView = createLoadingView(parent);
			} else {
				convertView = createItemView(parent);
			}
		} else if (convertView != null
				&& object instanceof LoadingItem
				&& convertView.getTag(R.id.batch_adapter_view_type) == VIEW_TYPE_ITEM) {
			convertView = createLoadingView(parent);
		} else if (convertView != null
				&& !(object instanceof LoadingItem)
				&& convertView.getTag(R.id.batch_adapter_view_type) == VIEW_TYPE_LOADING) {
			convertView = createItemView(parent);
		}
		return convertView;
	}

	private View createLoadingView(ViewGroup parent) {
		View view;
		// Modes 0 and 3 use the sushi loading layout; all other modes use the list loading layout.
		if (displayMode == 0 || displayMode == 3) {
			view = LayoutInflater.from(context).inflate(R.layout.group_item_loading_view_sushi, parent, false);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.group_item_loading_view_list, parent, false);
		}
		view.setTag(R.id.batch_adapter_view_type, VIEW_TYPE_LOADING);
		return view;
	}

	private View createItemView(ViewGroup parent) {
		View view;
		// Mode 2 uses the recommendation layout; isPhoneIdent devices in modes 0 and 3 use the
		// home sushibar layout; everything else uses the plain sushibar layout.
		if (displayMode == 2) {
			view = LayoutInflater.from(context).inflate(R.layout.item_recommendation, parent, false);
		} else if (DisplayUtils.getInstance(context).isPhoneIdent() && (displayMode == 0 || displayMode == 3)) {
			view = LayoutInflater.from(context).inflate(R.layout.item_sushibar_home, parent, false);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_sushibar, parent, false);
		}

		// Only item rows get a holder, so every non-loading row that reaches a bind method carries
		// one under this key.
		view.setTag(R.id.batch_adapter_view_holder, new ViewHolder(view));
		view.setTag(R.id.batch_adapter_view_type, VIEW_TYPE_ITEM);
		return view;
	}

	private void bindVideoActions(final VideoItem item, final ViewHolder viewHolder){
		// The share button is given the type of the list's first item, not of this item.
		ShareClickHelper.bindShareButton(item, viewHolder.arrowView, context, itemType);
	}

	private void setItemWidth(int position, DisplayUtils displayUtils, View currentView, int padding, int itemWidth) {

		// Only modes 0 and 3 are resized: horizontal padding on both sides plus a fixed width that
		// includes that padding.
		if (displayMode == 0 || displayMode == 3) {
			currentView.setPadding(padding, 0, padding, 0);

			ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
			// fix width of sushi-items
			layoutParams.width = itemWidth + padding + padding;
			currentView.setLayoutParams(layoutParams);
		}
	}

	private void bindVideoItemView(View currentView, VideoItem videoItem) {

		if (videoItem == null || currentView == null) {
			return;
		}

		// obtainView guarantees a holder on non-loading rows, so this lookup finds one.
		ViewHolder holder = (ViewHolder) currentView.getTag(R.id.batch_adapter_view_holder);

		if (holder.teaserImage != null) {
			ImageLoader.loadAdapterImage(context, holder.teaserImage, this, videoItem.getImgUrl());
		}

		if (holder.favoriteButton != null) {
			// Video rows always hide the favorite button; only format rows show it, through
			// bindFavorite.
			holder.favoriteButton.setVisibility(View.GONE);
		}

		bindLiveProgress(videoItem, holder);
		bindLabel(videoItem, holder);
		bindVideoItem(videoItem, holder);
		bindItemView(videoItem, currentView);
		// The cast requires every VideoItem to also be a FormatIdItem.
		bindChannelIcons((FormatIdItem) videoItem, holder);
		bindVideoActions(videoItem, holder);
	}

	private void bindFormatItemView(View currentView, final FormatItem formatItem) {

		if (formatItem == null || currentView == null) {
			return;
		}

		ViewHolder holder = (ViewHolder) currentView.getTag(R.id.batch_adapter_view_holder);

		if (holder.playButton != null) {
			holder.playButton.setVisibility(View.GONE);
		}

		if (holder.labelView != null) {
			holder.labelView.setVisibility(View.GONE);
		}

		// The teaser image is loaded only when the format item has a non-empty URL.
		if(holder.teaserImage != null && !TextUtils.isEmpty(formatItem.getImageUrl())) {
			ImageLoader.loadAdapterImage(context, holder.teaserImage, this, formatItem.getImageUrl());
		}

		// Format rows allow the title view up to two lines.
		if(holder.videoTitleView != null) {
			holder.videoTitleView.setSingleLine(false);
			holder.videoTitleView.setLines(2);
			holder.videoTitleView.setMaxLines(2);
		}

		// Favorite handling needs both the button and the icon view in the layout.
		if (holder.favoriteButton != null && holder.favoriteIcon != null) {
			bindFavorite(formatItem, holder);
		}

		// A non-empty title is upper-cased with German locale rules, shown on two lines, and the
		// video title view is hidden.
		if (!TextUtils.isEmpty(formatItem.getTitle())) {
			holder.formatTitleView.setText(formatItem.getTitle().toUpperCase(Locale.GERMAN));
			holder.formatTitleView.setSingleLine(false);
			holder.formatTitleView.setLines(2);
			holder.videoTitleView.setVisibility(View.GONE);
		}

		// INVISIBLE hides the share arrow but keeps its space in the layout.
		holder.arrowView.setVisibility(View.INVISIBLE);

		// Format rows show channel icons only in mode 3.
		if(displayMode == 3) {
			bindChannelIcons((FormatIdItem) formatItem,holder);
		}

	}

	private void bindFavorite(final FormatItem formatItem, ViewHolder viewHolder) {
		ImageView favoriteIconView;

		// A button that is itself an ImageView also shows the favorite state; otherwise the
		// separate favoriteIcon view does.
		if (viewHolder.favoriteButton instanceof ImageView) {
			favoriteIconView = (ImageView) viewHolder.favoriteButton;
		} else {
			favoriteIconView = viewHolder.favoriteIcon;
		}

		viewHolder.favoriteButton.setVisibility(View.VISIBLE);
		imageLoader.updateFavoriteState(viewHolder.favoriteButton, favoriteIconView, null, -1, -1, formatItem);
		// The refresh callback tracks a format selection, and the removal callback tracks the
		// format screen; both use this adapter's screen.
		imageLoader.bindClickListener(
				viewHolder.favoriteButton,
				favoriteIconView,
				null,
				-1,
				-1,
				formatItem,
				new UserCallbacks() {
					@Override
					public void onRefresh() {
						LegacyTrackingUtils.trackFormatSelection(context, formatItem, screen);
					}
				},
				new FavoriteRemovedCallback() {
					@Override
					public void onComplete() {
						LegacyTrackingUtils.trackFormatScreen(context, formatItem, screen);
					}
				}
		);
	}

	private void resetViewHolder(View currentView, ScreenObject object) {
		// Only rows of unrecognised objects get here, and they always carry a holder from
		// createItemView.
		ViewHolder holder = (ViewHolder) currentView.getTag(R.id.batch_adapter_view_holder);

		if (holder.videoTitleView != null) {
			holder.videoTitleView.setText("");
		}

		if (holder.publishingDateView != null) {
			holder.publishingDateView.setText("");
		}

		if (holder.teaserImage != null) {
			// Placeholder-capable images refresh their placeholder icon; plain ImageViews are
			// cleared.
			if (holder.teaserImage instanceof ImageWithPlaceholderView) {
				((ImageWithPlaceholderView)holder.teaserImage).refreshIcon();
			} else {
				holder.teaserImage.setImageDrawable(null);
			}
		}
	}

	private void bindChannelIcons(FormatIdItem formatIdItem, ViewHolder holder) {
		if (holder.stationIconsGroup != null) {
			List<String> channelReferences = new ArrayList<>();
			// Live items show their single station, mode 3 shows every channel reference of other
			// items, and all other cases hide the group. For example, mode 3 with two references
			// inflates two icons.
			if (formatIdItem instanceof VideoItemLive) {
				channelReferences.add(((VideoItemLive) formatIdItem).getStationId());
			} else if (displayMode == 3 &&
					(formatIdItem.getChannelReference() != null && !formatIdItem.getChannelReference().isEmpty())) {
				channelReferences.addAll(formatIdItem.getChannelReference());
			}

			if (!channelReferences.isEmpty()) {
				holder.stationIconsGroup.setVisibility(View.VISIBLE);
				// Old icons are removed first, so a recycled row does not accumulate icons from
				// earlier items.
				holder.stationIconsGroup.removeAllViews();
				for (String stationId : channelReferences) {
					ImageView favorite = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_channel_icon, holder.stationIconsGroup, false);
					holder.stationIconsGroup.addView(favorite);
					// Each icon is looked up by the station id prefixed with "history_icon_".
					IconManager.getInstance(context).setIcon(favorite, "history_icon_" + stationId);
				}
			} else {
				holder.stationIconsGroup.setVisibility(View.GONE);
			}
		}
	}

	private void bindPublishingDate(VideoItem item , ViewHolder viewHolder){
		if(viewHolder.publishingDateView != null) {
			viewHolder.publishingDateView.setText(item.getPublishingDate());
		}
	}

	private void bindItemView(VideoItem item , View currentView) {
		itemBinder.bindItemView(item, currentView);
	}

	private void bindLabel(VideoItem item , ViewHolder viewHolder) {
		if (viewHolder.labelView != null) {
			// Live labels are shown unchanged. Other labels go through StringPassthrough, and the
			// two NoLabel item types always hide the label.
			if (item instanceof VideoItemLive) {
				String label = item.getLabel();
				if (TextUtils.isEmpty(label)) {
					viewHolder.labelView.setVisibility(View.GONE);
				} else {
					viewHolder.labelView.setVisibility(View.VISIBLE);
					viewHolder.labelView.setText(label);
				}
			} else {
				String label = item.getLabel();
				if (TextUtils.isEmpty(label) || item instanceof VideoItemFormatNoLabel || item instanceof VideoItemDateNoLabel) {
					viewHolder.labelView.setVisibility(View.GONE);
				} else {
					viewHolder.labelView.setVisibility(View.VISIBLE);
					viewHolder.labelView.setText(StringPassthrough.passthrough(label));
				}
			}
		}
	}

	private void bindLiveProgress(VideoItem item , ViewHolder viewHolder) {
		// Only live items change the play button, progress group and ring; the ring shows the
		// item's progress percentage.
		if (item instanceof VideoItemLive) {
			if (viewHolder.playButton != null) {
				//INVISIBLE is used here to not display the unnecessary ImageView
				viewHolder.playButton.setVisibility(View.INVISIBLE);
			}

			if (viewHolder.playProgressGroup != null) {
				viewHolder.playProgressGroup.setVisibility(View.VISIBLE);
			}

			if (viewHolder.progressRing != null) {
				viewHolder.progressRing.setProgress(((VideoItemLive) item).getProgressInPercent());
			}
		}
	}

	/**
	 * Marker appended by showLoading and removed by hideLoading; getView renders it as the loading
	 * row without spacing, binding or a click listener.
	 */
	public static class LoadingItem extends ScreenObject {
	}

	/**
	 * Caches a row's child views, looked up once when the row is inflated. A field is null when
	 * the chosen layout lacks that id, which is why the bind methods check most fields before use.
	 */
	public class ViewHolder {

		ImageView teaserImage;
		TextView formatTitleView;
		TextView videoTitleView;
		TextView publishingDateView;
		TextView labelView;
		ImageView arrowView;
		ImageView playButton;
		ViewGroup stationIconsGroup;
		ViewGroup playProgressGroup;
		RingProgressView progressRing;

		View favoriteButton;
		ImageView favoriteIcon;

		public ViewHolder(View currentView) {
			teaserImage = (ImageView) currentView.findViewById(R.id.img_teaser);
			formatTitleView = (TextView) currentView.findViewById(R.id.txt_format_title);
			videoTitleView = (TextView) currentView.findViewById(R.id.txt_video_title);
			publishingDateView = (TextView) currentView.findViewById(R.id.txt_video_publishing_date);
			labelView = (TextView) currentView.findViewById(R.id.format_label);
			arrowView = (ImageView) currentView.findViewById(R.id.arrow_down);
			playButton = (ImageView) currentView.findViewById(R.id.btn_play);
			stationIconsGroup = (ViewGroup) currentView.findViewById(R.id.group_img_station);
			playProgressGroup = (ViewGroup) currentView.findViewById(R.id.group_btn_play_progress);
			progressRing = (RingProgressView) currentView.findViewById(R.id.img_btn_progress);
			favoriteButton = currentView.findViewById(R.id.btn_favorite);
			favoriteIcon = (ImageView) currentView.findViewById(R.id.img_favorite);
		}
	}
}
