package com.zenronia.honeypeach.easyviewer.model;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NormalSheet2ImageConvert {
	private boolean mBStop = false;
	
	/**
	 * Returns 0 even for a non-200 status, in which case no file is written. Any exception returns
	 * -1. The whole body is held in memory before writing.
	 */
	public static int DLToFile(Context context, String uri, String fileName) {
		int ret = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(uri);
		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == 200) {
				byte[] result = EntityUtils.toByteArray(resp.getEntity());
				FileOutputStream fos = new FileOutputStream(fileName);
				try {
					fos.write(result);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (ClientProtocolException e) {
			ret = -1;
			e.printStackTrace();
		} catch (IOException e) {
			ret = -1;
			e.printStackTrace();
		}
			
		return ret;
	}
	
    /**
     * Non-200 replies retry without changing ret, so if every attempt gets one, Err_Other is
     * returned.
     */
    public int DLToFile(Context context, String uri, String fileName, int times) {
    	int ret = ConvertError.Err_Other;
    	HttpClient client = new DefaultHttpClient();
		// The same request object is executed again on each attempt.
		HttpGet get = new HttpGet(uri);
		int tryTimes = times;
    	
    	while (tryTimes > 0 && !mBStop) {
			tryTimes--;
			
    		try {
				HttpResponse resp = client.execute(get);
				if (resp.getStatusLine().getStatusCode() == 200) {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
																		fileName), 8192);
					try {
						resp.getEntity().writeTo(bos);
						bos.flush();
					} finally {
						bos.close();
					}
					
					// try to delete the file which has been downloaded
					File dlFile = new File(fileName);
					dlFile.deleteOnExit();
					
					ret = ConvertError.Err_None;
				} else {
					// The reply is released, or the client cannot send the next try.
					if (resp.getEntity() != null)
						resp.getEntity().consumeContent();
					continue;
				}
    		} catch (ClientProtocolException e) {
    			// On the last attempt, protocol errors return Err_ProtoExcep and I/O errors
    			// return Err_IOExcep.
    			if (tryTimes > 0)
    				continue;

    			ret = ConvertError.Err_ProtoExcep;
    			e.printStackTrace();
    		} catch (IOException e) {
    			if (tryTimes > 0)
    				continue;

    			ret = ConvertError.Err_IOExcep;
    			e.printStackTrace();
    		} 

    		break;
    	}
    	
    	if (mBStop)
    		ret = ConvertError.Err_UStop;
    	
    	return ret;
    }
    
    /**
     * Nothing clears the flag, so once stopped this instance always returns Err_UStop.
     */
    public void stopDLToFile() {
    	mBStop = true;
    }
}
