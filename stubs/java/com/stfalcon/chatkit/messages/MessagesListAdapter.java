// Stand-in for ChatKit (not served here): a RecyclerView adapter keeping messages newest first and showing
// each message's text in a TextView (own messages on the right, others on the left).
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private final String senderId;
    /**
     * This is kept but never used, so no avatars or images are loaded here, whereas ChatKit's
     * adapter loads avatars through it.
     */
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        layoutManager = recyclerView.getLayoutManager();
    }

    /** Adds the newest message at the bottom; scroll moves the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages above the others; reverse flips a list given oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) return;
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    void requestMore(int totalItemsCount) {
        if (loadMoreListener != null) {
            int page = totalItemsCount / 20 + 1;
            loadMoreListener.onLoadMore(page, totalItemsCount);
        }
    }

    @Override
    public int getItemCount() {
        // Only messages are counted here; ChatKit's adapter also inserts date headers between
        // days, so its item count and positions include them.
        return items.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One row layout serves every message here and is restyled on each bind, whereas ChatKit
        // picks separate incoming and outgoing layouts by view type.
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(parent.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = dp(parent, 10);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, pad / 3, pad, pad / 3);
        row.addView(text, params);
        return new MessageViewHolder(row, text);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        // Only the text is shown here; ChatKit rows also show the time and, for incoming messages,
        // the avatar.
        holder.text.setText(message.getText());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.text.getLayoutParams();
        params.gravity = outgoing ? Gravity.END : Gravity.START;
        holder.text.setLayoutParams(params);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(holder.text, 12));
        bubble.setColor(outgoing ? 0xFF2F80ED : 0xFFE8E8E8);
        holder.text.setBackground(bubble);
        holder.text.setTextColor(outgoing ? Color.WHITE : Color.BLACK);
    }

    private static int dp(android.view.View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        MessageViewHolder(FrameLayout row, TextView text) {
            super(row);
            this.text = text;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
