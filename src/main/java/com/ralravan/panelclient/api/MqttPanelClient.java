/*
 * Wraps a Paho MqttAndroidClient for one panel device. The constructor derives topics and installs
 * connection callbacks. connect() opens a persistent session with automatic reconnect, and
 * subscribe() routes messages from the device topic and the poll topic to the
 * ServerMessageHandler. Each completed connection announces the client on the poll topic, and a
 * last-will message on the device topic marks it disconnected if the link drops. Connection
 * changes reach the caller through ConnectionListener, and the constructor must succeed before the
 * other methods are used.
 */
package com.ralravan.panelclient.api;

import android.content.Context;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.messaging.ServerMessageHandler;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttPanelClient {

    /**
     * deviceTopic and publishTopic are built the same way, so publish() sends on a topic this
     * client also subscribes to, and its own messages come back to the handler.
     */
    String deviceTopic = "", pollTopic = "", publishTopic = "";
    MqttAndroidClient mqttClient;
    String clientId, panelDeviceId, userName = "", password = "", rootTopic, panelId, serverUri;
    ConnectionListener statusListener;
    ServerMessageHandler messageHandler;

    public MqttPanelClient(Context panelContext, String serverUri, String persistanceDatabaseAddress, String user, String password, ServerMessageHandler messageHandler, String clientId, String panelDeviceId, String rootTopic, String panelId, ConnectionListener listener) {

        // The broker sees this random id rather than clientId, which appears only in message text.
        // A new id per instance means later instances do not resume the non-clean session set in
        // connect.
        String sPublisherId = MqttClient.generateClientId();

        this.rootTopic = rootTopic;
        this.panelId = panelId;
        this.statusListener = listener;
        // A fixed topic outside rootTopic, shared by every client that uses this class.
        this.pollTopic = "pollTopic";
        this.serverUri = serverUri;
        this.userName = user;
        this.password = password;
        this.messageHandler = messageHandler;
        this.clientId = clientId;
        this.panelDeviceId = panelDeviceId;
        // For rootTopic home, panelId p1 and panelDeviceId d7 this gives home/p1/d7.
        deviceTopic = this.rootTopic + "/" + this.panelId + "/" + this.panelDeviceId;
        publishTopic = this.rootTopic + "/" + this.panelId + "/" + this.panelDeviceId;
        AppController.logDebug("MQTT", "panelDeviceID : " + this.panelDeviceId);

        // Only the parameter is replaced; the serverUri field keeps the empty value, so later log
        // lines show an empty address.
        if (serverUri.isEmpty())
            serverUri = "tcp://panel-server.example:1883";

        try {
            mqttClient = new MqttAndroidClient(panelContext, serverUri, sPublisherId);
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    AppController.logDebug("MQTT", "The Connection was lost.");
                    statusListener.onConnectionChanged(false);
                }

                // Only messages without a per-topic listener arrive here, and they are only
                // logged.
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    AppController.logDebug("MQTT", "Incoming message: " + new String(message.getPayload()));

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // After an automatic reconnect the subscriptions are renewed here; the first
                    // connection subscribes in connect's onSuccess instead.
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
            // mqttClient then stays null, and connect, publish and the other methods throw
            // NullPointerException.
            listener.onConnectionChanged(false);
        }
    }

    /**
     * Starts an asynchronous connection whose success or failure arrives later through the
     * listener. The password given to the constructor must not be null.
     */
    public void connect() {

        MqttConnectOptions conOpt = new MqttConnectOptions();
        conOpt.setAutomaticReconnect(true);
        // The broker keeps subscriptions and queued QoS 1 messages for this client id between
        // connections.
        conOpt.setCleanSession(false);
        conOpt.setUserName(this.userName);
        conOpt.setPassword(this.password.toCharArray());
        conOpt.setKeepAliveInterval(30);
        // Last will message
        String disconnectMessage = this.clientId + " disconnected";
        // Retained QoS 1 will such as "c1 disconnected", which the broker publishes on the device
        // topic if the client drops without disconnecting.
        conOpt.setWill(this.publishTopic, disconnectMessage.getBytes(), 1, true);

        try {
            mqttClient.connect(conOpt, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncToken) {
                    // While offline, up to 1000 outgoing messages are held in memory only. With
                    // deleteOldest off, publishing into a full buffer fails instead of dropping
                    // old messages.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(1000);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttClient.setBufferOpts(disconnectedBufferOptions);
                    subscribe();
                    AppController.logDebug("MQTT", "connected to: " + serverUri);
                    statusListener.onConnectionChanged(true);
                }

                @Override
                public void onFailure(IMqttToken asyncToken, Throwable exception) {
                    exception.printStackTrace();
                    AppController.logDebug("MQTT", "Failed to connect to: " + serverUri + " , " + exception.getMessage());
                    statusListener.onConnectionChanged(false);
                }
            });
        } catch (MqttException ex) {
            ex.printStackTrace();
            statusListener.onConnectionChanged(false);
        }
    }

    /**
     * Sends on the device topic with MqttMessage's default QoS 1; true only means the client
     * accepted the message, not that it was delivered.
     */
    public boolean publish(String message) {
        MqttMessage mqttMessage;
        try {
            mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes());
            mqttClient.publish(publishTopic, mqttMessage);
            AppController.logDebug("MQTT", "Message Published on topic: " + publishTopic);
            return true;
        } catch (MqttException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean publishStatus(boolean status) {
        MqttMessage mqttMessage;
        try {
            // For example, home/p1/d7|client:c1|Connected, sent on the poll topic, which this
            // client also receives.
            String statusMsg = this.deviceTopic + "|client:" + this.clientId + "|";
            if (status)
                statusMsg += "Connected";
            else
                statusMsg += "Disconnected";
            mqttMessage = new MqttMessage();
            mqttMessage.setPayload(statusMsg.getBytes());
            mqttClient.publish(pollTopic, mqttMessage);
            return true;
        } catch (MqttException ex) {
            System.err.println("Error Publishing: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Errors are ignored; call unsubscribe first, since it acts only while connected.
     */
    public void disconnect() {
        try {
            mqttClient.disconnect();
        } catch (Exception e) {

        }
    }

    public boolean isConnected() {
        return mqttClient.isConnected();
    }

    public void subscribe() {
        try {
            // Subscribes to both topics at QoS 1; each listener passes the payload text to the
            // handler with false.
            mqttClient.subscribe(new String[]{this.deviceTopic, this.pollTopic}, new int[]{1, 1}, new IMqttMessageListener[]{new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    AppController.logDebug("MQTT", "Panel Message: " + topic + " : " + new String(message.getPayload()));
                    messageHandler.handleMessage(new String(message.getPayload()), false);
                }
            }, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    AppController.logDebug("MQTT", "Message: " + topic + " : " + new String(message.getPayload()));
                    messageHandler.handleMessage(new String(message.getPayload()), false);
                }
            }});
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
    }

    public void unsubscribe() {
        try {
            if (mqttClient.isConnected())
                mqttClient.unsubscribe(new String[]{this.deviceTopic, this.pollTopic});
        } catch (Exception e) {

        }
    }

    /**
     * Receives true on connect or reconnect, and false on failure or a lost connection.
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

}
