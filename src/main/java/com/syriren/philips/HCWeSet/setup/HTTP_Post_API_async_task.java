/*
 * AsyncTask that runs a command loop on its worker thread, fed by a static stack of command codes.
 * addCmdRead and addCmdWrite push codes, with writes offset by 256 so one int array holds both
 * kinds. doInBackground loops until exeQuit. On each pass it dispatches the command chosen on the
 * previous pass, and then checkCmdBuff pops the newest entry into PostCmd and ExeCmd. All command
 * state is static and shared across instances. The constructor and onPreExecute reset it, so
 * commands queued earlier are lost when a task is created or started. When the loop ends,
 * onPostExecute notifies the listener.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.AsyncTask;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class HTTP_Post_API_async_task extends AsyncTask<String, Void, String> {

	
	public	  static   	int            timerCount                                           = 0;
		
	public    static    int     PostCmd        = -1; 
	/**
	 * Capacity of cmdBuffer: at most 20 commands can be pending, and a push onto a full stack is
	 * dropped without any error.
	 */
	public    static    int     MAX_CMD_BUFF_LEN = 20;
	public    static    int     CurCmdPos = -1;
	public    static    int[]   cmdBuffer = new int [MAX_CMD_BUFF_LEN];
	
	                    
	public    static int ExeCmd_IDLE    =  0;
	public    static int ExeCmd_READ    =  1;
	public    static int ExeCmd_WRITE   =  2;
	public    static int ExeCmd_QUIT    = -1;
	/**
	 * Write codes are stored as 256 + cmd, so a read code must stay below 256 or it would be taken
	 * for a write; write 5 is stored as 261 and decoded back to 5.
	 */
	public    static int ExeCmd_Write_offset   = 256;
	
	/**
	 * volatile because the worker loop reads it while exeQuit may be called from another thread.
	 */
	public    static volatile int  		ExeCmd = ExeCmd_IDLE;
	

	private static String TAG = PHILIPS_UI.LOG_TAG;
    private  jsonParser    myJson         = null;
    private  OnPostFinishListener listener       = null;
    
    private SetupActivity activity           = null;
    public   String executeResult   =null;
    
 	
    
      public HTTP_Post_API_async_task(OnPostFinishListener listener) {
            this.listener   = listener ;
            TAG             = PHILIPS_UI.LOG_TAG; 
            PostCmd         = -1;
            CurCmdPos       = -1;
        	ExeCmd          = ExeCmd_IDLE;
            
      }
      
      public static synchronized void addCmdWrite(int cmd){
     	 // Keeps CurCmdPos at 19 or below, so the increment never indexes past the 20-slot array.
     	 if (CurCmdPos < MAX_CMD_BUFF_LEN-1){
     		 CurCmdPos++;
       		 cmdBuffer[CurCmdPos] = ExeCmd_Write_offset + cmd;
       	     Log.w(TAG, "addCmdWrite cmd=" + cmd + " CurCmdPos=" + CurCmdPos);
    	 }
      }

      
      public static synchronized void addCmdRead(int cmd){
	     	 if (CurCmdPos < MAX_CMD_BUFF_LEN-1){
	     		 CurCmdPos++;
	       		 cmdBuffer[CurCmdPos] = cmd;
	       	     Log.w(TAG, "addCmdRead  cmd=" + cmd + " CurCmdPos=" + CurCmdPos);
	    	 }
	      }

      
      /**
       * Returns at once after a quit, so a pending command cannot overwrite the QUIT state and
       * keep the loop alive.
       */
      private static synchronized void checkCmdBuff(){
    	  if (ExeCmd == ExeCmd_QUIT) return;
   
    	  if (CurCmdPos < 0){
    		  ExeCmd = ExeCmd_IDLE;
    	  }
    	  else{
    		  
    		  // Takes the top of the stack, so commands run last in, first out: pushing read 1
    		  // then write 2 stores 1 and 258 and yields write 2 first.
    		  int curCmd = cmdBuffer[CurCmdPos];
    		  
    		  if (curCmd >=ExeCmd_Write_offset)
    		  {
    			  PostCmd = curCmd -  ExeCmd_Write_offset;
    			  ExeCmd = ExeCmd_WRITE;
    			  Log.w(TAG, "checkCmdBuff pos=" + CurCmdPos + "  write cmd=" + PostCmd);
    		  }
    		  else{
    			  PostCmd = curCmd;
    			  ExeCmd  = ExeCmd_READ;
    			  Log.w(TAG, "checkCmdBuff pos=" + CurCmdPos + "  read cmd=" + PostCmd);
    		  }
    		 
    		  CurCmdPos--;
    	  }

      }
      
      public static synchronized void exeQuit(){
    	  ExeCmd = ExeCmd_QUIT;
    	  Log.w(TAG, "exeQuit ");
      }
      
   
   public void POST_exeWrite (int pos)     
   {
    	Log.w(TAG, "POST_exeWrite pos=" + pos);
   }

  
   public void POST_exeRead(int pos)
   {
	   Log.w(TAG, "POST_exeRead pos=" + pos);
    }
    
    
  
    
    @Override
    protected String doInBackground(String... params)
    {
        myJson = new jsonParser();                
        // Reset before the loop, so an exeQuit made before the task reached this point is
        // discarded, and quit must be requested after the loop has started.
        ExeCmd = ExeCmd_IDLE;
        executeResult   = "SUCCEED";
        
        // Each pass acts on the ExeCmd set by the previous checkCmdBuff, so a popped command runs
        // on the following pass; with an empty stack the loop keeps cycling on IDLE until exeQuit.
        while (ExeCmd != ExeCmd_QUIT )
        {
  		
        	if      (ExeCmd == ExeCmd_READ )  {
        		Log.w(TAG, "doInBackground ExeCmd_READ  PostCmd=" + PostCmd);
        		POST_exeRead(PostCmd); //only one arg for read
    		}
        	else if (ExeCmd == ExeCmd_WRITE)  {
        		Log.w(TAG, "doInBackground ExeCmd_WRITE  PostCmd=" + PostCmd);
        		POST_exeWrite(PostCmd);
    		}
        	
        	checkCmdBuff();
        	
        	
        }
      
        Log.w(TAG, "doInBackground finished, return");
        return executeResult;
    } // End of doInBackground

    protected void onProgressUpdate(Void... progress) {
    }
    
    protected void onPostExecute(String result)
    {
    	Log.w(TAG, "HTTP_Post_API_async_task onPostExecute res=" + result);
    	executeResult = result; 
    	// Runs on the UI thread after the loop ends; with a null listener nothing is notified.
    	if (listener != null)listener.onPostFinishListener();
    }

    @Override
    protected void onPreExecute()
    {
        listener        = listener;
        TAG             = PHILIPS_UI.LOG_TAG;
        PostCmd         = -1;
        CurCmdPos       = -1;
    	ExeCmd          = ExeCmd_IDLE;
        this.activity   = PHILIPS_UI.activity;
    	 
    }

   
    // Called when the task is done
    public interface OnPostFinishListener  {
        void onPostFinishListener();
    }

}
