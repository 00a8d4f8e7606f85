/*
 * Shows and hides an info panel next to a toggle icon, either at once or with property animations.
 * It tracks two flags: whether an animation is running and whether the info counts as visible. The
 * animated paths clear the running flag and update visibility in their end callbacks, then call
 * the optional finish listener. expandInfo skips its animated path while the running flag is set,
 * so that flag must be cleared whenever an animation ends. In their non-animated branch, the
 * translation methods post a visibility event on the default EventBus.
 */
package de.renmezo.seventv.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.format.FormatHeaderController.VisibilityChangedEvent;

public class InfoPanelAnimator {

	private OnFinishListener listener;

	private boolean animating;
	private boolean infoVisible;
	private View toggleIcon;
	private View infoPanel;

	public InfoPanelAnimator(View toggleIcon,
			View infoPanel, OnFinishListener listener) {
		this.animating = false;
		this.infoVisible = false;

		setViews(toggleIcon, infoPanel, listener);
	}

	public void setViews(View toggleIcon,
			View infoPanel, OnFinishListener listener) {
		this.toggleIcon = toggleIcon;
		this.infoPanel = infoPanel;
		// A listener is kept only if none is set yet, so a later setViews call replaces the views
		// but not the listener; setOnFinishListener replaces it outright.
		if (this.listener == null) this.listener = listener;
	}

	public InfoPanelAnimator(View toggleIcon,
			View infoPanel) {
		this(toggleIcon, infoPanel, null);
	}

	public void animateTranslation(boolean isGone, final float to,
			final View view) {
		// When isGone is false nothing moves: the icon and panel snap to the hidden look and an
		// event announces the hidden state, but infoVisible is left unchanged.
		if (!isGone) {
			toggleIcon.setRotation(0f);
			infoPanel.setAlpha(0f);
			de.greenrobot.event.EventBus.getDefault().post(new VisibilityChangedEvent(false));
		} else if (view != null) {
			ObjectAnimator yPlay = ObjectAnimator.ofFloat(view, "translationY", to);

			yPlay.addListener(new AnimatorEndListener() {

				@Override
				public void onAnimationEnd(Animator animator) {
					animating = false;
					setInfoVisible(false);

					if(listener != null)
						listener.onFinish();
				}
			});

			ObjectAnimator aPlay = ObjectAnimator.ofFloat(infoPanel, "alpha", 1f,
					0f);

			// The rotation runs from 0 to 0, so the icon is animated without turning.
			ObjectAnimator rotateIcon = ObjectAnimator.ofFloat(toggleIcon, "rotation", 0f, 0f);

			AnimatorSet set = new AnimatorSet();
			set.play(rotateIcon).with(yPlay).with(aPlay);
			set.start();

			// The running flag is set after start and cleared only by the translation's end
			// listener.
			animating = true;
		}
	}

	public void animateTranslationWithHeight(boolean isGone, final float to, final float height, final View view) {
		if (!isGone) {
			toggleIcon.setRotation(0f);
			infoPanel.setAlpha(1f);
			de.greenrobot.event.EventBus.getDefault().post(new VisibilityChangedEvent(true));
		} else if (view != null) {

			// The end point is the panel's measured height plus the given offset, read when this
			// method is called; a panel that has not been measured reports 0.
			ObjectAnimator yPlay = ObjectAnimator.ofFloat(view, "translationY", to, infoPanel.getMeasuredHeight() + height);

			yPlay.addListener(new AnimatorEndListener() {

				@Override
				public void onAnimationEnd(Animator animator) {
					animating = false;
					setInfoVisible(true);

					if(listener != null)
						listener.onFinish();
				}
			});

			ObjectAnimator aPlay = ObjectAnimator.ofFloat(infoPanel, "alpha", 0f,
					1f);

			ObjectAnimator rotateIcon = ObjectAnimator.ofFloat(toggleIcon, "rotation", 0f, 0f);

			AnimatorSet set = new AnimatorSet();
			set.play(rotateIcon).with(yPlay).with(aPlay);
			set.start();

			animating = true;
		}
	}

	public void collapseInfo(boolean animated) {

		// Unlike expandInfo, collapseInfo does not check the running flag, so it can start while
		// another animation runs.
		if (!animated) {
			toggleIcon.setRotation(0f);
			infoPanel.setAlpha(0f);
			infoPanel.setVisibility(View.GONE);
			setInfoVisible(false);
		} else {
			toggleIcon.setSelected(false);
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(infoPanel, "alpha", 1f,
					0f);
			fadeOut.addListener(new AnimatorEndListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					animating = false;
					// Visibility becomes GONE only after the fade, so the fade can be seen.
					infoPanel.setVisibility(View.GONE);
					setInfoVisible(false);

					if(listener != null)
						listener.onFinish();
				}
			});

			ObjectAnimator rotateIcon = ObjectAnimator.ofFloat(toggleIcon, "rotation", 0f, 0f);

			AnimatorSet set = new AnimatorSet();
			set.play(rotateIcon).with(fadeOut);
			set.start();
		}
	}

	public void expandInfo(boolean animated) {

		if (!animated) {
			toggleIcon.setRotation(0f);
			infoPanel.setAlpha(1f);
			infoPanel.setVisibility(View.VISIBLE);
			((ImageView)toggleIcon).setImageResource(R.drawable.ic_info);
			setInfoVisible(true);
		} else if (!animating) {

			toggleIcon.setSelected(true);
			// The panel is made visible before it fades in from alpha 0, so the fade can be seen.
			infoPanel.setVisibility(View.VISIBLE);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(infoPanel, "alpha",
					0f, 1f);
			fadeIn.addListener(new AnimatorEndListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					onExpandFinished();
				}
			});

			ObjectAnimator rotateIcon = ObjectAnimator.ofFloat(toggleIcon, "rotation", 0f, 0f);

			AnimatorSet set = new AnimatorSet();
			set.play(rotateIcon).with(fadeIn);
			set.start();
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public boolean isInfoVisible() {
		return infoVisible;
	}

	public void setInfoVisible(boolean infoVisible) {
		this.infoVisible = infoVisible;
	}

	public void setOnFinishListener(OnFinishListener l) {
		this.listener = l;
	}

	/**
	 * Override this method for onExpandFinished modifications
	 */
	protected void onExpandFinished() {
		// The height returns to wrap content so the panel fits its content. An override must still
		// clear the running flag, or every later animated expandInfo call is skipped.
		ViewGroup.LayoutParams lp = infoPanel.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		infoPanel.setLayoutParams(lp);
		((ImageView)toggleIcon).setImageResource(R.drawable.ic_info);
		setInfoVisible(true);
		animating = false;

		if(listener != null)
			listener.onFinish();
	}

	public interface OnFinishListener {

		public void onFinish();
	}
}
