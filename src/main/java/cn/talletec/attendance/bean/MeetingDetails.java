/*
 * Holds the details of one meeting as thirteen String fields, from theme and address to start, end
 * and status; the class only stores and returns values, so any parsing of times or flags happens
 * in its callers.
 */
package cn.talletec.attendance.bean;

public class MeetingDetails {

	/**
	 * Each setter keeps the given reference, so an empty string from the source stays empty rather
	 * than turning into null.
	 */
	private String theme, remark, user_name, address, start, end, id, company_id,
			create_time, user_id, is_important, notice, status;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setIs_important(String is_important) {
		this.is_important = is_important;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
