// Stand-in for the attendance backend: the "more" tab's endpoints (head image, phone change, places, push settings, feedback, about us).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import static backend.Backend.apis;
import static backend.Backend.db;
import static backend.Backend.find;

class More {

    /** The push settings the app can set, with a new user's values. */
    static final String[][] JPUSH = {{"is_push", "1"}, {"is_disturb", "0"}, {"start", "22:00"}, {"end", "08:00"},
            {"is_leave", "1"}, {"is_overtime", "1"}, {"is_trip", "1"}, {"is_record", "1"}, {"is_meeting", "1"}};

    /** The user's push settings, kept by user_id in the table "jpush". */
    static JSONObject jpush(String userId) throws Exception {
        if (!db.has("jpush")) {
            db.put("jpush", new JSONObject());
        }
        JSONObject settings = db.getJSONObject("jpush").optJSONObject(userId);
        if (settings == null) {
            settings = new JSONObject();
            for (String[] s : JPUSH) {
                settings.put(s[0], s[1]);
            }
            db.getJSONObject("jpush").put(userId, settings);
        }
        return settings;
    }

    static void register() {
        apis.put("Myinfo/update_head_image", (p, out) -> {
            JSONObject user = Backend.user(p);
            if (p.get("image") == null) {
                throw new Backend.Refusal("error", "请选择头像");
            }
            Backend.files.remove("/" + user.getString("image"));
            String image = "upload/head/" + user.getString("user_id") + "_" + System.currentTimeMillis() + ".jpeg";
            Backend.files.put("/" + image, p.get("image").getBytes(StandardCharsets.ISO_8859_1));
            user.put("image", image);
            out.put("msg", "头像修改成功");
            return image;
        });
        apis.put("myinfo/del_head_image", (p, out) -> {
            JSONObject user = Backend.user(p);
            Backend.files.remove("/" + user.getString("image"));
            user.put("image", "");
            out.put("msg", "已恢复默认头像");
            return null;
        });
        // the code goes to the user's present phone; the app compares it itself
        apis.put("Phone/phonecode", (p, out) -> {
            String phone = Backend.user(p).getString("phone");
            String code = String.format("%06d", new Random().nextInt(1000000));
            Backend.sms.put(phone, code);
            // The code is only printed to standard output here, while the backend this imitates
            // sends it to the phone as a text message, so a test reads it from the console or from
            // the returned ran field.
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            out.put("msg", "验证码已发送");
            return new JSONObject().put("ran", code);
        });
        // the person's number changes in every company, and their logins follow it
        apis.put("Phone/changephone", (p, out) -> {
            String old = Backend.user(p).getString("phone");
            String phone = p.get("new_phone");
            JSONArray staff = Backend.where("staff", "phone", old);
            for (int i = 0; i < staff.length(); i++) {
                staff.getJSONObject(i).put("phone", phone);
            }
            Backend.tokens.replaceAll((token, owner) -> owner.equals(old) ? phone : owner);
            out.put("msg", "手机号修改成功");
            return null;
        });
        // the company's places still to be collected
        apis.put("place/get_place_list", (p, out) -> {
            Backend.user(p);
            JSONArray rows = new JSONArray();
            JSONArray places = db.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (place.getString("cid").equals(p.get("company_id")) && place.getString("status").equals("0")) {
                    rows.put(place);
                }
            }
            return rows;
        });
        // x_point is the longitude, y_point the latitude; the collector is the token's staff in the place's company
        apis.put("place/add_place", (p, out) -> {
            String phone = Backend.phone(p);
            JSONObject place = find("places", "place_id", p.get("place_id"));
            if (place == null) {
                throw new Backend.Refusal("error", "地点不存在");
            }
            JSONArray staff = Backend.where("staff", "phone", phone);
            for (int i = 0; i < staff.length(); i++) {
                if (staff.getJSONObject(i).getString("company_id").equals(place.getString("cid"))) {
                    place.put("employee_id", staff.getJSONObject(i).getString("user_id"));
                }
            }
            place.put("x_point", p.get("x_point")).put("y_point", p.get("y_point"))
                    .put("address", p.containsKey("address") ? p.get("address") : "").put("status", "1");
            out.put("msg", "地点采集成功");
            return null;
        });
        apis.put("Myinfo/seemyjpush", (p, out) -> new JSONObject(jpush(Backend.user(p).getString("user_id")).toString()));
        apis.put("Myinfo/jpushset", (p, out) -> {
            JSONObject settings = jpush(Backend.user(p).getString("user_id"));
            for (String[] s : JPUSH) {
                if (p.containsKey(s[0])) {
                    settings.put(s[0], p.get(s[0]));
                }
            }
            out.put("msg", "设置成功");
            return null;
        });
        apis.put("Feedback/addfeedback", (p, out) -> {
            JSONObject user = Backend.user(p);
            Backend.table("feedback").put(new JSONObject().put("user_id", user.getString("user_id"))
                    .put("content", p.get("content")).put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            out.put("msg", "提交成功");
            return null;
        });
        apis.put("Aboutus/getaboutus", (p, out) -> {
            Backend.phone(p);
            if (db.getJSONArray("aboutus").length() == 0) {
                out.put("msg", "暂无内容");
            }
            return db.getJSONArray("aboutus");
        });
    }
}
