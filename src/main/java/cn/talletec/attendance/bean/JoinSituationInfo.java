/*
 * Holds a person's user fields plus an is_join string, and gives instances a natural order by that
 * string.
 */
package cn.talletec.attendance.bean;

public class JoinSituationInfo implements Comparable<JoinSituationInfo> {

	private String image, is_join, user_name, user_id, gender;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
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

	/**
	 * Compares is_join lexicographically, so "0" sorts before "1"; a null is_join on either side
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(JoinSituationInfo another) {
		return is_join.compareTo(another.is_join);
	}

}
