/*
 * Tests the Artwork service end to end under Robolectric: each test starts it with an artist and
 * album, waits on its pending background tasks through HostSupport, and checks the broadcasts it
 * sends, the file it saves and that it stops itself. Downloads go through the local HTTP server
 * from stubs/, which HostSupport starts and sets as this JVM's HTTP proxy.
 */
package callenia.music.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {

	/**
	 * Runs before each test: the server starts only on the first call in this JVM, and clearing
	 * the database singleton keeps an earlier test's cache out of this one.
	 */
	@Before
	public void resetCache() throws Exception {
		HostSupport.startStub();
		HostSupport.resetDatabase();
	}

	private ServiceController<Artwork> start(String album) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Artwork.class)
				.putExtra("artist", "Harbour Lights").putExtra("album", album);
		// Flags 0 and start id 1; a caller that chains another startCommand passes id 2 so it
		// counts as a second start.
		return Robolectric.buildService(Artwork.class, intent).create().startCommand(0, 1);
	}

	private Artwork finish(ServiceController<Artwork> controller) throws Exception {
		Artwork artwork = controller.get();
		// Blocks until each background download is done, then idles the main looper so work the
		// tasks post to the main thread runs before the asserts.
		HostSupport.finish(artwork.pendingTasks);
		return artwork;
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void downloadsTheLargestImageOnceThenAnswersFromTheCache() throws Exception {
		// Two starts for the same album must queue just one download task.
		ServiceController<Artwork> controller = start("Tidal Maps").startCommand(0, 2);
		assertEquals(1, controller.get().pendingTasks.size());
		Artwork artwork = finish(controller);
		assertTrue(shadowOf(artwork).isStoppedBySelf());
		assertEquals(1, broadcasts().size());
		Intent location = broadcasts().get(0);
		assertEquals("callenia.music.internet.artwork.LOCATION", location.getAction());
		assertEquals("Harbour Lights", location.getStringExtra("artist"));
		assertEquals("Tidal Maps", location.getStringExtra("album"));
		File image = new File(location.getStringExtra("image"));
		assertEquals(Settings.getDownloadFolder(artwork), image.getParent());
		// The saved bytes must match extralarge.png, the size the service is expected to pick from
		// the image list the server builds out of the files present.
		assertArrayEquals(Files.readAllBytes(new File("stubs/albums/Harbour Lights/Tidal Maps/extralarge.png").toPath()),
				Files.readAllBytes(image.toPath()));

		// A second request for the same album is answered from the cached path: the same image
		// path is broadcast, and the folder still holds one file.
		Artwork cached = finish(start("Tidal Maps"));
		assertTrue(shadowOf(cached).isStoppedBySelf());
		assertEquals(2, broadcasts().size());
		assertEquals(image.getPath(), broadcasts().get(1).getStringExtra("image"));
		assertEquals(1, image.getParentFile().list().length);

		// a cached path whose file is gone is downloaded again
		image.delete();
		finish(start("Tidal Maps"));
		assertEquals(3, broadcasts().size());
		assertTrue(image.exists());
	}

	@Test
	public void anUnknownAlbumEndsWithoutBroadcast() throws Exception {
		Artwork artwork = finish(start("No Such Album"));
		assertTrue(broadcasts().isEmpty());
		assertTrue(shadowOf(artwork).isStoppedBySelf());
	}

	@Test
	public void theSwitchOffMeansNoDownload() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_artwork), false).commit();
		ServiceController<Artwork> controller = start("Tidal Maps");
		assertTrue(controller.get().pendingTasks.isEmpty());
		assertTrue(shadowOf(finish(controller)).isStoppedBySelf());
		assertTrue(broadcasts().isEmpty());
	}
}
