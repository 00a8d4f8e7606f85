package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Provides some device ability checks like displayMetrics, density DPI/MDPI and so on
 * 
 */
@SuppressLint("DefaultLocale")
public class DeviceIdentifer {

	private static final float ROUNDING_PROBLEM_MINIMIZER = 0.5f;
	public static final float MDPI = 1.0f, HDPI = 1.5f, XXHDPI = 3.0f,
			XHDPI = 2.0f, XXXHDPI = 4.0f, TVDPI = 1.33f;
	/**
	 * placeholder for window dimensions
	 */
	public static final String RESOLUTION = "{resolution}";

	/**
	 * Reads the density of the default display.
	 *
	 * @param context
	 * @return float densitiy value
	 */
	public static float getDensity(Context context) {
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.density;
	}

	/**
	 * convert dp in px (mdpi)
	 *
	 * @param dp
	 *            in dp
	 * @return px
	 */
	public static int getDensityIndependentPixel(float dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
		// 10dp at 1.5 gives 15.5, which becomes 15, while 11dp gives 16.5 + 0.5, which becomes 17.
		return (int) (dp * scale + ROUNDING_PROBLEM_MINIMIZER);
	}

	/**
	 * Density DPI Constants are represented with the linux device naming
	 * conventions. e.g. hdpi for 1.5 Density
	 *
	 * @return string DPI : density
	 */
	public static String getDPI(Context context) {
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(displayMetrics);

		// Each bucket covers the range from its own density up to the next bucket, so any
		// density at or below MDPI falls through to "mdpi".
		if (displayMetrics.density >= HDPI && displayMetrics.density < XHDPI) {
			return "hdpi";
		} else if (displayMetrics.density > MDPI
				&& displayMetrics.density < HDPI) {
			return "tvdpi";
		} else if (displayMetrics.density >= XHDPI && displayMetrics.density < XXHDPI) {
			return "xhdpi";

		} else if (displayMetrics.density >= XXHDPI && displayMetrics.density < XXXHDPI) {
			return "xxhdpi";

		} else if (displayMetrics.density >= XXXHDPI) {
			return "xxxhdpi";
		} else {
			return "mdpi"; // default
		}
	}

	public static boolean isHDPI(Context context) {
		float densitiyFloat = DeviceIdentifer.getDensity(context);
		if (densitiyFloat == DeviceIdentifer.HDPI) {
			return true;
		}
		return false;
	}

	public static boolean isMDPI(Context context) {
		float densitiyFloat = DeviceIdentifer.getDensity(context);
		if (densitiyFloat == DeviceIdentifer.MDPI) {
			return true;
		}
		return false;
	}

	public static boolean isXHDPI(Context context) {
		float densitiyFloat = DeviceIdentifer.getDensity(context);
		if (densitiyFloat == DeviceIdentifer.XHDPI) {
			return true;
		}
		return false;
	}

	public static String getDeviceModel() {
		// replace blanks by underscores
		String model = android.os.Build.MODEL;
		// Blanks become underscores so the model name can be used as one segment of the
		// slash-separated identifier.
		if (model.contains(" ")) {
			model = model.replace(" ", "_");
		}
		return model;

	}

	/**
	 * @return the SDK version of the device
	 */
	public static int getDeviceSDK() {
		return android.os.Build.VERSION.SDK_INT;

	}

	/**
	 *
	 * @param appName
	 *            used for Debugging
	 * @param appVersionName
	 *            used only for debugging modus
	 * @return string Identifier
	 */
	public static String buildIdentifider(String appName, String appVersionName) {
		// Example result: "KW/android/myapp/1.0/pixel_5/30/en_US". A null appName or
		// appVersionName throws NullPointerException.
		return "KW/android/" + appName.toLowerCase() + "/"
				+ appVersionName.toLowerCase() + "/"
				+ DeviceIdentifer.getDeviceModel().toLowerCase() + "/"
				+ DeviceIdentifer.getDeviceSDK() + "/"
				+ Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
	}

}
