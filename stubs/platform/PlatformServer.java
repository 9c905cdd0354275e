/*
 * A stand-in for the platform's API server, for runs and tests on this machine. It answers every
 * call of com.valnonor.sdk.util.GetDataImpl on 127.0.0.1, computed from the data file
 * (stubs/platform/platform.json, read fresh at each start) and the request, and keeps in memory
 * what the calls change. It also serves the web pages that the panels open (agreement, personal
 * centre, customer service, posts, messages) and makes the data's relative addresses absolute on itself. Purchases are billing: it makes unpaid orders and never marks one paid.
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    static final String DATA = "stubs/platform/platform.json";
    static final String IMG = "stubs/platform/img/";
    static final List<String> PATHS = Arrays.asList("sdkapi/main", "sdkapi/gonglue", "sdkapi/lhb", "sdkapi/pay",
            "sdkapi/coupons", "sdkapi/coupon/receive", "sdkapi/coupon/mine", "sdkapi/deal", "sdkapi/identify",
            "sdkapi/message", "sdkapi/server", "sdkapi/trumpet", "sdkapi/gift", "sdkapi/gift/receive",
            "sdkapi/password", "sdkapi/trumpet/rename", "sdkapi/cancel");
    static final List<String> PAGES = Arrays.asList("sdkapicoupon/Agreement/xieyi", "appview/User/sdkuser",
            "appview/Kefu/index", "appview/Post/detail", "appview/Message/detail");

    static class Data {
        Map<String, Game> games;
        Map<String, User> users;
        List<JsonObject> guides, servers, deals, messages;
        List<Gift> gifts;
        List<Coupon> coupons;
        Agreement agreement;
        Kefu kefu;
    }

    static class Agreement {
        String title;
        List<String> content;
    }

    static class Kefu {
        String title;
        List<String> copy; // texts that a tap copies
        Link tel, qq;
    }

    static class Link {
        String text, number;
    }

    static class Game {
        String name;
        JsonObject post;
    }

    static class User {
        String password, nicename, avatar, money, mobile, id_card, fanli;
        int lhb, lhb_get;
        List<Trumpet> trumpets;
        List<String> coupons; // cids claimed
        boolean cancelled;
    }

    static class Trumpet {
        String username, nickname;
    }

    static class Gift {
        String id, name, excerpt;
        List<String> codes;
        Map<String, String> claimed; // username -> code
    }

    static class Coupon {
        String cid, gameid, gamename, name, coupon_money, pay_money, end_time;
    }

    static class Order {
        String id, user, type, amount, status;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrder = 10001;
    private final HttpServer server;

    private PlatformServer(int port, String file) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle); // default executor: one thread, so calls run one at a time
        server.start();
    }

    public static PlatformServer start(int port) throws IOException {
        return start(port, DATA);
    }

    public static PlatformServer start(int port, String file) throws IOException {
        return new PlatformServer(port, file);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : DATA);
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (PATHS.contains(path) && ex.getRequestMethod().equals("POST")) {
                Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(path, p)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("pay/cashier")) {
                Order o = orders.get(form(ex.getRequestURI().getRawQuery()).get("order"));
                String body = o == null ? "<p>订单不存在</p>" : "<p>订单号：" + o.id + "</p><p>金额：¥" + o.amount
                        + "</p><p>支付方式：" + (o.type.equals("zfb") ? "支付宝" : "微信支付") + "</p><p>状态："
                        + (o.status.equals("unpaid") ? "待支付" : o.status) + "</p>";
                html(ex, o == null ? 404 : 200, "收银台", body);
            } else if (PAGES.contains(path)) {
                String[] page = page(path, form(ex.getRequestURI().getRawQuery()));
                html(ex, Integer.parseInt(page[0]), page[1], page[2]);
            } else if (path.startsWith("img/") && path.substring(4).matches("[\\w.-]+") && new File(IMG + path.substring(4)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(Paths.get(IMG + path.substring(4))));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p) {
        String username = p.get("username");
        User u = data.users.get(username);
        Game g = data.games.get(p.get("gameid"));
        String refusal = u == null ? "用户不存在" : u.cancelled ? "账号已注销" : g == null ? "游戏不存在" : null;
        if (refusal != null) {
            return refuse(path, refusal);
        }
        switch (path) {
            case "sdkapi/main":
                return m("a", "1", "b", "ok", "c", m(
                        "uinfo", m("nicename", u.nicename, "avatar", abs(u.avatar), "money", u.money, "id_card", u.id_card, "mobile", u.mobile),
                        "ginfo", m("fanli", u.fanli, "lhb", u.lhb, "lhb_get", u.lhb_get),
                        "post", withAbs(Arrays.asList(g.post), "url").get(0)));
            case "sdkapi/gonglue":
                return page(withAbs(data.guides, "pic", "url"), p.get("page"), Math.max(1, num(p.get("limit"), 6)));
            case "sdkapi/lhb":
                if (u.lhb <= 0) {
                    return ab("0", "暂无可领取的乐游币");
                }
                if (u.lhb_get != 0) {
                    return ab("0", "乐游币已领取");
                }
                u.lhb_get = 1;
                return ab("1", "领取成功，获得" + u.lhb + "乐游币");
            case "sdkapi/pay": {
                String type = p.get("type"), amount = p.get("amount");
                if (!"zfb".equals(type) && !"wx".equals(type)) {
                    return m("z", 0, "b", "不支持的支付方式");
                }
                if (amount == null || amount.trim().isEmpty()) {
                    return m("z", 0, "b", "请输入充值金额");
                }
                BigDecimal value;
                try {
                    value = new BigDecimal(amount.trim());
                } catch (NumberFormatException e) {
                    value = BigDecimal.ZERO;
                }
                if (value.signum() <= 0) {
                    return m("z", 0, "b", "充值金额有误");
                }
                Order o = new Order();
                o.id = String.valueOf(nextOrder++);
                o.user = username;
                o.type = type;
                o.amount = value.toPlainString();
                o.status = "unpaid";
                orders.put(o.id, o);
                return m("z", 1, "b", "订单已创建", "c", url() + "pay/cashier?order=" + o.id);
            }
            case "sdkapi/coupons": {
                List<Object> list = new ArrayList<>();
                for (Coupon c : data.coupons) {
                    if (c.gameid.equals(p.get("gameid")) && !u.coupons.contains(c.cid)) {
                        list.add(m("cid", c.cid, "coupon_money", c.coupon_money, "pay_money", c.pay_money, "name", c.name,
                                "gamename", c.gamename, "end_time", c.end_time));
                    }
                }
                return m("a", "1", "b", "ok", "c", m("data", list));
            }
            case "sdkapi/coupon/receive": {
                Coupon c = coupon(p.get("cid"));
                if (c == null || !c.gameid.equals(p.get("gameid"))) {
                    return ab("0", "代金券不存在");
                }
                if (u.coupons.contains(c.cid)) {
                    return ab("0", "您已领取过该代金券");
                }
                u.coupons.add(c.cid);
                return ab("1", "领取成功");
            }
            case "sdkapi/coupon/mine": {
                List<Object> list = new ArrayList<>();
                for (int i = u.coupons.size() - 1; i >= 0; i--) { // latest claim first
                    Coupon c = coupon(u.coupons.get(i));
                    list.add(m("coupon_money", c.coupon_money, "pay_money", c.pay_money, "coupon_name", c.name,
                            "gamename", c.gamename, "end_time", c.end_time));
                }
                return page(list, p.get("page"), 5);
            }
            case "sdkapi/deal":
                return page(withAbs(data.deals, "pic1"), p.get("page"), 5);
            case "sdkapi/identify": {
                JsonObject j;
                try {
                    j = gson.fromJson(p.get("data"), JsonObject.class);
                } catch (RuntimeException e) {
                    j = null;
                }
                if (j == null || !j.has("i") || !j.get("i").getAsString().equals(username)) {
                    return m("code", 0, "data", "认证信息与当前账号不符");
                }
                if (!j.has("r") || j.get("r").getAsString().trim().isEmpty()) {
                    return m("code", 0, "data", "请填写真实姓名");
                }
                if (!j.has("id") || !j.get("id").getAsString().matches("\\d{17}[\\dXx]")) {
                    return m("code", 0, "data", "身份证号码格式有误");
                }
                u.id_card = "1";
                return m("code", 1, "data", "认证成功");
            }
            case "sdkapi/message": {
                int from = Math.max(0, num(p.get("page"), 0)) * 10;
                List<JsonObject> all = data.messages;
                return m("c", withAbs(all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size())), "url"));
            }
            case "sdkapi/server": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : data.servers) {
                    if (o.get("is_display").getAsString().equals(p.get("is_display"))) {
                        JsonObject copy = o.deepCopy();
                        copy.remove("is_display");
                        list.add(copy);
                    }
                }
                return page(list, p.get("page"), 8);
            }
            case "sdkapi/trumpet":
                return m("a", "1", "b", "ok", "c", u.trumpets);
            case "sdkapi/gift": {
                List<Object> list = new ArrayList<>();
                for (Gift gift : data.gifts) {
                    String code = gift.claimed.get(username);
                    int total = gift.codes.size(), left = total - gift.claimed.size();
                    list.add(m("id", gift.id, "getstatus", code == null ? "0" : "1", "code", code == null ? "" : code,
                            "percentage", String.valueOf(left <= 0 ? 0 : (left * 100 + total - 1) / total), "excerpt", gift.excerpt,
                            "name", gift.name, "part_num", String.valueOf(gift.claimed.size())));
                }
                return page(list, p.get("page"), 5);
            }
            case "sdkapi/gift/receive": {
                Gift gift = data.gifts.stream().filter(x -> x.id.equals(p.get("id"))).findFirst().orElse(null);
                if (gift == null) {
                    return ab("0", "礼包不存在");
                }
                if (gift.claimed.containsKey(username)) {
                    return ab("0", "您已领取过该礼包");
                }
                for (String code : gift.codes) {
                    if (!gift.claimed.containsValue(code)) {
                        gift.claimed.put(username, code);
                        return m("a", "1", "b", "领取成功", "c", code);
                    }
                }
                return ab("0", "礼包已抢完");
            }
            case "sdkapi/password": {
                String old = p.get("oldpwd"), pwd = p.get("newpwd");
                if (!u.password.equals(old)) {
                    return ab("0", "原密码错误");
                }
                if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
                    return ab("0", "新密码须为6-20位");
                }
                if (pwd.equals(old)) {
                    return ab("0", "新密码不能与原密码相同");
                }
                u.password = pwd;
                return ab("1", "密码修改成功");
            }
            case "sdkapi/trumpet/rename": {
                String name = p.get("nickname");
                for (Trumpet t : u.trumpets) {
                    if (t.username.equals(p.get("trumpet"))) {
                        if (name == null || name.trim().isEmpty()) {
                            return ab("0", "昵称不能为空");
                        }
                        if (name.trim().length() > 12) {
                            return ab("0", "昵称不能超过12个字");
                        }
                        t.nickname = name.trim();
                        return ab("1", "修改成功");
                    }
                }
                return ab("0", "小号不存在");
            }
            default: // sdkapi/cancel
                if (!u.password.equals(p.get("password"))) {
                    return ab("0", "密码错误");
                }
                u.cancelled = true;
                return ab("1", "账号已注销");
        }
    }

    /** The web page at path for the query q: {status, title, body}, from the data. */
    private String[] page(String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "sdkapicoupon/Agreement/xieyi":
                for (String line : data.agreement.content) {
                    b.append("<p>").append(line).append("</p>");
                }
                return new String[] {"200", data.agreement.title, b.toString()};
            case "appview/User/sdkuser": {
                User u = data.users.get(q.get("username"));
                if (u == null || u.cancelled) {
                    return new String[] {"403", "个人中心", "<p>" + (u == null ? "用户不存在" : "账号已注销") + "</p>"};
                }
                return new String[] {"200", "个人中心", "<p>昵称：" + u.nicename + "</p><p>平台币：" + u.money + "个</p><p>手机："
                        + (u.mobile.equals("1") ? "已绑定" : "未绑定") + "</p><p>实名认证：" + (u.id_card.equals("1") ? "已认证" : "未认证") + "</p>"};
            }
            case "appview/Kefu/index":
                for (String text : data.kefu.copy) {
                    b.append("<p><a href=\"wancopy://?").append(URLEncoder.encode(text, StandardCharsets.UTF_8)).append("\">").append(text).append("</a></p>");
                }
                b.append("<p><a href=\"tel:").append(data.kefu.tel.number).append("\">").append(data.kefu.tel.text).append("</a></p>");
                b.append("<p><a href=\"mqq://").append(data.kefu.qq.number).append("\">").append(data.kefu.qq.text).append("</a></p>");
                return new String[] {"200", data.kefu.title, b.toString()};
            default: { // a post or a message, found by its address in the data
                List<JsonObject> records = new ArrayList<>(data.guides);
                records.addAll(data.messages);
                data.games.values().forEach(g -> records.add(g.post));
                for (JsonObject o : records) {
                    if (o.get("url").getAsString().equals(path + "?id=" + q.get("id"))) {
                        String title = (o.has("post_title") ? o.get("post_title") : o.has("title") ? o.get("title") : o.get("t_desc")).getAsString();
                        return new String[] {"200", title, "<p>" + (o.has("time") ? o.get("time") : o.get("addtime")).getAsString()
                                + "</p><p>" + o.get("content").getAsString() + "</p>"};
                    }
                }
                return new String[] {"404", "页面不存在", "<p>页面不存在</p>"};
            }
        }
    }

    /** The refusal of path in the shape of that path's answer. */
    private static Object refuse(String path, String msg) {
        switch (path) {
            case "sdkapi/pay":
                return m("z", 0, "b", msg);
            case "sdkapi/identify":
                return m("code", 0, "data", msg);
            case "sdkapi/message":
                return m("c", new ArrayList<>());
            case "sdkapi/trumpet":
                return m("a", "0", "b", msg, "c", new ArrayList<>());
            case "sdkapi/coupons":
                return m("a", "0", "b", msg, "c", m("data", new ArrayList<>()));
            case "sdkapi/gonglue":
            case "sdkapi/coupon/mine":
            case "sdkapi/deal":
            case "sdkapi/server":
            case "sdkapi/gift":
                return m("lists", new ArrayList<>(), "now_page", 1, "total_page", 1);
            default:
                return ab("0", msg);
        }
    }

    /** Page number pageText (from 1) of all, size a page. */
    private static Object page(List<?> all, String pageText, int size) {
        int page = Math.max(1, num(pageText, 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return m("lists", all.subList(from, Math.min(all.size(), from + size)), "now_page", page,
                "total_page", Math.max(1, (all.size() + size - 1) / size));
    }

    private Coupon coupon(String cid) {
        return data.coupons.stream().filter(c -> c.cid.equals(cid)).findFirst().orElse(null);
    }

    /** A relative picture of the data as an absolute URL on this server. */
    private String abs(String pic) {
        return pic == null || pic.isEmpty() ? "" : url() + pic;
    }

    /** Copies of records with their picture or page keys made absolute. */
    private List<JsonObject> withAbs(List<JsonObject> records, String... keys) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : records) {
            JsonObject copy = o.deepCopy();
            for (String key : keys) {
                copy.addProperty(key, abs(o.get(key).getAsString()));
            }
            list.add(copy);
        }
        return list;
    }

    private static Map<String, Object> ab(String a, String b) {
        return m("a", a, "b", b);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
