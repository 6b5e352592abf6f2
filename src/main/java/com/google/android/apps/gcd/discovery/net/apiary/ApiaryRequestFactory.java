/*
 * Builds ApiaryRequestRunner objects, each wrapping a fresh CloudDevices client that talks to the
 * Cloud Devices API. A single lazily created instance is handed out by getInstance, and every
 * client it builds shares one Jackson JSON factory. There are two ways in: createRequestRunner
 * signs requests with OAuth2 credentials for a named Android account, while
 * createAnonymousRequestRunner sends no credential and instead adds an API key parameter to every
 * request. Each client reads the static rootUrl at the moment it is built, so changing rootUrl
 * affects only runners created afterwards.
 */
package com.google.android.apps.gcd.discovery.net.apiary;

import static com.google.common.base.Preconditions.checkNotNull;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.clouddevices.CloudDevices;

import java.io.IOException;
import java.util.Collections;

public class ApiaryRequestFactory {
    /**
     * Holds the single instance; it is created on the first getInstance call and never reset.
     */
    private static ApiaryRequestFactory apiaryRequestFactory = null;
    private static final JsonFactory jsonFactory = new JacksonFactory();
    public static final String API_KEY_KEY = "key";
    /**
     * Root URL of the Cloud Devices API that the clients built here call; a run may point it at
     * another server.
     */
    public static String rootUrl = CloudDevices.DEFAULT_ROOT_URL;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot each create
     * an instance.
     */
    public static synchronized ApiaryRequestFactory getInstance() {
        if (apiaryRequestFactory == null) {
            apiaryRequestFactory = new ApiaryRequestFactory();
        }

        return apiaryRequestFactory;
    }

    private ApiaryRequestFactory() {}

    /**
     * Throws NullPointerException for a null context or account; the OAuth credential is bound to
     * the account by its name only.
     */
    public ApiaryRequestRunner createRequestRunner(Context context, Account account) {
        checkNotNull(context);
        checkNotNull(account);

        // Create account credentials that will auth us via OAuth2.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(context,
                        Collections.singleton("https://www.googleapis.com/auth/clouddevices"))
                        .setSelectedAccountName(account.name);

        // Create the client for making Cloud Devices API requests.
        CloudDevices cloudDevices = new CloudDevices.Builder(new NetHttpTransport(), jsonFactory,
                credential).setRootUrl(rootUrl).build();

        return new ApiaryRequestRunner(cloudDevices);
    }

    /**
     * Both arguments must be non-null; apiKey is final so the anonymous initializer below can
     * capture it.
     */
    public ApiaryRequestRunner createAnonymousRequestRunner(Context context, final String apiKey) {
        checkNotNull(context);
        checkNotNull(apiKey);

        // Create the client for making Cloud Devices API requests.
        CloudDevices cloudDevices = new CloudDevices.Builder(new NetHttpTransport(), jsonFactory,
                null).setRootUrl(rootUrl)
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> request)
                            throws IOException {
                        // The key goes into the request's parameters under the name "key", once
                        // for each request this client sends.
                        request.put(API_KEY_KEY, apiKey);
                    }
                }).build();

        return new ApiaryRequestRunner(cloudDevices);
    }
}
