/*
 * Lets the user pick a Google account from a list and, when the pick differs from the stored one,
 * runs a token chain: store the name, fetch a writely token, then on success fetch a wise token,
 * then finish with RESULT_OK carrying status 1 and the new name. Picking the stored account
 * finishes at once with status 0. Each token step continues through a Handler message posted by
 * setAuthToken, and an AccountManager prompt is started for result and resumes its step in
 * onActivityResult. Back, or a failed step other than 401 or 403, writes back the account and
 * tokens snapshotted in onCreate.
 */
package com.zenronia.honeypeach.gdocsaccess;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.zenronia.honeypeach.easyviewer.R;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;

import java.io.IOException;

public class GoogleAccountActivity extends ListActivity {
    
    /**
     * Same preference file and keys that GDocsProxy reads, so what this activity stores is what
     * the proxy uses.
     */
    static final String PREF = "DocsSample";
    static final String PREF_GSESSIONID = "gsessionid";
    static final String PREF_AUTH_TOKEN = "authToken";
    static final String PREF_AUTH_TOKEN_SPREADSHEET = "authTokenSP";
    static final String PREF_ACCOUNT_NAME = "accountName";
    static final String PREF_AUTHSTATUS_GDOCS = "gdocsAuthstatus";
    static final String PREF_AUTHSTATUS_SPREADSHEET = "spAuthstatus";
        
    private static final String AUTH_TOKEN_TYPE = "writely";
    private static final String AUTH_TOKEN_TYPE_SPREADSHEET = "wise";
    
    /**
     * Request codes tell onActivityResult which token type's prompt returned.
     */
    private static final int REQUEST_AUTHENTICATE = 0;
    private static final int REQUEST_AUTHENTICATE_SP = 1;
    
    private static final String TAG = "DocsSample";
        
    SharedPreferences settings;
    private Account[] accounts;
    private String[] names;
    
    /**
     * Snapshot taken in onCreate, written back by restoreAccount and used to spot an unchanged
     * pick.
     */
    private String saveAccountName;
    private String saveAuthTokenGDocs;
    private String saveAuthTokenSP;
    public static final int MSG_SEQ_GDOCSAUTH_SUCCESSED = 0;
    public static final int MSG_SEQ_SPAUTH_SUCCESSED = 1;
    private static final int SEQ_AUTH_INIT = 0;
    private static final int SEQ_AUTH_ACCOUNT_NOCHANGE = 1;
    private static final int SEQ_AUTH_GDOCS_FINISHED = 2;
    private static final int SEQ_AUTH_SP_FINISHED = 3;
    /**
     * Stage of the chain, set as each step starts or finishes.
     */
    int seqStatus;
    String authToken;
    String authTokenSP;
    String gsessionid;
    String accountName;
    /**
     * Result extras: status 1 comes with the new name, status 0 means the stored account was
     * picked again.
     */
    public static final String RESULT_CHANGED_ACCOUNTNAME = "newAName"; 
    public static final String RESULT_ACCOUNT_STATUS = "AStatus";
    private Account selectedAccount;
    
    /**
     * Bound to the main looper at construction, so the chain's next step and finish run on the UI
     * thread whatever thread setAuthToken ran on.
     */
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SEQ_GDOCSAUTH_SUCCESSED:
                seqStatus = SEQ_AUTH_GDOCS_FINISHED;
                // The account is looked up by the name stored when the chain started, since a
                // recreated activity no longer holds the one that was picked.
                gotAccount(false, AUTH_TOKEN_TYPE_SPREADSHEET);
                break;
            case MSG_SEQ_SPAUTH_SUCCESSED:
                seqStatus = SEQ_AUTH_SP_FINISHED;
                // Reads the name gotAccount(Account, ...) stored when the chain began.
                String accountName = settings.getString(PREF_ACCOUNT_NAME, null);
                Intent retIntent = new Intent();
                retIntent.putExtra(RESULT_ACCOUNT_STATUS, 1);
                retIntent.putExtra(RESULT_CHANGED_ACCOUNTNAME, accountName);
                GoogleAccountActivity.this.setResult(RESULT_OK, retIntent);
                Logging.i("GOOGLEACCOUNT", "Account Changed! new one is : " + accountName);
                finish();
            }
        }
        
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdocs_account_list);
        // The snapshot is taken before anything is changed, so Back restores the state from before
        // this screen.
        seqStatus = SEQ_AUTH_INIT;
        settings = getSharedPreferences(PREF, 0);
        authToken = settings.getString(PREF_AUTH_TOKEN, null);
        authTokenSP = settings.getString(PREF_AUTH_TOKEN_SPREADSHEET, null);
        gsessionid = settings.getString(PREF_GSESSIONID, null);
        accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        saveAccountName = settings.getString(PREF_ACCOUNT_NAME, null);
        saveAuthTokenGDocs = settings.getString(PREF_AUTH_TOKEN, null);
        saveAuthTokenSP = settings.getString(PREF_AUTH_TOKEN_SPREADSHEET, null);
        setAdapter();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Positions match accounts because names was filled from it in the same order.
        selectedAccount = accounts[position];
        // Compared with the snapshot rather than the current preference, and no token is requested
        // in this case.
        if (selectedAccount.name.equals(saveAccountName)) {
            seqStatus = SEQ_AUTH_ACCOUNT_NOCHANGE;
            Intent retIntent = new Intent();
            retIntent.putExtra(RESULT_ACCOUNT_STATUS, 0);
            GoogleAccountActivity.this.setResult(RESULT_OK, retIntent);
            Logging.i("GOOGLEACCOUNT", "Account SEQ_AUTH_ACCOUNT_NOCHANGE");
            // Finishing here leaves the preferences unchanged.
            finish();
        } else {
            seqStatus = SEQ_AUTH_INIT;
            gotAccount(selectedAccount, AUTH_TOKEN_TYPE);
        }        
    }
    
    private void setAdapter() {
        Activity activity = this;
        accounts = AccountManager.get(activity).getAccountsByType("com.google");
        int size = accounts.length;
        names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = accounts[i].name;
        }
        // With no Google accounts the list stays empty and a hint is shown instead.
        if (size <= 0) {
            setListAdapter(null);
            PromptHint.showNoGoogleAccountHint(getApplicationContext());
        } else {
            setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        }
    }
    
    /**
     * Finds the account by the stored name and hands it on; with no stored name or no matching
     * account nothing happens. With tokenExpired the cached token of that type is invalidated and
     * removed first.
     */
    private void gotAccount(boolean tokenExpired, String auth_type) {
        String accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        if (accountName != null) {
            AccountManager manager = AccountManager.get(this);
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
                    gotAccount(account, auth_type);
                    return;
                }
            }
        }        
    }
    
    /**
     * Stores the account name before asking for a token, so later steps look it up by name and it
     * stays stored even if the fetch fails, until restoreAccount runs.
     */
    private void gotAccount(Account account, final String tokenType) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_ACCOUNT_NAME, account.name);
        editor.commit();
        
        Logging.i("GOOGLEACCOUNT", "Account Name : " + account.name + " Type : " + tokenType);
        
        AccountManager mAccountManager = null;
        try {
            mAccountManager = AccountManager.get(GoogleAccountActivity.this);
            // The callback runs later; the third argument true also lets AccountManager post a
            // notification when the user must act.
            mAccountManager.getAuthToken(account, tokenType, true, new AccountManagerCallback<Bundle>() {
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundle = future.getResult();
                        if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                            Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                            int flags = intent.getFlags();
                            // An activity started with FLAG_ACTIVITY_NEW_TASK returns its result
                            // at once as canceled, so the flag is cleared to get the real result
                            // in onActivityResult.
                            flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
                            intent.setFlags(flags);
                            
                            // Example: a writely prompt uses request code 0, so its return resumes
                            // the writely step.
                            if (tokenType.equals(AUTH_TOKEN_TYPE)) {
                                Logging.i("GOOGLEACCOUNT", "startActivityForResult: writely");
                                startActivityForResult(intent, REQUEST_AUTHENTICATE);                            
                            } else {
                                Logging.i("GOOGLEACCOUNT", "startActivityForResult: wise");                                
                                startActivityForResult(intent, REQUEST_AUTHENTICATE_SP);
                            }
                            
                        } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                            // Stores the token and posts the message that moves the chain on.
                            setAuthToken(tokenType, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        }
                    } catch (Exception e) {                        
                        handleException(e, tokenType);
                    }
                }
            }, null);
        } catch (Exception e) {
            handleException(e, tokenType);
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK retries the same step with tokenExpired false; any other result stops the
        // chain and leaves the list open.
        switch (requestCode) {
        case REQUEST_AUTHENTICATE:
            if (resultCode == RESULT_OK) {
                gotAccount(false, AUTH_TOKEN_TYPE);
            }
            break;
        case REQUEST_AUTHENTICATE_SP:
            if (resultCode == RESULT_OK) {
                gotAccount(false, AUTH_TOKEN_TYPE_SPREADSHEET);
            }
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // rollback account_name, auth_token, auth_token_sp
            restoreAccount();
            // The caller sees RESULT_CANCELED, with no extras.
            setResult(RESULT_CANCELED); 
            Logging.i("GOOGLEACCOUNT", "Account invalid");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.i("GOOGLEACCOUNT", "Account onDestroy");
        isFinishing();
    }
    
    /**
     * Writes the snapshot back; on Android a null passed to putString removes the key, so a
     * snapshot taken with no account removes the entries. The session id is always removed.
     */
    private void restoreAccount() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_ACCOUNT_NAME, saveAccountName);
        editor.putString(PREF_AUTH_TOKEN, saveAuthTokenGDocs);
        editor.putString(PREF_AUTH_TOKEN_SPREADSHEET, saveAuthTokenSP);
        editor.remove(PREF_GSESSIONID);
        editor.commit();
    }


    /**
     * A writely token posts MSG_SEQ_GDOCSAUTH_SUCCESSED, which starts the wise step; any other
     * type posts MSG_SEQ_SPAUTH_SUCCESSED, which ends the activity with status 1.
     */
    void setAuthToken(String auth_type, String authToken) {
        SharedPreferences.Editor editor = settings.edit();
        if (auth_type.equals(AUTH_TOKEN_TYPE)) {
            editor.putString(PREF_AUTH_TOKEN, authToken);
            editor.commit();
            this.authToken = authToken;
            Logging.i("GOOGLEACCOUNT", "AUTH_TOKEN_TYPE updated");
            Message msg = new Message();
            msg.what = MSG_SEQ_GDOCSAUTH_SUCCESSED;
            handler.sendMessage(msg);
        } else {
            editor.putString(PREF_AUTH_TOKEN_SPREADSHEET, authToken);
            editor.commit();
            this.authTokenSP = authToken;
            Logging.i("GOOGLEACCOUNT", "AUTH_TOKEN_TYPE_SP updated");
            Message msg = new Message();
            msg.what = MSG_SEQ_SPAUTH_SUCCESSED;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Also removes the session id in preferences and the field, so no session id is kept across an
     * account change.
     */
    void setAccountName(String accountName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_ACCOUNT_NAME, accountName);
        editor.remove(PREF_GSESSIONID);
        editor.commit();
        this.accountName = accountName;
        gsessionid = null;
    }
    
    /**
     * A 401 or 403 invalidates the token of that type and retries the step, returning before the
     * restore; other failures are logged only when the logging preference is true.
     */
    void handleException(Exception e, String auth_type) {
        e.printStackTrace();
        // Read from preferences again rather than from settings; both use the DocsSample file.
        boolean log = getSharedPreferences(PREF, 0).getBoolean("logging", false);
        if (e instanceof HttpResponseException) {
            HttpResponse response = ((HttpResponseException) e).response;
            int statusCode = response.statusCode;
            try {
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
        // The chain has stopped, so the account stored when it started is put back, as Back does.
        restoreAccount();
    }
}
