/*
 * Stand-in for the app's own backend (all the *.example hosts): users, sign-in state, plans,
 * trials and the exchange account. Users live in memory and are created by sign-up. The payment
 * gateway is a billing service and takes no payment here: no request makes a user paid.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend implements HttpHandler {

    static final String[] USER_FIELDS = {"user_id", "mobile_number", "email_address", "first_name", "last_name",
            "login_type", "social_id", "payment_status"};
    static final long TRIAL_DAYS = 7;

    /** Users by user_id; besides USER_FIELDS each holds password, imei (while signed in), plan_id, payment_date. */
    public static final Map<String, JSONObject> users = new LinkedHashMap<>();

    private final JSONObject data;

    Backend() throws Exception {
        data = StandIns.data("backend.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            synchronized (users) {
                route(exchange, exchange.getRequestURI().getPath(), StandIns.params(exchange));
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/api/payment-gateway/")) {
            StandIns.send(exchange, 200, "text/html", "<html><body><h1>Payment gateway</h1>"
                    + "<p>This stand-in takes no payment; the plan stays unpaid.</p></body></html>");
            return;
        }
        JSONObject reply = new JSONObject();
        JSONObject user = users.get(p.get("user_id"));
        if (path.equals("/api/user/login")) {
            user = find(p.get("login_id"), p.get("login_id"));
            if (user == null) {
                reply.put("success", "0").put("error", "Email Address  OR Mobile Number is incorrect");
            } else if (!user.getString("password").equals(p.get("password"))) {
                reply.put("success", "0").put("error", "Password is incorrect");
            } else if (signIn(user, p.get("imei_number"))) {
                reply.put("success", "1").put("login_status", "no").put("user_check", view(user));
            } else {
                reply.put("success", "1").put("login_status", "yes");
            }
        } else if (path.equals("/api/user/register")) {
            String loginType = p.get("login_type");
            if (!"email".equals(loginType) && !isEmpty(p.get("social_id"))) {
                user = findSocial(loginType, p.get("social_id"));
            }
            if (user == null) {
                if (find(p.get("login_id"), p.get("mobile_number")) != null) {
                    reply.put("success", "0").put("error", "Email Address OR Mobile Number already exists");
                    StandIns.json(exchange, reply);
                    return;
                }
                user = new JSONObject().put("user_id", String.valueOf(users.size() + 1))
                        .put("mobile_number", p.get("mobile_number")).put("email_address", p.get("login_id"))
                        .put("first_name", p.get("fName")).put("last_name", p.get("lName"))
                        .put("login_type", loginType).put("social_id", p.get("social_id"))
                        .put("password", p.get("password")).put("payment_status", "free");
                users.put(user.getString("user_id"), user);
            }
            boolean signedIn = signIn(user, p.get("imei_number"));
            reply.put("success", "1").put("user_array", view(user).put("login_status", signedIn ? "0" : "1"));
        } else if (path.equals("/api/user/logout")) {
            if (user != null) {
                user.remove("imei");
            }
            reply.put("success", user == null ? "0" : "1");
        } else if (path.equals("/api/signup/Check/login_id")) {
            reply.put("success", find(p.get("login_id"), null) == null ? "1" : "0");
        } else if (path.equals("/api/mobile-number/Check/login_id")) {
            reply.put("success", find(null, p.get("mobile_number")) == null ? "1" : "0");
        } else if (path.startsWith("/api/get/all/plans/")) {
            reply.put("success", "1").put("user_plan", data.getJSONArray("plans"));
        } else if (path.equals("/api/get/update/paymentInfo")) {
            // Only the free trial is taken here, once; paid plans go through the payment gateway.
            if (user == null || !"1".equals(p.get("plan_id"))) {
                reply.put("success", "0").put("msg", "Plan not available here");
            } else if (user.has("plan_id")) {
                reply.put("success", "0").put("msg", "Free trial already taken");
            } else {
                user.put("payment_status", "trial").put("plan_id", "1")
                        .put("payment_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                reply.put("success", "1");
            }
        } else if (path.equals("/api/user/userinfo")) {
            if (user == null) {
                reply.put("success", "0");
            } else {
                reply.put("success", "1").put("user_array", view(user).put("login_status", user.has("imei") ? "1" : "0"));
            }
        } else if (path.startsWith("/api/user_plan/")) {
            user = users.get(path.substring("/api/user_plan/".length()));
            if (user == null) {
                reply.put("success", "0");
            } else if (!user.has("plan_id")) {
                reply.put("success", "1").put("user_plan", JSONObject.NULL);
            } else {
                reply.put("success", "1").put("user_plan", new JSONObject()
                        .put("payment_status", view(user).getString("payment_status"))
                        .put("payment_date", user.getString("payment_date"))
                        .put("plan_name", plan(user.getString("plan_id")).getString("plan_name")));
            }
        } else if (path.equals("/api/admin/change/password")) {
            if (user == null || !user.getString("password").equals(p.get("current_password"))) {
                reply.put("success", "0").put("msg", "Old Password is Incorrect");
            } else {
                user.put("password", p.get("newpassword"));
                reply.put("success", "1").put("msg", "Password changed");
            }
        } else if (path.equals("/api/admin/get/Alldata")) {
            reply.put("success", "1").put("user_array", new JSONArray().put(data.getJSONObject("exchange_account")));
        } else {
            StandIns.send(exchange, 404, "application/json", "{\"success\":\"0\",\"error\":\"Not found\"}");
            return;
        }
        StandIns.json(exchange, reply);
    }

    /** Marks the user signed in on this device; false when signed in on another one. */
    private static boolean signIn(JSONObject user, String imei) throws Exception {
        if (user.has("imei") && !user.getString("imei").equals(imei)) {
            return false;
        }
        user.put("imei", imei);
        return true;
    }

    /** The user record as the app sees it; a trial older than seven days shows as free. */
    private static JSONObject view(JSONObject user) throws Exception {
        JSONObject view = new JSONObject();
        for (String field : USER_FIELDS) {
            view.put(field, user.getString(field));
        }
        if ("trial".equals(user.getString("payment_status"))) {
            long age = new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd").parse(user.getString("payment_date")).getTime();
            if (age > TimeUnit.DAYS.toMillis(TRIAL_DAYS)) {
                view.put("payment_status", "free");
            }
        }
        return view;
    }

    private static JSONObject find(String email, String mobile) throws Exception {
        for (JSONObject user : users.values()) {
            if ((!isEmpty(email) && email.equalsIgnoreCase(user.getString("email_address")))
                    || (!isEmpty(mobile) && mobile.equals(user.getString("mobile_number")))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject findSocial(String loginType, String socialId) throws Exception {
        for (JSONObject user : users.values()) {
            if (loginType.equals(user.getString("login_type")) && socialId.equals(user.getString("social_id"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject plan(String planId) throws Exception {
        JSONArray plans = data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("plan_id").equals(planId)) {
                return plans.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no plan " + planId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
