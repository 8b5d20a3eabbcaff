/*
 * Shows gesture hints and other toasts, and limits the double-tap and pinch hints with a
 * per-gesture counter in the "HintTimes" shared preferences. A caller checks isShouldShow, shows
 * the toast, then calls the matching incre method to count it. Once a counter reaches 5 the check
 * returns false and the counter stops rising. The other methods just show a short toast from a
 * string resource.
 */
package com.zenronia.honeypeach.easyviewer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenronia.honeypeach.easyviewer.R;
import com.zenronia.honeypeach.easyviewer.model.Logging;

public class PromptHint 
{
	/** @brief Preference各自类型的键值 */
	private final static String PREF_HT = "HintTimes";
	/** @brief Preference各自类型的键值 */
	private final static String PREF_HT_KEY_DOUBLETAP = "DoubleTap";
	/** @brief Preference各自类型的键值 */
	private final static String PREF_HT_KEY_PINCH = "Pinch";
	
	/** @brief DoubleTap提示次数 */
	private static final int DoubleTapHintTimes = 5;
	/** @brief Pinch提示次数 */
	private static final int PinchHintTimes = 5;
	
    /**
     * 取得是否需要显示双击控制提示
     * 
     * @param context
     * @return
     */
    public static boolean isShouldShowDoubleTapHint(Context context)
    {
    	// 取得显示标志
    	SharedPreferences pref = context.getSharedPreferences(PREF_HT, 0);
    	// A missing key reads as 0, so counts 0 to 4 return true and the hint is shown five times
    	// on a fresh install.
    	int doneTimes = pref.getInt(PREF_HT_KEY_DOUBLETAP, 0);
    	// 未达到指定次数就提示
    	return (doneTimes < DoubleTapHintTimes);
    }
    
    /**
     * 取得是否需要显示捏合响应提示
     * 
     * @param context
     * @return
     */
    public static boolean isShouldShowPinchHint(Context context)
    {
    	// 取得显示标志
    	SharedPreferences pref = context.getSharedPreferences(PREF_HT, 0);
    	// This follows the same rule as the double-tap check, but for its own counter.
    	int doneTimes = pref.getInt(PREF_HT_KEY_PINCH, 0);
    	
    	return (doneTimes < PinchHintTimes);
    }
    
    /**
     * 显示双击操作提示
     * 
     * @param context
     */
    public static void showDoubleTapHint(Context context)
    {
    	Logging.i("HINT", "showDoubleTapHint");
    	
    	Toast.makeText(context, R.string.pref_hint_doubletap, Toast.LENGTH_LONG).show(); 
    }
   
    /**
     * 显示捏合响应操作提示
     * 
     * @param context
     */
    public static void showPinchHint(Context context)
    {
    	Logging.i("HINT", "showPinchHint");
    	
    	Toast.makeText(context, R.string.pref_hint_pinch, Toast.LENGTH_LONG).show(); 
    }
    
    /**
     * 记录双击通知次数
     * 
     * @param context
     */
    public static void increDoubleTapHintTimes(Context context)
    {
    	// 取得显示标志
    	SharedPreferences pref = context.getSharedPreferences(PREF_HT, 0);
    	int doneTimes = pref.getInt(PREF_HT_KEY_DOUBLETAP, 0);
    	Logging.i("HINT", "DoubleTap doneTimes = " + doneTimes);
    	
    	// The guard caps the stored count at DoubleTapHintTimes, so further calls write nothing.
    	if (doneTimes < DoubleTapHintTimes) {
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putInt(PREF_HT_KEY_DOUBLETAP, (doneTimes + 1));
	    	// commit writes synchronously, so the next isShouldShowDoubleTapHint call sees the new
	    	// count.
	    	editor.commit();
    	}
    }
    
    /**
     * 记录捏合响应通知次数
     * 
     * @param context
     */
    public static void increPinchHintTimes(Context context)
    {
    	// 取得显示标志
    	SharedPreferences pref = context.getSharedPreferences(PREF_HT, 0);
    	int doneTimes = pref.getInt(PREF_HT_KEY_PINCH, 0);
    	Logging.i("HINT", "Pinch doneTimes = " + doneTimes);
    	
    	// The guard caps the pinch counter at PinchHintTimes in the same way.
    	if (doneTimes < PinchHintTimes) {
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putInt(PREF_HT_KEY_PINCH, (doneTimes + 1));
	    	editor.commit();
    	}
    }
    
    /**
     * 显示不支持文件提示
     */
    public static void showUnsupportFileHint(Context context)
    {
    	Toast.makeText(context, R.string.dev_common_promptinfo_nosupportfile, Toast.LENGTH_SHORT).show();	
    }

    /**
     * 显示再按退出提示
     */
    public static void showExitHint(Context context)
    {
    	Toast.makeText(context, R.string.dev_common_promptinfo_pressagainexit, Toast.LENGTH_SHORT).show();		
    }
    
    /**
     * 没有设定GOOGLE帐号时的提示
     */
    public static void showNoGoogleAccountHint(Context context)
    {
    	Toast.makeText(context, R.string.gdocs_list_no_googleaccount, Toast.LENGTH_SHORT).show();    	
    }
}
