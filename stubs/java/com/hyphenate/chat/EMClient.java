// Stand-in for com.hyphenate.chat.EMClient (Easemob/Hyphenate chat SDK; the real AAR needs native code and the
// Easemob servers). An in-memory chat for one process: accounts made by createAccount, the logged-in user,
// and the local conversations (see EMChatManager). Login callbacks come on the main thread.
// login accepts any non-empty user name (the app's backend hands out the chat accounts, stored in prefs hxid/hxpwd
// at login) unless createAccount stored a different password for it; no network is involved.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(final String username, final String password, final EMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String stored;
                synchronized (EMClient.this) {
                    stored = accounts.get(username);
                }
                if (TextUtils.isEmpty(username)) {
                    callBack.onError(101, "invalid user name");
                } else if (stored != null && !stored.equals(password)) {
                    callBack.onError(202, "user authentication failed");
                } else {
                    synchronized (EMClient.this) {
                        currentUser = username;
                    }
                    callBack.onSuccess();
                }
            }
        });
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (TextUtils.isEmpty(username)) {
            throw new HyphenateException(101, "invalid user name");
        }
        if (accounts.containsKey(username)) {
            throw new HyphenateException(203, "user already exist");
        }
        accounts.put(username, password);
    }

    /** Ends the session; the local conversations stay, as the real SDK keeps them on disk. */
    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
