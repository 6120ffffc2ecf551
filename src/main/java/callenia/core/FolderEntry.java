/*
 * Wraps one directory with a color computed lazily by a provider and cached per instance. The
 * shared parent entry has its color preset to 0xff, so no provider is ever asked about it.
 */
package callenia.core;

import java.io.File;

class FolderEntry {
	
	public static FolderEntry parentEntry;
	
	private final File file;
	private boolean colorCached = false;
	private int cachedColor;
	
	public FolderEntry(File file) {
		this.file = file;
	}
	
	public int getColor(FileColorProvider colorProvider) {
		// The provider is called at most once per entry. populateList builds new entries on each
		// listing, so the cache lasts one listing.
		if (!colorCached) {
			cachedColor = colorProvider.computeColor(file);
			colorCached = true;
		}
		return cachedColor;
	}
	
	public File getFile() {
		return file;
	}
	
	public String toString() {
		return file.getName();
	}
	
	static {
		parentEntry = new FolderEntry(new File(".."));
		// the parent entry is always shown fully opaque
		parentEntry.colorCached = true;
		parentEntry.cachedColor = 0xff;
	}
}
