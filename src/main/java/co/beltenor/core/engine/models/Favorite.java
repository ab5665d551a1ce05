package co.beltenor.core.engine.models;

/**
 * A saved address of the user (the requestaddresses endpoint). isBookmarked marks the ones shown
 * as bookmarks.
 */
public class Favorite {

    private String id;
    private String address;
    private Coordinates location;
    private boolean isBookmarked;
    private String userId;

    public Favorite() {
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Coordinates getLocation() {
        return location;
    }

    public void setLocation(Coordinates location) {
        this.location = location;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
