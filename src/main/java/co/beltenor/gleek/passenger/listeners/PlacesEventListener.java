/*
 * Callback receiving the TripPoint of a clicked prediction item.
 */
package co.beltenor.gleek.passenger.listeners;

import co.beltenor.core.engine.models.TripPoint;

public interface PlacesEventListener {
	void onPredictionItemClicked(TripPoint tripPoint);
}
