/*
 * Holds the endpoint addresses the client calls: server scripts for controllers, scenarios, MQTT
 * settings and client logs, plus the Android login page; the fields are static and reassignable.
 */
package com.ralravan.panelclient.api;

public class ApiUrls {

    public static String controllersUrl = "https://panel-server.example/app_api/get_controllers.php";
    public static String scenariosUrl = "https://panel-server.example/app_api/get_scenarios.php";
    public static String mqttServerSettingsUrl = "https://panel-server.example/app_api/get_mqtt_server_settings.php";
    public static String clientLogUrl = "https://panel-server.example/app_api/add_client_log.php";
    public static String loginUrl = "https://web-client.example/login/index/android";

}
