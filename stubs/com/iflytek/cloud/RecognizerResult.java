/* Stand-in for the iFlytek speech SDK (not served by any registry): one dictation result in the SDK's JSON format. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
