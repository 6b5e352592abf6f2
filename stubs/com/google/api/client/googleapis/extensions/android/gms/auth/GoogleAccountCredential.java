// Stand-in for GoogleAccountCredential of google-api-client-android (which needs Google Play
// services), not the real library. It takes the OAuth2 token of the selected account from
// Android's AccountManager.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.Collection;

/**
 * Authorises each request with "Authorization: Bearer &lt;token&gt;" for the selected Google
 * account. The token is fetched from AccountManager for each request (blocking; not on the main
 * thread).
 */
public class GoogleAccountCredential implements HttpRequestInitializer {

  private static final String ACCOUNT_TYPE = "com.google";

  private final AccountManager accountManager;
  // "oauth2:" followed by the space-separated scopes.
  private final String authTokenType;
  private Account selectedAccount;

  private GoogleAccountCredential(Context context, String authTokenType) {
    this.accountManager = AccountManager.get(context);
    this.authTokenType = authTokenType;
  }

  /**
   * @param scopes OAuth2 scopes, at least one
   */
  public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
    return new GoogleAccountCredential(context, "oauth2:" + Joiner.on(' ').join(scopes));
  }

  /**
   * Selects the Google account whose token is used.
   */
  public GoogleAccountCredential setSelectedAccountName(String accountName) {
    selectedAccount = new Account(accountName, ACCOUNT_TYPE);
    return this;
  }

  @Override
  public void initialize(HttpRequest request) throws IOException {
    String token;
    try {
      token = accountManager.blockingGetAuthToken(selectedAccount, authTokenType, true);
    } catch (OperationCanceledException | AuthenticatorException e) {
      throw new IOException(e);
    }
    if (token == null) {
      throw new IOException("No auth token for the selected account");
    }
    request.getHeaders().setAuthorization("Bearer " + token);
  }
}
