/*
 * Holds one list entry as sixteen String fields covering its type, id, day, start and end, remark,
 * address, status flags, creation time, week and four image slots; the class only stores and
 * returns text.
 */
package cn.talletec.attendance.bean;

public class MyListItem {

	/**
	 * Because every field is a String, a value such as is_leave or status of "1" has to be
	 * compared as text, not as a number.
	 */
	private String type, id, day, start, end, remark, address, is_leave, status,
			create_time, d, week, image_01, image_02, image_03, image_04;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * day, start and end come back exactly as stored; no date formatting happens here.
	 */
	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIs_leave() {
		return is_leave;
	}

	public void setIs_leave(String is_leave) {
		this.is_leave = is_leave;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getImage_01() {
		return image_01;
	}

	public String getImage_02() {
		return image_02;
	}

	public String getImage_03() {
		return image_03;
	}

	public String getImage_04() {
		return image_04;
	}

}
