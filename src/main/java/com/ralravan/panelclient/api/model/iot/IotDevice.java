/*
 * Holds five strings of a new IoT device's connection settings, fixed at construction.
 * MainActivity.sendIotCommand copies them into the addNewIOTDevice command. The port stays text,
 * and the constructor checks none of the values, so any of them may be null.
 */
package com.ralravan.panelclient.api.model.iot;

/** A new IoT device's broker settings, as the web page gives them. */
public class IotDevice {
    private final String ip;
    private final String port;
    private final String brokerAddress;
    private final String username;
    private final String password;

    public IotDevice(String ip, String port, String brokerAddress, String username, String password) {
        this.ip = ip;
        this.port = port;
        this.brokerAddress = brokerAddress;
        this.username = username;
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getBrokerAddress() {
        return brokerAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
