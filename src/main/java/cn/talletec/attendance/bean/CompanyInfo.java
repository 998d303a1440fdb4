/*
 * Groups a user's company data, namely user and company ids, the is_approver text and the company
 * name, with a list of Departmet entries.
 */
package cn.talletec.attendance.bean;

import java.util.List;

public class CompanyInfo {

	private List<Departmet> departmets;
	private String user_id, company_id, is_approver, companyName;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getIs_approver() {
		return is_approver;
	}

	public void setIs_approver(String is_approver) {
		this.is_approver = is_approver;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public List<Departmet> getDepartmets() {
		return departmets;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list show through
	 * getDepartmets.
	 */
	public void setDepartmets(List<Departmet> departmets) {
		this.departmets = departmets;
	}

}
