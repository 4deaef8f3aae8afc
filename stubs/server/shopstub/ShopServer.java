// Stand-in for the shop's WordPress/WooCommerce server (wallet plugin, ACF options, api/v1/*.php) and the SMS gateway: in memory, seeded from shop-data.json.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ShopServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    // one 64x64 plain orange PNG, served for every *.png address
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAApElEQVR4XtXIMQ0AAAjAsElDKtKQgoApWNKr3E4arhZcLbhacLXgasHVgqsFVwuuFlwt"
            + "uFpwteBqwdWCqwVXC64WXC24WnC14GrB1YKrBVcLrhZcLbhacLXgasHVgqsFVwuuFlwtuFpwteBqwdWCqwVXC64WXC24WnC14GrB1YKrBVcLrhZc"
            + "LbhacLXgasHVgqsFVwuuFlwtuFpwteBqwdWCq+UBx58BpY2dwE0AAAAASUVORK5CYII=");

    private final HttpServer http;
    private final JsonObject data;
    private final JsonArray categories, products, coupons, customers, orders = new JsonArray();
    private final Map<Integer, JsonArray> notes = new HashMap<>();
    private final Map<Integer, Long> wallet = new HashMap<>();
    private final Set<String> smsTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCustomerId = 1, nextOrderId = 1, nextNoteId = 1, nextTransactionId = 1, nextSmsId = 1;

    /** A received request: path without the outer slashes, query and form fields percent-decoded. */
    private record Req(String method, String path, String rawPath, String host, List<String[]> query,
                       String body, boolean isForm, List<String[]> form, HttpExchange ex) {
        String q(String key) { return first(query, key); }
        String f(String key) { return first(form, key); }
    }

    private record Reply(int status, String type, byte[] body) {}

    private ShopServer(int port, JsonObject data) throws IOException {
        this.data = data;
        categories = data.getAsJsonArray("categories");
        products = data.getAsJsonArray("products");
        coupons = data.getAsJsonArray("coupons");
        customers = data.getAsJsonArray("customers");
        for (JsonElement c : customers) nextCustomerId = Math.max(nextCustomerId, id(c) + 1);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("wallet").entrySet())
            wallet.put(Integer.parseInt(e.getKey()), e.getValue().getAsLong());
        for (JsonElement o : data.getAsJsonArray("orders")) nextOrderId = Math.max(nextOrderId, id(o) + 1);
        for (JsonElement o : data.getAsJsonArray("orders")) storeOrder(o.getAsJsonObject(), id(o));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static ShopServer start(int port, String dataFile) {
        try {
            ShopServer server = new ShopServer(port, JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject());
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in shop server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String smsUrl() {
        return baseUrl() + "sms/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int balance(int customerId) {
        return wallet.getOrDefault(customerId, 0L).intValue();
    }

    /** The live ACF options (app_update, shop_status), for tests that play another shop state. */
    public synchronized JsonObject options() {
        return data.getAsJsonObject("options");
    }

    public synchronized JsonArray orders() {
        return orders.deepCopy();
    }

    /** The notes posted to an order (empty when there is no such order). */
    public synchronized JsonArray notes(int orderId) {
        return notes.getOrDefault(orderId, new JsonArray()).deepCopy();
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/shop-data.json");
        System.out.println("Stand-in shop at " + server.baseUrl() + " , SMS gateway at " + server.smsUrl());
    }

    // ---- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            reply = route(new Req(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""),
                    ex.getRequestURI().getRawPath(), ex.getRequestHeaders().getFirst("Host"), pairs(ex.getRequestURI().getRawQuery()),
                    body, type.startsWith("application/x-www-form-urlencoded"), pairs(body), ex));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reply = error(400, "rest_invalid_json", "Invalid JSON body passed.");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "internal_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** "a=1&b=x%20y" (query or form body) as decoded pairs, in order. */
    private static List<String[]> pairs(String text) {
        List<String[]> list = new ArrayList<>();
        for (String part : text == null ? new String[0] : text.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                list.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
            } catch (IllegalArgumentException e) {
                list.add(new String[]{k, v});
            }
        }
        return list;
    }

    private static String first(List<String[]> pairs, String key) {
        for (String[] kv : pairs) if (kv[0].equals(key)) return kv[1];
        return null;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code, String message) {
        return json(status, obj("code", code, "message", message, "data", obj("status", status)));
    }

    private static Reply notFound() {
        return error(404, "woocommerce_rest_invalid_id", "Invalid resource ID.");
    }

    /** The regex groups when the request has this method and the path matches, else null. */
    private static String[] at(Req r, String path, String method, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!r.method().equals(method) || !m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    private Reply route(Req r) {
        String p = r.path();
        // Every address ending in .png gets the same built-in image, whatever the path. A
        // WordPress server instead serves the uploaded file at that path, or a 404 when there is
        // none.
        if (p.endsWith(".png")) return new Reply(200, "image/png", PNG);
        if (p.startsWith("wp-json/")) {
            if (!signatureOk(r))
                return error(401, "woocommerce_rest_authentication_error", "Invalid signature - provided signature does not match.");
            return shop(r, p.substring("wp-json/".length()));
        }
        if (at(r, p, "POST", "sms/Token") != null) return smsToken(r);
        if (at(r, p, "POST", "sms/VerificationCode") != null) return smsSend(r);
        if (at(r, p, "POST", "api/v1/payOrder\\.php") != null) return payOrder(r);
        if (at(r, p, "POST", "api/v1/increasePrice\\.php") != null) return increasePrice(r);
        if (at(r, p, "GET", "gateway/pay") != null) return gatewayPage(r);
        return error(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    // ---- OAuth 1.0a, one legged, HMAC-SHA1, recomputed from the request as received

    private boolean signatureOk(Req r) {
        // Only the consumer key and the HMAC-SHA1 signature are checked. The oauth_timestamp and
        // oauth_nonce values are neither bounded nor remembered, whereas WooCommerce rejects stale
        // timestamps and nonces it has already seen.
        JsonObject oauth = data.getAsJsonObject("oauth");
        String signature = r.q("oauth_signature");
        if (signature == null || !str(oauth, "consumer_key").equals(r.q("oauth_consumer_key"))) return false;
        List<String> encoded = new ArrayList<>();
        for (String[] kv : r.query()) if (!kv[0].equals("oauth_signature")) encoded.add(enc(kv[0]) + "=" + enc(kv[1]));
        if (r.isForm()) for (String[] kv : r.form()) encoded.add(enc(kv[0]) + "=" + enc(kv[1]));
        encoded.sort(Comparator.comparing((String s) -> s.substring(0, s.indexOf('='))).thenComparing(s -> s.substring(s.indexOf('=') + 1)));
        String base = r.method() + "&" + enc("http://" + r.host() + r.rawPath()) + "&" + enc(String.join("&", encoded));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(str(oauth, "consumer_secret")) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** RFC 3986 percent-encoding: only A-Z a-z 0-9 - . _ ~ stay as they are. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    // ---- wp-json

    private Reply shop(Req r, String p) {
        String[] g;
        if (at(r, p, "GET", "acf/v3/options/options") != null) return json(200, obj("acf", data.getAsJsonObject("options")));
        if (at(r, p, "GET", "wc/v2/products/categories") != null) return categoryList(r);
        if (at(r, p, "GET", "wc/v2/products") != null) return productList(r);
        if (at(r, p, "POST", "wc/v2/customers") != null) return createCustomer(r);
        if (at(r, p, "GET", "wc/v2/customers") != null) return json(200, matching(customers, "email", r.q("email")));
        if ((g = at(r, p, "GET", "wc/v2/customers/(\\d+)")) != null) {
            for (JsonElement c : customers) if (id(c) == Integer.parseInt(g[0])) return json(200, c);
            return notFound();
        }
        if (at(r, p, "POST", "wc/v2/orders") != null)
            return json(201, storeOrder(JsonParser.parseString(r.body()).getAsJsonObject(), nextOrderId++));
        if (at(r, p, "GET", "wc/v2/orders") != null) {
            JsonArray list = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--)
                if (r.q("customer") == null || str(orders.get(i), "customer_id").equals(r.q("customer"))) list.add(orders.get(i));
            return json(200, list);
        }
        if ((g = at(r, p, "POST", "wc/v2/orders/(\\d+)/notes")) != null) return addNote(r, Integer.parseInt(g[0]));
        if ((g = at(r, p, "GET", "wc/v3/shipping/zones/(\\d+)/methods")) != null) {
            JsonObject shipping = data.getAsJsonObject("shipping");
            if (Integer.parseInt(g[0]) != shipping.get("zone").getAsInt())
                return error(404, "woocommerce_rest_shipping_zone_invalid", "Resource does not exist.");
            return json(200, arr(obj("id", 1, "instance_id", 1, "title", shipping.get("title"), "enabled", true,
                    "method_id", "flat_rate", "method_title", "Flat rate", "settings", obj("cost",
                            obj("id", "cost", "label", "هزینه", "type", "text", "value", shipping.get("cost"))))));
        }
        if (at(r, p, "GET", "wc/v3/coupons") != null) return json(200, matching(coupons, "code", r.q("code")));
        if ((g = at(r, p, "GET", "wp/v2/current_balance/(\\d+)")) != null) {
            Long balance = wallet.get(Integer.parseInt(g[0]));
            return balance == null ? notFound() : json(200, new JsonPrimitive(balance));
        }
        if ((g = at(r, p, "POST", "wp/v2/wallet/(\\d+)")) != null) return walletTransaction(r, Integer.parseInt(g[0]));
        return error(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    /** The entries whose key equals value, ignoring case (all of them when value is null). */
    private static JsonArray matching(JsonArray all, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : all) if (value == null || str(e, key).equalsIgnoreCase(value)) list.add(e);
        return list;
    }

    private Reply categoryList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : categories) {
            int count = 0;
            for (JsonElement p : products) if (p.getAsJsonObject().get("category").getAsInt() == id(c)) count++;
            JsonObject o = c.getAsJsonObject().deepCopy();
            o.addProperty("count", count);
            list.add(o);
        }
        String by = "slug".equals(r.q("orderby")) ? "slug" : "name";
        list.sort(Comparator.comparing(o -> str(o, by)));
        return json(200, page(list, r));
    }

    private Reply productList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : products) {
            if (r.q("category") != null && !str(e, "category").equals(r.q("category"))) continue;
            if (r.q("search") != null && !str(e, "name").toLowerCase().contains(r.q("search").toLowerCase())) continue;
            JsonObject o = e.getAsJsonObject().deepCopy();
            int categoryId = o.remove("category").getAsInt();
            for (JsonElement c : categories)
                if (id(c) == categoryId) o.add("categories", arr(obj("id", id(c), "name", str(c, "name"), "slug", str(c, "slug"))));
            o.add("images", arr(obj("src", baseUrl() + o.remove("image").getAsString())));
            list.add(o);
        }
        return json(200, page(list, r));
    }

    /** WooCommerce's per_page: 10 unless asked, at most 100. */
    private static JsonArray page(List<JsonObject> list, Req r) {
        // Only the first page is ever returned. The page query parameter is ignored and no
        // X-WP-Total or X-WP-TotalPages headers are sent, unlike WooCommerce, which lets a client
        // page through the whole list.
        int perPage = r.q("per_page") == null ? 10 : Math.max(1, Math.min(100, Integer.parseInt(r.q("per_page"))));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < perPage; i++) out.add(list.get(i));
        return out;
    }

    private Reply createCustomer(Req r) {
        JsonObject in = JsonParser.parseString(r.body()).getAsJsonObject();
        String email = str(in, "email");
        if (email.isEmpty()) return error(400, "rest_missing_callback_param", "Missing parameter(s): email");
        if (matching(customers, "email", email).size() > 0)
            return error(400, "registration-error-email-exists", "An account is already registered with your email address. Please log in.");
        JsonObject c = obj("id", nextCustomerId++, "date_created", now(), "email", email, "first_name", str(in, "first_name"),
                "last_name", str(in, "last_name"), "username", str(in, "username"), "role", "customer",
                "billing", address(in.getAsJsonObject("billing"), true), "shipping", address(in.getAsJsonObject("shipping"), false));
        customers.add(c);
        wallet.put(id(c), 0L);
        return json(201, c);
    }

    /** A WooCommerce address: every field present, "" when not given. */
    private static JsonObject address(JsonObject given, boolean billing) {
        JsonObject a = new JsonObject();
        for (String k : "first_name last_name company address_1 address_2 city state postcode country".split(" ")) a.addProperty(k, "");
        if (billing) for (String k : new String[]{"email", "phone"}) a.addProperty(k, "");
        if (given != null) for (Map.Entry<String, JsonElement> e : given.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    /** Builds the order WooCommerce would keep from a posted order, stores it and gives it back. */
    private JsonObject storeOrder(JsonObject in, int id) {
        boolean paid = in.has("set_paid") && in.get("set_paid").getAsBoolean();
        JsonObject o = obj("id", id, "number", String.valueOf(id),
                "status", in.has("status") ? str(in, "status") : paid ? "processing" : "pending",
                "date_created", in.has("date_created") ? str(in, "date_created") : now(),
                "customer_id", in.has("customer_id") ? in.get("customer_id").getAsInt() : 0,
                "customer_note", str(in, "customer_note"), "payment_method", str(in, "payment_method"),
                "payment_method_title", str(in, "payment_method_title"), "transaction_id", str(in, "transaction_id"),
                "billing", address(in.getAsJsonObject("billing"), true), "shipping", address(in.getAsJsonObject("shipping"), false));
        // The total is only the sum of line, shipping and fee totals. The coupon_lines are stored
        // as given but never lower it, unlike WooCommerce, which applies a coupon's discount to
        // the order.
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonElement e : array(in, "line_items")) {
            JsonObject li = e.getAsJsonObject();
            int productId = li.get("product_id").getAsInt(), quantity = li.has("quantity") ? li.get("quantity").getAsInt() : 1;
            JsonObject product = new JsonObject();
            for (JsonElement p : products) if (id(p) == productId) product = p.getAsJsonObject();
            BigDecimal lineTotal = li.has("total") ? new BigDecimal(str(li, "total"))
                    : new BigDecimal(product.has("price") ? str(product, "price") : "0").multiply(BigDecimal.valueOf(quantity));
            items.add(obj("id", items.size() + 1, "name", li.has("name") ? str(li, "name") : str(product, "name"),
                    "product_id", productId, "variation_id", li.has("variation_id") ? li.get("variation_id").getAsInt() : 0,
                    "quantity", quantity, "subtotal", li.has("subtotal") ? str(li, "subtotal") : plain(lineTotal), "total", plain(lineTotal),
                    "price", quantity == 0 ? "0" : plain(lineTotal.divide(BigDecimal.valueOf(quantity), 2, RoundingMode.HALF_UP))));
            total = total.add(lineTotal);
        }
        o.add("line_items", items);
        for (String k : new String[]{"shipping_lines", "fee_lines"}) {
            for (JsonElement e : array(in, k)) if (e.getAsJsonObject().has("total")) total = total.add(new BigDecimal(str(e, "total")));
            o.add(k, array(in, k));
        }
        o.add("coupon_lines", array(in, "coupon_lines"));
        o.add("meta_data", array(in, "meta_data"));
        o.addProperty("total", plain(total));
        orders.add(o);
        notes.put(id, new JsonArray());
        return o;
    }

    private Reply addNote(Req r, int orderId) {
        JsonArray list = notes.get(orderId);
        if (list == null) return notFound();
        String text = r.q("note") != null ? r.q("note") : r.body().startsWith("{") ? str(JsonParser.parseString(r.body()), "note") : "";
        if (text.isEmpty()) return error(400, "rest_missing_callback_param", "Missing parameter(s): note");
        JsonObject note = obj("id", nextNoteId++, "date_created", now(), "note", text, "customer_note", false);
        list.add(note);
        return json(201, note);
    }

    private Reply walletTransaction(Req r, int customerId) {
        Long balance = wallet.get(customerId);
        if (balance == null) return notFound();
        String type = r.f("type");
        long amount = number(r.f("amount"));
        if (amount <= 0 || !("credit".equals(type) || "debit".equals(type)))
            return json(200, obj("response", "error", "message", "مبلغ یا نوع تراکنش معتبر نیست"));
        if (type.equals("debit") && amount > balance) return json(200, obj("response", "error", "message", "موجودی کافی نیست"));
        wallet.put(customerId, type.equals("credit") ? balance + amount : balance - amount);
        return json(200, obj("response", "success", "id", nextTransactionId++));
    }

    // ---- api/v1/*.php (form fields, no OAuth) and the gateway's page

    private Reply payOrder(Req r) {
        String price = String.valueOf(r.f("price"));
        String expected = hex("SHA-256", hex("MD5", Base64.getEncoder().encodeToString(price.getBytes(StandardCharsets.UTF_8))));
        long amount = number(price);
        if (amount < 0 || !expected.equals(r.f("price_encoded"))) return json(200, api(0, 0, "مبلغ سفارش معتبر نیست", null));
        if ("1".equals(r.f("gateway_id"))) return json(200, api(1, 0, "در حال انتقال به درگاه پرداخت", amount));
        if (!"0".equals(r.f("gateway_id"))) return json(200, api(0, 0, "درگاه پرداخت معتبر نیست", null));
        int customerId = (int) number(r.f("customer_id"));
        Long balance = wallet.get(customerId);
        if (balance == null || balance < amount) return json(200, api(0, 0, "موجودی کیف پول کافی نیست", null));
        JsonObject in;
        try {
            in = JsonParser.parseString(String.valueOf(r.f("json"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(200, api(0, 0, "اطلاعات سفارش معتبر نیست", null));
        }
        in.addProperty("status", "processing");
        if (!in.has("customer_id")) in.addProperty("customer_id", customerId);
        wallet.put(customerId, balance - amount);
        JsonObject reply = api(1, 1, "پرداخت با موفقیت انجام شد", null);
        reply.addProperty("order_id", id(storeOrder(in, nextOrderId++)));
        reply.addProperty("refcode", String.format("%010d", random.nextInt(Integer.MAX_VALUE)));
        return json(200, reply);
    }

    private Reply increasePrice(Req r) {
        long amount = number(r.f("price"));
        return json(200, amount <= 0 ? api(0, 0, "مبلغ معتبر نیست", null) : api(1, 1, "", amount));
    }

    /** The api/v1 reply; with an amount, result.url is the gateway's page to pay it at. */
    private JsonObject api(int request, int status, String msg, Long payAmount) {
        JsonObject o = obj("request", request, "status", status, "msg", msg);
        if (payAmount != null) o.add("result", obj("url", baseUrl() + "gateway/pay?amount=" + payAmount));
        return o;
    }

    private Reply gatewayPage(Req r) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head><body>"
                + "<h1>درگاه پرداخت (جایگزین)</h1><p>مبلغ: " + Math.max(0, number(r.q("amount"))) + " تومان</p>"
                + "<p>This payment gateway is a stand-in: nothing is paid here.</p></body></html>";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- SMS gateway

    private Reply smsToken(Req r) {
        JsonObject in = JsonParser.parseString(r.body()).getAsJsonObject(), keys = data.getAsJsonObject("sms");
        if (!str(keys, "user_api_key").equals(str(in, "UserApiKey")) || !str(keys, "secret_key").equals(str(in, "SecretKey")))
            return json(200, obj("IsSuccessful", false, "Message", "کلید وب سرویس یا کلید امنیتی معتبر نیست"));
        String token = UUID.randomUUID().toString().replace("-", "");
        smsTokens.add(token);
        return json(200, obj("TokenKey", token, "IsSuccessful", true, "Message", "توکن با موفقیت ایجاد شد"));
    }

    private Reply smsSend(Req r) {
        if (!smsTokens.contains(r.ex().getRequestHeaders().getFirst("x-sms-ir-secure-token")))
            return json(401, obj("IsSuccessful", false, "Message", "توکن معتبر نیست"));
        JsonObject in = JsonParser.parseString(r.body()).getAsJsonObject();
        String code = str(in, "Code"), mobile = str(in, "MobileNumber");
        if (code.isEmpty() || mobile.isEmpty()) return json(400, obj("IsSuccessful", false, "Message", "کد یا شماره موبایل خالی است"));
        // The code is only printed to standard output; no text message is sent, unlike the real
        // SMS gateway.
        System.out.println("SMS to " + mobile + ": code " + code);
        return json(200, obj("VerificationCodeId", nextSmsId++, "IsSuccessful", true, "Message", "کد تایید ارسال شد"));
    }

    // ---- small helpers

    /** A JSON object from key, value, key, value... (values: text, numbers, booleans, null or JSON). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray arr(JsonElement item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    /** A member as text, "" when missing or null. */
    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** A whole number given as text, -1 when it is not one. */
    private static long number(String text) {
        try {
            return Long.parseLong(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
