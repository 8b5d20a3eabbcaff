package com.zenronia.honeypeach.easyviewer.model;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import java.io.File;
import java.io.IOException;

/**
 * Downloads one sheet through the DocsClient with retries, and can be stopped from another caller.
 */
public class GDocsSheet2ImageConvert {
	private DocsClient client;
	private boolean mBStop;
	
	public GDocsSheet2ImageConvert(DocsClient client) {
		this.client = client;
		mBStop = false;
	}
	
    public int DLToFile(String resID, String fileName, int width, int pageNum, int times) {
    	// Returned as is only when times is zero or less, because then no attempt runs.
    	int ret = ConvertError.Err_Other;
    	int tryTimes = times;
    	
    	// Only an IOException leads to another try. For example, times 3 means at most three
    	// calls, and the third failure returns Err_IOExcep.
    	while (tryTimes > 0 && !mBStop) {
			tryTimes--;
			
    		try {
    			client.executeFetchFileToPng(resID, fileName, width, pageNum);
    			
    			// try to delete the file which has been downloaded
				File dlFile = new File(fileName);
				dlFile.deleteOnExit();
				
    			ret = ConvertError.Err_None;
    		} catch (IOException e) {
    			if (tryTimes > 0)
    				continue;

    			ret = ConvertError.Err_IOExcep;
    			e.printStackTrace();
    		} 

    		break;
    	}

    	// A stop overrides any result, including a download that had already succeeded.
    	if (mBStop)
    		ret = ConvertError.Err_UStop;
    	
    	return ret;
    }
    
    public void stopDLToFile() {
    	mBStop = true;
    }
}
