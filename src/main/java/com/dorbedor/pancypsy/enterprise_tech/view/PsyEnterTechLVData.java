/*
 * Holds a parsed list of enterprise training events, each with display text, image URLs, a contact
 * phone, request ports and a join status.
 */
package com.dorbedor.pancypsy.enterprise_tech.view;

import java.io.Serializable;
import java.util.List;

public class PsyEnterTechLVData{
	
	public List<PsyEnterTechLVView> data;
	
	public static class PsyEnterTechLVView implements Serializable {
		private static final long serialVersionUID = -5729996571524637004L;
		public String address;
        public int id;
        public String startTime;
        public String[] image;
        public String phone;
        public String endTime;
        public String intro;
        public String title;
        public String details;
        public String details_port;
        public String port;
        /**
         * 0 means not joined; the list adapter sets 0 or 1 after a join reply.
         */
        public int status;
	}
}
