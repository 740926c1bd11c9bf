package com.quarivel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (which cannot be had): it answers every path of
 * shared/API.md in memory, from the requests it gets and from the seed data file seed.json
 * (articles, banners, jobs, banks) on the classpath. Nothing is canned: every reply is computed
 * from the stored state.
 * <p>
 * Requests are form posts (UTF-8, a trailing {@code &} is fine) to {@code /index.php/<path>}
 * (the prefix is optional); query-string parameters are read too. It also serves
 * {@code GET /uploads/<n>.png} (uploaded images) and {@code GET /banner/<file>} (the seed's
 * banner images). The SMS code of /Index/sendMsg is printed as {@code SMS <mobile>: <code>};
 * it stays valid for that mobile until another code is sent to it. Lists are paged by p (from 1)
 * and limit (default 20); orderList and getAllCategory are newest first for order=desc, else
 * oldest first; getArticle, getComment and job are always newest first.
 * <p>
 * Tests start it with {@link #start(int)} and read the state from the public fields below
 * (rows are {@code Map<String,String>}; read them after the reply arrived, or inside
 * {@code synchronized (server)}); {@link #reset()} goes back to the seed state.
 * A person runs it with {@code main [port]} (default 18080).
 */
public class ApiServer {
    private static final String IMG_PREFIX = "$data:image/png;base64,";
    private static final List<String> MEMBER_TYPES = Arrays.asList("经销商", "车主", "物流");
    private static final List<String> NEWS_CATEGORIES = Arrays.asList("47", "49", "51", "53");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static ApiServer running;

    public final int port;
    /** id, mobile, password, member_type ("0" 经销商, "1" 车主, "2" 物流), name, sex, address, youbian, reg_time. */
    public final List<Map<String, String>> users = new ArrayList<>();
    /** id, uid, name, mobile, area, street, detail, is_default. */
    public final List<Map<String, String>> addresses = new ArrayList<>();
    /** id, order_id (waybill), uid (sender), the posted order fields, addtime, pay_status, ship_status ("0"/"1"/"2"). */
    public final List<Map<String, String>> orders = new ArrayList<>();
    /** Track lines by waybill number (order_id), oldest first: addtime, msg. */
    public final Map<String, List<Map<String, String>>> tracks = new HashMap<>();
    /** id, article_id, uid, name, addtime, content. */
    public final List<Map<String, String>> comments = new ArrayList<>();
    /** Card applications: id, uid, bankname, name, card, city, mobile, addtime. */
    public final List<Map<String, String>> cards = new ArrayList<>();
    /** Feedback (/User/addNotice): id, uid, content, addtime. */
    public final List<Map<String, String>> notices = new ArrayList<>();
    /** Uploaded images; images.get(n - 1) is served at /uploads/n.png. */
    public final List<byte[]> images = new ArrayList<>();
    /** Last SMS code sent to each mobile. */
    public final Map<String, String> codes = new HashMap<>();
    /** Seed data: articles (id, category_id, title, addtime, content), banners (title, url, image), jobs, banks. */
    public final List<Map<String, String>> articles = new ArrayList<>();
    public final List<Map<String, String>> banners = new ArrayList<>();
    public final List<Map<String, String>> jobs = new ArrayList<>();
    public final List<String> banks = new ArrayList<>();

    private final Map<String, Integer> counters = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized ApiServer start(int port) {
        if (running == null) {
            running = new ApiServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("ApiServer: api.url = http://127.0.0.1:" + port + "/index.php");
        Thread.currentThread().join();
    }

    private ApiServer(int port) {
        this.port = port;
        reset();
        setOnline(true);
    }

    /** Stops listening, as when the device is offline, or listens again with the state kept. */
    public synchronized void setOnline(boolean online) {
        if (!online) {
            server.stop(0);
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Stops listening; a later {@link #start(int)} makes a new server. */
    public void stop() {
        synchronized (ApiServer.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    /** Forgets everything stored and reloads the seed data. */
    public synchronized void reset() {
        for (List<?> l : Arrays.<List<?>>asList(users, addresses, orders, comments, cards, notices, images,
                articles, banners, jobs, banks)) {
            l.clear();
        }
        tracks.clear();
        codes.clear();
        counters.clear();
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        load(seed, "articles", articles);
        load(seed, "banners", banners);
        load(seed, "jobs", jobs);
        for (JsonElement e : seed.getAsJsonArray("banks")) banks.add(e.getAsString());
    }

    /** The last SMS code sent to that mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Marks an order (by waybill number) paid, as the payment service's notice would; false if unknown. */
    public synchronized boolean markPaid(String orderId) {
        Map<String, String> o = find(orders, "order_id", orderId);
        if (o == null) return false;
        o.put("pay_status", "1");
        return true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/index.php")) path = path.substring("/index.php".length());
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port;
            Object reply;
            String text = null;
            synchronized (this) { // serialised here too: replies may hold stored rows
                reply = route(path, q, host);
                if (reply != null && !(reply instanceof byte[])) {
                    text = reply instanceof String ? (String) reply : gson.toJson(reply);
                }
            }
            byte[] out = new byte[0];
            String type = "application/json; charset=utf-8";
            int code = 200;
            if (reply == null) {
                code = 404;
            } else if (text == null) {
                out = (byte[]) reply;
                type = "image/png";
            } else {
                out = text.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Returns a String (sent as is: "null", "" or JSON), byte[] (a PNG), any other object (as JSON), or null (404). */
    private Object route(String path, Map<String, String> q, String host) {
        if (path.startsWith("/uploads/")) {
            String n = path.substring("/uploads/".length()).replaceAll("\\.png$", "");
            int i = n.matches("\\d{1,9}") ? Integer.parseInt(n) : 0;
            return i >= 1 && i <= images.size() ? images.get(i - 1) : null;
        }
        if (path.startsWith("/banner/")) {
            String name = path.substring("/banner/".length());
            return find(banners, "image", name) == null ? null : resource("/" + name);
        }
        switch (path) {
            case "/Index/sendMsg": return sendMsg(q);
            case "/User/register": return register(q);
            case "/User/login": return login(q);
            case "/User/findPwd": return findPwd(q);
            case "/User/changePwd": return changePwd(q);
            case "/User/getUserInfo": return getUserInfo(q);
            case "/User/saveUserInfo": return saveUserInfo(q);
            case "/User/getAddress": return getAddress(q);
            case "/User/addAddress": return saveAddress(q, false);
            case "/User/editAddress": return saveAddress(q, true);
            case "/User/delAddress": return delAddress(q);
            case "/Index/getShipList": return getShipList();
            case "/Public/uploadBase64Img": return upload(q, host);
            case "/Index/order": return order(q);
            case "/Index/orderList": return orderList(q);
            case "/Index/orderDetail": return orderDetail(q);
            case "/Index/orderShip": return advance(q, "0", "1");
            case "/Index/orderArrive": return advance(q, "1", "2");
            case "/Index/shipList": return shipList(q);
            case "/Payments/Index/index": return payInfo(q);
            case "/Article/getBrand": return getBrand(host);
            case "/Article/getArticle": return getArticle(q);
            case "/Article/getAllCategory": return getAllCategory(q);
            case "/Article/articleDetail": return articleDetail(q);
            case "/Index/getComment": return getComment(q);
            case "/Index/addComment": return addComment(q);
            case "/Index/job": return jobList(q);
            case "/Index/jobDetail": return jobDetail(q);
            case "/Index/getBankList": return bankList();
            case "/User/applyCard": return applyCard(q);
            case "/User/addNotice": return addNotice(q);
            default: return null;
        }
    }

    // ---- users ----

    private Object sendMsg(Map<String, String> q) {
        String mobile = q.get("mobile");
        if (!isMobile(mobile)) return status(0, "手机号码有误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS " + mobile + ": " + code);
        return status(1, "验证码已发送");
    }

    private Object register(Map<String, String> q) {
        String mobile = q.get("mobile"), type = str(q.get("member_type"));
        int t = MEMBER_TYPES.indexOf(type);
        if (t < 0 && type.matches("[012]")) t = Integer.parseInt(type);
        if (!isMobile(mobile)) return status(0, "手机号码有误");
        if (!codeOk(mobile, q.get("code"))) return status(0, "验证码错误");
        if (find(users, "mobile", mobile) != null) return status(0, "该手机号已注册");
        if (str(q.get("password")).isEmpty()) return status(0, "密码不能为空");
        if (t < 0) return status(0, "用户类型有误");
        users.add(row("id", nextId("user"), "mobile", mobile, "password", q.get("password"),
                "member_type", String.valueOf(t), "name", "", "sex", "0", "address", "", "youbian", "",
                "reg_time", now()));
        return status(1, "注册成功");
    }

    private Object login(Map<String, String> q) {
        Map<String, String> u = find(users, "mobile", q.get("mobile"));
        if (u == null || !u.get("password").equals(q.get("password"))) return status(0, "手机号或密码错误");
        return status(1, obj("uid", u.get("id"), "member_type", u.get("member_type")));
    }

    private Object findPwd(Map<String, String> q) {
        Map<String, String> u = find(users, "mobile", q.get("mobile"));
        if (u == null) return status(0, "用户不存在");
        return setPassword(u, q, "密码重置成功");
    }

    private Object changePwd(Map<String, String> q) {
        Map<String, String> u = user(q);
        if (u == null) return status(0, "用户不存在");
        if (!u.get("mobile").equals(q.get("mobile"))) return status(0, "手机号与账号不符");
        return setPassword(u, q, "密码修改成功");
    }

    private Object setPassword(Map<String, String> u, Map<String, String> q, String done) {
        if (!codeOk(u.get("mobile"), q.get("code"))) return status(0, "验证码错误");
        if (str(q.get("password")).isEmpty()) return status(0, "密码不能为空");
        u.put("password", q.get("password"));
        return status(1, done);
    }

    private Object getUserInfo(Map<String, String> q) {
        Map<String, String> u = user(q);
        if (u == null) return "null";
        Map<String, String> r = pick(u, "name", "sex", "mobile");
        r.put("nickname", u.get("mobile"));
        r.putAll(pick(u, "address", "youbian", "reg_time"));
        return r;
    }

    private Object saveUserInfo(Map<String, String> q) {
        Map<String, String> u = user(q);
        if (u == null) return status(0, "用户不存在");
        String mobile = str(q.get("mobile"));
        if (!mobile.isEmpty()) {
            Map<String, String> other = find(users, "mobile", mobile);
            if (other != null && other != u) return status(0, "该手机号已被其他用户使用");
            if (!isMobile(mobile)) return status(0, "手机号码有误");
            u.put("mobile", mobile);
        }
        for (String k : new String[]{"name", "sex", "address", "youbian"}) {
            if (q.get(k) != null) u.put(k, q.get(k));
        }
        return status(1, "保存成功");
    }

    // ---- addresses ----

    private Object getAddress(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> a : page(where(addresses, "uid", q.get("uid")), q)) {
            out.add(pick(a, "id", "name", "mobile", "area", "street", "detail", "is_default"));
        }
        return out.isEmpty() ? "null" : out;
    }

    private Object saveAddress(Map<String, String> q, boolean edit) {
        Map<String, String> a;
        if (edit) {
            a = find(addresses, "id", q.get("id"));
            if (a == null || (q.get("uid") != null && !q.get("uid").equals(a.get("uid")))) return status(0, "地址不存在");
        } else {
            if (user(q) == null) return status(0, "用户不存在");
            a = row("id", nextId("address"), "uid", q.get("uid"), "name", "", "mobile", "", "area", "",
                    "street", "", "detail", "", "is_default", "0");
            addresses.add(a);
        }
        for (String k : new String[]{"name", "mobile", "area", "street", "detail"}) {
            if (q.get(k) != null) a.put(k, q.get(k));
        }
        if (q.get("is_default") != null) a.put("is_default", "1".equals(q.get("is_default")) ? "1" : "0");
        if ("1".equals(a.get("is_default"))) {
            for (Map<String, String> other : where(addresses, "uid", a.get("uid"))) {
                if (other != a) other.put("is_default", "0");
            }
        }
        return status(1, edit ? "修改成功" : "添加成功");
    }

    private Object delAddress(Map<String, String> q) {
        Map<String, String> a = find(addresses, "id", q.get("id"));
        if (a == null || !a.get("uid").equals(q.get("uid"))) return status(0, "删除失败");
        addresses.remove(a);
        return status(1, "删除成功");
    }

    // ---- carriers and orders ----

    private Object getShipList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> u : where(users, "member_type", "2")) {
            out.add(row("id", u.get("id"), "name", displayName(u), "contact_name", displayName(u), "mobile", u.get("mobile")));
        }
        return out.isEmpty() ? "null" : out;
    }

    private Object upload(Map<String, String> q, String host) {
        List<String> urls = new ArrayList<>();
        String[] parts = str(q.get("base64")).split(Pattern.quote(IMG_PREFIX), -1);
        for (int i = 1; i < parts.length; i++) { // parts[0] is what comes before the first prefix
            try {
                byte[] data = Base64.getMimeDecoder().decode(parts[i].trim().replace(' ', '+'));
                if (data.length == 0) continue;
                images.add(data);
                urls.add("http://" + host + "/uploads/" + images.size() + ".png");
            } catch (IllegalArgumentException e) {
                // not decodable: skipped
            }
        }
        return urls.isEmpty() ? status(0, "图片上传失败") : status(1, urls);
    }

    private Object order(Map<String, String> q) {
        if (user(q) == null) return status(0, "用户不存在");
        Map<String, String> carrier = find(users, "id", q.get("wl_id"));
        if (carrier == null || !"2".equals(carrier.get("member_type"))) return status(0, "物流公司不存在");
        String n = nextId("order");
        String orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt(n));
        Map<String, String> o = row("id", n, "order_id", orderId, "uid", q.get("uid"));
        for (String k : new String[]{"sender_address", "sender_name", "sender_mobile", "wl_id", "wl_name", "wl_mobile",
                "shr_address", "shr_name", "shr_mobile", "goods_title", "goods_img", "pay_type", "money"}) {
            o.put(k, str(q.get(k)));
        }
        if (o.get("wl_name").isEmpty()) o.put("wl_name", displayName(carrier));
        if (o.get("wl_mobile").isEmpty()) o.put("wl_mobile", carrier.get("mobile"));
        o.put("addtime", now());
        o.put("pay_status", "0");
        o.put("ship_status", "0");
        orders.add(o);
        tracks.put(orderId, new ArrayList<Map<String, String>>());
        track(o, "订单已提交，等待" + o.get("wl_name") + "揽收");
        Map<String, Object> r = status(1, "下单成功");
        r.put("orderid", orderId);
        return r;
    }

    private Object orderList(Map<String, String> q) {
        String uid = str(q.get("uid"));
        String owner = "2".equals(q.get("selectStatus")) ? "wl_id" : "uid";
        String pay = filter(q.get("pay_status")), ship = filter(q.get("ship_status"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (!uid.isEmpty() && uid.equals(o.get(owner)) && (pay == null || pay.equals(o.get("pay_status")))
                    && (ship == null || ship.equals(o.get("ship_status")))) {
                rows.add(o);
            }
        }
        if ("desc".equalsIgnoreCase(q.get("order"))) Collections.reverse(rows);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> o : page(rows, q)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", o.get("id"));
            r.put("order_id", o.get("order_id"));
            r.put("goods_img", imageList(o.get("goods_img")));
            r.putAll(pick(o, "goods_title", "shr_name", "shr_address", "sender_address", "wl_name", "money", "addtime"));
            r.put("pay_status", Integer.parseInt(o.get("pay_status")));
            r.put("ship_status", Integer.parseInt(o.get("ship_status")));
            list.add(r);
        }
        return obj("count", list.size(), "list", list);
    }

    private Object orderDetail(Map<String, String> q) {
        Map<String, String> o = find(orders, "id", q.get("id"));
        String uid = str(q.get("uid"));
        if (o == null || uid.isEmpty() || !(uid.equals(o.get("uid")) || uid.equals(o.get("wl_id")))) return "";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("order_id", o.get("order_id"));
        r.put("ship_status", Integer.parseInt(o.get("ship_status")));
        r.putAll(pick(o, "sender_name", "sender_mobile", "sender_address", "shr_name", "shr_mobile", "shr_address",
                "money", "addtime", "goods_img"));
        return r;
    }

    /** orderShip (ship_status 0 -> 1) and orderArrive (1 -> 2), by the order's carrier only. */
    private Object advance(Map<String, String> q, String from, String to) {
        Map<String, String> o = find(orders, "id", q.get("id"));
        if (o == null || !str(q.get("uid")).equals(o.get("wl_id")) || !from.equals(o.get("ship_status"))) {
            return obj("status", 0);
        }
        o.put("ship_status", to);
        track(o, "1".equals(to) ? "货物已由" + o.get("wl_name") + "发出，正在运往" + o.get("shr_address")
                : "货物已送达，收货人" + o.get("shr_name") + "已签收");
        return obj("status", 1);
    }

    private Object shipList(Map<String, String> q) {
        List<Map<String, String>> lines = tracks.get(str(q.get("order_id")));
        return lines == null ? "" : lines;
    }

    private Object payInfo(Map<String, String> q) {
        Map<String, String> o = find(orders, "order_id", q.get("orderid"));
        if (o == null) return "null";
        Map<String, String> biz = row("out_trade_no", o.get("order_id"), "total_amount", o.get("money"),
                "subject", o.get("goods_title"), "body", o.get("goods_title") + " 运单" + o.get("order_id"),
                "product_code", "QUICK_MSECURITY_PAY");
        // The order string built here has a fixed app_id and no sign or sign_type field. A real
        // alipay.trade.app.pay order string is signed, and the Alipay SDK checks that signature
        // before paying.
        String info = "app_id=quarivel-standin&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                + "&timestamp=" + enc(now()) + "&biz_content=" + enc(gson.toJson(biz));
        return obj("code", "1", "orderinfo", info);
    }

    // ---- content ----

    private Object getBrand(String host) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> b : banners) {
            out.add(row("imgurl", "http://" + host + "/banner/" + b.get("image"), "title", b.get("title"), "url", b.get("url")));
        }
        return out.isEmpty() ? "" : out;
    }

    private Object getArticle(Map<String, String> q) {
        List<Object> list = articleList(Collections.singletonList(str(q.get("category_id"))), true, q);
        return list.isEmpty() ? "null" : obj("count", list.size(), "list", list);
    }

    private Object getAllCategory(Map<String, String> q) {
        List<Object> list = articleList(NEWS_CATEGORIES, "desc".equalsIgnoreCase(q.get("order")), q);
        return obj("count", list.size(), "list", list);
    }

    private List<Object> articleList(List<String> categories, boolean newestFirst, Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : articles) {
            if (categories.contains(a.get("category_id"))) rows.add(a);
        }
        sortByTime(rows, newestFirst);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : page(rows, q)) list.add(pick(a, "id", "title", "addtime", "content"));
        return list;
    }

    private Object articleDetail(Map<String, String> q) {
        Map<String, String> a = find(articles, "id", q.get("id"));
        return a == null ? "" : pick(a, "id", "title", "addtime", "content");
    }

    private Object getComment(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        List<Map<String, String>> rows = where(comments, "article_id", q.get("article_id"));
        for (int i = rows.size() - 1; i >= 0; i--) out.add(pick(rows.get(i), "id", "name", "addtime", "content"));
        return out;
    }

    private Object addComment(Map<String, String> q) {
        Map<String, String> u = user(q);
        if (u == null || find(articles, "id", q.get("article_id")) == null || str(q.get("content")).trim().isEmpty()) {
            return obj("status", 0);
        }
        comments.add(row("id", nextId("comment"), "article_id", q.get("article_id"), "uid", u.get("id"),
                "name", displayName(u), "addtime", now(), "content", q.get("content")));
        return obj("status", 1);
    }

    private Object jobList(Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>(jobs);
        sortByTime(rows, true);
        List<Object> list = new ArrayList<Object>(page(rows, q));
        return obj("count", list.size(), "list", list);
    }

    private Object jobDetail(Map<String, String> q) {
        Map<String, String> j = find(jobs, "id", q.get("id"));
        if (j == null) return "";
        j.put("view", String.valueOf(num(j.get("view"), 0) + 1));
        return j;
    }

    private Object bankList() {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < banks.size(); i++) out.put(String.valueOf(i + 1), banks.get(i));
        return out;
    }

    private Object applyCard(Map<String, String> q) {
        if (user(q) == null) return status(0, "用户不存在");
        if (!banks.contains(q.get("bankname"))) return status(0, "请选择银行");
        if (!codeOk(q.get("mobile"), q.get("code"))) return status(0, "验证码错误");
        Map<String, String> c = row("id", nextId("card"), "uid", q.get("uid"));
        for (String k : new String[]{"bankname", "name", "card", "city", "mobile"}) c.put(k, str(q.get(k)));
        c.put("addtime", now());
        cards.add(c);
        return status(1, "申请成功");
    }

    private Object addNotice(Map<String, String> q) {
        if (user(q) == null) return status(0, "用户不存在");
        if (str(q.get("content")).trim().isEmpty()) return status(0, "反馈内容不能为空");
        notices.add(row("id", nextId("notice"), "uid", q.get("uid"), "content", q.get("content"), "addtime", now()));
        return status(1, "提交成功");
    }

    // ---- helpers ----

    private Map<String, String> user(Map<String, String> q) {
        return find(users, "id", q.get("uid"));
    }

    private boolean codeOk(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private void track(Map<String, String> o, String msg) {
        tracks.get(o.get("order_id")).add(row("addtime", now(), "msg", msg));
    }

    /** Order-list filter value "1" means stored "0", "2" means stored "1"; anything else: no filter. */
    private static String filter(String v) {
        return "1".equals(v) ? "0" : "2".equals(v) ? "1" : null;
    }

    private static List<String> imageList(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : str(joined).split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static String displayName(Map<String, String> u) {
        return str(u.get("name")).isEmpty() ? u.get("mobile") : u.get("name");
    }

    private static boolean isMobile(String m) {
        return m != null && MOBILE.matcher(m).matches();
    }

    private static void sortByTime(List<Map<String, String>> rows, boolean newestFirst) {
        Comparator<Map<String, String>> c = Comparator.comparing((Map<String, String> r) -> r.get("addtime"))
                .thenComparingLong(r -> num(r.get("id"), 0));
        rows.sort(newestFirst ? c.reversed() : c);
    }

    /** Page p (from 1) of size limit (default 20). */
    private static <T> List<T> page(List<T> rows, Map<String, String> q) {
        int p = Math.max(1, num(q.get("p"), 1)), limit = Math.max(1, num(q.get("limit"), 20));
        long from = (long) (p - 1) * limit;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + limit)));
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) {
            if (value != null && value.equals(r.get(key))) return r;
        }
        return null;
    }

    private static List<Map<String, String>> where(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (value != null && value.equals(r.get(key))) out.add(r);
        }
        return out;
    }

    private static Map<String, String> pick(Map<String, String> r, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, str(r.get(k)));
        return out;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> status(int status, Object info) {
        return obj("status", status, "info", info);
    }

    private String nextId(String table) {
        int n = counters.containsKey(table) ? counters.get(table) + 1 : 1;
        counters.put(table, n);
        return String.valueOf(n);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Seed rows: every value as a string; a JSON array (e.g. a job's weal) is joined by "，". */
    private static void load(JsonObject seed, String name, List<Map<String, String>> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            Map<String, String> r = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonArray()) {
                    List<String> parts = new ArrayList<>();
                    for (JsonElement p : f.getValue().getAsJsonArray()) parts.add(p.getAsString());
                    r.put(f.getKey(), String.join("，", parts));
                } else {
                    r.put(f.getKey(), f.getValue().getAsString());
                }
            }
            into.add(r);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
