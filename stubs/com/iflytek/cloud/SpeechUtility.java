/* Stand-in for the iFlytek speech SDK (not served by any registry): there is no speech service to set up. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
