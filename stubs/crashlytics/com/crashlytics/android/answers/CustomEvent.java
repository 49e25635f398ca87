/*
 * Stand-in for Fabric Crashlytics and Answers (com.crashlytics.android), written for this app
 * from its call sites. It is not the library's code: only the members the app uses. Crash
 * reporting and event analytics are not rebuilt here: the calls only log.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named event with text attributes, for {@link Answers#logCustom(CustomEvent)}. */
public class CustomEvent {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.name = eventName;
    }

    /** Adds an attribute and returns this event, so calls can be chained. */
    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
