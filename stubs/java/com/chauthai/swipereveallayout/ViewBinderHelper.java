// Stand-in for SwipeRevealLayout (not served here): binds a recycled row layout to its item id; as
// nothing here opens a row by dragging, a newly bound row starts closed.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    public void bind(SwipeRevealLayout swipeLayout, String id) {
        SwipeRevealLayout previous = layouts.get(id);
        layouts.values().remove(swipeLayout);
        layouts.put(id, swipeLayout);
        if (previous != swipeLayout) swipeLayout.close(false);
    }
}
