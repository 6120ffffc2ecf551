/*
 * Saved instance state that writes folderPath after the superclass state. The Parcel constructor
 * reads in that same order.
 */
package callenia.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

class SelectFolderState extends Preference.BaseSavedState {
	
	public static final Parcelable.Creator CREATOR = new SelectFolderStateCreator();
	
	String folderPath;
	
	public SelectFolderState(Parcel source) {
		super(source);
		folderPath = source.readString();
	}
	
	public SelectFolderState(Parcelable parcelable) {
		super(parcelable);
	}
	
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(folderPath);
	}
}
