/*
 * Keeps two shared static lists of Departmet objects, each filled one element at a time through
 * its own static adder.
 */
package cn.talletec.attendance.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类 描 述 ：
 * 用于储存部门列表 
 * 通过构造方法初始化该类静态集合 departmetOlds
 */
public class DepartmentList {

	public static List<Departmet> departmets = new ArrayList<Departmet>();
	public static List<Departmet> departmetOlds;
	
	/**
	 * Every construction replaces departmetOlds with a new empty list, so setDepartmetOld needs at
	 * least one instance created first.
	 */
	public DepartmentList(){
		departmetOlds = new ArrayList<Departmet>();
	}
	
	public static void setDepartmet(Departmet departmet){
		departmets.add(departmet);
	}
	
	public static void setDepartmetOld(Departmet departmet){
		departmetOlds.add(departmet);
	}

	

}
