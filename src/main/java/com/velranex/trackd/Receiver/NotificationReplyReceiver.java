/*
 * Handles inline replies typed into a notification and forwards the text to the matching chat
 * sender. The type extra picks the path: "task" posts a comment through MessageChat. "group" and
 * "onetoone" post through ChatsConversationPage, with the id in the group or receiver slot and
 * "true" or "false" as the last argument. Each path then cancels the notification by the id passed
 * in the intent. Nothing happens when the stored API key is "no".
 */
package com.velranex.trackd.Receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;

public class NotificationReplyReceiver extends BroadcastReceiver {

    String messageId;
    String groupid;
    String receiverid;
    int notificationId;
    String userReply;
    String label;
    String type;
    Global global;
    Context mcontect;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be stored before getApikey runs, since that method reads preferences through this
        // context.
        this.mcontect = context;

        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (getApikey().matches("no")) {
            return;
        }

         global=new Global(context);

        // A type other than the three handled values falls through with no action and leaves the
        // notification showing.
        type = intent.getExtras().getString("type");
                if (type.equals("task")){
                    // Concatenating with an empty string turns the reply CharSequence into a
                    // String; a missing reply key yields the text "null".
                    userReply =  "" +
                    remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

                    messageId = intent.getExtras().getString("messageid");
                    notificationId = intent.getExtras().getInt("notificationid");
                    label = intent.getExtras().getString("label");

                    new MessageChat().addcomment(true, messageId, userReply, label, global);
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationId);
                }else if (type.equals("group")){
                    userReply =  "" +
                            remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

                    // For group replies the messageid extra carries the group id, not a message
                    // id.
                    groupid = intent.getExtras().getString("messageid");
                    notificationId = intent.getExtras().getInt("notificationid");
                    label = intent.getExtras().getString("label");

                    // Group conversations pass an empty receiver id and "true"; the one-to-one
                    // branch swaps the ids and passes "false".
                    new ChatsConversationPage().addcomment(groupid,"", userReply, "comments", global, "true");
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationId);
                }else if (type.equals("onetoone")){
                    userReply =  "" +
                            remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

                    receiverid = intent.getExtras().getString("messageid");
                    notificationId = intent.getExtras().getInt("notificationid");
                    label = intent.getExtras().getString("label");

                    new ChatsConversationPage().addcomment("",receiverid, userReply, "comments", global, "false");
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationId);
                }
    }


    /**
     * Reads apikey from the LoginPrefs file and returns "no" when it is absent; mcontect must
     * already be set.
     */
    public String getApikey() {
        SharedPreferences custPref = mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        return custPref.getString("apikey", "no");
    }

}
