package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.userInfoCache.RongUserInfoManager;

import io.rong.imlib.model.UserInfo;

/**
 * 红包界面显示用户名称和头像时, 从本地用户信息缓存中取用户信息.
 */
public class JrmfUserInfoProvider {

    public UserInfo getUserInfo(String userId) {
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }
}
