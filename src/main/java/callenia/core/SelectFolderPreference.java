/*
 * Dialog preference that lets the user browse directories and stores the chosen path as a string.
 * onBindDialogView builds the list, adapter and click listener, then lists the persisted folder.
 * Clicks change currentDir and call populateList, which rewrites the path label. On a positive
 * close, that label's text becomes the value saved. Instance state carries the path only when the
 * preference is not persistent.
 */
package callenia.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectFolderPreference extends DialogPreference {
	
	
	/**
	 * When null, the adapter leaves row colors unchanged.
	 */
	FileColorProvider colorProvider = null;
	
	
	private TextView pathView;
	private ListView listView;
	private FolderAdapter adapter;
	private List entries;
	private final AdapterView.OnItemClickListener itemClickListener = new FolderClickListener(this);
	
	/**
	 * Written by FolderClickListener and read by populateList.
	 */
	File currentDir;
	
	private String folderPath;
	
	public SelectFolderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must contain a TextView with id hint and a ListView with id list, which
		// onBindDialogView looks up.
		setDialogLayoutResource(LayoutIds.select_folder_preference);
	}
	
	/**
	 * Requires onBindDialogView to have run so pathView, entries and adapter exist. Only
	 * non-hidden subdirectories are listed, so a missing or unreadable folder shows just the
	 * parent entry.
	 */
	final void populateList(File highlightEntry) {
		pathView.setText(currentDir.getAbsolutePath());
        entries.clear();
        if (currentDir.exists() && currentDir.canRead() && currentDir.isDirectory()) {
        	for (File f : currentDir.listFiles()) {
        		if (!f.isHidden() && f.isDirectory()) {
        			FolderEntry entry = new FolderEntry(f);
        			entries.add(entry);
        		}
        	}
        }
        // every folder except the root gets an entry leading to its parent
        if (!currentDir.getAbsolutePath().equals("/")) {
        	entries.add(FolderEntry.parentEntry);
        }
        // FolderComparator puts the parent entry at the top.
        Collections.sort(entries, new FolderComparator(this));
        adapter.notifyDataSetChanged();
	}
	
	public String getFolderPath() {
		return folderPath;
	}
	
	protected void onBindDialogView(View view) {
		pathView = (TextView)view.findViewById(android.R.id.hint);
		listView = (ListView)view.findViewById(android.R.id.list);
		
		entries = new ArrayList();
		adapter = new FolderAdapter(this, getContext(), entries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		// Falls back to the current folderPath when nothing has been persisted yet.
		folderPath = getPersistedString(folderPath);
		currentDir = new File(folderPath);
		populateList(null);
		
		super.onBindDialogView(view);
	}
	
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The label shows the directory last browsed to, so that directory is what gets saved,
			// not a highlighted row.
			folderPath = pathView.getText().toString();
			if (callChangeListener(folderPath)) {
				persistString(folderPath);
			}
		}
	}
	
	protected Object onGetDefaultValue(TypedArray typedarray, int index) {
		return typedarray.getString(index);
	}
	
	protected void onRestoreInstanceState(Parcelable state) {
		// Exact class match, so a subclass of the saved state falls through to the superclass.
		if (state == null || !state.getClass().equals(SelectFolderState.class)) {
			super.onRestoreInstanceState(state);
		} else {
			SelectFolderState s = (SelectFolderState)state;
			super.onRestoreInstanceState(s.getSuperState());
			folderPath = s.folderPath;
		}
	}
	
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		// A persistent value can be reloaded from storage, so only a non-persistent preference
		// adds the path.
		if (!isPersistent()) {
			SelectFolderState selectfolderstate = new SelectFolderState(parcelable);
			selectfolderstate.folderPath = getFolderPath();
			parcelable = selectfolderstate;
		}
		return parcelable;
	}
	
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		folderPath = restorePersistedValue ? getPersistedString(folderPath) : (String)defaultValue;
	}
	
	
}
