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

public class Settings extends PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener {
	
	public static String getDownloadFolder(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
				getString(context.getString(R.string.pref_folder), 
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
	}
	
	private void ensureDefaultFolder() {
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String s = getString(R.string.pref_folder);
		if (!sharedpreferences.contains(s)) {
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(s, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
			editor.commit();
		}
	}
	
	private void bindPreferenceSummary(int i) {
		Preference preference = findPreference(getString(i));
		preference.setOnPreferenceChangeListener(this);
		if (android.preference.EditTextPreference.class.isInstance(preference)) {
			onPreferenceChange(preference, ((EditTextPreference)preference).getText());
		}
		if (android.preference.ListPreference.class.isInstance(preference)) {
			onPreferenceChange(preference, ((ListPreference)preference).getValue());
		}
		if (callenia.core.SelectFolderPreference.class.isInstance(preference)) {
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
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
	}
	
	
	
	public boolean onPreferenceChange(Preference preference, Object obj) {
		if (android.preference.EditTextPreference.class.isInstance(preference) || 
				callenia.core.SelectFolderPreference.class.isInstance(preference)) {
			preference.setSummary(obj.toString());
		} 
		if (android.preference.ListPreference.class.isInstance(preference)) {
			ListPreference listpreference = (ListPreference)preference;
			listpreference.setSummary(listpreference.getEntries()[listpreference.findIndexOfValue(obj.toString())]);
		}
		return true;
	}
	
}
