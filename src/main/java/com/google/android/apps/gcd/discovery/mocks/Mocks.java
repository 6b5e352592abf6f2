/*
 * Fills the local devices table with five made-up Privet devices so screens that list unregistered
 * devices have something to show. The public entry point builds each device through
 * createFakePrivetDevice, which attaches a PrivetInfo from createFakePrivetInfo, then writes all
 * five in one bulkInsert through the caller's ContentResolver, TableDao and converter. The devices
 * differ only in display name, id and the pairing-mode list in their authentication block. Every
 * device points at the same loopback address and port, and every device advertises only the
 * setup-start API at version 3.
 */
package com.google.android.apps.gcd.discovery.mocks;

import android.content.ContentResolver;

import com.google.android.apps.gcd.discovery.data.PrivetAuthentication;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.TableQuery;
import com.google.android.apps.gcd.discovery.net.data.Constants;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class Mocks {
    public static final boolean SHOW_FAKE_UNREGISTERED_DEVICES = true;

    public static final String FAKE_PIN_DEVICE_ID = "fake_pin_device";
    public static final String FAKE_CONF_CODE_DEVICE_ID = "fake_conf_code_device";
    public static final String FAKE_WHISPER_DEVICE_ID = "fake_whisper_device";
    /**
     * Immutable set of the three fake ids, so code elsewhere can tell by membership test whether a
     * device id belongs to a fake device.
     */
    public static final Set<String> FAKE_IDS = ImmutableSet.of(FAKE_PIN_DEVICE_ID,
            FAKE_CONF_CODE_DEVICE_ID, FAKE_WHISPER_DEVICE_ID);

    /**
     * Loopback address and fixed port are shared by every fake device, so no real network host is
     * named by these entries.
     */
    private static final String FAKE_ADDRESS = "127.0.0.1";
    private static final int FAKE_PORT = 8080;

    /** Adds fake unregistered devices to the local devices table. */
    public static void addFakeUnregisteredDevices(ContentResolver contentResolver,
            TableDao tableDao, Converter<PrivetDevice> privetDeviceConverter) {

        // Each pairing-mode list is stored as given in the device's PrivetAuthentication; the
        // fifth device uses the string "unknown" instead of a named mode.
        PrivetDevice pinPrivetDevice = createFakePrivetDevice(
            "PIN device", FAKE_PIN_DEVICE_ID, Arrays.asList("pinCode"
        ));

        PrivetDevice codePrivetDevice = createFakePrivetDevice(
            "Device with conf code", FAKE_CONF_CODE_DEVICE_ID, Arrays.asList("embeddedCode"
        ));

        PrivetDevice whisperDsssDevice = createFakePrivetDevice(
            "Whisper ultrasonic device", FAKE_WHISPER_DEVICE_ID, Arrays.asList(
                "embeddedCode", "ultrasoundDsssBroadcaster"));

        PrivetDevice whisperDtmfDevice = createFakePrivetDevice(
                "Whisper audible device", FAKE_WHISPER_DEVICE_ID, Arrays.asList(
                "pinCode", "audibleDtmfBroadcaster"));

        PrivetDevice unknownPrivetDevice =createFakePrivetDevice(
                "Unknown confirmation mechanism", FAKE_WHISPER_DEVICE_ID, Arrays.asList("unknown"));

        // All five rows go into LOCAL_DEVICES in a single bulkInsert, each one converted to a row
        // by the caller-supplied converter.
        tableDao.bulkInsert(contentResolver, new TableQuery(DbTable.LOCAL_DEVICES),
                privetDeviceConverter,
                Arrays.asList(pinPrivetDevice, codePrivetDevice, whisperDsssDevice, whisperDtmfDevice,
                        unknownPrivetDevice
                ));
    }

    private static PrivetDevice createFakePrivetDevice(String name, String id,
                                                       List<String> pairingMode) {
        // Name, address and port go to the PrivetDevice constructor, while id, name and pairing
        // modes are carried in the attached PrivetInfo.
        PrivetDevice privetDevice = new PrivetDevice(name, FAKE_ADDRESS, FAKE_PORT);
        privetDevice.setPrivetInfo(createFakePrivetInfo(name, id, pairingMode));
        return privetDevice;
    }

    private static PrivetInfo createFakePrivetInfo(String name, String id, List<String> pairingMode) {
        PrivetInfo privetInfo = new PrivetInfo();
        // The API list holds one entry, the full name of the setup-start Privet API.
        privetInfo.setApi(Arrays.asList(Constants.PrivetApi.SETUP_START.getFullName()));
        privetInfo.setId(id);
        privetInfo.setName(name);
        // Version is stored as the string "3", made from the integer by String.valueOf.
        privetInfo.setVersion(String.valueOf(3));

        PrivetAuthentication authentication = new PrivetAuthentication();
        authentication.setPairingMode(pairingMode);
        privetInfo.setAuthentication(authentication);
        return privetInfo;
    }
}
