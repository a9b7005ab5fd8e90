/*
 * Stand-in for the betting exchange (identitysso.betfair.com and api.betfair.com): its login and
 * the JSON-RPC methods the app calls, answered from stubs/data/exchange.json and filtered by the
 * request. Only a session it issued to the backend's exchange account is served.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exchange implements HttpHandler {

    /** Sports, competitions, events and markets; a market's runners hold their back and lay ladders. */
    public static JSONObject data;

    /** The exchange account the backend hands out. */
    public static JSONObject account;
    /**
     * Sessions issued here stay valid until the program stops, unlike real exchange sessions,
     * which expire.
     */
    private final Set<String> sessions = new HashSet<>();

    Exchange() throws Exception {
        data = StandIns.data("exchange.json");
        account = StandIns.data("backend.json").getJSONObject("exchange_account");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String appKey = exchange.getRequestHeaders().getFirst("X-Application");
            boolean rightKey = account.getString("app_key").equals(appKey);
            if (exchange.getRequestURI().getPath().equals("/api/login")) {
                Map<String, String> p = StandIns.params(exchange);
                JSONObject reply = new JSONObject();
                // The login takes its fields in the form body, never in the address.
                if (rightKey && exchange.getRequestURI().getRawQuery() == null
                        && account.getString("username").equals(p.get("username"))
                        && account.getString("password").equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.add(token);
                    reply.put("token", token).put("product", appKey).put("status", "SUCCESS").put("error", "");
                } else {
                    reply.put("product", String.valueOf(appKey)).put("status", "FAIL")
                            .put("error", "INVALID_USERNAME_OR_PASSWORD");
                }
                StandIns.json(exchange, reply);
                return;
            }
            JSONObject call = new JSONObject(StandIns.body(exchange));
            JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
            if (!rightKey || !sessions.contains(exchange.getRequestHeaders().getFirst("X-Authentication"))) {
                reply.put("error", new JSONObject().put("code", -32099).put("message", "ANGX-0003 invalid session"));
            } else {
                String method = call.getString("method").replace("SportsAPING/v1.0/", "");
                JSONObject params = call.optJSONObject("params");
                reply.put("result", answer(method, params == null ? new JSONObject() : params));
            }
            StandIns.json(exchange, reply);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private JSONArray answer(String method, JSONObject params) throws Exception {
        JSONObject filter = params.optJSONObject("filter");
        if (filter == null) {
            filter = new JSONObject();
        }
        JSONArray result = new JSONArray();
        // Only the id filters read below narrow these lists; other filter fields, maxResults and
        // projections, which the real exchange honours, are ignored, and no marketCount is
        // returned.
        if (method.equals("listEventTypes")) {
            for (JSONObject sport : StandIns.each(data.getJSONArray("eventTypes"))) {
                result.put(new JSONObject().put("eventType", new JSONObject().put("id", sport.getString("id"))
                        .put("name", sport.getString("name"))));
            }
        } else if (method.equals("listCompetitions")) {
            for (JSONObject competition : StandIns.each(data.getJSONArray("competitions"))) {
                if (matches(filter, "eventTypeIds", competition.getString("eventTypeId"))) {
                    result.put(new JSONObject().put("competition", new JSONObject().put("id", competition.getString("id"))
                            .put("name", competition.getString("name"))));
                }
            }
        } else if (method.equals("listEvents")) {
            for (JSONObject event : StandIns.each(data.getJSONArray("events"))) {
                if (matches(filter, "eventTypeIds", event.getString("eventTypeId"))
                        && matches(filter, "competitionIds", event.getString("competitionId"))) {
                    result.put(new JSONObject().put("event", new JSONObject().put("id", event.getString("id"))
                            .put("name", event.getString("name")).put("openDate", event.getString("openDate"))));
                }
            }
        } else if (method.equals("listMarketCatalogue")) {
            for (JSONObject market : StandIns.each(data.getJSONArray("markets"))) {
                if (matches(filter, "eventIds", market.getString("eventId"))) {
                    JSONArray runners = new JSONArray();
                    // Runners are always listed here, while the real catalogue includes them only
                    // when the market projection asks for runner descriptions.
                    for (JSONObject runner : StandIns.each(market.getJSONArray("runners"))) {
                        runners.put(new JSONObject().put("selectionId", runner.getLong("selectionId"))
                                .put("runnerName", runner.getString("runnerName")));
                    }
                    result.put(new JSONObject().put("marketId", market.getString("marketId"))
                            .put("marketName", market.getString("marketName")).put("runners", runners));
                }
            }
        } else if (method.equals("listMarketBook")) {
            for (JSONObject market : StandIns.each(data.getJSONArray("markets"))) {
                if (matches(params, "marketIds", market.getString("marketId"))) {
                    JSONArray runners = new JSONArray();
                    for (JSONObject runner : StandIns.each(market.getJSONArray("runners"))) {
                        // Back and lay offers are filled whatever the price projection says, while
                        // the real market book leaves these ladders empty unless best offers are
                        // requested.
                        runners.put(new JSONObject().put("selectionId", runner.getLong("selectionId"))
                                .put("ex", new JSONObject().put("availableToBack", offers(runner.getJSONArray("back")))
                                        .put("availableToLay", offers(runner.getJSONArray("lay")))));
                    }
                    result.put(new JSONObject().put("marketId", market.getString("marketId")).put("runners", runners));
                }
            }
        } else {
            // An unknown method ends as an HTTP 500 reply here, where the real exchange answers
            // with a JSON-RPC error object.
            throw new IllegalArgumentException("unknown method " + method);
        }
        return result;
    }

    /** Best first, at most the three the app asks for. */
    private static JSONArray offers(JSONArray ladder) throws Exception {
        JSONArray offers = new JSONArray();
        for (int i = 0; i < ladder.length() && i < 3; i++) {
            offers.put(new JSONObject().put("price", ladder.getJSONArray(i).getDouble(0))
                    .put("size", ladder.getJSONArray(i).getDouble(1)));
        }
        return offers;
    }

    /** True when the filter leaves out that key, or lists the value under it. */
    private static boolean matches(JSONObject filter, String key, String value) {
        JSONArray wanted = filter.optJSONArray(key);
        if (wanted == null) {
            return true;
        }
        for (int i = 0; i < wanted.length(); i++) {
            if (value.equals(wanted.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
