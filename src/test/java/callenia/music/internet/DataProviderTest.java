package callenia.music.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private static final Uri LYRICS = Uri.parse("content://callenia.music.internet.data/lyrics");
	private static final Uri IMAGES = Uri.parse("content://callenia.music.internet.data/images");

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		HostSupport.resetDatabase();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Image rows pass null here, so they carry no title column at all.
	 */
	private static ContentValues row(String artist, String album, String title, String value) {
		ContentValues values = new ContentValues();
		values.put("artist", artist);
		values.put("album", album);
		if (title != null) {
			values.put("title", title);
		}
		values.put("value", value);
		return values;
	}

	private String values(Uri uri) {
		StringBuilder out = new StringBuilder();
		// Sorting by value makes the joined string alphabetical rather than in insertion order,
		// e.g. "changed;second;" after the update below.
		try (Cursor cursor = resolver.query(uri, new String[] {"value"}, null, null, "value")) {
			while (cursor.moveToNext()) {
				out.append(cursor.getString(0)).append(';');
			}
		}
		return out.toString();
	}

	@Test
	public void servesChangesAndRemovesTheCachedRows() {
		resolver.insert(LYRICS, row("A", "B", "One", "first"));
		resolver.insert(LYRICS, row("A", "B", "Two", "second"));
		resolver.insert(IMAGES, row("A", "B", null, "/pictures/AB.png"));
		assertEquals("first;second;", values(LYRICS));
		// Ids start at 1 in each table: lyrics row 2 is the second lyric, while images has a
		// single row, so images/2 yields an empty string.
		assertEquals("second;", values(Uri.withAppendedPath(LYRICS, "2")));
		assertEquals("/pictures/AB.png;", values(IMAGES));
		assertEquals("/pictures/AB.png;", values(Uri.withAppendedPath(IMAGES, "1")));
		assertEquals("", values(Uri.withAppendedPath(IMAGES, "2")));

		assertEquals(1, resolver.update(LYRICS, row("A", "B", "One", "changed"), "title=?", new String[] {"One"}));
		assertEquals("changed;second;", values(LYRICS));
		assertEquals(1, resolver.delete(LYRICS, "title=?", new String[] {"Two"}));
		assertEquals("changed;", values(LYRICS));

		// an item URI touches its own row alone
		resolver.insert(LYRICS, row("A", "B", "Three", "third"));
		// Row 2 was deleted above; the test expects "Three" to get id 2 again, one past the
		// largest remaining id 1, as SQLite does for a rowid key without AUTOINCREMENT.
		assertEquals(1, resolver.update(Uri.withAppendedPath(LYRICS, "2"), row("A", "B", "Three", "new"), null, null));
		assertEquals("changed;new;", values(LYRICS));
		assertEquals(1, resolver.delete(Uri.withAppendedPath(LYRICS, "1"), null, null));
		assertEquals("new;", values(LYRICS));
	}

	@Test
	public void namesTheTypeOfEachUriForm() {
		assertEquals("callenia.music.data.dir/callenia.music.text", resolver.getType(LYRICS));
		assertEquals("callenia.music.data.item/callenia.music.text", resolver.getType(Uri.withAppendedPath(LYRICS, "1")));
		assertEquals("callenia.music.data.dir/callenia.music.path", resolver.getType(IMAGES));
		assertEquals("callenia.music.data.item/callenia.music.path", resolver.getType(Uri.withAppendedPath(IMAGES, "1")));
		// A path naming neither table has no type.
		assertNull(resolver.getType(Uri.parse("content://callenia.music.internet.data/other")));
	}
}
