// Stand-in for kaede TagView (not served here): told which tag was clicked.
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
