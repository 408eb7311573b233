/*
 * Splash screen that makes sure the menu and all pages are cached before it opens
 * CurveImageActivity. onCreate starts the menu download. The menu task and the later all-pages
 * task both report to the same onTaskFinished. After a success, checkMenuAndAllPageExists either
 * moves on or starts the page download, whose success comes back through the same handler. After a
 * connection problem, the bundled menu asset is used if no menu is cached. The screen then moves
 * on if pages are cached, or shows an error.
 */
package com.brirovel.client.kkia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirovel.client.kkia.tasks.GetAllPageHttpTask;
import com.brirovel.client.kkia.tasks.GetMenuListHttpTask;
import com.brirovel.client.kkia.tasks.Task;
import com.brirovel.client.kkia.tasks.TaskObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements TaskObserver {


	// Set the display time, in milliseconds (or extract it out as a configurable parameter)
	protected boolean _active = true;
	protected int _splashTime = 500;
	/**
	 * Held so that the asset fallback and the error toast can use this activity.
	 */
	private Activity currentactivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_splash);

		currentactivity = this;
		
		// The menu is fetched first, and its result arrives in onTaskFinished.
		getOnlineMenuList();
		
	}

	private void getOnlineMenuList(){
		GetMenuListHttpTask getMenuListHttpTask = new GetMenuListHttpTask(this);
		getMenuListHttpTask.setCurrentActivity(this);
		getMenuListHttpTask.start(this, this, false,getString(R.string.loading), false);
	}
	
	private void getAllPageForInitialDownload() {
		GetAllPageHttpTask getAllPageHttpTask = new GetAllPageHttpTask(this);
		getAllPageHttpTask.setCurrentActivity(this);
		getAllPageHttpTask.start(this, this, false, getString(R.string.loading), false);
	}

	/**
	 * Runs after each successful task, so after the page download succeeds the check passes and
	 * the next screen opens.
	 */
	public void checkMenuAndAllPageExists(){
		if(RiyadhManager.checkPageExists() && RiyadhManager.checkMenuExists()){ //If All and Menu pages already exists, they are not called again, so it opens next page immediately.
			callNextPage();
		} else {
			getAllPageForInitialDownload(); //Calls web service first time. When finish the web service, it opens other page.
		}
	}
	
	private void callNextPage(){
				Intent mainIntent = new Intent(getApplicationContext(), CurveImageActivity.class);
				startActivity(mainIntent);
				// finish removes the splash from the back stack, so Back does not return to it.
				finish();
	}
	
	/**
	 * Reads the menu asset line by line and parses it. Dropping the line breaks does not change
	 * the meaning of the JSON. The menu is stored and the flow continues as after a success. A
	 * read or parse error only prints a stack trace.
	 */
	private void createOfflineMenu(){
		

		InputStream is;
		try {
			is = currentactivity.getApplicationContext().getAssets().open(RiyadhManager.getOfflineMenuPath());

			BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            streamReader.close();
            
            JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
            
            RiyadhManager.parseMenuList(jsonObject);
            
            checkMenuAndAllPageExists();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public void onTaskFinished(Task task, int taskResult) {
		// The handler does not check which task finished; the same branches serve the menu task
		// and the page task.
		if(taskResult == Task.TASK_RESULT_SUCCEED){
			checkMenuAndAllPageExists();
			
		} else if(taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM){
			// With no menu cached, the bundled one is stored and the page download is tried. If
			// that download also fails, the result comes back here with a menu now present.
			if(!RiyadhManager.checkMenuExists()){
				createOfflineMenu();
			} else if(RiyadhManager.checkMenuExists() && RiyadhManager.checkPageExists()){
				callNextPage();
			} else {
				// The menu is cached but the pages are not, and there is no connection, so only an
				// error message is shown.
				Toast.makeText(currentactivity, currentactivity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	
	
}
