/*
 * Replacement for the app's own servers, which cannot be had here: the news service, the weather
 * service, feedback and place search. It answers their calls on 127.0.0.1 from the small data set
 * in stubs/data (news.json, weather.json, images/).
 */
package com.mivolia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    /**
     * The port that the server URLs in res/values/strings.xml name.
     */
    public static final int PORT = 8089;

    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private final HttpServer mServer;
    private final File mDataDir;
    private final JsonObject mNews;
    private final JsonArray mPlaces;
    private final List<JsonObject> mFeedback = Collections.synchronizedList(new ArrayList<JsonObject>());

    public StubServer(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mNews = read("news.json").getAsJsonObject();
        mPlaces = read("weather.json").getAsJsonObject().getAsJsonArray("places");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"), PORT);
        server.start();
        System.out.println("Replacement server listening on http://127.0.0.1:" + PORT);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The feedback reports received so far.
     */
    public List<JsonObject> getFeedback() {
        return new ArrayList<JsonObject>(mFeedback);
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        try {
            if (path.startsWith("/news/api/") && parts.length == 4) {
                handleNews(exchange, parts[2], parts[3]);
            } else if (path.equals("/weather/api/current") || path.equals("/weather/api/weather")) {
                JsonObject place = findPlace(query);
                if (place == null) {
                    send(exchange, 404, "\"unknown place\"");
                } else {
                    JsonObject weather = weather(place);
                    sendJson(exchange, path.endsWith("current") ? weather.get("current_conditions") : weather);
                }
            } else if (path.equals("/feedback/create") && "PUT".equals(exchange.getRequestMethod())) {
                handleFeedback(exchange);
            } else if (path.equals("/maps/place/autocomplete/json")) {
                sendJson(exchange, autocomplete(query.get("input")));
            } else if (path.startsWith("/images/") && parts.length == 2 && new File(mDataDir, "images/" + parts[1]).isFile()) {
                byte[] image = Files.readAllBytes(new File(mDataDir, "images/" + parts[1]).toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                sendBytes(exchange, 200, image);
            } else if (path.startsWith("/pages/") && parts.length == 2 && mNews.getAsJsonObject("pages").has(parts[1].replace(".html", ""))) {
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                send(exchange, 200, mNews.getAsJsonObject("pages").get(parts[1].replace(".html", "")).getAsString());
            } else {
                send(exchange, 404, "\"not found\"");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "\"server error\"");
        }
    }

    /**
     * initialization/{provider}, navigation/{provider} and articles/{navigation_id}.
     */
    private void handleNews(HttpExchange exchange, String call, String argument) throws IOException {
        if (call.equals("articles")) {
            for (JsonElement navigation : allNavigations()) {
                if (navigation.getAsJsonObject().get("navigation_id").getAsString().equals(argument)) {
                    sendJson(exchange, navigation.getAsJsonObject().get("articles"));
                    return;
                }
            }
            send(exchange, 404, "\"unknown navigation\"");
            return;
        }
        JsonObject provider = mNews.getAsJsonObject("providers").getAsJsonObject(argument);
        if (provider == null || !(call.equals("initialization") || call.equals("navigation"))) {
            send(exchange, 404, "\"unknown provider\"");
        } else if (call.equals("navigation")) {
            sendJson(exchange, withArticleDates(provider.getAsJsonArray("navigation")));
        } else {
            JsonObject initialization = new JsonObject();
            initialization.add("navigation", withArticleDates(provider.getAsJsonArray("navigation")));
            JsonObject details = provider.deepCopy();
            details.remove("navigation");
            initialization.add("provider", details);
            sendJson(exchange, initialization);
        }
    }

    private JsonArray allNavigations() {
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonElement> provider : mNews.getAsJsonObject("providers").entrySet()) {
            all.addAll(withArticleDates(provider.getValue().getAsJsonObject().getAsJsonArray("navigation")));
        }
        return all;
    }

    /**
     * Article ages in minutes become publication and update times in epoch seconds.
     */
    private JsonArray withArticleDates(JsonArray navigations) {
        JsonArray copy = navigations.deepCopy();
        long now = System.currentTimeMillis() / 1000L;
        for (JsonElement navigation : copy) {
            for (JsonElement element : navigation.getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                if (article.has("age_minutes")) {
                    long time = now - article.remove("age_minutes").getAsLong() * 60L;
                    article.addProperty("pub_date", time);
                    article.addProperty("update_date", time);
                }
            }
        }
        return copy;
    }

    private void handleFeedback(HttpExchange exchange) throws IOException {
        JsonObject feedback;
        try {
            feedback = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            feedback = new JsonObject();
        }
        if (!feedback.has("feedback") || feedback.get("feedback").isJsonNull() || feedback.get("feedback").getAsString().trim().isEmpty()) {
            send(exchange, 400, "\"feedback text is required\"");
            return;
        }
        mFeedback.add(feedback);
        System.out.println("Feedback received: " + feedback);
        sendJson(exchange, JsonParser.parseString("\"Thank you\""));
    }

    private JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        for (JsonElement element : mPlaces) {
            String description = name(element.getAsJsonObject());
            if (input != null && !input.trim().isEmpty() && description.toLowerCase(Locale.US).contains(input.trim().toLowerCase(Locale.US))) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", description);
                predictions.add(prediction);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        response.add("predictions", predictions);
        return response;
    }

    private static String name(JsonObject place) {
        return place.get("city").getAsString() + ", " + place.get("state").getAsString();
    }

    /**
     * A place named in ?location= ("City, ST", optionally followed by more), else the nearest
     * place to ?lat=&lon=; null when neither finds one.
     */
    private JsonObject findPlace(Map<String, String> query) {
        String location = query.get("location");
        if (location != null) {
            for (JsonElement element : mPlaces) {
                if (location.trim().toLowerCase(Locale.US).startsWith(name(element.getAsJsonObject()).toLowerCase(Locale.US))) {
                    return element.getAsJsonObject();
                }
            }
            return null;
        }
        if (query.get("lat") == null || query.get("lon") == null) {
            return null;
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : mPlaces) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLon = place.get("lon").getAsDouble() - lon;
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = place;
            }
        }
        return nearest;
    }

    /**
     * Current conditions, hourly forecasts from the current hour for 48 hours and daily forecasts
     * from today for a week, from the place's daily highs and lows: the temperature is lowest at
     * 3 am and highest at 3 pm.
     */
    private JsonObject weather(JsonObject place) {
        JsonArray days = place.getAsJsonArray("days");
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        Calendar midnight = (Calendar) hour.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);

        JsonObject today = days.get(0).getAsJsonObject();
        JsonObject current = new JsonObject();
        current.addProperty("city", place.get("city").getAsString());
        current.addProperty("state", place.get("state").getAsString());
        current.addProperty("zip", place.get("zip").getAsString());
        current.addProperty("latitude", place.get("lat").getAsString());
        current.addProperty("longitude", place.get("lon").getAsString());
        String temperature = String.valueOf(temperature(today, hour.get(Calendar.HOUR_OF_DAY)));
        current.addProperty("temperature", temperature);
        current.addProperty("feels_like", temperature);
        current.addProperty("relative_humidity", today.get("humidity").getAsString());
        current.addProperty("wind_speed", today.get("wind").getAsString());
        current.addProperty("precip_today", today.get("precip_chance").getAsInt() >= 50 ? "0.25" : "0.00");
        current.addProperty("sky_conditions", today.get("sky").getAsString());
        current.addProperty("high_today", today.get("high").getAsString());
        current.addProperty("low_today", today.get("low").getAsString());
        current.addProperty("observed_time", System.currentTimeMillis() / 1000L);
        current.addProperty("icon_url", "{server}/images/" + today.get("icon").getAsString() + ".png");
        JsonObject backgrounds = new JsonObject();
        for (String size : new String[]{"small", "medium", "large", "huge"}) {
            backgrounds.addProperty(size, "{server}/images/background-" + today.get("icon").getAsString() + ".png");
        }
        current.add("background_image", backgrounds);

        JsonArray hourly = new JsonArray();
        for (int i = 0; i < 48; i++) {
            int dayIndex = (int) ((hour.getTimeInMillis() - midnight.getTimeInMillis()) / 86400000L);
            JsonObject day = days.get(Math.min(dayIndex, days.size() - 1)).getAsJsonObject();
            JsonObject forecast = new JsonObject();
            forecast.addProperty("time", hour.getTimeInMillis() / 1000L);
            String temp = String.valueOf(temperature(day, hour.get(Calendar.HOUR_OF_DAY)));
            forecast.addProperty("temp", temp);
            forecast.addProperty("feels_like", temp);
            forecast.addProperty("precip_chance", day.get("precip_chance").getAsString());
            forecast.addProperty("relative_humidity", day.get("humidity").getAsString());
            forecast.addProperty("wind_speed", day.get("wind").getAsString());
            forecast.addProperty("icon_url", "{server}/images/" + day.get("icon").getAsString() + ".png");
            hourly.add(forecast);
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }

        JsonArray daily = new JsonArray();
        Calendar dayStart = (Calendar) midnight.clone();
        for (JsonElement element : days) {
            JsonObject day = element.getAsJsonObject();
            JsonObject forecast = new JsonObject();
            forecast.addProperty("day_start", dayStart.getTimeInMillis() / 1000L);
            forecast.addProperty("day_end", dayStart.getTimeInMillis() / 1000L + 86399L);
            forecast.addProperty("day_name", DAY_NAMES[dayStart.get(Calendar.DAY_OF_WEEK) - 1]);
            forecast.addProperty("min_temp", day.get("low").getAsString());
            forecast.addProperty("max_temp", day.get("high").getAsString());
            forecast.addProperty("precip_chance", day.get("precip_chance").getAsString());
            forecast.addProperty("max_relative_humidity", day.get("humidity").getAsString());
            forecast.addProperty("max_wind_speed", day.get("wind").getAsString());
            forecast.addProperty("icon_description", day.get("sky").getAsString());
            forecast.addProperty("icon_url", "{server}/images/" + day.get("icon").getAsString() + ".png");
            daily.add(forecast);
            dayStart.add(Calendar.DAY_OF_MONTH, 1);
        }

        JsonObject response = new JsonObject();
        response.add("current_conditions", current);
        response.add("hourly_forecast", hourly);
        response.add("forecast", daily);
        return response;
    }

    private static long temperature(JsonObject day, int hourOfDay) {
        double low = day.get("low").getAsDouble();
        double high = day.get("high").getAsDouble();
        return Math.round(low + (high - low) * (1 + Math.sin(2 * Math.PI * (hourOfDay - 9) / 24.0)) / 2);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * "{server}" in the data becomes this server's address as the client named it.
     */
    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, new Gson().toJson(json).replace("{server}", server));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        sendBytes(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
