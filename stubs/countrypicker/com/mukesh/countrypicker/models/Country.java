/*
 * Stand-in for the CountryPicker library (com.mukesh.countrypicker), written for this app from
 * its call sites. It is not the library's code: only the members the app uses.
 */
package com.mukesh.countrypicker.models;

/** One row of the picker: a country's name, ISO code and dial code. */
public class Country {

    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** ISO 3166 alpha-2 code, e.g. "IN"; empty when the country is unknown. */
    public String getCode() {
        return code;
    }

    /** English name; empty when the country is unknown. */
    public String getName() {
        return name;
    }

    /** Dial code with its leading "+", e.g. "+91"; empty when the country is unknown. */
    public String getDialCode() {
        return dialCode;
    }

    /** The text of the row in the picker's list. */
    @Override
    public String toString() {
        return name + " (" + dialCode + ")";
    }
}
