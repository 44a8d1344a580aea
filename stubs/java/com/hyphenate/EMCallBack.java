// Stand-in for com.hyphenate.EMCallBack (Easemob/Hyphenate chat SDK; the real AAR needs native code and the
// Easemob servers). The in-memory EMClient calls it back on the main thread.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
