package callenia.core;

import android.os.Parcel;
import android.os.Parcelable;

class SelectFolderStateCreator implements Parcelable.Creator {
	
	public SelectFolderState createState(Parcel parcel) {
		return new SelectFolderState(parcel);
	}
	
	public SelectFolderState[] newStateArray(int i) {
		return new SelectFolderState[i];
	}
	
	public Object createFromParcel(Parcel parcel) {
		return createState(parcel);
	}

	public Object[] newArray(int i) {
		return newStateArray(i);
	}
	
}
