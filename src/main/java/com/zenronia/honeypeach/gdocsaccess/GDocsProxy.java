/*
 * Keeps the signed-in Google account's two auth tokens, for the writely and wise token types, plus
 * a gsessionid, mirrored between fields and the DocsSample shared preferences that
 * GoogleAccountActivity writes with the same keys. getDocsClientInstance builds a DocsClient whose
 * every request picks its token from the AUTHTYPE header and carries the session id. A 401
 * discards the matching token and asks AccountManager for a new one in the background, while a 302
 * stores the session id from the redirect and retries. Token fetches finish in AccountManager
 * callbacks that call setAuthToken, so the fields can change between requests.
 */
package com.zenronia.honeypeach.gdocsaccess;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GDocsProxy {
    
    /**
     * Request header key; an Integer value of 1 selects authTokenSP, any other value or no header
     * selects authToken.
     */
    public static final String REQ_HEADER_AUTHTYPE = "AUTHTYPE";
    /**
     * Request header key holding an Integer attempt counter, read by getAuthTimesFromRequest and
     * bumped by incrementAuthTimesFromRequest.
     */
    public static final String REQ_HEADER_AUTHTYRTIMES = "AUTHTRY";
    private static final int REQ_HEADER_TIMES = 3;
    static final String PREF = "DocsSample";
    static final String PREF_GSESSIONID = "gsessionid";
    static final String PREF_AUTH_TOKEN = "authToken";
    static final String PREF_AUTH_TOKEN_SPREADSHEET = "authTokenSP";
    static final String PREF_ACCOUNT_NAME = "accountName";
    
    /**
     * Token type for auth type 0; the wise type below serves auth type 1.
     */
    private static final String AUTH_TOKEN_TYPE = "writely";
    private static final String AUTH_TOKEN_TYPE_SPREADSHEET = "wise";
    
    public static final int REQUEST_AUTHENTICATE = 0;
    
    private static final String TAG = "DocsSample";
    /**
     * Applied to the com.google.api.client logger in the constructor, so ALL makes that library
     * log everything.
     */
    private static Level LOGGING_LEVEL = Level.ALL;
       
    /**
     * One transport serves every client this proxy builds.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    SharedPreferences settings;
    AccountManager accountManager;
    
    String authToken;
    String authTokenSP;
    String gsessionid;
    String accountName;
    private Context mContext;
    
    public GDocsProxy(Context context) {
        mContext = context;
        Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);
        accountManager = AccountManager.get(mContext);
        settings = mContext.getSharedPreferences(PREF, 0);
        authToken = settings.getString(PREF_AUTH_TOKEN, null);
        authTokenSP = settings.getString(PREF_AUTH_TOKEN_SPREADSHEET, null);
        gsessionid = settings.getString(PREF_GSESSIONID, null);
        accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        // A stored name for an account no longer on the device clears every cached field, while
        // the preference entries stay as they were.
        if (accountName == null || getAccountByName(accountName) == null) {
            accountName = null;
            authToken = null;
            authTokenSP = null;
            gsessionid = null;
        }
    }
    
    private DocsClient client;

    /**
     * Each call builds a new DocsClient and stores it in the client field, which the request
     * initializer reads; clients built earlier therefore also call initializeParser on the newest
     * one.
     */
    public DocsClient getDocsClientInstance() {
        final MethodOverride override = new MethodOverride();
        client = new DocsClient(transport.createRequestFactory(new HttpRequestInitializer() {
            public void initialize(HttpRequest request) {
                GoogleHeaders headers = new GoogleHeaders();
                headers.setApplicationName("HP-Dev/1.2.0");
                headers.gdataVersion = "3";
                request.headers = headers;
                client.initializeParser(request);
                // The interceptor runs as each request is sent and reads the token and session
                // fields then, so a token refreshed after a 401 is used by later requests without
                // rebuilding the client.
                request.interceptor = new HttpExecuteInterceptor() {
                    public void intercept(HttpRequest request) throws IOException {
                        int reqAuthType = getAuthTypeFromRequest(request);
                        GoogleHeaders headers = (GoogleHeaders) request.headers;
                        if (reqAuthType == 0) {
                            headers.setGoogleLogin(authToken);
                        } else {
                            headers.setGoogleLogin(authTokenSP);
                        }
                        // Added as a query parameter on every request, with whatever gsessionid
                        // holds at send time.
                        request.url.set("gsessionid", gsessionid);
                        // Runs last, after the auth header and url are final.
                        override.intercept(request);
                        if (gsessionid != null) {
                            Logging.i("DL", "intercept PREF_GSESSIONID set");
                        } else {
                            Logging.i("DL", "intercept PREF_GSESSIONID = null");
                        }
                    }
                };
                request.unsuccessfulResponseHandler = new HttpUnsuccessfulResponseHandler() {
                    public boolean handleResponse(
                            HttpRequest request, HttpResponse response, boolean retrySupported) {
                        Logging.i(TAG, "Response Code = " + response.statusCode);
                        Logging.i("DL", "handleResponse response.statusCode = " + response.statusCode);
                        // Only 401 and 302 are handled; any other status returns false and the
                        // library does not retry.
                        switch (response.statusCode) {
                        case 401:
                            int reqAuthType = getAuthTypeFromRequest(request);
                            Editor editor = settings.edit();
                            if (reqAuthType == 0) {
                                // Invalidating before the field is cleared tells AccountManager
                                // not to hand back the same rejected token.
                                accountManager.invalidateAuthToken("com.google", authToken);
                                authToken = null;
                                editor.remove(PREF_AUTH_TOKEN);
                            } else {
                                accountManager.invalidateAuthToken("com.google", authTokenSP);
                                authTokenSP = null;                                
                                editor.remove(PREF_AUTH_TOKEN_SPREADSHEET);
                            }
                            editor.commit();
                            if (reqAuthType == 0) {
                                // The new token arrives later through setAuthToken, and only if
                                // the stored account name still matches a device account; this
                                // request itself still returns false.
                                gotAccount(true, AUTH_TOKEN_TYPE);
                            } else {                                
                                gotAccount(true, AUTH_TOKEN_TYPE_SPREADSHEET);
                            }
                            break;
                        case 302:
                            // redirect carries the session id to use for later requests
                            GoogleUrl url = new GoogleUrl(response.headers.location);
                            // Example: a Location ending in ?gsessionid=abc sets gsessionid to
                            // abc, which is also saved so a later GDocsProxy loads it.
                            gsessionid = (String)url.getFirst("gsessionid");
                            SharedPreferences.Editor ed = settings.edit();
                            ed.putString(PREF_GSESSIONID, gsessionid);
                            ed.commit();
                            Logging.i("DL", "handleResponse GSESSIONID updated");
                            // True asks the library to retry; the interceptor then sends the new
                            // session id.
                            return true;
                        }
                        return false;
                        
                    }
                };
            }
        }));
        return client;
    }
        
    /**
     * Any type other than writely is stored as the spreadsheet token, in both the field and
     * preferences.
     */
    void setAuthToken(String auth_type, String authToken) {
        SharedPreferences.Editor editor = settings.edit();
        if (auth_type.equals(AUTH_TOKEN_TYPE)) {
            editor.putString(PREF_AUTH_TOKEN, authToken);
            editor.commit();
            this.authToken = authToken;
            Logging.i("GOOGLEACCOUNT", "AUTH_TOKEN_TYPE updated");
        } else {
            editor.putString(PREF_AUTH_TOKEN_SPREADSHEET, authToken);
            editor.commit();
            this.authTokenSP = authToken;
            Logging.i("GOOGLEACCOUNT", "AUTH_TOKEN_TYPE_SP updated");
        }
    }
    
    /**
     * Requests both token types, each only if its cached token is null.
     */
    public void gotAccount(Activity hostActivity) {
        gotAccount(AUTH_TOKEN_TYPE);
        gotAccount(AUTH_TOKEN_TYPE_SPREADSHEET);
    }
    
    /**
     * Does nothing unless the stored account name matches a com.google account; with tokenExpired
     * the cached token of that type is invalidated and cleared first, so the fetch below is not
     * skipped.
     */
    void gotAccount(boolean tokenExpired, String auth_type) {
        String accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        if (accountName != null) {
            AccountManager manager = accountManager;
            Account[] accounts = manager.getAccountsByType("com.google");
            int size = accounts.length;
            for (int i = 0; i < size; i++) {
                Account account = accounts[i];
                if (accountName.equals(account.name)) {
                    if (tokenExpired) {
                        Editor editor = settings.edit();
                        if (auth_type.equals(AUTH_TOKEN_TYPE)) {
                            manager.invalidateAuthToken("com.google", authToken);
                            authToken = null;
                            editor.remove(PREF_AUTH_TOKEN);
                        } else {
                            manager.invalidateAuthToken("com.google", authTokenSP);
                            authTokenSP = null;
                            editor.remove(PREF_AUTH_TOKEN_SPREADSHEET);
                        }
                        editor.commit();
                    }
                    gotAccount(auth_type);
                    return;
                }
            }
        }        
    }
    
    private void gotAccount(String auth_type) {
        // Refreshes the accountName field from preferences, so a null or unknown name leaves
        // account null and nothing is requested.
        accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        AccountManager manager = accountManager;
        Account account = getAccountByName(accountName);
        String curAuthToken = null;
        if (auth_type.equals(AUTH_TOKEN_TYPE)) {
            curAuthToken = authToken;
        } else {
            curAuthToken = authTokenSP;
        }
        if (account != null) {
            if (curAuthToken == null) {
                // Asynchronous; the third argument true lets AccountManager post a notification
                // when it needs the user, and only a result bundle holding KEY_AUTHTOKEN stores a
                // token.
                manager.getAuthToken(account, auth_type, true, new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle bundle = future.getResult();
                            if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                            } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                                setAuthToken(auth_type, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                            }
                        } catch (Exception e) {
                            // A 401 or 403 here restarts the fetch through gotAccount(true, ...).
                            handleException(e, auth_type);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 401 and 403 responses drop the token of the given type and request a new one; anything else
     * is only logged, and only when the logging preference is true.
     */
    void handleException(Exception e, String auth_type) {
        e.printStackTrace();
        boolean log = settings.getBoolean("logging", false);
        if (e instanceof HttpResponseException) {
            HttpResponse response = ((HttpResponseException) e).response;
            int statusCode = response.statusCode;
            try {
                // Releases the response before its status is acted on.
                response.ignore();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (statusCode == 401 || statusCode == 403) {
                gotAccount(true, auth_type);
                return;
            }
            if (log) {
                try {
                    Logging.e(TAG, response.parseAsString());
                } catch (IOException parseException) {
                    parseException.printStackTrace();
                }
            }
        }
        if (log) {
            Logging.e(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Counts accounts of every type, not just com.google.
     */
    public int getAccountsLength() {
        return accountManager.getAccounts().length;
    }
    
    /**
     * If the cached account was removed from the device, the cached fields are cleared and null is
     * returned; preferences are left as they are.
     */
    public String getCurrentAccountName() {
        if (accountName != null) {
            Account account = getAccountByName(accountName);
            if (account == null) {
                accountName = null;
                authToken = null;
                authTokenSP = null;
                gsessionid = null;
            }
        }
        return accountName;
    }


    /**
     * Rereads account and tokens from preferences after they change elsewhere; the session id is
     * dropped rather than loaded, so requests go without one until a 302 supplies it.
     */
    public void updateAccount() {
        settings = mContext.getSharedPreferences(PREF, 0);
        accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        authToken = settings.getString(PREF_AUTH_TOKEN, null);
        authTokenSP = settings.getString(PREF_AUTH_TOKEN_SPREADSHEET, null);
        gsessionid = null;
    }
    
    /**
     * Linear search over com.google accounts by exact name; null for a null name or no match.
     */
    private Account getAccountByName(String accountName) {
        if (accountName != null) {
            AccountManager manager = accountManager;
            Account[] accounts = manager.getAccountsByType("com.google");
            int size = accounts.length;
            for (int i = 0; i < size; i++) {
                Account account = accounts[i];
                if (accountName.equals(account.name)) {
                    return account; 
                }
            }
            return null;
        } else {
            return null;
        }        
    }
    
    /**
     * Example: AUTHTYPE set to Integer 1 gives 1, Integer 2 or no header gives 0; a non-Integer
     * value throws ClassCastException.
     */
    int getAuthTypeFromRequest(HttpRequest request) {
        int reqAuthType = 0;
        Object objType = request.headers.get(REQ_HEADER_AUTHTYPE);
        if (objType != null) {
            if (((Integer)objType).intValue() == 1) {
                reqAuthType = 1;
            } else {
                reqAuthType = 0;
            }
        }
        return reqAuthType;
    }
    
    /**
     * Returns 0 when the header is absent; the value must be an Integer.
     */
    int getAuthTimesFromRequest(HttpRequest request) {
        int reqAuthTimes = 0;
        Object objTimes = request.headers.get(REQ_HEADER_AUTHTYRTIMES);
        if (objTimes != null) {
            reqAuthTimes = (Integer) objTimes;
        } 
        return reqAuthTimes;
    }
    
    /**
     * The first call stores 1, the next 2, and so on.
     */
    void incrementAuthTimesFromRequest(HttpRequest request) {        
        Object objTimes = request.headers.get(REQ_HEADER_AUTHTYRTIMES);
        if (objTimes == null) {
            request.headers.put(REQ_HEADER_AUTHTYRTIMES, 1);
        } else {
            int reqAuthTimes = (Integer) objTimes;
            request.headers.put(REQ_HEADER_AUTHTYRTIMES, reqAuthTimes + 1);
        }
    }
}
