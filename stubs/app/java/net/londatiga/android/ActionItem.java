/*
 * Replacement for the ActionItem of the QuickAction popup menu library, which no package registry
 * serves: one row of a QuickAction, with its title, icon and click listener.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	String title;
	Drawable icon;
	View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
