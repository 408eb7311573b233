/*
 * Holds the fields of one content page through getters and setters, with no logic of its own. The
 * tests fill one with setFileName, setTitle and setVersionNumber and pass it to
 * RiyadhManager.updatePageData. That call replaces the stored page with the same file name in the
 * current language, or adds the page when no such file name exists.
 */
package com.brirovel.client.kkia;

/**
 * One content page of the content server, as GetAllPageHttpTask and CheckVersionHttpTask read it;
 * stored with Gson inside a LanguagePage.
 */
public class Page {
	
	private int staticPageID;
	private String title;
	private String subtitle;
	/**
	 * Key of the page including its language suffix, such as aboutEN or aboutAR in the tests;
	 * RiyadhManager.getCurrentPage("about") resolves to the entry for the stored language.
	 */
	private String fileName;
	private String description;
	/**
	 * The tests read this to tell which copy is stored: 1 for a freshly fetched page, 2 once the
	 * server's copy has been updated and fetched.
	 */
	private int versionNumber;
	private String headerImageForPhone;
	private String headerImageForTablet;
	
	public void setStaticPageID(int staticPageID) {
		this.staticPageID = staticPageID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getVersionNumber() {
		return versionNumber;
	}
	
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	public String getHeaderImageForPhone() {
		return headerImageForPhone;
	}
	
	public void setHeaderImageForPhone(String headerImageForPhone) {
		this.headerImageForPhone = headerImageForPhone;
	}
	
	public String getHeaderImageForTablet() {
		return headerImageForTablet;
	}
	
	public void setHeaderImageForTablet(String headerImageForTablet) {
		this.headerImageForTablet = headerImageForTablet;
	}
}
