package com.google.android.apps.gcd.discovery.apis.bootstrapping.operations;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Operation;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.utils.DnsDiscoveryManager;
import com.google.android.apps.gcd.discovery.utils.IpUtils;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;
import com.google.common.base.Preconditions;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.ServiceInfo;

/*
 PrivetDiscoveryOperation is a discovery process that discovers _privet._tcp.local devices using mDNS.
 */
public class PrivetDiscoveryOperation implements Operation<PrivetDevice>, DnsDiscoveryManager.DnsDiscoveryCallback {

    /**
     * One entry per attempt, so the array length sets the number of attempts. Here that is two
     * attempts, waiting at most 5 + 15 = 20 seconds before info requests.
     */
    static final int[] ATTEMPT_TIMEOUTS = {5, 15};    // if no device is found in this many seconds, restart discovery
    private static final String TAG = PrivetDiscoveryOperation.class.getName();
    private final Context context;
    private volatile PrivetDevice privetDevice;
    /**
     * Released by onDnsServiceFound once the info request has finished, whether it succeeded or
     * failed.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public PrivetDiscoveryOperation(Context context) {
        this.context = Preconditions.checkNotNull(context);
    }

    // this is a blocking operation, which has to return only after a device is found or all attempts failed
    @Override
    public Response<PrivetDevice> execute() {
        // A single manager is reused, and each attempt starts and stops discovery on it.
        DnsDiscoveryManager discoveryManager = new DnsDiscoveryManager("_privet._tcp.local.", this);
        for (int i = 0; i < ATTEMPT_TIMEOUTS.length; i++) {
            // each attempt waits on its own latch, so a released latch does not cut the next attempt short
            latch = new CountDownLatch(1);
            try {
                Log.i(TAG, new StringBuilder(40).append("Starting mDNS scan. Attempt #").append(i + 1).toString());
                discoveryManager.startDiscovery(IpUtils.getInetAddress(context));
                // The return value is ignored. A timeout and an early release are handled alike,
                // and the device check below decides whether to retry.
                latch.await(ATTEMPT_TIMEOUTS[i], TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the whole discovery. A failed local address lookup ends only
                // this attempt, and the loop goes on to the next one.
                Log.i(TAG, "mDNS discovery interrupted", e);
                Thread.currentThread().interrupt();
                break;
            } catch (UnknownHostException e) {
                Log.e(TAG, "Exception while initializing mDNS discovery", e);
            } finally {
                if (discoveryManager != null) {
                    discoveryManager.stopDiscovery();
                }
                latch.countDown();
            }

            // exit attempts cycle if a device is found and information is retrieved
            if (privetDevice != null && privetDevice.getPrivetInfo() != null) {
                break;
            }
        }

        // Success requires both the device and its privet info. Every other outcome yields the
        // same error.
        return (privetDevice != null && privetDevice.getPrivetInfo() != null) ? Response.createSuccess(privetDevice) : Response.<PrivetDevice>createError(GcdError.fromMessage("Cannot find Privet device"));
    }


    // ignore start/stop discovery callbacks
    @Override
    public void onDnsDiscoveryStarted() {
    }

    @Override
    public void onDnsDiscoveryStopped() {
    }

    // when the privet device is found, privet info is retrieved, then the operation returns
    @Override
    public void onDnsServiceFound(final ServiceInfo serviceInfo) {
        // this method should be called in a different thread from main thread
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // The info request below is a blocking HTTP call, so a callback on the main thread is
            // re-run on a new thread. That call takes the else branch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onDnsServiceFound(serviceInfo);
                }
            }).start();
            return;
        } else {
            Log.i(TAG, "Service found: " + serviceInfo);
        }

        // Only the first IPv4 address is used. A service without one leaves the latch untouched,
        // so that attempt waits out its full timeout.
        Inet4Address[] inet4Addresses = serviceInfo.getInet4Addresses();
        if (inet4Addresses == null || inet4Addresses.length == 0) {
            Log.e(TAG, "Service has no IPv4 address, privet device will not be created");
            return;
        }

        // The device is published only after its info is set, and execute counts it as found only
        // once the info is non-null.
        PrivetDevice device = new PrivetDevice(
                serviceInfo.getName(),
                inet4Addresses[0].getHostAddress(),
                serviceInfo.getPort()
        );

        // retrieve privet info
        HttpRequestFactory requestFactory = HttpRequestFactory.getInstance();
        Response<PrivetInfo> response = requestFactory.getHttpRequestRunner().execute(
                requestFactory.createPrivetInfoDescription(device),
                new JsonResponseConverter<>(
                        PrivetInfo.class,
                        PrivetError.class,
                        new PrivetErrorToGcdErrorConverter()
                )
        );
        if (response.isSuccess()) {
            Log.i(TAG, "Privet device resolved");
            device.setPrivetInfo(response.getSuccess());
            privetDevice = device;
        } else {
            Log.i(TAG, "Privet device resolution failed");
            // Not published, so execute never returns a device without info. The latch is still
            // released below, so the next attempt starts at once.
        }
        latch.countDown();
    }


    // ignore service lost callback
    @Override
    public void onDnsServiceLost(ServiceInfo serviceInfo) {
    }
}
