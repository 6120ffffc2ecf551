package callenia.core;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FolderClickListener implements AdapterView.OnItemClickListener {
	
	final SelectFolderPreference owner;
	
	FolderClickListener(SelectFolderPreference owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView adapterview, View view1, int i, long l) {
		FolderEntry entry = (FolderEntry)adapterview.getItemAtPosition(i);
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
