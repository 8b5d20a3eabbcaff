/*
 * Shows the license screen and reports the user's choice to the activity that started it, using
 * the result codes declared here. Accepting stores the acceptance through PreferenceHelper before
 * returning EULA_ACCEPT. The decline button and the back key both return EULA_DECLINE, and every
 * path finishes the screen.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenronia.honeypeach.easyviewer.util.PreferenceHelper;

public class ActEula extends Activity {
    /**
     * Request code that callers pass to startActivityForResult. The two values below are result
     * codes used in place of the platform's RESULT_OK and RESULT_CANCELED, so callers must compare
     * against these.
     */
    public static final int EULA_REQUEST = 100000;
    public static final int EULA_ACCEPT = 101;
    public static final int EULA_DECLINE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_eula);

        Button btAccept = (Button) findViewById(R.id.eula_accept);
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before finishing, so a later PreferenceHelper.isEulaAccepted check can
                // skip this screen.
                PreferenceHelper.acceptEula(ActEula.this);
                setResult(EULA_ACCEPT);
                finish();
            }
        });

        Button btDecline = (Button) findViewById(R.id.eula_decline);
        btDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(EULA_DECLINE);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bProcessed = false;
        switch(keyCode)
        {
            // Backing out is reported the same way as the decline button. Other keys keep the
            // default handling.
            case KeyEvent.KEYCODE_BACK: {
                setResult(EULA_DECLINE);
                finish();
                bProcessed = true;
                break;
            }
            default:
                bProcessed = super.onKeyDown(keyCode, event);
                break;
        }

        return bProcessed;
    };
}
