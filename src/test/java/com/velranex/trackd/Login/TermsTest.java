package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.TermsActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's terms and privacy links open their pages in TermsActivity. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        AppHarness.start();
        Activity login = Steps.open(PinPhoneLogin.class);
        login.findViewById(R.id.terms).performClick();
        Intent terms = AppHarness.nextStarted();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        Activity page = AppHarness.launch(terms);
        assertEquals(terms.getStringExtra("link"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.terms_title), ((TextView) page.findViewById(R.id.menuSelected)).getText().toString());

        login.findViewById(R.id.loginlicense).performClick();
        Activity privacy = AppHarness.launch(AppHarness.nextStarted());
        assertEquals(privacy.getString(R.string.privacy_title), ((TextView) privacy.findViewById(R.id.menuSelected)).getText().toString());

        // The e-mail login screen stays open behind the privacy page, so back returns to it.
        Activity emailLogin = Steps.open(PinEmailLogin.class);
        emailLogin.findViewById(R.id.loginlicense).performClick();
        assertEquals(TermsActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertFalse(emailLogin.isFinishing());
    }
}
