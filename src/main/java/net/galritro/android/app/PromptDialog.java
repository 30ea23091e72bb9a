/*
 * Shows an alert dialog whose only content is a single-line text field. The caller passes one
 * listener, which is wired to the field's editor action, the OK button and the CANCEL button. Each
 * of these paths reports the field's current text, except CANCEL.
 */
package net.galritro.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class PromptDialog extends AlertDialog {
	private EditText editText;

	public interface PromptDialogListener extends DialogInterface.OnClickListener {
		public void onSubmit(PromptDialog dialog, Editable view);
	}

	public EditText getEditText() {
		return this.editText;
	}

	public void setPromptDialogListener(final PromptDialogListener listener) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on any editor action, such as Enter in the single-line field. Returning
				// false leaves the event to the default handling.
				listener.onSubmit(PromptDialog.this, v.getEditableText());
				return false;
			}
		});
		setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// OK passes the click through first and then submits the field's current text, so
				// the listener sees both calls in that order.
				listener.onClick(arg0, arg1);
				listener.onSubmit(PromptDialog.this, PromptDialog.this.editText.getText());
			}
		});
		// CANCEL reaches only onClick, so no text is submitted.
		setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", listener);
	}

	public void setText(String text) {
		this.editText.setText(text);
	}
	public PromptDialog(Context context) {
		super(context);
		this.editText = new EditText(context);

		this.editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Single-line mode makes Enter raise an editor action instead of inserting a newline,
		// which is what triggers the submit above.
		this.editText.setSingleLine(true);
		setView(this.editText);
	}
}
