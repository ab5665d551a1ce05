// Stand-in for mukesh MarkdownView (not served here): a TextView that shows markdown as styled text
// (headings, bold, italics, links, bullet lists).
package com.mukesh;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's MarkdownView is a WebView that renders full markdown; here a TextView shows only
 * headings, bullets, links, bold, italics and code spans, and all other markdown syntax shows as
 * plain text.
 */
public class MarkdownView extends TextView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkDownText(String markdown) {
        setText(Html.fromHtml(toHtml(markdown == null ? "" : markdown), Html.FROM_HTML_MODE_COMPACT));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        for (String line : markdown.split("\r?\n", -1)) {
            String trimmed = line.trim();
            int level = 0;
            while (level < trimmed.length() && level < 6 && trimmed.charAt(level) == '#') level++;
            if (level > 0 && trimmed.length() > level && trimmed.charAt(level) == ' ') {
                html.append("<h").append(level).append('>').append(inline(trimmed.substring(level + 1)))
                        .append("</h").append(level).append('>');
            } else if (trimmed.startsWith("- ") || trimmed.startsWith("* ") || trimmed.startsWith("+ ")) {
                html.append("&#8226; ").append(inline(trimmed.substring(2))).append("<br>");
            } else if (trimmed.isEmpty()) {
                html.append("<br>");
            } else {
                html.append(inline(trimmed)).append("<br>");
            }
        }
        return html.toString();
    }

    private static String inline(String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return escaped
                .replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>")
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("__(.+?)__", "<b>$1</b>")
                .replaceAll("(?<![*\\w])\\*(?!\\s)(.+?)\\*(?!\\w)", "<i>$1</i>")
                .replaceAll("`([^`]+)`", "<tt>$1</tt>");
    }
}
