/*
 * Holds a list of questions. Each item is Serializable, so it can be put into an Intent extra.
 */
package com.dorbedor.pancypsy.q_and_a.view;

import java.io.Serializable;
import java.util.List;

public class PsyQAndAViews {

	public List<PsyQAndAItemView> data;

	public static class PsyQAndAItemView implements Serializable {
		/**
		 * The fixed id keeps serialized items readable after field changes.
		 */
		private static final long serialVersionUID = 2039859557112953613L;
		public String icon;
		public String nickName;
		public int id;
		public String details;
		public String time;
		public String title;
		public String number;
		public List<String> image;
		public int user_id;
	}

}
