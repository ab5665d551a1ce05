/*
 * Callback receiving a geocoded trip point, or a failure when no address text results.
 */
package co.beltenor.gleek.passenger.listeners;

import co.beltenor.core.engine.models.TripPoint;

public interface AddressReceiverCallback {
	public void onAddressFiltered(TripPoint tripPoint);
	public void onFilterFailure();
}
