package com.ralravan.panelclient.api;

import android.content.Context;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.messaging.ServerMessageHandler;

import e.a.a.a.a.b_2;
import e.a.a.a.a.c_2;
import e.a.a.a.a.e_2;
import e.a.a.a.a.f_2;
import e.a.a.a.a.g_2;
import e.a.a.a.a.l;
import e.a.a.a.a.m;
import e.a.a.a.a.o;
import e.a.a.a.a.q;
import e.a.a.a.a.r;

public class MqttPanelClient {

    String deviceTopic = "", pollTopic = "", publishTopic = "";
    org.eclipse.paho.android.service.d_2 mqttClient;
    String clientId, panelDeviceId, userName = "", password = "", rootTopic, panelId, serverUri;
    ConnectionListener statusListener;
    ServerMessageHandler messageHandler;

    public MqttPanelClient(Context panelContext, String serverUri, String persistanceDatabaseAddress, String user, String password, ServerMessageHandler messageHandler, String clientId, String panelDeviceId, String rootTopic, String panelId, ConnectionListener listener) {

        String sPublisherId = m.a();

        this.rootTopic = rootTopic;
        this.panelId = panelId;
        this.statusListener = listener;
        this.pollTopic = "pollTopic";
        this.serverUri = serverUri;
        this.userName = user;
        this.password = password;
        this.messageHandler = messageHandler;
        this.clientId = clientId;
        this.panelDeviceId = panelDeviceId;
        deviceTopic = this.rootTopic + "/" + this.panelId + "/" + this.panelDeviceId;
        publishTopic = this.rootTopic + "/" + this.panelId + "/" + this.panelDeviceId;
        AppController.logDebug("MQTT", "panelDeviceID : " + this.panelDeviceId);

        if (serverUri.isEmpty())
            serverUri = "tcp://panel-server.example:1883";

        try {
            mqttClient = new org.eclipse.paho.android.service.d_2(panelContext, serverUri, sPublisherId);
            mqttClient.a(new l() {
                @Override
                public void a(Throwable cause) {
                    AppController.logDebug("MQTT", "The Connection was lost.");
                    statusListener.onConnectionChanged(false);
                }

                @Override
                public void a(String topic, r message) {
                    AppController.logDebug("MQTT", "Incoming message: " + new String(message.f()));

                }

                @Override
                public void a(e_2 token) {
                }

                @Override
                public void a(boolean reconnect, String serverURI) {
                    if (reconnect) {
                        AppController.logDebug("MQTT", "Reconnected to : " + serverURI);
                        subscribe();
                    }
                    else
                        AppController.logDebug("MQTT", "Connected to: " + serverURI);
                    publishStatus(true);
                    statusListener.onConnectionChanged(true);
                }
            });
        } catch (Exception e) {
            listener.onConnectionChanged(false);
        }
    }

    public void connect() {

        o conOpt = new o();
        conOpt.a(true);
        conOpt.b(false);
        conOpt.a(this.userName);
        conOpt.a(this.password.toCharArray());
        conOpt.a(30);
        // Last will message
        String disconnectMessage = this.clientId + " disconnected";
        conOpt.a(this.publishTopic, disconnectMessage.getBytes(), 1, true);

        try {
            mqttClient.a(conOpt, null, new c_2() {
                @Override
                public void a(g_2 asyncToken) {
                    b_2 disconnectedBufferOptions = new b_2();
                    disconnectedBufferOptions.a(true);
                    disconnectedBufferOptions.a(1000);
                    disconnectedBufferOptions.c(false);
                    disconnectedBufferOptions.b(false);
                    mqttClient.a(disconnectedBufferOptions);
                    subscribe();
                    AppController.logDebug("MQTT", "connected to: " + serverUri);
                    statusListener.onConnectionChanged(true);
                }

                @Override
                public void a(g_2 asyncToken, Throwable exception) {
                    exception.printStackTrace();
                    AppController.logDebug("MQTT", "Failed to connect to: " + serverUri + " , " + exception.getMessage());
                    statusListener.onConnectionChanged(false);
                }
            });
        } catch (q ex) {
            ex.printStackTrace();
        }
    }

    public boolean publish(String message) {
        r mqttMessage;
        try {
            mqttMessage = new r();
            mqttMessage.a(message.getBytes());
            mqttClient.a(publishTopic, mqttMessage);
            AppController.logDebug("MQTT", "Message Published on topic: " + publishTopic);
            return true;
        } catch (q ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean publishStatus(boolean status) {
        r mqttMessage;
        try {
            String statusMsg = this.deviceTopic + "|client:" + this.clientId + "|";
            if (status)
                statusMsg += "Connected";
            else
                statusMsg += "Disconnected";
            mqttMessage = new r();
            mqttMessage.a(statusMsg.getBytes());
            mqttClient.a(pollTopic, mqttMessage);
            return true;
        } catch (q ex) {
            System.err.println("Error Publishing: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    public void disconnect() {
        try {
            mqttClient.b();
        } catch (Exception e) {

        }
    }

    public boolean isConnected() {
        return mqttClient.c();
    }

    public void subscribe() {
        try {
            mqttClient.a(new String[]{this.deviceTopic, this.pollTopic}, new int[]{1, 1}, new f_2[]{new f_2() {
                @Override
                public void a(String topic, r message) {
                    AppController.logDebug("MQTT", "Panel Message: " + topic + " : " + new String(message.f()));
                    messageHandler.handleMessage(new String(message.f()), false);
                }
            }, new f_2() {
                @Override
                public void a(String topic, r message) {
                    AppController.logDebug("MQTT", "Message: " + topic + " : " + new String(message.f()));
                    messageHandler.handleMessage(new String(message.f()), false);
                }
            }});
        } catch (q ex) {
            ex.printStackTrace();
        }
    }

    public void unsubscribe() {
        try {
            if (mqttClient.c())
                mqttClient.a(new String[]{this.deviceTopic, this.pollTopic});
        } catch (Exception e) {

        }
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

}
