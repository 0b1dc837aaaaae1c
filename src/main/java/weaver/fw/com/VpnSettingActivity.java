package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.weaverlibrary.R;

/**
 * VPN 设置页：是否选用天融信 VPN（偏好设置 TopVPNInfo.IS_TOP_VPN，启动页与 TopVPNHelper 读取）。
 * 本工程不含该 VPN 客户端（见 TopVPNHelper）。
 */
public class VpnSettingActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VpnSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_vpn_setting);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_vpn_setting"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox topVpn = (CheckBox) findViewById(R.id.wv_vpn_top);
        topVpn.setChecked(TopVPNHelper.isTopVPN());
        topVpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeaverApplication.mPref.edit().putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), isChecked).commit();
            }
        });
    }
}
