// Stand-in for the attendance backend: a user's leave, trip and overtime requests (filed pending for the approver
// of the chosen department, listed by status, their details, revoked by the applicant, passed or rejected by the
// approver, listed for the approver as waiting or processed).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static backend.Backend.apis;
import static backend.Backend.find;
import static backend.Backend.table;

class Requests {

    /** Unix seconds of "yyyy-MM-dd HH:mm:ss" (24:00 is the next day's midnight). */
    static String seconds(String time) throws Exception {
        if (time == null || !time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
            throw new Backend.Refusal("error", "时间格式不正确");
        }
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
    }

    /** The request of the parameter id in the table, for a known token. */
    static JSONObject row(String table, Map<String, String> p) throws Exception {
        Backend.phone(p);
        JSONObject row = find(table, "id", p.get("id"));
        if (row == null) {
            throw new Backend.Refusal("error", "申请不存在");
        }
        return row;
    }

    /** Files a request of the user, pending (status 1) for the approver of the chosen department of the user's company;
     *  fields are the parameters kept as they are sent. */
    static Backend.Api add(String table, String... fields) {
        return (p, out) -> {
            JSONObject s = Backend.user(p);
            JSONObject department = find("departments", "department_id", String.valueOf(p.get("department_id")));
            if (department == null || !department.getString("company_id").equals(s.getString("company_id"))) {
                throw new Backend.Refusal("error", "请选择部门");
            }
            long now = System.currentTimeMillis();
            JSONObject row = new JSONObject().put("id", String.valueOf(table(table).length() + 1))
                    .put("user_id", s.getString("user_id")).put("user_name", s.getString("user_name"))
                    .put("company_id", s.getString("company_id"))
                    .put("department_id", department.getString("department_id"))
                    .put("department_name", department.getString("department_name"))
                    .put("approver_id", department.getString("approver_id"))
                    .put("start", seconds(p.get("start"))).put("end", seconds(p.get("end")))
                    .put("status", "1").put("create_time", String.valueOf(now / 1000))
                    .put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
            for (String field : fields) {
                row.put(field, p.get(field));
            }
            table(table).put(row);
            out.put("msg", "提交成功");
            return null;
        };
    }

    /** The user's requests of the status, newest first, 20 a page. */
    static Backend.Api list(String table) {
        return (p, out) -> {
            String user = Backend.user(p).getString("user_id");
            JSONArray rows = new JSONArray();
            JSONArray all = table(table);
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject r = all.getJSONObject(i);
                if (r.getString("user_id").equals(user) && r.getString("status").equals(p.get("status"))) {
                    rows.put(r);
                }
            }
            return Backend.page(rows, p, 20);
        };
    }

    /** Revokes (status 4) a pending request, which only its applicant may, or passes (2) or rejects (3) it, which
     *  only its approver may: the user of the staff row whose phone the token was given to. */
    static Backend.Api change(String table) {
        return (p, out) -> {
            JSONObject row = row(table, p);
            if (!"1".equals(row.getString("status"))) {
                throw new Backend.Refusal("error", "该申请已处理");
            }
            String status = p.get("status");
            boolean revoke = "4".equals(status);
            if (!revoke && !"2".equals(status) && !"3".equals(status)
                    || !find("staff", "user_id", row.getString(revoke ? "user_id" : "approver_id")).getString("phone").equals(Backend.phone(p))) {
                throw new Backend.Refusal("error", revoke ? "只有申请人可以撤销" : "只有审批人可以审批");
            }
            row.put("status", status);
            out.put("msg", revoke ? "撤销成功" : "2".equals(status) ? "审批通过" : "已驳回");
            return null;
        };
    }

    /** The approver's requests, newest first, 20 a page: type "0" those waiting (pending), "1" those processed
     *  (passed or rejected). */
    static Backend.Api approve(String table) {
        return (p, out) -> {
            Backend.phone(p);
            JSONArray rows = new JSONArray();
            JSONArray all = table(table);
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject r = all.getJSONObject(i);
                String status = r.getString("status");
                if (r.getString("approver_id").equals(p.get("approver_id"))
                        && ("0".equals(p.get("type")) ? status.equals("1") : status.equals("2") || status.equals("3"))) {
                    rows.put(r);
                }
            }
            return Backend.page(rows, p, 20);
        };
    }

    static void register() {
        apis.put("Leave/add_leave", add("leaves", "type", "remark", "d", "h"));
        apis.put("trip/add_trip", add("trips", "remark", "d", "address"));
        apis.put("overtime/add_overtime", add("overtimes", "type", "remark", "h"));
        apis.put("Leave/get_leave_list", list("leaves"));
        apis.put("trip/get_trip_list", list("trips"));
        apis.put("overtime/get_overtime_list", list("overtimes"));
        apis.put("Leave/get_leave_detail", (p, out) -> row("leaves", p));
        apis.put("trip/get_trip_detail", (p, out) -> row("trips", p));
        apis.put("overtime/get_overtime_detail", (p, out) -> row("overtimes", p));
        apis.put("Leave/change_leave_status", change("leaves"));
        apis.put("trip/change_trip_status", change("trips"));
        apis.put("overtime/change_overtime_status", change("overtimes"));
        apis.put("Leave/get_leave_approve", approve("leaves"));
        apis.put("trip/get_trip_approve", approve("trips"));
        apis.put("overtime/get_overtime_approve", approve("overtimes"));
    }
}
