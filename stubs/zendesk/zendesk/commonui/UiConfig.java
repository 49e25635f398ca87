/*
 * Stand-in for the Zendesk Support SDK (zendesk.*), written for this app from its call sites.
 * It is not the SDK's code: only the members the app uses. The support desk service is not
 * rebuilt here.
 */
package zendesk.commonui;

/** Settings for a support screen, made by a builder and passed to another screen's builder. */
public interface UiConfig {
}
