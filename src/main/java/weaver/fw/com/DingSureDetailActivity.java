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
 * 必达的确认情况：本地 DingReply 表中该必达（Service_ding_msg_id）的回复，每行显示回复人、时间和内容
 */
public class DingSureDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_ding_confirm_detail"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String dingId = getIntent().getStringExtra("Service_ding_msg_id");
        final ListView listView = (ListView) findViewById(R.id.wv_plain_list);
        final TextView emptyView = (TextView) findViewById(R.id.wv_plain_empty);
        EMobileTask.doAsync(this, null, null, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> rows = new ArrayList<String>();
                ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(
                        "select reply_user_id, reply_date, reply_content from DingReply where servicer_dingId = ? order by recoderId",
                        dingId == null ? "" : dingId);
                for (Map<String, String> map : list) {
                    rows.add(map.get("reply_user_id") + "  " + map.get("reply_date") + "\n" + map.get("reply_content"));
                }
                return rows;
            }
        }, new Callback<List<String>>() {
            @Override
            public void onCallback(List<String> rows) {
                listView.setAdapter(new ArrayAdapter<String>(DingSureDetailActivity.this, android.R.layout.simple_list_item_1, rows));
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
