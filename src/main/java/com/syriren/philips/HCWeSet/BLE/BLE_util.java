/*
 * Scans for the one configured BLE speaker, connects to it over GATT, and exchanges
 * length-prefixed text messages through six characteristics of a single service. startBleScan
 * fills mDevices, and connect opens a GATT link to one of those devices. The GATT callback then
 * discovers services, binds the characteristics and enables their notifications one descriptor at
 * a time. send_BLE_msg frames a string with a length and XOR checksum and writes it in 20-byte
 * chunks, waiting for each write to complete. It then waits for isReplyReady, which operateGetData
 * sets once the notified chunks add up to the announced length. BleInit must run first, and a scan
 * must have set up the adapter before connect is called.
 */
package com.syriren.philips.HCWeSet.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BLE_util {

	/**
	 * Static, so every instance shares the manager and adapter; startBleScan assigns them, and
	 * stopBleScan and connect rely on that having happened.
	 */
	private static BluetoothManager mBluetoothManager = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBtGatt = null;

	private static boolean isBleScanning = false;
	/**
	 * Only read in the shown code; when false, startBleScan still returns 1 but starts no scan.
	 */
	private static boolean isBleEnabled = true;
	
	private static final long SCAN_PERIOD = 10000;

	private static final int REQ_ENABLE_BT = 0;
	private static final int REQ_DEVICE_ACT = 1;
	/**
	 * Maximum bytes per characteristic write in sendMessage; 20 is the payload that fits the
	 * default ATT MTU of 23.
	 */
	private static final int byteLength=20;
	
	private static String TAG = PHILIPS_UI.LOG_TAG;    	
	
	public static  String deviceBLE_Name = "HTL5160_FCC27_BAR";
	public static String deviceBLE_Mac = null; 
	
	/**
	 * Lower-case lookup table used by BytetoHexStr to turn each nibble into a hex digit.
	 */
	private static String digits = "0123456789abcdef";	
	

	
	/**
	 * Returns 0 when the device lacks BLE, has no adapter, or has Bluetooth switched off.
	 * Otherwise it returns 1, whether it starts a new scan, finds one already running, or skips
	 * scanning because isBleEnabled is false.
	 */
	public synchronized int startBleScan() {
		if (!PHILIPS_UI.activity. getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.i(TAG,"startBleScan ble_not_supported");

                return 0;
            }

		    // Initializes a Bluetooth adapter through BluetoothManager.
		    mBluetoothManager = (BluetoothManager) PHILIPS_UI.activity.getSystemService(Context.BLUETOOTH_SERVICE);
		    mBluetoothAdapter = mBluetoothManager.getAdapter();
		   

		    // Checks if Bluetooth is supported on the device.
		    if (mBluetoothAdapter == null) {
                Log.i(TAG,"startBleScan mBluetoothAdapter == null");

                return 0;
		    }

		    // Cached in the instance field, but this method re-reads the adapter state on every
		    // call.
		    mBtAdapterEnabled = mBluetoothAdapter.isEnabled();
		    if (!mBtAdapterEnabled) {
                Log.i(TAG,"startBleScan mBtAdapterEnabled =false , can't start to scan");
                return 0;
		    }
		    else
		    {
		    	
                Log.i(TAG,"startBleScan mBtAdapterEnabled =true");

                Log.i(TAG,"startBleScan isBleEnabled ="+isBleEnabled+"    isBleScanning="+isBleScanning);
		    	if (isBleEnabled) {
		    		
		    		if (isBleScanning == true)
		    		{
		    			
		    			// An active scan is left running and its device list is kept, so repeated
		    			// calls do not reset the indices that connect uses.
		    			return 1;
		    			
		    		}
		    		else
		    		{
		    			 isBleScanning = true;
	                     // Requires BleInit to have run, since mDevices is null until then;
	                     // clearing the list makes connect indices refer to this scan only.
	                     mDevices.clear();
	                     Log.i(TAG,"startBleScan started...");
	                     
	                         // Results go to mLeScanFixedSpkCallback, which keeps only the device
	                         // whose name matches the configured soft-AP name.
	                         mBluetoothAdapter.startLeScan(mLeScanFixedSpkCallback);
		    			
		    		}
	                }

		    return  1;
		    
		    }	
		  
}

	
	
	public synchronized void stopBleScan() {
		
        Log.i(TAG,"stopBleScan isBleScanning="+isBleScanning);

		 // The flag is only true after startBleScan has set mBluetoothAdapter, so the adapter is
		 // not null when stopLeScan is called.
		 if (isBleScanning ) {
		     mBluetoothAdapter.stopLeScan(mLeScanFixedSpkCallback);
		     isBleScanning = false;
		}
	}
	
    /**
     * Created by BleInit, filled by the scan callbacks and indexed by connect(idx), so its order
     * decides which device an index selects.
     */
    public List<BluetoothDevice> mDevices = null;

	
	    // Device scan callback.
	    private BluetoothAdapter.LeScanCallback  mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
	       
	    	@Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                Log.i(TAG, "Find Device:"+device.getName()+":"+device.getAddress());
	        	
	        	if (device==null)
	        	{	        		
					Log.e(TAG, "Foud searching Device: device==null");

	        	}
	        	else
	        	{
	        		 String BleName=device.getName();
	        		if (BleName==null)
	        		{	        			
						Log.e(TAG, "Foud searching Device: BleName==null");
	        		
		        		return;
	        		}
	        		else
	        		{
		        		 // A device is kept only if its name fits one of two prefix/suffix pairs,
		        		 // one for the speaker family and one for the bar family.
		        		 if (!( 
		        				 (BleName.startsWith(PHILIPS_UI.spkeaker_BLE_SPK_prefix_spk)  && BleName.endsWith(PHILIPS_UI.spkeaker_BLE_SPK_surfix_spk))
		        				  ||
		        				( BleName.startsWith(PHILIPS_UI.spkeaker_BLE_HTL_prefix_bar)  &&  BleName.endsWith(PHILIPS_UI.spkeaker_BLE_HTL_surfix_bar))
		        			 )
		        		     )
			        	   {
				    			return;
			        		   }
	        			
		        		// Duplicates are detected by name, not by address, so a second device
		        		// advertising the same name is ignored.
		        		for (final BluetoothDevice savedDev : mDevices) 
		            	{
		            		if (savedDev.getName().equals(device.getName()))
		            		{
		            			return;
		            		}
		            	}
                        Log.i(TAG, "Foud searching Device:"+device.getName()+":"+device.getAddress());

		        		mDevices.add(device);
	        			
	        		}
	        		 
	        	}
	        	
	            return ;
	 
	        }

	    };	
	    
	    
	    // Device scan callback.
	    private BluetoothAdapter.LeScanCallback  mLeScanFixedSpkCallback = new BluetoothAdapter.LeScanCallback() {
	       
	    	@Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                Log.i(TAG, "Find Device:"+device.getName()+":"+device.getAddress());
	        	
	        	if (device==null)
	        	{	        		
					Log.e(TAG, "Foud searching Device: device==null");

	        	}
	        	else
	        	{
	        		 String BleName=device.getName();
	        		if (BleName==null)
	        		{	        			
						Log.e(TAG, "Foud searching Device: BleName==null");
	        		
		        		return;
	        		}
	        		else
	        		{
		        		 // Accepts a device only when "PHL_" followed by its advertised name
		        		 // equals PHILIPS_UI.spkeaker_softAP_name; a device named X matches only
		        		 // if that field is "PHL_X".
		        		 if (!( 
		        				 ("PHL_"+BleName).equals(PHILIPS_UI.spkeaker_softAP_name)
		        			 )
		        		     )
			        	   {
				    			return;
			        		   }
	        			
		        		// Same name-based de-duplication as the other callback, since a device is
		        		// reported many times during one scan.
		        		for (final BluetoothDevice savedDev : mDevices) 
		            	{
		            		if (savedDev.getName().equals(device.getName()))
		            		{
		            			return;
		            		}
		            	}
                        Log.i(TAG, "Foud searching Device:"+device.getName()+":"+device.getAddress());

		        		mDevices.add(device);
	        			
	        		}
	        		 
	        	}
	        	
	            return ;
	 
	        }

	    };	
	    
	    private boolean mBtAdapterEnabled = false;
		private boolean inited = false;
		private BluetoothGattService  mService =null;
		
		
		private List<BluetoothGattCharacteristic> CurBleChar = null;
		/**
		 * Holds the six characteristics in the order of their UUIDs. Index 0 carries the first
		 * chunk of each message, and writeNextCccd walks the list in this same order.
		 */
		private List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList= new ArrayList<BluetoothGattCharacteristic>();

		  private int STATE_DISCONNECTED = 0;
		    private int STATE_CONNECTING = 1;
		    private int STATE_CONNECTED = 2;

		    private int mConnectionState = STATE_DISCONNECTED;
		    
		    public  int BLE_discoveryed =0;
		    
		    /**
		     * Handshake flags between the sender and the GATT callback: onCharacteristicWrite sets
		     * isWriteReady, operateGetData sets isReplyReady, and the wait_for_ methods poll them.
		     */
		    private boolean isWriteReady =false;
		    private boolean isReplyReady =false;
		    /**
		     * Reassembly state for incoming messages: byteList collects payload bytes and
		     * messageLength is the length announced by the most recent start packet.
		     */
		    private List<Byte> byteList=new ArrayList<Byte>();
			private int messageLength =0;
		   

		private	 BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		       
		        String intentAction;

		        @Override
    			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    				// After connecting, service discovery is started at once; its result arrives
    				// in onServicesDiscovered, which binds the characteristics.
    				if (newState == BluetoothProfile.STATE_CONNECTED) {
    					mConnectionState = STATE_CONNECTED;
    					Log.i(TAG, "Connected to GATT server.");
    					// Attempts to discover services after successful connection.
    					Log.i(TAG, "Attempting to start service discovery:" +
    							mBtGatt.discoverServices());
    					
    				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
    					mConnectionState = STATE_DISCONNECTED;
    					Log.i(TAG, "Disconnected from GATT server.");
    				}
    			}

    			@Override
    			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    				if (status == BluetoothGatt.GATT_SUCCESS) {
    					Log.w(TAG, "onServicesDiscovered ok, mBluetoothGatt = " + mBtGatt);
    				
    					// Binding the characteristics here starts the descriptor-write chain that
    					// ends with BLE_discoveryed set to 1.
    					displayServices();
    					
    				} else {
    					Log.w(TAG, "onServicesDiscovered failed, received: " + status);
    				}
    			}

    			@Override
    			public void onCharacteristicRead(BluetoothGatt gatt,
    					BluetoothGattCharacteristic characteristic, int status) {
    				if (status == BluetoothGatt.GATT_SUCCESS) {
    					Log.d(TAG, "onCharacteristicRead receive data=" +
    							Util.byte2HexString(characteristic.getValue()));
    				}
    			}

    			@Override
    			public void onCharacteristicChanged(BluetoothGatt gatt,
    					BluetoothGattCharacteristic characteristic) {  
    				
    				Log.d(TAG, "onCharacteristicChanged receive data=" +
    						Util.byte2HexString(characteristic.getValue()));
    				
    				// Every notification, from any of the bound characteristics, goes into the
    				// reassembly in operateGetData.
    				operateGetData(characteristic);
    			}

    			@Override
    			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    				// Each completed descriptor write triggers the write for the next
    				// characteristic; status is not checked, so the chain advances even when a
    				// write fails.
    				writeNextCccd(descriptor.getCharacteristic());
    			}

    			@Override
    			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    				// Any completion, whatever its status, releases wait_for_ready; sendMessage
    				// logs the status but only checks for the timeout.
    				isWriteReady=true;
    			    Log.i(TAG,"onCharacteristicWrite status :" + status);
    			
    			}
		        
		    };		    
		    
		    private boolean	 isDeviceAlreadyExists(String macAddress) {
		    	
		    	return false;
		    }
		    
		    private void broadcastUpdate(final String action) {
				
			}
		    
			/**
			 * Gets the discovered services, returning early with a log if the list is null or
			 * reading it throws. It binds the first service whose UUID matches, then logs every
			 * service and characteristic UUID with running indices.
			 */
			private void displayServices() {
				
			
				List<BluetoothGattService> mServiceList=null;
		        int i=0;
		        boolean ok4ver2 = false;
				
				try
				{
					mServiceList= mBtGatt.getServices();

					if (mServiceList==null)
					{
						
						Log.e(TAG,"displayServices mServiceList==null");

						return;
					}
					
				}
				catch(Exception e)
				{
					
					Log.e(TAG,"displayServices exception:"+e);
					
					return;
					
				}

			        for(BluetoothGattService srv : mServiceList)
			        {
			        	
			        	Log.e(TAG,"service("+i+"  "+srv.getUuid().toString());
			        	
			        	// Only the first matching service is bound; its six characteristics get notifications enabled
			        	if ((ok4ver2==false)  && (srv.getUuid().equals(GattInfo.GC4A_BLE_SERVICE_UUID))   )
                        {
                            ok4ver2=true;
                            mService=srv;

                            // Only the six characteristics fetched by UUID below are used for
                            // sending; this full list is kept separately.
                            CurBleChar = srv.getCharacteristics() ;
                            BluetoothGattCharacteristic sendCharacteristic0 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID0);
                            BluetoothGattCharacteristic sendCharacteristic1 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID1);
                            BluetoothGattCharacteristic sendCharacteristic2 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID2);
                            BluetoothGattCharacteristic sendCharacteristic3 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID3);
                            BluetoothGattCharacteristic sendCharacteristic4 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID4);
                            BluetoothGattCharacteristic sendCharacteristic5 = mService.getCharacteristic(GattInfo.GC4A_BLE_CHARACTERISTIC_UUID5);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic0, true);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic1, true);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic2, true);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic3, true);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic4, true);
                            mBtGatt.setCharacteristicNotification(sendCharacteristic5, true);
                            bluetoothGattCharacteristicList.clear();
                            bluetoothGattCharacteristicList.add(sendCharacteristic0);
                            bluetoothGattCharacteristicList.add(sendCharacteristic1);
                            bluetoothGattCharacteristicList.add(sendCharacteristic2);
                            bluetoothGattCharacteristicList.add(sendCharacteristic3);
                            bluetoothGattCharacteristicList.add(sendCharacteristic4);
                            bluetoothGattCharacteristicList.add(sendCharacteristic5);
                            // The notification descriptors are written one at a time; BLE_discoveryed
                            // is set once the last of the six listed characteristics is done.
                            writeNextCccd(null);

                        }

			        	List<BluetoothGattCharacteristic> BleChar = srv.getCharacteristics() ;
		        	
			        	int j=0;
			        	for (BluetoothGattCharacteristic curChar : BleChar)  
		        		{
		        			Log.e(TAG,"    char("+j+"  "+curChar.getUuid().toString());
		        			j++;
		        		}
			        
			       i++;			        	
		        }

			}
		    
			private void writeNextCccd(BluetoothGattCharacteristic prev) {
				// A prev not found in the list gives indexOf -1, so the chain starts at index 0;
				// past the last entry, discovery is marked complete.
				int next = bluetoothGattCharacteristicList.indexOf(prev) + 1;
				if (next >= bluetoothGattCharacteristicList.size()) {
					BLE_discoveryed = 1;
					return;
				}
				BluetoothGattCharacteristic c = bluetoothGattCharacteristicList.get(next);
				// The standard Client Characteristic Configuration Descriptor, whose value turns
				// notifications on at the peripheral.
				BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				if (d == null) {
					// A characteristic without this descriptor is skipped at once, because no
					// onDescriptorWrite callback would arrive to continue the chain.
					writeNextCccd(c);
					return;
				}
				d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// A write that cannot be queued produces no callback, so the chain moves on to the
				// next characteristic directly.
				if (!mBtGatt.writeDescriptor(d)) {
					writeNextCccd(c);
				}
			}

			private void enableTXNotification(boolean isEnable,UUID TxSrvUUID,UUID TxCharUUID) {

				// Logs a warning and returns without changes if the service or the characteristic
				// cannot be found on the connected device.
				BluetoothGattService RxService = mBtGatt.getService(TxSrvUUID);
				if (RxService == null) {
					Log.w(TAG, "enableTXNotification: Rx service not found!");
					return;
				}
				BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TxCharUUID);
				if (TxChar == null) {
					Log.w(TAG, "enableTXNotification: Tx charateristic not found!");
					return;
				}
				mBtGatt.setCharacteristicNotification(TxChar,true);

				BluetoothGattDescriptor descriptor = TxChar.getDescriptor(TxCharUUID);
				
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBtGatt.writeDescriptor(descriptor);
				mBtGatt.writeDescriptor(descriptor);

			}		    
			
			// A packet on the first characteristic starts a new message: 2-byte little-endian length, checksum byte, then payload
			private void operateGetData(BluetoothGattCharacteristic characteristic){
				// Builds one message from the notification chunks; the shared byteList and
				// messageLength carry the state between calls.
				byte[] bateArry = characteristic.getValue();
				if (bateArry == null) {
					Log.e(TAG, "operateGetData no data");
					return;
				}
				
				if (GattInfo.GC4A_BLE_CHARACTERISTIC_UUID0.equals(characteristic.getUuid())){
				// Two bytes are the minimum needed to read the length field; shorter start packets
				// are dropped.
				if (bateArry.length < 2) {
					Log.e(TAG, "operateGetData packet too short, len=" + bateArry.length);
					return;
				}
				// Each start packet replaces the list, so any unfinished earlier message is
				// discarded.
				byteList=new ArrayList<Byte>();
				// Little-endian: bytes 0x25 0x00 give 37 payload bytes. Byte 2 is skipped and its
				// checksum is not verified here.
				messageLength=(bateArry[0]&0xFF)|((bateArry[1]&0xFF)<<8);
				
					if (bateArry.length>3){
						for (int i=3;i<bateArry.length;i++){
							byteList.add(bateArry[i]);
						}
					}
				}
				else{
					// Continuation packets are appended in full, since they carry no header.
					for (byte temp:bateArry){
						byteList.add(temp);
					}
				}
				// A message is complete only when the count equals messageLength exactly. For 37,
				// a 20-byte start packet adds 17 bytes, and a 20-byte continuation brings the
				// count to 37.
				if (byteList != null && byteList.size() > 0 && byteList.size() == messageLength) {
					byte[] bytes = new byte[byteList.size()];
					for(int i=0;i<byteList.size();i++) {
						bytes[i] = byteList.get(i).byteValue();
					}
					// Decoded with the platform default charset, while outgoing text is encoded as
					// UTF-8 in stringToBytes.
					String messString = new String(bytes);
					Log.e(TAG, "BLE backmessage=" + messString);
					// Releases wait_for_reply in sendMessage; send_BLE_msg clears this flag before
					// each send.
					isReplyReady=true;

				}
				
			}

	
			/**
			 * Returns true when a connection attempt was started, not when it is established; the
			 * connected state arrives later in onConnectionStateChange.
			 */
			public synchronized boolean connect(int idx) {
				boolean ok = false;
				
		        if (mBluetoothAdapter == null ) {
		            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");

		            mConnectionState = STATE_DISCONNECTED;
		            
		            return false;
                
		        }

		        // Previously connected device.  Try to reconnect.
		        if (mBtGatt != null) {
		            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
		            // Once created, the existing GATT object is reused and idx is ignored; only
		            // BleInit drops it so a different device can be chosen.
		            if (mBtGatt.connect()) {
		                mConnectionState = STATE_CONNECTING;
		                ok=true;
		            } else {
		                ok=false;
		            }
		        }
		        else
		        {
		        	
		    		    // idx must be a valid index into the current scan results, or List.get
		    		    // throws.
		    		    final BluetoothDevice device = mDevices.get(idx);
		    		
		    		    if ( device == null) {
		    	            Log.w(TAG, "Device not found.  Unable to connect.");
		    	            
		    	            return false;
		                    
		    	        }
		    		   
		    		    // autoConnect is false, so the platform tries a direct connection once
		    		    // instead of waiting for the device to appear.
		    		    mBtGatt = device.connectGatt(PHILIPS_UI.activity, false, mGattCallback);
		    		
		    	        Log.d(TAG, "Trying to create a new connection.");

		    	        mConnectionState = STATE_CONNECTING;
		    	        
		    	        ok = true;
			    	              
		        }
		        
		        return ok;
		    
			}

			
			 private void discoverServices(int idx) {
			 }

		    /**
		     * Repeated calls do nothing until BleUnInit clears the flag. After that, the device
		     * list is recreated and the GATT connection closed and dropped.
		     */
		    public void BleInit()				
			{

		    	// Repeated calls do nothing until BleUnInit clears the flag.
		    	if (inited == false)
		    	{
		            mDevices  = new ArrayList<BluetoothDevice>();
					
					if (mBtGatt != null) {
						mBtGatt.close();
					}
					mBtGatt=null;
					inited = true;		
		    	}
			    		    	
			}
			
			
		    public void BleUnInit()				
			{
		    	
		    	if (inited == true)
		    	{
		    		// Only the flag is cleared; the scan, the GATT connection and the device list
		    		// are left as they are until the next BleInit.
		    		inited = false;
		    		}

			}
			
			
			/**
			 * Returns the UTF-8 bytes of msg, or null if the encoding is unavailable.
			 */
			public static byte[] stringToBytes(String msg) {
		  		byte[] buffer = null;
		  		try {
		  			buffer=msg.getBytes("UTF-8");
		  		} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "stringToBytes msg=" + msg + "  exception:" + e);

					return null;
		  		}			
		  		return buffer;
		  	}
			
			/**
			 * Formats data[start..end) as hex, 16 bytes per line, each line starting with an
			 * offset. Returns "" if start is past the data or end is before start, and clamps end
			 * to the length. For {0x0A, 0xFF}, 0, 2 the result is "\n00:  0a ff ".
			 */
			public static String BytetoHexStr(byte[] data, int start, int end) {
		  		StringBuffer buf =new StringBuffer();
		  		if (start>=data.length) return "";
		  		if (end<start) return "";
		  		
		  		if (end > data.length)
		  		{
		  			
		  			end = data.length;
		  			
		  		}
		  		
		  		int count=0;
		  		
		  	    for (int i = start; i < end; i += 1) {
		  	        int v = (int) data[i] & 0xFF;
		  	        if (count % 16 == 0) {
		  	        	   // Each line of 16 bytes starts with its two-digit hex offset
		  	        	   buf.append("\n");
		    		       // The offset is the low byte of count in two hex digits: 16 gives "10"
		    		       // and 32 gives "20", so it wraps after 256 bytes.
		    		       buf.append(digits.charAt((count >> 4) & 0x0f));
		    		       buf.append(digits.charAt(count & 0x0f));
		    		       buf.append(":"); 
		    		       buf.append(" ");
		    		       buf.append(" ");
		  	        }
		  	       
		  	             buf.append(digits.charAt(v >> 4));
		  	             buf.append(digits.charAt(v & 0x0f));

		  	        buf.append(" ");
		  	  	  
		  	   		count++;

                }

		  		return buf.toString();
		  		
		  	}
			
			
			/**
			 * Frames a message as two length bytes, a checksum byte and the UTF-8 payload. For
			 * "hello", 5 bytes give {05, 00, chk, 'h','e','l','l','o'}.
			 */
			byte[] translate_BleMsg(String BleMsg)
		  	{
		  		byte[] orgData=null;
		  		byte[] resData=null;
		  		
		  		orgData=stringToBytes(BleMsg);
		  				  		
		  		if (orgData==null)
		  		{
		  			
					Log.e(TAG, "translate_BleMsg msg=" + BleMsg + "  failed, null pointer");

		  			return null;

		  		}
		  		
		  		int msg_len=orgData.length;

		  		msg_len +=3;
		  		
		  		resData = new byte[msg_len];
		  	    // Low byte first, matching the parsing in operateGetData; only the low 16 bits of
		  	    // the length are stored.
		  	    resData[0]=(byte)((orgData.length)&0xFF);  
		  	    resData[1]=(byte)((orgData.length) >> 8 );
		  	    resData[2] = 0;
		  	    		  	    
		  	    for (int i=0;i<orgData.length;i++)
		    	{
		  	    	resData[3+i] = orgData[i]; 		    		
		    	}    
		  	    
		  	    byte chksum = 0;
		  	    //Compute XOR for all bytes

		  	    for (int i = 0; i < msg_len; i++) 
		  	    {
		  	        // Byte 2 is still 0 during this pass, so the checksum is the XOR of both
		  	        // length bytes and every payload byte.
		  	        chksum ^= resData[i]; 		  	       
		  	    }
		  	    
		  	    resData[2] = chksum;
		  	    
				Log.e(TAG,"data[0]: "+BytetoHexStr(resData, 0, resData.length));

		  	    return resData;    
		  	}
			
			/**
			 * Polls isWriteReady, calling mySleep(10) and taking 10 off the budget each time. It
			 * returns 1 once the flag is set and 0 when the budget runs out; 400 allows about 40
			 * polls.
			 */
			int wait_for_ready(int time_out)
			{
			
				while (isWriteReady==false)
				{
					PHILIPS_UI.mySleep(10);
					if (time_out <= 10)
						return 0;
					time_out -= 10;
					
				}
				return 1;
			}
			
			/**
			 * Same polling loop as wait_for_ready, but for isReplyReady, which only a complete
			 * incoming message sets.
			 */
			int wait_for_reply(int time_out)
			{
			
				while (isReplyReady==false)
				{
					PHILIPS_UI.mySleep(10);
					if (time_out <= 10)
						return 0;
					time_out -= 10;
					
				}
				return 1;
			}

	      
		  	/**
		  	 * Sends data in chunks of up to byteLength bytes, one write at a time, then waits up
		  	 * to 2000 for the reply. Returns 1 on success and 0 on empty input or a timeout.
		  	 * Requires displayServices to have filled bluetoothGattCharacteristicList.
		  	 */
		  	private int sendMessage(byte[] data) {
				int allLength = data.length;
				int beginLoc = 0;
				int characterID = 0;
				if (allLength>0) {
					Log.e(TAG,"sendMessage allLength=" + allLength);

					while (true) {
						int myLength=byteLength;
						// The final chunk takes the remainder: 45 bytes are sent as 20, 20 and 5.
						if (allLength-beginLoc<= byteLength) {
							myLength = allLength-beginLoc;
						}
						if (myLength <= 0) {
							break;
						}
						byte[] sendByte = new byte[myLength];
						for (int i=0;i<myLength;i++) {
							sendByte[i] = data[beginLoc+i];
						}
						// The first chunk goes out on characteristic 0, later chunks cycle through 1..n
						BluetoothGattCharacteristic bluetoothGattCharacteristic=bluetoothGattCharacteristicList.get(characterID);
						// Index 0 is used only for the first chunk, then the index cycles 1 to 5
						// and back to 1; the 45-byte example uses characteristics 0, 1 and 2.
						if (characterID >= bluetoothGattCharacteristicList.size()-1){
							characterID = 1;
						}
						else{
							characterID++;
						}
						bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
						bluetoothGattCharacteristic.setValue(sendByte);

						// After the write is confirmed, the next packet is sent
						isWriteReady=false;
						// The flag is cleared before the write so that only this write's
						// completion can satisfy wait_for_ready.
						boolean sendSuccess = mBtGatt.writeCharacteristic(bluetoothGattCharacteristic);
						
						int write_suc=wait_for_ready(400);
						if (write_suc==0){
							
							Log.e(TAG, "sendMessage wait_for_ready failed");
							
							return 0;
						}
						
						Log.e(TAG,"characterIndex=" + bluetoothGattCharacteristicList.indexOf(bluetoothGattCharacteristic)
								+" sendMessage=" + new String(sendByte)+" sendSuccess= "+sendSuccess);
						// Advances while more than one chunk remains; otherwise the chunk just
						// sent was the last.
						if (allLength-beginLoc>byteLength) {
							beginLoc += byteLength;
						} else {
							break;
						}

					}
					
					// Only after all chunks are written does it wait for a whole reply; a partial
					// reply gives 0 after the timeout.
					int reply_ok=wait_for_reply(2000);
					if (reply_ok==0){
						
						Log.e(TAG, "sendMessage wait_for_reply failed");
						
						return 0;
					}
				} else {
					Log.e(TAG, "sendMessage allLength=0 failed");
					return 0;
				}
                return 1;
			}
			
			
			/**
			 * Frames BleMsg and sends it, blocking until the reply arrives or a timeout passes.
			 * Returns 1 on success and 0 on failure, so it should not run on a thread that
			 * delivers the GATT callbacks.
			 */
			public int send_BLE_msg(String BleMsg)
			{
				
				int ret=0;
				
				byte[] BleData=null;
				
				BleData=translate_BleMsg(BleMsg);
				
				if (BleData==null)
				{
					
					Log.e(TAG, "send_BLE_msg msg=null failed");

					return 0;
					
				}
				
				int msg_len = BleData.length;
					Log.e(TAG,"send_BLE_msg msg len=" + msg_len);
				// Cleared before sending so that a reply from an earlier exchange cannot complete
				// this one.
				isReplyReady=false;
				ret = sendMessage(BleData);

				return ret;
				
			}

}
