/*
 * Callback for a click on a bookmark item, passing its Favorite.
 */
package co.beltenor.gleek.passenger.listeners;

import co.beltenor.core.engine.models.Favorite;

public interface BookmarksEventListener {
    public void onBookmarkItemClicked(Favorite favorite);
}
