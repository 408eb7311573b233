package com.brirovel.client.kkia;

import java.util.ArrayList;

/**
 * The pages of one language ("en" or "ar"), as the content server sends them.
 */
public class LanguagePage {
	
	private String language;
	private ArrayList<Page> page;
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public ArrayList<Page> getPage() {
		return page;
	}
	
	public void setPage(ArrayList<Page> page) {
		this.page = page;
	}
}
