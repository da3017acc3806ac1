/* Stand-in for the iFlytek speech SDK (not served by any registry): stands in for the microphone and the
 * dictation service. The dialog has one input line (id android.R.id.edit) where the words are typed; BUTTON_POSITIVE
 * hands onResult(result, true) the dictation JSON (sn, ls, ws[].cw[].w) of the typed words, BUTTON_NEGATIVE or a
 * cancel hands onError a SpeechError. */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final EditText edit;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		edit = new EditText(context);
		edit.setId(android.R.id.edit);
		edit.setHint("请输入要说的话");
		setTitle("请说话");
		setView(edit);
		setButton(BUTTON_POSITIVE, "说完了", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		setOnCancelListener(this);
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		edit.setText("");
		super.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != BUTTON_POSITIVE) {
			cancel();
		} else if (listener != null) {
			String words = JSONObject.quote(edit.getText().toString().trim());
			listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
					+ words + "}]}]}"), true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onError(new SpeechError("用户取消"));
		}
	}
}
