/* Stand-in for the iFlytek speech SDK (not served by any registry): keeps the dictation parameters; the app
 * takes its words from ui.RecognizerDialog, so no session runs here. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechRecognizer {
	private final HashMap<String, String> params = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		if (listener != null) {
			listener.onInit(0);
		}
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public void cancel() {
	}

	public boolean destroy() {
		params.clear();
		return true;
	}
}
