/*
 * Stand-in for the robot as the phone meets it through the message centre: an MQTT client on the
 * broker (Broker.port()) that hears what phones send up on c2s/msg/<clientId> ({"token","msg"},
 * msg a JSON text), keeps it, answers reports that ask for an answer (an actionResponse with their
 * id), and pushes the events a run asks for to s2c/msg/<clientId> as {"msg": <session message>}.
 * Session messages: {"businessType": session, "command", "version", "data": {"dstService":
 * {"dstServiceName", "dstServiceState", "accelerate": {"valuse": command}?, "parameter"},
 * "actionResponse"?}}; a cloud command has accelerate, a device event has none and its parameter is
 * {"dstServiceName", "operation", "parameter"}. A run asks over HTTP too: POST /robot/push
 * {"session", "command", "parameter", "device": true|false}, to the phone seen online last.
 */
package com.altemex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Robot implements MqttCallback {
    private static volatile Robot instance;
    private final MqttClient client;
    /** What phones sent up, msg parsed, with "clientId" added; in arrival order. */
    public final List<JsonObject> heard = new CopyOnWriteArrayList<>();
    /** clientId -> online (from the phones' online/offline events). */
    public final Map<String, Boolean> phones = new ConcurrentHashMap<>();
    private volatile String lastPhone;
    private volatile boolean subscribed;
    /** Set when a newer robot takes over: this one stops reconnecting. */
    private volatile boolean retired;

    static void install(StandIn standIn) {
        Broker.ensure(Broker.port());
        if (instance != null) {
            instance.retired = true;
        }
        try {
            instance = new Robot();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
        standIn.route("/robot/push", r -> {
            JsonObject ask = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject parameter = ask.has("parameter") ? ask.getAsJsonObject("parameter") : new JsonObject();
            boolean device = ask.has("device") && ask.get("device").getAsBoolean();
            return instance.push(instance.lastPhone, ask.get("session").getAsString(), ask.get("command").getAsString(),
                    parameter, device) ? "{\"result\":\"ok\"}" : "{\"result\":\"no phone online\"}";
        });
    }

    public static Robot get() {
        return instance;
    }

    private Robot() throws MqttException {
        client = new MqttClient("tcp://127.0.0.1:" + Broker.port(), "robot-" + UUID.randomUUID(), new MemoryPersistence());
        client.setCallback(this);
        connectInBackground();
    }

    /** Connects, retrying every 200 ms while the broker is away. */
    private void connectInBackground() {
        Thread connector = new Thread(() -> {
            while (!retired && !client.isConnected()) {
                try {
                    client.connect();
                    listen();
                } catch (MqttException e) {
                    sleep(200);
                }
            }
        }, "robot-connector");
        connector.setDaemon(true);
        connector.start();
    }

    /** True once the robot hears the phones (after each reconnect too). */
    public boolean isListening() {
        return client.isConnected() && subscribed;
    }

    /**
     * Pushes an event to a phone: a cloud command (device false, answered by the phone) or a device
     * event (device true). The message centre keeps it as unread for that phone too.
     */
    public boolean push(String clientId, String session, String command, JsonObject parameter, boolean device) {
        if (clientId == null) {
            return false;
        }
        JsonObject dstService = new JsonObject();
        dstService.addProperty("dstServiceName", session);
        dstService.addProperty("dstServiceState", "settingOver");
        if (device) {
            JsonObject event = new JsonObject();
            event.addProperty("dstServiceName", session);
            event.addProperty("operation", command);
            if (parameter != null) {
                event.add("parameter", parameter);
            }
            dstService.add("parameter", event);
        } else {
            JsonObject accelerate = new JsonObject();
            accelerate.addProperty("valuse", command);
            dstService.add("accelerate", accelerate);
            if (parameter != null) {
                dstService.add("parameter", parameter);
            }
        }
        JsonObject data = new JsonObject();
        data.add("dstService", dstService);
        return send(clientId, envelope(session, command, data));
    }

    /** The phone seen online last, null before any. */
    public String lastPhone() {
        return lastPhone;
    }

    private static JsonObject envelope(String session, String command, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("businessType", session);
        envelope.addProperty("command", command);
        envelope.addProperty("version", "1.0.0");
        envelope.add("data", data);
        return envelope;
    }

    private boolean send(String clientId, JsonObject envelope) {
        JsonObject down = new JsonObject();
        down.addProperty("msg", envelope.toString());
        try {
            client.publish("s2c/msg/" + clientId, down.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            return false;
        }
        MessageCentre.relayed(clientId, envelope.toString());
        return true;
    }

    private void listen() {
        try {
            client.subscribe("c2s/msg/+", 1);
            subscribed = true;
        } catch (MqttException e) {
            subscribed = false;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        subscribed = false;
        connectInBackground();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String clientId = topic.substring(topic.lastIndexOf('/') + 1);
        JsonObject up = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject msg = JsonParser.parseString(up.get("msg").getAsString()).getAsJsonObject();
        msg.addProperty("clientId", clientId);
        heard.add(msg);
        if (msg.has("eventType")) {
            boolean online = msg.get("eventType").getAsInt() == 1;
            phones.put(clientId, online);
            if (online) {
                lastPhone = clientId;
            }
            return;
        }
        JsonObject data = msg.getAsJsonObject("data");
        JsonObject dstService = data == null ? null : data.getAsJsonObject("dstService");
        JsonObject asked = data == null ? null : data.getAsJsonObject("actionResponse");
        // an answer to one of our commands carries accelerate; a report asking for an answer does not
        if (asked != null && asked.has("actionResponseId") && dstService != null && !dstService.has("accelerate")) {
            JsonObject response = new JsonObject();
            response.addProperty("actionStatus", 0);
            response.addProperty("detailInfo", "success");
            response.add("actionResponseId", asked.get("actionResponseId"));
            response.addProperty("actionTimestamp", String.valueOf(System.currentTimeMillis()));
            JsonObject answer = new JsonObject();
            answer.add("actionResponse", response);
            send(clientId, envelope(msg.get("businessType").getAsString(), msg.get("command").getAsString(), answer));
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
