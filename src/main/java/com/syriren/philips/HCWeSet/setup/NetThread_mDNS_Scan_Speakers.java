/*
 * Scans the local network for speakers over mDNS. run() starts a 100 ms timer and a receiver
 * thread, then acts every 100 ms on the static QueryOrQuit. Query reopens the multicast socket and
 * resends QueryStr each time LocalTime reaches MAX_SCAN_TIME, about every 5 s. Stop closes the
 * socket and releases the multicast lock. Quit also cancels the timer and ends the loop. The
 * receiver thread reads from the shared static socket, skips the phone's own packets, and stores
 * the replies that check_scan_speaker_info accepts in scaned_packet and FindIp. Callers steer the
 * scan with submitQuery, StopQuery and submitQuit.
 */
package com.syriren.philips.HCWeSet.setup;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.DNSMessage;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetThread_mDNS_Scan_Speakers extends Thread {


    //=====mDNS const defines=============================
    private static final int BUFFER_SIZE = 4096;

    public static final int MDNS_MAX_DEVICE_NUM = 100;
    private static final int MDNS_PORT = 5353;
    private static final byte[] MDNS_ADDR = {(byte) 224, 0, 0, (byte) 251};

    public static final int mDNS_QUIT = -1;
    public static final int mDNS_STOP = 0;
    public static final int mDNS_QUERY = 1;


    public static final int MDNS_STATE_ERROR = -1;
    public static final int MDNS_STATE_IDLE = 0;
    public static final int MDNS_STATE_SCANING = 1;
    public static final int MDNS_STATE_SCANED = 2;


    public static final int MDNS_STATE_WIFI_NULL = -2;
    public static final int MDNS_STATE_INTERFACE_NULL = -4;
    public static final int MDNS_STATE_LOACL_ADDR_NULL = -3;
    public static final int MDNS_STATE_MULTISOCKET_NULL = -6;
    public static final int MDNS_STATE_MULTILOCK_NULL = -5;

    /**
     * Static and shared by the control loop and the receiver thread. Each restart replaces it, and
     * the receiver picks up the new socket on its next pass.
     */
    public static MulticastSocket multicastSocket = null;
    public static WifiManager.MulticastLock multicastLock = null;
    private static String TAG = PHILIPS_UI.LOG_TAG;
    public static String QueryStr = null;
    public static String SearchName = null;

    public static String FindIp = null;
    /**
     * Written by the public control methods and read by both threads. run() sets it to mDNS_QUERY
     * at startup, which overrides any value set before the thread ran.
     */
    public static int QueryOrQuit = 0;                //0-stop 1-query -1-quit
    public static int responseNum = 0;                //debug only
    //===============================
    private SetupActivity activity;
    private NetUtil netUtil;



    private Random rnd;
    private NetworkInterface networkInterface = null;
    private InetAddress groupAddress = null;

    public int scan_state = MDNS_STATE_IDLE;
    /**
     * Number of filled entries at the front of scaned_packet. The receiver thread increments it,
     * and other threads read it.
     */
    public volatile int scan_device_num = 0;


    /**
     * Capacity is MDNS_MAX_DEVICE_NUM. Entries 0 to scan_device_num-1 are valid.
     */
    public Packet[] scaned_packet;

    private WifiManager wifiManager = null;



    //===============Timer related==================================
    private Timer mTimer = null;
    /**
     * Incremented on every timer tick and only logged, multiplied by 100 to show milliseconds.
     */
    public int timerCount = 0;
    public int timerCountEnable = 0;




    /**
     * Ticks since the last query was sent. check_resend restarts the scan once this reaches
     * MAX_SCAN_TIME. Presetting it to MAX_SCAN_TIME makes the next 100 ms pass send at once.
     */
    private int LocalTime = 0;          //100ms base
    public static final int MAX_SCAN_TIME = 50;       //50*100ms
    /**
     * Set to 1 after a query goes out. Until then the receiver thread spins without touching the
     * socket.
     */
    private int mDNS_Started = 0;


    /**
     * Runs on the Timer's own thread every 100 ms, between init_timer and the timer cancel in
     * check_quit.
     */
    private TimerTask mTimerTask = new TimerTask() {
        public void run() {
            timerCount++;
            LocalTime++;

        }
    };

    /**
     * Created with the instance and started once from run(). A Thread can be started only once, so
     * run() can only do its work once per instance.
     */
    Thread Check_Result_Thread = new Thread(new Runnable() {

        @Override
        public void run() {
            check_scan_result();
            Log.v(TAG, "mDNS->check_Result_Thread->ended");
        }
    });

    /**
     * rnd is not created here but in run(), and openSocket uses it, so openSocket must only be
     * reached through run().
     */
    public NetThread_mDNS_Scan_Speakers(SetupActivity activity) {
        super("net");
        this.activity = activity;
        this.netUtil = new NetUtil(activity);
        scaned_packet = new Packet[MDNS_MAX_DEVICE_NUM];
        scan_device_num = 0;
        timerCount = 0;
        TAG = PHILIPS_UI.LOG_TAG;
    }

    //===========mDNS open close socket=====================================
    int openSocket() throws IOException
    {
        int res = -1;
        // A random number from 0 to 999 is appended to the lock tag.
        int lock_num = rnd.nextInt(1000);
        String LockStr = "unmote"+lock_num;

        // On Android, Wi-Fi drops multicast packets unless a multicast lock is held, so the lock
        // is acquired before the socket joins the group.
        multicastLock = netUtil.getWifiManager().createMulticastLock(LockStr);
        if (multicastLock == null) {
            Log.e(TAG, "  |-openSocket-multicastLock==null");

            return -1;
        }

        multicastLock.acquire();


        groupAddress = InetAddress.getByAddress(MDNS_ADDR);

        Log.v(TAG, "  |-openSocket->multicastLock->" + multicastLock.isHeld() + "|groupAddress->" + groupAddress);

        // If the interface lookup throws, the error is only logged and setup goes on with whatever
        // networkInterface holds, which is null on the first call.
        try
        {
            networkInterface = netUtil.getFirstWifiOrEthernetInterface();
            Log.v(TAG, "  |-getFirstWifiOrEthernetInterface->" + networkInterface.getName() + "->" + networkInterface.getDisplayName());

        }
        catch(Exception e)
        {
            Log.e(TAG, "  |-openSocket-networkInterface==null");
        }

        multicastSocket = new MulticastSocket(MDNS_PORT);

        // A TTL of 2 lets queries travel at most two hops.
        multicastSocket.setTimeToLive(2);
        multicastSocket.setReuseAddress(true);
        multicastSocket.setNetworkInterface(networkInterface);
        multicastSocket.joinGroup(groupAddress);


        // Reached only if every setup call above returned normally. Their IOExceptions propagate
        // to the catch in mDNS_start.
        res = 1;

        Log.v(TAG, "  |-openSocket->OK scan_device_num=" + scan_device_num);
        return res;
    }

    //==================================
    int init_timer()
    {
        int res = -1;
        int retry = 0;

        for (retry = 0; retry < 5; retry++) {
            mTimer = new Timer();
            if (mTimer != null) {
                break;
            }
            PHILIPS_UI.mySleep(100);
        }
        if (mTimer == null) {
            res = -1;
        }
        else {
            PHILIPS_UI.mySleep(100);
            mTimer.scheduleAtFixedRate(mTimerTask, 100, 100);
            LocalTime = MAX_SCAN_TIME;
            res = 1;

            Log.v(TAG, "mDNS-init_timer OK");
        }
        return res;
    }

    /**
     * Returns 0 unless quit was requested. Otherwise it closes the socket, releases the lock,
     * cancels the timer and returns 1 so run() leaves its loop. Closing the socket makes the
     * receiver's blocked receive throw, so that thread loops back and sees the quit. Each resource
     * is set to null, so a second call skips it.
     */
    int check_quit()
    {
        if(QueryOrQuit != mDNS_QUIT)
            return 0;
        if (multicastSocket != null) {
            Log.v(TAG, "mDNS-check_quit Quit multicastSocket");
            try {
                multicastSocket.close();
            } catch (Exception e) {
                Log.e(TAG, "mDNS-check_quit Quit multicastSocket Exception:" + e);
            }
            multicastSocket = null;
        }

        if (multicastLock != null) {
            Log.e(TAG, "mDNS-check_quit Quit multicastLock");
            try {
                multicastLock.release();
            } catch (Exception e) {
                Log.e(TAG, "mDNS-check_quit Quit multicastLock Exception:" + e);
            }
            multicastLock = null;
        }

        if (mTimer != null) {
            Log.e(TAG, "mDNS Quit mTimer");
            try {
                mTimer.cancel();             //Immediately
            } catch (Exception e) {
                Log.e(TAG, "mDNS Quit mTimer Exception:" + e);
            }
            mTimer = null;
        }
        Log.v(TAG, "mDNS-check_quit->done");
        return 1;
    }


    /**
     * Closes the socket and releases the lock but leaves the timer running. It is called both for
     * a stop request and before every start, so each resend uses a fresh socket and lock.
     */
    int mDNS_stop()
    {
        {
            if (multicastSocket != null)
            {
                Log.v(TAG, "mDNS_stop Quit multicastSocket");
                try
                {
                    multicastSocket.close();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "mDNS_stop Quit multicastSocket Exception:" + e);
                }
                multicastSocket= null;
            }

            if (multicastLock != null) {
                Log.e(TAG, "mDNS_stop Quit multicastLock");
                try
                {
                    multicastLock.release();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "mDNS_stop Quit multicastLock Exception:" + e);
                }
                multicastLock= null;
            }
        }
        return 1;
    }


    /**
     * Returns 1 after closing the socket and lock while a stop is requested. Nothing reopens them
     * until QueryOrQuit becomes mDNS_QUERY again.
     */
    int check_stop()
    {
        if(QueryOrQuit == mDNS_STOP)
        {
            mDNS_stop();
            return 1;
        }
        return 0;
    }

    /**
     * Stops any open socket, pauses 100 ms, then opens a new socket and sends QueryStr. Returns 1
     * only when both steps succeed. A null lock gives -1 without sending, and any exception from
     * opening or sending also gives -1.
     */
    int mDNS_start() {
        int res = -1;

        NetUtil.getLocalAddresses();

        Log.i(TAG, "mDNS_start->StopBeforeStart");

        mDNS_stop();
        PHILIPS_UI.mySleep(100);
        Log.i(TAG, "mDNS_start->openSocket|timer->" + (timerCount * 100));

        try
        {
            res = openSocket();
            if(res > 0) {
                if (QueryStr == null) {
                    Log.e(TAG, "mDNS_start->mDNS_QUERY error null query string");
                }

                try {
                    query(QueryStr);
                    mDNS_Started = 1;
                    Log.v(TAG, "mDNS_start->mDNS_QUERY.... -->" + QueryStr);
                } catch (IOException e) {
                    Log.e(TAG, "mDNS_start->mDNS_QUERY error:" + e);
                    return res = -1;
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "mDNS_start->openSocket Exception:" + e);
            return res = -1;
        }
        return res;
    }

    /**
     * Returns 0 after a stop or quit, or while LocalTime is below MAX_SCAN_TIME. A successful
     * restart returns 1 and resets LocalTime, so the next restart comes 50 ticks later, about 5 s.
     * A failed start returns -1 and leaves LocalTime at or above the limit, so the next 100 ms
     * pass tries again. Any other QueryOrQuit value is turned into a quit.
     */
    int check_resend()
    {
        if((QueryOrQuit == mDNS_STOP)||(QueryOrQuit == mDNS_QUIT))     //after stop or quit, func should be halt
            return 0;

        int res = -1;
        if(QueryOrQuit == mDNS_QUERY)
        {
            if(LocalTime >= MAX_SCAN_TIME)
            {
                Log.i(TAG, "mDNS-check_resend->OK_to_restart");

                res = mDNS_start();
                if(res>0)
                {
                    Log.v(TAG, "mDNS-check_resend->mDNS_start-Ok");
                    LocalTime = 0;
                    return 1;
                }
                else {
                    Log.e(TAG, "mDNS-check_resend->mDNS_start-Fail");
                    return -1;
                }
            }
        }
        else
        {
            Log.w(TAG, "mDNS-check_resend->UnknownQueryOrQuit:"+QueryOrQuit+"-> quit mDNS");
            QueryOrQuit = mDNS_QUIT;
        }
        return 0;
    }

    void check_scan_result()
    {
        // The local address set is read once when the thread starts and is used to drop mDNS
        // traffic coming from this device itself.
        Set<InetAddress> LocalAddress = NetUtil.getLocalAddresses();
        byte[] responseBuffer = new byte[BUFFER_SIZE];
        final DatagramPacket response = new DatagramPacket(responseBuffer, responseBuffer.length);


        Log.v(TAG, "mDNS->check_scan_result->start");

        while(true)
        {
            // This 2 ms pause is the only wait while mDNS_Started is 0 or the socket is null.
            PHILIPS_UI.mySleep(2);

            if(QueryOrQuit == mDNS_QUIT)
            {
                Log.e(TAG, "mDNS->check_result_thread, return at 1");
                break;
            }

            if((mDNS_Started == 0)||(multicastSocket == null))   ///should be in mDNS received status;
                continue;

            // The same buffer and DatagramPacket are reused for every receive, so the buffer is
            // zeroed first to keep bytes from a longer earlier packet out of it.
            Arrays.fill(responseBuffer, (byte) 0);
            ALog.vWithThread(TAG, "-------|timerCount:" + (timerCount * 100));
            Log.i(TAG,"mDNS->check_scan_result->Try to receive:");


            try {
                multicastSocket.receive(response);

            } catch (Exception e) {
                Log.e(TAG, "mDNS->check_scan_result->multicastSocket.receive error:" + e);
                // A receive error, including the one thrown when the control loop closes the
                // socket, just restarts the loop. The loop then picks up the new socket or the
                // quit.
                continue;
            }

            if(LocalAddress.contains(response.getAddress()))
            {
                Log.w(TAG, "Ignore->mDNS local response ");
                continue;
            }

            responseNum++;
             Log.i(TAG, "mDNS outer response " + responseNum);


            DNSMessage message = null;
            try {
                message = new DNSMessage(response.getData(), response.getOffset(), response.getLength());
            } catch (Exception e1) {
                Log.w(TAG, "mDNS outer response error: " + e1);
                continue;
            }

            Packet packet = null;
            try {
                packet = new Packet(response, multicastSocket);

            } catch (Exception e) {
                Log.e(TAG, "mDNS outer response packet null error: " + e);
                continue;
            }
            packet.description = message.toString().trim();
            if ((packet.description == null) || (packet.src == null)) {
                Log.e(TAG, "packet.description null error ");
                continue;
            }

            Log.v(TAG, "mDNS response src=" + packet.src.toString()+ " msg[" + scan_device_num + "]");
            Log.v(TAG, "mDNS response content=\n"+packet.description);

            // Nothing here checks for duplicates, so a speaker that answers several resent queries
            // fills several slots.
            String spk = PHILIPS_UI.check_scan_speaker_info(packet.description, QueryStr,SearchName);

            if(spk != null)
            {
                Log.i(TAG, "NetThread_mDNS->Found Philips spk:"+packet.src.toString()+"->SaveTo:"+scan_device_num);

                // Past MDNS_MAX_DEVICE_NUM, matching replies are only logged and dropped. FindIp
                // keeps the source of the latest stored reply.
                if (scan_device_num < MDNS_MAX_DEVICE_NUM) {
                    scaned_packet[scan_device_num] = packet;
                    scan_device_num++;
                    FindIp = packet.src.toString();
                } else
                    Log.e(TAG, "NetThread_mDNS->(scan_device_num > MDNS_MAX_DEVICE_NUM)->Strange");
            }
            else
                Log.e(TAG, "NetThread_mDNS->Not Philips device");


        }

    }


    /**
     * Order matters: the timer must start first, because if it fails neither the receiver nor the
     * control loop runs. After a quit, run() polls every 10 ms until the receiver thread has
     * ended, so run() only returns once both threads are done.
     */
    public void run() {

        Log.v(TAG, "Start/Run NetThread_mDNS_Scan_Speakers thread");
        this.setName("mDNSScan");
        rnd = new Random();
        int res = this.init_timer();

        if(res >0) {

            mDNS_Started = 0;
            scan_device_num = 0;

            Check_Result_Thread.setName("mDNSResultCheck");
            Check_Result_Thread.start();
            QueryOrQuit = mDNS_QUERY;             //1

            timerCountEnable = 1;
            responseNum = 0;

            while(true) {
                if(check_quit() >0)
                    break;
                if(check_stop()>0)
                {
                    continue;
                }

                check_resend();
                PHILIPS_UI.mySleep(100);
            }


            while(true)
            {
                if(Check_Result_Thread.isAlive())
                    PHILIPS_UI.mySleep(10);
                else
                    break;
            }
            Log.v(TAG,"END NetThread_mDNS_Scan_Speakers");
        }
        else
            Log.w(TAG, "open timer fail, exit mDNS scan");
    }


    /**
     * Serializes a query for host and sends it to the mDNS group and port on the shared socket. If
     * the socket is null, it only logs.
     */
    private void query(String host)
            throws IOException
    {
        DNSMessage query = new DNSMessage(host);
        byte[] queryData = query.serialize();


        DatagramPacket datagram = new DatagramPacket(queryData, queryData.length, InetAddress.getByAddress(MDNS_ADDR), MDNS_PORT);


        if(multicastSocket != null)
        {
            Log.v(TAG, "mDNS query: "+host);
            if(datagram != null)
                multicastSocket.send(datagram);
        }
        else
            Log.e(TAG, "mDNS query multicastSocket==null ");

    }

    /**
     * Has no effect on the scan once quit has been requested, so a quit is final. Otherwise it
     * switches QueryStr and presets LocalTime, so the next 100 ms pass restarts the scan with the
     * new name.
     */
    public void submitQuery(String host)
    {
        commandQueue.offer(new QueryCommand(host));
        Log.e(TAG, "mDNS submitQuery: "+host);
        if (QueryOrQuit != mDNS_QUIT) {
            QueryStr = host;
            LocalTime = MAX_SCAN_TIME;
            QueryOrQuit = mDNS_QUERY;
        }

    }

    public  void StopQuery()
    {
        Log.e(TAG, "mDNS StopQuery cur:QueryOrQuit=" +QueryOrQuit);
        // Only run() at startup and submitQuery set mDNS_QUERY again, so the scan stays
        // stopped until a query is submitted or QueryOrQuit is changed from outside.
        QueryOrQuit = mDNS_STOP;
    }
    /**
     * The control loop notices within about 100 ms and releases the socket, lock and timer. The
     * receiver thread ends on its next pass.
     */
    public  void submitQuit()
    {
        Log.e(TAG,"mDNS submitQuit");
        QueryOrQuit = mDNS_QUIT;
    }

    private Queue<Command> commandQueue = new ConcurrentLinkedQueue<Command>();

    private static class QuitCommand
            extends NetThread_mDNS_Scan_Speakers.Command
    {
        private QuitCommand()
        {
        }
    }

    private static class QueryCommand
            extends NetThread_mDNS_Scan_Speakers.Command
    {
        public  String host;
        public  QueryCommand(String m_host)
        {
            host = m_host;
        }
    }

    private static abstract class Command
    {
    }


}
