/*
 * Plain data holder for one product category: id, display name, parent_id and status, with a
 * toString for logging.
 */
package com.gallafen.panzijia.view;

public class ProductCategory{

	/**id*/
	public int id;
	
	/**商品类型名称*/
	public String name;
	
	/**parent_id*/
	public int parent_id;
	
	/**status*/
	public int status;
	
	
	@Override
	public String toString() {
		return "ProductCategory [id=" + id + ", name=" + name + ", parent_id="
				+ parent_id + ", status=" + status + "]";
	}
	
}
