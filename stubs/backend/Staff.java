// Stand-in for the attendance backend: the staff endpoints (address book, a user's details).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Backend.apis;
import static backend.Backend.db;
import static backend.Backend.find;

class Staff {

    /** A staff row as the address book lists it. */
    static JSONObject card(JSONObject s) throws Exception {
        return new JSONObject().put("user_id", s.getString("user_id")).put("user_name", s.getString("user_name"))
                .put("phone", s.getString("phone")).put("image", s.getString("image")).put("gender", s.getString("gender"))
                .put("department_name", find("departments", "department_id", s.getString("department_id")).getString("department_name"));
    }

    static void register() {
        apis.put("Addresslist/getaddressall", (p, out) -> {
            String company = Backend.user(p).getString("company_id");
            JSONArray rows = new JSONArray();
            JSONArray staff = Backend.where("staff", "company_id", company);
            for (int i = 0; i < staff.length(); i++) {
                rows.put(card(staff.getJSONObject(i)));
            }
            JSONArray page = Backend.page(rows, p, 10);
            if (page.length() == 0) {
                out.put("msg", "没有更多数据");
            }
            return page;
        });
        apis.put("Addresslist/getaddressbydepartment", (p, out) -> {
            // the department's sub-departments, then its own staff ("0": the company's top level), 10 a page
            String company = Backend.user(p).getString("company_id");
            String department = p.get("department_id");
            JSONArray rows = new JSONArray();
            JSONArray departments = db.getJSONArray("departments");
            for (int i = 0; i < departments.length(); i++) {
                JSONObject d = departments.getJSONObject(i);
                if (d.getString("company_id").equals(company) && d.getString("parent_id").equals(department)) {
                    rows.put(new JSONObject().put("department_id", d.getString("department_id"))
                            .put("department_name", d.getString("department_name")));
                }
            }
            JSONArray staff = db.getJSONArray("staff");
            for (int i = 0; i < staff.length(); i++) {
                JSONObject s = staff.getJSONObject(i);
                if (s.getString("company_id").equals(company) && s.getString("department_id").equals(department)) {
                    rows.put(card(s));
                }
            }
            JSONArray page = Backend.page(rows, p, 10);
            JSONObject answer = new JSONObject().put("department", new JSONArray()).put("user", new JSONArray());
            for (int i = 0; i < page.length(); i++) {
                answer.getJSONArray(page.getJSONObject(i).has("user_id") ? "user" : "department").put(page.get(i));
            }
            return answer;
        });
        apis.put("Addresslist/getaddressbycondition", (p, out) -> {
            // the company's staff whose name, phone or department holds the condition, 10 a page
            String company = Backend.user(p).getString("company_id");
            String condition = p.get("condition") == null ? "" : p.get("condition");
            JSONArray rows = new JSONArray();
            JSONArray staff = db.getJSONArray("staff");
            for (int i = 0; i < staff.length(); i++) {
                JSONObject card = card(staff.getJSONObject(i));
                if (staff.getJSONObject(i).getString("company_id").equals(company)
                        && (card.getString("user_name").contains(condition) || card.getString("phone").contains(condition)
                        || card.getString("department_name").contains(condition))) {
                    rows.put(card);
                }
            }
            return Backend.page(rows, p, 10);
        });
        apis.put("Myinfo/index", (p, out) -> {
            JSONObject s = Backend.user(p);
            JSONObject row = new JSONObject(s.toString());
            row.put("department", new JSONObject().put("department_name",
                    find("departments", "department_id", s.getString("department_id")).getString("department_name")));
            return row.put("company", find("companies", "company_id", s.getString("company_id")).getString("company"));
        });
    }
}
