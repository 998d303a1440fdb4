// Stand-in for the attendance backend: the attendance tab's summary, clock-in and clock-out (stamped with the
// server's time and judged against the company's work hours), their photos, and a user's records by dates.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static backend.Backend.apis;
import static backend.Backend.find;

class Records {

    static JSONObject company(JSONObject staff) throws Exception {
        return find("companies", "company_id", staff.getString("company_id"));
    }

    /** Minutes after midnight of "H:MM" or "HH:MM". */
    static int minutes(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    static void register() {
        apis.put("Myinfo/myindex", (p, out) -> {
            JSONObject s = Backend.user(p);
            JSONObject company = company(s);
            return new JSONObject().put("user_name", s.getString("user_name")).put("image", s.getString("image"))
                    .put("gender", s.getString("gender")).put("company", company.getString("company"))
                    .put("on_time", company.getString("on_time")).put("off_time", company.getString("off_time"))
                    .put("is_photo", company.getString("is_photo")).put("is_remark", company.getString("is_remark"))
                    .put("type_kq", company.getString("type_kq"))
                    .put("time", String.valueOf(System.currentTimeMillis() / 1000));
        });
        apis.put("Myrecord/checkrecord", (p, out) -> {
            JSONObject company = company(Backend.user(p));
            return new JSONObject().put("is_remark", company.getString("is_remark")).put("is_photo", company.getString("is_photo"));
        });
        // one multipart part holding the photo; its path is served under the server's address
        apis.put("Myrecord/uploadimage", (p, out) -> {
            if (p.get("file1") == null) {
                throw new Backend.Refusal("error", "没有收到图片");
            }
            String path = "Uploads/record/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            Backend.files.put("/" + path, p.get("file1").getBytes(StandardCharsets.ISO_8859_1));
            return path;
        });
        apis.put("Myrecord/deletephotos", (p, out) -> {
            Backend.phone(p);
            JSONArray images = new JSONArray(p.get("images"));
            for (int i = 0; i < images.length(); i++) {
                Backend.files.remove("/" + images.optString(i));
            }
            return null;
        });
        apis.put("Myrecord/addrecord", (p, out) -> {
            JSONObject s = Backend.user(p);
            JSONObject company = company(s);
            Calendar now = Calendar.getInstance();
            int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
            boolean on = "1".equals(p.get("type"));
            // late after the start of work, early before its end
            int limit = minutes(company.getString(on ? "on_time" : "off_time")) * 60;
            boolean off = on ? second > limit : second < limit;
            JSONObject record = new JSONObject().put("record_id", String.valueOf(Backend.table("records").length() + 1))
                    .put("user_id", s.getString("user_id")).put("company_id", s.getString("company_id"))
                    .put("type", on ? "1" : "2").put("status", off ? "1" : "0")
                    .put("create_time", String.valueOf(now.getTimeInMillis() / 1000))
                    .put("latitude", p.get("latitude")).put("longitude", p.get("longitude"))
                    .put("address", p.get("address")).put("remark", p.get("remark"));
            for (int i = 1; i <= 4; i++) {
                if (p.get("image_" + i) != null) {
                    record.put("image_" + i, p.get("image_" + i));
                }
            }
            Backend.table("records").put(record);
            out.put("msg", on ? (off ? "签到成功，您已迟到" : "签到成功") : (off ? "签退成功，您已早退" : "签退成功"));
            return null;
        });
        // the user's records from on_time to off_time (days), newest (then latest stored) first, 10 a page;
        // a past day without any record shows as absent (is_leave "1")
        apis.put("Myrecord/getmyrecord", (p, out) -> {
            String user = Backend.user(p).getString("user_id");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long from = day.parse(p.get("on_time")).getTime() / 1000;
            Calendar end = Calendar.getInstance();
            end.setTime(day.parse(p.get("off_time")));
            end.add(Calendar.DAY_OF_MONTH, 1);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            Set<String> days = new HashSet<String>();
            JSONArray records = Backend.table("records");
            for (int i = records.length() - 1; i >= 0; i--) {
                JSONObject r = records.getJSONObject(i);
                long time = Long.parseLong(r.getString("create_time"));
                if (r.getString("user_id").equals(user) && time >= from && time < end.getTimeInMillis() / 1000) {
                    String d = day.format(new Date(time * 1000));
                    days.add(d);
                    rows.add(new JSONObject(r.toString()).put("is_leave", "0").put("d", d));
                }
            }
            Date today = day.parse(day.format(new Date()));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(from * 1000);
            for (; c.getTime().before(end.getTime()) && c.getTime().before(today); c.add(Calendar.DAY_OF_MONTH, 1)) {
                String d = day.format(c.getTime());
                if (!days.contains(d)) {
                    rows.add(new JSONObject().put("is_leave", "1").put("type", "1").put("status", "0")
                            .put("create_time", String.valueOf(c.getTimeInMillis() / 1000)).put("d", d));
                }
            }
            rows.sort((a, b) -> Long.compare(Long.parseLong(b.optString("create_time")), Long.parseLong(a.optString("create_time"))));
            JSONArray page = Backend.page(new JSONArray(rows), p, 10);
            if (page.length() == 0) {
                out.put("msg", "没有更多数据");
            }
            return page;
        });
    }
}
