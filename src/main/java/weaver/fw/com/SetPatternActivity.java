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
 * 设置手势密码：画一次（至少连接 4 个点），再画一次确认，两次相同后保存并开启手势密码，以 RESULT_OK 返回
 */
public class SetPatternActivity extends BaseActivity {

    public static final int REQUEST_CODE = 10000;

    private static final int MIN_CELLS = 4;

    private PatternView patternView;
    private TextView hintView;
    private List<PatternView.Cell> firstPattern;
    private boolean isForce;

    public static void startActivityForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SetPatternActivity.class), REQUEST_CODE);
    }

    /**
     * 进入应用时的手势锁检查：服务器要求默认开启手势（app_gesture_default）而还没有设置时，必须先设置；
     * 已开启手势且是重新进入应用（PatternLockUtils.isReLoginSymb）时，先验证手势。
     */
    public static void forceStartActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (WeaverApplication.config != null && WeaverApplication.config.app_gesture_default && !PatternLockUtils.hasPattern()) {
            Intent intent = new Intent(activity, SetPatternActivity.class);
            intent.putExtra("isForce", true);
            activity.startActivity(intent);
        } else if (PatternLockUtils.isOpenPattern() && PatternLockUtils.hasPattern() && PatternLockUtils.isReLoginSymb()) {
            PatternLockUtils.setReLoginSymb(false);
            CheckPatternViewActivity.forceCheck(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_pattern_layout);
        isForce = getIntent().getBooleanExtra("isForce", false);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "set_gesture"));
        View back = findViewById(R.id.wv_plain_back);
        back.setVisibility(isForce ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hintView = (TextView) findViewById(R.id.wv_pattern_hint);
        hintView.setText(LanguageUtil.getText(this, "wv_pattern_draw"));
        patternView = (PatternView) findViewById(R.id.wv_pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(List<PatternView.Cell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                showError(LanguageUtil.getText(this, "wv_pattern_too_short"));
                return;
            }
            firstPattern = pattern;
            patternView.clearPattern();
            hintView.setTextColor(Color.parseColor("#333333"));
            hintView.setText(LanguageUtil.getText(this, "wv_pattern_confirm"));
            return;
        }
        if (!pattern.equals(firstPattern)) {
            firstPattern = null;
            showError(LanguageUtil.getText(this, "wv_pattern_not_same"));
            return;
        }
        PatternLockUtils.setPattern(pattern);
        PatternLockUtils.setPatternMode(true);
        PatternLockUtils.setErrorPswTimes(0);
        setResult(RESULT_OK);
        finish();
    }

    private void showError(String message) {
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        hintView.setTextColor(Color.parseColor("#F43530"));
        hintView.setText(message);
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
