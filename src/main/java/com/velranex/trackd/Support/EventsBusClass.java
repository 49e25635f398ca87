package com.velranex.trackd.Support;

/**
 * Holds the event types posted on the app's EventBus (Global.getBus()). Subscribers take the
 * nested type as the parameter of an @Subscribe method, which is how EventBus routes an event to
 * them.
 */
public class EventsBusClass {

    /**
     * A text signal from an activity to its fragments, e.g. "refresh" after the issue filters
     * change, or a filter keyword for the message tabs. Static, so it can be built without an
     * EventsBusClass instance; immutable, because one posted object reaches every subscriber.
     */
    public static class ActivityFragmentMessage {

        private final String message;

        public ActivityFragmentMessage(String message) {
            this.message = message;
        }

        /**
         * Returns the text given to the constructor; subscribers compare it with equals.
         */
        public String getMessage() {
            return message;
        }
    }
}
