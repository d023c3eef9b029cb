/*
 * Wraps a text in an implicit broadcast with the display-message action, carried in the "message"
 * extra. Any receiver registered for that action receives it.
 */
package torrolix.com.httb.torrolix.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the display-message broadcast that GcmRegistrationActivity listens for.
 */
public class MessageBroadcaster {

    public static final String DISPLAY_MESSAGE_ACTION = "com.app.Itparc.DISPLAY_MESSAGE";

    public static void sendMessageBroadcast(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        // Receivers read the text back from the extra named "message".
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
