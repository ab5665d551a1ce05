/*
 * Lists saved favourite places. The text before the first comma is the main line and the full
 * address is shown below it. The constructor's list is used directly, so addAll appends into the
 * caller's list and both see the change. A tap passes the favourite to the listener if one is set.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Favorite;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.BookmarksViewHolder;
import co.beltenor.gleek.passenger.listeners.BookmarksEventListener;

import java.util.List;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksViewHolder> {
    public static final String TAG = "co.beltenor.gleek.passenger.adapters.BookmarksAdapter";
    public Context context;
    private List<Favorite> favorites;
    private BookmarksEventListener eventListener;

    public BookmarksAdapter(List<Favorite> favorites) {
        this.favorites = favorites;
    }

    @Override
    public BookmarksViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v3_component_bookmarks, viewGroup, false);
        return new BookmarksViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarksViewHolder holder, int i) {
        final Favorite favorite = favorites.get(i);

        if (favorite.getAddress() != null) {
            // split(",") always returns at least one element, so a[0] exists even when there is no
            // comma. For example, "Home Tower, City" gives "Home Tower".
            String[] a = favorite.getAddress().split(",");

            holder.getTextViewMainAddress().setText(a[0]);
        }

        // With a null address, both text views keep whatever they showed before.
        if (favorite.getAddress() != null) {
            holder.getTextViewSubAddress().setText(favorite.getAddress());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so a tap with no listener does nothing.
                if (eventListener != null)
                    eventListener.onBookmarkItemClicked(favorite);
            }
        });

    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    /**
     * Adds into the list passed to the constructor, so that list must be modifiable.
     */
    public void addAll(List<Favorite> favorites) {
        this.favorites.addAll(favorites);
        notifyDataSetChanged();
    }

    public void setEventListener(BookmarksEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
