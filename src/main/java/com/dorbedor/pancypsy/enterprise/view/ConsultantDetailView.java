/*
 * Plain field holder for one consultant's details: ids, name, age, sex, icon, contact fields and
 * explanation text.
 */
package com.dorbedor.pancypsy.enterprise.view;

public class ConsultantDetailView {
	public int id;
	public int app_id;
	public String name;
	public int age;
	public String sex;
	public String icon;
	public String address;
	public String phone;
	public String charPort;
	public String person_explain;
}
