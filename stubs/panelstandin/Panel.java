/*
 * Stand-in for the home-automation panel, a server that commands other machines: it joins the
 * MQTT broker on the app's topic, reads the app's envelopes with the same Crypto, and answers
 * from its own state (loaded from stubs/panel-data.json), which its commands change. It also
 * keeps the log lines the app sends to its socket. Not the panel: devices are only numbers here.
 */
package panelstandin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import security.crypto.aes.Crypto;

/**
 * start must run before any reply: it connects to the broker with the data file's credentials,
 * subscribes to the topic, reloads the registered ids from storage and opens the log socket, whose
 * daemon thread adds each line to socketLog. messageArrived drops envelopes the panel sent itself
 * (its own replies come back on the same topic) or that name another receiver, decrypts the rest
 * unless they are plain, records them in received and passes them to handle. handle splits the
 * text at the first | or : into command and argument. It then hands the command to the connect
 * handshake, Scenes, Devices or Media, or to a chunk writer when the text is JSON and the
 * controller is -5 (images) or -4 (media). Answers go through reply, which queues each publish on
 * a single-thread outbox, so they leave in the order they were made; stop lets that queue drain
 * for up to five seconds before closing the socket and the client.
 */
public class Panel implements MqttCallback {
    static final String CONNECT = "client_connect";
    static final String DISCONNECT = "client_disconnect";

    public final JSONObject data;
    final JSONObject account;
    final String topic;
    final List<String> socketLog = new ArrayList<>();
    final List<String> received = new ArrayList<>();
    public final Set<String> registered = new HashSet<>();
    public final Map<String, JSONObject> iotDevices = new HashMap<>();
    final Map<String, StringBuilder> uploads = new HashMap<>();
    final File storage;
    final Media media = new Media();
    private MqttClient mqtt;
    private final ExecutorService outbox = Executors.newSingleThreadExecutor();
    private ServerSocket logSocket;

    public Panel(JSONObject data, File storage) throws JSONException {
        this.data = data;
        this.storage = storage;
        account = data.getJSONObject("account");
        topic = account.getString("username") + "/" + account.getString("host") + "/" + account.getString("iotName");
    }

    public void start(String brokerUri, int logPort) throws Exception {
        JSONObject broker = data.getJSONObject("broker");
        mqtt = new MqttClient(brokerUri, "panel-" + account.getString("iotName"), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(broker.getString("username"));
        options.setPassword(broker.getString("password").toCharArray());
        mqtt.setCallback(this);
        mqtt.connect(options);
        mqtt.subscribe(topic, 1);
        storage.mkdirs();
        File known = new File(storage, "registered");
        if (known.exists()) {
            registered.addAll(Files.readAllLines(known.toPath()));
        }
        logSocket = new ServerSocket(logPort);
        Thread logs = new Thread(() -> {
            while (!logSocket.isClosed()) {
                try (Socket client = logSocket.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (socketLog) {
                            socketLog.add(line);
                        }
                        System.out.println("[panel log] " + line);
                    }
                } catch (Exception ignored) {
                }
            }
        }, "panel-log-socket");
        logs.setDaemon(true);
        logs.start();
    }

    public void stop() throws Exception {
        outbox.shutdown();
        outbox.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        logSocket.close();
        mqtt.disconnectForcibly(1000);
        mqtt.close();
    }

    public List<String> socketLog() {
        synchronized (socketLog) {
            return new ArrayList<>(socketLog);
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("[panel] broker connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            JSONObject envelope = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            String sender = envelope.getString("sender_device_id");
            if (sender.equals(account.getString("iotName"))
                    || !envelope.getString("receiver_device_id").equalsIgnoreCase(account.getString("iotName"))) {
                return;
            }
            String controller = envelope.getString("controller_id");
            String type = envelope.getString("device_type");
            String text = envelope.getString("message");
            boolean plain = text.isEmpty() || text.equals(CONNECT) || text.equals(DISCONNECT)
                    || (controller.equals("-3") && type.equals("-1"));
            if (!plain) {
                text = crypto().decrypt(text);
            }
            synchronized (this) {
                received.add(controller + "," + type + "," + text);
            }
            System.out.println("[panel] from " + sender + " (" + controller + "," + type + "): " + abbreviate(text));
            handle(envelope, sender, controller.isEmpty() ? -1 : Integer.parseInt(controller),
                    type.isEmpty() ? -1 : Integer.parseInt(type), text);
        } catch (Exception e) {
            System.out.println("[panel] dropped a message: " + e);
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 120 ? text.substring(0, 120) + "…" : text;
    }

    static Crypto crypto() {
        return Crypto.getInstance("YourKey", "YourSalt", new byte[16]);
    }

    /** Publishes an answer; the app decrypts it unless controller is -2 or type -8. */
    public void reply(String to, int controller, int type, String message) throws Exception {
        JSONObject envelope = new JSONObject();
        envelope.put("sender_username", account.getString("username"));
        envelope.put("sender_mobile", account.getString("iotName"));
        envelope.put("sender_device_id", account.getString("iotName"));
        envelope.put("receiver_device_id", to);
        envelope.put("controller_id", "" + controller);
        envelope.put("device_type", "" + type);
        envelope.put("message", controller == -2 || type == -8 ? message : crypto().encrypt(message));
        System.out.println("[panel] to " + to + " (" + controller + "," + type + "): " + abbreviate(message));
        // Published from a thread of its own: a publish that waits for its acknowledgement on the
        // client's callback thread can stall the client while its own echoes queue up.
        final byte[] payload = envelope.toString().getBytes(StandardCharsets.UTF_8);
        outbox.execute(() -> {
            try {
                mqtt.publish(topic, new MqttMessage(payload));
            } catch (Exception e) {
                System.out.println("[panel] not sent: " + e);
            }
        });
    }

    public JSONObject controller(int id) throws JSONException {
        JSONArray controllers = data.getJSONArray("controllers");
        for (int i = 0; i < controllers.length(); i++) {
            if (controllers.getJSONObject(i).getInt("ControllerID") == id) {
                return controllers.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject scenario(int id) throws JSONException {
        JSONArray scenarios = data.getJSONArray("scenarios");
        for (int i = 0; i < scenarios.length(); i++) {
            if (scenarios.getJSONObject(i).getInt("ScenarioID") == id) {
                return scenarios.getJSONObject(i);
            }
        }
        return null;
    }

    synchronized void handle(JSONObject envelope, String from, int controllerId, int type, String text) throws Exception {
        String command = text.split("[|:]", 2)[0];
        String argument = text.length() > command.length() ? text.substring(command.length() + 1) : "";
        switch (command) {
            case CONNECT:
                if (registered.add(from)) {
                    Files.write(new File(storage, "registered").toPath(), registered);
                    reply(from, 0, 0, "client_registered");
                    if (data.optBoolean("doorphone")) {
                        reply(from, -2, -8, "doorphone_client_mobile_added|" + envelope.getString("sender_mobile"));
                    }
                } else {
                    reply(from, -2, -8, "panel_is_available");
                    reply(from, -2, -1, "controllers_data|" + new JSONObject().put("controllers", data.getJSONArray("controllers")));
                    if (data.optBoolean("doorphone")) {
                        reply(from, -2, -8, "doorphone_panel_is_available");
                    }
                    reply(from, -2, -8, "client_settings|client_log-" + (data.optBoolean("clientLog") ? "on" : "off"));
                    reply(from, -1, -1, "INTERNAL_MQTT_SERVER_RESPONDING");
                }
                return;
            case DISCONNECT:
                return;
            case "get_scenarios":
                Scenes.list(this, from);
                return;
            case "run_scenario":
            case "stop_scenario":
                Scenes.runOrStop(this, from, controllerId, command.equals("run_scenario"));
                return;
            case "get_devices_status":
                Devices.status(this, from, argument);
                return;
            case "toggleSectionAllOffOn":
                Devices.sectionAllOffOn(this, from, argument);
                return;
            case "addNewIOTDevice":
                JSONObject device = new JSONObject(argument);
                iotDevices.put(device.getString("deviceId"), device);
                return;
            case "is_panel_ready_to_recieve_images_data":
                uploads.clear();
                reply(from, -2, -1, "panel_is_ready_to_recieve_images_data");
                return;
            case "all_image_chunks_were_sent":
                return;
            default:
        }
        if (Media.handles(command)) {
            media.handle(this, from, controllerId, command, argument, text);
        } else if (text.startsWith("{") && controllerId == -5) {
            imageChunk(from, new JSONObject(text));
        } else if (text.startsWith("{") && controllerId == -4) {
            media.fileChunk(this, from, new JSONObject(text));
        } else if (type >= 0) {
            Devices.command(this, from, controllerId, type, command, argument);
        }
    }

    /** Keeps each section image chunk, writes the image once whole, and acknowledges the chunk. */
    private void imageChunk(String from, JSONObject chunk) throws Exception {
        String name = chunk.getString("fileName");
        int number = chunk.getInt("chunkNumber");
        StringBuilder image = uploads.computeIfAbsent(name, k -> new StringBuilder());
        image.append(chunk.getString("imageDataPart"));
        if (number == chunk.getInt("wholeChunksNumber")) {
            File folder = new File(storage, "images");
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(Base64.getMimeDecoder().decode(image.toString()));
            }
        }
        reply(from, -2, -1, "recevied_image_chunk|itemIndex:" + chunk.getInt("itemIndex") + ",chunkNumber:" + number);
    }

    public static JSONObject load(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
