/*
 * Stand-in for the football results service (api.football-data.org, API v1): the competitions and
 * each competition's fixtures, from stubs/data/football.json.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Football implements HttpHandler {

    static final String BASE = "http://api.football-data.org/v1/";

    private final JSONObject data;

    Football() throws Exception {
        data = StandIns.data("football.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher fixtures = Pattern.compile("/v1/competitions/(\\d+)/fixtures").matcher(path);
            if (path.equals("/v1/competitions")) {
                JSONArray list = new JSONArray();
                for (JSONObject competition : StandIns.each(data.getJSONArray("competitions"))) {
                    String self = BASE + "competitions/" + competition.getInt("id");
                    list.put(new JSONObject().put("id", competition.getInt("id")).put("caption", competition.getString("caption"))
                            .put("_links", new JSONObject().put("fixtures", link(self + "/fixtures"))));
                }
                StandIns.json(exchange, list);
                return;
            }
            // Query parameters such as timeFrame and matchday are ignored, so every fixture of the
            // competition is returned, unlike the real service, which filters by them.
            if (fixtures.matches()) {
                for (JSONObject competition : StandIns.each(data.getJSONArray("competitions"))) {
                    if (String.valueOf(competition.getInt("id")).equals(fixtures.group(1))) {
                        JSONArray list = new JSONArray();
                        for (JSONObject f : StandIns.each(competition.getJSONArray("fixtures"))) {
                            // The team links lead to paths this handler does not serve, so
                            // following them gives 404.
                            list.put(new JSONObject().put("date", f.getString("date")).put("status", f.getString("status"))
                                    .put("homeTeamName", f.getString("home")).put("awayTeamName", f.getString("away"))
                                    .put("result", new JSONObject().put("goalsHomeTeam", f.has("homeGoals") ? f.get("homeGoals") : JSONObject.NULL)
                                            .put("goalsAwayTeam", f.has("awayGoals") ? f.get("awayGoals") : JSONObject.NULL))
                                    .put("odds", f.has("odds") ? f.get("odds") : JSONObject.NULL)
                                    .put("_links", new JSONObject().put("homeTeam", link(BASE + "teams/" + f.getInt("homeId")))
                                            .put("awayTeam", link(BASE + "teams/" + f.getInt("awayId")))));
                        }
                        StandIns.json(exchange, new JSONObject().put("count", list.length()).put("fixtures", list));
                        return;
                    }
                }
            }
            StandIns.send(exchange, 404, "application/json", "{\"error\":\"The resource you are looking for does not exist.\"}");
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private static JSONObject link(String href) throws Exception {
        return new JSONObject().put("href", href);
    }
}
