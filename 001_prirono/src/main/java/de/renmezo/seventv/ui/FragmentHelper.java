package de.renmezo.seventv.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.screens.BaseScreenModelFragment;

/**
 * Static helpers around the support fragment manager; null or empty inputs make each call a silent
 * no-op or a null result.
 */
public class FragmentHelper {

	/**
	 * Add a fragment via the activity's fragment manager
	 *
	 * @param activity  the activity to be used to retrieve Support Fragment Manager
	 * @param f         the fragment to be added
	 * @param tag       the fragment tag
	 * @param resId     the container view id, or -1 to add the fragment without a container
	 */
	public static void addFragment(FragmentActivity activity, Fragment f, String tag, int resId) {
		// A fragment needs a non-empty tag here so findFragment and removeFragmentByTag can locate
		// it later.
		if(activity == null || f == null || TextUtils.isEmpty(tag)) {
			return;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The value -1 is the marker for a fragment added without a container view.
		if(resId != -1) {
			fragmentTransaction.add(resId, f, tag);
		} else {
			fragmentTransaction.add(f, tag);
		}
		// The commit is asynchronous; callers that need the fragment at once must call
		// executePendingActivityTransactions afterwards.
		fragmentTransaction.commit();
	}

	/**
	 * Same as addFragment but on the parent's child manager; a finishing or detached parent is
	 * skipped.
	 */
	public static void addChildFragment(Fragment parent, Fragment f, String tag, int resId) {
		if(parent == null || parent.getActivity() == null || parent.getActivity().isFinishing() || f == null
		   || TextUtils.isEmpty(tag)) {
			return;
		}
		FragmentManager fragmentManager = parent.getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(resId != -1) {
			fragmentTransaction.add(resId, f, tag);
		} else {
			fragmentTransaction.add(f, tag);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Unlike the other helpers this one has no null check, so a null activity throws.
	 */
	public static void executePendingActivityTransactions(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	public static void executePendingChildTransactions(Fragment fragment) {
		if(fragment != null) {
			fragment.getChildFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Find a fragment already added
	 *
	 * @param activity  the activity to be used to retrieve Support Fragment Manager
	 * @param tag       the fragment tag
	 *
	 * @return the fragment matching the tag or null if not found
	 */
	public static Fragment findFragment(FragmentActivity activity, String tag) {
		if(activity == null || TextUtils.isEmpty(tag)) {
			return null;
		}
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Find a fragment already added as child fragment
	 *
	 * @param parent    the parent fragment whose child will be found
	 * @param tag       the child fragment tag
	 * @return the child fragment matching the tag or null if not found
	 */
	public static Fragment findChildFragment(Fragment parent, String tag) {
		if(parent == null || TextUtils.isEmpty(tag)) {
			return null;
		}
		return parent.getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Detach the fragment but do not destroy it
	 */
	public static void detachFragment(FragmentActivity activity, Fragment fragment) {
		if(activity == null || fragment == null) {
			return;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// An already detached fragment gets no transaction at all, so no empty commit is made.
		if(!fragment.isDetached()) {
			fragmentTransaction.detach(fragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * The removal and the add share one transaction, so both take effect together.
	 */
	public static void replaceChildFragment(Fragment parentFragment, BaseScreenModelFragment screenFragment,
	                                        final Fragment fragToRemove, int resId) {
		if(parentFragment == null || screenFragment == null) {
			return;
		}

		FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(fragToRemove != null) {
			fragmentTransaction.remove(fragToRemove);
		}
		String tag = screenFragment.getFragmentTag();
		DebugingUtils.d(FragmentHelper.class.getSimpleName(), "Adding new fragment for tag: " + tag);
		if(resId != -1) {
			fragmentTransaction.add(resId, screenFragment, tag);
		} else {
			fragmentTransaction.add(screenFragment, tag);
		}
		// The transaction is put on the back stack without a name, so a back press undoes both the
		// removal and the add.
		fragmentTransaction.addToBackStack((String) null);
		fragmentTransaction.commit();
	}

	public static void removeFragmentByTag(FragmentActivity activity, String tag) {
		if(activity == null || TextUtils.isEmpty(tag)) {
			return;
		}

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment fragToRemove = fragmentManager.findFragmentByTag(tag);
		// A fragment that is already being removed is skipped, so a second call never queues a
		// duplicate removal.
		if(fragToRemove != null && !fragToRemove.isRemoving()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragToRemove);
			fragmentTransaction.commit();
		}
	}

	public static void removeChildFragmentByTag(Fragment parent, String tag) {
		if(parent == null || TextUtils.isEmpty(tag)) {
			return;
		}

		FragmentManager fragmentManager = parent.getChildFragmentManager();
		Fragment fragToRemove = fragmentManager.findFragmentByTag(tag);
		if(fragToRemove != null && !fragToRemove.isRemoving()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragToRemove);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Attach the fragment if it is detached
	 */
	public static void attachFragment(FragmentActivity activity, Fragment fragment) {
		if(activity == null || fragment == null) {
			return;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The attach is queued only when the fragment is detached, yet the commit runs in both
		// cases.
		if(fragment.isDetached()) {
			fragmentTransaction.attach(fragment);
		}
		fragmentTransaction.commit();
	}

	public static void attachChildFragment(Fragment parent, Fragment child) {
		if(parent == null || child == null) {
			return;
		}
		FragmentManager fragmentManager = parent.getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(child.isDetached()) {
			fragmentTransaction.attach(child);
		}
		fragmentTransaction.commit();
	}
}
