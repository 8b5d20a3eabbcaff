/*
 * Filename filter for listings: accepts names ending in lowercase ".xls" and ignores the
 * directory, so "a.xlsx" and "a.XLS" are both rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class XlsFileFilter implements FilenameFilter  
{  

    public XlsFileFilter()  
    {  
        super();  
    }  

    public boolean accept(File dir, String filename)  
    {  
        if (filename.endsWith(".xls"))  
        {  
            return true;  
        }  
        else  
        {  
            return false;  
        }  
    }  
}
