// Stand-in for kaede TagView (not served here): a wrapping row of TextViews, one per Tag, that reports clicks.
package me.kaede.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's TagView can also remove tags, with a delete listener for deletable ones; this stub
 * only adds tags and reports clicks.
 */
public class TagView extends LinearLayout {

    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void addTags(List<Tag> newTags) {
        if (newTags == null) return;
        tags.addAll(newTags);
        drawTags();
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        drawTags();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Lays the tags out in rows, starting a new row when the next tag would not fit the width. */
    private void drawTags() {
        removeAllViews();
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) available = getResources().getDisplayMetrics().widthPixels;
        int margin = dp(4);
        LinearLayout row = null;
        int rowWidth = 0;
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final Tag tag = tags.get(i);
            TextView text = new TextView(getContext());
            text.setText(tag.text);
            text.setTextColor(tag.tagTextColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(8), dp(4), dp(8), dp(4));
            if (tag.background != null) {
                text.setBackground(tag.background.getConstantState() != null
                        ? tag.background.getConstantState().newDrawable().mutate() : tag.background);
            } else {
                text.setBackgroundColor(tag.layoutColor);
            }
            text.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onTagClick(position, tag);
            });
            text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = text.getMeasuredWidth() + 2 * margin;
            if (row == null || (rowWidth + width > available && row.getChildCount() > 0)) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowWidth = 0;
            }
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            row.addView(text, params);
            rowWidth += width;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !tags.isEmpty()) post(this::drawTags);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
