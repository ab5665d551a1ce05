/*
 * Callback for a spot toggle, passing whether it is now on.
 */
package co.beltenor.gleek.passenger.listeners;

public interface SpotToggleEventListener {
	void onSpotToggle(boolean isOn);
}
