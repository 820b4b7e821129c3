/*
 * Stand-in for the marine forecast server, which can't be had here. It answers the GET of
 * WeatherSyncAdapter.onPerformSync (premium/v1/marine.ashx with q, key, format=json, tide=yes)
 * in the shape that parseWeatherData reads: data.request[0].query "Lat <lat> and Lon <lon>" and
 * data.weather, DAYS days from today, each with 8 three-hourly entries, astronomy and four
 * tides. Every value is computed from the coordinates and the date. A q that is not "lat,lon"
 * gets data.error and no data.weather. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings pointed at 127.0.0.1 and the port that start() is given.
 */
package marine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarineForecastServer {
    public static final int DAYS = 5;
    private static final Pattern COORDINATES = Pattern.compile("(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)");
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final int[] CODES = {113, 116, 119, 122, 143, 176, 266, 296, 302, 308, 200, 359, 323, 338, 386};
    private static final String[] DESCRIPTIONS = {"Sunny", "Partly cloudy", "Cloudy", "Overcast", "Mist",
            "Patchy rain possible", "Light drizzle", "Light rain", "Moderate rain", "Heavy rain",
            "Thundery outbreaks possible", "Torrential rain shower", "Patchy light snow", "Heavy snow",
            "Patchy light rain with thunder"};

    private final HttpServer server;

    private MarineForecastServer(HttpServer server) {
        this.server = server;
    }

    public static MarineForecastServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/premium/v1/marine.ashx", MarineForecastServer::answer);
        server.start();
        return new MarineForecastServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String q = "";
        for (String parameter : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (parameter.startsWith("q=")) {
                q = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
            }
        }
        byte[] body = forecast(q, LocalDate.now()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String forecast(String q, LocalDate today) {
        Matcher matcher = COORDINATES.matcher(q);
        if (!matcher.matches()) {
            return "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
        }
        double latitude = Double.parseDouble(matcher.group(1));
        double longitude = Double.parseDouble(matcher.group(2));
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < DAYS; d++) {
            days.append(d == 0 ? "" : ",").append(day(latitude, longitude, today.plusDays(d)));
        }
        return String.format(Locale.US, "{\"data\":{\"request\":[{\"type\":\"LatLon\",\"query\":\"Lat %.2f and Lon %.2f\"}],"
                + "\"weather\":[%s]}}", latitude, longitude, days);
    }

    /** A value in [0, 1) that varies with the place, the day and the hour. */
    private static double spread(double latitude, double longitude, int dayOfYear, int hour) {
        double x = Math.sin(latitude * 12.9898 + longitude * 78.233 + dayOfYear * 37.719 + hour * 3.7) * 43758.5453;
        return x - Math.floor(x);
    }

    private static String day(double latitude, double longitude, LocalDate date) {
        int dayOfYear = date.getDayOfYear();
        // Warmest in mid-July north of the equator and in mid-January south of it.
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.0) * Math.signum(latitude);
        int maxTemp = (int) Math.round(29 - 0.3 * Math.abs(latitude) + 6 * season);
        int waterTemp = (int) Math.round(27 - 0.35 * Math.abs(latitude) + 3 * season);
        StringBuilder hourly = new StringBuilder();
        for (int h = 0; h < 8; h++) {
            double s = spread(latitude, longitude, dayOfYear, h);
            int code = (int) (s * CODES.length);
            hourly.append(h == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"time\":\"%d\",\"weatherCode\":\"%d\",\"weatherDesc\":[{\"value\":\"%s\"}],\"precipMM\":\"%.1f\","
                            + "\"cloudcover\":\"%d\",\"visibility\":\"%d\",\"pressure\":\"%d\",\"windspeedKmph\":\"%d\","
                            + "\"winddir16Point\":\"%s\",\"waterTemp_C\":\"%d\",\"swellDir16Point\":\"%s\",\"swellHeight_m\":\"%.1f\"}",
                    h * 300, CODES[code], DESCRIPTIONS[code], code < 5 ? 0.0 : 12 * s, (int) (100 * s), (int) (20 - 15 * s),
                    (int) (1025 - 30 * s), (int) (5 + 45 * s), DIRECTIONS[(int) (16 * s)], waterTemp - h % 2,
                    DIRECTIONS[(int) (16 * spread(longitude, latitude, dayOfYear, h))], 0.3 + 4 * s));
        }
        // Day length from the sun's declination; times are local solar times.
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
        double cosHourAngle = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        // Tides come about every 6 h 12 min, 50 minutes later each day.
        double firstTide = (longitude / 15 + dayOfYear * 50 / 60.0) % 6.2;
        StringBuilder tides = new StringBuilder();
        for (int t = 0; t < 4; t++) {
            tides.append(t == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"tideTime\":\"%s\",\"tideHeight_mt\":\"%.1f\",\"tide_type\":\"%s\"}",
                    clock(firstTide + 6.2 * t), t % 2 == 0 ? 0.2 : 1.4, t % 2 == 0 ? "LOW" : "HIGH"));
        }
        return String.format(Locale.US, "{\"date\":\"%s\",\"maxtempC\":\"%d\",\"astronomy\":[{\"sunrise\":\"%s\","
                        + "\"sunset\":\"%s\"}],\"hourly\":[%s],\"tides\":[{\"tide_data\":[%s]}]}",
                date, maxTemp, clock(12 - halfDay), clock(12 + halfDay), hourly, tides);
    }

    /** Hours from midnight, as "07:05 AM". */
    private static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format(Locale.US, "%02d:%02d %s", (minutes / 60 + 11) % 12 + 1, minutes % 60, minutes < 720 ? "AM" : "PM");
    }
}
