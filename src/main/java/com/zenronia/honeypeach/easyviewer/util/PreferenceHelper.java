/*
 * Records and reads whether the EULA was accepted, using one int in the "EULA" shared preferences
 * file.
 */
package com.zenronia.honeypeach.easyviewer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{
	/** @brief 准备各Preference类型的KEY */
	private static final String PREF_EULA = "EULA";

	/** @brief 准备各Preference类型的KEY */
	private static final String PREFKEY_EULA_STATUS = "EULAStatus";
	
	/** @brief 表示EULA已经拒绝 */
	private static final int EULA_DECLINE = 0;
	
	/** @brief 表示EULA已经接受 */
    private static final int EULA_ACCEPT = 1;    
	
	/**
	 * 记录EULA已接受
	 * 
	 * @param context
	 */
    public static void acceptEula(Context context)
    {
    	// 取得SharedPreferences：活动EULA（记录EULA接受状况）
    	SharedPreferences pref = context.getSharedPreferences(PREF_EULA, 0);
    	
    	// 记录已接受
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt(PREFKEY_EULA_STATUS, EULA_ACCEPT);
    	// commit writes synchronously, so an isEulaAccepted call made right after sees the
    	// acceptance.
    	editor.commit();    	
    }
    
    /**
     * 是否已经接受条约
     * 
     * @param context
     * @return
     */
    public static boolean isEulaAccepted(Context context)
    {
    	// 取得SharedPreferences：活动EULA（记录EULA接受状况）
    	SharedPreferences pref = context.getSharedPreferences(PREF_EULA, 0);
    	
    	// A missing key reads as EULA_DECLINE, so a fresh install reports not accepted; any stored
    	// value other than EULA_ACCEPT also counts as declined.
    	int fs = pref.getInt(PREFKEY_EULA_STATUS, EULA_DECLINE);
    	
    	return (fs == EULA_ACCEPT);
    }
}
