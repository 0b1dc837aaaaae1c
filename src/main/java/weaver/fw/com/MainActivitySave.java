/*
 * A test screen: tapping the test button logs in on a background task with a loading message and
 * stores the returned access token on the shared HTTP helper. If the login reply enables
 * messaging, it then calls a series of tenant, token, member and department endpoints in order and
 * logs each JSON reply. Any exception raised along the way is shown as a toast.
 */
package weaver.fw.com;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class MainActivitySave extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMobileTask.doAsync(MainActivitySave.this, null, "登录中", new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Login returns the JSON reply from which the token and the messaging
                        // switch are read below.
                        JSONObject jsonObject = WeaverUtil.Login(MainActivitySave.this, "http://203.0.113.10:8081/emp/passport/login", "testuser", "PASSWORD_PLACEHOLDER", "", "");
                        Log.e("!!!!登录", jsonObject.toString());
                        // The token is set first because every later request goes through this
                        // same helper instance.
                        OkHttpHelper.getInstance(MainActivitySave.this)
                                .setAccess_token(ActivityUtil.getDataFromJson(jsonObject, "access_token"));

                        // Messaging is enabled only when the reply's enable_msg field is exactly
                        // the text true; the result is stored on the application config.
                        WeaverApplication.config.enable_msg = "true".equals(ActivityUtil.
                                getDataFromJson(jsonObject, "enable_msg"));


                       // The requests run one after another on the background thread, each reply
                       // replacing the last in i.
                       if(WeaverApplication.config.enable_msg) {  //进行后面请求
                           JSONObject i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/tenant/joinlist");
                           Log.e("!!!!加入的所有企业列表", i.toString());
                           i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/tenant/get");
                           Log.e("!!!!获取企业", i.toString());
                           i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/tenant/managelist ");
                           Log.e("!!!!查询管理企业列表", i.toString());
                           i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/msg/gettoken");
                           Log.e("!!!!获取msgtoken", i.toString());
                           i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/user/client/list?corpid=CORP_ID_PLACEHOLDER");
                           Log.e("!!!!企业成员", i.toString());
                           i = OkHttpHelper.getInstance(MainActivitySave.this).getAndGetJson("http://203.0.113.10:8081/emp/api/department/client/list?corpid=CORP_ID_PLACEHOLDER");
                           Log.e("!!!!部门列表", i.toString());
                       }
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean obj) {

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // Receives any exception thrown inside call, including a failed login or
                        // request.
                        ExceptionWorkAndToast.ExceptionToast(MainActivitySave.this, e);
                    }
                }, false, true);
            }
        });
    }
}
