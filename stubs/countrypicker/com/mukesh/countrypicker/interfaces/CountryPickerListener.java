/*
 * Stand-in for the CountryPicker library (com.mukesh.countrypicker), written for this app from
 * its call sites. It is not the library's code: only the members the app uses.
 */
package com.mukesh.countrypicker.interfaces;

/** Told which country the user picked in {@code CountryPicker}. */
public interface CountryPickerListener {

    /**
     * @param name              the country's English name
     * @param code              its ISO 3166 alpha-2 code, e.g. "IN"
     * @param dialCode          its dial code with the leading "+", e.g. "+91"
     * @param flagDrawableResID always 0: this stand-in has no flag images
     */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
