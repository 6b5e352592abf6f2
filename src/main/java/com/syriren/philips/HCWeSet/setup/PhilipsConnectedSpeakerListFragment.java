/*
 * Lists speakers found on the local network by an mDNS query and lets the user pick one to
 * continue setup. onCreateView builds the screen, starts a 100 ms Timer and launches
 * LongOperation. That background task runs a scan thread, parses each packet it reports, drops
 * repeated addresses and posts new rows through ipc, whose handler fills speakerInfo for the
 * adapter. Timer ticks in timerCount drive both the scan's idle timeout and a hard stop, and the
 * static is_cancelled flag, set in onDetach, stops the timer, the handler and the task.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.DevicesManager;
import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.Packet;
import com.syriren.philips.HCWeSet.util.jsonParser;

import java.util.Timer;
import java.util.TimerTask;

public class PhilipsConnectedSpeakerListFragment extends AbstractSetupFragment
{
	private SetupActivity activity;
	private ImageView anim_img;
	private AnimationDrawable mFrameAnimation;
	private ListView mSpeakerList;
	private ImageView divUpper	;
	private ImageView divLower;
	private TextView txtTitle;
	private TextView textView;
	
	private MySpeakerListAdapter myAdapter;
	View rootView;
	NetThread_mDNS_Scan_Speakers scanTask =null;
	LayoutInflater inflater;
	/**
	 * Timer ticks, about 10 s at 100 ms each, after which the timer sets the task's cancel flag.
	 */
	private static int max_scan_count=100;
	public static int killed=0;
	
	/**
	 * Capacity of speakerInfo and foundIp; a new speaker beyond it ends the scan.
	 */
	private static int MAX_SPK_NUM=10;
	/**
	 * Count of distinct speakers posted so far; it also gives each new row its index, so rows fill
	 * speakerInfo from 0 upward. Static, so it is shared by all instances.
	 */
	private static int Cur_Spk_num=0;
	private static int Last_Spk_num=0;
	private static String TAG=PHILIPS_UI.LOG_TAG+"-SpkLstAct";
	/**
	 * Ticks, about 8 s, the scan may sit with no unchecked packets before the task stops.
	 */
	private static int SearchTime=80;
	private Context ctx;
	/**
	 * Static and shared by every instance; onCreateView clears it and onDetach sets it.
	 */
	private static int is_cancelled=0;
	LongOperation ScanSpeaker;
	/**
	 * One row per speaker, holding name, Tos value, address, network switch value and speaker type
	 * at indexes 0 to 4, as the handler stores them.
	 */
	String[][] speakerInfo=new String[MAX_SPK_NUM][5];
	
	private Timer		mTimer = null;
	/**
	 * Bumped on the UI thread by the timer and read by the background task, hence volatile.
	 */
	private volatile int	timerCount=0;
	
	/**
	 * WifiInfo packs the IPv4 address with the first octet in the lowest byte, so bytes are read
	 * low to high; for example 0x0501A8C0 gives 192.168.1.5.
	 */
	private String getLocalIp()
	{
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        int ipAddress = wifiInfo.getIpAddress();

	        String ip = (ipAddress & 0xff) + "."
	          + (ipAddress >> 8 & 0xff) + "."
	          + (ipAddress >> 16 & 0xff) + "."
	          + (ipAddress >> 24 & 0xff);
	          return ip;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater=inflater;
		rootView = inflater.inflate(R.layout.philips_connected_speaker_list, container, false);
        // Clears a cancel left over from an earlier instance, since the flag is static.
        is_cancelled=0;
        
        ctx=inflater.getContext();
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        textView=(TextView)rootView.findViewById(R.id.textView15);
        String str=getActivity().getResources().getString(R.string.strMySpeakers);
        textView.setTypeface(typeFace);
        textView.setText(str);
        
        typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
        txtTitle=(TextView)rootView.findViewById(R.id.textViewTitle);
        str=getActivity().getResources().getString(R.string.SearchMySpk);
        txtTitle.setText(str);
        txtTitle.setTypeface(typeFace);
        
        anim_img = (ImageView)rootView.findViewById(R.id.imageViewSpeakerSearching);
        // The frame animation is the image's background drawable and runs until onPostExecute
        // stops it.
        mFrameAnimation = (AnimationDrawable)anim_img.getBackground();
        mFrameAnimation.start();
        
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v)
        	{
                assert( getDelegate() != null );
                                if( getDelegate() != null ) 
                                    getDelegate().onEvent(Event.BACK);
                        }
                });
        
        divUpper=(ImageView)rootView.findViewById(R.id.UpperDivLine);
        divUpper.setVisibility(View.GONE);
        divLower=(ImageView)rootView.findViewById(R.id.LowerDivLine);
        divLower.setVisibility(View.GONE);
        activity=(SetupActivity) getActivity();
        mSpeakerList = (ListView)rootView.findViewById(R.id.listViewSpeakers);
        // The adapter is given speakerInfo itself, so rows the handler writes appear after
        // notifyDataSetChanged.
        myAdapter= new MySpeakerListAdapter(inflater,speakerInfo);
       
        mSpeakerList .setAdapter(myAdapter);
        mSpeakerList .setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 public void onItemClick(AdapterView<?> parent, View view, int pos,  long id)
        	 {
        		 ALog.v(TAG, "OnItemClick->pos="+pos);
        		 // Any type value other than SPK becomes BAR.
        		 if(speakerInfo[pos][MySpeakerListAdapter.SPK_INFO_SPEAKERTYPE].equals("SPK")) PHILIPS_UI.SPEAKER_TYPE="SPK";
        		 else PHILIPS_UI.SPEAKER_TYPE="BAR";
        		
        		 // The connection id is set to the phone's Wi-Fi address only when it is still
        		 // null; an existing value is kept.
        		 if(PHILIPS_UI.curSpk_conID==null)
        		 {
        			 PHILIPS_UI.curSpk_conID=getLocalIp();
        		 }
        		 PHILIPS_UI.curSpk_IP=speakerInfo[pos][MySpeakerListAdapter.SPK_INFO_IP];
        		 assert( getDelegate() != null );
        		 PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]=speakerInfo[pos][MySpeakerListAdapter.SPK_INFO_TOS];
        		 PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]=speakerInfo[pos][MySpeakerListAdapter.SPK_INFO_NAME];
        		 // Routing by Tos value: none goes straight to NEXT, yes first sets the animation
        		 // fragment's task, title and success and failure states and then raises NEXT, and
        		 // any other value jumps to the Tos screen.
        		 if(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]==null)
        		  {
        			 if( getDelegate() != null ) 
                     getDelegate().onEvent(Event.NEXT);
        		  }  
        		 else if( PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence].equals("yes"))
        		 {
        			 philips_common_animation_Fragment.on_fail=State.PHILIPS_PLAY_SETTINGS_ENTER_FAIL;
        			 philips_common_animation_Fragment.on_succeed=State.PHILIPS_PLAY_SETTINGS;
        			 philips_common_animation_Fragment.task=philips_common_animation_Fragment.ANIM_TASK_GET_OOB;
        			 philips_common_animation_Fragment.title_info=R.string.cfgConnectingPhoneToNewSpk;
 	    		   if(getDelegate()!=null) getDelegate().onEvent(Event.NEXT);
        		 }
        		 else
        		 {
        			 if( getDelegate() != null )getDelegate().onJumpTo(State.PHILIPS_CONNECTED_SPEAKER_TOS); 
        		 }
        			
        	 }
         });
        // Empties the list before the new scan fills it.
        myAdapter.clearAll();
        mTimer = new Timer();
		// Ticks every 100 ms after a 100 ms delay; each tick advances timerCount.
		mTimer.scheduleAtFixedRate(mTimerTask,100,100);
                
		ScanSpeaker=new LongOperation();
		ScanSpeaker.execute();
		DevicesManager.getInstance().resetDeviceCurrentlyControlled();
		return rootView;
	}
	
	@Override
	public void onPause() {
            super.onPause();
	}

	
	
	
	@Override
	public void onDetach()
	{
		// Stops the timer on its next tick and makes the handler drop rows posted after this
		// point.
		is_cancelled=1;
            // Sets both the volatile flag the scan loop polls and AsyncTask.cancel; after cancel,
            // AsyncTask calls onCancelled rather than onPostExecute.
            if(!ScanSpeaker.isCancelled())
            {
                ScanSpeaker.isCanceled=1;
                Log.e(TAG,"onDetach->ScanSpeaker->cancel");
                ScanSpeaker.cancel(true);		
                }
            // scanTask stays null if the background task never reached its first step.
            if(scanTask!=null)
            {
		if(scanTask.isAlive()) 
		{
		scanTask.submitQuit();
		Log.e(TAG,"onDetach->scanTask->submitQuit");
		}
            }
	    super.onDetach();
	}

	/**
	 * Runs the scan off the UI thread and turns the scan thread's packets into list rows,
	 * returning Executed when at least one speaker was posted and FAIL otherwise.
	 */
	private class LongOperation extends AsyncTask<String, Void, String>
	{
		/**
		 * Set by onDetach or by the timer; any value above 0 stops the loop.
		 */
		public volatile int isCanceled;

		@Override
		protected String doInBackground(String... params)
		{
			isCanceled=0;
			int i;
			int found=0;
			int totoal_checked_device=0;
			String ipStr,SpkName,Tos,netSw,speakerType;
			String[] cur_device=null;
			String[] foundIp=new String[MAX_SPK_NUM];
			
			
		    scanTask=new NetThread_mDNS_Scan_Speakers(activity);
		    scanTask.timerCountEnable=0;
		    PHILIPS_UI.CurDevInited=0;
		    scanTask.QueryStr="_PHL_SPK_ALRDY_SEP._tcp.local";
		    scanTask.SearchName="";
		    scanTask.FindIp=null;
		    scanTask.start();
		    
		    // wait until the mDNS scan thread has started its timer
		    i=0;
		    // Polls once a second until the scan thread raises timerCountEnable, or the task is
		    // cancelled.
		    while(scanTask.timerCountEnable<=0)
		    {
		    if(isCanceled>0) break;
		    i++;
		    Log.e(TAG," doInBackground wait scan task "+i);
		    PHILIPS_UI.mySleep(1000);
		    }
		    // Restarts the tick count so SearchTime and max_scan_count are measured from when the
		    // scan is running.
		    timerCount=0;
		    
		    new jsonParser();
		    Cur_Spk_num=0;
		    Last_Spk_num=0;
		    while(true)
			{
			    if(isCanceled>0) 
			    {
			    	Log.e(TAG," async task canceled");
			    	scanTask.submitQuit();
			    	break;
			    }
		    	// scan_device_num counts packets the scan thread has stored; totoal_checked_device
		    	// counts how many of them this loop has handled.
		    	if(totoal_checked_device<scanTask.scan_device_num)
		    	{
		    		Log.e(TAG," ConnectedSpeakerList discoveryed cur check pos="+totoal_checked_device+" cur_total="+scanTask.scan_device_num);
		    		{
		    			Packet tmp_packet=scanTask.scaned_packet[totoal_checked_device];
		    			// A null result means the description did not parse, and that ends the
		    			// whole scan, not just this packet.
		    			String[] tmp_str=PHILIPS_UI.get_configed_speaker_info(tmp_packet.description.toString());
		    			if(tmp_str!=null)
		    			{
		    				SpkName=tmp_str[0];
		    				Tos=tmp_str[1];
		    				
		    				netSw="NOSWA";
		    				speakerType="BAR";
		    				
		    				// With 2 fields the defaults NOSWA and BAR stay, 3 adds netSw, 4 adds
		    				// the type, and any other length keeps the defaults; at least two
		    				// fields are read before this.
		    				switch(tmp_str.length)
		    				{
		    				case 2:break;
		    				case 3:
		    					netSw=tmp_str[2];
		    					break;
		    				case 4:
		    					netSw=tmp_str[2];
		    					speakerType=tmp_str[3];
		    					break;
		    				default:
		    					break;
		    				
		    				}
		    				
		    				ipStr = tmp_packet.src.toString();
		    				Log.w(TAG," async task find new deice pos="+totoal_checked_device+"  ipStr="+ipStr+"   SpkName="+SpkName+" Tos="+Tos);
		    				
		    				totoal_checked_device++;
		    				
		    				
		    				if(ipStr.startsWith("/"))
		    				{
		    					ipStr=ipStr.substring(1,ipStr.length());
		    				}
		    				
		    				found=0;
		    				
		    				// Rows are filled on the UI thread after addDevice posts them, so this
		    				// loop compares against the addresses this task has already posted.
		    				for(i=0;i<Cur_Spk_num;i++)
		    				{
		    					if(ipStr.equals(foundIp[i]))
		    					{
		    						found=1;
		    						break;
		    					}
		    				}// compare with the speakers already found
		    					
		    				
		    				if(found==0)
		    				{
		    					{
		    						
		    						 // These breaks leave the outer while loop, not just this
		    						 // block, so a cancelled task or a full list ends the scan.
		    						 if(ScanSpeaker.isCancelled()) 
		    						    {
		    								Log.e(TAG," async task canceled at 1");
		    						    	break;
		    						   
		    						   }
	    					        if(Cur_Spk_num>=MAX_SPK_NUM)
	    					        {
	    					        	Log.e(TAG," Cur_Spk_num= "+Cur_Spk_num+" full list --stop");
	    					        	break;
	    					        }
		    						cur_device=new String[6];
		    						cur_device[0]=new String(SpkName);
		    						cur_device[2]=new String(ipStr);
		    						cur_device[1]=new String(Tos);
		    						cur_device[3]=new String(netSw);
		    						cur_device[4]=new String(speakerType);
		    						// The sixth element carries the row index for the handler; a
		    						// fresh array is built each time because it travels to the UI
		    						// thread by message.
		    						cur_device[5]=""+Cur_Spk_num;
	    					        ipc.addDevice(cur_device);
	    					        Log.e(TAG," ConnectedSpeakerList discovery task: add new deice pos="+Cur_Spk_num+"  ipStr="+ipStr+"   SpkName="+SpkName);
	    					        // Recorded right after posting, so the next packets are
	    					        // checked against it without waiting for the handler.
	    					        foundIp[Cur_Spk_num]=ipStr;
	    					        Cur_Spk_num++;;
		    					}
		    				}
		    				 
		    				
		    			}
		    			else
		    			{
		    				Log.w(TAG," discoveryed check name failed");
		    				break;
		    			}
		    	
		    			
		    		}
		    	}
		    	else if(timerCount>SearchTime)
		    	{
		    		// Reached only when no unchecked packets remain; e.g. once timerCount reaches
		    		// 81 with nothing new, the scan stops.
		    		Log.e(TAG," async task timeout="+timerCount+" -- stoped");
		    		break;
		    	}
			}
		    // Stops the scan thread on every exit from the loop.
		    scanTask.submitQuit();
		    	
		    Log.e(TAG," async task end="+timerCount+" -- Cur_Spk_num="+Cur_Spk_num);
		    if(Cur_Spk_num>0) 
		    {
		    PHILIPS_UI.CurDevInited=1;
		    return "Executed";
		    }
		    PHILIPS_UI.CurDevInited=0;
		    return "FAIL";
			
		}

		
		
		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after doInBackground returns: it always stops the animation
			// and the timer, then reports the outcome.
			mFrameAnimation.stop();
			anim_img.setVisibility(View.GONE);
			
			if(mTimer!=null)
			{
			Log.e(TAG," async task cancel timer");
			mTimer.cancel();
			mTimer = null;
			
			}
			Log.e(TAG,"onPostExecute async task onPostExecute, res="+result+" found device:"+PHILIPS_UI.CurDevInited);
			if(isCanceled>0) 
                        {
				Log.e(TAG," async task canceled 1");
			   }
		    // When only the timer's limit set the flag, the task still finishes normally, but this
		    // branch skips both the FAILED event and the list heading.
		    if( ScanSpeaker.isCanceled!=0 )
		    {
		    	Log.e(TAG," async task onPostExecute, cancelled");
		    }
		    else
		    {
		    	// doInBackground left CurDevInited at 0 when no speaker was posted.
		    	if(PHILIPS_UI.CurDevInited==0)
		    	{
		    		Log.e(TAG," async task onPostExecute failed");
		    		if(getDelegate()!=null) getDelegate().onEvent(Event.FAILED);
		    	}
		    
		    	else
		    	{
		    		Log.e(PHILIPS_UI.LOG_TAG, "animation stoped");
		    		anim_img.setVisibility(View.GONE);
		    		
		    		String str=getActivity().getResources().getString(R.string.strConnectedSpeakers);
		    	    txtTitle.setText(str);
		    		divUpper.setVisibility(View.VISIBLE);
		    		divLower.setVisibility(View.VISIBLE);
		    	}
		    }
			
		}

		@Override
		protected void onPreExecute()
		{
		}

		
		@Override
		protected void onProgressUpdate(Void... values)
		{
			
		}

	}
	
	/**
	 * Builds a new fragment each time; nothing is taken from the creation context.
	 */
	public static class Factory implements AbstractFactory {

            @Override
            public AbstractSetupFragment newInstance(CreationContext context) {
                return new PhilipsConnectedSpeakerListFragment();
            }

	}
    /**
     * Created with the fragment; a Handler built this way binds to the looper of the creating
     * thread.
     */
    public IPCHandler ipc = new IPCHandler();
	
    /**
     * Runs on the Timer thread and moves each tick to the UI thread through PHILIPS_UI.activity,
     * so timerCount and the cancel checks change only there.
     */
    private TimerTask		mTimerTask = new TimerTask()
	{
            @Override
		public void run()
		{
		PHILIPS_UI.activity.runOnUiThread(
					new Runnable()
			{
                            @Override
				public void run()
				{
                                // After a cancel the timer cancels itself; any exception is logged
                                // so the tick never throws.
                                if(is_cancelled==1)
				    {
					   
					  if(mTimer!=null)
					  {
						  try
						  {
							  mTimer.purge();
						    	  mTimer.cancel();
						  }
						  catch (Exception e)
						  {
							  Log.w(TAG, " connected speaker timer Exception:"+e);
						
						  }
						  mTimer = null;
					  }
					 
				    }
					else
					{
						
							timerCount++;
							// Past 100 ticks only the task's flag is set; the scan loop notices it
							// on its next pass.
							if(timerCount>max_scan_count)
							{
					  
					             Log.w(TAG, " scan timer out="+timerCount+"   ScanSpeaker.cancel");
					                ScanSpeaker.isCanceled=1;
					            }
						
				    }
				
				}
			});
			
		}
	};
	
	 /**
	  * Carries rows from the background task to the UI thread, where speakerInfo and the adapter
	  * are updated.
	  */
	 class IPCHandler extends Handler {

        private static final int MSG_SET_STATUS = 1;
        private static final int MSG_ADD_PACKET = 2;
        private static final int MSG_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_STATUS:
                	Log.e(TAG, "handleMessage MSG_SET_STATUS" + msg );
                    break;
                case MSG_ADD_PACKET:
                	// Rows arriving after onDetach are dropped.
                	if(is_cancelled==0)
                	{
                      String[] stock = (String[]) msg.obj;
                      // Element 5 holds the Cur_Spk_num value at posting time, so each row lands
                      // in its own slot.
                      int pos=Integer.parseInt(stock[5]);
                      speakerInfo[pos]=new String[5];
                      speakerInfo[pos][0]=stock[0];
                      speakerInfo[pos][2]=stock[2];
                      speakerInfo[pos][1]=stock[1];
                      speakerInfo[pos][3]=stock[3];
                      speakerInfo[pos][4]=stock[4];
                      myAdapter.notifyDataSetChanged();

                      
                    }
                    break;

                case MSG_ERROR:
                	Log.e(TAG, "handleMessage MSG_ERROR" + msg );
                    break;
                default:
                	Log.e(TAG, "unknown message code: " + msg );
            }
        }

        public void setStatus(String status) {
            // Each helper queues a message targeted at ipc; handleMessage processes it later on
            // the handler's thread.
            sendMessage(Message.obtain(ipc, MSG_SET_STATUS, status));
        }

        public void addDevice(String[] cur_stock_device)
        {
        	  sendMessage(Message.obtain(ipc, MSG_ADD_PACKET, cur_stock_device));
                       
        }

        public void error(Throwable throwable) {
            sendMessage(Message.obtain(ipc, MSG_ERROR, throwable));
        }

    }
	

    

}
