/*
 * Prints the Settings screen's title and, for each preference, "on" or "off" for a switch and its
 * summary otherwise. When -Dartist is given it starts Artwork and Lyric once each, waits on both
 * services' tasks, then prints every broadcast with its extras and every row of the images and
 * lyrics tables of the content provider.
 */
package callenia.music.internet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in its host, Robolectric, from its manifest: shows the Settings screen and, given
 * -Dartist, -Dalbum and -Dtitle, asks Artwork and Lyric as a music player does, with the web
 * services of stubs/ behind them. Run: mvn -q test -Dtest=Start -Dartist=... -Dalbum=... -Dtitle=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		System.out.println("== " + settings.getTitle());
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			System.out.println(preference.getTitle() + ": " + (preference instanceof CheckBoxPreference
					? (((CheckBoxPreference)preference).isChecked() ? "on" : "off") : preference.getSummary()));
		}
		String artist = System.getProperty("artist"), album = System.getProperty("album"), title = System.getProperty("title");
		// Without -Dartist the run stops after the settings; a missing -Dalbum or -Dtitle is
		// passed on as a null extra.
		if (artist == null) {
			return;
		}
		HostSupport.startStub();
		Application app = RuntimeEnvironment.getApplication();
		// Both services get their start command before finish waits on either one's tasks.
		Artwork artwork = Robolectric.buildService(Artwork.class, new Intent(app, Artwork.class)
				.putExtra("artist", artist).putExtra("album", album)).create().startCommand(0, 1).get();
		Lyric lyric = Robolectric.buildService(Lyric.class, new Intent(app, Lyric.class)
				.putExtra("artist", artist).putExtra("album", album).putExtra("title", title)).create().startCommand(0, 1).get();
		HostSupport.finish(artwork.pendingTasks);
		HostSupport.finish(lyric.pendingTasks);
		System.out.println("== broadcasts");
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			System.out.println(intent.getAction());
			// A TreeSet prints the extras in key order, so the output is stable across runs.
			for (String key : new TreeSet<>(intent.getExtras().keySet())) {
				System.out.println("  " + key + " = " + intent.getExtras().get(key));
			}
		}
		for (String table : new String[] {"images", "lyrics"}) {
			System.out.println("== content://callenia.music.internet.data/" + table);
			// A null projection returns all columns, each printed as name=value.
			try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://callenia.music.internet.data/" + table),
					null, null, null, null)) {
				while (cursor.moveToNext()) {
					StringBuilder row = new StringBuilder();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						row.append(i == 0 ? "" : " | ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
					}
					System.out.println(row);
				}
			}
		}
	}
}
