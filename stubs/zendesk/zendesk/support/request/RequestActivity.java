/*
 * Stand-in for the Zendesk Support SDK (zendesk.*), written for this app from its call sites.
 * It is not the SDK's code: only the members the app uses. The support desk service is not
 * rebuilt here.
 */
package zendesk.support.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

/**
 * Holder of the builder for a new support request's settings (subject, tags, custom fields).
 * There is no request screen in this stand-in; the settings are only collected.
 */
public final class RequestActivity {

    private RequestActivity() {
    }

    /** Starts the settings for a new request. */
    public static Builder builder() {
        return new Builder();
    }

    /** Collects a new request's settings; every setter returns the builder. */
    public static final class Builder {

        private String subject;
        private final List<String> tags = new ArrayList<>();
        private final List<CustomField> customFields = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /** Adds the given tags; null tags (or a null array) are skipped. */
        public Builder withTags(String... tags) {
            if (tags != null) {
                for (String tag : tags) {
                    if (tag != null) {
                        this.tags.add(tag);
                    }
                }
            }
            return this;
        }

        public Builder withCustomFields(List<CustomField> fields) {
            if (fields != null) {
                customFields.addAll(fields);
            }
            return this;
        }

        /** The collected settings, for {@code RequestListActivity.builder().show(...)}. */
        public UiConfig config() {
            return new RequestUiConfig(subject, tags, customFields);
        }
    }

    /** The settings of a new request, unchangeable once built. */
    public static final class RequestUiConfig implements UiConfig {

        private final String subject;
        private final List<String> tags;
        private final List<CustomField> customFields;

        RequestUiConfig(String subject, List<String> tags, List<CustomField> customFields) {
            this.subject = subject;
            this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
            this.customFields = Collections.unmodifiableList(new ArrayList<>(customFields));
        }

        public String getSubject() {
            return subject;
        }

        public List<String> getTags() {
            return tags;
        }

        public List<CustomField> getCustomFields() {
            return customFields;
        }
    }
}
