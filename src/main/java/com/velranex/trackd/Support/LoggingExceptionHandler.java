/*
 * Installs itself as the thread-wide default uncaught-exception handler when constructed and holds
 * an activity plus an optional JSON object for use on a crash. On a crash it looks at the
 * activity's class name. For the checklist screen with a stored object, it resets some shared
 * Global fields and relaunches that screen, with extras copied from the object and a fromException
 * flag. For the attach activity it sets an OK result. Every path ends by killing the process.
 */
package com.velranex.trackd.Support;

import android.app.Activity;
import android.content.Intent;

import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.R;

import org.json.JSONObject;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity context;
    private final Thread.UncaughtExceptionHandler rootHandler;
    public static final String EXTRA_MY_EXCEPTION_HANDLER =  "EXTRA_MY_EXCEPTION_HANDLER";
    JSONObject obj;
    public LoggingExceptionHandler(Activity context,JSONObject obj) {
        this.context = context;
        // The current default must be read before the next line replaces it, or this field would
        // hold this handler itself.
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.obj=obj;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        if(context.getClass().getName().matches("com.velranex.trackd.Checklist.NewChecklist"))
        {
            // When obj is null, this branch starts nothing and only kills the process.
            if(obj!=null) {
                Global.fromSelect="false";
                Global.reporttypeissueid=null;
                Global.reportfieldid=null;

                // Each extra is read with optString, so a key missing from obj becomes an empty
                // string rather than an error.
                Intent mainIntent = new Intent(context, NewChecklist.class);
                mainIntent.putExtra("scheduleId", obj.optString("scheduleId"));
                mainIntent.putExtra("reportTypeId", obj.optString("reportTypeId"));
                mainIntent.putExtra("locationcode", obj.optString("locationcode"));
                mainIntent.putExtra("slotId", obj.optString("slotId"));
                mainIntent.putExtra("deptId", obj.optString("deptId"));
                // Since optString gives an empty string for a missing key, the flag is set only
                // when a non-empty location code was stored.
                if (obj.optString("locationcode") != null && obj.optString("locationcode").length() > 0) {
                    mainIntent.putExtra("locationChecklist", "yes");
                }
                mainIntent.putExtra("fromException","true");
                // The activity is started before the process is killed, so the launch request is
                // already sent when the process dies.
                context.startActivity(mainIntent);
                context.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
        else if(context.getClass().getName().matches("com.velranex.trackd.Checklist.ChecklListAttachActivity"))
        {
            Intent intent = new Intent();
            // The result intent carries no extras; only the OK code reaches the caller.
            context.setResult(Activity.RESULT_OK, intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        else
        {
            android.os.Process.killProcess(android.os.Process.myPid()) ;
            System.exit(0);
        }
    }
}
