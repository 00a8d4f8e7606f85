/*
 * Storage contract for queued SurveyRequest rows: list all of them, insert one and get its new row
 * id, or delete one by id.
 */
package de.peltezo.model.storage;

import de.b.a.model.SurveyRequest;

import java.util.List;

public interface RequestDao {

  public abstract List<SurveyRequest> getAllRequests();

  public abstract long insertRequest(final SurveyRequest request);

  public abstract void deleteRequest(final long id);
}
