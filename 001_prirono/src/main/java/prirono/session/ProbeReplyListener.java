/*
 * Callback that receives a SessionStatus through onReply.
 */
package prirono.session;

public interface ProbeReplyListener {
	void onReply(SessionStatus status);
}
