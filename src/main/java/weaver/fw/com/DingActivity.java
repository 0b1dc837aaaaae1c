package weaver.fw.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.sqlite.EM_DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 必达列表：本地 DingWork 表中的必达，最新的在前，每行显示内容和时间
 */
public class DingActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_ding"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.wv_plain_list);
        emptyView = (TextView) findViewById(R.id.wv_plain_empty);
        loadData();
    }

    private void loadData() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> rows = new ArrayList<String>();
                ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql("select ding_content, ding_time from DingWork order by recoderId desc");
                for (Map<String, String> map : list) {
                    String time = map.get("ding_time");
                    rows.add(map.get("ding_content") + (time == null ? "" : "\n" + time));
                }
                return rows;
            }
        }, new Callback<List<String>>() {
            @Override
            public void onCallback(List<String> rows) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                listView.setAdapter(new ArrayAdapter<String>(DingActivity.this, android.R.layout.simple_list_item_1, rows));
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
