/*
 * Shows each folder entry's name in a one-line list row. When the owning preference has a color
 * provider, the row text keeps the RGB of its default color and takes the entry's cached provider
 * value as alpha.
 */
package callenia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class FolderAdapter extends ArrayAdapter {
	
	final SelectFolderPreference owner;
	
	public FolderAdapter(SelectFolderPreference preference, Context context, List list) {
		super(context, android.R.layout.simple_list_item_1, list);
		owner = preference;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderEntry entry = (FolderEntry)getItem(position);
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		textView.setText(entry.toString());
		
		// the provider's value becomes the alpha of the default text color
		if (owner.colorProvider != null) {
			// Masking to the low 24 bits drops the old alpha. For example, 0xff333333 becomes
			// 0x333333, and a provider value of 0x80 gives 0x80333333. Only values 0 to 0xff fit
			// in the alpha byte after the shift.
			int c = textView.getTextColors().getDefaultColor() & 0xffffff;
			textView.setTextColor(c | entry.getColor(owner.colorProvider) << 24);
		}
		return view;
	}
	
	
}
