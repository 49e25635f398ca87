package com.velranex.trackd.Notifications;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's side of this area's tests: another user acting through the stand-in server, and the
 * push delivery that Google's service would do (the server's queued data messages handed to the
 * app's FirebaseMessagingService as RemoteMessages).
 */
public final class Host {

    private Host() {
    }

    /** The signed-in user's id, as the app stored it at login. */
    static String me() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).getString("userid", "");
    }

    /**
     * Delivers every push the server queued for the signed-in user (drained with the "pushes"
     * call and the app's stored key, as a push relay would); returns them.
     */
    static List<JSONObject> deliverPushes(StandInServer server) throws Exception {
        String key = RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).getString("apikey", "");
        JSONObject reply = AppHarness.post("pushes", obj("apiKey", key));
        List<JSONObject> pushes = new ArrayList<>();
        for (int i = 0; i < reply.getJSONArray("pushes").length(); i++) {
            pushes.add(reply.getJSONArray("pushes").getJSONObject(i));
            deliver(pushes.get(i));
        }
        AppHarness.pump(300);
        return pushes;
    }

    /** Hands one data message to the app's live push service, as Google's service would. */
    public static void deliver(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            map.put(key, data.optString(key));
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(map));
    }

    /** The JobIntentServices the app has enqueued and that have not run yet, by class name. */
    static List<String> pendingJobs() {
        List<String> names = new ArrayList<>();
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            names.add(job.getService().getClassName());
        }
        return names;
    }

    /**
     * Runs the enqueued JobIntentServices once each, as the job scheduler would (the app's
     * starters enqueue a plain intent naming the service), and forgets them; returns their names.
     */
    @SuppressWarnings("unchecked")
    static List<String> runJobs() throws Exception {
        List<String> names = pendingJobs();
        scheduler().cancelAll();
        for (String name : names) {
            Class<? extends JobIntentService> c = (Class<? extends JobIntentService>) Class.forName(name);
            JobIntentService service = Robolectric.buildService(c).create().get();
            java.lang.reflect.Method work = c.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(service, new Intent(service, c));
        }
        return names;
    }

    /**
     * Forgets the job queues JobIntentService keeps in a static map, which would still point at an
     * earlier test's application (a device has one application); call before a test enqueues.
     */
    static void freshJobQueues() throws Exception {
        java.lang.reflect.Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** A JSON object from alternating keys and values. */
    public static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
