/*
 * Stand-in for the MultiType-FilePicker library (com.vincent.filepicker), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.vincent.filepicker;

/** The Intent extra keys that the app writes and reads as string literals. */
public final class Constant {

    /** int: how many files may be picked. */
    public static final String MAX_NUMBER = "MaxNumber";
    /** boolean: whether a folder list is shown (this stand-in has none and ignores it). */
    public static final String IS_NEED_FOLDER_LIST = "isNeedFolderList";
    /** String[]: file name extensions that may be picked, with or without the dot, any case. */
    public static final String SUFFIX = "Suffix";
    /** Result: ArrayList of {@code NormalFile}. */
    public static final String RESULT_PICK_FILE = "ResultPickFILE";

    private Constant() {
    }
}
