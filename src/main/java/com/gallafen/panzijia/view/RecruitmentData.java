/*
 * Groups recruitment category options and recruitment records as public list fields. The outer
 * class and both nested types implement Serializable, so a whole instance can go through Java
 * serialization, provided the list implementations held in the fields are serializable too. Every
 * class overrides toString, so logging the outer object prints each category and record in turn.
 * The nested types hold only ints and strings.
 */
package com.gallafen.panzijia.view;

import java.io.Serializable;
import java.util.List;

public class RecruitmentData implements Serializable{
	
	private static final long serialVersionUID = -111927188114529115L;

	/**分类选项*/
	public List<RecruitmentCategory> category;
	
	/**招聘信息数据*/
	public List<RecruitmentInfo> data;

	@Override
	public String toString() {
		// The lists print through List.toString, which calls each element's own toString below.
		return "RecruitmentData [category=" + category + ", data=" + data + "]";
	}

	/**分类类型*/
	public static class RecruitmentCategory implements Serializable{
		
		/**
		 * A fixed version id keeps serialized categories compatible while the field set stays the
		 * same.
		 */
		private static final long serialVersionUID = 124520994795814195L;

		/**id*/
		public int id;
		
		/**招聘类型名称*/
		public String name;
		
		/**parent_id*/
		public int parent_id;
		
		/**status*/
		public int status;
		
		@Override
		public String toString() {
			return "RecruitmentCategory [id=" + id + ", name=" + name + ", parent_id="
					+ parent_id + ", status=" + status + "]";
		}
	}
	
	/**
	 * One record of six fields, all plain ints or strings, so serializing it needs nothing beyond
	 * the defaults.
	 */
	public static class RecruitmentInfo implements Serializable{
		
		private static final long serialVersionUID = -1L;

		/**招聘描述*/
		public String address;
		
		/**招聘id*/
		public int id;
		
		/**招聘图片*/
		public String image;
		
		/**招聘企业*/
		public String job;
		
		/**招聘时间*/
		public String time;
		
		/**招聘标题*/
		public String title;

		@Override
		public String toString() {
			// The string lists all six fields, so a record can be checked field by field in logs.
			return "RecruitmentInfo [address=" + address + ", id=" + id
					+ ", image=" + image + ", job=" + job + ", time=" + time
					+ ", title=" + title + "]";
		}
	}
	
}
