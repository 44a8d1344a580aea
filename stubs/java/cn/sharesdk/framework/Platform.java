// Stand-in for cn.sharesdk.framework.Platform (ShareSDK third-party login, not served by any registry).
// The app's only caller (LoginActivity.authorize) is never reached. This platform is never authorised
// and showUser does nothing, so no listener is ever called.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();

    public Platform(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
    }

    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
    }
}
