package de.renmezo.seventv.ui;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose users override only the callbacks they need, mostly the end.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
