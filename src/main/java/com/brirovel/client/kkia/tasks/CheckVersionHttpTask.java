/*
 * Asks the server whether one static page has a newer version than the one held locally and, when
 * it does, stores the page it returns. perform in HttpTask posts the request built here and hands
 * the response body and status code to processResponseBody, whose return value becomes the task
 * result.
 */
package com.brirovel.client.kkia.tasks;

import android.app.Activity;

import com.brirovel.client.kkia.Page;
import com.brirovel.client.kkia.RiyadhManager;
import com.brirovel.client.kkia.RiyadhResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class CheckVersionHttpTask extends HttpTask
{
	private RiyadhResult riyadhResult;
	private Activity currentactivity;
	private String pageFileName;
	private int currentVersion;
	
	public CheckVersionHttpTask(Activity currentact, String pageFileName, int currentVersion)
	{
		this.currentactivity = currentact;
		this.pageFileName = pageFileName;
		this.currentVersion = currentVersion;
	}
	
	
	public HttpPost createHttpUriRequest()
	{
		// The page file name and local version travel as path segments, so pageFileName "about"
		// with version 3 gives the server URL followed by
		// /riyadhcms/api/StaticPages/GetDataForAndroid/about/3.
		String request = RiyadhManager.RIYADH_SERVER_URL + "/riyadhcms/api/StaticPages/GetDataForAndroid/" + pageFileName + "/" + currentVersion;
		
		HttpPost httpPost = new HttpPost(request);
		
		return httpPost;
	}

	public int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception
	{
		// The body is parsed before the status is checked; if it is not valid JSON the result is
		// null, and on the success code the getBoolean call below then throws, which perform
		// reports as TASK_RESULT_FAILED.
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
    	
    	int code = statusCode;
    	
        if (code == RiyadhManager.RIYADH_PER_PAGE_SUCCESS_CODE)
        {
        	boolean result = responseJsonObject.getBoolean("Result");
        	
        	// When Result is false no page is stored and the success code is returned unchanged;
        	// only a stored page turns it into RIYADH_PER_PAGE_UPDATED_CODE.
        	if (result)
        	{
        		JSONObject staticPages = responseJsonObject.getJSONObject("StaticPages");
            	
        		int staticPageID = staticPages.getInt("StaticPageId");
        		String title = staticPages.getString("Title");
                String subtitle = staticPages.getString("SubTitle");
                String fileName = staticPages.getString("FileName");
                String description = staticPages.getString("Description");
                int versionNumber = staticPages.getInt("VersionNumber");
                String headerImageForPhone = staticPages.getString("HeaderImageForPhone");
                String headerImageForTablet = staticPages.getString("HeaderImageForTablet");
                
                Page page = new Page();
                
                page.setStaticPageID(staticPageID);
                page.setTitle(title);
                page.setSubtitle(subtitle);
                page.setFileName(fileName);
                page.setVersionNumber(versionNumber);
                page.setDescription(description);
                page.setHeaderImageForPhone(headerImageForPhone);
                page.setHeaderImageForTablet(headerImageForTablet);
                
                RiyadhManager.updatePageData(page);
                
                code = RiyadhManager.RIYADH_PER_PAGE_UPDATED_CODE;
        	}
        	
        	
        }
        
		return code;
	}
	
	public RiyadhResult getRiyadhResult() 
	{
		return riyadhResult;
	}
}
