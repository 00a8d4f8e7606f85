package de.renmezo.seventv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.OrientationUtils;

import de.obvovan.myvideo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for display based specific tasks.
 *
 */
public class DisplayUtils {
  /**
   * A lazily created singleton holding the application context of the first caller.
   */
  private static DisplayUtils instance;

  private Context context;

  /**
   * Returns an instance of the class.
   *
   * @param aContext
   *            a context
   * @return the instance or {@code null}
   */
  public static DisplayUtils getInstance(Context aContext) {
    // Returns null for a null context; callers that chain calls will throw in that case.
    DisplayUtils instance = null;

    if (aContext != null) {
      if (DisplayUtils.instance == null) {
        DisplayUtils.instance = new DisplayUtils(aContext);
      }
      instance = DisplayUtils.instance;
    }

    return instance;
  }

  /**
   * Adds the navigation bar size to the padding of the given view.
   */
  public static void applySystemPadding(Activity activity, View v) {
    // Below API 16 and when no navigation bar is found the padding is left unchanged.
    if (activity == null || v == null || Build.VERSION.SDK_INT < 16) {
      return;
    }

    int navigationBarHeight = getInstance(activity).getNavigationBarHeight();

    if (navigationBarHeight == 0) {
      return;
    }

    int pL;
    int pT;
    int pR;
    int pB;

    // Tablets and portrait phones pad the bottom; landscape phones pad the right side, where the
    // bar sits.
    if (getInstance(activity).isTablet()) {
      pL = v.getPaddingLeft();
      pT = v.getPaddingTop();
      pR = v.getPaddingRight();
      pB = navigationBarHeight;
    } else {
      pL = v.getPaddingLeft();
      pT = v.getPaddingTop();
      if (OrientationUtils.isLandscape(activity)) {
        pR = navigationBarHeight;
        pB = v.getPaddingBottom();
      } else {
        pR = v.getPaddingRight();
        pB = navigationBarHeight;
      }
    }

    v.setPadding(pL, pT, pR, pB);

  }

  /**
   *
   * @param context
   *            a {@link Context}
   * @return the navigation bar size
   */
  @SuppressLint("NewApi")
  public static int getNavigationBarSize(Context context) {
    int navigationBarSize = 0;
    // Devices with a hardware menu key are treated as having no navigation bar.
    if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
      return navigationBarSize;
    }

    DisplayUtils displayUtils = getInstance(context);
    // For a phone in landscape the bar is on the side, so its width is measured.
    if (displayUtils.isPhoneIdent() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // the navigation bar is measured by its width here
      navigationBarSize = getNavBarWidthLegacy(context);
    } else {
      navigationBarSize = getNavBarHeightLegacy(context);
    }
    return navigationBarSize;
  }

  /**
   * @param context
   *          {@link android.content.Context Context}
   * @return the real device height
   */
  @SuppressLint("NewApi")
  public static int getRealHeight(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    int realHeight = 0;

    // API 17 and up report real metrics directly; older versions use reflection and return 0 if
    // that fails.
    if (Build.VERSION.SDK_INT >= 17) {
      DisplayMetrics realMetrics = new DisplayMetrics();
      display.getRealMetrics(realMetrics);
      realHeight = realMetrics.heightPixels;

    } else {
      // read the raw height via reflection
      try {
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        realHeight = (Integer) mGetRawH.invoke(display);
      } catch (NoSuchMethodException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalAccessException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalArgumentException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (InvocationTargetException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      }
    }
    return realHeight;
  }

  /**
   *
   * @param context
   *            a context
   * @return the real width of the device
   */
  @SuppressLint("NewApi")
  public static int getRealWidth(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    int realWidth = 0;

    if (Build.VERSION.SDK_INT >= 17) {
      DisplayMetrics realMetrics = new DisplayMetrics();
      display.getRealMetrics(realMetrics);
      realWidth = realMetrics.widthPixels;

    } else {
      // read the raw width via reflection
      try {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        realWidth = (Integer) mGetRawW.invoke(display);
      } catch (NoSuchMethodException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalAccessException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalArgumentException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (InvocationTargetException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      }
    }
    return realWidth;
  }

  @SuppressLint("NewApi")
  private static int getNavBarHeightLegacy(Context context) {
    int navigationBarSize = 0;
    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
    DisplayMetrics displayMetrics = new DisplayMetrics();

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    display.getMetrics(displayMetrics);

    if (Build.VERSION.SDK_INT >= 17) {
      display.getRealMetrics(realDisplayMetrics);
      // The bar size is the real height minus the usable height, for example 1920 minus 1776 gives
      // 144 px.
      navigationBarSize = realDisplayMetrics.heightPixels - displayMetrics.heightPixels;
    } else {
      // read the raw height via reflection
      try {
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        Integer invocationResult = (Integer) mGetRawH.invoke(display);
        navigationBarSize = invocationResult.intValue() - displayMetrics.heightPixels;
      } catch (NoSuchMethodException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalAccessException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalArgumentException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (InvocationTargetException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      }
    }

    return navigationBarSize;
  }

  @SuppressLint("NewApi")
  private static int getNavBarWidthLegacy(Context context) {
    int navigationBarSize = 0;
    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
    DisplayMetrics displayMetrics = new DisplayMetrics();

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    display.getMetrics(displayMetrics);

    if (Build.VERSION.SDK_INT >= 17) {
      display.getRealMetrics(realDisplayMetrics);
      // Same difference as for height but across the width, for a side bar.
      navigationBarSize = realDisplayMetrics.widthPixels - displayMetrics.widthPixels;
    } else {
      // read the raw width via reflection
      try {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        Integer invocationResult = (Integer) mGetRawW.invoke(display);
        navigationBarSize = invocationResult.intValue() - displayMetrics.widthPixels;
      } catch (NoSuchMethodException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalAccessException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (IllegalArgumentException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      } catch (InvocationTargetException e) {
        DebugingUtils.e(DisplayUtils.class.getSimpleName(), e.getMessage(), e);
      }
    }

    return navigationBarSize;
  }

  private DisplayUtils(Context context) {
    // Keeps only the application context, so the singleton does not hold an activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Converts a dpValue to pixel. It uses the density value of the device's {@link DisplayMetrics}.
   *
   * @param dpValue
   *          the value in dp
   * @return the converted amount of pixels
   */
  public int dpToPx(int dpValue) {
    // Truncates toward zero, for example 4 dp at density 1.5 gives 6 px, and 3 dp at 1.5 gives 4
    // px.
    return (int) (dpValue * getDensity());
  }

  /**
   * Converts a dpValue to pixel. It uses the density value of the device's {@link DisplayMetrics}.
   *
   * @param dpValue
   *          the value in dp
   * @return the converted amount of pixels
   */
  public float dpToPxFloat(float dpValue) {
    return dpValue * getDensity();
  }

  /**
   * @return the height of the video
   */
  public int getVideoHeight() {
    // A 16:9 height from the content width, for example 1080 px wide gives 607 px.
    return (int) (getContentWidth() / 16f * 9f);
  }

  /**
   * @return the height of the content area
   */
  public int getContentHeight() {
    // The status bar height comes from the platform dimen and is 0 if that resource is absent.
    int statusBarHeight = getStatusBarHeight();
    int contentHeight = getScreenHeight();
    contentHeight = contentHeight - statusBarHeight;

    return contentHeight;
  }

  /**
   * @return the width of the content area
   */
  public int getContentWidth() {
    int contentWidth = getScreenWidth();
    if (isTablet()) {
      // On tablets 45 dp is taken off the screen width.
      contentWidth -= dpToPx(45);
    }
    return contentWidth;
  }

  /**
   * @return the current device display density (see {@link DisplayMetrics})
   */
  public float getDensity() {
    return getDisplayMetrics().density;
  }

  /**
   *
   * @param aURL
   *             An URL
   * @return The given URL where the placeholder is replaced with the current device type (phone or tablet) or {@code null} if the given URL is
   *         {@code null} or empty.
   */
  public String replaceUrlPlaceholder(String aURL) {
    String replacedURL;

    // Null or empty input returns null, not the input.
    if (TextUtils.isEmpty(aURL)) {
      replacedURL = null;
    } else {
      String placeholder = this.context.getString(R.string.url_placeholder);
      if (aURL.contains(placeholder)) {
        // Every occurrence of the placeholder becomes "tablet" or "phone".
        replacedURL = aURL.replace(placeholder, getInstance(this.context).getDeviceType());
      } else {
        replacedURL = aURL;
      }
    }

    return replacedURL;
  }

  /**
   * @return the name of the current device type
   */
  public String getDeviceType() {
    return isTablet() ? "tablet" : "phone";
  }

  /**
   * @return the size of the navigation bar
   */
  public int getNavigationBarHeight() {
    return getNavigationBarSize(this.context);
  }

  /**
   * @return the height of the status bar
   */
  public int getStatusBarHeight() {
    int statusBarHeight = 0;
    int resourceId = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = this.context.getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  /**
   * @return the screen height in pixel
   */
  public int getScreenHeight() {
    return getDisplayMetrics().heightPixels;
  }

  /**
   * @return the screen width in pixel
   */
  public int getScreenWidth() {
    return getDisplayMetrics().widthPixels;
  }

  public boolean isLandscapeOrientation() {
    return this.context.getResources().getInteger(R.integer.orientation_land) == 1;
  }

  /**
   * @return <code>true</code> if the device ident marks a phone
   */
  public boolean isPhoneIdent() {
    // The device ident dimension marks a phone as 1 and a tablet as -1; any other value is
    // neither.
    return getDimension(R.dimen.device_ident) == 1;
  }

  /**
   * @return <code>true</code> if is device is a small tablet
   */
  public boolean isSmallTablet() {
    boolean isSmallTablet = this.context.getResources().getBoolean(R.bool.is_small_tablet);
    return isTablet() && isSmallTablet;
  }

  /**
   * @return <code>true</code> if is device is a tablet
   */
  public boolean isTablet() {
    return getDimension(R.dimen.device_ident) == -1;
  }

  private float getDimension(int ressourceID) {
    return this.context.getResources().getDimension(ressourceID);
  }

  private DisplayMetrics getDisplayMetrics() {
    WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(displayMetrics);

    return displayMetrics;
  }

}
