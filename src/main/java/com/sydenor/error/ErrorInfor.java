/*
 * Turns a numeric error code received as text into a short toast that shows the matching localized
 * message from the app's string resources. The text is parsed first. Anything that does not parse
 * as an integer is logged and shows nothing. Only the codes 1 through 26 have a message, so any
 * other number also passes through silently.
 */
package com.sydenor.error;

import android.content.Context;
import android.widget.Toast;

import com.sydenor.facial.R;

/**
 * 错误信息编码
 *
 */
public class ErrorInfor {
	
	/**
	 * <br>功能简述:错误码提示 
	 * @param mContext
	 * @param numberString
	 */
	public static void showError(Context mContext,String numberString){
		// Holds the parsed code; it is set only on the success path, because a parse failure
		// returns before the switch.
		int mcode;
		try{
			// Integer.valueOf throws NumberFormatException for null, empty or non-numeric text
			// such as "12a", and for values beyond int range. The catch turns each of these into
			// an early return with no toast. A sign is accepted, so "-3" parses but matches no
			// case.
			mcode=Integer.valueOf(numberString);
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Each case maps code n to R.string.error_n, and there is no default branch, so a code
		// such as 0 or 27 leaves the switch with no effect. Adding a code means adding both a case
		// here and a string resource with the same number.
		switch(mcode){
		case 1:
			// Toast.makeText needs a thread with a Looper, normally the main thread, so callers
			// should invoke showError from the UI thread.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_1), Toast.LENGTH_SHORT).show();
			break;
			
		case 2:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_2), Toast.LENGTH_SHORT).show();
			break;
			
		case 3:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_3), Toast.LENGTH_SHORT).show();
			break;
			
		case 4:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_4), Toast.LENGTH_SHORT).show();
			break;
			
		case 5:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_5), Toast.LENGTH_SHORT).show();
			break;
			
		case 6:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_6), Toast.LENGTH_SHORT).show();
			break;
			
		case 7:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_7), Toast.LENGTH_SHORT).show();
			break;
		
		case 8:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_8), Toast.LENGTH_SHORT).show();
			break;
			
		case 9:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_9), Toast.LENGTH_SHORT).show();
			break;
			
		case 10:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_10), Toast.LENGTH_SHORT).show();
			break;
			
		case 11:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_11), Toast.LENGTH_SHORT).show();
			break;
			
		case 12:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_12), Toast.LENGTH_SHORT).show();
			break;
			
		case 13:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_13), Toast.LENGTH_SHORT).show();
			break;
			
		case 14:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_14), Toast.LENGTH_SHORT).show();
			break;
			
		case 15:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_15), Toast.LENGTH_SHORT).show();
			break;
			
		case 16:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_16), Toast.LENGTH_SHORT).show();
			break;
			
		case 17:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_17), Toast.LENGTH_SHORT).show();
			break;
			
		case 18:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_18), Toast.LENGTH_SHORT).show();
			break;
			
		case 19:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_19), Toast.LENGTH_SHORT).show();
			break;
			
		case 20:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_20), Toast.LENGTH_SHORT).show();
			break;
			
		case 21:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_21), Toast.LENGTH_SHORT).show();
			break;
			
		case 22:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_22), Toast.LENGTH_SHORT).show();
			break;
			
		case 23:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_23), Toast.LENGTH_SHORT).show();
			break;
			
		case 24:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_24), Toast.LENGTH_SHORT).show();
			break;
			
		case 25:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_25), Toast.LENGTH_SHORT).show();
			break;
			
		case 26:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_26), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	

}
