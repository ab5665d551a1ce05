/*
 * Describes one device's live session: the organization, unit, user and driver it belongs to, plus
 * position, speed, bearing, hired flag, app version and driver status. The four references are
 * stored as Object because each may hold a nested JSON map, an already-typed model, or a bare id
 * string. Each getter converts whichever form is present into a typed model and returns null for
 * null or any other type.
 */
package co.beltenor.core.engine.models;

import co.beltenor.core.utils.JSONSerializer;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LinkedTreeMap;

public class DeviceSession {
    private String id;
    /**
     * Holds a Gson map, an Organization, or an id string; getOrganizationId resolves it.
     */
    private Object organizationId;
    private Object unitId;
    private Object userId;
    private Object driverId;
    private String deviceNum;
    private Coordinates coordinates;
    private double speed;
    private double bearing;
    private boolean hired;
    private String appVersion;
    private String driverStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gson produces a LinkedTreeMap for nested objects in an Object field, so that case goes
     * through JSONSerializer. A bare id string becomes an Organization with only its id set.
     */
    public Organization getOrganizationId() {
        if (organizationId instanceof LinkedTreeMap) {
            return (Organization) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) organizationId, Organization.class);
        } else if (organizationId instanceof Organization) {
            return (Organization) organizationId;
        }else if (organizationId instanceof String) {
            Organization organization = new Organization();
            organization.setId(organizationId.toString());
            return organization;
        }
        return null;
    }

    public void setOrganizationId(Object organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Same three-way resolution as getOrganizationId. An id string yields a Unit with only its id
     * set.
     */
    public Unit getUnitId() {
        if (unitId instanceof LinkedTreeMap) {
            return (Unit) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) unitId, Unit.class);
        } else if (unitId instanceof Unit) {
            return (Unit) unitId;
        }else if (unitId instanceof String) {
            Unit unit = new Unit();
            unit.setId(unitId.toString());
            return unit;
        }
        return null;
    }

    public void setUnitId(Object unitId) {
        this.unitId = unitId;
    }

    /**
     * A map becomes a User through JSONSerializer; a string yields a User holding just that id.
     */
    public User getUserId() {
        if (userId instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) userId, User.class);
        } else if (userId instanceof User) {
            return (User) userId;
        }else if (userId instanceof String) {
            User user = new User();
            user.setId(userId.toString());
            return user;
        }
        return null;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    /**
     * Same resolution for the driver; a string id yields a stub Driver built with the empty
     * constructor.
     */
    public Driver getDriverId() {
        if (driverId instanceof LinkedTreeMap) {
            return (Driver) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) driverId, Driver.class);
        } else if (driverId instanceof Driver) {
            return (Driver) driverId;
        }else if (driverId instanceof String) {
            Driver driver = new Driver();
            driver.setId(driverId.toString());
            return driver;
        }
        return null;
    }

    public void setDriverId(Object driverId) {
        this.driverId = driverId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Wraps a LatLng, which also fills the longitude-first coordinates array.
     */
    public void setCoordinates(LatLng latLng){
        this.coordinates = new Coordinates(latLng);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public boolean isHired() {
        return hired;
    }

    public void setHired(boolean hired) {
        this.hired = hired;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }
}
