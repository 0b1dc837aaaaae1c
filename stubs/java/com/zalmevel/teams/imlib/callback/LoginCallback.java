// Stand-in for the eteams IM module's sign-in callback (com.zalmevel.teams.imlib, part of a separately built
// library served by no registry).
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

public interface LoginCallback {
    void onSuccess(User user);

    void onError(ErrorMsg errorMsg);

    void onLoginWarning(BeForceLogoutInfo beForceLogoutInfo);
}
