/*
 * Holds a list of delivery addresses, each a serializable record of ids, the receiver's address,
 * name and phone, and a status.
 */
package com.gallafen.panzijia.personal_center;

import java.io.Serializable;
import java.util.List;

public class ShopAddressViewS {

	public List<ShopAddress> data;
	
	/**
	 * 收货地址
	 */
	public static class ShopAddress implements Serializable {
		private static final long serialVersionUID = 2112249762640170440L;
		public int id;
		public int user_id;
		public int app_id;
		public String receive_address;
		public String receive_name;
		public String receive_phone;
		public int status;
    }
}
