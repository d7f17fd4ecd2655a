/*
 * Stand-in for the KAAS backend (the REST server the SDK's RestService talks to), which cannot be
 * had here. A small working server on the JDK's HTTP server, on loopback: it keeps virtual keys,
 * their ECU messages, ECU commands, client devices and time syncs in memory, and checks the
 * HMAC-SHA512 signature that AuthInterceptor adds to each request. It also opens sessions: for a
 * session request token that the app's own server posts to /session, it issues the API key, the
 * secret and the backend public key in a session response token. Start it from Java
 * (new BackendServer().addCredentials(key, secret).start(port)) or with main (see README).
 */
package com.solraria.kaas.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    private static final String API_PATH = "/mobilevkapi";
    private static final String SYNC_PATH = "/1/syncgateway";
    private static final String SESSION_PATH = "/session";

    private final Gson gson = new Gson();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sharedDevices = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> virtualKeys = new LinkedHashMap<>();
    private final Map<String, JsonObject> ecuMessagesByKey = new LinkedHashMap<>();
    private final List<JsonObject> ecuCommands = new ArrayList<>();
    private final Map<String, String> clientDevices = new ConcurrentHashMap<>();
    private final KeyPair keyPair;
    private long lastSerialNumber;
    private long lastEcuMessageId;
    private HttpServer server;

    public BackendServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets a client sign with apiKey and secret. */
    public BackendServer addCredentials(String apiKey, String secret) {
        secrets.put(apiKey, secret);
        return this;
    }

    /** Registers a shared device (vehicle); keys created for it carry these properties. */
    public BackendServer addSharedDevice(String sharedDeviceId, String bluetoothName, String moduleType,
                                         String publicKeyBase64) {
        JsonObject device = new JsonObject();
        device.addProperty("bluetooth_name", bluetoothName);
        device.addProperty("shared_device_module_type", moduleType);
        device.addProperty("shared_device_public_key", publicKeyBase64);
        sharedDevices.put(sharedDeviceId, device);
        return this;
    }

    /** @return the device id the client with apiKey last sent, or null */
    public String getClientDevice(String apiKey) {
        return clientDevices.get(apiKey);
    }

    /** @return the public key that signs the keys (X.509, Base64), as a session response token carries it */
    public String getPublicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** @return a copy of the ECU commands received so far */
    public synchronized List<JsonObject> getEcuCommands() {
        return new ArrayList<>(ecuCommands);
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @return the base URL to hand to RestApi.baseUrl, e.g. "http://127.0.0.1:8080/"
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Usage: BackendServer [port [apiKey secret]]; the port also comes from KAAS_BACKEND_PORT. */
    public static void main(String[] args) throws IOException {
        String portSetting = args.length > 0 ? args[0] : System.getenv().getOrDefault("KAAS_BACKEND_PORT", "8080");
        BackendServer backend = new BackendServer();
        if (args.length > 2) {
            backend.addCredentials(args[1], args[2]);
        }
        System.out.println("KAAS backend stand-in at " + backend.start(Integer.parseInt(portSetting)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String body = readBody(exchange.getRequestBody());
            if (path.equals("/")) {
                send(exchange, 200, new JsonObject());
                return;
            }
            if (method.equals("POST") && path.equals(SESSION_PATH)) {
                // The app's own server calls this, not the SDK, so no SDK signature is asked for.
                openSession(exchange, JsonParser.parseString(body).getAsJsonObject());
                return;
            }
            String apiKey = exchange.getRequestHeaders().getFirst("x-kaas-apikey");
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (!signatureValid(apiKey, exchange.getRequestHeaders().getFirst("x-kaas-signature"), method,
                    host == null ? "" : host.replaceFirst(":\\d+$", ""), path, body)) {
                sendError(exchange, 401, "Invalid or missing request signature");
                return;
            }
            route(exchange, method, path, body, apiKey);
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, String body, String apiKey) throws IOException {
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String keysPath = API_PATH + "/keys";
        if (method.equals("GET") && path.equals(API_PATH + "/time")) {
            JsonObject time = new JsonObject();
            time.addProperty("timestamp", Instant.now().toString());
            send(exchange, 200, time);
        } else if (method.equals("GET") && path.equals(keysPath)) {
            send(exchange, 200, wrap("virtual_keys", listKeys()));
        } else if (method.equals("POST") && path.equals(keysPath)) {
            createKey(exchange, JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("PUT") && path.startsWith(keysPath + "/")) {
            updateKey(exchange, decode(path.substring(keysPath.length() + 1)), JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("DELETE") && path.startsWith(keysPath + "/")) {
            revokeKey(exchange, decode(path.substring(keysPath.length() + 1)));
        } else if (method.equals("GET") && path.startsWith(API_PATH + "/ecumessages")) {
            List<String> sharedDeviceIds = path.length() > (API_PATH + "/ecumessages/").length()
                    ? List.of(decode(path.substring((API_PATH + "/ecumessages/").length())))
                    : query.getOrDefault("shared_device_id", List.of());
            send(exchange, 200, wrap("ecu_messages", ecuMessagesOf(sharedDeviceIds)));
        } else if (method.equals("POST") && path.equals(SYNC_PATH + "/ecucommands")) {
            receiveEcuCommands(exchange, JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("PUT") && path.equals(API_PATH + "/clientdevice")) {
            JsonObject device = JsonParser.parseString(body).getAsJsonObject();
            if (!device.has("device_id")) {
                sendError(exchange, 400, "device_id is missing");
                return;
            }
            clientDevices.put(apiKey, device.get("device_id").getAsString());
            send(exchange, 204, null);
        } else if (method.equals("GET") && path.startsWith(API_PATH + "/rtcsync/")) {
            rtcSync(exchange, decode(path.substring((API_PATH + "/rtcsync/").length())), first(query, "rtc_request_id"));
        } else if (method.equals("GET") && path.equals(API_PATH + "/publickey")) {
            JsonObject key = new JsonObject();
            key.addProperty("public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            send(exchange, 200, key);
        } else {
            sendError(exchange, 404, "No endpoint " + method + " " + path);
        }
    }

    /**
     * Reads a session request token ("1$" and the Base64 of its JSON) and answers a session response
     * token of the same form holding this server's address, new credentials and its public key.
     */
    private void openSession(HttpExchange exchange, JsonObject request) throws IOException {
        String[] token = request.has("session_request_token")
                ? request.get("session_request_token").getAsString().split("\\$", 2) : new String[0];
        if (token.length != 2 || !token[0].equals("1")) {
            sendError(exchange, 400, "session_request_token is missing or of an unknown version");
            return;
        }
        JsonObject session = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(token[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(session.get("onlinePublicKey").getAsString())));
        } catch (GeneralSecurityException | RuntimeException e) {
            sendError(exchange, 400, "onlinePublicKey is not an EC public key");
            return;
        }
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        String apiKey = UUID.randomUUID().toString();
        addCredentials(apiKey, Base64.getEncoder().encodeToString(secret));
        JsonObject clearTextMessage = new JsonObject();
        clearTextMessage.addProperty("url", "127.0.0.1:" + server.getAddress().getPort() + "/");
        clearTextMessage.addProperty("apiKey", apiKey);
        clearTextMessage.addProperty("secretKey", secrets.get(apiKey));
        JsonObject response = new JsonObject();
        response.add("clearTextMessage", clearTextMessage);
        response.addProperty("backendPublicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        send(exchange, 200, wrap("session_response_token", new JsonPrimitive("1$"
                + Base64.getEncoder().encodeToString(gson.toJson(response).getBytes(StandardCharsets.UTF_8)))));
    }

    private synchronized JsonArray listKeys() {
        JsonArray keys = new JsonArray();
        virtualKeys.values().forEach(keys::add);
        return keys;
    }

    private synchronized void createKey(HttpExchange exchange, JsonObject request) throws IOException {
        if (!request.has("id") || !request.has("shared_device_id")) {
            sendError(exchange, 400, "id and shared_device_id are required");
            return;
        }
        String id = request.get("id").getAsString();
        if (virtualKeys.containsKey(id)) {
            sendError(exchange, 409, "Virtual key " + id + " exists");
            return;
        }
        String sharedDeviceId = request.get("shared_device_id").getAsString();
        JsonObject device = sharedDevices.get(sharedDeviceId);
        if (device == null) {
            sendError(exchange, 404, "No shared device " + sharedDeviceId);
            return;
        }
        JsonObject key = new JsonObject();
        key.addProperty("id", id);
        key.addProperty("shared_device_id", sharedDeviceId);
        device.entrySet().forEach(entry -> key.add(entry.getKey(), entry.getValue()));
        key.addProperty("serial_number", ++lastSerialNumber);
        key.addProperty("version", 1);
        key.addProperty("ecu_message_version", 1);
        applyRequest(key, request);
        virtualKeys.put(id, key);
        send(exchange, 200, wrap("virtual_key", key));
    }

    private synchronized void updateKey(HttpExchange exchange, String id, JsonObject request) throws IOException {
        JsonObject key = virtualKeys.get(id);
        if (key == null) {
            sendError(exchange, 404, "No virtual key " + id);
            return;
        }
        key.addProperty("version", key.get("version").getAsLong() + 1);
        key.addProperty("ecu_message_version", key.get("ecu_message_version").getAsLong() + 1);
        applyRequest(key, request);
        send(exchange, 200, wrap("virtual_key", key));
    }

    private synchronized void revokeKey(HttpExchange exchange, String id) throws IOException {
        if (virtualKeys.remove(id) == null) {
            sendError(exchange, 404, "No virtual key " + id);
            return;
        }
        ecuMessagesByKey.remove(id);
        JsonObject revoked = new JsonObject();
        revoked.addProperty("id", id);
        send(exchange, 200, revoked);
    }

    /**
     * Copies the granted rights onto the key, signs its fields with the backend key and makes the
     * ECU message that carries it to the shared device.
     */
    private void applyRequest(JsonObject key, JsonObject request) {
        for (String field : new String[]{"validity_start_date", "validity_end_date", "client_device_actions_allowed",
                "client_device_number_of_actions_allowed", "client_device_public_key_online_flag"}) {
            if (request.has(field)) {
                key.add(field, request.get(field));
            }
        }
        // The interval the key's signature covers is the validity it was granted.
        key.add("interval_start_date", key.get("validity_start_date"));
        key.add("interval_end_date", key.get("validity_end_date"));
        key.addProperty("signature_middleware", Base64.getEncoder().encodeToString(sign(signedFields(key))));
        byte[] grant = gson.toJson(key).getBytes(StandardCharsets.UTF_8);
        JsonObject message = new JsonObject();
        message.addProperty("id", ++lastEcuMessageId);
        message.addProperty("shared_device_id", key.get("shared_device_id").getAsString());
        message.addProperty("serial_number", key.get("serial_number").getAsLong());
        message.addProperty("encoded_message", Base64.getEncoder().encodeToString(grant));
        ecuMessagesByKey.put(key.get("id").getAsString(), message);
    }

    /**
     * The key's fields as the client verifies its signature: id, serial number, interval start and
     * end (epoch seconds), shared device id, Bluetooth name, shared device public key (decoded),
     * ECU message version, online flag, actions allowed and their number, joined; numbers big-endian
     * in 4 bytes (the version and the flag in one), a missing text adds nothing.
     */
    private static byte[] signedFields(JsonObject key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(text(key, "id"));
        out.writeBytes(ByteBuffer.allocate(3 * Integer.BYTES).putInt(number(key, "serial_number"))
                .putInt(number(key, "interval_start_date")).putInt(number(key, "interval_end_date")).array());
        out.writeBytes(text(key, "shared_device_id"));
        out.writeBytes(text(key, "bluetooth_name"));
        out.writeBytes(Base64.getMimeDecoder().decode(text(key, "shared_device_public_key")));
        out.write(number(key, "ecu_message_version"));
        out.write(key.has("client_device_public_key_online_flag")
                && key.get("client_device_public_key_online_flag").getAsBoolean() ? 1 : 0);
        out.writeBytes(text(key, "client_device_actions_allowed"));
        out.writeBytes(ByteBuffer.allocate(Integer.BYTES).putInt(number(key, "client_device_number_of_actions_allowed")).array());
        return out.toByteArray();
    }

    private static byte[] text(JsonObject key, String field) {
        JsonElement value = key.get(field);
        return value == null || value.isJsonNull() ? new byte[0] : value.getAsString().getBytes(StandardCharsets.UTF_8);
    }

    private static int number(JsonObject key, String field) {
        JsonElement value = key.get(field);
        return value == null || value.isJsonNull() ? 0 : (int) value.getAsLong();
    }

    private synchronized JsonArray ecuMessagesOf(List<String> sharedDeviceIds) {
        JsonArray messages = new JsonArray();
        for (JsonObject message : ecuMessagesByKey.values()) {
            if (sharedDeviceIds.contains(message.get("shared_device_id").getAsString())) {
                messages.add(message);
            }
        }
        return messages;
    }

    private synchronized void receiveEcuCommands(HttpExchange exchange, JsonObject request) throws IOException {
        JsonArray commands = request.getAsJsonArray("ecuCommands");
        if (commands == null) {
            sendError(exchange, 400, "ecuCommands is missing");
            return;
        }
        for (JsonElement command : commands) {
            JsonObject object = command.getAsJsonObject();
            if (!object.has("shared_device_id") || !object.has("encoded_message")) {
                sendError(exchange, 400, "An ECU command needs shared_device_id and encoded_message");
                return;
            }
        }
        commands.forEach(command -> ecuCommands.add(command.getAsJsonObject()));
        send(exchange, 204, null);
    }

    /** The clock-setting message: the device's seed, then the current time in epoch seconds, signed. */
    private synchronized void rtcSync(HttpExchange exchange, String sharedDeviceId, String rtcRequestId) throws IOException {
        if (rtcRequestId == null) {
            sendError(exchange, 400, "rtc_request_id is missing");
            return;
        }
        byte[] seed = Base64.getDecoder().decode(rtcRequestId);
        byte[] payload = ByteBuffer.allocate(seed.length + Long.BYTES).put(seed).putLong(Instant.now().getEpochSecond()).array();
        byte[] signature = sign(payload);
        JsonObject message = new JsonObject();
        message.addProperty("id", ++lastEcuMessageId);
        message.addProperty("shared_device_id", sharedDeviceId);
        message.addProperty("serial_number", ++lastSerialNumber);
        message.addProperty("encoded_message", Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(payload.length + signature.length).put(payload).put(signature).array()));
        send(exchange, 200, wrap("ecu_message", message));
    }

    private boolean signatureValid(String apiKey, String signature, String method, String host, String path, String body) {
        String secret = apiKey == null ? null : secrets.get(apiKey);
        if (secret == null || signature == null) {
            return false;
        }
        String signedPath = path.replace(API_PATH, "").replace(SYNC_PATH, "");
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            byte[] expected = mac.doFinal(String.format("%s+%s+%s+%s+%s", apiKey, method, host, signedPath, body)
                    .getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        send(exchange, status, error);
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.computeIfAbsent(decode(parts[0]), name -> new ArrayList<>()).add(parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
