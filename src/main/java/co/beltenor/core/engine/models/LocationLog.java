package co.beltenor.core.engine.models;

/**
 * The body of POST locationLogs: one position report of a unit.
 */
public class LocationLog {

    private String organizationId;
    private String unitId;
    private String driverId;
    private String userId;
    private String deviceNum;
    private Coordinates coordinates;
    private boolean hired;
    private double speed;
    private double bearing;
    private String appVersion;
    private String driverStatus;

    public LocationLog() {
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setHired(boolean hired) {
        this.hired = hired;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * "available" or "unavailable".
     */
    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }
}
