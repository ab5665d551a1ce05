/*
 * Callback receiving the AddressItem of a clicked prediction item.
 */
package co.beltenor.gleek.passenger.listeners;

import co.beltenor.core.engine.models.AddressItem;

public interface PredictionItemEventListener {
	void onPredictionItemClicked(AddressItem item);
}
