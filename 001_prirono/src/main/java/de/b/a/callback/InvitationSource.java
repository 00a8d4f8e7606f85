/*
 * Contract for reading the invitation response and passing on invitation requests.
 */
package de.b.a.callback;

import de.b.a.model.InvitationRequestBuilder;

import java.io.IOException;

public interface InvitationSource {
	public String getInvitationUrl() throws IOException;
	public void fetchInvitation(InvitationRequestBuilder request);
}
