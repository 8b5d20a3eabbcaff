/*
 * Builds and shows an about box: it inflates a layout, fills the version line from the installed
 * package's versionName, and makes the support-mail text launch a send-to intent built from a
 * string resource. mDialog is assigned only after that click handler is attached, so the handler
 * checks it for null before closing the box.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutDialog {
	
	/**
	 * Assigned at the end of show(); the mail click handler reads it to close the box once the
	 * mail app has been launched.
	 */
	private Dialog mDialog;
	private Context mContext;

	public AboutDialog(Context context) {
		this.mContext = context;
	}
	
	public void show() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View aboutView = inflater.inflate(R.layout.mainguide_menu_about, null);
        
		TextView tvVersion = (TextView)aboutView.findViewById(R.id.aboutbox_version);
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version string resource takes versionName as its format argument.
		tvVersion.setText(mContext.getString(R.string.mainguide_about_version,pi.versionName));
		
		TextView tvSupportMail = (TextView)aboutView.findViewById(R.id.aboutbox_supportmail);
		tvSupportMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailTo = mContext.getResources().getString(R.string.mainguide_about_support_mailaddress);
				Uri uri = Uri.parse(mailTo);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,uri);
				// Needed when mContext is not an Activity, since starting an activity from another
				// kind of Context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		
		mDialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.app_name)
			.setView(aboutView)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
		mDialog.show();
	}

}
