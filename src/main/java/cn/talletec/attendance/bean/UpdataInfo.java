/*
 * Holds an update check result, namely the isforced flag, download url, size and version, all as
 * Strings, so callers compare or parse them themselves.
 */
package cn.talletec.attendance.bean;

public class UpdataInfo {

	private String isforced, url, size, version;

	public String getIsforced() {
		return isforced;
	}

	public void setIsforced(String isforced) {
		this.isforced = isforced;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
