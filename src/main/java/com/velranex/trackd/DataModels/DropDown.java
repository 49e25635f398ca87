package com.velranex.trackd.DataModels;

/**
 * One option of a checklist drop-down field. currentoption is "yes" for the option already chosen
 * and "no" (or null, after filtering) otherwise, so readers test it with a null check first.
 */
public class DropDown {

    private String optionName;
    private String currentoption;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getCurrentoption() {
        return currentoption;
    }

    public void setCurrentoption(String currentoption) {
        this.currentoption = currentoption;
    }
}
