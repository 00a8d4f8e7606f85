/*
 * Has a single public onRefresh hook that does nothing and can be overridden.
 */
package de.renmezo.seventv.user;

public class UserCallbacks {

    public void onRefresh() {
    }

}
