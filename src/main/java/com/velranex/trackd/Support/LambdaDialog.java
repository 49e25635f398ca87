/*
 * Shows an AlertDialog with a Yes button and an optional No button, and reports the user's choice
 * through a DialogCallbacksInterface.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.R;

public class LambdaDialog {
    public static void showDialog(final Global global, final Context context, String message, final DialogCallbacksInterface callbacks, String title, String positiveButtonText, String negativeButtonText) {
        try {

            // Calls dismissAlertDialog on a new Global built for this context before the new
            // dialog is created.
            new Global(context).dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title goes through String.format with no arguments; if it contains a format
            // specifier such as %s, the call throws, the catch below prints the trace and no
            // dialog is shown.
            builder.setTitle(String.format(title));
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callbacks.onCLickYes();
                        }
                    });
            // Only whether this text is empty matters here; the button label always comes from
            // R.string.no.
            if (!negativeButtonText.isEmpty()) {
                builder.setNegativeButton(context.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callbacks.onCLickNo();
                                dialog.dismiss();

                            }
                        });
            }
            AlertDialog ad = builder.create();
            // onCLickNo also runs when the dialog is cancelled, such as by a back press. Pressing
            // No calls it once, from the button.
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callbacks.onCLickNo();
                }
            });
            ad.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and no dialog appears.
            e.printStackTrace();
        }

    }

}
