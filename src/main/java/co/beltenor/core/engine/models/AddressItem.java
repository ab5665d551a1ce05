/*
 * Wraps one selectable location from one of three sources (a place autocomplete prediction, a
 * Spot, or a saved Favorite) in a single shape. Each constructor fills only the fields its source
 * supplies and leaves the rest null. Callers then tell the source apart by which identifiers are
 * set. The name and address getters return an empty string instead of null.
 */
package co.beltenor.core.engine.models;

import com.google.android.gms.location.places.AutocompletePrediction;

public class AddressItem {
    private String spotId;
    private String placeId;
    private Coordinates location;
    private String locationName;
    private String locationAddress;
    private boolean bookmarked;
    private String favoriteId;

    public AddressItem(AutocompletePrediction prediction) {
        this.placeId = prediction.getPlaceId();
        // Passing null as the style argument asks for the text without highlight styling; toString
        // keeps only the characters.
        this.locationName = prediction.getPrimaryText(null).toString();
        this.locationAddress = prediction.getSecondaryText(null).toString();
    }

    /**
     * A Spot item holds only the body's id and name, so getLocation returns null and the address
     * getter returns an empty string.
     */
    public AddressItem(Spot spot) {
        Spot.SpotBody body = spot.getObj();
        this.spotId = body.getId();
        this.locationName = body.getName();
    }

    /**
     * Favorites use the address as both name and address and set neither placeId nor spotId, so
     * isFromHistogram returns true for them.
     */
    public AddressItem(Favorite favorite) {
        this.location = favorite.getLocation();
        this.locationName = favorite.getAddress();
        this.locationAddress = favorite.getAddress();
        this.favoriteId = favorite.getId();
        this.setBookmarked(favorite.isBookmarked());
    }

    public String getPlaceId() {
        return placeId;
    }

    public Coordinates getLocation() {
        return location;
    }

    public String getLocationName() {
        return locationName == null ? "" : locationName;
    }

    public String getLocationAddress() {
        return locationAddress == null ? "" : locationAddress;
    }

    public String getSpotId() {
        return spotId;
    }

    public boolean isSpot() {
        return spotId != null;
    }

    /**
     * True for any item built from a Favorite, because only the prediction and Spot constructors
     * set an identifier.
     */
    public boolean isFromHistogram() {
        return placeId == null && spotId == null;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    @Override
    public String toString() {
        return "AddressItem{" +
                "spotId='" + spotId + '\'' +
                ", placeId='" + placeId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationAddress='" + locationAddress + '\'' +
                ", bookmarked=" + bookmarked +
                ", favoriteId=" + favoriteId +
                '}';
    }
}
