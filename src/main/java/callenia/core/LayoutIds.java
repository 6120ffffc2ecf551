/*
 * Holds the resource id of the folder-selection dialog layout.
 */
package callenia.core;

public final class LayoutIds {
	
	public static final int select_folder_preference = 2130903040;
  
	
}
