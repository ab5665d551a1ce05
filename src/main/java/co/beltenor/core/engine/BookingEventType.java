/*
 * Lists the kinds of booking events: request lifecycle outcomes, wallet updates and errors, trip
 * start and end, messaging, driver-count changes, driver location and cancellation, state and list
 * changes, and connection notices.
 */
package co.beltenor.core.engine;

public enum BookingEventType {
    REQUEST_AVAILABLE,
    REQUEST_UNAVAILABLE,
    REQUEST_ERROR,
    REQUEST_SUCCESS_RETRY,
    NEGOTIATING_REQUEST,
    REQUEST_SUCCESS,
    REQUEST_FAILED,
    REQUEST_CANCELLED,
    REQUEST_CANCELLED_FAILED,
    WALLET_UPDATE,
    WALLET_CREDITS,
    WALLET_ERROR,
    START_TRIP,
    END_TRIP,
    MESSAGED,
    NEARBY_DRIVER_COUNT_CHANGED,
    SENT_DRIVER_COUNT_CHANGED,
    ACCEPTED_DRIVER_COUNT_CHANGED,
    DRIVER_RECEIVE_LOCATION, DRIVER_CANCEL_REQUEST, CHANGED_STATE, REQUESTLIST_UPDATED, RECONNECTION_NOTICE, PONG
}
