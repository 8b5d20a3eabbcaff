/*
 * A LinearLayout that inflates the file-explorer row layout into itself, so the adapter can find
 * the row's child views by id.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenronia.honeypeach.easyviewer.R;

public class FileItemView extends LinearLayout {

	public FileItemView(Context context) {
		super(context);
		
		LayoutInflater layoutInfater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInfater.inflate(R.layout.fileexplore_item, this, true);
	}
	
}
