/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.gallafen.panzijia.view;

public class ProductDetailView{
	
}
