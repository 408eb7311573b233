/*
 * Holds one top-level menu group; its sub-items go straight into the public Items list.
 */
package com.brirovel.client.kkia.leftpanel;

import java.util.ArrayList;

/**
 * A group of the left menu: its names, icon, level and sub-items.
 */
public class LeftPanelGroupItem {
	
	private String name;
	private String nameTr;
	private String icon;
	private String level;
	
	/**
	 * Starts empty, so a group whose SubItem array is empty still has a list to count.
	 */
	public ArrayList<LeftPanelChildItem> Items = new ArrayList<LeftPanelChildItem>();
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNameTr() {
		return nameTr;
	}
	
	public void setNameTr(String nameTr) {
		this.nameTr = nameTr;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setlevel(String level) {
		this.level = level;
	}
}
