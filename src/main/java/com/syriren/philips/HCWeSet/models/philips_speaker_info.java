/*
 * Plain mutable record for one speaker. Its sixteen String fields start null and are filled by
 * position from a string array in mySpeakerList.addSpeaker.
 */
package com.syriren.philips.HCWeSet.models;

public class philips_speaker_info {

    /**
     * addSpeaker sets none of these three int flags, so they stay 0 unless other code writes them.
     */
    public int initialzed = 0;
    public int is_bar_spk = 0;
    public int have_new_net_upg_software = 0;

    public String TosAccptence      =   null;
    public String TimeZone          =   null;
    public String AutoTimeZone      =   null;
    public String CastName          =   null;
    public String TimeFormat        =   null;
    public String EnableUpdate      =   null;
    public String Language          =   null;
    public String IpAddr            =   null;
    public String MacAddr           =   null;
    public String CastVersion       =   null;
    public String SysVersion        =   null;
    public String SSID              =   null;
    public String EUID              =   null;
    public String Interfaceid       =   null;
    public String NetworkType       =   null;
    public String ShareUsageData    =   null;
}
