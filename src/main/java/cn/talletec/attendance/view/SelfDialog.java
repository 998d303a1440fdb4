/*
 * Custom dialog built by its nested Builder. The setters store the title, message, two button
 * texts and two listeners, and return the Builder for chaining. create then inflates the
 * canceldialog layout in the MyDialog style and wires two TextViews as the negative and positive
 * buttons. The dialog is returned without being shown.
 */
package cn.talletec.attendance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.talletec.attendance.R;

/**
 * 自定义提示对话框：标题、内容和两个按钮
 * */
public class SelfDialog extends Dialog {

	public SelfDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public SelfDialog create() {
			// Declared final so the click handlers can pass this dialog to the listeners.
			final SelfDialog dialog = new SelfDialog(context, R.style.MyDialog);
			// Inflated with no parent; setContentView below attaches it to the dialog.
			View layout = LayoutInflater.from(context).inflate(R.layout.canceldialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			TextView negative = (TextView) layout.findViewById(R.id.tv_canceldialog);
			negative.setText(negativeButtonText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls the stored listener directly, so setNegativeButton must be called
					// before create; the dialog stays open unless the listener dismisses it.
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			TextView positive = (TextView) layout.findViewById(R.id.tv_suredialog);
			positive.setText(positiveButtonText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same as the negative button: setPositiveButton must come before create, and
					// closing is left to the listener.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
