package weaver.fw.com;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 浏览器设置页。应用内网页目前只用系统 WebView（WebViewUtil），没有可切换的内核，所以这里只显示标题。
 */
public class BrowserSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_browse_setting"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
