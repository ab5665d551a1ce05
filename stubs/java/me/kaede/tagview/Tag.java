// Stand-in for kaede TagView (not served here): one tag's text and look.
package me.kaede.tagview;

import android.graphics.drawable.Drawable;

public class Tag {

    public int id;
    public String text;
    public int tagTextColor = 0xffffffff;
    public float tagTextSize = 14f;
    public int layoutColor = 0xffaaaaaa;
    public Drawable background;

    public Tag(String text) {
        this.text = text;
    }
}
