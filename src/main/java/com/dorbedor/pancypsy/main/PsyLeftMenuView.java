/*
 * Holds one side-menu entry: an icon resource, its label and a port string passed along with it.
 */
package com.dorbedor.pancypsy.main;

public class PsyLeftMenuView {
	public int iconId;
	public String menuText;
	public String menuUriPort;

	public PsyLeftMenuView(int iconId, String menuText, String menuUriPort) {
		super();
		this.iconId = iconId;
		this.menuText = menuText;
		this.menuUriPort = menuUriPort;
	}
	
	
}
