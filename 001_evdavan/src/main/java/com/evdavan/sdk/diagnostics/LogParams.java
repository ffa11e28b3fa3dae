/*
 * Holds the device and network snapshot that DeviceInfoCollector fills and ApiClient reports, as
 * plain fields with getters and setters. Most fields have getters, but subscriberId and totalDisk
 * have only setters and appear only in toString.
 */
package com.evdavan.sdk.diagnostics;

public final class LogParams {

    /**
     * Dotted address from wifi or cellular, or "no wifi"; left unchanged when the network kind is
     * other.
     */
    private String ip;
    /**
     * Empty when the package lookup fails.
     */
    private String appVersion;
    private String deviceId;
    /**
     * Stored lowercased, or empty when the collector rejects the value.
     */
    private String subscriberId;
    private String mac;
    private String extid;
    private String deviceModel;
    private String deviceSys;
    /**
     * One of "cm", "cu", "ct" or "other", as set by the collector.
     */
    private String deviceCarrier;
    /**
     * Only resetBreakout writes this field, and only with 0, so it stays 0.
     */
    private int breakout;
    /**
     * freeMemory holds availMem in bytes; freeDisk and totalDisk also hold bytes from StatFs.
     */
    private long freeMemory;
    private long totalMemory;
    private long freeDisk;
    private long totalDisk;
    /**
     * Holds screen width and height as "widthXheight", not a density.
     */
    private String ppi;
    /**
     * "wifi", "cell" or "other", rewritten on every refresh.
     */
    private String network;
    /**
     * Written only when DeviceUtil returns a non-null number, so an old value can remain.
     */
    private String phoneNum;
    private String uniqueId;
    /**
     * Read from a named string resource on every refresh.
     */
    private String sdkVersion;
    /**
     * Copied unmodified from WifiInfo.getSSID when connection info exists.
     */
    private String ssid;
    /**
     * Uppercased with colons removed, or empty.
     */
    private String bssid;
    private String deviceName;

    /**
     * deviceName starts as an empty string; every other reference field starts null until set.
     */
    public LogParams() {
        deviceName = "";
    }

    public final String getIp() {
        return ip;
    }

    public final void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setFreeDisk(long freeDisk) {
        this.freeDisk = freeDisk;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getMac() {
        return mac;
    }

    public final void setTotalDisk(long totalDisk) {
        this.totalDisk = totalDisk;
    }

    public final void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public final String getExtid() {
        return extid;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final void setExtid(String extid) {
        this.extid = extid;
    }

    public final String getDeviceSys() {
        return deviceSys;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final String getDeviceCarrier() {
        return deviceCarrier;
    }

    public final void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public final int getBreakout() {
        return breakout;
    }

    public final void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    /**
     * The only way to change breakout, since no setter takes a value.
     */
    public final void resetBreakout() {
        breakout = 0;
    }

    public final void setPpi(String ppi) {
        this.ppi = ppi;
    }

    public final long getTotalMemory() {
        return totalMemory;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final long getFreeMemory() {
        return freeMemory;
    }

    public final void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public final long getFreeDisk() {
        return freeDisk;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final String getPpi() {
        return ppi;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final String getNetwork() {
        return network;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public final String getPhoneNum() {
        return phoneNum;
    }

    public final void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final String getSsid() {
        return ssid;
    }

    public final String getBssid() {
        return bssid;
    }

    /**
     * Null fields print as null. subscriberId and totalDisk are included here, and nothing else in
     * this class reads them.
     */
    public final String toString() {
        return 
        (new StringBuilder("LogParams{ip='")).append(ip).append('\'').append(", appVersion='").append(appVersion).append('\'').append(", deviceId='").append(deviceId).append('\'').append(", subscriberId='").append(subscriberId).append('\'').append(", mac='").append(mac).append('\'').append(", extid='").append(extid).append('\'').append(", deviceModel='").append(deviceModel).append('\'').append(", deviceSys='").append(deviceSys).append('\'').append(", deviceCarrier='").append(deviceCarrier).append('\'').append(", breakout=").append(breakout).append(", freeMemory=").append(freeMemory).append(", totalMemory=").append(totalMemory).append(", freeDisk=").append(freeDisk).append(", totalDisk=").append(totalDisk).append(", PPI='").append(ppi).append('\'').append(", network='").append(network).append('\'').append(", phoneNum='").append(phoneNum).append('\'').append(", uniqueId='").append(uniqueId).append('\'').append(", sdkVersion='").append(sdkVersion).append('\'').append(", SSID='").append(ssid).append('\'').append(", BSSID='").append(bssid).append('\'').append(", deviceName='").append(deviceName).append('\'').append('}')
        .toString();
    }

    public final String getDeviceName() {
        return deviceName;
    }
}
