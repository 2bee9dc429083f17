/*
 * Reads and writes plain text on the system clipboard through ClipboardManager, and does nothing
 * on API levels below 11.
 */
package com.dalmelia.framework;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class Clipboard
{
    public static String getClipboard(Context context) {
        String clipboard = "";
        ClipboardManager mgr =
                (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns an empty string when the clipboard holds no text or the API level is below 11.
        if (Build.VERSION.SDK_INT >= 11) {
            CharSequence text = mgr.getText();
            if (text != null) {
                clipboard = text.toString();
            }
        }
        return clipboard;
    }
    public static void setClipboard(Context context, String text) {
        ClipboardManager mgr =
                (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 11) {
            mgr.setText(text);
        }
    }
}
