/*
 * Caches album images and song lyrics in a local SQLite database, keyed by artist and album, plus
 * title for lyrics. Callers share one instance from getInstance, which opens the connection once
 * and keeps the handle for every later query and write. Saving a blank value deletes the row
 * instead of storing it. Reading a lyric strips any leading script block and writes the cleaned
 * text back.
 */
package callenia.music.internet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import callenia.core.StringUtils;

public class MusicDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    /**
     * Created by the first getInstance call and returned unchanged after that.
     */
    private static MusicDatabase instance = null;

    private static final String[] imageColumns = {"value"};
    private static final String[] lyricColumns = {"value"};

    public static MusicDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding on to whichever caller
            // created it first.
            instance = new MusicDatabase(context.getApplicationContext());
            instance.openDatabase();
        }
        return instance;
    }

    private void openDatabase() {
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            // If the writable open throws, a read-only handle is kept so lookups still work.
            database = getReadableDatabase();
        }
    }

    public MusicDatabase(Context context) {
        // This is schema version 1. Raising the version runs onUpgrade, which drops both tables
        // and so discards all cached data.
        super(context, "music.db", null, 1);
    }

    public String getImage(String artist, String album) {
        Cursor cursor = database.query("image", imageColumns, "artist=? AND album=?", new String[]{artist, album}, null, null, null);
        String result = null;
        // A miss returns null. The primary key allows at most one matching row.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        }
        cursor.close();
        return result;
    }

    public void saveImage(String artist, String album, String image) {
        if (StringUtils.isNullOrBlank(image)) {
            database.delete("image", "artist=? AND album=?", new String[] {artist, album});
        } else {
            ContentValues values = new ContentValues();
            values.put("artist", artist);
            values.put("album", album);
            values.put("value", image);
            // replace overwrites any row with the same (artist, album) key, so saving twice still
            // leaves one row.
            database.replace("image", null, values);
        }
    }

    public void saveLyric(String artist, String album, String title, String lyric) {
        if (StringUtils.isNullOrBlank(lyric)) {
            database.delete("lyric", "artist=? AND album=? AND title=?", new String[] {artist, album, title});
        } else {
            ContentValues values = new ContentValues();
            values.put("artist", artist);
            values.put("album", album);
            values.put("title", title);
            values.put("value", lyric);
            // This uses the same replace rule, keyed on (artist, album, title).
            database.replace("lyric", null, values);
        }
    }

    public String getLyric(String artist, String album, String title) {
        Cursor cursor = database.query("lyric", lyricColumns, "artist=? AND album=? AND title=?", new String[]{artist, album, title}, null, null, null);
        String result = null;
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        }
        cursor.close();
        // Drop everything up to the closing script tag and store the cleaned text
        if (result != null && result.contains("</script>")) {
            // For example, a stored "<script>x</script>Hello" becomes "Hello". Only the text after
            // the first closing tag is kept. Writing it back means later reads skip this step, and
            // a remainder that is blank deletes the row instead.
            result = result.substring(result.indexOf("</script>") + "</script>".length());
            saveLyric(artist, album, title, result);
        }
        return result;
    }

    @Override
    public synchronized void close() {
        super.close();
        // The handle closed by super.close() is not kept for reuse.
        database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The composite primary keys are what let replace overwrite an entry instead of adding a
        // duplicate.
        database.execSQL("create table image (artist text not null, album text not null, value string not null, primary key(artist, album))");
        database.execSQL("create table lyric (artist text not null, album text not null, title text not null, value string not null, primary key(artist, album, title))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("drop table if exists image");
        database.execSQL("drop table if exists lyric");
        onCreate(database);
    }
}
