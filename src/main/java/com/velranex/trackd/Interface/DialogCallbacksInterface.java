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
     * Called when the No button is pressed and again whenever the dialog is dismissed, including
     * after Yes or a back press, so it must be safe to run more than once.
     */
    void onCLickNo();
}
