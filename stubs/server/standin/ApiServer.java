/*
 * Stand-in for the shop's API server at Static.HOSTNAME, which cannot be had here. It answers the
 * calls that the buyer app makes (api/ApiInterface.java), from data it keeps in memory: it starts
 * from stubs/server/seed.json and stores what the app posts. It "mails" reset tokens by printing
 * them, and serves stored payment proofs back by their file_path. Run it alone with
 * `ApiServer [port] [seed file]`; tests start it in-process on port 0.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class ApiServer {

    private static final Map<String, String> ID_KEYS = Map.of("sellers", "seller_id", "banks", "bank_id",
            "stock", "stock_id", "buyers", "buyer_id", "groups", "group_id", "items", "item_id",
            "addresses", "address_id", "payments", "group_id");

    private final HttpServer http;
    private final Path seed;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Groups taken off the main list by remfeatured.php; they stay in listdate.php. */
    private final Set<String> offList = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId;

    public ApiServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("API stand-in listening at " + new ApiServer(port, seed).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything posted and goes back to the seed data. */
    public synchronized void reset() throws IOException {
        JsonObject data = new Gson().fromJson(Files.readString(seed), JsonObject.class);
        tables.clear();
        for (String table : ID_KEYS.keySet()) {
            List<JsonObject> rows = new ArrayList<>();
            if (data.has(table)) {
                data.getAsJsonArray(table).forEach(row -> rows.add(row.getAsJsonObject()));
            }
            tables.put(table, rows);
        }
        offList.clear();
        tokens.clear();
        files.clear();
        nextId = 100;
    }

    /** The rows of one table, as stored (tests may read or change them). */
    public synchronized List<JsonObject> table(String name) {
        return tables.get(name);
    }

    public synchronized JsonObject row(String table, String id) {
        return find(table, r -> id.equals(str(r, ID_KEYS.get(table))));
    }

    /** The reset token last "mailed" to this address, or null. */
    public synchronized String mailedToken(String email) {
        return tokens.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] body;
            String type = "application/json";
            synchronized (this) {
                body = files.get(path);
                if (body != null) {
                    type = "image/jpeg";
                } else {
                    JsonObject reply = answer(path, params);
                    body = reply == null ? null : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String buyerId = p.getOrDefault("buyer_id", "");
        switch (path) {
            case "seller/list.php":
                return ok("", copy(tables.get("sellers")));
            case "seller/data.php": {
                JsonObject seller = row("sellers", p.getOrDefault("seller_id", ""));
                return seller == null ? fail("Penjual tidak ditemukan!") : ok("", seller.deepCopy());
            }
            case "seller/bank/list.php":
                return ok("", copy(where("banks", "seller_id", p.get("seller_id"))));
            case "stock/list.php": {
                List<JsonObject> rows = where("stock", "seller_id", p.get("seller_id"));
                JsonObject parameter = new JsonObject();
                parameter.addProperty("total", rows.size());
                return reply(true, "", parameter, copy(rows));
            }
            case "buyer/login.php": {
                JsonObject buyer = find("buyers", r -> str(r, "email").equals(p.get("username"))
                        && str(r, "password").equals(p.get("password")));
                return buyer == null ? fail("Email atau password salah!") : ok("Login berhasil.", account(buyer));
            }
            case "buyer/account/reg.php": {
                if (find("buyers", r -> str(r, "email").equalsIgnoreCase(p.get("email"))) != null) {
                    return fail("Email sudah terdaftar!");
                }
                JsonObject buyer = insert("buyers", p, "full_name", "no_hp", "email", "password");
                return ok("Pendaftaran berhasil. Silahkan login.", account(buyer));
            }
            case "buyer/account/reqtoken.php": {
                String email = p.getOrDefault("email", "");
                if (find("buyers", r -> str(r, "email").equals(email)) == null) {
                    return fail("Email tidak terdaftar!");
                }
                String token = String.format("%06d", random.nextInt(1_000_000));
                tokens.put(email, token);
                System.out.println("[API stand-in] mail to " + email + ": reset token " + token);
                return ok("Token telah dikirim ke email Anda.", new JsonObject());
            }
            case "buyer/account/resetpass.php": {
                String email = p.getOrDefault("email", "");
                JsonObject buyer = find("buyers", r -> str(r, "email").equals(email));
                if (buyer == null || !p.getOrDefault("token", "").equals(tokens.get(email))) {
                    return fail("Token tidak valid!");
                }
                tokens.remove(email);
                buyer.addProperty("password", p.get("password"));
                return ok("Password berhasil diubah. Silahkan login.", new JsonObject());
            }
            case "buyer/group/listf.php":
                return ok("", listf(buyerId, p.get("seller_id")));
            case "buyer/group/listdate.php": {
                String month = p.get("year") + "-" + p.get("month");
                return ok("", withItems(tables.get("groups").stream().filter(g -> str(g, "buyer_id").equals(buyerId)
                        && str(g, "timestamp").startsWith(month)).collect(Collectors.toList())));
            }
            case "buyer/group/add.php": {
                JsonObject group = insert("groups", p, "seller_id", "buyer_id", "name");
                group.addProperty("timestamp", now());
                group.addProperty("buyer_note", p.getOrDefault("note", ""));
                group.addProperty("seller_note", "");
                group.addProperty("status", Integer.parseInt(p.get("status")));
                return ok("Daftar belanja berhasil dibuat.", listf(buyerId, p.get("seller_id")));
            }
            case "buyer/item/list.php": {
                JsonObject group = ownGroup(p);
                if (group == null) {
                    return fail("Daftar belanja tidak ditemukan!");
                }
                JsonObject payment = row("payments", str(group, "group_id"));
                JsonObject parameter = new JsonObject();
                parameter.add("name", group.get("name"));
                parameter.add("status", group.get("status"));
                parameter.addProperty("payment", payment == null ? "" : payment.toString());
                return reply(true, "", parameter, items(group));
            }
            default:
                return answerChange(path, p);
        }
    }

    /** The calls that change a group, an item or an address of the buyer. */
    private JsonObject answerChange(String path, Map<String, String> p) {
        String buyerId = p.getOrDefault("buyer_id", "");
        if (path.startsWith("buyer/address/")) {
            JsonObject address = find("addresses", r -> str(r, "address_id").equals(p.get("address_id"))
                    && str(r, "buyer_id").equals(buyerId));
            switch (path) {
                case "buyer/address/list.php":
                    return ok("", copy(where("addresses", "buyer_id", buyerId)));
                case "buyer/address/add.php":
                    insert("addresses", p, "buyer_id", "name", "contact_name", "contact_no_hp", "contact_address")
                            .addProperty("is_default", 0);
                    return ok("Alamat berhasil disimpan.", new JsonObject());
                case "buyer/address/update.php":
                    if (address == null) {
                        return fail("Alamat tidak ditemukan!");
                    }
                    for (String key : new String[]{"name", "contact_name", "contact_no_hp", "contact_address"}) {
                        address.addProperty(key, p.getOrDefault(key, ""));
                    }
                    address.addProperty("is_default", Integer.parseInt(p.getOrDefault("is_default", "0")));
                    return ok("Alamat berhasil diubah.", new JsonObject());
                case "buyer/address/rem.php":
                    if (address == null) {
                        return fail("Alamat tidak ditemukan!");
                    }
                    tables.get("addresses").remove(address);
                    return ok("Alamat berhasil dihapus.", new JsonObject());
                default:
                    return null;
            }
        }
        if (!path.startsWith("buyer/group/") && !path.startsWith("buyer/item/")) {
            return null;
        }
        JsonObject group = ownGroup(p);
        if (group == null) {
            return fail("Daftar belanja tidak ditemukan!");
        }
        String groupId = str(group, "group_id");
        switch (path) {
            case "buyer/group/rem.php":
                tables.get("groups").remove(group);
                tables.get("items").removeIf(i -> str(i, "group_id").equals(groupId));
                tables.get("payments").removeIf(i -> str(i, "group_id").equals(groupId));
                return ok("Daftar belanja berhasil dihapus.", listf(buyerId, str(group, "seller_id")));
            case "buyer/group/remfeatured.php":
                offList.add(groupId);
                return ok("Daftar belanja berhasil dihapus.", listf(buyerId, str(group, "seller_id")));
            case "buyer/group/status.php":
                group.addProperty("status", Integer.parseInt(p.get("status")));
                group.addProperty("buyer_note", p.getOrDefault("buyer_note", ""));
                for (String key : new String[]{"contact_name", "contact_no_hp", "contact_address"}) {
                    if (p.containsKey(key)) {
                        group.addProperty(key, p.get(key));
                    }
                }
                return ok("Status berhasil diubah.", items(group));
            case "buyer/group/payment.php": {
                String filePath = "uploads/payment/" + groupId + "_" + (nextId++) + ".jpg";
                files.put(filePath, Base64.getMimeDecoder().decode(p.getOrDefault("image", "")));
                tables.get("payments").removeIf(i -> str(i, "group_id").equals(groupId));
                JsonObject payment = insert("payments", p, "seller_bank", "seller_bank_name", "seller_bank_no_rek",
                        "buyer_bank", "buyer_bank_name", "nominal");
                payment.addProperty("group_id", groupId);
                payment.addProperty("file_path", filePath);
                return ok("Bukti pembayaran berhasil dikirim.", new JsonObject());
            }
            case "buyer/item/add.php": {
                JsonObject item = insert("items", p, "group_id", "seller_id", "buyer_id", "stock_id", "name");
                if (!p.getOrDefault("item_id", "").isEmpty()) {
                    item.addProperty("item_id", p.get("item_id"));
                }
                item.addProperty("qty", Double.parseDouble(p.get("qty")));
                item.addProperty("price", Double.parseDouble(p.get("price")));
                item.addProperty("status", Integer.parseInt(p.get("status")));
                item.addProperty("timestamp", now());
                item.addProperty("buyer_note", p.getOrDefault("note", ""));
                item.addProperty("seller_note", "");
                return ok("Item berhasil ditambahkan.", items(group));
            }
            case "buyer/item/rem.php":
                if (!tables.get("items").removeIf(i -> str(i, "item_id").equals(p.get("item_id"))
                        && str(i, "group_id").equals(groupId))) {
                    return fail("Item tidak ditemukan!");
                }
                return ok("Item berhasil dihapus.", items(group));
            default:
                return null;
        }
    }

    private JsonObject ownGroup(Map<String, String> p) {
        return find("groups", g -> str(g, "group_id").equals(p.get("group_id"))
                && str(g, "buyer_id").equals(p.get("buyer_id")));
    }

    private JsonArray listf(String buyerId, String sellerId) {
        return withItems(tables.get("groups").stream().filter(g -> str(g, "buyer_id").equals(buyerId)
                && str(g, "seller_id").equals(sellerId) && !offList.contains(str(g, "group_id")))
                .collect(Collectors.toList()));
    }

    private JsonArray withItems(List<JsonObject> groups) {
        JsonArray out = new JsonArray();
        for (JsonObject group : groups) {
            JsonObject copy = group.deepCopy();
            copy.add("items", items(group));
            out.add(copy);
        }
        return out;
    }

    private JsonArray items(JsonObject group) {
        return copy(where("items", "group_id", str(group, "group_id")));
    }

    /** A new row with a fresh id and the named fields as posted. */
    private JsonObject insert(String table, Map<String, String> p, String... keys) {
        JsonObject row = new JsonObject();
        row.addProperty(ID_KEYS.get(table), String.valueOf(nextId++));
        for (String key : keys) {
            row.addProperty(key, p.getOrDefault(key, ""));
        }
        tables.get(table).add(row);
        return row;
    }

    private List<JsonObject> where(String table, String key, String value) {
        return tables.get(table).stream().filter(r -> str(r, key).equals(value)).collect(Collectors.toList());
    }

    private JsonObject find(String table, Predicate<JsonObject> test) {
        return tables.get(table).stream().filter(test).findFirst().orElse(null);
    }

    private static JsonObject account(JsonObject buyer) {
        JsonObject copy = buyer.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonArray copy(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(r -> out.add(r.deepCopy()));
        return out;
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JsonObject ok(String message, JsonElement data) {
        return reply(true, message, new JsonObject(), data);
    }

    private static JsonObject fail(String message) {
        return reply(false, message, new JsonObject(), new JsonObject());
    }

    private static JsonObject reply(boolean status, String message, JsonObject parameter, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("parameter", parameter);
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
