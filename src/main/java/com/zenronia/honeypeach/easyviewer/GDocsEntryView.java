/*
 * List row view: a FrameLayout that inflates gdocslist_item into itself and sizes itself to full
 * width and content height for use inside an AbsListView.
 */
package com.zenronia.honeypeach.easyviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class GDocsEntryView extends FrameLayout
{
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvUpdate;
	public GDocsEntryView(Context context) 
	{
		super(context);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this as parent so the XML layout params are resolved against the
		// FrameLayout. attachToRoot is false, so the view is then added explicitly.
		View itemRoot = inflater.inflate(R.layout.gdocslist_item, this, false);
		this.ivIcon = (ImageView)itemRoot.findViewById(R.id.gdocs_iv_icon);
		this.tvName = (TextView)itemRoot.findViewById(R.id.gdocs_tv_name);
		this.tvUpdate = (TextView)itemRoot.findViewById(R.id.gdocs_tv_updatedate);
		this.addView(itemRoot);
	}
}
