package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.view.patternlockview.PatternView;
import weaver.fw.com.weaverlibrary.R;

/**
 * 验证手势密码：画对以 RESULT_OK 返回并清零错误次数；连续画错 MAX_ERROR_TIMES 次后清除手势密码并退出登录
 */
public class CheckPatternViewActivity extends BaseActivity {

    public static final int MAX_ERROR_TIMES = 5;

    private PatternView patternView;
    private TextView hintView;
    private boolean isForce;

    public static void startPatternActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CheckPatternViewActivity.class), requestCode);
    }

    /**
     * 进入应用时验证，不能返回跳过
     */
    public static void forceCheck(Activity activity) {
        Intent intent = new Intent(activity, CheckPatternViewActivity.class);
        intent.putExtra("isForce", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_pattern_layout);
        isForce = getIntent().getBooleanExtra("isForce", false);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "gesture_password"));
        View back = findViewById(R.id.wv_plain_back);
        back.setVisibility(isForce ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hintView = (TextView) findViewById(R.id.wv_pattern_hint);
        hintView.setText(LanguageUtil.getText(this, "wv_pattern_check"));
        patternView = (PatternView) findViewById(R.id.wv_pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(List<PatternView.Cell> pattern) {
        if (PatternLockUtils.isPatternCorrect(pattern)) {
            PatternLockUtils.setErrorPswTimes(0);
            setResult(RESULT_OK);
            finish();
            return;
        }
        int errorTimes = PatternLockUtils.getErrorPswTimes() + 1;
        PatternLockUtils.setErrorPswTimes(errorTimes);
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        hintView.setTextColor(Color.parseColor("#F43530"));
        if (errorTimes >= MAX_ERROR_TIMES) {
            PatternLockUtils.clearAllPattern();
            logOUt();
            return;
        }
        hintView.setText(String.format(LanguageUtil.getText(this, "wv_pattern_wrong"), MAX_ERROR_TIMES - errorTimes));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
