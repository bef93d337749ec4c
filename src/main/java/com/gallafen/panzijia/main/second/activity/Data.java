/*
 * Holds cart state in static fields shared process-wide: an id counter, item maps and total price.
 */
package com.gallafen.panzijia.main.second.activity;

import java.util.ArrayList;
import java.util.HashMap;

public class Data {
	public static int arrayList_cart_id=0;
	public static ArrayList<HashMap<String,Object>> arrayList_cart=new ArrayList<HashMap<String,Object>>();
    public static float Allprice_cart=0.0f;
}
