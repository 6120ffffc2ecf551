/*
 * Creator behind SelectFolderState.CREATOR. Its untyped methods forward to typed ones that build
 * states from a parcel or make arrays.
 */
package callenia.core;

import android.os.Parcel;
import android.os.Parcelable;

class SelectFolderStateCreator implements Parcelable.Creator {
	
	public SelectFolderState createState(Parcel parcel) {
		return new SelectFolderState(parcel);
	}
	
	public SelectFolderState[] newStateArray(int size) {
		return new SelectFolderState[size];
	}
	
	public Object createFromParcel(Parcel parcel) {
		return createState(parcel);
	}

	public Object[] newArray(int size) {
		return newStateArray(size);
	}
	
}
