package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 通讯录中的“其他企业”：文件 company_list 中除主企业外的企业，点一个企业打开它的组织架构
 */
public class ShowMoreHrmActivity extends BaseActivity {

    private final List<Tenantlist> companies = new ArrayList<Tenantlist>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        TextView title = (TextView) findViewById(R.id.wv_plain_title);
        title.setText(LanguageUtil.getText(this, "wv_other_company"));
        final Menu menu = (Menu) getIntent().getSerializableExtra("menu");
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
                if (!tenant.isMainCompany) {
                    companies.add(tenant);
                    names.add(tenant.getTenantName());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.wv_plain_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.wv_plain_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tenantlist tenant = companies.get(position);
                Intent intent = new Intent(ShowMoreHrmActivity.this, OrganizationActivity.class);
                intent.putExtra("server", WeaverApplication.application.getServerAddress());
                intent.putExtra("corpid", tenant.corpId);
                intent.putExtra("companyName", tenant.getTenantName());
                intent.putExtra("isOrganization", true);
                intent.putExtra("menu", menu);
                startActivity(intent);
            }
        });
    }
}
