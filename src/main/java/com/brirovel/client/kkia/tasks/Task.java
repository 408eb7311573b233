/*
 * AsyncTask base that runs a subclass's perform on a worker thread and reports its integer result
 * to a TaskObserver on the UI thread. start stores the settings and executes; onPreExecute
 * optionally shows a progress dialog with a custom layout, doInBackground calls perform, and
 * onPostExecute hides the dialog and notifies the observer, while onCancelled reports
 * TASK_RESULT_CANCELLED instead.
 */
package com.brirovel.client.kkia.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.brirovel.client.kkia.R;

public abstract class Task extends AsyncTask<Void, Void, Integer> 
{
    private TaskObserver taskObserver;

    public static final int TASK_RESULT_SUCCEED      = 200;
    public static final int TASK_RESULT_CREATED      = 201;
    /**
     * The 9xxx codes lie outside the HTTP status range, so they cannot clash with the status codes
     * HttpTask subclasses return.
     */
    public static final int TASK_RESULT_CANCELLED    = 9999;
    public static final int TASK_RESULT_FAILED       = 9001;
    public static final int TASK_RESULT_TIMEOUT      = 9003;
    public static final int TASK_RESULT_CONNECTION_PROBLEM      = 9004;
    
    private Activity context = null;
    private boolean showProgressDialog = false;
    private ProgressDialog progressDialog = null;
    public String progressDialogMessage = "";
    private boolean isCancelable = false;
    
    public abstract int perform() ;
    
    //function to handle the canceling of the task
    public abstract void cancel() ;
    
    @Override
    protected void onPreExecute() 
    {
    	super.onPreExecute();
    	
    	if(isCancelled())
    		return;
    	
    	if(showProgressDialog == true)
    	{
    		//if is the activity is finishing
    		if(context.isFinishing())
    			return;
    			
    		progressDialog = new ProgressDialog(context);
    		
    		//if the progress dialog is cancelable
    		if(isCancelable)
    		{
    			progressDialog.setCancelable(true);
    			progressDialog.setCanceledOnTouchOutside(true);
    			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
    			{
    	            public void onCancel(DialogInterface dialog) 
    	            {
    	            	// This is AsyncTask's cancel(boolean), which marks the task cancelled and
    	            	// interrupts its thread; it is separate from the abstract cancel() that
    	            	// subclasses implement.
    	            	Task.this.cancel(true);
    	            }
    	        });
    		}
    		
    		progressDialog.show();
    		// The custom layout is set after show() so the dialog's own layout, built when it is
    		// first shown, does not replace it.
    		progressDialog.setContentView(R.layout.custom_progress_dialog);
    		TextView customprogressbarTextView = (TextView) progressDialog.findViewById(R.id.customprogressbarTextView);
            customprogressbarTextView.setText(progressDialogMessage);

    	}
    }

    @Override
    protected Integer doInBackground(Void... params) 
    {
    	return isCancelled() ? TASK_RESULT_CANCELLED : perform();
    }

    @Override
    protected void onPostExecute(Integer resultCode) 
    {
    	super.onPostExecute(resultCode);
    	
    	// A cancelled task is reported by onCancelled, so returning here keeps the observer from
    	// being told twice.
    	if(isCancelled())
		return;
    	
    	if(showProgressDialog == true && progressDialog != null)
    	{
    		progressDialog.hide();
    		progressDialog = null;
    	}
    	
        if (taskObserver != null) 
        {
            taskObserver.onTaskFinished(this, resultCode);
        }
    }

    @Override
    protected void onCancelled() 
    {
    	super.onCancelled();
    	
        if (taskObserver != null) 
        {
            taskObserver.onTaskFinished(this, TASK_RESULT_CANCELLED);
        }
    }

	public void start(Activity context, TaskObserver taskObserver, boolean showProgressDialog, String progressDialogMessage, boolean isCancelable)
	{
        this.context = context;
		this.taskObserver = taskObserver;
		this.showProgressDialog = showProgressDialog;
		this.progressDialog = null;
		this.progressDialogMessage = progressDialogMessage;
		this.isCancelable = isCancelable;

	    // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
	    // used to let tasks run in parallel.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    {
	        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	     }
	     else 
	     {
	        execute();
	     }
	}
}
