/*
 * Sorts folder entries so the shared parent entry always comes first, then the rest by name
 * ignoring case.
 */
package callenia.core;

import java.util.Comparator;

class FolderComparator implements Comparator {
	
	final SelectFolderPreference owner;
	
	public int compareFolders(FolderEntry a, FolderEntry b) {
		if (a == FolderEntry.parentEntry) {
			return -1;
		} else if (b == FolderEntry.parentEntry) {
			return 1;
		} else {
			return a.toString().compareToIgnoreCase(b.toString());
		}
	}

	FolderComparator(SelectFolderPreference owner) {

		this.owner = owner;
	}
	
	public int compare(Object a, Object b) {
		
		return compareFolders((FolderEntry)a, (FolderEntry)b);
	}

	
}
