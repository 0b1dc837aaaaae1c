package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.sqlite.EM_DBHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 必达列表：本地 DingWork 表中的必达（收到的和自己发的），最新的在前，每行显示内容和时间；
 * 点一行打开必达详情（DingDetailActivity，Replay_item 为该必达），右上角新建必达（AddDingWorkActivity，使用草稿）
 */
public class DingActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyView;
    private final List<BiDaInfo> dings = new ArrayList<BiDaInfo>();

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
        TextView create = (TextView) findViewById(R.id.wv_plain_right);
        create.setVisibility(View.VISIBLE);
        create.setText(LanguageUtil.getText(this, "create_bida"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DingActivity.this, AddDingWorkActivity.class);
                intent.putExtra("isUseCache", "1");
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.wv_plain_list);
        emptyView = (TextView) findViewById(R.id.wv_plain_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DingActivity.this, DingDetailActivity.class);
                intent.putExtra("Replay_item", dings.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 新建的必达由服务器通知记入本地表，回到列表时重新读取
        loadData();
    }

    private void loadData() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<List<BiDaInfo>>() {
            @Override
            public List<BiDaInfo> call() throws Exception {
                List<BiDaInfo> rows = new ArrayList<BiDaInfo>();
                ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(
                        "select service_ding_msgId, ding_sendId, ding_content, ding_time, ding_confirm from DingWork order by recoderId desc");
                for (Map<String, String> map : list) {
                    JSONObject ding = new JSONObject();
                    ding.put("dingId", map.get("service_ding_msgId"));
                    ding.put("sendId", map.get("ding_sendId"));
                    ding.put("userId", map.get("ding_sendId"));
                    ding.put("content", map.get("ding_content"));
                    ding.put("operateDate", map.get("ding_time"));
                    ding.put("unConfirmCount", map.get("ding_confirm"));
                    rows.add(new Gson().fromJson(ding.toString(), BiDaInfo.class));
                }
                return rows;
            }
        }, new Callback<List<BiDaInfo>>() {
            @Override
            public void onCallback(List<BiDaInfo> rows) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                dings.clear();
                dings.addAll(rows);
                List<String> texts = new ArrayList<String>();
                for (BiDaInfo ding : rows) {
                    String time = ding.getOperateDate();
                    texts.add(ding.getContent() + (time == null ? "" : "\n" + time));
                }
                listView.setAdapter(new ArrayAdapter<String>(DingActivity.this, android.R.layout.simple_list_item_1, texts));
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
