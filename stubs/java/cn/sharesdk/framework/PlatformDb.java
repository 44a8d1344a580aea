// Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK, not served by any registry): the stored
// authorisation of a Platform. Nothing is ever authorised here, so both values are null.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
