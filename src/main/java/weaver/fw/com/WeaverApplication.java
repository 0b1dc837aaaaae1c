package weaver.fw.com;

import android.app.Application;

public class WeaverApplication extends Application {

    public static WeaverApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
