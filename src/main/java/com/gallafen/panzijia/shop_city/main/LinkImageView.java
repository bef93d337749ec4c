/*
 * Pairs an image address with the link it leads to, as a plain mutable value with getters, setters
 * and a readable toString.
 */
package com.gallafen.panzijia.shop_city.main;

public class LinkImageView {
	
	public LinkImageView(String imgUri, String imglink) {
		super();
		this.imgUri = imgUri;
		this.imglink = imglink;
	}
	/**
	 * 图片uri地址
	 */
	private String imgUri;
	/**
	 * 跳转链接
	 */
	private String imglink;
	public String getImgUri() {
		return imgUri;
	}
	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}
	public String getImglink() {
		return imglink;
	}
	public void setImglink(String imglink) {
		this.imglink = imglink;
	}
	@Override
	public String toString() {
		return "LinkImageView [imgUri=" + imgUri + ", imglink=" + imglink + "]";
	}
	
	
	
}
