/*
 * A security settings screen with two switches that are kept from both staying on: a gesture
 * pattern lock and face verification. The face state is stored in shared preferences under the
 * server-and-user string plus "isOpenFace". Turning the pattern off or resetting it first asks
 * CheckPatternViewActivity to confirm the current pattern, and onActivityResult acts on the
 * outcome by request code. Turning face off requires a face verification that returns under
 * request 3220. updateView keeps both switches and the reset row in step with the stored state.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.widget.AlertDialog;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.SwitchButton;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 手势密码
 */
public class PatternLockActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for CheckPatternViewActivity. SET_CODE leads to setting a new pattern once the
     * current one is confirmed; CLOSE_CODE leads to clearing it.
     */
    public static final int SET_CODE = 861;
    public static final int CLOSE_CODE = 860;

    private RelativeLayout close;
    private SwitchButton switchButton;
    private LinearLayout lel_set_psw;

    private SwitchButton facswitch_button;

    public static void startActivity(Context context){
        context.startActivity(new Intent(context, PatternLockActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        // initView must run before initData, because initData uses facswitch_button and calls
        // updateView on views found in initView.
        initView();
        initData();
        initMultiLanguage();
        // The face row becomes visible only when the reply has errcode "0" and face_hasset "1". A
        // failed request leaves the row as laid out.
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = WeaverApplication.application.config.contacts.server + "/api/face/library";
                JSONObject jsonObject = OkHttpHelper.getInstance(PatternLockActivity.this).getAndGetJsonWithSingleHttpClient(url);
                return jsonObject;
            }
        }, new com.ecology.view.task.Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if("0".equals(errcode)){
                    String face_hasset = ActivityUtil.getDataFromJson(jsonObject,"face_hasset");
                    if("1".equals(face_hasset)){
                        findViewById(R.id.face_layout).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        });
    }

    private void  initMultiLanguage(){
        ((TextView)findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this,"safe_set"));
        ((TextView)findViewById(R.id.tev_set_picture)).setText(LanguageUtil.getText(this,"gesture_password"));
        ((TextView)findViewById(R.id.tev_set_psw)).setText(LanguageUtil.getText(this,"set_gesture"));
    }

    private void initView(){
        close = (RelativeLayout) findViewById(R.id.iv_back);
        close.setOnClickListener(this);
        if(WeaverApplication.config != null) {
            // When gestures are on by default in the config, the row for resetting the pattern is
            // hidden.
            if(WeaverApplication.config.app_gesture_default){
                //true隐藏重新设置手势按钮
                findViewById(R.id.rl_set_pwd).setVisibility(View.GONE);
            }
        }
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    // With a stored pattern, turning the switch on just enables pattern mode.
                    // Without one it opens pattern setup, and onActivityResult syncs the switch
                    // when that screen returns.
                    if(PatternLockUtils.hasPattern()){
                        PatternLockUtils.setPatternMode(true);
                        updateView(isChecked);
                    }else {
                        SetPatternActivity.startActivityForResult(PatternLockActivity.this);
                    }
                }else{
                    // Patterns are cleared only when the pattern check returns RESULT_OK under
                    // CLOSE_CODE.
                    CheckPatternViewActivity.startPatternActivityForResult(PatternLockActivity.this,CLOSE_CODE);
                }
            }
        });

        facswitch_button = (SwitchButton) findViewById(R.id.facswitch_button);
        facswitch_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    // Enabling face saves the flag, drops every stored pattern and refreshes the
                    // view with the pattern off.
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace",true).commit();
                    PatternLockUtils.clearAllPattern();
                    updateView(false);
                }else{
                    // Disabling face first asks for a face verification with both failure counts
                    // at zero. The flag is cleared in onActivityResult only on success.
                    ActivityUtil.DisplayToast(PatternLockActivity.this,LanguageUtil.getText(PatternLockActivity.this,"face_vertify_please"));
                    ActivityUtil.openFaceVertify(PatternLockActivity.this,3220,null,0,0);
                }
            }
        });

        lel_set_psw = (LinearLayout) findViewById(R.id.lel_set_psw);

        lel_set_psw.setOnClickListener(this);
    }

    private void initData(){
        if(WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace",false)){
            facswitch_button.setChecked(true);
        }
        updateView(PatternLockUtils.isOpenPattern());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            finish();
        }else if(v.getId() == R.id.lel_set_psw){
            // Resetting asks for the current pattern first; a confirmed SET_CODE then opens the
            // setup screen.
            CheckPatternViewActivity.startPatternActivityForResult(this,SET_CODE);
        }
    }

    private void updateView(boolean isOpenPattern){
        // With the pattern on, the face flag and switch are forced off, so the two never stay on
        // together.
        if(isOpenPattern){
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace",false).commit();
            facswitch_button.setChecked(false);
        }
        switchButton.setChecked(isOpenPattern);
        // The reset row is shown only when the pattern is on and a pattern is stored.
        if(isOpenPattern && PatternLockUtils.hasPattern()){
            lel_set_psw.setVisibility(View.VISIBLE);
        }else {
            lel_set_psw.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Face verification results are handled here and return early without reaching super. A
        // non-OK result or missing data falls through to the generic handling below.
        if (Activity.RESULT_OK == resultCode && requestCode == 3220 && data != null) {
            if(data.getBooleanExtra("isSuccess",false)){
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace",false).commit();
            }else{
                final int vertifyFailedCount = data.getIntExtra("vertifyFailedCount",0);
                final int liveFailedCount = data.getIntExtra("liveFailedCount",0);
                // A retry dialog appears for the first failed comparison, or for one to three
                // liveness failures. For example, vertifyFailedCount 2 with liveFailedCount 0
                // skips the dialog and sets the face switch back on.
                if(vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)){
                    AlertDialog alertDialog = new AlertDialog(this);
                    alertDialog.builder();
                    if(vertifyFailedCount == 1){
                        // The replace removes the two-character text backslash-n, not real line
                        // breaks.
                        alertDialog.setMsg(LanguageUtil.getText(this,"face_compare_failed").replace("\\n",""));
                    }else{
                        alertDialog.setMsg(getString(R.string.operation_timo_out));
                    }
                    alertDialog.setTitle(getString(R.string.tip));
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Quitting puts the face switch back on, matching the saved flag,
                            // which is cleared only after a successful verification.
                            facswitch_button.setChecked(true);
                        }
                    });
                    alertDialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retrying reopens verification with the current failure counts.
                            ActivityUtil.openFaceVertify(PatternLockActivity.this,3220,null,vertifyFailedCount,liveFailedCount);
                        }
                    });
                    alertDialog.show();
                }else{
                    facswitch_button.setChecked(true);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case SET_CODE:
                    SetPatternActivity.startActivityForResult(this);
                    break;
                case CLOSE_CODE:
                    PatternLockUtils.clearAllPattern();
                    updateView(false);
                    break;
            }
        }

        // Runs whatever the result code, so cancelling the setup screen still leaves the pattern
        // switch matching the stored state.
        if(requestCode == SetPatternActivity.REQUEST_CODE){
            updateView(PatternLockUtils.isOpenPattern());
        }
    }
}
