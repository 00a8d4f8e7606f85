/*
 * Caches a Context's Resources in the constructor and serves dimensions and drawables from it. It
 * returns 1.0f or null when there is no Resources or the id is negative.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resource Manager Wrapper for Style guide, Dimensions, Colors & String 
 *
 */
public class ResourceManager {

	private Context mContext;
	private Resources mResources;

	public ResourceManager(Context context) {
		mContext = context;
		// A null context leaves mResources null, which sends every getter to its fallback.
		if (mContext != null) {
			mResources = mContext.getResources();
		}
	}

	public float getDimension(int dimensionId) {
		return mResources != null && dimensionId >= 0 ? mResources
				.getDimension(dimensionId) : 1.0f;
	}

	public Drawable getDrawable(int drawableId) {
		return mResources != null && drawableId >= 0 ? mResources
				.getDrawable(drawableId) : null;
	}
}
