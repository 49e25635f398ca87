package com.velranex.trackd;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the program as Android would, with the stand-in server. It
 * launches Splash, then follows each screen that the app itself opens, writing a screenshot and
 * the visible texts of each under target/start/. With -Dphone=... -Dpin=... it also types them
 * on the login screen and taps the login button, as a person would. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = AppHarness.start();
        File dir = new File("target/start");
        System.out.println("stand-in server: " + server.baseUrl());
        Activity screen = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        int n = 1;
        boolean signedIn = false;
        while (screen != null && n <= 8) {
            String name = String.format("%02d-%s", n++, screen.getClass().getSimpleName());
            AppHarness.pump(3000);
            AppHarness.snap(screen, dir, name);
            System.out.println("screen " + name);
            if (screen instanceof PinPhoneLogin && !signedIn && System.getProperty("phone") != null) {
                ((EditText) screen.findViewById(R.id.etMob)).setText(System.getProperty("phone"));
                ((EditText) screen.findViewById(R.id.etpin)).setText(System.getProperty("pin", ""));
                screen.findViewById(R.id.btnSubmit).performClick();
                signedIn = true;
                AppHarness.pump(3000);
                AppHarness.snap(screen, dir, name + "-after-login");
            }
            Intent next = AppHarness.nextStarted();
            screen = next == null ? null : AppHarness.launch(next);
        }
        System.out.println("requests the server received: " + server.requestLog);
    }
}
