/*
 * Callback for a click on a trip, passing its Request.
 */
package co.beltenor.gleek.passenger.listeners;

import co.beltenor.core.engine.models.Request;

public interface TripItemEventListener {
	void onTripClicked(Request trip);
}
