/*
 * Implements RequestDao on the requests table of SurveyDatabaseHelper. Each method opens the
 * database and closes it before returning. Kinds are kept as integers: insertRequest maps them to
 * codes and cursorToRequest maps them back.
 */
package de.peltezo.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import de.b.a.model.SurveyRequest;

import java.util.ArrayList;
import java.util.List;

public class SqliteRequestDao implements RequestDao {

	private final SurveyDatabaseHelper helper;

	public SqliteRequestDao(final SurveyDatabaseHelper helper) {
		this.helper = helper;
	}

	@Override
	public List<SurveyRequest> getAllRequests() {
		final List<SurveyRequest> list = new ArrayList<SurveyRequest>();
		final SQLiteDatabase database = helper.getWritableDatabase();

		// No ordering is given, so callers must not rely on row order.
		final Cursor cursor = database.query(SurveyDatabaseHelper.TABLE_REQUESTS,
				new String[] { BaseColumns._ID, "kind", "postParams",
						"timestamp" }, null, null, null, null, null);
		// On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			final SurveyRequest request = cursorToRequest(cursor);
			list.add(request);
			cursor.moveToNext();
		}
		// close
		cursor.close();
		database.close();
		return list;
	}

	@Override
	public long insertRequest(final SurveyRequest request) {
		int requestKind = 0;
		final ContentValues values = new ContentValues();
		// MEASUREPOINT has no case and keeps code 0. A null kind throws NullPointerException.
		switch (request.getKind()) {
		case OPTIN:
			requestKind = 2;
			break;
		case OPTOUT:
			requestKind = 1;
			break;
		}   
		
		long timestamp;
		
		// Zero means unset. The current time is used so the not-null timestamp column always gets
		// a value.
		if(request.getTimestamp() == 0) {
			timestamp = System.currentTimeMillis();
		} else {
			timestamp = request.getTimestamp();
		}
		
		values.put("timestamp", timestamp);    
		values.put("kind", requestKind);
		values.put("postParams", request.getPostParams());

		long insertId = 0;

		final SQLiteDatabase database = helper.getWritableDatabase();

		insertId = database.insert(SurveyDatabaseHelper.TABLE_REQUESTS, null, values);

		database.close();

		// SQLiteDatabase.insert returns -1 on failure, for example a null postParams against the
		// not-null column.
		return insertId;
	}

	@Override
	public void deleteRequest(final long id) {
		final SQLiteDatabase database = helper.getWritableDatabase();
		// The id is a long joined into the where clause. An id with no row deletes nothing.
		database.delete(SurveyDatabaseHelper.TABLE_REQUESTS, BaseColumns._ID + " = " + id, null);
		database.close();
	}

	private SurveyRequest cursorToRequest(final Cursor cursor) {

		final SurveyRequest request = new SurveyRequest();

		// Column indexes follow the projection in getAllRequests: 0 id, 1 kind, 2 postParams, 3
		// timestamp.
		request.setId(cursor.getLong(0));
		SurveyRequest.RequestType type = null;
		// An unknown code leaves kind null.
		switch (cursor.getInt(1)) {
		case 0:
			type = SurveyRequest.RequestType.MEASUREPOINT;
			break;
		case 1:
			type = SurveyRequest.RequestType.OPTOUT;
			break;
		case 2:
			type = SurveyRequest.RequestType.OPTIN;
			break;
		}
		request.setTimestamp(cursor.getLong(3));
		request.setKind(type);
		request.setPostParams(cursor.getString(2));
		return request;
	}
}
