/*
 * Base for tasks that make one HTTP call off the UI thread. perform builds a client with fixed
 * timeouts, asks the subclass for its request, checks connectivity, executes it and passes the
 * response stream and status code to the subclass's processResponseBody, turning exceptions into
 * task result codes. cancel can run from another thread and aborts the request perform has stored.
 * currentActivity and the connectivity fields are static and so shared by every task.
 */
package com.brirovel.client.kkia.tasks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public abstract class HttpTask extends Task
{
    /**
     * Must be set through setCurrentActivity before a task runs; perform uses it for the
     * connectivity service, and a null value ends in TASK_RESULT_FAILED through the generic catch.
     */
    public static Activity currentActivity = null;
    
    public static ConnectivityManager mConnectivityManager;
	public static NetworkInfo mNetworkInfo;
    
    public static boolean isNetError = false;
    
    private HttpUriRequest httpUriRequest;
    
    public abstract HttpUriRequest createHttpUriRequest();
    
    public abstract int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception;

    public int perform() 
    {
        HttpParams httpParameters = new BasicHttpParams();
        // Both limits are in milliseconds, so connecting and each wait for data may take up to 10
        // seconds; exceeding the read limit raises SocketTimeoutException.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
       
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);

        // Shares the task's lock with cancel, so either cancel runs first and this returns
        // TASK_RESULT_CANCELLED, or the request is stored before cancel can look for it to abort.
        synchronized (this) 
        {
            if (isCancelled()) 
            {
                return TASK_RESULT_CANCELLED;
            }
       
            httpUriRequest = createHttpUriRequest();
        }
        
        int resultCode = 0;			

        try 
        {
        	isNetError = false;
        	mConnectivityManager = (ConnectivityManager) getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    		
    		// Without an active network no request is sent and the result is
    		// TASK_RESULT_CONNECTION_PROBLEM.
    		if(mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting() == true)
    		{
				HttpResponse httpResponse = defaultHttpClient.execute(httpUriRequest);
				
				int statusCode = httpResponse.getStatusLine().getStatusCode();
		
				resultCode = processResponseBody(httpResponse.getEntity().getContent(), statusCode);
    		}
    		else
    		{
    			resultCode = TASK_RESULT_CONNECTION_PROBLEM;
    		}
            
            httpUriRequest = null;
        }
        catch (SocketTimeoutException e) 
        {
        	resultCode = TASK_RESULT_TIMEOUT;
        	httpUriRequest = null;
        } 
        catch (Exception e)
        {
        	Log.e("Exception", "" + e.toString());
        	resultCode = TASK_RESULT_FAILED;
        	httpUriRequest = null;
        }
              
        return resultCode;
    }

    public void cancel() 
    {
    	synchronized (this) 
     	{
    		if (httpUriRequest != null) 
    		{
    			httpUriRequest.abort();
    		}
     
    		cancel(true);
     	}
    }
    
    /**
     * Reads the stream line by line into one string, dropping line breaks, which JSON allows
     * between tokens, and parses it; any read or parse failure returns null, and the readers and
     * stream are closed in every case.
     */
    public JSONObject parseJsonFromInputStream(InputStream jsonInputStream)
    {
        JSONObject result = null;
        InputStreamReader jsonInputStreamReader = null;
        BufferedReader jsonBufferedReader = null;
        
        try 
        {
            jsonInputStreamReader = new InputStreamReader(jsonInputStream);
            jsonBufferedReader = new BufferedReader(jsonInputStreamReader);
            StringBuilder jsonStringBuilder = new StringBuilder();
        
            String chunk;
            while ((chunk = jsonBufferedReader.readLine()) != null) 
            {
            	jsonStringBuilder.append(chunk);
            }
        
            result = new JSONObject(jsonStringBuilder.toString());
        } 
        catch (Exception e)
        {
            // unreadable or malformed content yields null
        }
        finally 
        {
            try 
	        {
	            jsonBufferedReader.close();
	        }
	        catch (IOException e) 
	        {
	        }
        
            try 
	        {
	            jsonInputStreamReader.close();
	        }
	        catch (IOException e) 
	        {
	        }
        
            try 
	        {
	            jsonInputStream.close();
	        }
	        catch (IOException e) 
	        {
	        }
        }
        
        return result;
    }
    
    public void setCurrentActivity(Activity mainactivity)
    {
    	currentActivity = mainactivity;
    }
    
    public Activity getCurrentActivity()
    {
    	return currentActivity;
    }
}
