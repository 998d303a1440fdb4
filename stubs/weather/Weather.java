// Stand-in for Baidu's weather service (telematics v3 weather, Constants.WEATHER_API): answers the weather of the
// city asked for (parameter location), today and the next three days, in Baidu's JSON shape, worked out from the
// city's name; answered by the backend stand-in's server under /weather, its icons (the PNGs beside this file)
// through Backend.files.
package weather;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.Backend;

public class Weather {
    /** The cities asked for, in order. */
    public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    // weather, icon, temperature, now, wind, pm2.5
    private static final String[][] KINDS = {
            {"晴", "qing", "18 ~ 8℃", "15", "微风", "45"},
            {"多云", "duoyun", "15 ~ 7℃", "12", "东北风3-4级", "80"},
            {"小雨", "xiaoyu", "12 ~ 6℃", "10", "东风4-5级", "30"}};
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[][] INDEX = {{"穿衣", "较舒适"}, {"洗车", "较适宜"}, {"旅游", "适宜"},
            {"感冒", "少发"}, {"运动", "适宜"}, {"紫外线强度", "弱"}};

    /** The answer to the request, as JSON text bytes. */
    public static byte[] answer(HttpExchange ex) throws Exception {
        String city = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("location=")) {
                city = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        asked.add(city);
        Calendar day = Calendar.getInstance();
        JSONObject answer = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        if (city.isEmpty()) {
            answer.put("error", -3).put("status", "No result available");
        } else {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/weather/";
            JSONArray data = new JSONArray();
            for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                String[] kind = KINDS[Math.floorMod(city.hashCode() + i, KINDS.length)];
                byte[] icon = Files.readAllBytes(Paths.get("stubs/weather/" + kind[1] + ".png"));
                Backend.files.put("/images/weather/day/" + kind[1] + ".png", icon);
                Backend.files.put("/images/weather/night/" + kind[1] + ".png", icon);
                String date = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
                if (i == 0) {
                    date += String.format(" %02d月%02d日 (实时：%s℃)", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), kind[3]);
                }
                data.put(new JSONObject().put("date", date).put("dayPictureUrl", base + "day/" + kind[1] + ".png")
                        .put("nightPictureUrl", base + "night/" + kind[1] + ".png").put("weather", kind[0])
                        .put("wind", kind[4]).put("temperature", kind[2]));
            }
            JSONArray index = new JSONArray();
            for (String[] row : INDEX) {
                index.put(new JSONObject().put("title", row[0]).put("zs", row[1]));
            }
            String[] today = KINDS[Math.floorMod(city.hashCode(), KINDS.length)];
            answer.put("error", 0).put("status", "success").put("results", new JSONArray().put(new JSONObject()
                    .put("currentCity", city).put("pm25", today[5]).put("index", index).put("weather_data", data)));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
