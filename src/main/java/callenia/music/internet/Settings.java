/*
 * Preference screen plus static accessors that the services use for settings. The download folder
 * defaults to the public Pictures directory, and the artwork and lyric switches default to
 * enabled. onCreate stores the folder default before inflating the screen, then shows the folder's
 * current value as its summary. Every change is accepted and mirrored into the summary.
 */
package callenia.music.internet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import callenia.core.SelectFolderPreference;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	/**
	 * Returns the stored folder, or the public Pictures path when none is stored.
	 */
	public static String getDownloadFolder(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
				getString(context.getString(R.string.pref_folder), 
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
	}
	
	/**
	 * Writes the Pictures default only when the key is absent, before the screen inflates, so the
	 * folder preference has a value to show.
	 */
	private void ensureDefaultFolder() {
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String key = getString(R.string.pref_folder);
		if (!sharedpreferences.contains(key)) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(key, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
			editor.commit();
		}
	}
	
	/**
	 * Registers this activity as change listener, then calls onPreferenceChange with the current
	 * value so the summary is filled before any edit.
	 */
	private void bindPreferenceSummary(int keyId) {
		Preference preference = findPreference(getString(keyId));
		preference.setOnPreferenceChangeListener(this);
		if (preference instanceof EditTextPreference) {
			onPreferenceChange(preference, ((EditTextPreference)preference).getText());
		}
		if (preference instanceof ListPreference) {
			onPreferenceChange(preference, ((ListPreference)preference).getValue());
		}
		if (preference instanceof SelectFolderPreference) {
			onPreferenceChange(preference, ((SelectFolderPreference)preference).getFolderPath());
		}
	}
	
	public static boolean isArtworkEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
				.getBoolean(context.getString(R.string.pref_artwork), true);
	}
	
	public static boolean isLyricEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
				.getBoolean(context.getString(R.string.pref_lyric), true);
	}
	
	protected void onCreate(Bundle bundle) {
		ensureDefaultFolder();
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.settings);
		bindPreferenceSummary(R.string.pref_folder);
		// With false, defaults are applied only if they were never applied before, so no stored
		// value is overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
	}
	
	
	
	/**
	 * Always returns true, so every new value is saved.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof EditTextPreference || preference instanceof SelectFolderPreference) {
			preference.setSummary(newValue.toString());
		} 
		if (preference instanceof ListPreference) {
			ListPreference listpreference = (ListPreference)preference;
			// Shows the label, not the stored value. For example, value "2" at index 1 shows the
			// second entry's label.
			listpreference.setSummary(listpreference.getEntries()[listpreference.findIndexOfValue(newValue.toString())]);
		}
		return true;
	}
	
}
