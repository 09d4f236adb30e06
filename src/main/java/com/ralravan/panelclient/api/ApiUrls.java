package com.ralravan.panelclient.api;

public class ApiUrls {

    public static String controllersUrl = "http://panel-server.example/app_api/get_controllers.php";
    public static String scenariosUrl = "http://panel-server.example/app_api/get_scenarios.php";
    public static String mqttServerSettingsUrl = "http://panel-server.example/app_api/get_mqtt_server_settings.php";
    public static String clientLogUrl = "http://panel-server.example/app_api/add_client_log.php";
    public static String loginUrl = "https://web-client.example/login/index/android";

}
