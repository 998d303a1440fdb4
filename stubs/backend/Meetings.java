// Stand-in for the attendance backend: the workbench's notices and meetings (members, answers, sign-in).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.Backend.apis;
import static backend.Backend.db;
import static backend.Backend.find;
import static backend.Backend.where;

class Meetings {

    /** "4" once cancelled, else from start and end against the clock: "1" not started, "2" in progress, "3" ended. */
    static String status(JSONObject m) throws Exception {
        if ("4".equals(m.optString("status"))) {
            return "4";
        }
        long now = System.currentTimeMillis() / 1000;
        return now < m.getLong("start") ? "1" : now < m.getLong("end") ? "2" : "3";
    }

    static String nextId(String table) throws Exception {
        long max = 0;
        JSONArray rows = db.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getLong("id"));
        }
        return String.valueOf(max + 1);
    }

    static JSONObject member(String meetingId, String userId) throws Exception {
        JSONArray members = where("meeting_members", "meeting_id", meetingId);
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("user_id").equals(userId)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject meeting(String id) throws Exception {
        JSONObject m = id == null ? null : find("meetings", "id", id);
        if (m == null) {
            throw new Backend.Refusal("error", "会议不存在");
        }
        return m;
    }

    /** The user's meetings (as a member), newest first. */
    static JSONArray meetingsOf(String userId) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = db.getJSONArray("meetings");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (member(all.getJSONObject(i).getString("id"), userId) != null) {
                rows.put(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The company's notices, newest first. */
    static JSONArray notices(String companyId) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = where("notices", "company_id", companyId);
        for (int i = all.length() - 1; i >= 0; i--) {
            rows.put(all.getJSONObject(i));
        }
        return rows;
    }

    static String seconds(String time) throws Backend.Refusal {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
        } catch (ParseException | NullPointerException e) {
            throw new Backend.Refusal("error", "时间格式错误");
        }
    }

    /** Writes the meeting's fields from an add or update request; members become the creator and meeting_users. */
    static void write(JSONObject m, Map<String, String> p) throws Exception {
        String start = seconds(p.get("start"));
        String end = seconds(p.get("end"));
        if (Long.parseLong(end) <= Long.parseLong(start)) {
            throw new Backend.Refusal("error", "会议的结束时间不能早于会议的开始时间");
        }
        for (String key : new String[]{"theme", "address", "is_important", "notice", "remark"}) {
            m.put(key, p.get(key));
        }
        m.put("start", start).put("end", end);
        JSONArray users = new JSONArray(p.get("meeting_users"));
        JSONArray members = new JSONArray();
        members.put(m.getString("user_id"));
        for (int i = 0; i < users.length(); i++) {
            members.put(users.getString(i));
        }
        JSONArray kept = new JSONArray();
        Set<String> ids = new HashSet<String>();
        long next = Long.parseLong(nextId("meeting_members"));
        for (int i = 0; i < members.length(); i++) {
            String userId = members.getString(i);
            if (find("staff", "user_id", userId) == null) {
                throw new Backend.Refusal("error", "参会人不存在");
            }
            JSONObject row = member(m.getString("id"), userId);
            if (row == null) {
                row = new JSONObject().put("id", String.valueOf(next++)).put("meeting_id", m.getString("id"))
                        .put("user_id", userId).put("is_join", "0").put("reason", "").put("sign_time", "");
            }
            if (ids.add(userId)) {
                kept.put(row);
            }
        }
        JSONArray all = db.getJSONArray("meeting_members");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("meeting_id").equals(m.getString("id"))) {
                all.remove(i);
            }
        }
        for (int i = 0; i < kept.length(); i++) {
            all.put(kept.get(i));
        }
    }

    static void register() {
        apis.put("notice/get_default_info", (p, out) -> {
            String userId = Backend.user(p).getString("user_id");
            JSONArray notices = new JSONArray();
            JSONArray all = notices(p.get("company_id"));
            for (int i = 0; i < all.length() && i < 2; i++) {
                JSONObject n = all.getJSONObject(i);
                notices.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
                        .put("create_time", n.getString("create_time")));
            }
            JSONArray meetings = new JSONArray();
            JSONArray mine = meetingsOf(userId);
            for (int i = 0; i < mine.length() && i < 2; i++) {
                JSONObject m = mine.getJSONObject(i);
                meetings.put(new JSONObject().put("id", m.getString("id")).put("theme", m.getString("theme"))
                        .put("start", m.getString("start")).put("status", status(m)).put("user_id", m.getString("user_id")));
            }
            return new JSONObject().put("notice", notices).put("meeting", meetings);
        });
        apis.put("notice/get_notice_list", (p, out) -> {
            Backend.phone(p);
            JSONArray rows = new JSONArray();
            JSONArray all = notices(p.get("company_id"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                rows.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
                        .put("create_time", n.getString("create_time")));
            }
            JSONArray page = Backend.page(rows, p, 10);
            if (page.length() == 0) {
                out.put("msg", "没有更多数据");
            }
            return page;
        });
        apis.put("notice/get_notice_detail", (p, out) -> {
            Backend.phone(p);
            JSONObject n = find("notices", "id", p.get("id"));
            if (n == null) {
                throw new Backend.Refusal("error", "公告不存在");
            }
            return n;
        });
        apis.put("meeting/get_meeting_list", (p, out) -> {
            JSONArray rows = new JSONArray();
            JSONArray mine = meetingsOf(Backend.user(p).getString("user_id"));
            for (int i = 0; i < mine.length(); i++) {
                JSONObject m = mine.getJSONObject(i);
                if (status(m).equals(p.get("status"))) {
                    rows.put(new JSONObject().put("id", m.getString("id")).put("theme", m.getString("theme"))
                            .put("address", m.getString("address")).put("start", m.getString("start"))
                            .put("end", m.getString("end")).put("user_id", m.getString("user_id")));
                }
            }
            JSONArray page = Backend.page(rows, p, 10);
            if (page.length() == 0) {
                out.put("msg", "没有更多数据");
            }
            return page;
        });
        apis.put("meeting/add_meeting", (p, out) -> {
            JSONObject user = Backend.user(p);
            JSONObject m = new JSONObject().put("id", nextId("meetings")).put("user_id", user.getString("user_id"))
                    .put("company_id", user.getString("company_id"))
                    .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)).put("status", "");
            write(m, p);
            db.getJSONArray("meetings").put(m);
            out.put("msg", "会议创建成功");
            return null;
        });
        apis.put("meeting/update_meeting", (p, out) -> {
            String userId = Backend.user(p).getString("user_id");
            JSONObject m = meeting(p.get("id"));
            if (!m.getString("user_id").equals(userId)) {
                throw new Backend.Refusal("error", "只有召集人可以修改会议");
            }
            if (!status(m).equals("1")) {
                throw new Backend.Refusal("error", "会议已开始或已取消，不能修改");
            }
            write(m, p);
            out.put("msg", "会议修改成功");
            return null;
        });
        apis.put("meeting/cancel_meeting", (p, out) -> {
            String userId = Backend.user(p).getString("user_id");
            JSONObject m = meeting(p.get("id"));
            if (!m.getString("user_id").equals(userId)) {
                throw new Backend.Refusal("error", "只有召集人可以取消会议");
            }
            if (!status(m).equals("1")) {
                throw new Backend.Refusal("error", "会议已开始或已取消，不能取消");
            }
            m.put("status", "4");
            out.put("msg", "会议已取消");
            return null;
        });
        apis.put("meeting/get_meeting_detail", (p, out) -> {
            Backend.phone(p);
            JSONObject m = meeting(p.get("id"));
            JSONObject meeting = new JSONObject(m.toString()).put("status", status(m))
                    .put("user_name", find("staff", "user_id", m.getString("user_id")).getString("user_name"));
            JSONArray members = new JSONArray();
            JSONArray rows = where("meeting_members", "meeting_id", m.getString("id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject s = find("staff", "user_id", rows.getJSONObject(i).getString("user_id"));
                members.put(new JSONObject(rows.getJSONObject(i).toString()).put("user_name", s.getString("user_name"))
                        .put("gender", s.getString("gender")));
            }
            JSONArray answers = new JSONArray();
            rows = where("meeting_answers", "meeting_id", m.getString("id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject a = rows.getJSONObject(i);
                JSONObject s = find("staff", "user_id", a.getString("user_id"));
                JSONObject other = find("staff", "user_id", a.getString("other_id"));
                answers.put(new JSONObject(a.toString()).put("user_name", s.getString("user_name"))
                        .put("other_name", other == null ? "" : other.getString("user_name"))
                        .put("image", s.getString("image")).put("gender", s.getString("gender")));
            }
            return new JSONObject().put("meeting", meeting).put("meeting_member", members).put("meeting_answer", answers);
        });
        apis.put("meeting/add_meeting_answer", (p, out) -> {
            String userId = Backend.user(p).getString("user_id");
            JSONObject m = meeting(p.get("meeting_id"));
            JSONObject member = member(m.getString("id"), userId);
            if (member == null) {
                throw new Backend.Refusal("error", "您不是该会议的参与人");
            }
            String isJoin = p.get("is_join");
            String content = p.get("content");
            if (!"1".equals(isJoin) && (content == null || content.isEmpty())) {
                throw new Backend.Refusal("error", "内容不可以为空");
            }
            if ("1".equals(isJoin) || "2".equals(isJoin)) {
                member.put("is_join", isJoin).put("reason", "2".equals(isJoin) ? content : "");
            }
            if (!"1".equals(isJoin)) {
                String other = p.get("other_id") == null ? "0" : p.get("other_id");
                db.getJSONArray("meeting_answers").put(new JSONObject().put("id", nextId("meeting_answers"))
                        .put("meeting_id", m.getString("id")).put("user_id", userId).put("other_id", other)
                        .put("content", content).put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            }
            return null;
        });
        apis.put("meeting/join_meeting", (p, out) -> {
            String userId = Backend.user(p).getString("user_id");
            JSONObject m = find("meetings", "id", p.get("meeting_id"));
            JSONObject member = m == null ? null : member(m.getString("id"), userId);
            if (member == null) {
                throw new Backend.Refusal("error", "您不是该会议的参与人");
            }
            if (status(m).equals("3") || status(m).equals("4")) {
                throw new Backend.Refusal("error", status(m).equals("3") ? "会议已结束" : "会议已取消");
            }
            member.put("is_join", "1").put("sign_time", String.valueOf(System.currentTimeMillis() / 1000));
            out.put("msg", "签到成功");
            return null;
        });
        apis.put("meeting/get_join_info", (p, out) -> {
            Backend.phone(p);
            JSONArray rows = new JSONArray();
            JSONArray members = where("meeting_members", "meeting_id", String.valueOf(p.get("meeting_id")));
            for (int i = 0; i < members.length(); i++) {
                JSONObject s = find("staff", "user_id", members.getJSONObject(i).getString("user_id"));
                rows.put(new JSONObject().put("user_id", s.getString("user_id")).put("user_name", s.getString("user_name"))
                        .put("image", s.getString("image")).put("gender", s.getString("gender"))
                        .put("is_join", members.getJSONObject(i).getString("is_join")));
            }
            if (rows.length() == 0) {
                out.put("msg", "暂无参会人员");
            }
            return rows;
        });
    }
}
