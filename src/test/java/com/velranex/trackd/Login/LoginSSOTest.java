package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velranex.trackd.Activities.LoginSSOActivity;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * SSO login. The sign-in web service is not rebuilt: the test does the host's part and
 * hands the page's success address, with its access token, to the screen's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSSOTest {

    @Test
    public void successAddressWithTokenSignsTheUserIn() throws Exception {
        StandInServer server = AppHarness.start();
        Activity sso = Steps.open(LoginSSOActivity.class);
        WebView web = sso.findViewById(R.id.webView);
        assertEquals(LoginSSOActivity.SSO, shadowOf(web).getLastLoadedUrl());
        int from = server.requestLog.size();
        finishPage(web, "https://sso.example/sso/success?accesstoken=sso-asha");
        Intent next = AppHarness.next(10000);
        assertEquals(MultiSiteDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(Steps.requestsSince(server, from).contains("login/sso"));
        assertEquals("user-asha", sso.getSharedPreferences("LoginPrefs", 0).getString("userid", ""));
    }

    @Test
    public void pagesWithoutAHttpsSuccessOrAKnownTokenDoNotSignIn() throws Exception {
        StandInServer server = AppHarness.start();
        Activity sso = Steps.open(LoginSSOActivity.class);
        WebView web = sso.findViewById(R.id.webView);
        int from = server.requestLog.size();
        finishPage(web, "http://sso.example/sso/success?accesstoken=sso-asha");
        finishPage(web, "https://sso.example/sso/login?accesstoken=sso-asha");
        AppHarness.pump(500);
        assertFalse(sso.isFinishing());
        assertFalse(Steps.requestsSince(server, from).contains("login/sso"));

        finishPage(web, "https://sso.example/sso/success?accesstoken=not-a-token");
        assertNull(AppHarness.next(3000));
        assertEquals("Unable to Login", ShadowToast.getTextOfLatestToast());

        finishPage(web, "https://sso.example/sso/success");
        assertEquals("Required Params not found", ShadowToast.getTextOfLatestToast());
        assertTrue(sso.isFinishing());
    }

    /** The host's part: the page at this address has finished loading in the screen's WebView. */
    private static void finishPage(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
    }
}
