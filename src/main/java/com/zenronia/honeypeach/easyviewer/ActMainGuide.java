/*
 * Entry screen with three dashboard tiles that open ActRemoteURL, ActGDocsList and
 * FileExploreActivity. On creation it checks PreferenceHelper, and if the license has not been
 * accepted it launches ActEula for a result. A decline finishes this activity, and finishing it
 * ends the whole process in onDestroy. An options menu offers an About dialog.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenronia.honeypeach.easyviewer.util.PreferenceHelper;

/**
 * @discription main activity.
 */
public class ActMainGuide extends Activity implements View.OnClickListener{
    /** menu id values */
    private static final int MenuItem_About = 0;
    /** layout value */
    private LinearLayout dashboardRemote;
    private LinearLayout dashBoardGDocs;
    private LinearLayout dashBoardLocalFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainguide);

        initDashBoard();

        final boolean isEulaAccepted = PreferenceHelper.isEulaAccepted(this);

        if(isEulaAccepted == false) {
            Intent agreeIntent = new Intent();
            agreeIntent.setClass(this, ActEula.class);
            startActivityForResult(agreeIntent, ActEula.EULA_REQUEST);
        }
    }

    /**
     * Looks up the three tiles and routes their clicks to onClick. It must be rerun after every
     * setContentView, because that call inflates fresh views.
     */
    private void initDashBoard() {
        dashboardRemote = (LinearLayout) findViewById(R.id.dashboard_moveto_remote);
        dashboardRemote.setOnClickListener(this);
        dashBoardGDocs = (LinearLayout) findViewById(R.id.dashboard_moveto_gdocs);
        dashBoardGDocs.setOnClickListener(this);
        dashBoardLocalFile = (LinearLayout) findViewById(R.id.dashboard_moveto_localfile);
        dashBoardLocalFile.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating replaces the tile views, so their listeners have to be wired again.
        setContentView(R.layout.mainguide);
        initDashBoard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a real finish, not a recreation, kills the process.
        if (isFinishing()) {
            System.exit(0);
        }
    }

    public void moveToRemoteURL(View view) {

        Intent intent = new Intent(ActMainGuide.this, ActRemoteURL.class);
        startActivity(intent);
    }

    public void moveToGDocs(View view) {
        Intent intent = new Intent(ActMainGuide.this, ActGDocsList.class);
        startActivity(intent);
    }

    public void moveToLocalFiles(View view) {
        Intent intent = new Intent(ActMainGuide.this, FileExploreActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuItem_About is the id that onOptionsItemSelected switches on.
        menu.add(0, MenuItem_About, 0, R.string.mainguide_menuitem_about).setIcon(R.drawable.guide_menu_about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bProcessed = false;

        switch(item.getItemId()) {
            case MenuItem_About: {
                AboutDialog aboutDialog = new AboutDialog(this);
                aboutDialog.show();
                bProcessed = true;
                break;
            }
        }

        // Unknown items return false without being passed to super.
        return bProcessed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case ActEula.EULA_REQUEST: {
                // Accepting needs no action here because ActEula already stored the choice. Any
                // other result code, such as RESULT_CANCELED, leaves this screen open.
                if(resultCode == ActEula.EULA_ACCEPT) {

                }
                else if(resultCode == ActEula.EULA_DECLINE) {
                    // Declining finishes this screen, which in turn exits the process through
                    // onDestroy.
                    finish();
                }

                break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id to the matching move method. Ids not wired in initDashBoard fall
        // through to default.
        switch (view.getId()) {
            case R.id.dashboard_moveto_remote: {
                moveToRemoteURL(view);
                break;
            }

            case R.id.dashboard_moveto_gdocs: {
                moveToGDocs(view);
                break;
            }
            case R.id.dashboard_moveto_localfile: {
                moveToLocalFiles(view);
                break;
            }

            default:
                break;
        }
    }
}
