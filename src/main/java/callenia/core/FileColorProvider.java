/*
 * Callback that gives a file a numeric color value.
 */
package callenia.core;

import java.io.File;

public interface FileColorProvider {
	public int computeColor(File file);
	
}
