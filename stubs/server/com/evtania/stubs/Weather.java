/*
 * Stand-in for the weather service (api.openweathermap.org, openweathermap.org): current weather,
 * the 3-hourly and the daily forecast of the cities in stubs/data/weather.json, with times counted
 * from now, and a plain icon image.
 */
package com.evtania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather implements HttpHandler {

    static final double KELVIN = 273.15;
    static final long HOUR = 3600, DAY = 24 * HOUR;

    private final JSONObject data;

    Weather() throws Exception {
        data = StandIns.data("weather.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/w/")) {
                // Every icon path gets the same blank image here, not the icon the path names.
                BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(icon, "png", png);
                StandIns.send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
            // Only the city name in q is read; the API key and units parameters are ignored, so
            // temperatures are always in Kelvin, the real service's default.
            Map<String, String> p = StandIns.params(exchange);
            JSONObject city = null;
            for (JSONObject c : StandIns.each(data.getJSONArray("cities"))) {
                if (c.getString("name").equalsIgnoreCase(String.valueOf(p.get("q")))) {
                    city = c;
                }
            }
            if (city == null) {
                StandIns.send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            double temp = city.getDouble("temp");
            JSONArray weather = new JSONArray().put(new JSONObject().put("main", city.getString("main"))
                    .put("description", city.getString("description")).put("icon", city.getString("icon")));
            JSONObject reply = new JSONObject();
            if (path.equals("/data/2.5/weather")) {
                long midnight = now - now % DAY;
                // Sunrise and sunset are fixed at 07:00 and 17:00 UTC each day instead of
                // depending on the city.
                reply.put("name", city.getString("name")).put("weather", weather)
                        .put("main", new JSONObject().put("temp", temp + KELVIN).put("temp_min", temp - 3 + KELVIN)
                                .put("temp_max", temp + 3 + KELVIN).put("pressure", city.getInt("pressure"))
                                .put("humidity", city.getInt("humidity")))
                        .put("wind", new JSONObject().put("speed", city.getDouble("wind")))
                        .put("clouds", new JSONObject().put("all", city.getInt("clouds")))
                        .put("sys", new JSONObject().put("country", city.getString("country"))
                                .put("sunrise", midnight + 7 * HOUR).put("sunset", midnight + 17 * HOUR));
            } else if (path.equals("/data/2.5/forecast")) {
                SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                text.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONArray list = new JSONArray();
                // Sixteen 3-hour entries are returned, fewer than the five days the real forecast
                // covers.
                for (long dt = now - now % (3 * HOUR), i = 0; i < 16; dt += 3 * HOUR, i++) {
                    list.put(new JSONObject().put("dt", dt).put("dt_txt", text.format(dt * 1000)).put("weather", weather)
                            .put("main", new JSONObject().put("temp", temp + (i % 4) - 1.5 + KELVIN)));
                }
                reply.put("city", new JSONObject().put("name", city.getString("name")).put("country", city.getString("country")))
                        .put("list", list);
            } else if (path.equals("/data/2.5/forecast/daily")) {
                JSONArray list = new JSONArray();
                int days = p.containsKey("cnt") ? Integer.parseInt(p.get("cnt")) : 7;
                for (int i = 0; i < days; i++) {
                    double day = temp + (i % 3) - 1;
                    list.put(new JSONObject().put("dt", now + i * DAY).put("weather", weather)
                            .put("temp", new JSONObject().put("min", day - 4).put("max", day + 4)));
                }
                reply.put("city", new JSONObject().put("name", city.getString("name"))).put("list", list);
            } else {
                StandIns.send(exchange, 404, "application/json", "{\"cod\":\"404\"}");
                return;
            }
            StandIns.json(exchange, reply);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }
}
