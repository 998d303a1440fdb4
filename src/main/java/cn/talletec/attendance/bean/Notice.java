/*
 * Holds one notice's title, create_time and id; MyBaseAdapter shows the first two in each row and
 * passes id to the details screen.
 */
package cn.talletec.attendance.bean;

public class Notice {

	private String title, create_time, id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
