/*
 * Holds one message tied to a meeting: its content, creation time and meeting_id, together with a
 * user_id, image and gender and the meeting_user_name and meeting_user_other strings, all kept as
 * plain Strings.
 */
package cn.talletec.attendance.bean;

public class MeetingDetailsAnswer {

	/**
	 * other_id and meeting_user_other sit beside user_id and meeting_user_name as a second set of
	 * user fields; each is stored independently and may be null.
	 */
	private String image, other_id, content, create_time, meeting_id,
			meeting_user_name, meeting_user_other, user_id, gender, id;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOther_id() {
		return other_id;
	}

	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setMeeting_id(String meeting_id) {
		this.meeting_id = meeting_id;
	}

	public String getMeeting_user_name() {
		return meeting_user_name;
	}

	public void setMeeting_user_name(String meeting_user_name) {
		this.meeting_user_name = meeting_user_name;
	}

	public String getMeeting_user_other() {
		return meeting_user_other;
	}

	public void setMeeting_user_other(String meeting_user_other) {
		this.meeting_user_other = meeting_user_other;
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

}
