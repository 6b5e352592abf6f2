/*
 * Lists the speakers found on the network during wired setup and lets the user pick one.
 * onCreateView starts a 100 ms Timer and the LongOperation task. The task runs an mDNS scan
 * thread, parses each packet it collects and posts new speakers through IPCHandler, which fills
 * rows of speakerInfo on the main thread for the list adapter. The timer's tick count bounds both
 * the wait for the scanner and the search window, and onDetach raises the cancel flags that stop
 * the task, the scan thread and the timer. Tapping a row stores the chosen speaker in PHILIPS_UI
 * statics and fires Event.NEXT.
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

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.Packet;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Philips_DiscoveryWired_Fragment extends AbstractSetupFragment {

	private static String TAG = PHILIPS_UI.LOG_TAG;

	/**
	 * Timer ticks (100 ms each, so about 10 s) after which the tick handler sets
	 * ScanSpeaker.isCanceled.
	 */
	private static int max_scan_count = 100;

	/**
	 * Row capacity of speakerInfo; the scan stops posting once this many speakers are listed.
	 */
	private static int MAX_SPK_NUM = 10;

	/**
	 * Static, so it is shared by every instance; it counts the speakers posted and is also the row
	 * index given to the next one.
	 */
	private static int Cur_Spk_num = 0;

	private static int Last_Spk_num = 0;

	/**
	 * Timer ticks (about 4 s) allowed after the scanner reports ready; it is checked only when
	 * every collected packet has been handled.
	 */
	private static int SearchTime = 40;

	private ImageView upper;
	private ImageView lower;
	private ImageView anim_img;
	private AnimationDrawable mFrameAnimation;
	private Context ctx;

	private TextView mFindingSpeakersView;

	private TextView mFoundSpeakersView;
	private TextView mNextView;

	private MySpeakerDiscoveryListAdapter mAdapter;

	private MySpeakerNewWiredListAdapter speakerAdapter;

	ListView unconfiguredListView;

	private String[] speaker_name;
	private String[] speaker_status;
	private WifiManager wifiManager;

	/**
	 * Set to 1 by the first row tap so that later taps do nothing.
	 */
	private int is_item_pressed = 0;
	/**
	 * Set to 1 in onDetach; the handler then drops late packets and the timer cancels itself on
	 * its next tick.
	 */
	private int is_cancelled = 0;

	LongOperation ScanSpeaker;
	NetThread_mDNS_Scan_Speakers scanTask;


	LayoutInflater inflater;

	/**
	 * The adapter reads these same rows, so a row appears in the list once the handler fills it.
	 */
	String[][] speakerInfo = new String[MAX_SPK_NUM][4]; // name, ToS, IP

	ArrayList<String> stringArrayList;
	ArrayList<String> stringBSSIDArrayList;
	private Timer mTimer = null;
	/**
	 * Volatile because the tick handler increments it on the UI thread while doInBackground resets
	 * and reads it.
	 */
	private volatile int timerCount = 0;
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			PHILIPS_UI.activity.runOnUiThread(new Runnable() {
				public void run() {

					// After detach the timer purges and cancels itself instead of counting.
					if (is_cancelled == 1) {
						if (mTimer != null) {
							try {
								mTimer.purge();
								mTimer.cancel();
							} catch (Exception e) {
								Log.w(TAG, " connected speaker timer Exception:"
										+ e);
							}
							mTimer = null;
						}
					} else {

						timerCount++;

						// At 100 ms per tick, tick 101 comes about 10.6 s after the timer starts
						// (including the 500 ms delay); from then on the scan loop sees isCanceled
						// and quits.
						if (timerCount > max_scan_count) {
							Log.w(TAG, " scan timer out=" + timerCount
									+ "   ScanSpeaker.cancel");
							ScanSpeaker.isCanceled = 1;

						}
					}
				}
			});
		}
	};

	public IPCHandler ipc = new IPCHandler();

	/**
	 * Moves scan results from the background task to the thread whose looper was current when the
	 * fragment was constructed, so speakerInfo and the adapter are changed on that thread.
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
				Log.e(TAG, "handleMessage MSG_SET_STATUS" + msg);
				break;

			case MSG_ADD_PACKET:
				// Packets that arrive after onDetach are ignored.
				if (is_cancelled == 0) {
					String[] devInfo = (String[]) msg.obj;
					// Element 5 holds the row index chosen by doInBackground, so rows fill in the
					// order speakers were posted.
					int pos = Integer.parseInt(devInfo[5]);
					// The row is replaced by a new array rather than edited; until this runs, the
					// background loop sees the row's IP as null.
					speakerInfo[pos] = new String[5];
					speakerInfo[pos][0] = devInfo[0];
					speakerInfo[pos][2] = devInfo[2];
					speakerInfo[pos][1] = devInfo[1];
					speakerAdapter.notifyDataSetChanged();
				}
				break;

			case MSG_ERROR:
				Log.e(TAG, "handleMessage MSG_ERROR" + msg);
				break;

			default:
				Log.e(TAG, "unknown message code: " + msg);
				break;
			}
		}

		public void setStatus(String status) {
			sendMessage(Message.obtain(ipc, MSG_SET_STATUS, status));
		}

		public void addDevice(String[] devInfo) {
			sendMessage(Message.obtain(ipc, MSG_ADD_PACKET, devInfo));
		}

		public void error(Throwable throwable) {
			sendMessage(Message.obtain(ipc, MSG_ERROR, throwable));
		}
	}

	// <params>, progress, result
	private class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Set by the tick handler at timeout, by onDetach, or reset to 0 when doInBackground
		 * starts; the scan loops poll it.
		 */
		public volatile int isCanceled = 0;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String FindIp;
			String SpkName, SpkTos;
			isCanceled = 0;
			// The scan thread collects packets into scaned_packet and bumps scan_device_num;
			// timerCountEnable turns positive once it is ready.
			scanTask = new NetThread_mDNS_Scan_Speakers(PHILIPS_UI.activity);
			scanTask.timerCountEnable = 0;
			PHILIPS_UI.CurDevInited = 0;

			scanTask.QueryStr = "_PHL_SPK_REQ_SEP._tcp.local";
			scanTask.SearchName = "";
			scanTask.FindIp = null;
			scanTask.start();

			int wait_times = 0;
			// Polls once a second until the scanner is ready or the task is cancelled; the timer
			// keeps ticking meanwhile, so a long wait can trigger the timeout cancel.
			while (true) {
				if (scanTask.timerCountEnable > 0 || isCanceled > 0) {
					break;
				} else {
					wait_times++;
					Log.e(TAG, " doInBackground wait scan task " + wait_times);
					PHILIPS_UI.mySleep(1000);
				}
			}

			// Restarts the tick count so the SearchTime window is measured from when the scanner
			// is ready.
			timerCount = 0;

			Cur_Spk_num = 0;
			int checked_device_pos = 0;
			ArrayList<String> postedIps = new ArrayList<String>();

			Last_Spk_num = 0;
			while (true) {
				if (isCanceled > 0) {
					Log.e(TAG, " async task canceled, return fail");
					scanTask.submitQuit();
					break;
				}
				// New packets are handled before the timeout check, so the timeout can only end
				// the loop once it has caught up with the scanner.
				if (checked_device_pos < scanTask.scan_device_num) {
					Log.w(TAG, "wired discoveryed cur check pos="
							+ checked_device_pos + " cur_total="
							+ scanTask.scan_device_num);
					Packet packet = scanTask.scaned_packet[checked_device_pos];

					SpkName = "";
					SpkTos = "";
					try {

						String Descrption = packet.description.toString();
						Log.w(TAG, " speaker Descrption: " + Descrption);
						// The name is the second line of the description, up to its first dot.
						String[] Strsplit = Descrption.split("\n");
						String[] Strsplit_2 = Strsplit[1].split("\\.");
						String Name = Strsplit_2[0];
						// Example: Name "abcdefRoom_ToS_XY" gives SpkTosPos 10, SpkName "Room"
						// (from index 6 to 10) and SpkTos "xy".
						int SpkTosPos = Name.lastIndexOf("_ToS_");
						if (SpkTosPos <= 0) {
							// no ToS marker: skip this packet
							checked_device_pos++;
							continue;
						}
						SpkName = Name.substring(6, SpkTosPos);
						SpkTos = Name.substring(SpkTosPos + 5, Name.length());
						SpkTos = SpkTos.toLowerCase();

					} catch (Exception e) {
						// If parsing throws, the packet still goes on to be listed with an empty
						// name and ToS.
						Log.e(TAG, " async task find new device name error:" + e);
					}

					// The source address string starts with "/" here, which is removed to leave
					// only the IP.
					FindIp = packet.src.toString();
					if (FindIp.startsWith("/")) {
						FindIp = FindIp.substring(1, FindIp.length());
					}

					Log.w(TAG, " wired discovery task find new deice pos="
							+ checked_device_pos + "  ipStr=" + FindIp
							+ "   SpkName=" + SpkName);
					checked_device_pos++;
					// 1. check is an new speaker
					boolean SpeakerExsitInList = false;
					// Rows are filled on the UI thread after addDevice, so a row with no IP yet
					// ends the search and the IPs already posted decide.
					for (int i = 0; i < Cur_Spk_num; i++) {
						if (speakerInfo[i] != null
								&& speakerInfo[i][2] != null) {
							// found this speaker, jumped to next one
							if (speakerInfo[i][2].equals(FindIp)) {
								SpeakerExsitInList = true;
								Log.e(TAG,
										" it is an added speaker, jumped to next one...");
								break;
							}
						} else {
							SpeakerExsitInList = postedIps.contains(FindIp);
							break;
						}
					}
					// Only a speaker with a new IP is posted; it must also pass the cancel and
					// capacity checks.
					if (SpeakerExsitInList == false) {

						if (ScanSpeaker.isCancelled()) {
							Log.e(TAG, " async task canceled at 1");
							break;
						}
						// Example: with MAX_SPK_NUM 10, the eleventh new speaker ends the scan
						// loop instead of writing past the last row.
						if (Cur_Spk_num >= MAX_SPK_NUM) {
							Log.e(TAG, " Cur_Spk_num= " + Cur_Spk_num
									+ " full list --stop");
							break;
						}
						String[] curDev = new String[6];

						curDev[0] = new String(SpkName);
						curDev[2] = new String(FindIp);
						curDev[1] = new String(SpkTos);
						curDev[5] = Cur_Spk_num + "";
						// Recorded before posting so the duplicate check can find this IP while
						// its row is still empty.
						postedIps.add(FindIp);
						ipc.addDevice(curDev);
						Log.w(TAG, " wired discovery task: add new deice pos="
								+ Cur_Spk_num + "  ipStr=" + FindIp
								+ "   SpkName=" + SpkName);
						Cur_Spk_num++;

					}

					continue;
				}

				// Example: SearchTime 40 means about 4 s after the scanner reported ready.
				if (timerCount > SearchTime) {
					Log.e(TAG, " async task timeout=" + timerCount + " -- stoped");
					break;
				}
			}

			scanTask.submitQuit();

			Log.e(TAG, " async task end=" + timerCount + " -- Cur_Spk_num="
					+ Cur_Spk_num);

			String res = "Executed";
			// Any listed speaker marks the scan as successful; none gives "FAIL" and CurDevInited
			// 0.
			if (Cur_Spk_num > 0) {
				PHILIPS_UI.CurDevInited = 1;
			} else {
				PHILIPS_UI.CurDevInited = 0;
				res = "FAIL";
			}

			return res;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the scan ends, stopping the animation and the timer
			// before reporting.
			mFrameAnimation.stop();
			anim_img.setVisibility(View.GONE);

			if (mTimer != null) {
				Log.e(TAG, " async task cancel timer");

				mTimer.cancel();
				mTimer = null;
			}

			Log.e(TAG, "onPostExecute async task onPostExecute, res=" + result
					+ " found device:" + PHILIPS_UI.CurDevInited);

			if (isCanceled > 0) {
				Log.e(TAG, " async task canceled 1");
			}

			// A cancel, whether from onDetach or from the timer's 100-tick limit, skips both the
			// FAILED event and the result text.
			if (ScanSpeaker.isCanceled != 0) {

				Log.e(TAG, " async task onPostExecute, cancelled");

			} else {

				if (PHILIPS_UI.CurDevInited == 0) {

					Log.e(TAG, " async task onPostExecute failed");
					if (getDelegate() != null)
						getDelegate().onEvent(Event.FAILED);

				} else {
					String txt_res1 = null;
					String txt_res2 = null;

					// Picks the plural or single wording around the count, e.g. 3 speakers uses
					// the part1/part2 strings.
					if (Cur_Spk_num > 1) {

						txt_res1 = getActivity()
								.getResources()
								.getString(
										R.string.setup_discovery_successful_part1);
						txt_res2 = getActivity()
								.getResources()
								.getString(
										R.string.setup_discovery_successful_part2);
					} else {
						txt_res1 = getActivity()
								.getResources()
								.getString(
										R.string.setup_discovery_successful_part1_single);
						txt_res2 = getActivity()
								.getResources()
								.getString(
										R.string.setup_discovery_successful_part2_single);
					}
					mFindingSpeakersView.setText(txt_res1 + "  "
							+ Cur_Spk_num + "  " + txt_res2);

					upper.setVisibility(View.VISIBLE);
					lower.setVisibility(View.VISIBLE);

				}
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

	private String getLocalIp() {
		// ---get the current WiFi Service---
		WifiManager wm = (WifiManager) PHILIPS_UI.activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		int ipAddress_int = wi.getIpAddress();
		// ---convert to IP string---
		String ipString = ((ipAddress_int >> 0) & 0xFF) + "."
				+ ((ipAddress_int >> 8) & 0xFF) + "."
				+ ((ipAddress_int >> 16) & 0xFF) + "."
				+ ((ipAddress_int >> 24) & 0xFF);
		return ipString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Re-reads the log tag, since the static field was set when the class loaded.
		TAG = PHILIPS_UI.LOG_TAG;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		View view = inflater.inflate(R.layout.philips_setup_discovery_test,
				container, false);

		registerClickListenerForEvent(
				view.findViewById(R.id.imageViewBack),
				Event.BACK);
		TextView next_btn = (TextView) view.findViewById(R.id.Next_text);
		next_btn.setVisibility(View.INVISIBLE);
		upper = (ImageView) view.findViewById(R.id.upper_line);
		lower = (ImageView) view.findViewById(R.id.lower_line);
		anim_img = (ImageView) view
				.findViewById(R.id.imageViewSpeakerDiscovering);

		mFrameAnimation = (AnimationDrawable) anim_img
				.getBackground();
		mFrameAnimation.start();

		ctx = inflater.getContext();
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Light.otf");

		TextView title = (TextView) view.findViewById(R.id.textViewSetup);
		title.setTypeface(typeFace);

		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Bold.otf");
		mFindingSpeakersView = (TextView) view
				.findViewById(R.id.finding_speakers);
		mFindingSpeakersView.setTypeface(typeFace);
		mFindingSpeakersView.setText(R.string.setup_discovery_in_progress);

		mFoundSpeakersView = (TextView) view.findViewById(R.id.found_speakers);
		mFoundSpeakersView.setVisibility(View.INVISIBLE);

		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		unconfiguredListView = (ListView) view
				.findViewById(R.id.listViewSpeakers);
		// The adapter shares the speakerInfo array, so the handler's row writes and
		// notifyDataSetChanged are enough to refresh the list.
		speakerAdapter = new MySpeakerNewWiredListAdapter(inflater, speakerInfo);
		unconfiguredListView.setAdapter(speakerAdapter);
		unconfiguredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first tap acts, so NEXT is sent once even if the user taps several
				// rows.
				if (is_item_pressed != 1) {
					is_item_pressed = 1;
					if (PHILIPS_UI.curSpk_conID == null) {
						PHILIPS_UI.curSpk_conID = getLocalIp();
					}

					// The list position is used directly as the speakerInfo row index.
					PHILIPS_UI.curSpk_IP = speakerInfo[position][2];
					PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] = PHILIPS_UI
							.cur_name_string(speakerInfo[position][0]);
					String curName = speakerInfo[position][0];

					// Speakers whose name contains the speaker suffix are typed "SPK"; all others
					// are "BAR".
					if (curName.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)) {
						PHILIPS_UI.SPEAKER_TYPE = "SPK";
					} else {
						PHILIPS_UI.SPEAKER_TYPE = "BAR";
					}

					// Sets up the next animation screen's task and where it goes on failure or
					// success before moving on.
					philips_common_animation_Fragment.on_fail = State.PHILIPS_DISCOVERY_NOSPEAKER;
					philips_common_animation_Fragment.on_succeed = State.SELECT_NAME;
					philips_common_animation_Fragment.task = philips_common_animation_Fragment.ANIM_TASK_SET_TOS_TIMEZONE;
					philips_common_animation_Fragment.title_info = R.string.cfgConnectingPhoneToNewSpk;

					if (getDelegate() != null)
						getDelegate().onEvent(Event.NEXT);
				}

			}
		});

		speakerAdapter.clearAll();

		// Ticks every 100 ms after a 500 ms delay; these ticks drive both scan timeouts.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, 500, 100);

		// Started last, once the adapter and timer exist, because the task and its results use
		// both.
		ScanSpeaker = new LongOperation();
		ScanSpeaker.execute();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public static class Factory implements AbstractSetupFragment.AbstractFactory {
		public AbstractSetupFragment newInstance(
				AbstractSetupFragment.CreationContext creationContext) {
			return new Philips_DiscoveryWired_Fragment();
		}
	}

	/**
	 * Raises every cancel flag so the task, the scan thread, the handler and the timer all stop
	 * after the fragment leaves.
	 */
	public void onDetach() {

		is_cancelled = 1;

		// cancel(true) may interrupt the task, and isCanceled makes its polling loops exit even if
		// it was not interrupted.
		if (!ScanSpeaker.isCancelled()) {
			Log.e(PHILIPS_UI.LOG_TAG, "onDetach ScanSpeaker cancel() ");
			ScanSpeaker.cancel(true);
			ScanSpeaker.isCanceled = 1;
		}
		if (scanTask != null) {
			if (scanTask.isAlive()) {
				Log.e(PHILIPS_UI.LOG_TAG, "onDetach scanTask submitQuit() ");
				scanTask.submitQuit();
			}
		}

		super.onDetach();
	}

}
