/*
 * Stand-in for the Zendesk Support SDK (zendesk.*), written for this app from its call sites.
 * It is not the SDK's code: only the members the app uses. The support desk service is not
 * rebuilt here.
 */
package zendesk.support;

/** A value for one custom ticket field, identified by the field's numeric id. */
public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
