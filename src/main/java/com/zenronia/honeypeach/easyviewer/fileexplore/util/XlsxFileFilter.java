/*
 * Filename filter for listings: accepts names ending in lowercase ".xlsx" and ignores the
 * directory; matching is case-sensitive, so "a.XLSX" is rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class XlsxFileFilter implements FilenameFilter  
{  

    public XlsxFileFilter()  
    {  
        super();  
    }  

    public boolean accept(File dir, String filename)  
    {  
        if (filename.endsWith(".xlsx"))  
        {  
            return true;  
        }  
        else  
        {  
            return false;  
        }  
    }  
}
