/*
 * Downloads every static page for the English and Arabic content in a single post and hands the
 * whole set to RiyadhManager.saveAllData. processResponseBody parses the body once, then
 * parseContent builds one LanguagePage per language code into the shared languagePages list, in
 * the order en then ar.
 */
package com.brirovel.client.kkia.tasks;

import android.app.Activity;

import com.brirovel.client.kkia.LanguagePage;
import com.brirovel.client.kkia.Page;
import com.brirovel.client.kkia.RiyadhManager;
import com.brirovel.client.kkia.RiyadhResult;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllPageHttpTask extends HttpTask
{
	private RiyadhResult riyadhResult;
	private Activity currentactivity;
	private ArrayList<LanguagePage> languagePages;
	
	public GetAllPageHttpTask(Activity currentact)
	{
		this.currentactivity = currentact;
		languagePages = new ArrayList<LanguagePage>();
	}

	@Override
	public HttpPost createHttpUriRequest()
	{
		HttpPost httpPost = new HttpPost(RiyadhManager.RIYADH_SERVER_URL + "/riyadhcms/api/StaticPages/GetAllData");
		
		return httpPost;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception
	{
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
    	
    	int code = statusCode;
    	
        // Any other status returns unchanged with nothing saved. With the success code, a null
        // parse result makes parseContent throw a NullPointerException, which its JSONException
        // handler does not catch, so perform returns TASK_RESULT_FAILED.
        if (code == RiyadhManager.RIYADH_PER_PAGE_SUCCESS_CODE)
        {
        	parseContent(responseJsonObject, "en");
        	parseContent(responseJsonObject, "ar");
        	
        	// Languages whose block failed to parse are simply absent, so the list may hold two,
        	// one or no entries.
        	RiyadhManager.saveAllData(languagePages);
        }
        
		return code;
	}

	public RiyadhResult getRiyadhResult()
	{
		return riyadhResult;
	}
	
	/**
	 * Reads responseJsonObject.<languageCode>.content as an array of page objects and appends one
	 * LanguagePage for that code.
	 */
	private void parseContent(JSONObject responseJsonObject, String languageCode)
	{
		try
		{
			JSONObject languageData = responseJsonObject.getJSONObject(languageCode);
			
			JSONArray pages = languageData.getJSONArray("content");
			
			LanguagePage languagePage = new LanguagePage();
			languagePage.setLanguage(languageCode);
			
			ArrayList<Page> allpage = new ArrayList<Page>();
			
	        for (int i = 0; i < pages.length(); i++)
	        {
	        	JSONObject perPage = pages.getJSONObject(i);
	        	
	        	int staticPageID = perPage.getInt("StaticPageId");
	        	String title = perPage.getString("Title");
	            String subtitle = perPage.getString("SubTitle");
	            String fileName = perPage.getString("FileName");
	            String description = perPage.getString("Description");
	            int versionNumber = perPage.getInt("VersionNumber");
	            String headerImageForPhone = perPage.getString("HeaderImageForPhone");
	            String headerImageForTablet = perPage.getString("HeaderImageForTablet");
	            
	            Page page = new Page();
	            
	            page.setStaticPageID(staticPageID);
	            page.setTitle(title);
	            page.setSubtitle(subtitle);
	            page.setFileName(fileName);
	            page.setVersionNumber(versionNumber);
	            page.setDescription(description);
	            page.setHeaderImageForPhone(headerImageForPhone);
	            page.setHeaderImageForTablet(headerImageForTablet);
	            
	            allpage.add(page);
	        }
	        
	        // The LanguagePage is added only after every page has parsed; one page missing a field
	        // throws a JSONException that drops the whole language, which is logged and skipped so
	        // the other language is still processed.
	        languagePage.setPage(allpage);
	        
	        languagePages.add(languagePage);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
