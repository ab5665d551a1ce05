// Stand-in for ChatKit (not served here): a RecyclerView showing the newest message at the bottom and
// asking the adapter's load-more listener for older ones when scrolled to the top.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        // ChatKit's own XML styling attributes are not read here and are not passed on to the
        // adapter.
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Use {@link #setAdapter(MessagesListAdapter)}. */
    @Override
    public void setAdapter(Adapter adapter) {
        throw new IllegalArgumentException("You can't set adapter to MessagesList. Use #setAdapter(MessagesListAdapter) instead.");
    }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        // Item animations are turned off here, whereas ChatKit keeps an item animator.
        setItemAnimator(null);
        setLayoutManager(layoutManager);
        clearOnScrollListeners();
        addOnScrollListener(new OnScrollListener() {
            private int lastRequestedTotal = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (total > 0 && lastVisible >= total - 1 && total != lastRequestedTotal) {
                    lastRequestedTotal = total;
                    adapter.requestMore(total);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
