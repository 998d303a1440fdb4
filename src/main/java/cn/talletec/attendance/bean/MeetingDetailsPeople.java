/*
 * Holds one participant row for a meeting: name, ids, gender, is_join, reason and sign_time, all
 * kept as Strings without validation.
 */
package cn.talletec.attendance.bean;

public class MeetingDetailsPeople {

	/**
	 * An empty or null reason or sign_time is stored exactly as given.
	 */
	private String user_name, meeting_id, user_id, gender, id, is_join, reason,
			sign_time;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMeeting_id() {
		return meeting_id;
	}

	public void setMeeting_id(String meeting_id) {
		this.meeting_id = meeting_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSign_time(String sign_time) {
		this.sign_time = sign_time;
	}

}
