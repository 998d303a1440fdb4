/*
 * Holds one address-book contact as seven String fields, each with a getter and setter and no
 * logic beyond storing and returning the value.
 */
package cn.talletec.attendance.bean;

public class AddressBook {

	/**
	 * Every field starts null until its setter runs; department_id and department_name form the
	 * same pair that Departmet carries.
	 */
	private String user_id, user_name, phone, image, department_name, gender,
			department_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

}
