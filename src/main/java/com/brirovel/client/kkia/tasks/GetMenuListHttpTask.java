/*
 * Fetches the menu as a JSON file with a plain GET and passes the parsed object to
 * RiyadhManager.parseMenuList.
 */
package com.brirovel.client.kkia.tasks;

import android.app.Activity;

import com.brirovel.client.kkia.LanguagePage;
import com.brirovel.client.kkia.RiyadhManager;
import com.brirovel.client.kkia.RiyadhResult;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class GetMenuListHttpTask extends HttpTask
{
	private RiyadhResult riyadhResult;
	private Activity currentactivity;
	private ArrayList<LanguagePage> languagePages;
	
	public GetMenuListHttpTask(Activity currentact)
	{
		this.currentactivity = currentact;
		languagePages = new ArrayList<LanguagePage>();
	}

	@Override
	public HttpUriRequest createHttpUriRequest()
	{
		HttpGet httpGet = new HttpGet(RiyadhManager.RIYADH_SERVER_URL + "/RiyadhWebService/menu.json");
		
		return httpGet;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception
	{
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
    	
    	int code = statusCode;
    	
        // Unlike the page tasks, success here is the plain HTTP 200 held in TASK_RESULT_SUCCEED;
        // any other status is returned unchanged without touching the menu, and the body is parsed
        // either way, which also closes the stream.
        if (code == TASK_RESULT_SUCCEED)
        {        	
        	RiyadhManager.parseMenuList(responseJsonObject);
        }
        
		return code;
	}

	public RiyadhResult getRiyadhResult()
	{
		return riyadhResult;
	}
}
