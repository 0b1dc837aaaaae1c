package weaver.fw.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * 我加入的企业：文件 company_list 中的企业，主企业后面标“主企业”
 */
public class ChangeCompanyActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        TextView title = (TextView) findViewById(R.id.wv_plain_title);
        title.setText(LanguageUtil.getText(this, "wv_change_company"));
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
        Object cache = ObjectToFile.readObject(this, "company_list", "");
        List<String> names = new ArrayList<String>();
        if (cache instanceof List) {
            for (Tenantlist tenant : (List<Tenantlist>) cache) {
                names.add(tenant.isMainCompany ? tenant.getTenantName() + "  (" + LanguageUtil.getText(this, "wv_main_company") + ")" : tenant.getTenantName());
            }
        }
        ((ListView) findViewById(R.id.wv_plain_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.wv_plain_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
