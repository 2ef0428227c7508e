package com.smarthome.ipcsheep.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;

/**
 * Dialog built through Builder on a fixed layout with a title, a message or custom view, and up to
 * two buttons.
 */
public class VersionsDialog extends Dialog {

	public VersionsDialog(Context context) {
		super(context);
	}

	public VersionsDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Listeners are read from these fields when a button is clicked. Replacing one after
		 * create() still affects a dialog built while a listener was set.
		 */
		OnClickListener negativeButtonClickListener;
		OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, so these resources must be plain text for the String
			// cast to succeed.
			this.message = (String) context
					.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 *
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 *
		 * 更新
		 *
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 *
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 *
		 * 忽略
		 *
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 *
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call inflates a new layout and dialog. A null title shows as empty text. A set
		 * message takes priority, and the custom view is used only without one, replacing the
		 * container's children.
		 */
		public VersionsDialog create() {

			// 获取系统服务
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 此时使用了自定义的样式
			final VersionsDialog dialog = new VersionsDialog(context,
					R.style.Transparent);
			// Inflated without a parent, so the root's XML layout params give way to the
			// FILL_PARENT params below.
			View layout = inflater.inflate(
					R.layout.activity_device_set_versions_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			((TextView) layout
					.findViewById(R.id.activity_device_set_versions_dialog_tv_title))
					.setText(title);

			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout
						.findViewById(R.id.activity_device_set_versions_dialog_btn_yes))
						.setText(positiveButtonText);
				// A button with text but no listener shows but does nothing, and the dialog does
				// not dismiss itself.
				if (positiveButtonClickListener != null) {
					((Button) layout
							.findViewById(R.id.activity_device_set_versions_dialog_btn_yes))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog itself and BUTTON_POSITIVE are passed, as with
									// DialogInterface listeners.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(
						R.id.activity_device_set_versions_dialog_btn_yes)
						.setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout
						.findViewById(R.id.activity_device_set_versions_dialog_btn_no))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout
							.findViewById(R.id.activity_device_set_versions_dialog_btn_no))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Passes BUTTON_NEGATIVE so one listener can serve both
									// buttons.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(
						R.id.activity_device_set_versions_dialog_btn_no)
						.setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout
						.findViewById(R.id.activity_device_set_versions_dialog_tv_content))
						.setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout
						.findViewById(R.id.activity_device_set_versions_dialog_ll_content))
						.removeAllViews();
				((LinearLayout) layout
						.findViewById(R.id.activity_device_set_versions_dialog_ll_content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
