package com.velranex.trackd.Interface;

/**
 * Button callbacks for the yes/no dialog shown by LambdaDialog.showDialog. The method names keep
 * the capital L ("onCLick") that the callers use.
 */
public interface DialogCallbacksInterface {

    /**
     * Called when the positive button is pressed.
     */
    void onCLickYes();

    /**
     * Called once when the No button is pressed or the dialog is cancelled, such as by a back
     * press.
     */
    void onCLickNo();
}
