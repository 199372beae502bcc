package com.prinevia.zips.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;

/**
 * Builds a non-cancelable dialog from a layout that must contain confirm_button, decline_button,
 * dialog_title and dialog_text views. Settings are read only when it is shown.
 */
public class ConfirmDialog {

    private AppCompatActivity activity;
    private AlertDialog dialog;

    /**
     * -1 marks "not set". Any value of 0 or below is treated the same, so valid resource ids are
     * assumed positive.
     */
    private int titleResId = -1;
    private int messageResId = -1;
    private boolean confirmVisible = true;
    private boolean declineVisible = true;
    private View.OnClickListener confirmListener;
    private View.OnClickListener declineListener;

    /**
     * Used for a button without its own listener, so every visible button can at least close the
     * dialog.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public ConfirmDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void bindMessage(View view) {
        if (messageResId > 0) {
            ((TextView) view.findViewById(R.id.dialog_text)).setText(messageResId);
        }
    }

    private void bindTitle(View view) {
        TextView titleView = ((TextView) view.findViewById(R.id.dialog_title));
        int visibility;
        if(titleResId > 0) {
            titleView.setText(titleResId);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        titleView.setVisibility(visibility);
    }

    /**
     * Clearing the reference makes repeated calls harmless and lets a later show create a fresh
     * dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Set the callback for the {@code confirm} button
     *
     * @param confirmListener the listener
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * A non-positive value leaves the message text of the layout unchanged.
     *
     * @param messageResId the new message
     */
    public void setMessage(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * Configures the visibility of the {@code decline} button.
     *
     * @param visible is visible?
     */
    public void setDeclineVisible(boolean visible) {
        this.declineVisible = visible;
    }

    /**
     * Configures the title of the dialog; a non-positive value hides it.
     *
     * @param resId the title resource
     */
    public void setTitleResId(int resId) {
        titleResId = resId;
    }

    public void show() {
        showWithLayout(R.layout.confirm_dialog);
    }

    /**
     * Shows a non-cancelable dialog with the {@code decline} and {@code confirm} buttons.
     *
     * @param customLayout the layout used as the dialog content
     */
    public void showWithLayout(int customLayout) {
        // A null parent is passed because the dialog supplies the window. Layout params from the
        // root element are therefore ignored.
        View dialogView = activity.getLayoutInflater().inflate(customLayout, null);

        View confirmButton = dialogView.findViewById(R.id.confirm_button);
        View declineButton= dialogView.findViewById(R.id.decline_button);
        //Set all the Listeners

        //decline
        declineButton.setOnClickListener(declineListener == null ?
                dismissListener :
                declineListener);
        //confirm
        confirmButton.setOnClickListener(confirmListener == null ?
                dismissListener :
                confirmListener);

        //visibility
        confirmButton.setVisibility(confirmVisible ?
                View.VISIBLE :
                View.GONE);// confirm
        declineButton.setVisibility(declineVisible ?
                View.VISIBLE :
                View.GONE);//decline

        bindTitle(dialogView);
        bindMessage(dialogView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false);
        // The dialog is kept so that dismiss can close it. Calling show again replaces the
        // reference without closing the earlier dialog.
        dialog = builder.create();
        dialog.show();
    }

}
