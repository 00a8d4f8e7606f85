/*
 * Base for activities whose content area shows screen fragments. It keeps currentTag, the selected
 * menu item, a history stack and a bundle for fragment state, writes them all in
 * onSaveInstanceState, and reads them back in restoreState before the rest of onCreate runs.
 * onCreate then calls preSetup, setContentView and the action-bar reset, which subclasses can
 * override. A back press first closes an open menu bar, then lets a settings or live landing
 * fragment handle it, then walks the history stack, and leaves the activity only after that. The
 * IrlSession session follows onCreate, onStart and onDestroy.
 */
package de.renmezo.seventv.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Window;

import de.peltezo.IrlSession;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.gesture.PullRefreshHost;
import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.landingscreens.LandingScreenFragment;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.menu.NavigationMenu;
import de.renmezo.seventv.menu.BaseMenuFragment;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.screens.BaseScreenFragment;
import de.renmezo.seventv.settings.SettingsController;
import de.renmezo.seventv.settings.SettingsFragmentFinder;
import de.renmezo.seventv.user.content.ContinueVideoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity for all screen holding activities
 */
public class MegaActivity extends MegaContentActivity
{
  protected HistoryStack historyStack;
  private PullRefreshHost lowerActionBar;
  protected MenuItem selectedMenuItem;
  protected String currentTag;
  protected Bundle savedState;
  /**
   * Scroll targets registered by fragments, keyed by each fragment's tag. Registering again under
   * the same tag replaces the earlier entry.
   */
  protected HashMap<String, ScrollTarget> fragmentsByTag = new HashMap<String, ScrollTarget>();
  /**
   * Set by any TimedScreenLinkEvent, and cleared only by a ScreenStatusEvent meant for this
   * activity.
   */
  protected boolean loading = false;
  protected Bundle fragmentStateBundle = new Bundle();

  public void registerFragment(ScrollTarget target)
  {
    fragmentsByTag.put(target.getFragmentTag(), target);
  }

  public void unregisterFragment(ScrollTarget target)
  {
    fragmentsByTag.remove(target.getFragmentTag());
  }

  public void setLowerActionBar(PullRefreshHost lowerActionBar)
  {
    this.lowerActionBar = lowerActionBar;
  }

  public PullRefreshHost getLowerActionBar()
  {
    return lowerActionBar;
  }

  public HashMap<String, ScrollTarget> getFragmentsByTag()
  {
    return fragmentsByTag;
  }

  public MenuItem getSelectedMenuItem()
  {
    return selectedMenuItem;
  }

  /**
   * @return bundle in which fragments can save their instance state
   */
  public Bundle getFragmentStateBundle()
  {
    return fragmentStateBundle;
  }

  /**
   * Returns an empty string unless currentTag names a BaseScreenFragment; in that case it returns
   * that fragment's screen title.
   */
  public String getCurrentTitle()
  {
    String title = "";

    if (TextUtils.isEmpty(currentTag))
    {
      title = "";
    }
    else
    {
      Fragment fragment = FragmentHelper.findFragment(this, currentTag);

      if (fragment != null && fragment instanceof BaseScreenFragment)
      {
        title = ((BaseScreenFragment) fragment).getScreenTitle();
      }
    }
    return title;
  }

  @Override
  public MegaApplication getMegaApplication()
  {
    return (MegaApplication)getApplication();
  }

  public NavigationMenu getLeftMenu()
  {
    return (NavigationMenu) getSupportFragmentManager().findFragmentById(R.id.menu_left);
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    Window window = getWindow();
    window.setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  public void onBackPressed()
  {
    // Tells whether this activity has a menu at all. As a side effect, it re-applies the intent's
    // menu bar to the left menu.
    List<BaseMenuFragment> menuFragments = buildMenuList();

    if (menuFragments == null || menuFragments.isEmpty())
    {
      super.onBackPressed();
    }
    else
    {
      // An expanded menu bar is collapsed, with its controller re-enabled first. Otherwise an
      // active settings sub-fragment handles the back press; otherwise the history stack does.
      // Only when navigateBack returns false does the activity close.
      if (getLeftMenu().getNavigationBarController().isExpanded())
      {
        getLeftMenu().getNavigationBarController().setEnabled(true);
        getLeftMenu().getNavigationBarController().collapse(true, true, false);
      }
      else
      {
        SettingsController.SettingsCallbacks backHandler = getBackHandler();

        if (backHandler != null && backHandler.hasActiveSubFragment())
        {
          backHandler.handleBack();
        }
        else if (!canGoBackInHistory())
        {
          super.onBackPressed();
        }
      }
    }
  }

  public void onEvent(ScreenStateEvents.ScreenStatusEvent event)
  {
    // Events requested by other activities leave the flag untouched.
    if (isForThisActivity(event))
    {
      loading = false;
    }
  }

  public void onEvent(ScreenStateEvents.TimedScreenLinkEvent event)
  {
    loading = true;
  }

  @Override
  protected Fragment findCurrentFragment(FragmentManager fragmentManager)
  {
    return fragmentManager.findFragmentByTag(currentTag);
  }

  protected MenuBar getMenuBarFromIntent()
  {
    MenuBar menuBar = null;

    if (getIntent() != null)
    {
      Bundle extras = getIntent().getExtras();

      if (extras != null && extras.containsKey(MenuBar.KEY))
      {
        menuBar = extras.getParcelable(MenuBar.KEY);
      }
    }
    return menuBar;
  }

  /**
   * Returns the left menu in a one-item list when it exists and the intent has extras, after
   * handing it the intent's menu bar and selected item. In every other case it returns an empty
   * list.
   */
  protected List<BaseMenuFragment> buildMenuList()
  {
    List<BaseMenuFragment> menuList = new ArrayList<BaseMenuFragment>();
    NavigationMenu leftMenu = getLeftMenu();

    if (leftMenu != null)
    {
      if (getIntent() != null && getIntent().getExtras() != null)
      {
        MenuItem menuItem = getIntent().getExtras().getParcelable(MenuItem.KEY);
        leftMenu.setMenuBar(getMenuBarFromIntent(), menuItem);
        menuList.add(leftMenu);
      }
    }
    return menuList;
  }

  protected void resetActionBarPosition()
  {
    navigationController.setActionBarState(0f);
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // restoreState runs right after super, so code after super.onCreate in subclasses sees the
    // restored fields.
    restoreState(bundle);

    if (!startupAborted)
    {
      preSetup();
      setContentView();
      resetActionBarPosition();

      // On recreation, the lower action bar's saved translation replaces the reset above.
      if (savedState != null)
      {
        navigationController.setActionBarState(bundle.getFloat("last translation of lower action bar"));
      }

      try
      {
        // Session failures are logged and ignored, so they never stop the activity from starting.
        IrlSession.initSession(this, "YOUR_APP_ID", false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    try
    {
      IrlSession.startSession();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy()
  {
    IrlSession.endSession();
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    bundle.putString("TAG", currentTag);
    bundle.putBoolean("acitvity is currently loading", loading);
    bundle.putParcelable("current selected menu item", selectedMenuItem);
    bundle.putBundle("fragment state bundle", fragmentStateBundle);
    bundle.putFloat("last translation of lower action bar", navigationController.getActionBarState());
    bundle.putParcelable(HistoryStack.KEY, historyStack);
  }

  /**
   * With no bundle, nothing is touched and the field defaults stay. historyStack can come back
   * null; MainActivity creates one in that case.
   */
  protected void restoreState(Bundle bundle)
  {
    savedState = bundle;
    if (savedState != null)
    {
      currentTag = savedState.getString("TAG");
      selectedMenuItem = savedState.getParcelable("current selected menu item");
      loading = savedState.getBoolean("acitvity is currently loading");
      fragmentStateBundle = savedState.getBundle("fragment state bundle");
      historyStack = savedState.getParcelable(HistoryStack.KEY);
    }
  }

  protected void setContentView()
  {
    setContentView(R.layout.act_main);
  }

  protected void preSetup()
  {
  }

  protected boolean canGoBackInHistory()
  {
    // False when there is no stack or when its navigateBack returns false.
    return historyStack != null && historyStack.navigateBack();
  }

  private SettingsController.SettingsCallbacks getBackHandler()
  {
    SettingsController.SettingsCallbacks callbacks = SettingsFragmentFinder.findSettingsFragment(this);

    if (callbacks == null)
    {
      callbacks = (LandingScreenFragment) FragmentHelper.findFragment(this, "mega://live");
    }
    return callbacks;
  }

  /**
   * Shows the continue watching dialog for the given video item, or queues it if fragments can't be committed now.
   *
   * @param videoItem
   */
  public void showUserContent(VideoItemDate videoItem)
  {
    ContinueVideoDialog videoDialog = ContinueVideoDialog.newInstance(videoItem);
    String tag = ContinueVideoDialog.TAG;

    Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);

    // While resumed, an already added dialog is removed, and that removal is executed before the
    // new dialog is added. Otherwise the dialog is handed to the base activity as a pending
    // fragment with the same tag and container.
    if (isActivityResumed())
    {
      if (dialog != null && dialog.isAdded())
      {
        FragmentHelper.removeFragmentByTag(this, tag);
        FragmentHelper.executePendingActivityTransactions(this);
      }
      FragmentHelper.addFragment(this,videoDialog, tag, -1);
    }
    else
    {
      MegaBaseActivity.PendingFragment pendingFragment = new MegaBaseActivity.PendingFragment();
      pendingFragment.fragment = videoDialog;
      pendingFragment.tag = tag;
      pendingFragment.containerId = -1;
      setPendingFragment(pendingFragment);
    }
  }
}
