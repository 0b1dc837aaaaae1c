package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.view.ChangeThemeCustomView;
import weaver.fw.com.weaverlibrary.R;

/**
 * 切换主题：文件 ChangeThemeTenantList 中每个有主题的企业一组（ChangeThemeCustomView）
 */
public class LinearLayoutRecyclerActivity extends BaseActivity {

    public static void enter(Context context, Menu menu) {
        Intent intent = new Intent(context, LinearLayoutRecyclerActivity.class);
        intent.putExtra("menu", menu);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        TextView title = (TextView) findViewById(R.id.wv_plain_title);
        title.setText(LanguageUtil.getText(this, "wv_change_theme"));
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
        ScrollView scrollView = new ScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        ((FrameLayout) findViewById(R.id.wv_plain_content)).addView(scrollView);

        Object cache = ObjectToFile.readObject(this, "ChangeThemeTenantList", "");
        if (cache instanceof List) {
            for (TenantBean tenant : (List<TenantBean>) cache) {
                if (tenant.mThemeList == null || tenant.mThemeList.isEmpty()) {
                    continue;
                }
                ChangeThemeCustomView themeView = new ChangeThemeCustomView(this);
                themeView.displayView(tenant);
                container.addView(themeView);
            }
        }
    }
}
