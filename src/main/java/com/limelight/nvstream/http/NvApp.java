/*
 * One entry of a PC's app list: its title and numeric id, with toString giving the title.
 */
package com.limelight.nvstream.http;

public class NvApp {
    public final String appName;
    public final int appId;

    public NvApp(String appName, int appId) {
        this.appName = appName;
        this.appId = appId;
    }

    @Override
    public String toString() {
        return appName;
    }
}
