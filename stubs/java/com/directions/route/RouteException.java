// Stand-in for Google-Directions-Android (not served here): a route that could not be made.
package com.directions.route;

public class RouteException extends Exception {

    public RouteException(String message) {
        super(message);
    }
}
