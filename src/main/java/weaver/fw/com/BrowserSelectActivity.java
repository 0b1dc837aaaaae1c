package weaver.fw.com;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 浏览器设置页：选应用内网页所用的内核（X5 内核或系统 WebView），存到 WebViewUtil 读取的偏好设置中。
 * X5 内核没有加载成功时，选了 X5 内核也用系统 WebView。
 */
public class BrowserSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_browser_select);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_browse_setting"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup kernel = (RadioGroup) findViewById(R.id.wv_browser_kernel);
        kernel.check(WeaverApplication.mPref.getBoolean(WebViewUtil.TBS_CHOSEN, true) ? R.id.wv_browser_x5 : R.id.wv_browser_system);
        kernel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                WeaverApplication.mPref.edit().putBoolean(WebViewUtil.TBS_CHOSEN, checkedId == R.id.wv_browser_x5).commit();
            }
        });
    }
}
