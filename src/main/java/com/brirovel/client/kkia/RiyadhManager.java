/*
 * Keeps one app-wide cache of downloaded content pages and the left-panel menu in a single
 * SharedPreferences file, with each value stored as a JSON string written and read by one Gson
 * instance. Every preference method reaches that file through the static riyadhApplication, so
 * setRiyadhApplication must run first. The language and tablet lookups instead use the static
 * riyadhActivity. Pages are kept as a list of LanguagePage entries, each holding its own pages,
 * and lookups pick the entry whose uppercased language equals the "EN" or "AR" code from
 * getApplicationLanguage. Menu JSON, from the server or the bundled asset, passes through
 * parseMenuList into setMenuList and is read back by getMenuList.
 */
package com.brirovel.client.kkia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirovel.client.kkia.leftpanel.LeftPanelChildItem;
import com.brirovel.client.kkia.leftpanel.LeftPanelGroupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiyadhManager {
	
	public static int RIYADH_PER_PAGE_SUCCESS_CODE = 200; //Response code for get per page web service.
	/**
	 * StaticPageWebViewFragment.onTaskFinished compares the task result against this value to
	 * decide whether to re-read the cached page.
	 */
	public static int RIYADH_PER_PAGE_UPDATED_CODE = 10000; //Result code when a newer version of a page is downloaded and stored.
	
	public static Activity riyadhActivity = null; //Riyadh opened Activity to get shared preferences or other object of Activity. 
	public static RiyadhApplication riyadhApplication = null; //Riyadh opened application.
	
	public static String RIYADH_PAGE_PREFS = "RIYADH_PAGE_PREFS"; //SharedPreferences key for downloaded per pages.
	
	private static String UDKEY_CACHED_ALL_PAGES = "UDKEY_CACHED_ALL_PAGES"; //Initially downloaded data of all pages.
	/**
	 * Key under which the parsed left-panel menu is stored as a JSON array; checkMenuExists only
	 * tests whether this key holds a value.
	 */
	private static String UDKEY_MENU_LIST = "UDKEY_MENU_LIST";
	
	public static String SOAP_FLIGHT_URL_CALL = "http://flightinfo.example/compass.fi.web/services/FlightInfoOperations?WSDL";
	public static String RIYADH_SERVER_URL = "http://203.0.113.21"; //Base address of the content, alert and airline logo server.
	
	
	/**
	 * One shared instance serializes both the page list and the menu list, and reads them back
	 * with TypeToken list types.
	 */
	private static Gson GSON = new Gson();
	
	
	public static void setRiyadhActivity(Activity activeRiyadhActivity){
		riyadhActivity = activeRiyadhActivity;
	}
	
	public static void setRiyadhApplication(RiyadhApplication activeRiyadhApplication){
		riyadhApplication = activeRiyadhApplication;
	}
	
	public static RiyadhApplication getRiyadhApplication() {
		return riyadhApplication;
	}
	
	/**
	 * True once saveAllData or updatePageData has stored anything under the all-pages key; the
	 * stored content is neither parsed nor checked here.
	 */
	public static boolean checkPageExists(){
		boolean state = false;
		
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		 String cachedAllPages = riyadhPagePrefences.getString(UDKEY_CACHED_ALL_PAGES, null);
		
		if(cachedAllPages != null){
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Replaces the whole cached page set with the given list. commit writes synchronously, so
	 * checkPageExists sees the new value as soon as this returns.
	 */
	public static void saveAllData(ArrayList<LanguagePage> languagePage){
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor riyadhEditor = riyadhPagePrefences.edit();
		riyadhEditor.putString(UDKEY_CACHED_ALL_PAGES,GSON.toJson(languagePage));
		riyadhEditor.commit();
	}
	
	/**
	 * Takes a bare page name and appends the current language code before matching stored file
	 * names. For example, "about" in Arabic looks for "aboutAR". Returns null when no language
	 * entry or page matches.
	 */
	public static Page getCurrentPage(String fileName){
		Page currentPage = null;
		
		String currentLanguage =  getApplicationLanguage();
		
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		String cachedAllPages = riyadhPagePrefences.getString(UDKEY_CACHED_ALL_PAGES, null);
		
		
		ArrayList<LanguagePage> allLanguagePage = GSON.fromJson(cachedAllPages, new TypeToken<ArrayList<LanguagePage>>() {}.getType());
		
		 for (int i =0;i < allLanguagePage.size();i++) {
			 if(allLanguagePage.get(i).getLanguage().toUpperCase().equals(currentLanguage)){
				 for (int j = 0; j < allLanguagePage.get(i).getPage().size(); j++) {
					// The break leaves only the inner loop, and the outer loop keeps scanning. A
					// later language entry with the same code and a matching name would therefore
					// replace this match.
					if(allLanguagePage.get(i).getPage().get(j).getFileName().equals(fileName + currentLanguage)){
						currentPage =  allLanguagePage.get(i).getPage().get(j);
						break;
					}
				}
			 }
		 }
		
		
		return currentPage;
	
	}
	
	/**
	 * Updates or adds a page in the current language's list, then writes the whole set back.
	 * Matching uses the page's full stored file name, unlike getCurrentPage, which takes a bare
	 * name.
	 */
	public static void updatePageData(Page updatedPage){
		boolean isFound = false;
		
		// Index of the last language entry whose code matches. It stays 0 when none matches, so a
		// new page then goes into the first entry.
		int selectedLanguage = 0;
		
		String currentLanguage =  getApplicationLanguage();
		
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		String cachedAllPages = riyadhPagePrefences.getString(UDKEY_CACHED_ALL_PAGES, null);
		
		
		ArrayList<LanguagePage> updatedLanguagePage = GSON.fromJson(cachedAllPages, new TypeToken<ArrayList<LanguagePage>>() {}.getType());
		
		 for (int i =0;i < updatedLanguagePage.size();i++) {
			 if(updatedLanguagePage.get(i).getLanguage().toUpperCase().equals(currentLanguage)){
				 selectedLanguage = i;
				 for (int j = 0; j < updatedLanguagePage.get(i).getPage().size(); j++) {
					if(updatedLanguagePage.get(i).getPage().get(j).getFileName().equals(updatedPage.getFileName())){//If the Page previously exists, it is updated.
						// There is no break, so every entry with this file name in the language is
						// replaced.
						updatedLanguagePage.get(i).getPage().set(j, updatedPage);
						isFound = true;
					}
				}
			 }
		 }
		 
		 if(isFound == false){//If new page added, it is added.
			 updatedLanguagePage.get(selectedLanguage).getPage().add(updatedPage);
		 }
		 
		SharedPreferences.Editor riyadhEditor = riyadhPagePrefences.edit();
		riyadhEditor.putString(UDKEY_CACHED_ALL_PAGES, GSON.toJson(updatedLanguagePage));
		riyadhEditor.commit();
		
	}
	
	/**
	 * Returns true while the active network is connected or still connecting, and false when there
	 * is no active network.
	 */
	public static boolean hasConnection(Activity currentActivity) {
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	
	/**
	 * Maps the "language" value in the "Settings" preferences to a page language code: "ARB" gives
	 * "AR" and any other value gives "EN". When no activity is registered, the result is "EN".
	 */
	public static String getApplicationLanguage(){
		String currentLanguage = "EN";
		
		if(riyadhActivity != null ){
			if(riyadhActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("language", null).equals("ARB")){
				currentLanguage = "AR";
			} else {
				currentLanguage = "EN";
			}
		}
		
		return currentLanguage;
	
	}
	
	/**
	 * Rebuilds the menu from its stored JSON. The result is null when nothing was stored, because
	 * Gson returns null for null input.
	 */
	public static ArrayList<LeftPanelGroupItem> getMenuList(){
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		String menuList =  riyadhPagePrefences.getString(UDKEY_MENU_LIST, null);
		
		ArrayList<LeftPanelGroupItem> menu = GSON.fromJson(menuList, new TypeToken<ArrayList<LeftPanelGroupItem>>() {}.getType());
		
		return menu;
	}
	
	
	/**
	 * Expects mainitems.mainitem[], where each item has Name, Nametr, icon, level and
	 * SubItems.SubItem[]. Groups are built with their children and then stored together. A missing
	 * required key throws JSONException, which is caught and printed, so that call stores nothing.
	 */
	public static void parseMenuList(JSONObject currentMenuList){
		JSONObject mainItems;
		try {
			mainItems = currentMenuList.getJSONObject("mainitems");
			JSONArray mainItem = mainItems.getJSONArray("mainitem");
			
			ArrayList<LeftPanelGroupItem> leftPanelGroupItems = new ArrayList<LeftPanelGroupItem>();
			
			for (int i = 0; i < mainItem.length(); i++) {
				JSONObject perMenu = mainItem.getJSONObject(i);

				LeftPanelGroupItem leftPanelGroupItem = new LeftPanelGroupItem();
				
				String nameTr = perMenu.getString("Nametr");
				String icon = perMenu.getString("icon");
				String name = perMenu.getString("Name");
				String level = perMenu.getString("level");
				leftPanelGroupItem.setIcon(icon);
				leftPanelGroupItem.setName(name);
				leftPanelGroupItem.setlevel(level);
				leftPanelGroupItem.setNameTr(nameTr);

				JSONObject submenus = perMenu.getJSONObject("SubItems");
				JSONArray submenu = submenus.getJSONArray("SubItem");
				
				for (int j = 0; j < submenu.length(); j++) {
					JSONObject perChildMenu = submenu.getJSONObject(j);
					LeftPanelChildItem leftPanelChildItem = new LeftPanelChildItem();
				
					// tag is the only optional child key; it stays null when absent, and setTag is
					// then skipped.
					String tag = null;
					
					if(perChildMenu.has("tag")){
						tag = perChildMenu.getString("tag");
					}
					
					String linkid = perChildMenu.getString("linkid");
					
					String subNameTr = perChildMenu.getString("SubNametr");
					String subLevel = perChildMenu.getString("Sublevel");
					String subName = perChildMenu.getString("SubName");
					
					if(subName != null){
						leftPanelChildItem.setName(subName);
					}
					
					if(subLevel != null){
						leftPanelChildItem.setLevel(subLevel);
					}
					
					if(tag != null){
						leftPanelChildItem.setTag(tag);
					}
					
					if(linkid != null){
						leftPanelChildItem.setLinkid(linkid);
					}
					
					if(subNameTr != null){
						leftPanelChildItem.setNameTr(subNameTr);
					}
					
					leftPanelGroupItem.Items.add(leftPanelChildItem);
				}
				
				leftPanelGroupItems.add(leftPanelGroupItem);
			}
			// Runs only after every group has parsed, so a failure part-way through leaves the
			// previously stored menu in place.
			setMenuList(leftPanelGroupItems);
			
			
	        } catch (JSONException e) {
			e.printStackTrace();
		}     
	}
	
	public static void setMenuList(ArrayList<LeftPanelGroupItem> leftPanelGroupItems){
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor riyadhEditor = riyadhPagePrefences.edit();
		riyadhEditor.putString(UDKEY_MENU_LIST,GSON.toJson(leftPanelGroupItems));
		riyadhEditor.commit();
	}
	
	public static boolean checkMenuExists(){
		boolean state = false;
		
		SharedPreferences riyadhPagePrefences = getRiyadhApplication().getSharedPreferences(RIYADH_PAGE_PREFS, Context.MODE_PRIVATE);
		
		 String cachedMenuList = riyadhPagePrefences.getString(UDKEY_MENU_LIST, null);
		
		if(cachedMenuList != null){
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Asset file name that the splash screen reads when the menu download fails and no menu is
	 * cached.
	 */
	public static String getOfflineMenuPath(){
		return "menu.json";
	}
	
	
	/**
	 * Reads a boolean resource that can differ per device configuration. It needs riyadhActivity
	 * to be set first.
	 */
	public static boolean istablet(){
		return riyadhActivity.getResources().getBoolean(R.bool.isTablet);
	}
}
