// A stand-in of the merchant app's server, for running and testing the app on this machine.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every URL of ServerHelper plus the three image uploads, from the state loaded out of
 * server-data.json and kept in memory. It sends no SMS and no mail: codes and report mails are
 * printed to System.out and kept for {@link #lastSmsCode(String)} and {@link #outbox()}.
 */
public class StubServer {
    static final Gson GSON = new Gson();

    // ---- state, public so that a test can read and change it ----

    public static class Data {
        public Map<String, String> areas = new HashMap<>();       // area id -> name
        public List<Category> categories = new ArrayList<>();     // parents, each with childList
        public List<Account> accounts = new ArrayList<>();
    }

    public static class Category {
        public int categoryId;
        public String categoryName = "", categoryPath = "";
        public List<String> cityIds = new ArrayList<>();          // parents only
        public List<Category> childList = new ArrayList<>();
    }

    public static class Account {
        public int id;
        public String phone = "", password = "", state = "0";     // audit state 0..3
        public String name = "", provinceId = "", cityId = "", areaId = "", address = "";
        public String linkman = "", linkphone = "", email = "";
        public String logoAttachmentPath = "", yyzzAttachmentPath = "";
        public String payMan = "", idCard = "", bankName = "", bankNo = "", shopBankId = "";
        public long balance;                                      // available for withdrawal, yuan
        public List<Integer> categoryIds = new ArrayList<>();     // chosen child categories
        public List<Staff> staff = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<StoreOrder> storeOrders = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
    }

    public static class Staff {
        public int id;
        public String name = "", phone = "", provinceId = "", cityId = "", areaId = "", address = "";
        public String headPortraitId = "", headPortraitPath = "";
        public List<Integer> skills = new ArrayList<>();          // child category ids
    }

    /** A service order. States: 1-3 untreated, 4 dispatched, 5 in service, 6-7 finished. */
    public static class Order {
        public long orderId;
        public String orderNo = "";
        public int state, categoryId, staffId;
        public String address = "", comeTime = "", remark = "", receiveMan = "", receivePhone = "";
        public List<Line> lines = new ArrayList<>();
        int daysAgo;                                              // seed only: comeTime = today - daysAgo
        String at = "09:00";
    }

    public static class Line {
        public String serviceName = "", unit = "";
        public int number = 1;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** A store order. States: 2 to send, 3 on the way, 4 finished, 5 cancelled, 6 refunding, 7 refunded. */
    public static class StoreOrder {
        public long storeOrderId;
        public String storeOrderNo = "";
        public int orderState;
        public String sendDescription = "", contacts = "", contactPhone = "", address = "", remark = "";
        public String creationDate = "";
        public List<Goods> goods = new ArrayList<>();
        int daysAgo;
        String at = "09:00";
    }

    public static class Goods {
        public String goodsName = "", attachmentPath = "";
        public int goodsCount = 1;
        public BigDecimal goodsPrice = BigDecimal.ZERO;
    }

    /** Types: "1" order, "2" system, "3" activity. */
    public static class Message {
        public int id;
        public String type = "2", content = "", sendTimeStr = "";
        int daysAgo;
        String at = "09:00";
    }

    public final Data data;
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, String> attachments = new HashMap<>();
    final List<String> outbox = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    final Collator collator = Collator.getInstance(Locale.CHINA);
    final Map<String, Action> open = new HashMap<>(), closed = new HashMap<>();
    final int port;
    final Path files;
    int seq = 10000;
    String session;                                               // of the request being answered
    HttpsServer server;

    interface Action {
        JsonObject run(Account a, JsonObject q);
    }

    /** An answer other than success: code 000001 (refusal), 999998 (no session) or 999999. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Refusal no(String message) {
        return new Refusal("000001", message);
    }

    public StubServer(int port) {
        this(port, "stubs/server-data.json");
    }

    public StubServer(int port, String dataPath) {
        this.port = port;
        try {
            data = GSON.fromJson(Files.readString(Paths.get(dataPath)), Data.class);
            files = Files.createTempDirectory("stubserver-files");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        for (Account a : data.accounts) {
            for (Order o : a.orders) {
                if (o.comeTime.isEmpty()) o.comeTime = today.minusDays(o.daysAgo) + " " + o.at;
                if (o.orderNo.isEmpty()) o.orderNo = "FW" + o.comeTime.replaceAll("\\D", "").substring(0, 8) + o.orderId;
            }
            for (StoreOrder s : a.storeOrders) {
                if (s.creationDate.isEmpty()) s.creationDate = today.minusDays(s.daysAgo) + " " + s.at;
                if (s.storeOrderNo.isEmpty()) s.storeOrderNo = "CS" + s.creationDate.replaceAll("\\D", "").substring(0, 8) + s.storeOrderId;
            }
            for (Message m : a.messages) {
                if (m.sendTimeStr.isEmpty()) m.sendTimeStr = today.minusDays(m.daysAgo) + " " + m.at;
            }
        }
        routes();
    }

    public void start() {
        try {
            // stub.host: the address that the hosts file gives the app's host names (loopback by default)
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** TLS with the self-signed key pair that the build makes (stub.keystore, by default target/stubserver.p12). */
    static SSLContext sslContext() throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stubserver.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The port actually bound (useful when constructed with port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        s.start();
        System.out.println("StubServer listening on https://127.0.0.1:" + s.port() + " (stand-in of the merchant app's server)");
    }

    // ---- accessors for tests ----

    public synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    /** Mails the server would have sent (report mails), oldest first. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized Account account(String phone) {
        for (Account a : data.accounts) if (a.phone.equals(phone)) return a;
        return null;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            Path f = path.startsWith("/files/") ? files.resolve(path.substring(7).replace("/", "")) : null;
            if (path.startsWith("/files/seed/")) f = Paths.get("stubs", path.substring(1));   // images of the seeded data
            if (path.startsWith("/html5/")) f = Paths.get("stubs/files", path.substring(1));  // the agreement pages
            boolean found = f != null && Files.isRegularFile(f);
            byte[] body = found ? Files.readAllBytes(f) : "not found".getBytes(StandardCharsets.UTF_8);
            String type = path.endsWith(".html") ? "text/html;charset=UTF-8" : path.endsWith(".png") ? "image/png" : "image/jpeg";
            send(ex, found ? 200 : 404, found ? type : "text/plain", body);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject out;
        synchronized (this) {
            out = answer(ex, path, body);
        }
        System.out.println("POST " + path + " -> " + out.get("code").getAsString());
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    JsonObject answer(HttpExchange ex, String path, byte[] body) {
        try {
            boolean upload = path.startsWith("/fileUpload/");
            Action action = open.containsKey(path) ? open.get(path) : closed.get(path);
            if (action == null && !upload) throw new Refusal("999999", "接口不存在");
            Account a = null;
            if (!open.containsKey(path)) {
                session = sessionId(ex);
                a = sessions.get(session);
                if (a == null) throw new Refusal("999998", "登录已过期，请重新登录");
            }
            JsonObject datas;
            if (upload) {
                datas = upload(a, path, multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement q = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                if (!q.isJsonObject()) throw new Refusal("999999", "系统错误");
                datas = action.run(a, q.getAsJsonObject());
            }
            return envelope("000000", "操作成功", datas);
        } catch (Refusal r) {
            return envelope(r.code, r.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            System.out.println("error on " + path + ": " + e);
            return envelope("999999", "系统错误", new JsonObject());
        }
    }

    JsonObject envelope(String code, String message, JsonObject datas) {
        String imgPrefix = "https://server.example:" + (server == null ? port : port());
        return obj("code", code, "message", message, "imgPrefix", imgPrefix, "datas", datas);
    }

    /** The first JSESSIONID of the Cookie headers that names a live session, else null. */
    String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) return c.substring(11);
            }
        }
        return null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) throw new Refusal("999999", "系统错误");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, sep, 0);
        while (i >= 0) {
            int start = i + sep.length;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0) {
                String name = part.substring(0, head).replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
                parts.put(name, Arrays.copyOfRange(body, start + head + 4, Math.max(start + head + 4, next - 2)));
            }
            i = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A request field as text: "" when missing or null. */
    static String field(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** A request field as a whole number: 0 when missing or empty. */
    static long numberField(JsonObject q, String key) {
        String v = field(q, key);
        return v.isEmpty() ? 0 : new BigDecimal(v).longValueExact();
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** Items after the cursor id (0 = from the start), at most size of them. */
    static <T> List<T> page(List<T> all, ToLongFunction<T> id, long cursor, long size, boolean ascending) {
        Comparator<T> order = Comparator.comparingLong(id);
        return all.stream()
                .filter(x -> cursor == 0 || (ascending ? id.applyAsLong(x) > cursor : id.applyAsLong(x) < cursor))
                .sorted(ascending ? order : order.reversed())
                .limit(size > 0 ? size : 10)
                .collect(Collectors.toList());
    }

    String newSession(Account a) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(id, a);
        return id;
    }

    void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
    }

    String cityAddress(String provinceId, String cityId, String areaId) {
        String p = data.areas.getOrDefault(provinceId, ""), c = data.areas.getOrDefault(cityId, "");
        return p + (c.equals(p) ? "" : c) + data.areas.getOrDefault(areaId, "");
    }

    Category child(int id) {
        for (Category p : data.categories) for (Category c : p.childList) if (c.categoryId == id) return c;
        return null;
    }

    static Order order(Account a, long id) {
        for (Order o : a.orders) if (o.orderId == id) return o;
        throw no("订单不存在");
    }

    static StoreOrder storeOrder(Account a, long id) {
        for (StoreOrder o : a.storeOrders) if (o.storeOrderId == id) return o;
        throw no("订单不存在");
    }

    static Staff staff(Account a, long id) {
        for (Staff s : a.staff) if (s.id == id) return s;
        return null;
    }

    static boolean finished(Order o) {
        return o.state >= 6;
    }

    static BigDecimal amount(Order o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : o.lines) sum = sum.add(l.price.multiply(BigDecimal.valueOf(l.number)));
        return sum;
    }

    static long count(List<Order> orders, Predicate<Order> p) {
        return orders.stream().filter(p).count();
    }

    // ---- JSON shapes the app parses ----

    JsonObject userJson(Account a) {
        return obj("id", a.id, "phone", a.phone, "name", a.name, "state", a.state,
                "logoAttachmentPath", a.logoAttachmentPath, "yyzzAttachmentPath", a.yyzzAttachmentPath,
                "provinceId", a.provinceId, "cityId", a.cityId, "areaId", a.areaId,
                "cityAddress", cityAddress(a.provinceId, a.cityId, a.areaId), "address", a.address,
                "linkman", a.linkman, "linkphone", a.linkphone, "email", a.email,
                "payMan", a.payMan, "idCard", a.idCard, "bankName", a.bankName, "bankNo", a.bankNo,
                "shopBankId", a.shopBankId);
    }

    JsonObject childJson(Category c) {
        return obj("categoryId", c.categoryId, "categoryName", c.categoryName, "categoryPath", c.categoryPath);
    }

    JsonArray categoriesJson(Predicate<Category> parent, Predicate<Category> child) {
        List<JsonObject> out = new ArrayList<>();
        for (Category p : data.categories) {
            if (!parent.test(p)) continue;
            List<JsonObject> children = p.childList.stream().filter(child).map(this::childJson).collect(Collectors.toList());
            if (children.isEmpty()) continue;
            JsonObject o = childJson(p);
            o.add("childList", arr(children));
            out.add(o);
        }
        return arr(out);
    }

    JsonObject staffJson(Account a, Staff s) {
        List<JsonObject> skills = new ArrayList<>();
        for (int id : s.skills) if (child(id) != null) skills.add(childJson(child(id)));
        return obj("id", s.id, "name", s.name, "phone", s.phone,
                "provinceId", s.provinceId, "cityId", s.cityId, "areaId", s.areaId,
                "cityAddress", cityAddress(s.provinceId, s.cityId, s.areaId), "address", s.address,
                "headPortraitId", s.headPortraitId, "headPortraitPath", s.headPortraitPath,
                "categoryList", arr(skills),
                "completedOrderCount", count(a.orders, o -> o.staffId == s.id && finished(o)));
    }

    JsonObject orderJson(Account a, Order o) {
        Staff s = staff(a, o.staffId);
        Category c = child(o.categoryId);
        return obj("orderId", o.orderId, "orderNo", o.orderNo, "state", o.state,
                "categoryId", o.categoryId, "secondCategoryName", c == null ? "" : c.categoryName,
                "serviceName", o.lines.stream().map(l -> l.serviceName).collect(Collectors.joining(",")),
                "address", o.address, "comeTime", o.comeTime, "remark", o.remark,
                "receiveMan", o.receiveMan, "receivePhone", o.receivePhone, "amount", money(amount(o)),
                "staffId", o.staffId, "staffName", s == null ? "" : s.name, "staffPhone", s == null ? "" : s.phone,
                "staffHeadPortraitPath", s == null ? "" : s.headPortraitPath,
                "staffCompletedOrderCount", s == null ? 0 : count(a.orders, x -> x.staffId == s.id && finished(x)));
    }

    JsonObject storeOrderJson(StoreOrder o) {
        List<JsonObject> goods = new ArrayList<>();
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Goods g : o.goods) {
            BigDecimal total = g.goodsPrice.multiply(BigDecimal.valueOf(g.goodsCount));
            goods.add(obj("goodsName", g.goodsName, "goodsCount", g.goodsCount, "goodsPrice", g.goodsPrice,
                    "goodsAmount", total, "attachmentPath", g.attachmentPath));
            count += g.goodsCount;
            sum = sum.add(total);
        }
        return obj("storeOrderId", o.storeOrderId, "storeOrderNo", o.storeOrderNo, "orderState", o.orderState,
                "sendDescription", o.sendDescription, "contacts", o.contacts, "contactPhone", o.contactPhone,
                "address", o.address, "orderCount", count, "remark", o.remark, "creationDate", o.creationDate,
                "storeOrderAmount", sum, "storeGoodsDetailList", arr(goods));
    }

    /** Finished orders matching the finance filters orderComeTime (yyyy-MM), categoryId, staffId. */
    static List<Order> financeOrders(Account a, JsonObject q) {
        String month = field(q, "orderComeTime"), category = field(q, "categoryId"), staff = field(q, "staffId");
        return a.orders.stream().filter(o -> finished(o)
                && (month.isEmpty() || o.comeTime.startsWith(month))
                && (category.isEmpty() || category.equals(String.valueOf(o.categoryId)))
                && (staff.isEmpty() || staff.equals(String.valueOf(o.staffId)))).collect(Collectors.toList());
    }

    static BigDecimal sum(List<Order> orders) {
        return orders.stream().map(StubServer::amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** 0 = A-D, 1 = E-H, 2 = I-M, 3 = N-R, 4 = S-V, 5 = W-Z, by the initial of the name's first letter or pinyin. */
    int nameGroup(String name) {
        if (name.isEmpty()) return 0;
        char first = Character.toUpperCase(name.charAt(0));
        if (first >= 'A' && first <= 'Z') return "00001111222223333344445555".charAt(first - 'A') - '0';
        int group = 0;
        for (String bound : new String[] {"蛾", "击", "拿", "撒", "挖"}) {   // first characters read e, j, na, sa, wa
            if (collator.compare(name.substring(0, 1), bound) >= 0) group++;
        }
        return group;
    }

    JsonObject upload(Account a, String path, Map<String, byte[]> parts) {
        boolean logo = path.endsWith("/companyLogoUpload.json"), yyzz = path.endsWith("/yyzzUpload.json");
        if (!logo && !yyzz && !path.endsWith("/staffHeadPortraitUpload.json")) throw new Refusal("999999", "接口不存在");
        byte[] file = parts.get("file");
        if (file == null) throw no("请选择图片");
        int id = seq++;
        String stored = "/files/" + id + ".jpg";
        try {
            Files.write(files.resolve(id + ".jpg"), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        attachments.put(id, stored);
        if (logo) a.logoAttachmentPath = stored;
        if (yyzz) a.yyzzAttachmentPath = stored;
        return obj("attachmentId", id, "attachmentPath", stored);
    }

    Staff fillStaff(Account a, Staff s, JsonObject q) {
        String phone = field(q, "phone");
        for (Staff other : a.staff) if (other != s && other.phone.equals(phone)) throw no("该手机号已被其他员工使用");
        int attachmentId = (int) numberField(q, "attachmentId");
        if (attachments.containsKey(attachmentId)) {
            s.headPortraitId = String.valueOf(attachmentId);
            s.headPortraitPath = attachments.get(attachmentId);
        }
        s.name = field(q, "name");
        s.phone = phone;
        s.provinceId = field(q, "provinceId");
        s.cityId = field(q, "cityId");
        s.areaId = field(q, "areaId");
        s.address = field(q, "address");
        s.skills = new ArrayList<>();
        for (String id : field(q, "secondCategoryIds").split(",")) if (!id.trim().isEmpty()) s.skills.add(Integer.parseInt(id.trim()));
        return s;
    }

    // ---- endpoints ----

    void routes() {
        // login/*, validateCode/*, register: no session needed
        open.put("/login/login.json", (a, q) -> {
            Account acc = account(field(q, "phone"));
            if (acc == null || !acc.password.equals(field(q, "password"))) throw no("手机号或密码错误");
            return obj("user", userJson(acc), "sessionId", newSession(acc));
        });
        open.put("/login/checkAccount.json", (a, q) -> {
            if (account(field(q, "phone")) == null) throw no("该手机号未注册");
            sendCode(field(q, "phone"));
            return new JsonObject();
        });
        open.put("/validateCode/sendValidateCode.json", (a, q) -> {
            if (account(field(q, "phone")) != null) throw no("该手机号已注册");
            sendCode(field(q, "phone"));
            return new JsonObject();
        });
        open.put("/validateCode/submitValidateCode.json", (a, q) -> {
            String code = codes.get(field(q, "phone"));
            if (code == null || !code.equals(field(q, "code"))) throw no("验证码错误");
            return new JsonObject();
        });
        open.put("/register/register.json", (a, q) -> {
            if (account(field(q, "phone")) != null) throw no("该手机号已注册");
            Account acc = new Account();
            acc.id = seq++;
            acc.phone = field(q, "phone");
            acc.password = field(q, "password");
            data.accounts.add(acc);
            return obj("sessionId", newSession(acc));
        });
        open.put("/login/resetPwd.json", (a, q) -> {
            Account acc = account(field(q, "phone"));
            if (acc == null) throw no("该手机号未注册");
            acc.password = field(q, "password");
            return new JsonObject();
        });

        // register/*: company info, categories, bank account
        closed.put("/register/getCategoryListByCity.json", (a, q) -> {
            String city = field(q, "cityId");
            return obj("cityCategoryList", categoriesJson(p -> p.cityIds.contains(city), c -> true));
        });
        closed.put("/register/getMerchantCategoryList.json", (a, q) ->
                obj("shopCategoryList", categoriesJson(p -> true, c -> a.categoryIds.contains(c.categoryId))));
        closed.put("/register/saveCompanyInfo.json", (a, q) -> {
            a.name = field(q, "companyName");
            a.provinceId = field(q, "provinceId");
            a.cityId = field(q, "cityId");
            a.areaId = field(q, "areaId");
            a.address = field(q, "address");
            a.linkman = field(q, "linkman");
            a.linkphone = field(q, "linkphone");
            a.categoryIds = new ArrayList<>();
            JsonElement list = q.get("categoryList");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) a.categoryIds.add((int) numberField(e.getAsJsonObject(), "categoryId"));
            }
            a.state = "1";
            return new JsonObject();
        });
        closed.put("/register/bindShopBank.json", (a, q) -> {
            a.payMan = field(q, "payMan");
            a.idCard = field(q, "idCard");
            a.bankName = field(q, "bankName");
            a.bankNo = field(q, "bankNo");
            if (a.shopBankId.isEmpty()) a.shopBankId = String.valueOf(seq++);
            return obj("shopBankId", a.shopBankId);
        });
        closed.put("/register/getShopBank.json", (a, q) -> obj("shopBankId", a.shopBankId, "payMan", a.payMan,
                "sbankName", a.bankName, "idCard", a.idCard, "bankNo", a.bankNo));

        // order/*: service orders and dispatching
        closed.put("/order/getOrderList.json", (a, q) -> {
            long orderState = numberField(q, "orderState"), queryState = numberField(q, "queryState");
            String today = LocalDate.now().toString();
            List<Order> list = a.orders.stream().filter(o -> orderState == 0 ? o.state < 4 : o.state >= 4
                    && (queryState == 0 || (queryState == 1 ? o.comeTime.startsWith(today) : o.comeTime.compareTo(today) < 0)))
                    .collect(Collectors.toList());
            List<JsonObject> page = page(list, o -> o.orderId, numberField(q, "id"), numberField(q, "pageSize"), orderState == 0)
                    .stream().map(o -> orderJson(a, o)).collect(Collectors.toList());
            return obj("completing", count(a.orders, StubServer::finished),
                    "sendOrdering", count(a.orders, o -> o.state == 4 || o.state == 5), "orderList", arr(page));
        });
        closed.put("/order/getOrderDetail.json", (a, q) -> {
            Order o = order(a, numberField(q, "id"));
            Category c = child(o.categoryId);
            List<JsonObject> lines = new ArrayList<>();
            for (Line l : o.lines) {
                lines.add(obj("serviceName", l.serviceName, "attachmentPath", c == null ? "" : c.categoryPath,
                        "number", l.number, "price", money(l.price), "unit", l.unit,
                        "total", money(l.price.multiply(BigDecimal.valueOf(l.number)))));
            }
            return obj("order", orderJson(a, o), "orderDetailList", arr(lines));
        });
        closed.put("/order/sendOrderToStaff.json", (a, q) -> {
            Order o = order(a, numberField(q, "id"));
            Staff s = staff(a, numberField(q, "staffId"));
            if (s == null) throw no("员工不存在");
            if (o.state > 4) throw no("订单已开始服务，不能派单");
            o.staffId = s.id;
            o.state = 4;
            return new JsonObject();
        });
        closed.put("/order/getStaffList.json", (a, q) -> obj("staffList", arr(page(a.staff, s -> s.id, numberField(q, "id"),
                numberField(q, "pageSize"), true).stream().map(s -> staffJson(a, s)).collect(Collectors.toList()))));

        // staff/*
        closed.put("/staff/getStaffInfo.json", (a, q) -> {
            Staff s = staff(a, numberField(q, "id"));
            if (s == null) throw no("员工不存在");
            return obj("staff", staffJson(a, s));
        });
        closed.put("/staff/saveStaffInfo.json", (a, q) -> {
            Staff s = fillStaff(a, new Staff(), q);
            s.id = seq++;
            a.staff.add(s);
            return obj("staff", staffJson(a, s));
        });
        closed.put("/staff/updateStaffInfo.json", (a, q) -> {
            Staff s = staff(a, numberField(q, "id"));
            if (s == null) throw no("员工不存在");
            return obj("staff", staffJson(a, fillStaff(a, s, q)));
        });

        // storeOrder/*: current = states 2 and 3, history (orderState 1) = the others
        closed.put("/storeOrder/getStoreOrderList.json", (a, q) -> {
            boolean history = numberField(q, "orderState") == 1;
            List<StoreOrder> list = a.storeOrders.stream()
                    .filter(o -> history != (o.orderState == 2 || o.orderState == 3)).collect(Collectors.toList());
            List<JsonObject> page = page(list, o -> o.storeOrderId, numberField(q, "id"), numberField(q, "pageSize"), false)
                    .stream().map(this::storeOrderJson).collect(Collectors.toList());
            return obj("compeledOrderCount", a.storeOrders.stream().filter(o -> o.orderState == 4).count(),
                    "sendOrderCount", a.storeOrders.stream().filter(o -> o.orderState == 2 || o.orderState == 3).count(),
                    "storeOrderList", arr(page));
        });
        closed.put("/storeOrder/getStoreOrderDetail.json", (a, q) ->
                obj("storeOrder", storeOrderJson(storeOrder(a, numberField(q, "id")))));
        closed.put("/storeOrder/updateStoreOrderStatus.json", (a, q) -> {
            StoreOrder o = storeOrder(a, numberField(q, "id"));
            long next = numberField(q, "orderState");
            if ((o.orderState != 2 && o.orderState != 3) || next != o.orderState + 1) throw no("订单状态已变更，请刷新");
            o.orderState = (int) next;
            return new JsonObject();
        });
        closed.put("/storeOrder/orderRefund.json", (a, q) -> {
            StoreOrder o = storeOrder(a, numberField(q, "id"));
            if (o.orderState != 2 && o.orderState != 3) throw no("该订单当前状态不能退款");
            o.orderState = 6;
            return new JsonObject();
        });

        // finance/*: from finished orders
        closed.put("/finance/getOrderFinanceInfo.json", (a, q) -> {
            List<Order> done = financeOrders(a, new JsonObject());
            List<Order> month = financeOrders(a, obj("orderComeTime", YearMonth.now().toString()));
            return obj("totalOrderCount", done.size(), "amount", money(sum(done)), "total", money(sum(done)),
                    "currentMonthOrderCount", month.size(), "currentMonthAmount", money(sum(month)));
        });
        closed.put("/finance/getOrderFinanceList.json", (a, q) -> {
            List<Order> list = financeOrders(a, q);
            List<JsonObject> page = new ArrayList<>();
            for (Order o : page(list, o -> o.orderId, numberField(q, "id"), numberField(q, "pageSize"), false)) {
                Staff s = staff(a, o.staffId);
                Category c = child(o.categoryId);
                page.add(obj("id", o.orderId, "comeTime", o.comeTime, "categoryName", c == null ? "" : c.categoryName,
                        "staffName", s == null ? "" : s.name, "amount", money(amount(o))));
            }
            return obj("totalOrderCount", list.size(), "amount", money(sum(list)), "total", money(sum(list)),
                    "currentMonthOrderCount", list.size(), "currentMonthAmount", money(sum(list)), "orderList", arr(page));
        });
        closed.put("/finance/getStaffByAleph.json", (a, q) -> {
            String[] keys = {"a_DList", "e_HList", "i_MList", "n_RList", "s_VList", "w_ZList"};
            JsonObject groups = new JsonObject();
            for (String k : keys) groups.add(k, new JsonArray());
            for (Staff s : a.staff) groups.getAsJsonArray(keys[nameGroup(s.name)]).add(staffJson(a, s));
            return obj("staffList", groups);
        });
        closed.put("/finance/doPrintReport.json", (a, q) -> {
            if (a.email.isEmpty()) throw no("请先设置邮箱");
            String to = field(q, "email").isEmpty() ? a.email : field(q, "email");
            List<Order> list = financeOrders(a, q);
            list.sort(Comparator.comparing(o -> o.comeTime));
            StringBuilder mail = new StringBuilder("To: " + to + "\nSubject: " + a.name + " 财务报表 "
                    + (field(q, "orderComeTime").isEmpty() ? "全部" : field(q, "orderComeTime")) + "\n\n服务时间\t品类\t员工\t金额(元)\n");
            for (Order o : list) {
                Staff s = staff(a, o.staffId);
                Category c = child(o.categoryId);
                mail.append(o.comeTime).append('\t').append(c == null ? "" : c.categoryName).append('\t')
                        .append(s == null ? "" : s.name).append('\t').append(money(amount(o))).append('\n');
            }
            mail.append("合计：").append(list.size()).append(" 单，").append(money(sum(list))).append(" 元\n");
            outbox.add(mail.toString());
            System.out.println("[MAIL]\n" + mail);
            return new JsonObject();
        });
        closed.put("/finance/getWithdrawAmount.json", (a, q) -> obj("amount", String.valueOf(a.balance)));
        closed.put("/finance/doWithdraw.json", (a, q) -> {
            long amount = numberField(q, "amount");
            if (amount <= 0) throw no("提现金额必须大于0");
            if (amount > a.balance) throw no("提现金额不能大于可提现金额");
            a.balance -= amount;
            return new JsonObject();
        });

        // message/*: newest first, paged by the last id shown
        closed.put("/message/getMessageList.json", (a, q) -> obj("messageList", arr(page(a.messages, m -> m.id,
                numberField(q, "id"), numberField(q, "pageSize"), false).stream().map(m -> obj("id", m.id, "type", m.type,
                "content", m.content, "sendTimeStr", m.sendTimeStr)).collect(Collectors.toList()))));
        closed.put("/message/getNewMessage.json", (a, q) -> {
            long id = numberField(q, "id");
            return obj("newMessage", String.valueOf(a.messages.stream().filter(m -> m.id > id).count()));
        });

        // setting/*
        closed.put("/setting/logout.json", (a, q) -> {
            sessions.remove(session);
            return new JsonObject();
        });
        closed.put("/setting/updatePwd.json", (a, q) -> {
            if (!a.password.equals(field(q, "oldPassword"))) throw no("原密码错误");
            a.password = field(q, "newPassword");
            return new JsonObject();
        });
        closed.put("/setting/settingEmail.json", (a, q) -> {
            a.email = field(q, "email");
            return new JsonObject();
        });
    }
}
