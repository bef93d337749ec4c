/*
 * Bundles a new question's title, detail text, time and attached files. The constructor stores the
 * given array itself, without copying it.
 */
package com.dorbedor.pancypsy.q_and_a.view;

import java.io.File;

public class PsyUploadQuestionView {

	public String title;
	public String detailed_information;
	public String time;
	public File[] files;
	
	public PsyUploadQuestionView(String title,String detailed_information,String time,File[] files){
		this.title=title;
		this.detailed_information=detailed_information;
		this.time=time;
		this.files=files;
	}
	
}
