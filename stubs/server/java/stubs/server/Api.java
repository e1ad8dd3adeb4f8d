/*
 * Answers each call of the app from data.json and from state kept only in this object's memory, so
 * a restart loses every user, captcha, booking, purchase, coupon and upload. call handles one
 * request at a time and turns a Refusal into its code and any other runtime failure into code 2.
 * No outside service is reached: captchas are printed rather than sent, bookings and purchases
 * become paid and records get a diagnosis only through control, and Qiniu-style uploads are
 * checked and kept here.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The calls of the app's server stand-in (see {@link Server}): read-only data from data.json, state
 * in memory (users, captchas, follows, patients, medical records, orders and purchases, wallets,
 * coupons, uploads). Every answer is {"code": c, ...} with a code of the app's CommonEnum.
 */
final class Api {

    private static final int SUCCESS = 0, ARGS_ERROR = 3, ORDER_NOTEXISTS = 1001, SCHEDULE_NOTEXISTS = 1002,
            COUPON_NOTEXISTS = 1003, COUPON_USED = 1004, COUPON_EXPIRES = 1005, ORDER_OVERDUE = 1009,
            DOCTOR_NOTEXISTS = 2001, USER_NOT_FOUND = 2002, PHONE_EXISTS = 3001, PASSWORD_WRONG = 3004;
    /** An unpaid booking holds its slot this long. */
    private static final long PAY_TIME = 15 * 60 * 1000L;
    private static final long CAPTCHA_TIME = 10 * 60 * 1000L;
    /** The video room opens this long before the booked slot. */
    private static final long ENTRY_EARLY = 15 * 60 * 1000L;
    private static final int PAGE_SIZE = 10, PLAN_DAYS = 14;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] SEARCH_KEYS = { "id", "realName", "favicon", "jobtitle", "hospital", "departmentName",
            "price", "stock", "goodsId" };
    private static final String[] DOCTOR_KEYS = { "id", "realName", "departments", "jobtitle", "hospital", "icon",
            "skilled", "price", "stock", "goodsId", "concernCount", "manTime", "duration", "introduce", "media" };
    private static final String[] FOOTMARK_KEYS = { "id", "icon", "realName", "jobtitle", "hospital" };

    /** An answer with another code than SUCCESS. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class User {
        String id, phone, password, qr;
        BigDecimal balance = BigDecimal.ZERO;
        final List<JSONObject> records = new ArrayList<JSONObject>(), coupons = new ArrayList<JSONObject>();
        final Set<String> follows = new LinkedHashSet<String>();
    }

    /** A booking (doctorId set) or a purchase of goods (a doctor's card or a recharge). */
    private static final class Order {
        String id, userId, goodsId, doctorId, recordId, mic;
        LocalDateTime start, end;
        long created;
        boolean paid, cancelled, delivered;
        BigDecimal amount;
    }

    private static final class Record {
        String id, patientId, complain = "";
        int result;
        Long next;
        long updateTime;
        List<String> urls = new ArrayList<String>();
    }

    private final JSONObject data;
    private final Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>(),
            hospitals = new HashMap<String, JSONObject>(), departments = new HashMap<String, JSONObject>(),
            diseases = new HashMap<String, JSONObject>(), goods = new LinkedHashMap<String, JSONObject>(),
            media = new HashMap<String, JSONObject>();
    private final Map<String, String> departmentParent = new HashMap<String, String>(),
            diseaseParent = new HashMap<String, String>();

    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[20];
    private int nextId = 10000;
    private final Map<String, User> users = new HashMap<String, User>();
    /** phone → {captcha, sent millis} */
    private final Map<String, String[]> captchas = new HashMap<String, String[]>();
    private final Map<String, JSONObject> patients = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> patientOwner = new HashMap<String, String>();
    private final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();
    private final Set<String> activatedCoupons = new HashSet<String>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>(), plusSigns = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The server's address as the current request named it, for the links in answers. */
    private String base;

    Api(InputStream dataJson) {
        try {
            data = JSON.parseObject(new String(Server.readAll(dataJson), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        index(data.getJSONArray("departments"), departments, departmentParent, "child");
        index(data.getJSONArray("diseases"), diseases, diseaseParent, "child");
        for (JSONObject d : list(data, "doctors")) {
            doctors.put(d.getString("id"), d);
            for (JSONObject m : list(d, "media")) {
                media.put(m.getString("id"), m);
            }
        }
        for (JSONObject h : list(data, "hospitals")) {
            hospitals.put(h.getString("id"), h);
        }
        for (JSONObject g : list(data, "goods")) {
            goods.put(g.getString("id"), g);
        }
        // The signing key is new random bytes in every process, so upload tokens and video
        // signatures issued before a restart no longer verify, unlike Qiniu, whose tokens are
        // signed with the account's fixed secret key.
        random.nextBytes(secret);
    }

    private static void index(JSONArray tree, Map<String, JSONObject> into, Map<String, String> parents, String children) {
        for (int i = 0; i < tree.size(); i++) {
            JSONObject item = tree.getJSONObject(i);
            into.put(item.getString("id"), item);
            for (JSONObject child : list(item, children)) {
                into.put(child.getString("id"), child);
                parents.put(child.getString("id"), item.getString("id"));
            }
        }
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = o.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The JSON answer of the call at /vellalia/api/&lt;path&gt;.ap, or null for an unknown path. */
    synchronized String call(String path, Map<String, String> p, String base) {
        this.base = base;
        JSONObject answer = new JSONObject(true);
        answer.put("code", SUCCESS);
        try {
            if (!answer(path, p, answer)) {
                return null;
            }
        } catch (Refusal refusal) {
            answer.clear();
            answer.put("code", refusal.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.clear();
            answer.put("code", 2);
        }
        return JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
    }

    private boolean answer(String path, Map<String, String> p, JSONObject a) {
        switch (path) {
        // ---------------------------------------------------------------- start and search
        case "config/getConfig": {
            JSONArray list = new JSONArray();
            for (JSONObject c : list(data, "config")) {
                list.add(obj("id", c.get("id"), "attr", c.get("attr"), "val", link(c.getString("val")), "version", c.get("version"),
                        "status", c.get("status")));
            }
            a.put("list", list);
            return true;
        }
        case "aggregator/index": {
            JSONArray banners = new JSONArray();
            for (JSONObject b : list(data, "banners")) {
                banners.add(obj("name", b.get("name"), "url", link(b.getString("url")), "link", link(b.getString("link"))));
            }
            JSONArray cards = new JSONArray();
            for (JSONObject d : list(data, "departments")) {
                for (JSONObject dep : withChildren(d)) {
                    if (dep.containsKey("icon")) {
                        String parent = departmentParent.get(dep.getString("id"));
                        cards.add(obj("id", dep.get("id"), "pid", parent == null ? "0" : parent, "name", dep.get("name"),
                                "alias", dep.get("alias"), "translation", dep.get("translation"), "iocUrl", link(dep.getString("icon"))));
                    }
                }
            }
            a.put("banner", banners);
            a.put("departments", cards);
            return true;
        }
        case "aggregator/list": {
            JSONArray terms = new JSONArray();
            for (JSONObject d : list(data, "departments")) {
                JSONArray child = new JSONArray();
                for (JSONObject c : list(d, "child")) {
                    child.add(obj("id", c.get("id"), "alias", c.get("alias")));
                }
                terms.add(obj("id", d.get("id"), "alias", d.get("alias"), "child", child));
            }
            a.put("city", data.get("cities"));
            a.put("department", terms);
            return true;
        }
        case "aggregator/disease": {
            JSONArray list = new JSONArray();
            for (JSONObject d : list(data, "diseases")) {
                JSONArray child = new JSONArray();
                for (JSONObject c : list(d, "child")) {
                    child.add(obj("disease_id", c.get("id"), "disease_name", c.get("name"), "disease_pinyin", c.get("pinyin")));
                }
                list.add(obj("disease_id", d.get("id"), "disease_name", d.get("name"), "disease_child", child));
            }
            a.put("disease", list);
            return true;
        }
        case "aggregator/hospital": {
            String location = p.get("location");
            JSONArray list = new JSONArray();
            for (JSONObject h : list(data, "hospitals")) {
                if (location == null || location.equals(h.getString("city"))) {
                    list.add(obj("hospital_id", h.get("id"), "hospital_name", h.get("name"), "hospital_pinyin", h.get("pinyin")));
                }
            }
            a.put("hopital", list);
            a.put("city", data.get("cities"));
            return true;
        }
        case "search/find": {
            int index = number(p.containsKey("index") ? p.get("index") : "1");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject d : doctors.values()) {
                if (matches(d, p)) {
                    found.add(doctor(d, SEARCH_KEYS));
                }
            }
            final String reverse = p.get("reverse");
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    if ("true".equals(reverse) || "false".equals(reverse)) {
                        int byPrice = x.getBigDecimal("price").compareTo(y.getBigDecimal("price"));
                        return "true".equals(reverse) ? -byPrice : byPrice;
                    }
                    // 智能排序: bookable doctors first, then the most followed
                    int byStock = Boolean.compare(y.getIntValue("stock") > 0, x.getIntValue("stock") > 0);
                    return byStock != 0 ? byStock
                            : Integer.compare(doctors.get(y.getString("id")).getIntValue("fans"), doctors.get(x.getString("id")).getIntValue("fans"));
                }
            });
            int from = Math.min(found.size(), Math.max(0, (index - 1) * PAGE_SIZE));
            a.put("page", obj("result", new JSONArray(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)))),
                    "totalPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
            return true;
        }
        case "aggregator/detail": {
            JSONObject doctor = doctor(doctorOrRefuse(need(p, "docId"), DOCTOR_NOTEXISTS), DOCTOR_KEYS);
            User user = p.get("userId") == null ? null : users.get(p.get("userId"));
            if (user != null) {
                doctor.put("userPoke", obj("flag", user.follows.contains(doctor.getString("id")) ? 0 : 1));
            }
            a.put("doctor", doctor);
            return true;
        }
        case "aggregator/footmark": {
            JSONArray list = new JSONArray();
            for (String id : need(p, "ids").split(",")) {
                if (doctors.containsKey(id.trim())) {
                    list.add(doctor(doctors.get(id.trim()), FOOTMARK_KEYS));
                }
            }
            a.put("footmark", list);
            return true;
        }
        case "aggregator/poke": {
            User user = user(p);
            String docId = doctorOrRefuse(need(p, "docId"), DOCTOR_NOTEXISTS).getString("id");
            if ("true".equals(need(p, "flag"))) {
                user.follows.add(docId);
            } else {
                user.follows.remove(docId);
            }
            return true;
        }
        case "aggregator/click": {
            String id = need(p, "id");
            if (!media.containsKey(id)) {
                throw new Refusal(ARGS_ERROR);
            }
            clicks.put(id, clicks.containsKey(id) ? clicks.get(id) + 1 : 1);
            return true;
        }
        case "aggregator/pluSign": {
            User user = user(p);
            String docId = doctorOrRefuse(need(p, "docId"), DOCTOR_NOTEXISTS).getString("id");
            LocalDate expect = day(need(p, "expect"));
            if (expect.isBefore(now().toLocalDate())) {
                throw new Refusal(ARGS_ERROR);
            }
            plusSigns.add(obj("userId", user.id, "docId", docId, "expect", expect.format(DAY), "mark", p.get("mark")));
            return true;
        }
        case "aggregator/getQiNiuToken": {
            user(p);
            String policy = Base64.getUrlEncoder().encodeToString(JSON.toJSONString(
                    obj("scope", "vellalia", "deadline", nowMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
            a.put("token", "vellalia:" + sign(policy) + ":" + policy);
            return true;
        }
        // ---------------------------------------------------------------- account
        case "login/isPhoneUsed":
            if (byPhone(phone(p)) != null) {
                throw new Refusal(PHONE_EXISTS);
            }
            return true;
        case "login/sendSMSCaptcha": {
            String phone = phone(p);
            String captcha = String.format("%06d", random.nextInt(1000000));
            captchas.put(phone, new String[] { captcha, String.valueOf(nowMillis()) });
            // The captcha is printed to standard output rather than sent by SMS;
            // control("lastCaptcha") reads it back for the caller that needs it.
            System.out.println("[SMS to " + phone + "] 您的验证码是 " + captcha + "，10分钟内有效。");
            return true;
        }
        case "login/regist": {
            String phone = phone(p);
            String password = password(p);
            if (byPhone(phone) != null) {
                throw new Refusal(PHONE_EXISTS);
            }
            captcha(phone, p);
            User user = new User();
            user.id = id();
            user.phone = phone;
            user.password = password;
            user.qr = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            users.put(user.id, user);
            a.putAll(obj("id", user.id, "phone", user.phone));
            return true;
        }
        case "login/login": {
            User user = byPhone(need(p, "phone"));
            if (user == null) {
                throw new Refusal(USER_NOT_FOUND);
            }
            if (!user.password.equals(need(p, "password"))) {
                throw new Refusal(PASSWORD_WRONG);
            }
            a.putAll(obj("id", user.id, "phone", user.phone));
            return true;
        }
        case "login/resetpwd": {
            String phone = phone(p);
            String password = password(p);
            captcha(phone, p);
            User user = byPhone(phone);
            if (user == null) {
                throw new Refusal(USER_NOT_FOUND);
            }
            user.password = password;
            a.putAll(obj("id", user.id, "phone", user.phone));
            return true;
        }
        // ---------------------------------------------------------------- user centre
        case "center/feedback":
            feedback.add(obj("userId", p.get("userId"), "phone", need(p, "phone"), "content", need(p, "content")));
            return true;
        case "center/findMyPoke": {
            JSONArray list = new JSONArray();
            for (String id : user(p).follows) {
                list.add(doctor(doctors.get(id), DOCTOR_KEYS));
            }
            a.put("list", list);
            return true;
        }
        case "center/myOrder": {
            User user = user(p);
            JSONArray current = new JSONArray(), history = new JSONArray();
            for (Order o : orders.values()) {
                if (o.doctorId != null && o.userId.equals(user.id)) {
                    JSONObject row = booking(o);
                    (row.getIntValue("order_status") == 0 ? current : history).add(row);
                }
            }
            a.put("my_order", current);
            a.put("order_history", history);
            return true;
        }
        case "center/centerInfo": {
            User user = user(p);
            int count = 0;
            for (JSONObject c : user.coupons) {
                count += c.getIntValue("amount") > 0 && c.getLongValue("endTime") > nowMillis() ? 1 : 0;
            }
            a.put("balance", user.balance);
            a.put("count", count);
            return true;
        }
        case "center/myWallet": {
            User user = user(p);
            List<JSONObject> newestFirst = new ArrayList<JSONObject>(user.records);
            Collections.reverse(newestFirst);
            a.put("records", newestFirst);
            a.put("balance", user.balance);
            for (JSONObject g : goods.values()) {
                if ("recharge".equals(g.getString("kind"))) {
                    a.put("goods_id", g.getString("id"));
                }
            }
            return true;
        }
        case "center/getQrCode":
            a.put("qrcode", link("/cdn/img/qrcode-" + user(p).qr + "_500x500_212121.png"));
            return true;
        case "center/listDoctorGoods":
            // the caller reads USER_NOT_FOUND here as 医生不存在
            a.put("goods", cards(doctorOrRefuse(need(p, "docId"), USER_NOT_FOUND)));
            return true;
        case "center/scan": {
            user(p);
            String code = need(p, "qrCode");
            String docId = code.substring(Math.max(code.lastIndexOf('/'), code.lastIndexOf('=')) + 1);
            a.put("goods", cards(doctorOrRefuse(docId, DOCTOR_NOTEXISTS)));
            return true;
        }
        case "center/myCaseHistory": {
            a.put("patient", patientsOf(user(p)));
            return true;
        }
        case "center/myCase": {
            String patientId = need(p, "patientId");
            if (!patients.containsKey(patientId)) {
                throw new Refusal(ARGS_ERROR);
            }
            List<Record> list = new ArrayList<Record>();
            for (Record r : records.values()) {
                if (patientId.equals(r.patientId) && !r.complain.isEmpty()) {
                    list.add(r);
                }
            }
            Collections.sort(list, new Comparator<Record>() {
                @Override
                public int compare(Record x, Record y) {
                    return Long.compare(y.updateTime, x.updateTime);
                }
            });
            JSONArray rows = new JSONArray();
            for (Record r : list) {
                rows.add(obj("record", record(r)));
            }
            a.put("case_history", obj("records", rows));
            return true;
        }
        case "center/myMedicalRecord": {
            Record r = records.get(need(p, "medicalRecordId"));
            if (r == null) {
                throw new Refusal(ARGS_ERROR);
            }
            JSONArray images = new JSONArray();
            for (String url : r.urls) {
                images.add(obj("url", url));
            }
            a.put("medical_record", record(r));
            a.put("medicalResult", images);
            return true;
        }
        case "center/changeMedical": {
            User user = user(p);
            String patientId = need(p, "patientId");
            if (!user.id.equals(patientOwner.get(patientId))) {
                throw new Refusal(ARGS_ERROR);
            }
            String complain = need(p, "complain");
            Record r;
            if (p.get("medicalRecordId") != null) {
                r = records.get(p.get("medicalRecordId"));
                if (r == null || !patientId.equals(r.patientId)) {
                    throw new Refusal(ARGS_ERROR);
                }
            } else {
                r = newRecord(patientId);
            }
            describe(r, complain, p.get("urls"));
            return true;
        }
        case "center/changePatient": {
            User user = user(p);
            String patientId = p.get("patientId");
            if (patientId != null && !user.id.equals(patientOwner.get(patientId))) {
                throw new Refusal(ARGS_ERROR);
            }
            patient(user, patientId, p);
            return true;
        }
        case "center/delPatient": {
            String patientId = need(p, "patientId");
            if (patients.remove(patientId) == null) {
                throw new Refusal(ARGS_ERROR);
            }
            patientOwner.remove(patientId);
            return true;
        }
        // ---------------------------------------------------------------- booking
        case "plan/plan": {
            JSONObject d = doctorOrRefuse(need(p, "docId"), DOCTOR_NOTEXISTS);
            JSONArray plan = new JSONArray();
            JSONObject day = null;
            for (LocalDateTime start : slots(d)) {
                if (day == null || !day.getString("day").equals(start.format(DAY))) {
                    day = obj("day", start.format(DAY), "segments", new JSONArray());
                    plan.add(day);
                }
                day.getJSONArray("segments").add(obj("start_time", start.format(MINUTE),
                        "end_time", start.plusMinutes(d.getIntValue("duration")).format(MINUTE),
                        "status", taken(d.getString("id"), start, null) ? 1 : 0));
            }
            a.put("plan", plan);
            return true;
        }
        case "order/pre": {
            User user = user(p);
            JSONArray list = new JSONArray();
            for (Order o : orders.values()) {
                if (o.doctorId != null && o.userId.equals(user.id) && !o.paid && status(o) == 0) {
                    list.add(obj("id", o.id));
                }
            }
            a.put("orders", list);
            return true;
        }
        case "order/cancel":
            booking(p).cancelled = true;
            return true;
        case "order/start": {
            User user = user(p);
            visitGoods(need(p, "goodsId"));
            a.put("list", patientsOf(user));
            return true;
        }
        case "order/firstStep": {
            User user = user(p);
            JSONObject g = visitGoods(need(p, "goodsId"));
            JSONObject d = doctors.get(g.getString("doctor"));
            LocalDateTime start = minute(need(p, "startTime"));
            Order order = p.get("orderId") == null ? null : orders.get(p.get("orderId"));
            if (order != null && (!user.id.equals(order.userId) || order.doctorId == null || order.paid || status(order) != 0)) {
                order = null; // not a booking of this user's that is still to pay: book anew
            }
            if (!slots(d).contains(start) || !start.isAfter(now()) || !minute(need(p, "endTime")).equals(
                    start.plusMinutes(d.getIntValue("duration"))) || taken(d.getString("id"), start, order)) {
                throw new Refusal(SCHEDULE_NOTEXISTS);
            }
            String patientId = p.get("patientId");
            if (patientId == null || !user.id.equals(patientOwner.get(patientId))) {
                patientId = patient(user, null, p).getString("id");
            }
            if (order == null) {
                order = new Order();
                order.id = id();
                order.userId = user.id;
                order.recordId = newRecord(patientId).id;
                orders.put(order.id, order);
            }
            order.goodsId = g.getString("id");
            order.doctorId = d.getString("id");
            records.get(order.recordId).patientId = patientId;
            order.start = start;
            order.end = start.plusMinutes(d.getIntValue("duration"));
            order.created = nowMillis();
            a.put("orderId", order.id);
            return true;
        }
        case "order/fourthStep": {
            Order order = booking(p);
            describe(records.get(order.recordId), need(p, "complain"), p.get("urls"));
            return true;
        }
        case "order/buy": {
            User user = user(p);
            JSONObject g = goods.get(need(p, "goodsId"));
            if (g == null || "visit".equals(g.getString("kind"))) {
                throw new Refusal(ARGS_ERROR);
            }
            BigDecimal amount = null;
            if ("recharge".equals(g.getString("kind"))) {
                amount = money(need(p, "amount"));
            }
            Order purchase = null;
            for (Order o : orders.values()) {
                if (o.doctorId == null && o.userId.equals(user.id) && o.goodsId.equals(g.getString("id"))
                        && !o.delivered && (amount == null || amount.compareTo(o.amount) == 0)) {
                    purchase = o;
                }
            }
            if (purchase == null) {
                purchase = new Order();
                purchase.id = id();
                purchase.userId = user.id;
                purchase.goodsId = g.getString("id");
                purchase.amount = amount;
                purchase.created = nowMillis();
                orders.put(purchase.id, purchase);
            }
            purchase.delivered = purchase.paid;
            a.put("order_pay", purchase.paid ? 1 : 0);
            return true;
        }
        case "alipay/pay":
        // Neither call reaches Alipay or WeChat Pay or returns anything to pay with: the answer
        // only tells whether the booking is already paid, which control("markPaid") sets. An
        // unpaid booking that is cancelled, past its pay time or over gives ORDER_OVERDUE.
        case "wx/pay": {
            Order order = orders.get(need(p, "orderId"));
            if (order == null || order.doctorId == null || !order.userId.equals(need(p, "userId"))) {
                throw new Refusal(ORDER_NOTEXISTS);
            }
            if (!order.paid && status(order) != 0) {
                throw new Refusal(ORDER_OVERDUE);
            }
            a.put("order_pay", order.paid ? 1 : 0);
            return true;
        }
        case "coupon/getCoupon": {
            List<JSONObject> newestFirst = new ArrayList<JSONObject>(user(p).coupons);
            Collections.reverse(newestFirst);
            a.put("list", newestFirst);
            return true;
        }
        case "coupon/activateCoupon": {
            User user = user(p);
            String code = need(p, "code");
            JSONObject coupon = null;
            for (JSONObject c : list(data, "coupons")) {
                coupon = c.getString("code").equalsIgnoreCase(code) ? c : coupon;
            }
            if (coupon == null) {
                throw new Refusal(COUPON_NOTEXISTS);
            }
            if (activatedCoupons.contains(coupon.getString("code"))) {
                throw new Refusal(COUPON_USED);
            }
            if (coupon.getIntValue("validDays") <= 0) {
                throw new Refusal(COUPON_EXPIRES);
            }
            activatedCoupons.add(coupon.getString("code"));
            user.coupons.add(obj("code", coupon.get("code"), "name", null, "type", coupon.get("type"), "status", 0,
                    "amount", coupon.get("amount"), "used", 0, "deductible", coupon.get("deductible"), "credit", coupon.get("credit"),
                    "endTime", millis(now().toLocalDate().plusDays(coupon.getIntValue("validDays")).atStartOfDay())));
            return true;
        }
        // ---------------------------------------------------------------- video visit
        case "av/pepareAV": {
            User user = user(p);
            JSONArray list = new JSONArray();
            for (Order o : orders.values()) {
                if (o.doctorId != null && o.userId.equals(user.id) && entry(o)) {
                    list.add(videoParam(o));
                }
            }
            a.put("list", list);
            return true;
        }
        case "av/getAVParams": {
            Order order = booking(p);
            if (!order.userId.equals(user(p).id)) {
                throw new Refusal(ORDER_NOTEXISTS);
            }
            if (entry(order)) {
                a.put("runtime_params", videoParam(order));
            }
            return true;
        }
        case "av/heartbeat": {
            Order order = booking(p);
            if (!order.userId.equals(user(p).id)) {
                throw new Refusal(ORDER_NOTEXISTS);
            }
            order.mic = p.get("mic");
            LocalDateTime now = now();
            a.put("echo", now.isBefore(order.end) && !order.cancelled
                    ? obj("action", "messag_reset_action", "timer", Math.max(0, millis(now) - millis(order.start)) / 1000)
                    : obj("action", "message_stop_action", "timer", 0));
            return true;
        }
        default:
            return false;
        }
    }

    // -------------------------------------------------------------------- the Qiniu form upload and /cdn/

    /** The Qiniu form upload (multipart key, token, file, crc32): {HTTP status, JSON answer}. */
    synchronized Object[] upload(Map<String, byte[]> parts) {
        String token = text(parts.get("token"));
        byte[] file = parts.get("file");
        String[] t = token == null ? new String[0] : token.split(":");
        // Only the signature and the deadline are checked: the policy's scope is not compared with
        // a bucket or with the key, which Qiniu does before it accepts a file.
        if (file == null || t.length != 3 || !t[1].equals(sign(t[2]))) {
            return new Object[] { 401, "{\"error\":\"bad token\"}" };
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < nowMillis() / 1000) {
            return new Object[] { 401, "{\"error\":\"token out of date\"}" };
        }
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && !text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            return new Object[] { 406, "{\"error\":\"crc32 not match\"}" };
        }
        String hash = etag(file);
        String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
        files.put(key, file);
        return new Object[] { 200, JSON.toJSONString(obj("key", key, "hash", hash)) };
    }

    /** An uploaded file, or null. */
    synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** The HTML of a page of the data, or null. */
    String page(String name) {
        JSONObject page = data.getJSONObject("pages").getJSONObject(name);
        return page == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + page.getString("title") + "</title></head><body><h2>"
                + page.getString("title") + "</h2>" + page.getString("body") + "</body></html>";
    }

    // -------------------------------------------------------------------- test-only calls (Server)

    synchronized String control(String op, String a, String b) {
        if ("lastCaptcha".equals(op)) {
            return captchas.containsKey(a) ? captchas.get(a)[0] : null;
        }
        if ("mic".equals(op)) {
            return orders.containsKey(a) ? orders.get(a).mic : null;
        }
        if ("lastOrder".equals(op)) {
            String last = null;
            for (Order o : orders.values()) {
                last = o.userId.equals(a) ? o.id : last;
            }
            return last;
        }
        if ("markPaid".equals(op)) {
            // Confirms a payment in place of a payment provider. A booking is refused only while
            // it is unpaid and no longer current. A purchase is delivered once, on its first
            // marking, because deliver runs only while paid is still false.
            Order o = orders.get(a);
            if (o == null || o.doctorId != null && !o.paid && status(o) != 0) {
                return "false";
            }
            if (o.doctorId == null && !o.paid) {
                deliver(o);
            }
            o.paid = true;
            return "true";
        }
        if ("beginVisit".equals(op)) {
            Order o = orders.get(a);
            if (o == null || o.doctorId == null) {
                return "false";
            }
            // Moves the booking so that its slot began b seconds ago and lasts the doctor's
            // duration, so a visit is under way at once; e.g. b = 60 with a 30-minute duration
            // ends it 29 minutes from now.
            o.start = now().minusSeconds(Long.parseLong(b));
            o.end = o.start.plusMinutes(doctors.get(o.doctorId).getIntValue("duration"));
            return "true";
        }
        if ("diagnose".equals(op)) {
            Record r = records.get(a);
            if (r == null) {
                return "false";
            }
            // Records a verdict in place of a doctor: with a day b, result 1 and next at that
            // day's start; without one, result 2 and no next. The new updateTime sorts the record
            // first in center/myCase.
            r.result = b == null ? 2 : 1;
            r.next = b == null ? null : millis(day(b).atStartOfDay());
            r.updateTime = nowMillis();
            return "true";
        }
        throw new IllegalArgumentException(op);
    }

    /** A paid purchase takes effect: a recharge fills the wallet, a doctor's card becomes a coupon. */
    private void deliver(Order purchase) {
        User user = users.get(purchase.userId);
        JSONObject g = goods.get(purchase.goodsId);
        if (purchase.amount != null) {
            user.balance = user.balance.add(purchase.amount);
            user.records.add(obj("title", g.getString("name"), "date", now().format(MINUTE),
                    "price", purchase.amount, "flag", true));
        } else {
            user.coupons.add(obj("code", purchase.id, "name", doctors.get(g.getString("doctor")).getString("realName"),
                    "type", 1, "status", 0, "amount", g.get("amount"), "used", 0, "deductible", 0, "credit", 0,
                    "endTime", millis(now().toLocalDate().plusYears(1).atStartOfDay())));
        }
    }

    // -------------------------------------------------------------------- helpers

    private long nowMillis() {
        return System.currentTimeMillis();
    }

    private LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(nowMillis()), ZoneId.systemDefault());
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A link of the data (relative to the server) made absolute with the request's address. */
    private String link(String link) {
        return link != null && link.startsWith("/") ? base + link : link;
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(ARGS_ERROR);
        }
        return value.trim();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(ARGS_ERROR);
        }
    }

    private static BigDecimal money(String text) {
        try {
            BigDecimal money = new BigDecimal(text);
            if (money.signum() > 0 && money.scale() <= 2) {
                return money;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(ARGS_ERROR);
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            throw new Refusal(ARGS_ERROR);
        }
    }

    private static LocalDateTime minute(String text) {
        try {
            return LocalDateTime.parse(text, MINUTE);
        } catch (RuntimeException e) {
            throw new Refusal(ARGS_ERROR);
        }
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private User user(Map<String, String> p) {
        User user = users.get(need(p, "userId"));
        if (user == null) {
            throw new Refusal(USER_NOT_FOUND);
        }
        return user;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static String phone(Map<String, String> p) {
        String phone = need(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(ARGS_ERROR);
        }
        return phone;
    }

    private static String password(Map<String, String> p) {
        String password = need(p, "password");
        if (password.length() < 6 || password.length() > 16) {
            throw new Refusal(ARGS_ERROR);
        }
        return password;
    }

    /** Checks and uses up the captcha last sent to this phone: a wrong or old one is ARGS_ERROR. */
    private void captcha(String phone, Map<String, String> p) {
        String[] sent = captchas.get(phone);
        if (sent == null || nowMillis() - Long.parseLong(sent[1]) > CAPTCHA_TIME
                || !sent[0].equals(need(p, "captcha"))) {
            throw new Refusal(ARGS_ERROR);
        }
        captchas.remove(phone);
    }

    private JSONObject doctorOrRefuse(String id, int refusal) {
        JSONObject d = doctors.get(id);
        if (d == null) {
            throw new Refusal(refusal);
        }
        return d;
    }

    private static List<JSONObject> withChildren(JSONObject item) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        all.add(item);
        all.addAll(list(item, "child"));
        return all;
    }

    private JSONObject visitGoods(String goodsId) {
        JSONObject g = goods.get(goodsId);
        if (g == null || !"visit".equals(g.getString("kind"))) {
            throw new Refusal(ARGS_ERROR);
        }
        return g;
    }

    private JSONObject visitGoodsOf(String doctorId) {
        for (JSONObject g : goods.values()) {
            if ("visit".equals(g.getString("kind")) && doctorId.equals(g.getString("doctor"))) {
                return g;
            }
        }
        throw new IllegalStateException("no visit goods for doctor " + doctorId);
    }

    /** A doctor's cards, as ScanningGoods. */
    private JSONArray cards(JSONObject doctor) {
        JSONArray list = new JSONArray();
        for (JSONObject g : goods.values()) {
            if ("card".equals(g.getString("kind")) && doctor.getString("id").equals(g.getString("doctor"))) {
                list.add(obj("id", g.get("id"), "name", g.get("name"), "barginPrice", g.get("barginPrice"), "amount", g.get("amount")));
            }
        }
        return list;
    }

    /** The doctor with the given keys, all derived from the data and the state. */
    private JSONObject doctor(JSONObject d, String[] keys) {
        String id = d.getString("id");
        JSONObject g = visitGoodsOf(id);
        List<String> departmentNames = new ArrayList<String>();
        for (Object dep : d.getJSONArray("departments")) {
            departmentNames.add(departments.get(dep).getString("name"));
        }
        int stock = 0;
        for (LocalDateTime start : slots(d)) {
            stock += start.isAfter(now()) && !taken(id, start, null) ? 1 : 0;
        }
        // Followers and visits are the data's fixed counts plus this process's follows and paid
        // bookings; e.g. fans 120 in the data and two users following give concernCount 122.
        int fans = d.getIntValue("fans"), visits = d.getIntValue("visits");
        for (User user : users.values()) {
            fans += user.follows.contains(id) ? 1 : 0;
        }
        for (Order o : orders.values()) {
            visits += id.equals(o.doctorId) && o.paid ? 1 : 0;
        }
        JSONArray videos = new JSONArray();
        for (JSONObject m : list(d, "media")) {
            String mediaId = m.getString("id");
            videos.add(obj("id", mediaId, "type", m.get("type"), "name", m.get("name"), "firstFrame", link(m.getString("firstFrame")),
                    "url", link(m.getString("url")), "clicks", m.getIntValue("clicks") + (clicks.containsKey(mediaId) ? clicks.get(mediaId) : 0)));
        }
        Map<String, Object> all = new HashMap<String, Object>();
        all.put("id", id);
        all.put("realName", d.get("realName"));
        all.put("jobtitle", d.get("jobtitle"));
        all.put("hospital", hospitals.get(d.getString("hospital")).get("name"));
        all.put("icon", link(d.getString("icon")));
        all.put("favicon", link(d.getString("icon")));
        all.put("departments", String.join(",", departmentNames));
        all.put("departmentName", departmentNames.isEmpty() ? "" : departmentNames.get(0));
        all.put("skilled", d.get("skilled"));
        all.put("introduce", d.get("introduce"));
        all.put("price", g.getBigDecimal("price"));
        all.put("stock", stock);
        all.put("goodsId", g.getString("id"));
        all.put("concernCount", fans);
        all.put("manTime", visits);
        all.put("duration", d.getIntValue("duration"));
        all.put("media", videos);
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            out.put(key, all.get(key));
        }
        return out;
    }

    private boolean matches(JSONObject d, Map<String, String> p) {
        String keys = p.get("keys") == null ? "" : p.get("keys").trim();
        if (!keys.isEmpty()) {
            StringBuilder text = new StringBuilder(d.getString("realName")).append(d.getString("jobtitle"))
                    .append(hospitals.get(d.getString("hospital")).getString("name")).append(d.getString("skilled"));
            for (Object dep : d.getJSONArray("departments")) {
                text.append(departments.get(dep).getString("name")).append(departments.get(dep).getString("alias"));
            }
            for (Object disease : d.getJSONArray("diseases")) {
                text.append(diseases.get(disease).getString("name"));
            }
            for (String term : keys.split("\\s+")) {
                if (text.indexOf(term) < 0) {
                    return false;
                }
            }
        }
        return within(d.getJSONArray("departments"), p.get("department"), departmentParent)
                && (p.get("subdept") == null || d.getJSONArray("departments").contains(p.get("subdept")))
                && (p.get("location") == null || p.get("location").equals(hospitals.get(d.getString("hospital")).getString("city")))
                && (p.get("hospital") == null || p.get("hospital").equals(d.getString("hospital")))
                && within(d.getJSONArray("diseases"), p.get("disease"), diseaseParent);
    }

    /** Whether one of the ids is the wanted one or one of its children (no wanted id: true). */
    private static boolean within(JSONArray ids, String wanted, Map<String, String> parents) {
        if (wanted == null) {
            return true;
        }
        for (Object id : ids) {
            if (wanted.equals(id) || wanted.equals(parents.get(id))) {
                return true;
            }
        }
        return false;
    }

    /** The starts of a doctor's slots in the next PLAN_DAYS days, in order. */
    private List<LocalDateTime> slots(JSONObject d) {
        List<LocalDateTime> slots = new ArrayList<LocalDateTime>();
        JSONObject plan = d.getJSONObject("plan");
        for (int i = 0; plan != null && i < plan.getJSONArray("days").size(); i++) {
            int day = plan.getJSONArray("days").getIntValue(i);
            for (int j = 0; day < PLAN_DAYS && j < plan.getJSONArray("times").size(); j++) {
                // Plan days are offsets from today, so the data's schedule starts afresh every
                // day; e.g. days [0, 3] and times ["09:00"] give 09:00 today and 09:00 three days
                // on, and an offset of 14 or more gives no slot.
                slots.add(now().toLocalDate().plusDays(day).atTime(LocalTime.parse(plan.getJSONArray("times").getString(j))));
            }
        }
        return slots;
    }

    /** Whether a booking other than {@code except} holds the doctor's slot. */
    private boolean taken(String doctorId, LocalDateTime start, Order except) {
        for (Order o : orders.values()) {
            if (o != except && doctorId.equals(o.doctorId) && start.equals(o.start) && !o.cancelled && !overdue(o)) {
                return true;
            }
        }
        return false;
    }

    private boolean overdue(Order o) {
        return !o.paid && nowMillis() - o.created > PAY_TIME;
    }

    /** 0 current, 1 cancelled or not paid in time, 2 over. */
    private int status(Order o) {
        return o.cancelled || overdue(o) ? 1 : now().isBefore(o.end) ? 0 : 2;
    }

    /** Whether the video room of a booking is open. */
    private boolean entry(Order o) {
        return o.paid && status(o) == 0 && nowMillis() >= millis(o.start) - ENTRY_EARLY;
    }

    private Order booking(Map<String, String> p) {
        Order order = orders.get(need(p, "orderId"));
        if (order == null || order.doctorId == null) {
            throw new Refusal(ORDER_NOTEXISTS);
        }
        return order;
    }

    /** A booking as BookingList.Order. */
    private JSONObject booking(Order o) {
        JSONObject d = doctors.get(o.doctorId);
        JSONObject doctor = doctor(d, new String[] { "icon", "hospital", "departments" });
        return obj("order_id", o.id, "doctor_icon", doctor.get("icon"), "doctor_name", d.get("realName"),
                "date", o.start.format(DAY), "start_time", o.start.format(TIME), "end_time", o.end.format(TIME),
                "doctor_hospiital", doctor.get("hospital"), "doctor_deparment", doctor.get("departments"),
                "doctor_title", d.get("jobtitle"), "order_pay", o.paid ? 1 : 0, "entry", entry(o),
                "order_status", status(o), "medical_id", o.recordId);
    }

    private JSONObject videoParam(Order o) {
        String passport = "patient" + o.userId;
        String doctor = doctors.get(o.doctorId).getString("realName");
        // sign is this server's HMAC of the passport, not a user signature that Tencent's services
        // could verify.
        return obj("passport", passport, "sign", sign(passport), "av_room_id", o.id, "chat_room_id", "@TGS#" + o.id,
                "medical_record_id", o.recordId, "order_id", o.id,
                "attach", obj("title", doctor + "医生 视频问诊", "name", doctor, "start", o.start.format(MINUTE)));
    }

    private JSONArray patientsOf(User user) {
        JSONArray list = new JSONArray();
        for (JSONObject patient : patients.values()) {
            if (user.id.equals(patientOwner.get(patient.getString("id")))) {
                list.add(patient);
            }
        }
        return list;
    }

    /** Adds or (patientId set) updates a user's patient from the form's fields. */
    private JSONObject patient(User user, String patientId, Map<String, String> p) {
        JSONObject patient = patientId == null ? obj("id", id()) : patients.get(patientId);
        patient.put("realName", need(p, "name"));
        patient.put("gender", "1".equals(need(p, "sex")) ? "1" : "0");
        patient.put("birthday", day(need(p, "birth")).format(DAY));
        patient.put("height", number(need(p, "height")));
        patient.put("weight", number(need(p, "weight")));
        patient.put("phone", p.get("phone"));
        patient.put("allergies", p.get("allergies"));
        patient.put("updatedTime", nowMillis());
        patients.put(patient.getString("id"), patient);
        patientOwner.put(patient.getString("id"), user.id);
        return patient;
    }

    private Record newRecord(String patientId) {
        Record r = new Record();
        r.id = id();
        r.patientId = patientId;
        r.updateTime = nowMillis();
        records.put(r.id, r);
        return r;
    }

    /** The patient's own description and photos (comma-joined urls, none when absent). */
    private void describe(Record r, String complain, String urls) {
        r.complain = complain;
        r.urls = new ArrayList<String>();
        for (String url : urls == null ? new String[0] : urls.split(",")) {
            if (!url.trim().isEmpty()) {
                r.urls.add(url.trim());
            }
        }
        r.updateTime = nowMillis();
    }

    private static JSONObject record(Record r) {
        return obj("id", r.id, "patientId", r.patientId, "complain", r.complain, "result", r.result, "next", r.next,
                "updateTime", r.updateTime);
    }

    /** URL-safe Base64 HMAC-SHA1 with the server's secret (upload tokens, video signatures). */
    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag of a file: SHA-1 of the file, or of its 4 MiB blocks' SHA-1s. */
    private static String etag(byte[] file) {
        try {
            int block = 4 << 20;
            byte[] sha;
            byte prefix;
            if (file.length <= block) {
                sha = MessageDigest.getInstance("SHA-1").digest(file);
                prefix = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int at = 0; at < file.length; at += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(file, at, Math.min(block, file.length - at));
                    all.update(one.digest());
                }
                sha = all.digest();
                prefix = (byte) 0x96;
            }
            byte[] tag = new byte[sha.length + 1];
            tag[0] = prefix;
            System.arraycopy(sha, 0, tag, 1, sha.length);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
