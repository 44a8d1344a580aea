// Stand-in for com.hyphenate.easeui.utils.EaseUserUtils (Easemob EaseUI kit, not published). Looks the user
// up through the provider registered with EaseUI; null when none is registered or it does not know the user.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {

    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }
}
