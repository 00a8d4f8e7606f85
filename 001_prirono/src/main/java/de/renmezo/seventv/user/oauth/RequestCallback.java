/*
 * Completion hooks carrying no data; ApiRequestTask calls them from onPostExecute, on the main
 * thread.
 */
package de.renmezo.seventv.user.oauth;

public interface RequestCallback {
    public void onSuccess();
    public void onFailure();
}
