/*
 * Holds one location record as twelve String fields, among them place_id, place_name and the
 * x_point and y_point coordinates; values are stored exactly as given.
 */
package cn.talletec.attendance.bean;

public class MoreLocation {

	/**
	 * Coordinates are Strings, so callers must parse them before any numeric use; a blank or null
	 * point stays as it is.
	 */
	private String address, cid, create_time, is_error, is_record, place_id,
			place_name, status, type, user_id, x_point, y_point;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setIs_error(String is_error) {
		this.is_error = is_error;
	}

	public void setIs_record(String is_record) {
		this.is_record = is_record;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setX_point(String x_point) {
		this.x_point = x_point;
	}

	public void setY_point(String y_point) {
		this.y_point = y_point;
	}

}
