/*
 * A small replacement of the app's back end, for running and testing the app here:
 * the in-memory state of the replacement API server, seeded from stubs/server/seed.json,
 * and the computations on it (place views, search, filter settings, prices, cash back).
 */
package com.brarorio.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

final class Store {

    /** A user of the app, known by the mobile number. */
    static final class User {
        String mobile, nickName, biography = "", avatarUrl, imId, imPassword, userName, userType = "BUYER";
        long createDate = System.currentTimeMillis();
        double balance, cashBackAmount;
        final LinkedHashSet<String> favorites = new LinkedHashSet<>();
        final List<JSONObject> txns = new ArrayList<>();

        JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("mobileNum", mobile);
            o.put("nickName", nickName);
            o.put("userType", userType);
            o.put("userName", userName);
            o.put("avatarUrl", avatarUrl);
            o.put("imId", imId);
            o.put("biography", biography);
            o.put("createDate", createDate);
            return o;
        }
    }

    /** A code sent by SMS or voice, kept with the time it was made. */
    static final class Code {
        final String code;
        final long time;
        int failures;
        Code(String code, long time) { this.code = code; this.time = time; }
    }

    final String base;
    final JSONObject seed;
    final Map<String, JSONObject> places = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final List<JSONObject> analytics = new ArrayList<>();
    final List<JSONObject> reviews = new ArrayList<>();
    final List<JSONObject> events = new ArrayList<>();
    final Map<String, JSONObject> inquiries = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Map<String, JSONObject> bills = new LinkedHashMap<>();
    final Map<String, JSONObject> uploadTokens = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    Store(String base) {
        this.base = base;
        this.seed = (JSONObject) absolutize(JSON.parseObject(readSeed(), Feature.OrderedField));
        for (Object o : seed.getJSONArray("places")) {
            JSONObject p = (JSONObject) o;
            places.put(p.getString("id"), p);
        }
        for (Object o : seed.getJSONArray("events")) events.add((JSONObject) o);
        for (Object o : seed.getJSONArray("reviews")) {
            JSONObject r = (JSONObject) o;
            r.put("id", nextId("RV"));
            r.put("published", true);
            reviews.add(r);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject s = (JSONObject) o;
            User u = newUser(s.getString("mobileNum"));
            u.nickName = s.getString("nickName");
            u.biography = s.getString("biography");
            u.balance = s.getDoubleValue("balance");
            u.cashBackAmount = s.getDoubleValue("cashBackAmount");
            for (Object f : s.getJSONArray("favorites")) u.favorites.add((String) f);
            for (Object t : s.getJSONArray("txns")) {
                JSONObject st = (JSONObject) t;
                u.txns.add(0, txn(st.getString("txnType"), st.getDoubleValue("amount"), st.getString("description"),
                        st.getString("refId"), st.getLongValue("time")));
            }
        }
    }

    private static String readSeed() {
        List<File> candidates = new ArrayList<>();
        String prop = System.getProperty("brarorio.api.seed");
        if (prop != null) candidates.add(new File(prop));
        List<File> roots = new ArrayList<>();
        roots.add(new File("").getAbsoluteFile());
        try {
            roots.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is searched
        }
        for (File root : roots) {
            for (File d = root; d != null; d = d.getParentFile()) {
                candidates.add(new File(d, "stubs/server/seed.json"));
                candidates.add(new File(d, "main/stubs/server/seed.json"));
            }
        }
        try {
            for (File f : candidates) {
                if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in != null) {
                try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return s.next(); }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed data", e);
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dbrarorio.api.seed=path)");
    }

    /** Makes the seed's server paths ("/img/...", "/download/...") full URLs of this server. */
    private Object absolutize(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Map.Entry<String, Object> e : j.entrySet()) e.setValue(absolutize(e.getValue()));
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i)));
        } else if (o instanceof String && ((String) o).startsWith("/") && ((String) o).length() > 1) {
            return base + ((String) o).substring(1);
        }
        return o;
    }

    String img(String name) { return base + "img/" + name + ".png"; }

    synchronized String nextId(String prefix) { return prefix + (++seq); }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String token() { return UUID.randomUUID().toString().replace("-", ""); }

    User newUser(String mobile) {
        User u = new User();
        u.mobile = mobile;
        u.userName = mobile;
        u.imId = "im_" + mobile;
        u.imPassword = token().substring(0, 12);
        users.put(mobile, u);
        return u;
    }

    static JSONObject txn(String type, double amount, String desc, String refId, long time) {
        JSONObject t = new JSONObject(true);
        t.put("txnType", type);
        t.put("amount", round(amount));
        t.put("description", desc);
        t.put("refId", refId);
        t.put("auditCreateDatetimeUtc", time);
        return t;
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    // ------------------------------------------------------------------ places

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    /** The rate plans of a place, each with its space: [space, plan tuple]. */
    static List<Object[]> plans(JSONObject p) {
        List<Object[]> r = new ArrayList<>();
        for (JSONObject s : list(p.getJSONArray("spaces")))
            for (Object rp : s.getJSONArray("ratePlans")) r.add(new Object[]{s, rp});
        return r;
    }

    static JSONObject ratePlan(JSONArray t) {
        JSONObject o = new JSONObject(true);
        o.put("id", t.getString(0));
        o.put("name", t.getString(1));
        o.put("ourPrice", t.getDouble(2));
        o.put("listPrice", t.getDouble(3));
        o.put("priceUnit", t.getInteger(4));
        o.put("orderType", t.getString(5));
        o.put("orderSubtype", t.getString(6));
        o.put("depositPrice", t.getDouble(7));
        String unit = unitName(t.getIntValue(4));
        o.put("description", t.getString(1) + "，" + fmt(t.getDouble(2)) + "元/" + unit
                + ("DEPOSIT".equals(t.getString(6)) ? "，定金" + fmt(t.getDouble(7)) + "元" : ""));
        o.put("promoTags", new JSONArray());
        o.put("promotionTips", "");
        return o;
    }

    static String unitName(int unit) {
        switch (unit) {
            case 0: return "人";
            case 12: return "半天";
            case 24: return "天";
            default: return "小时";
        }
    }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(round(d)); }

    JSONObject findPlan(JSONObject p, String spaceId, String ratePlanId) {
        for (Object[] sp : plans(p)) {
            JSONObject s = (JSONObject) sp[0];
            JSONArray t = (JSONArray) sp[1];
            if (t.getString(0).equals(ratePlanId) && (spaceId == null || spaceId.equals(s.getString("id")))) {
                JSONObject rp = ratePlan(t);
                rp.put("spaceId", s.getString("id"));
                rp.put("spaceName", s.getString("fullName"));
                return rp;
            }
        }
        return null;
    }

    /** The cheapest rate plan of a place, of one price unit if unit is not null. */
    static JSONArray lowest(JSONObject p, Integer unit) {
        JSONArray best = null;
        for (Object[] sp : plans(p)) {
            JSONArray t = (JSONArray) sp[1];
            if (unit != null && t.getIntValue(4) != unit) continue;
            if (best == null || t.getDoubleValue(2) < best.getDoubleValue(2)) best = t;
        }
        return best;
    }

    List<String> images(JSONObject p) {
        List<String> l = new ArrayList<>();
        String id = p.getString("id");
        for (int i = 1; i <= 3; i++) l.add(img("place_" + id.toLowerCase() + "_" + i));
        return l;
    }

    float reviewScore(String placeId) {
        double sum = 0;
        int n = 0;
        for (JSONObject r : reviews) {
            if (placeId.equals(r.getString("placeId")) && r.getBooleanValue("published")) {
                sum += r.getDoubleValue("totalScore");
                n++;
            }
        }
        return n == 0 ? 0f : (float) (Math.round(sum / n * 10) / 10.0);
    }

    int favoritesCount(JSONObject p) {
        int n = p.getIntValue("favorites");
        for (User u : users.values()) if (u.favorites.contains(p.getString("id"))) n++;
        return n;
    }

    JSONArray promoTags(JSONObject p) {
        JSONArray a = new JSONArray();
        if (p.getJSONArray("orderTypes").contains("CASHBACK")) a.add("返现");
        for (Object[] sp : plans(p)) {
            if ("FLEXPAY".equals(((JSONArray) sp[1]).getString(5)) && !a.contains("随心付")) a.add("随心付");
        }
        return a;
    }

    List<JSONObject> eventsOf(String placeId) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject e : events) {
            if (!placeId.equals(e.getString("placeId"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("eventName", e.getString("eventName"));
            o.put("eventDate", e.getLong("eventDate"));
            o.put("eventDesc", e.getString("eventDesc"));
            JSONArray imgs = new JSONArray();
            int i = 0;
            for (Object u : e.getJSONArray("images")) {
                JSONObject im = new JSONObject(true);
                im.put("eventImageId", placeId + "_" + (++i));
                im.put("url", u);
                im.put("description", e.getString("eventName"));
                im.put("displaySequenceId", i);
                imgs.add(im);
            }
            o.put("eventImages", imgs);
            r.add(o);
        }
        r.sort((a, b) -> Long.compare(b.getLongValue("eventDate"), a.getLongValue("eventDate")));
        for (int k = 0; k < r.size(); k++)
            for (Object im : r.get(k).getJSONArray("eventImages")) ((JSONObject) im).put("eventImageId", placeId + "_" + (k + 1) + "_" + ((JSONObject) im).get("displaySequenceId"));
        return r;
    }

    /** The place as the detail screens read it (PlaceDetainInfoRsp, PlaceDetailRes). */
    JSONObject detail(JSONObject p) {
        String id = p.getString("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("fullName", p.getString("fullName"));
        o.put("cityName", p.getString("city"));
        o.put("address", p.getString("address"));
        o.put("district", p.getString("district"));
        o.put("businessDistrict", p.getString("businessDistrict"));
        o.put("geoLatitude", p.getJSONArray("geo").getDouble(0));
        o.put("geoLongitude", p.getJSONArray("geo").getDouble(1));
        List<String> imgs = images(p);
        o.put("coverImage", imgs.get(0));
        o.put("frontpageImage", imgs.get(0));
        JSONArray placeImages = new JSONArray();
        for (String u : imgs) {
            JSONObject im = new JSONObject(true);
            im.put("url", u);
            im.put("description", p.getString("fullName"));
            placeImages.add(im);
        }
        o.put("placeImages", placeImages);
        o.put("officeHours", p.getString("officeHours"));
        o.put("shortDescription", p.getString("shortDescription"));
        o.put("refundChangePolicy", p.getString("refundChangePolicy"));
        o.put("miscReminderText", p.getString("miscReminderText"));
        JSONArray sales = p.getJSONArray("sales");
        o.put("sales1ImId", sales.getString(0));
        o.put("sales1Name", sales.getString(1));
        o.put("sales1PhoneNum", sales.getString(2));
        o.put("sales1Biography", sales.getString(3).isEmpty() ? null : sales.getString(3));
        o.put("sales1ImageUrl", img("sales_" + id.toLowerCase()));
        o.put("phoneExtNum", null);
        o.put("sizeSqMeter", p.getInteger("sizeSqMeter"));
        o.put("lowestHeadcount", p.getJSONArray("headcount").getInteger(0));
        o.put("highestHeadcount", p.getJSONArray("headcount").getInteger(1));
        o.put("placeFacilityTags", p.getJSONArray("facilities"));
        o.put("functionalities", p.getJSONArray("functionalities"));
        o.put("orderTypes", p.getJSONArray("orderTypes"));
        o.put("promoTags", promoTags(p));
        o.put("starRating", p.getInteger("starRating"));
        float score = reviewScore(id);
        o.put("reviewScore", score);
        o.put("goodRate", score == 0 ? null : Math.round(score / 5 * 100));
        o.put("openSinceDate", p.getLong("openSince"));
        o.put("renovationDate", null);
        JSONArray low = lowest(p, null);
        o.put("lowestPrice", low == null ? null : low.getDouble(2));
        o.put("lowestPriceUnit", low == null ? null : low.getInteger(4));
        o.put("favoritesCount", favoritesCount(p));
        JSONArray services = new JSONArray();
        for (Object s : p.getJSONArray("services")) {
            JSONArray t = (JSONArray) s;
            JSONObject so = new JSONObject(true);
            so.put("optionName", t.getString(0));
            so.put("detailName", t.getString(1));
            so.put("detailPrice", t.getDouble(2));
            so.put("detailPriceUnit", t.getString(3));
            services.add(so);
        }
        o.put("placeServices", services);
        JSONObject flex = null;
        JSONArray spaces = new JSONArray();
        for (JSONObject s : list(p.getJSONArray("spaces"))) {
            JSONObject so = new JSONObject(true);
            String sid = s.getString("id");
            so.put("id", sid);
            so.put("placeId", id);
            so.put("fullName", s.getString("fullName"));
            so.put("notes", s.getString("notes"));
            so.put("sizeSqMeter", s.getInteger("sizeSqMeter"));
            so.put("heightMeter", s.getInteger("heightMeter"));
            so.put("hasPillar", s.getString("hasPillar"));
            so.put("sizeHeadcount", s.getInteger("sizeHeadcount"));
            JSONArray d = s.getJSONArray("desks");
            String[] desks = {"headcountTheater", "headcountClassroom", "headcountU", "headcountBanquet",
                    "headcountFishbone", "headcountRectangular"};
            for (int i = 0; i < desks.length; i++) so.put(desks[i], d.getIntValue(i));
            JSONArray simgs = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                JSONObject im = new JSONObject(true);
                im.put("url", img("space_" + sid.toLowerCase() + "_" + i));
                im.put("description", s.getString("fullName"));
                simgs.add(im);
            }
            so.put("spaceImages", simgs);
            JSONArray rps = new JSONArray();
            JSONArray sLow = null;
            for (Object t : s.getJSONArray("ratePlans")) {
                JSONArray tt = (JSONArray) t;
                JSONObject rp = ratePlan(tt);
                rps.add(rp);
                if (sLow == null || tt.getDoubleValue(2) < sLow.getDoubleValue(2)) sLow = tt;
                if (flex == null && "FLEXPAY".equals(tt.getString(5))) {
                    flex = new JSONObject(true);
                    flex.put("id", tt.getString(0));
                    flex.put("name", "随心付：先付定金，尾款按需支付");
                    flex.put("orderType", "FLEXPAY");
                    flex.put("spaceId", sid);
                }
            }
            so.put("ratePlans", rps);
            so.put("lowestPrice", sLow == null ? null : sLow.getDouble(2));
            so.put("lowestPriceUnit", sLow == null ? null : sLow.getInteger(4));
            so.put("promoTags", new JSONArray());
            spaces.add(so);
        }
        o.put("spaces", spaces);
        o.put("flexPayRP", flex);
        o.put("events", eventsOf(id));
        return o;
    }

    /** The place as a list row (PlaceInfo); unit narrows the prices, geo gives the distance. */
    JSONObject listItem(JSONObject p, Integer unit, double[] geo, int[] headcount) {
        JSONObject o = new JSONObject(true);
        String id = p.getString("id");
        o.put("id", id);
        o.put("fullName", p.getString("fullName"));
        o.put("address", p.getString("address"));
        o.put("district", p.getString("district"));
        o.put("businessDistrict", p.getString("businessDistrict"));
        o.put("frontpageImage", images(p).get(0));
        o.put("geoLatitude", p.getJSONArray("geo").getDouble(0));
        o.put("geoLongitude", p.getJSONArray("geo").getDouble(1));
        o.put("distance", geo == null ? null : (int) Math.round(distance(p, geo)));
        o.put("sizeSqMeter", p.getInteger("sizeSqMeter"));
        o.put("lowestHeadcount", p.getJSONArray("headcount").getInteger(0));
        o.put("highestHeadcount", p.getJSONArray("headcount").getInteger(1));
        JSONArray low = lowest(p, unit);
        if (low == null) low = lowest(p, null);
        o.put("lowestPrice", low == null ? null : low.getFloat(2));
        o.put("lowestPriceUnit", low == null ? null : low.getInteger(4));
        o.put("listPrice", low == null ? null : low.getFloat(3));
        o.put("listPriceUnit", low == null ? null : low.getInteger(4));
        o.put("functionalities", p.getJSONArray("functionalities"));
        o.put("placeFacilityTags", p.getJSONArray("facilities"));
        o.put("promoTags", promoTags(p));
        o.put("orderTypes", p.getJSONArray("orderTypes"));
        o.put("reviewScore", reviewScore(id));
        o.put("favoritesCount", favoritesCount(p));
        int match = 0;
        for (JSONObject s : list(p.getJSONArray("spaces"))) {
            if (headcount == null || s.getIntValue("sizeHeadcount") >= headcount[0]) match++;
        }
        o.put("spaceMatchCount", match);
        return o;
    }

    /** Great-circle distance in metres from geo {lat, lng} to the place. */
    static double distance(JSONObject p, double[] geo) {
        return haversine(geo[0], geo[1], p.getJSONArray("geo").getDoubleValue(0), p.getJSONArray("geo").getDoubleValue(1));
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The position a name stands for in a city: a place, or the middle of a district / business district. */
    double[] locate(String city, String name) {
        double lat = 0, lng = 0;
        int n = 0;
        for (JSONObject p : places.values()) {
            if (city != null && !city.equals(p.getString("city"))) continue;
            boolean hit = name.equals(p.getString("fullName"));
            if (hit) return new double[]{p.getJSONArray("geo").getDoubleValue(0), p.getJSONArray("geo").getDoubleValue(1)};
            if (name.equals(p.getString("district")) || name.equals(p.getString("businessDistrict"))) {
                lat += p.getJSONArray("geo").getDoubleValue(0);
                lng += p.getJSONArray("geo").getDoubleValue(1);
                n++;
            }
        }
        return n == 0 ? null : new double[]{lat / n, lng / n};
    }

    /** A city name as the seed writes it ("北京市" -> "北京"). */
    static String city(String c) {
        return c == null ? null : c.endsWith("市") && c.length() > 1 ? c.substring(0, c.length() - 1) : c;
    }

    static boolean contains(String s, String q) { return s != null && s.toLowerCase().contains(q.toLowerCase()); }

    boolean keywordMatch(JSONObject p, String q) {
        if (contains(p.getString("fullName"), q) || contains(p.getString("address"), q)
                || contains(p.getString("district"), q) || contains(p.getString("businessDistrict"), q)) return true;
        for (Object f : p.getJSONArray("functionalities")) if (contains((String) f, q) || contains(q, ((String) f).replace("场地", ""))) return true;
        return false;
    }

    /** Cities that have places, in seed order, with their districts -> business districts. */
    Map<String, LinkedHashSet<String>> districts(String city) {
        Map<String, LinkedHashSet<String>> m = new LinkedHashMap<>();
        for (JSONObject p : places.values()) {
            if (city != null && !city.equals(p.getString("city"))) continue;
            m.computeIfAbsent(p.getString("district"), k -> new LinkedHashSet<>()).add(p.getString("businessDistrict"));
        }
        return m;
    }

    // ---------------------------------------------------------------- filter tree

    static JSONObject node(String name, String nodeType, String groupType, String mode, String... kvs) {
        JSONObject n = new JSONObject(true);
        n.put("displayName", name);
        n.put("nodeType", nodeType);
        n.put("groupType", groupType);
        n.put("selectionMode", mode);
        JSONArray k = new JSONArray();
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            JSONObject kv = new JSONObject(true);
            kv.put("key", kvs[i]);
            kv.put("value", kvs[i + 1]);
            k.add(kv);
        }
        n.put("kvs", k);
        n.put("selected", false);
        n.put("lastClickOk", false);
        n.put("subNodes", new JSONArray());
        return n;
    }

    static JSONObject add(JSONObject parent, JSONObject child) {
        parent.getJSONArray("subNodes").add(child);
        return child;
    }

    static JSONObject any(String groupType, String mode) {
        JSONObject n = node("不限", "LEAF", groupType, mode);
        n.put("selected", true);
        return n;
    }

    /** The filter settings of a city, made from its places and the seed's ranges and sort options. */
    JSONObject filterSettings(String city) {
        JSONObject root = node("全部", "NONTERMINAL", "ROOT", "SINGLE");
        JSONObject near = add(root, node("附近", "NONTERMINAL", "SEARCH", "SINGLE"));
        add(near, any("SEARCH", "SINGLE"));
        for (int m : new int[]{1000, 3000, 5000, 10000})
            add(near, node(m / 1000 + "千米", "LEAF", "SEARCH", "SINGLE", "searchType", "lbs", "distance", String.valueOf(m)));
        Map<String, LinkedHashSet<String>> ds = districts(city);
        JSONObject dist = add(root, node("行政区", "NONTERMINAL", "SEARCH", "SINGLE"));
        add(dist, any("SEARCH", "SINGLE"));
        for (String d : ds.keySet()) add(dist, node(d, "LEAF", "SEARCH", "SINGLE", "district", d));
        JSONObject biz = add(root, node("商圈", "NONTERMINAL", "SEARCH", "SINGLE"));
        for (Map.Entry<String, LinkedHashSet<String>> e : ds.entrySet()) {
            JSONObject dn = add(biz, node(e.getKey(), "NONTERMINAL", "SEARCH", "SINGLE"));
            add(dn, any("SEARCH", "SINGLE"));
            for (String b : e.getValue())
                add(dn, node(b, "LEAF", "SEARCH", "SINGLE", "businessDistrict", b, "district", e.getKey()));
        }
        if (ds.isEmpty()) add(biz, any("SEARCH", "SINGLE"));
        JSONObject people = add(root, node("人数", "NONTERMINAL", "FILTER", "SINGLE"));
        add(people, any("FILTER", "SINGLE"));
        for (Object r : seed.getJSONArray("headcountRanges")) {
            JSONArray t = (JSONArray) r;
            add(people, t.getIntValue(1) > 0
                    ? node(t.getString(2), "LEAF", "FILTER", "SINGLE", "headcountLower", t.getString(0), "headcountUpper", t.getString(1))
                    : node(t.getString(2), "LEAF", "FILTER", "SINGLE", "headcountLower", t.getString(0)));
        }
        JSONObject func = add(root, node("场地类型", "NONTERMINAL", "FILTER", "MULTIPLE"));
        add(func, any("FILTER", "MULTIPLE"));
        for (Object f : seed.getJSONArray("functionTypes")) {
            String v = ((JSONObject) f).getString("value");
            add(func, node(v, "LEAF", "FILTER", "MULTIPLE", "functionalities", v));
        }
        JSONObject fac = add(root, node("设施", "NONTERMINAL", "FILTER", "MULTIPLE"));
        add(fac, any("FILTER", "MULTIPLE"));
        for (Object f : seed.getJSONArray("facilities")) {
            String v = ((JSONObject) f).getString("value");
            add(fac, node(v, "LEAF", "FILTER", "MULTIPLE", "facilities", v));
        }
        JSONObject promo = add(root, node("优惠", "NONTERMINAL", "FILTER", "MULTIPLE"));
        add(promo, any("FILTER", "MULTIPLE"));
        add(promo, node("返现", "LEAF", "FILTER", "MULTIPLE", "orderTypes", "CASHBACK"));
        JSONObject sort = add(root, node("排序", "NONTERMINAL", "ORDER", "SINGLE"));
        JSONObject sortBy = add(sort, node("排序方式", "NONTERMINAL", "ORDER", "SINGLE"));
        add(sortBy, any("ORDER", "SINGLE"));
        for (Object s : seed.getJSONArray("sortOptions")) {
            JSONArray t = (JSONArray) s;
            add(sortBy, node(t.getString(0), "LEAF", "ORDER", "SINGLE", "orderByField", t.getString(1), "orderByDirection", t.getString(2)));
        }
        return root;
    }

    // --------------------------------------------------------- prices, cash back

    /** The price of a booking of a rate plan: the deposit, or the price times the units booked. */
    static double price(JSONObject rp, long durationHours, int headcount) {
        if ("DEPOSIT".equals(rp.getString("orderSubtype"))) return rp.getDoubleValue("depositPrice");
        int unit = rp.getIntValue("priceUnit");
        long units = unit == 0 ? headcount : Math.max(1, (durationHours + unit - 1) / unit);
        return round(rp.getDoubleValue("ourPrice") * units);
    }

    /** The cash back of an amount paid at a place, by the seed's tiers and cap (0 if the place gives none). */
    double cashback(JSONObject place, double amount) {
        JSONObject rule = seed.getJSONObject("cashback");
        if (place == null || !place.getJSONArray("orderTypes").contains(rule.getString("orderType")) || amount <= 0) return 0;
        double rate = 0;
        for (Object t : rule.getJSONArray("tiers")) {
            JSONArray tier = (JSONArray) t;
            if (amount >= tier.getDoubleValue(0)) rate = tier.getDoubleValue(1);
        }
        return round(Math.min(rule.getDoubleValue("max"), amount * rate));
    }
}
