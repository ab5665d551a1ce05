/*
 * Pairs one DeviceSession, held in obj, with the double value dis; both have plain getters and
 * setters.
 */
package co.beltenor.core.engine.models;

public class DeviceSessionSearchResult {
    private double dis;
    private DeviceSession obj;

    public double getDis() {
        return dis;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public DeviceSession getObj() {
        return obj;
    }

    public void setObj(DeviceSession obj) {
        this.obj = obj;
    }
}
