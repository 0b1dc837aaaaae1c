package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 新用户注册（type 0）或找回密码（type 1）的页面。服务器为这两项只提供了开关，
 * 自定义的找回密码页由登录页直接用网页打开，所以这里只显示对应的标题。
 */
public class RegisterActivity extends BaseActivity {

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_RETRIEVE_PASSWORD = 1;

    public static void enter(Activity activity, int type, String server) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("server", server);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        int type = getIntent().getIntExtra("type", TYPE_REGISTER);
        TextView title = (TextView) findViewById(R.id.wv_plain_title);
        title.setText(LanguageUtil.getText(this, type == TYPE_RETRIEVE_PASSWORD ? "forget_password" : "wv_register"));
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        if (menu != null) {
            initHeadLayoutbg(findViewById(R.id.wv_plain_header), title, menu.top_txtcolor, menu.top_bgcolor);
        }
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
