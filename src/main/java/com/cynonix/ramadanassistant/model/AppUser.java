package com.cynonix.ramadanassistant.model;

/**
 * A user profile document of the "user" collection.
 */
public class AppUser {
    private String city;
    private String deviceToken;
    private int appVersion;

    public String getCity() {
        return city;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getAppVersion() {
        return appVersion;
    }
}
