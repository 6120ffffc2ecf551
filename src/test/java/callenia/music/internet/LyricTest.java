/*
 * Tests the Lyric service under Robolectric against the local HTTP server from stubs/: a lyric is
 * fetched once, broadcast with artist, album and title, and served from the cache the next time.
 * It also checks how a cached lyric is cut down, that a missing or unusable page ends the service
 * without a broadcast, and that the lyric switch turned off skips the download.
 */
package callenia.music.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LyricTest {

	/**
	 * The server starts once per JVM; the database reset keeps each test on its own cache.
	 */
	@Before
	public void resetCache() throws Exception {
		HostSupport.startStub();
		HostSupport.resetDatabase();
	}

	private ServiceController<Lyric> start(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lyric.class)
				.putExtra("artist", "Harbour Lights").putExtra("album", "Tidal Maps").putExtra("title", title);
		return Robolectric.buildService(Lyric.class, intent).create().startCommand(0, 1);
	}

	private Lyric finish(ServiceController<Lyric> controller) throws Exception {
		Lyric lyric = controller.get();
		HostSupport.finish(lyric.pendingTasks);
		return lyric;
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void downloadsTheLyricOnceThenAnswersFromTheCache() throws Exception {
		// A second start for the same song must not queue a second download.
		ServiceController<Lyric> controller = start("Paper Boats").startCommand(0, 2);
		assertEquals(1, controller.get().pendingTasks.size());
		assertTrue(shadowOf(finish(controller)).isStoppedBySelf());
		assertEquals(1, broadcasts().size());
		Intent content = broadcasts().get(0);
		assertEquals("callenia.music.internet.lyric.CONTENT", content.getAction());
		assertEquals("Harbour Lights", content.getStringExtra("artist"));
		assertEquals("Tidal Maps", content.getStringExtra("album"));
		assertEquals("Paper Boats", content.getStringExtra("title"));
		String text = content.getStringExtra("lyric");
		// "Folded news ... lost its weight", each character a reference, each line break a <br />
		assertTrue(text, text.startsWith("&#70;&#111;&#108;&#100;&#101;&#100;&#32;"));
		assertTrue(text, text.endsWith("&#104;&#116;"));
		// The server turns each newline of the stripped text into <br />, so three breaks mean a
		// four-line text; the endsWith check above also shows that the page's closing lyricsbreak
		// div is left out.
		assertEquals(3, text.split("<br />").length - 1);

		ServiceController<Lyric> cached = start("Paper Boats");
		// No task this time: the answer comes from the cache and must equal the first broadcast.
		assertTrue(cached.get().pendingTasks.isEmpty());
		assertTrue(shadowOf(finish(cached)).isStoppedBySelf());
		assertEquals(text, broadcasts().get(1).getStringExtra("lyric"));
	}

	@Test
	public void aCachedLyricIsTrimmedAtItsScriptAndBreak() throws Exception {
		// Seeds the cache directly; the service is expected to drop the script element and
		// everything from the lyricsbreak div on, broadcast the rest and write it back, so
		// "<script>ad()</script>&#65;&#66;<div ...>more" becomes "&#65;&#66;".
		MusicDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLyric("Harbour Lights", "Tidal Maps", "Old Song",
				"<script>ad()</script>&#65;&#66;<div class='lyricsbreak'></div>more");
		finish(start("Old Song"));
		assertEquals("&#65;&#66;", broadcasts().get(0).getStringExtra("lyric"));
		assertEquals("&#65;&#66;", MusicDatabase.getInstance(RuntimeEnvironment.getApplication())
				.getLyric("Harbour Lights", "Tidal Maps", "Old Song"));
	}

	@Test
	public void anUnknownSongOrABoxOpeningOnANestedDivEndsWithoutBroadcast() throws Exception {
		assertTrue(shadowOf(finish(start("No Such Song"))).isStoppedBySelf());
		// The server answers 404 when a song has neither a .txt nor an .html file, and sends an
		// .html file as it is, which lets a page carry any markup.
		assertTrue(shadowOf(finish(start("Ringtone"))).isStoppedBySelf());
		assertTrue(broadcasts().isEmpty());
	}

	@Test
	public void theSwitchOffMeansNoDownload() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_lyric), false).commit();
		ServiceController<Lyric> controller = start("Paper Boats");
		assertTrue(controller.get().pendingTasks.isEmpty());
		assertTrue(shadowOf(finish(controller)).isStoppedBySelf());
		assertTrue(broadcasts().isEmpty());
	}
}
