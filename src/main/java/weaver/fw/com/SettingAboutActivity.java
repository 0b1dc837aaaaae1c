/*
 * Shows an About screen: title and brand text, a device identifier, the server version passed in
 * the intent, a system id read from shared preferences, the client version name, and a
 * privacy-policy entry. An optional PrivacyInfo from the "privacyInfo" extra controls whether the
 * privacy row is visible, its label and the URL it opens; a string resource and a built-in URL are
 * the fallbacks. onCreate reads the extras and binds every view before initMultiLanguage and
 * initLogoView fill them in. finish is overridden to play a slide-out animation, and the back key
 * is routed to it.
 */
package weaver.fw.com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.io.Serializable;

import weaver.fw.com.bean.LoginInfo;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SettingAboutActivity extends BaseActivity {
    /**
     * Holds this instance once onCreate has run.
     */
    public SettingAboutActivity aboutActivity = null;
    private TextView tv_title;
    private TextView system_id, EMobileVersion,deviceid,EMobileServerVersion,about_privacy;

    private RelativeLayout close;
    private LoginInfo loginInfo;
    private String server_version;
    private PrivacyInfo privacyInfo;
    private Context context ;
    private TextView tev_default_wel;
    private ImageView img_server_small;
    private ImageView img_server_large ;
    private LinearLayout ll_default_logo;
    private LinearLayout ll_logo_server ;
    private ImageView img_login_logo ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this ;
        // Slide-in animation, paired with the slide-out played in finish.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        aboutActivity = this;
        setContentView(R.layout.work_center_about);
        // A missing extra leaves privacyInfo null; an extra of another type fails the cast, and
        // the catch leaves privacyInfo null too.
        try {
            Serializable serializableExtra = getIntent().getSerializableExtra("privacyInfo");
            if (serializableExtra != null) {
                privacyInfo = (PrivacyInfo) serializableExtra;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_title = (TextView) findViewById(R.id.tv_title);

        system_id = (TextView) findViewById(R.id.system_id);
        EMobileVersion = (TextView) findViewById(R.id.setAccount);
        deviceid = (TextView) findViewById(R.id.deviceid);

        EMobileServerVersion = (TextView) findViewById(R.id.server_version);
        // If this extra is absent, string concatenation in initMultiLanguage shows the word null
        // after the label.
        server_version = getIntent().getStringExtra("server_version");
        about_privacy = (TextView) findViewById(R.id.about_privacy);
        if (privacyInfo != null) {
            // Only the exact value "1" keeps the privacy row and its divider; any other value,
            // null included, hides both. With no PrivacyInfo at all, the row stays visible.
            if (!"1".equals(privacyInfo.enable_about)) {
                View viewById = findViewById(R.id.about_privacy_line);
                viewById.setVisibility(View.GONE);
                View viewById2 = findViewById(R.id.privacy_parent);
                viewById2.setVisibility(View.GONE);
            }
        }
        // The label uses the server-provided about_txt when it is non-empty, otherwise the bundled
        // about_privacy string.
        if (privacyInfo != null && com.zalmevel.platform.util.StringUtil.isNotEmpty(privacyInfo.about_txt)) {
            about_privacy.setText(privacyInfo.about_txt);
        } else {
            about_privacy.setText(getString(R.string.about_privacy));
        }
        about_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingAboutActivity.this, WebViewActivity.class);
                // Opens about_link in WebViewActivity when one is supplied, otherwise the built-in
                // policy page.
                if (privacyInfo != null && com.zalmevel.platform.util.StringUtil.isNotEmpty(privacyInfo.about_link)) {
                    intent.putExtra("url", privacyInfo.about_link);
                } else {
                    intent.putExtra("url", "https://policy.example/privacypolicy.html");
                }
                startActivity(intent);
            }
        });

        close = (RelativeLayout) findViewById(R.id.iv_back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tev_default_wel = (TextView) findViewById(R.id.tev_default_wel);
        img_server_small = (ImageView) findViewById(R.id.img_server_small);
        img_server_large = (ImageView) findViewById(R.id.img_server_large);
        ll_default_logo = (LinearLayout) findViewById(R.id.ll_default_logo);
        ll_logo_server = (LinearLayout) findViewById(R.id.ll_logo_server);
        img_login_logo = (ImageView) findViewById(R.id.img_login_logo);
        // Dereferences WeaverApplication.settingInfo, so that global must be set before this
        // screen opens.
        loginInfo = WeaverApplication.settingInfo.getLogin_info();
        initMultiLanguage();
        initLogoView();
    }

    private void  initLogoView (){
        // With no login info, the logo layouts keep their layout defaults; otherwise the default
        // logo is shown and the server logo is hidden.
        if (loginInfo == null) {
            return;
        }
        loginInfo.getLogin_logo();
        ll_default_logo.setVisibility(View.VISIBLE);
        ll_logo_server.setVisibility(View.GONE);

    }

    private void initMultiLanguage() {
        tv_title.setText("关于示例集团");

        tev_default_wel.setText("示例集团");

        String text = LanguageUtil.getText(this, "deviceid");
        deviceid.setText(text + getDeviceId_2());

        String text22 = LanguageUtil.getText(this, "server_version");
        EMobileServerVersion.setText(text22 + server_version);

        String system_id1 = LanguageUtil.getText(this, "system_id");
        // The preference key is the server-and-user string from ActivityUtil with "_syscid"
        // appended; when it is missing, the label shows with nothing after it.
        String syscid = WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_syscid", "");
        system_id.setText(system_id1+"： "+syscid);
        // getVersionName declares Exception, for example when the package lookup fails; in that
        // case the version line keeps its layout text.
        try {
            String current_client_version = LanguageUtil.getText(this, "current_client_version");
            String versionName = getVersionName();
            EMobileVersion.setText(current_client_version + versionName);
        } catch (Exception exception) {

        }
    }


    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 makes a held-down back key finish the screen only on
        // its first event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns ANDROID_ID on API 29 and above, and the TelephonyManager device id below that. If
     * either is null, it falls back to Build.SERIAL. Any exception, such as a SecurityException
     * when phone-state access is denied, is caught, and the method returns the value held so far,
     * starting from an empty string.
     */
    public String getDeviceId_2() {
        String deviceId = "";
        try {
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            // From API 29 the telephony device id is restricted for ordinary apps, so the
            // settings-provided ANDROID_ID is used there instead.
            if (Build.VERSION.SDK_INT >= 29) {
                deviceId = Settings.System.getString(WeaverApplication.application.getContentResolver(),
                        Settings.System.ANDROID_ID);
            } else {
                TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                deviceId= tm.getDeviceId();
            }
            if (deviceId == null) {
                deviceId = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
    @Override
    public String getVersionName() throws Exception
    {
        // Reads versionName from this app's own PackageInfo; with flags 0, no extra package data
        // is requested.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        String version = packInfo.versionName;
        return version;
    }
}
