/*
 * Handles a tap in the folder list by moving the preference's current directory and refilling the
 * list. Going up passes the folder being left to populateList; going down passes null.
 */
package callenia.core;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FolderClickListener implements AdapterView.OnItemClickListener {
	
	final SelectFolderPreference owner;
	
	FolderClickListener(SelectFolderPreference owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FolderEntry entry = (FolderEntry)parent.getItemAtPosition(position);
		File file = null;
		if (entry == FolderEntry.parentEntry) {
			file = owner.currentDir;
			owner.currentDir = owner.currentDir.getParentFile();
		} else {
			owner.currentDir = entry.getFile();
		}
		owner.populateList(file);
	}
}
