/*
 * Stand-in for the cricket score service (cricapi.com): current matches, the match calendar, a
 * match's score and its ball-by-ball figures, from stubs/data/cricket.json.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cricket implements HttpHandler {

    /** The matches with their scores and ball-by-ball figures. */
    public static JSONObject data;

    Cricket() throws Exception {
        data = StandIns.data("cricket.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String id = StandIns.params(exchange).get("unique_id");
            JSONObject reply = new JSONObject();
            if (path.equals("/api/cricket") || path.equals("/api/matchCalendar")) {
                JSONArray list = new JSONArray();
                for (JSONObject match : StandIns.each(data.getJSONArray(path.equals("/api/cricket") ? "matches" : "calendar"))) {
                    list.put(new JSONObject().put("unique_id", match.getString("unique_id")).put("title", match.getString("title")));
                }
                reply.put("data", list);
            } else if (path.equals("/api/cricketScore") || path.equals("/api/ballByBall")) {
                JSONObject match = null;
                for (JSONObject m : StandIns.each(data.getJSONArray("matches"))) {
                    if (m.getString("unique_id").equals(id)) {
                        match = m;
                    }
                }
                if (match == null) {
                    reply.put("error", "Invalid unique_id");
                } else if (path.equals("/api/ballByBall")) {
                    reply = match.getJSONObject("ballByBall");
                } else {
                    for (String key : new String[]{"score", "innings-requirement", "matchStarted", "team-1", "team-2"}) {
                        reply.put(key, match.get(key));
                    }
                }
            } else {
                StandIns.send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
                return;
            }
            StandIns.json(exchange, reply);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }
}
