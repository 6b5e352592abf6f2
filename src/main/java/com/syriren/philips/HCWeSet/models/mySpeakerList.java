/*
 * Collects speaker records parsed from a string array of device fields. addSpeaker copies each
 * field, by its position constant from PHILIPS_UI, into a new philips_speaker_info and appends the
 * record to an in-memory list. A null or too-short array throws inside the try, so the record is
 * logged and dropped rather than added.
 */
package com.syriren.philips.HCWeSet.models;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.util.ArrayList;

public class mySpeakerList {

    /**
     * Package-private list that grows by one for each successful addSpeaker; nothing here removes
     * entries.
     */
    ArrayList<philips_speaker_info> mySpeakerInfo = new ArrayList<philips_speaker_info>();

    public void addSpeaker(String [] DevInfoList)
    {
        philips_speaker_info CurDevInfo = new philips_speaker_info() ;

        try {
            CurDevInfo.TosAccptence     = DevInfoList[PHILIPS_UI.Pos_TosAccptence];
            CurDevInfo.TimeZone         = DevInfoList[PHILIPS_UI.Pos_TimeZone];
            CurDevInfo.AutoTimeZone     = DevInfoList[PHILIPS_UI.Pos_AutoTimeZone];
            CurDevInfo.CastName         = DevInfoList[PHILIPS_UI.Pos_CastName];
            CurDevInfo.TimeFormat       = DevInfoList[PHILIPS_UI.Pos_TimeFormat];
            CurDevInfo.EnableUpdate     = DevInfoList[PHILIPS_UI.Pos_EnableUpdate];
            CurDevInfo.Language         = DevInfoList[PHILIPS_UI.Pos_Language];
            CurDevInfo.IpAddr           = DevInfoList[PHILIPS_UI.Pos_IpAddr];
            CurDevInfo.MacAddr          = DevInfoList[PHILIPS_UI.Pos_MacAddr];
            CurDevInfo.CastVersion      = DevInfoList[PHILIPS_UI.Pos_CastVersion];
            CurDevInfo.SysVersion       = DevInfoList[PHILIPS_UI.Pos_SysVersion];
            CurDevInfo.SSID             = DevInfoList[PHILIPS_UI.Pos_SSID];
            CurDevInfo.EUID             = DevInfoList[PHILIPS_UI.Pos_EUID];
            CurDevInfo.Interfaceid      = DevInfoList[PHILIPS_UI.Pos_Interfaceid];
            CurDevInfo.NetworkType      = DevInfoList[PHILIPS_UI.Pos_NetworkType];
            CurDevInfo.ShareUsageData   = DevInfoList[PHILIPS_UI.Pos_ShareUsageData];

            // Reached only after all sixteen fields were copied, so a partially filled record is
            // never added.
            mySpeakerInfo.add(CurDevInfo);
        }
        catch (Exception e) {
            Log.e(PHILIPS_UI.LOG_TAG, "mySpeaker init error:"+e);
        }

    }


}
