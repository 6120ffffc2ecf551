/*
 * Drives the Settings activity under Robolectric as a user would: it reads the folder summary and
 * the two switches, taps rows in the preference list and walks the folder picker dialog, checking
 * what Settings' static getters return afterwards. Each tap and dialog button is followed by
 * idling the main looper so posted work runs before the asserts.
 */
package callenia.music.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Settings settings;
	private String pictures;

	@Before
	public void launch() {
		// The expected default download folder is the public Pictures directory.
		pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	private Preference preference(int key) {
		return settings.findPreference(settings.getString(key));
	}

	/** Clicks the preference's row in the Settings list, as a user taps it. */
	private void tap(Preference preference) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches by identity, so the row must hold the very Preference object found by key; a
			// preference not on the screen is simply not clicked.
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item's toString is taken as the shown name, so ".." and folder names can be
			// looked up by text.
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	private static void click(ListView list, String name) {
		int i = names(list).indexOf(name);
		list.performItemClick(null, i, i);
	}

	@Test
	public void showsTheFolderAndBothSwitchesAndSavesASwitch() {
		Preference folder = preference(R.string.pref_folder);
		assertEquals(pictures, folder.getSummary().toString());
		assertEquals(pictures, Settings.getDownloadFolder(settings));
		// Both switches start checked, and isArtworkEnabled agrees.
		assertTrue(((CheckBoxPreference)preference(R.string.pref_artwork)).isChecked());
		assertTrue(((CheckBoxPreference)preference(R.string.pref_lyric)).isChecked());
		assertTrue(Settings.isArtworkEnabled(settings));

		// Tapping a CheckBoxPreference toggles and saves it; only the artwork switch changes.
		tap(preference(R.string.pref_artwork));
		assertFalse(Settings.isArtworkEnabled(settings));
		assertTrue(Settings.isLyricEnabled(settings));
	}

	@Test
	public void theFolderPickerBrowsesAndSavesOnlyOnOk() {
		// Three folders, one hidden: the list must show ".." first, then "A" and "b", leaving
		// ".hidden" out.
		new File(pictures, "b").mkdirs();
		new File(pictures, "A/inner").mkdirs();
		new File(pictures, ".hidden").mkdirs();
		Preference folder = preference(R.string.pref_folder);

		tap(folder);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// The dialog shows the browsed path in its hint TextView and the folders in its list.
		TextView path = dialog.findViewById(android.R.id.hint);
		ListView list = dialog.findViewById(android.R.id.list);
		assertEquals(pictures, path.getText().toString());
		assertEquals(Arrays.asList("..", "A", "b"), names(list));
		click(list, "A");
		assertEquals(pictures + "/A", path.getText().toString());
		assertEquals(Arrays.asList("..", "inner"), names(list));
		click(list, "..");
		assertEquals(pictures, path.getText().toString());
		click(list, "b");
		// OK saves the folder being shown, here pictures/b, and updates the summary.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pictures + "/b", Settings.getDownloadFolder(settings));
		assertEquals(pictures + "/b", folder.getSummary().toString());

		// up to the root, which has no "..", then Cancel keeps the saved folder
		tap(folder);
		dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		path = dialog.findViewById(android.R.id.hint);
		list = dialog.findViewById(android.R.id.list);
		assertEquals(pictures + "/b", path.getText().toString());
		// Climbs one level per click until ".." disappears, which must happen only at "/".
		while (names(list).contains("..")) {
			assertNotEquals("/", path.getText().toString());
			click(list, "..");
		}
		assertEquals("/", path.getText().toString());
		List<String> sorted = new ArrayList<>(names(list));
		// Folders are expected in case-insensitive order, checked on the root's own listing.
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, names(list));
		// Cancel leaves the saved folder and summary as they were, though the dialog was showing
		// "/".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pictures + "/b", Settings.getDownloadFolder(settings));
		assertEquals(pictures + "/b", folder.getSummary().toString());
	}
}
