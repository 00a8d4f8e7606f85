/*
 * Drives the main content area. Menu selections, link events and channel switches all lead to
 * openLink or LinkRouter, which put a loading fragment into the content holder and ask
 * ScreenLoader for the screen. The loader's ScreenStatusEvent comes back through onScreenStatus to
 * showScreen, which swaps in the screen's fragment or an error placeholder. currentTag, inherited
 * from MegaActivity, names whichever fragment holds the content area, and later removals act on
 * it. Results from child activities are only recorded in onActivityResult and are acted on in
 * onPostResume. A pre-loaded home screen from the intent is shown directly, without the loader,
 * when the selected menu item points at it.
 */
package de.renmezo.seventv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.links.LinkRouter;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.events.AppEvents;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.events.ScreenLinkEvent;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.events.ScreenPathEvent;
import de.renmezo.seventv.tutorial.TutorialController;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.menu.NavigationMenuBarController;
import de.renmezo.seventv.models.ErrorScreen;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.push.PushPermissionDialog;
import de.renmezo.seventv.push.PushManager;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ErrorFragment;
import de.renmezo.seventv.screens.LoadingFragment;
import de.renmezo.seventv.screens.ScreenLoader;
import de.renmezo.seventv.settings.SettingsBaseFragment;
import de.renmezo.seventv.settings.MyVideoSettingsFragment;
import de.renmezo.seventv.views.NavigationMenuControllerView;

import java.util.Locale;

public class MainActivity extends MegaActivity
{
  /**
   * Set from the intent extra by readPreloadedScreen. When it is an ErrorScreen,
   * showOfflineErrorIfNeeded shows the offline error.
   */
  private Screen homeScreen;
  private NavigationMenuBarController menuController;
  private NavigationMenuControllerView menuControllerView;
  /**
   * Menu item returned by a child activity (requests 101 and 368). It is held until onPostResume,
   * which selects it and then clears it.
   */
  private MenuItem pendingMenuItem;
  /**
   * Set by readPreloadedScreen when the pre-loaded screen's link matches the selected item. The
   * next MenuItem event consumes it and resets it.
   */
  private boolean openingHome = false;
  private boolean pendingRefresh = false;
  private boolean startedOnce = false;
  /**
   * Time of the last ACTION_DOWN on the overlay. It is used to tell a short tap (under 250 ms)
   * from a longer press.
   */
  private long touchDownTime = -1;
  /**
   * Keeps the offline error fragment to at most one showing per activity instance.
   */
  private boolean errorShown = false;
  private boolean tabletLayout = false;
  /**
   * Set when the EPG detail returns result code 1. It stays set until onPostResume posts a
   * non-null pendingEvent.
   */
  private boolean pendingResult = false;
  private Object pendingEvent;

  /**
   * Puts the LoadingFragment into the content holder and records its tag as currentTag, which
   * openPendingDeepLink checks to see whether a load is still outstanding. Pending transactions
   * are executed at once, so the spinner is in place before any result arrives.
   */
  public void showHomeScreen()
  {
    FragmentHelper.addFragment(this, LoadingFragment.newInstance(), LoadingFragment.TAG, R.id.content_holder);
    currentTag = LoadingFragment.TAG;
    FragmentHelper.executePendingActivityTransactions(this);
  }

  /**
   * Replaces the loading or error fragment with the fragment for the loaded screen. It does
   * nothing while the activity is not resumed. A null screen, an empty link, or a screen whose
   * sanitize() returns false gets the error placeholder instead.
   */
  public void showScreen(String originalScreenLink, Screen screen, int statusCode)
  {
    if (!isActivityResumed()){
      return;
    }
    FragmentHelper.removeFragmentByTag(this, LoadingFragment.TAG);
    removeContentFragment();
    if (screen == null || TextUtils.isEmpty(originalScreenLink) || !screen.sanitize())
    {
      showPlaceholder(originalScreenLink);

    }
    else
    {
      BaseScreenModelFragment fragment = buildScreenFragment(screen, originalScreenLink);

      if (fragment == null)
      {
        showPlaceholder(originalScreenLink);
        return;
      }

      // Flushes the removals above before the lookup by tag, so a fragment that is being removed
      // is not found as still added.
      FragmentHelper.executePendingActivityTransactions(this);
      if (selectedMenuItem != null)
      {
        // The selected menu item's title, upper-cased with German locale rules, replaces the
        // screen's own title.
        fragment.setTitle(selectedMenuItem.getTitle().toUpperCase(Locale.GERMANY));
      }

      Fragment fragmentToAttach = getSupportFragmentManager().findFragmentByTag(fragment.getFragmentTag());

      // A fragment already added under this screen's tag is re-attached rather than added again.
      if (fragmentToAttach != null && fragmentToAttach.isAdded())
      {
        FragmentHelper.attachFragment(this, fragmentToAttach);
      }
      else
      {
        // A new fragment is added only in three cases: inside a SubActivity, when the link equals
        // the selected menu item's link after placeholder replacement, or for the search screen. A
        // result for any other link is dropped. The currentTag check keeps the same screen from
        // being added twice.
        if (this instanceof SubActivity ||
            (selectedMenuItem != null && originalScreenLink.equals(
                DisplayUtils.getInstance(this).replaceUrlPlaceholder(selectedMenuItem.getScreenLink())))
                || "mega://search".equals(originalScreenLink))
        {
          if (!originalScreenLink.equals(currentTag))
          {
            attachFragment(originalScreenLink, fragment);
          }
        }
      }
    }
  }

  public void onEvent(SettingsBaseFragment.SettingsEvent event)
  {
    // Recording the settings fragment's class name as currentTag means the next
    // removeCurrentFragment takes that fragment out.
    currentTag = MyVideoSettingsFragment.class.getName();
  }

  public void onEvent(PositionEvents.PositionChangeEvent event)
  {
    TutorialController tour = new TutorialController(this);

    // Positions -1 and 1 hide the tutorial overlay, and every other position shows it.
    if (event.getPosition() == -1 || event.getPosition() == 1)
    {
      tour.setVisible(false);
    }
    else
    {
      tour.setVisible(true);
    }
  }

  public void onEvent(ChannelEvents.ChannelSwitchEvent event)
  {
    // Clears whatever holds the content area. Unless the switch is highlighted, the link from the
    // last sticky ScreenStatusEvent is opened again, so the screen last reported is reloaded after
    // the switch.
    FragmentHelper.removeFragmentByTag(this, currentTag);

    if (!event.isHighlighted())
    {
      ScreenStateEvents.ScreenStatusEvent statusEvent =
          EventBus.getDefault().getStickyEvent(ScreenStateEvents.ScreenStatusEvent.class);

      if (statusEvent != null)
      {
        openLink(statusEvent.getScreenLink());
      }
    }
  }

  public void onEvent(ScreenLinkEvent event)
  {
    openLink(event.getScreenLink());
  }

  public void onEvent(EpgEvents.EpgItemEvent event)
  {
    if (event.isShowing())
    {
      openEpgDetail(event);
    }
  }

  @Override
  public void onEvent(ScreenStateEvents.ScreenStatusEvent event)
  {
    // The base handler clears the loading flag only for events meant for this activity.
    // onScreenStatus then shows the screen without that check.
    super.onEvent(event);
    onScreenStatus(event);
  }

  public void onEvent(ScreenPathEvent event)
  {
    // The removal is executed before dispatching, so the router starts from an empty content area.
    removeCurrentFragment();
    FragmentHelper.executePendingActivityTransactions(this);
    LinkRouter.dispatchLink(this, event.getScreenLink(), "UserContent");
  }

  public void onEvent(MenuItem menuItem)
  {
    // Resets the action bar and records the item; showScreen later takes its title from it. It
    // then checks whether the intent's pre-loaded home screen belongs to this item.
    navigationController.animateActionBarState(0);
    selectedMenuItem = menuItem;

    readPreloadedScreen(menuItem.getScreenLink());

    // The offline error is held back until the guided tour has been seen.
    if (new TutorialController(this).isGuidedTourSeen())
    {
      showOfflineErrorIfNeeded();
    }

    // Pre-loaded path: the home screen is shown straight from the intent. The extra is then
    // removed, so readPreloadedScreen finds nothing on a later selection, and the screen is loaded
    // normally from then on.
    if (openingHome)
    {
      openingHome = false;
      String screenLink = DisplayUtils.getInstance(this).replaceUrlPlaceholder(menuItem.getScreenLink());
      removeCurrentFragment();
      showHomeScreen();
      showScreen(screenLink, homeScreen, 200);
      getIntent().removeExtra("key for pre-loaded home screen");
    }
    else
    {
      // LinkRouter first tries to handle the link by its link type. When it returns false, the
      // link is loaded as a screen after placeholder replacement.
      boolean converted = LinkRouter.dispatchLink(this, menuItem.getScreenLink(), menuItem.getLinkType());
      if (!converted)
      {
        openLink(DisplayUtils.getInstance(this).replaceUrlPlaceholder(selectedMenuItem.getScreenLink()));
      }
    }
  }

  /**
   * Removes only the error placeholder. The screen fragment itself goes through
   * removeCurrentFragment.
   */
  public void removeContentFragment()
  {
    FragmentHelper.removeFragmentByTag(this, ErrorFragment.TAG);
  }

  /**
   * Clears currentTag after the removal, so a second call does nothing.
   */
  public void removeCurrentFragment()
  {
    DebugingUtils.d(this.getClass().getSimpleName(), "activity:" + toString() + " remove last:" + currentTag);

    if (!TextUtils.isEmpty(currentTag))
    {
      FragmentHelper.removeFragmentByTag(this, currentTag);
      currentTag = null;
    }
  }

  /**
   * Handles the notification the activity was opened from. The extra is removed once read, so it
   * is handled only once. Type 1 posts the menu item with link type favs, which reaches
   * onEvent(MenuItem). Type 2 posts a ChannelIdentifierEvent for the notification's channel, or
   * for the saved channel when the notification names none. Other types are ignored.
   */
  protected void handleNotificationIntent()
  {
    if ( getIntent().getExtras().containsKey("keyNotificationType"))
    {
      int tmpType = getIntent().getIntExtra("keyNotificationType", 0);
      getIntent().removeExtra("keyNotificationType");

      switch (tmpType)
      {
        case 1:
          MenuItem menuItem =
              ChannelManager.getInstance(MainActivity.this).findMenuItemByLinkType("favs");
          if (menuItem != null)
          {
            EventBus.getDefault().post(menuItem);
          }
          break;

        case 2:
          String channelName = getIntent().getStringExtra("keyNotificationChannel");

          if (TextUtils.isEmpty(channelName))
          {
            channelName = ChannelManager.getInstance(MainActivity.this).getSavedChannelName();
          }
          EventBus.getDefault()
              .post(new EpgEvents.ChannelIdentifierEvent(channelName));
          break;
      }
    }
  }

  @Override
  protected void onReturnedToForeground()
  {
    super.onReturnedToForeground();
    // Returning to the foreground retries a screen load that never completed.
    openPendingDeepLink();
  }

  /**
   * Runs only on a fresh start (see startOnce). It restores tutorial visibility, posts AppEvents,
   * then handles notification extras.
   */
  protected void postStartupEvents()
  {
    new TutorialController(this).setVisible(TutorialController.getVisibility());
    EventBus.getDefault().post(new AppEvents());
    this.handleNotificationIntent();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only records what came back; acting on it waits for onPostResume. pendingRefresh is cleared
    // first, so only request 999 leaves it set.
    pendingRefresh = false;

    switch (requestCode)
    {
      case 999:
        pendingRefresh = true;
        break;
      case 101:
        if (data != null)
        {
          pendingMenuItem = data.getParcelableExtra(MenuItem.KEY);
        }
        break;
      // Request 368 comes from openEpgDetail. Result code 1 means the detail returned an item
      // whose event is rebuilt and replayed. Any other code may carry a menu item to open.
      case 368:
        if (resultCode == 1)
        {
          pendingResult = true;
          handleResult(data);
        }
        else
        {
          if (data != null)
          {
            MenuItem menuItem = data.getParcelableExtra(MenuItem.KEY);
            if (menuItem != null)
            {
              pendingMenuItem = menuItem;
            }
          }
        }
        break;
      // Both requests hide the soft keyboard 50 ms later.
      case 7054:
      case 9834:
        hideKeyboardDelayed();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The tablet flag is set before super.onCreate. Menus and the overlay are wired up only when
    // startupAborted is still false afterwards.
    if (DisplayUtils.getInstance(this).isTablet())
    {
      tabletLayout = true;
    }
    else
    {
      tabletLayout = false;
    }
    super.onCreate(savedInstanceState);
    showOfflineErrorIfNeeded();
    checkPushRegistration();

    // historyStack comes from the saved state when the activity is recreated. A new one is made
    // when none was restored.
    if (historyStack == null)
    {
      historyStack = new HistoryStack();
    }

    if (!startupAborted)
    {
      initMenus();
      View overlay = findViewById(R.id.overlay);

      if (savedInstanceState != null)
      {
        // Restores the overlay's dimming, so a recreated activity with an open menu keeps its
        // backdrop.
        overlay.setAlpha(savedInstanceState.getFloat("overlay alpha value", 0f));
      }

      // A short tap on the visible overlay collapses the expanded menu bar
      overlay.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          boolean used = false;

          float alpha = v.getAlpha();

          // The overlay consumes touches only while visible (alpha above 0). Otherwise they pass
          // to the views below.
          if (alpha > 0f)
          {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
              touchDownTime = System.currentTimeMillis();

            }

            // The duration is measured from the last ACTION_DOWN. For example, a down at 1000 ms
            // and an up at 1180 ms gives 180 ms, a tap that collapses an expanded menu; an up at
            // 1300 ms does nothing. Either way, every event on the visible overlay is consumed.
            long duration = System.currentTimeMillis() - touchDownTime;
            if (event.getAction() == MotionEvent.ACTION_UP && duration < 250)
            {
              boolean expanded = menuController.isExpanded();
              if (expanded)
              {
                menuController.collapse(true, false, false);
              }
            }
            used = true;
          }
          return used;
        }
      });
      setupMenu(savedInstanceState);
    }
  }

  /**
   * Connects one NavigationMenuBarController to the left menu, the content group, the overlay
   * backdrop and the controller view. It then reopens the panels saved in onSaveInstanceState. It
   * needs the inflated layout, since it looks views up by id.
   */
  private void setupMenu(Bundle savedState)
  {
    menuController = new NavigationMenuBarController(this, getLeftMenu());
    menuController.setContentView(findViewById(R.id.group_content_holder));
    menuController.setBackdropView(findViewById(R.id.overlay));
    menuControllerView = (NavigationMenuControllerView) findViewById(R.id.menu_bar_controller_view);
    menuControllerView.setNavigationMenuBarController(menuController);
    getLeftMenu().setNavigationMenuBarController(menuController);

    if (savedState != null)
    {
      boolean menuBarOpen = savedState.getBoolean("MenuBarExpanded");
      boolean channelSwitchOpen = savedState.getBoolean("ChannelSwitchExpanded");

      if (channelSwitchOpen)
      {
        menuController.expandChannelSwitch(false, true);
      }

      if (menuBarOpen)
      {
        menuController.expand(false, true, false);
      }
    }
  }

  @Override
  protected void onPostResume()
  {
    // Deferred work runs here, after the fragments are resumed, so fragment transactions can run
    // again.
    super.onPostResume();

    // startOnce is reached once per instance, and it posts startup events only when there was no
    // saved state.
    if (!startedOnce)
    {
      startOnce();
      startedOnce = true;
    }

    if (pendingRefresh)
    {
      EventBus.getDefault().post(new AppEvents());
      pendingRefresh = false;
    }

    // Replays the EPG item event rebuilt by handleResult.
    if (pendingResult)
    {
      if (pendingEvent != null)
      {
        pendingResult = false;
        EventBus.getDefault().post(pendingEvent);
      }
    }

    if (pendingMenuItem != null)
    {
      // A new MenuItem built from the pending one goes both to this activity and to the left menu,
      // so the content and the menu selection match. The pending item is then cleared, so this
      // runs once.
      MenuItem menuItem = new MenuItem(pendingMenuItem);
      onEvent(menuItem);
      getLeftMenu().onEvent(menuItem);
      pendingMenuItem = null;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // These keys are read back by onCreate and setupMenu.
    outState.putBoolean("guidedTourVisibility", TutorialController.getVisibility());
    outState.putFloat("overlay alpha value", findViewById(R.id.overlay).getAlpha());
    outState.putBoolean("MenuBarExpanded", menuController.isExpanded());
    outState.putBoolean("ChannelSwitchExpanded", menuController.isChannelSwitchExpanded());
  }

  protected void initMenus()
  {
    buildMenuList();
  }

  protected void showOfflineErrorIfNeeded()
  {
    // Shows the offline error at most once, only when the pre-loaded screen is an ErrorScreen and
    // the activity is alive.
    if (homeScreen != null && homeScreen instanceof ErrorScreen && !errorShown
        && com.selsavik.androidstdlib.utils.ActivityUtils.isAlive(this))
    {
      showFragment(4, null);
      errorShown = true;
    }
  }

  /**
   * shows the error fragment as place holder for the given screen link
   *
   * @param screenLink
   */
  private void showPlaceholder(String screenLink)
  {
    // Runs pending transactions first, so the placeholder is added after any earlier removals.
    FragmentHelper.executePendingActivityTransactions(this);
    FragmentHelper.addFragment(this, ErrorFragment.newInstance(screenLink), ErrorFragment.TAG, R.id.content_holder);
    currentTag = ErrorFragment.TAG;
  }

  private void attachFragment(String originalScreenLink, BaseScreenModelFragment screenFragment)
  {
    // currentTag becomes the link before the add, so the fragment is stored under its link, and
    // removeCurrentFragment takes it out next.
    currentTag = originalScreenLink;
    removeContentFragment();

    FragmentHelper.addFragment(this, screenFragment, currentTag, R.id.content_holder);
    FragmentHelper.executePendingActivityTransactions(this);
  }

  /**
   * Ignores empty links. Otherwise it clears the content area, shows the loading fragment and asks
   * ScreenLoader to load. The result comes back as a ScreenStatusEvent handled by onScreenStatus.
   */
  private void openLink(String screenLink)
  {
    if (!TextUtils.isEmpty(screenLink))
    {

      removeCurrentFragment();

      showHomeScreen();

      if (TextUtils.isEmpty(screenLink))
      {
        EventBus.getDefault().post(
            new ScreenStateEvents.ScreenStatusEvent(System.currentTimeMillis(), hashCode(), null, screenLink));
      }
      else
      {
        ScreenLoader.getInstance().loadScreen(this, screenLink);
      }
    }
  }

  /**
   * reads the pre-loaded home screen from the intent and checks whether it belongs to the given screen link
   */
  private void readPreloadedScreen(String screenLink)
  {

    // homeScreen is overwritten with whatever the intent holds, which is null once the extra has
    // been removed. openingHome is true only when the stored link equals the given link exactly,
    // before placeholder replacement. With no extras at all, both fields keep their values.
    Bundle arguments = getIntent().getExtras();
    if (arguments != null)
    {
      homeScreen = (Screen) arguments.get("key for pre-loaded home screen");
      if (homeScreen != null && homeScreen.getScreenLink().equals(screenLink))
      {
        openingHome = true;
      }
      else
      {
        openingHome = false;
      }
    }
  }

  private void onScreenStatus(ScreenStateEvents.ScreenStatusEvent screenStatusEvent)
  {
    // Events that arrive while the activity is finishing or not resumed are dropped.
    if(isFinishing()||!isActivityResumed()){
      return;
    }
    Screen screen = screenStatusEvent.getScreen();

    showScreen(screenStatusEvent.getScreenLink(), screen, screenStatusEvent.getStatusCode());
  }

  private void startOnce()
  {
    if (savedState == null)
    {
      postStartupEvents();
    }
  }

  private void hideKeyboardDelayed()
  {
    // The Handler is bound to the calling thread's looper, so the keyboard is hidden 50 ms later
    // on that thread.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        hideKeyboard();
      }
    }, 50);
  }

  private void hideKeyboard()
  {
    InputMethodManager inputManager = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    View focusedView = this.getCurrentFocus();
    if (inputManager != null && focusedView != null)
    {
      inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);

    }
  }

  /**
   * Opens the EPG detail with request code 368. onActivityResult uses that code to pick up the
   * item the detail returns. Tablets slide the detail in from the right, and phones fade it in.
   */
  private void openEpgDetail(EpgEvents.EpgItemEvent event)
  {
    Intent reminderIntent = new Intent(this, EPGDefaultDetailActivity.class);
    reminderIntent.putExtra("epgItem", event.getItem());
    reminderIntent.putExtra("channelIdentifier", event.getChannelIdentifier());
    reminderIntent.putExtra("keyhasReminder", event.isReminderSet());

    startActivityForResult(reminderIntent, 368);

    if (DisplayUtils.getInstance(this).isTablet())
    {
      overridePendingTransition(R.anim.slide_in_right, android.R.anim.slide_out_right);
    }
    else
    {
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_in);
    }
  }

  /**
   * Rebuilds the event of the EPG item the detail screen returned, to be posted on the next resume.
   */
  private void handleResult(Intent data)
  {
    if (data != null)
    {
      // Rebuilds an EpgItemEvent from the same extras that openEpgDetail sent.
      pendingEvent = new EpgEvents.EpgItemEvent((EPGItem) data.getParcelableExtra("epgItem"),
          data.getStringExtra("channelIdentifier"), false, false, data.getBooleanExtra("keyhasReminder", false));
    }
  }

  private void checkPushRegistration()
  {
    // The dialog is offered only the first time. The shown flag is stored right away, so it is not
    // offered again even if it is dismissed.
    if (!PushManager.isPushDialogShown(this))
    {
      FragmentHelper.addFragment(this, PushPermissionDialog.newInstance(), PushPermissionDialog.TAG, -1);
      PushManager.markPushDialogShown(this);
    }
  }

  private void openPendingDeepLink()
  {
    ScreenLoader loader = ScreenLoader.getInstance();

    // The loader's last screen id is loaded again only when the loading fragment still holds the
    // content area and the loader is idle.
    if (currentTag == LoadingFragment.TAG && !loader.isLoading())
    {
      String screenLink = loader.getScreenId();
      if (!TextUtils.isEmpty(screenLink))
      {
        loader.loadScreen(this, screenLink);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // Until setupMenu has created the controller view, touches are not dispatched at all.
    if (menuControllerView == null)
    {
      return false;
    }

    if (menuController.isEnabled())
    {
      // While the controller is enabled, every touch goes to the menu controller view first. On
      // tablets a drag in progress swallows the event; on phones any menu transition does.
      menuControllerView.dispatchTouch(ev);

      if (tabletLayout)
      {

        if (menuControllerView.isDragging())
        {
          return true;
        }
      }
      else if(menuController.isTransitioning())
      {
         return true;
      }
    }

    return super.dispatchTouchEvent(ev);
  }
}
