/*
 * Opens a meeting-invite page. On creation it posts em_client_type "3" to the agent link endpoint
 * in the background while showing the "opening" text. On success it starts WebViewActivity with
 * the returned tourl and closes itself. An errcode other than "0", a null response or a thrown
 * exception each end in a toast instead.
 */
package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class OpenMeetingChooseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_meeting_choose);
        EMobileTask.doAsync(this,null,LanguageUtil.getText(this,"opening"),new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The base URL comes from the IM context's current service URL, read inside the
                // background call.
                String server = RongContext.getInstance().getCurrentServiceUrl();
                String url = server + "/api/agent/client/link/msg";
                Map<String,Object> map = new HashMap<>();
                map.put("em_client_type","3");
                JSONObject jsonObject = OkHttpHelper.getInstance(OpenMeetingChooseActivity.this).postJsonAndGetJson(url,map);
                return jsonObject;
            }
        }, new com.ecology.view.task.Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                if(jsonObject!=null){
                    String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                    if("0".equals(errcode)){
                        String tourl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                        if(tourl.startsWith("http")){
                        }
                        // The page opens with the fixed title "邀请入会". This activity then finishes,
                        // so back navigation from the page does not return to it.
                        Intent intent = new Intent(OpenMeetingChooseActivity.this, WebViewActivity.class);
                        intent.putExtra("isFromWebView", false);
                        intent.putExtra("url", tourl);
                        intent.putExtra("title", "邀请入会");
                        startActivity(intent);
                        finish();
                    }else{
                        String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");

                        // The server message and code are joined with a colon, so errmsg "denied"
                        // and errcode "5" give "denied:5".
                        String errorMsg = errmsg + ":" + errcode;
                        ExceptionWorkAndToast.ExceptionToast(OpenMeetingChooseActivity.this,new ServerMessageException(errorMsg));
                    }
                }else{
                    // A null response gets a fixed failure toast. Exceptions raised during the
                    // request go to the error callback below instead.
                    Toast.makeText(OpenMeetingChooseActivity.this,"调用接口打开失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(OpenMeetingChooseActivity.this,e);
            }
        },false,true);
    }
}
