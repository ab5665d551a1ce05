/*
 * Lists the three engine states: IDLE, REQUEST_RIDE and ON_TRIP.
 */
package co.beltenor.gleek.passenger.engine;

public enum BeltenorEngineState {
    IDLE, REQUEST_RIDE, ON_TRIP
}
