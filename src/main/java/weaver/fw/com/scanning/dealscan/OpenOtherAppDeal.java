package weaver.fw.com.scanning.dealscan;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.platform.WebViewActivity;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.scanning.IScanDeal;

public class OpenOtherAppDeal implements IScanDeal {

    @Override
    public void deal(Activity context, String scanStr, String address,String params,int scanFrom) {
        if(!TextUtils.isEmpty(params)){
            if (params.startsWith("http")) {
                WebViewActivity.startActivity(context, WeaverApplication.application.getServerAddress(),params,"");
            } else {
                AppUtils.launchApp(params);
            }
        }
    }
}
