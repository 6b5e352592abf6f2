package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Access token returned by the /privet/v3/auth call. It is sent in the Authorization header as
 * "tokenType accessToken".
 */
public class AccessToken {
    /**
     * Token type and token of the anonymous token, used for calls that need no authorization.
     */
    private static final String ANONYMOUS_TOKEN_TYPE = "Privet";
    private static final String ANONYMOUS_ACCESS_TOKEN = "anonymous";

    @Key("accessToken")
    private String accessToken;
    @Key("tokenType")
    private String tokenType;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public AccessToken() {
    }

    /**
     * Creates the anonymous token, sent as "Privet anonymous".
     * @return a new anonymous access token.
     */
    public static AccessToken createAnonymousAccessToken() {
        AccessToken token = new AccessToken();
        token.tokenType = ANONYMOUS_TOKEN_TYPE;
        token.accessToken = ANONYMOUS_ACCESS_TOKEN;
        return token;
    }

    /**
     * Returns the access token.
     * @return the access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the token type.
     * @return the token type.
     */
    public String getTokenType() {
        return tokenType;
    }
}
