/* Stand-in for the iFlytek speech SDK (not served by any registry): a failed or cancelled dictation. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}
}
