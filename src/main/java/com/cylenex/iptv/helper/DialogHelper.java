/*
 * Builds and shows AlertDialogs in the AlertDialogLTR style: a static text prompt whose OK button
 * passes the typed text to a listener, plus instance methods for a one-button message and a yes/no
 * question. The instance methods are reached through the lazily created singleton from
 * getInstance. Each call replaces the shared builder field with a new builder and creates a new
 * dialog, so nothing carries over between calls.
 */
package com.cylenex.iptv.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cylenex.iptv.R;

public class DialogHelper {
	/**
	 * volatile so the double-checked lock in getInstance hands other threads a fully constructed
	 * object.
	 */
	private static volatile DialogHelper instance;
	private AlertDialog.Builder builder;

	private DialogHelper() {
	}

	public static DialogHelper getInstance() {
		if (instance == null) {
			synchronized (DialogHelper.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each creating an instance.
				if (instance == null) {
					instance = new DialogHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * inputType goes straight to EditText.setInputType. Both buttons close the dialog with cancel,
	 * but only OK reports the text, and it reports an empty string too.
	 */
	public static void showInputDialog(Context ctx, String title, int inputType, final OnTextSubmitListener listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx, R.style.AlertDialogLTR);
		b.setTitle(title);
		final EditText editText = new EditText(ctx);
		editText.setInputType(inputType);
		editText.setTextColor(Color.WHITE);
		b.setView(editText);
		b.setPositiveButton(R.string.ok, (dialog, which) -> notifySubmit(listener, editText, dialog, which));
		b.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
		b.create().show();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * A null listener is allowed and the dialog still closes. The text is read at click time, so
	 * it holds whatever the user typed.
	 */
	private static void notifySubmit(OnTextSubmitListener listener, EditText editText, DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onTextSubmit(editText.getText().toString());
		}
		dialog.cancel();
	}

	public void showMessageRes(Context ctx, int message,
							   DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		showMessage(ctx, ctx.getString(message), listener, cancelListener);
	}

	/**
	 * The single button uses the given listener. cancelListener runs only when the dialog is
	 * cancelled (for example by the back key), not when the button is pressed.
	 */
	public void showMessage(Context ctx, String message,
							DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		this.builder = new AlertDialog.Builder(ctx, R.style.AlertDialogLTR);
		this.builder.setMessage(message);
		this.builder.setPositiveButton(R.string.dialog_btn_sure, listener);
		this.builder.setOnCancelListener(cancelListener);
		this.builder.create().show();
	}

	public void showYesNo(Context ctx, String question,
						  DialogInterface.OnClickListener yes,
						  DialogInterface.OnClickListener no) {
		this.builder = new AlertDialog.Builder(ctx, R.style.AlertDialogLTR);
		this.builder.setMessage(question);
		this.builder.setPositiveButton(R.string.yes, yes);
		this.builder.setNegativeButton(R.string.no, no);
		this.builder.create().show();
	}

	public interface OnTextSubmitListener {
		void onTextSubmit(String text);
	}
}
