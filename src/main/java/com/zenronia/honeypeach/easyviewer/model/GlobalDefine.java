/*
 * Holds the directory and file-name constants the viewer uses for its storage.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.os.Environment;

public final class GlobalDefine {
    public static final String APP_DIRECTRYNAME = ".easyviewer";
    public static final String GDOCSDRAWING_DIRECTRYNAME = ".easyviewerdrawing";
    public static final String TMP_DIRECTRYNAME = "devtmp";
    /**
     * These paths are built once, when the class loads, from the external storage root. Each ends
     * in a slash so a file name can be added straight on, and TMP_DIRECTRY sits inside the app
     * directory.
     */
    public static final String APP_DIRECTRY = Environment.getExternalStorageDirectory().
            toString() + "/" + APP_DIRECTRYNAME + "/";
    public static final String GDOCSDRAWING_DIRECTRY = Environment.getExternalStorageDirectory().
            toString() + "/" + GDOCSDRAWING_DIRECTRYNAME + "/";
    public static final String TMP_DIRECTRY = APP_DIRECTRY + TMP_DIRECTRYNAME + '/';
    
    public static final String UPLOAD_FILEPREFIX = "dev_temp_";
}
