/*
 * Both lists are static, so every screen in the process reads and changes the same two lists.
 */
package com.gallafen.sendpic;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片路径：drr 是确认后的选择，everyBucktelPics 是图片页上正在选的
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
	public static List<String> everyBucktelPics = new ArrayList<String>();
}
