/*
 * Opens the library's SQLite database file and creates its single requests table on first use.
 * getInstance hands out one shared helper.
 */
package de.peltezo.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SurveyDatabaseHelper extends SQLiteOpenHelper {

  static final String TABLE_REQUESTS = "requests";
  private static final String DATABASE_NAME = "peltezo_survey_lib.db";
  private static final int DATABASE_VERSION = 1;
  private static SurveyDatabaseHelper instance;

  /**
   * Created lazily on the first call. That call's context is the one kept, and contexts passed
   * later are ignored.
   */
  public static SurveyDatabaseHelper getInstance(final Context context) {
    if (instance == null) {
      instance = new SurveyDatabaseHelper(context);
    }
    return instance;
  }

  private SurveyDatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase database) {
    // kind, timestamp and postParams are all not null. The autoincrement _ID keeps ids of deleted
    // rows from being reused.
    database.execSQL("CREATE TABLE " + TABLE_REQUESTS + " ("
        + BaseColumns._ID + " integer primary key autoincrement, "
        + "kind integer not null, " + "timestamp integer not null, "
        + "postParams text not null" + ");");
  }

  /**
   * Does nothing, so raising DATABASE_VERSION alone leaves an existing table unchanged.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
      final int newVersion) {
  }
}
