/*
 * Public-field holder for a list of ad entries.
 */
package com.dorbedor.pancypsy.main.view;

import com.gallafen.panzijia.view.InformationData;

import java.util.List;

public class MainFragmentView {
	public List<InformationData.ADData> ad;
}
