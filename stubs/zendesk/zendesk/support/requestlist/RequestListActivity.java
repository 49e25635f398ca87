/*
 * Stand-in for the Zendesk Support SDK (zendesk.*), written for this app from its call sites.
 * It is not the SDK's code: only the members the app uses. The support desk service is not
 * rebuilt here.
 */
package zendesk.support.requestlist;

import android.content.Context;
import android.widget.Toast;

import zendesk.commonui.UiConfig;

/**
 * Holder of the builder that opens the user's list of support requests. The support desk is not
 * part of this build, so {@link Builder#show(Context, UiConfig...)} shows a short message instead
 * of a screen.
 */
public final class RequestListActivity {

    /** The message shown in place of the support screens. */
    public static final String UNAVAILABLE = "Support requests are not available in this version.";

    private RequestListActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Opens the request list; here, tells the user that support requests are unavailable. */
    public static final class Builder {

        public void show(Context context, UiConfig... configs) {
            if (context != null) {
                Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_LONG).show();
            }
        }
    }
}
