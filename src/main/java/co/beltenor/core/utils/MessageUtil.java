/*
 * Converts message text to and from Base64 of its UTF-8 bytes; both directions return an empty
 * string on any failure.
 */
package co.beltenor.core.utils;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

public class MessageUtil {

    public static String decode(String encoded) {
        Log.d(MessageUtil.class.getName(), "decode: " + encoded);
        try {
            byte[] data = Base64.decode(encoded.trim(), Base64.DEFAULT);
            // The decoded text is escaped before HTML parsing, so markup in it comes back as
            // literal text, while newlines become <br/> tags so they survive as line breaks.
            String html = TextUtils.htmlEncode(new String(data, "UTF-8")).replace("\n", "<br/>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                return Html.fromHtml(html).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encode(String normalText) {
        try {
            // NO_WRAP keeps the output on one line.
            return Base64.encodeToString(normalText.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
