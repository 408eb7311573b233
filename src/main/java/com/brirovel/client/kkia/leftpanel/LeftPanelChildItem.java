package com.brirovel.client.kkia.leftpanel;

/**
 * A sub-item of the left menu: its names, level, comma-separated search tags and link id.
 */
public class LeftPanelChildItem {
	
	private String name;
	private String nameTr;
	private String level;
	private String tag;
	private String linkid;
	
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
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getLinkid() {
		return linkid;
	}
	
	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}
}
