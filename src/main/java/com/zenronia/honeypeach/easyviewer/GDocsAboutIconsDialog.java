/*
 * Inflates gdocs_abouticons_dialog into an alert titled with the app name and shows it, with an OK
 * button that only closes it. Each show() builds a new dialog and replaces mDialog.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class GDocsAboutIconsDialog
{
	private Context mContext;
	private Dialog mDialog;
	
	public GDocsAboutIconsDialog(Context context)
	{
		this.mContext = context;
	}
	
	public void show()
	{
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View dialogView = inflater.inflate(R.layout.gdocs_abouticons_dialog, null);
		
		// The OK listener is empty, so pressing it only performs the alert's default dismissal.
		this.mDialog = new AlertDialog.Builder(this.mContext)
							.setTitle(R.string.app_name)
							.setView(dialogView)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{		
									
								}
							}).create();
		this.mDialog.show();
	}
}
