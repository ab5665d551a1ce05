package co.beltenor.core.engine.models;

import java.util.Date;

/**
 * A phone registered to the user (the devices endpoint). verifiedAt is null until the SMS code has
 * been confirmed.
 */
public class Device {

    private String id;
    private String deviceNum;
    private String mobileNum;
    private String verificationCode;
    private Date verifiedAt;

    public Device() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public Date getVerifiedAt() {
        return verifiedAt;
    }

    public void setVerifiedAt(Date verifiedAt) {
        this.verifiedAt = verifiedAt;
    }
}
