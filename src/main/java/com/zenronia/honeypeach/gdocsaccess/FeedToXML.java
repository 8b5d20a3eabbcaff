/*
 * Fetches a URL with a single blocking HTTP GET and, when the server answers 200, streams the
 * response body into feed.xml at the root of external storage, overwriting any earlier copy; every
 * other status and every caught exception ends in false.
 */
package com.zenronia.honeypeach.gdocsaccess;

import android.os.Environment;

import com.zenronia.honeypeach.easyviewer.model.Logging;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads a feed and stores it as feed.xml on external storage.
 */
public class FeedToXML {
    /**
     * Resolved once when the class loads, so all calls write the same path.
     */
    private static final String FILE_NAME = Environment
            .getExternalStorageDirectory().toString() + "/" + "feed.xml";

    /**
     * Returns true only when the feed was written to the file. Errors are logged and return false.
     */
    public static boolean convertFeedToFile(String strUrl) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(strUrl);
        try {
            HttpResponse response = httpclient.execute(httpget);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    // The file is opened only after a 200, so a failed request leaves an earlier
                    // feed.xml untouched.
                    BufferedOutputStream outputStream = new BufferedOutputStream(
                            new FileOutputStream(FILE_NAME), 8192);
                    try {
                        response.getEntity().writeTo(outputStream);
                        outputStream.flush();
                    } finally {
                        // Closing in finally releases the file if writeTo throws; that IOException
                        // then reaches the catch below and yields false, possibly with a partial
                        // file left behind.
                        outputStream.close();
                    }
                    return true;
            }
        } catch (ClientProtocolException e) {
            Logging.i("feed", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Logging.i("feed", "IOException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Logging.i("feed", "IllegalStateException");
            e.printStackTrace();
        }
        return false;
    }

}
