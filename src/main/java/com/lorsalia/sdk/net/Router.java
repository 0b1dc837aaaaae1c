/*
 * Holds one Router built by reflection from a subclass that must have a public (Context)
 * constructor; getInstance returns null until create succeeds.
 */
package com.lorsalia.sdk.net;

import android.content.Context;
import android.util.Log;

public abstract class Router implements IRouter {

    private static Router mRouter;

    protected Router() {
    }

    public static <T extends Router> Router create(Context context, Class<T> cls) {
        try {
            mRouter = (Router) Class.forName(cls.getName()).getConstructor(Context.class).newInstance(context);
            return mRouter;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jdoe", "路由初始化失败");
        }
        return null;
    }

    public static Router getInstance() {
        return mRouter;
    }
}
