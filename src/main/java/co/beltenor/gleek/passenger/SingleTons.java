/*
 * Keeps process-wide static holders for the drawn route polyline with its route list and for the
 * current booking area. The values are null until a setter runs, and every reader shares whatever
 * was set last.
 */
package co.beltenor.gleek.passenger;

import co.beltenor.core.engine.models.BookingArea;

import com.directions.route.Route;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

public class SingleTons {

    public static class PolyLine {
        /**
         * These two fields are public, so code can assign them directly as well as through the
         * setters below.
         */
        public static Polyline polyline;
        public static ArrayList<Route> routes;

        public static Polyline getPolyline() {
            return polyline;
        }

        public static void setPolyline(Polyline polyline) {
            PolyLine.polyline = polyline;
        }

        public static ArrayList<Route> getRoutes() {
            return routes;
        }

        public static void setRoutes(ArrayList<Route> routes) {
            PolyLine.routes = routes;
        }

    }

    //Booking Fee Singleton
    public static class BookingFee{
        /**
         * Private, so the booking area can only change through setBookingArea.
         */
        private static BookingArea bookingArea;

        public static BookingArea getBookingArea() {
            return bookingArea;
        }

        public static void setBookingArea(BookingArea bookingArea) {
            BookingFee.bookingArea = bookingArea;
        }
    }
}
