package com.cytero.librarys.utils;

import android.os.Handler;
import android.os.Message;

public class MessageUtils {

    /**
     * Posts a message with what and arg1 to the handler.
     */
    public static void sendMessage(Handler handler, int what, int arg1) {
        sendMessage(handler, what, arg1, null);
    }

    /**
     * Posts a message with what, arg1 and obj to the handler.
     */
    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        handler.sendMessage(msg);
    }
}
