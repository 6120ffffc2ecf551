/*
 * Content provider over the lyric and image tables of MusicDatabase. Codes 1 and 3 address whole
 * tables, and codes 2 and 4 address one row by the rowid in the second path segment. Every write
 * notifies observers of the given URI, and query cursors watch that URI so they see those changes.
 * The database is fetched through MusicDatabase.getInstance on each call.
 */
package callenia.music.internet;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {
	
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	{
		// Codes: 1 lyrics, 2 one lyric, 3 images, 4 one image. The # wildcard matches digits only.
		uriMatcher.addURI("callenia.music.internet.data", "lyrics", 1);
		uriMatcher.addURI("callenia.music.internet.data", "lyrics/#", 2);
		uriMatcher.addURI("callenia.music.internet.data", "images", 3);
		uriMatcher.addURI("callenia.music.internet.data", "images/#", 4);
	}
	
	/**
	 * An unmatched URI yields a null table name.
	 */
	private String tableForCode(int code) {
		switch (code) {
		case 1:
		case 2:
			return "lyric";

		case 3:
		case 4:
			return "image";

		default:
			return null;
		}
	}
	
	public int delete(Uri uri, String where, String whereArgs[]) {
		int code = uriMatcher.match(uri);
		SQLiteDatabase database = MusicDatabase.getInstance(getContext()).getWritableDatabase();
		// An item URI ANDs rowid=? onto the caller's clause and binds the id as an argument. For
		// example, .../lyrics/7 has segments lyrics and 7, so 7 is appended to whereArgs.
		if (code == 2 || code == 4) {
			where = DatabaseUtils.concatenateWhere(where, "rowid=?");
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] {uri.getPathSegments().get(1)});
		}
		int rowsAffected = database.delete(tableForCode(code), where, whereArgs);
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
	
	/**
	 * Directory and item MIME types for text (lyrics) and paths (images).
	 */
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "callenia.music.data.dir/callenia.music.text";

		case 2:
			return "callenia.music.data.item/callenia.music.text";

		case 3:
			return "callenia.music.data.dir/callenia.music.path";

		case 4:
			return "callenia.music.data.item/callenia.music.path";

		default:
			return null;
		}
	}
	
	public Uri insert(Uri uri, ContentValues values) {
		int code = uriMatcher.match(uri);
		SQLiteDatabase database = MusicDatabase.getInstance(getContext()).getWritableDatabase();
		// replace inserts, or overwrites a row that conflicts on a unique key, and returns -1 on
		// error.
		long rowId = database.replace(tableForCode(code), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// For example, row 12 inserted via .../images returns .../images/12.
		return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
	}

	
	/**
	 * Nothing is opened here; each call gets the database when it runs.
	 */
	public boolean onCreate() {
		return true;
	}
	
	public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder) {
		int code = uriMatcher.match(uri);
		SQLiteDatabase database = MusicDatabase.getInstance(getContext()).getReadableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(tableForCode(code));
		switch (code) {
		
		case 2:
		case 4:
			// The id is concatenated directly, relying on the # match to guarantee digits.
			queryBuilder.appendWhere("rowid=" + uri.getPathSegments().get(1));
			break;
		}
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor see notifyChange calls from the write methods.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	public int update(Uri uri, ContentValues values, String selection, String selectionArgs[]) {
		int code = uriMatcher.match(uri);
		SQLiteDatabase database = MusicDatabase.getInstance(getContext()).getWritableDatabase();
		if (code == 2 || code == 4) {
			// Same rowid narrowing as delete.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(1)});
		}
		int rowsAffected = database.update(tableForCode(code), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
	
}
