package weaver.fw.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalmevel.platform.AppClose;

/**
 * 不需要标题栏配色和强制下线处理的页面（如音视频通话）的基类：登记到 AppClose，退出登录时统一关闭
 */
public class AppCompatBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppClose.getInstance().getActivitys().contains(this)) {
            AppClose.getInstance().add(this);
        }
    }

    @Override
    protected void onDestroy() {
        AppClose.getInstance().remove(this);
        super.onDestroy();
    }
}
