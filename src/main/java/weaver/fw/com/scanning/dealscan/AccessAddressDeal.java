package weaver.fw.com.scanning.dealscan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalmevel.platform.WebViewActivity;

import weaver.fw.com.scanning.IScanDeal;
import weaver.fw.com.util.LanguageUtil;

public class AccessAddressDeal implements IScanDeal{

    @Override
    public void deal(Activity context, String scanStr, String address,String params,int scanFrom) {


        if(scanStr.contains("/passport/scanlogin/doscan")){
            enterWebView(context, address+scanStr,address);

        } else if(scanStr.startsWith("/mobile/plugin/")){
            //插件路径需要用服务器地址补全
            String url = address.replace("/client.do","") + scanStr;
            enterWebView(context,TextUtils.isEmpty(params) ?url:params,address);
        }
        else {
            enterWebView(context,TextUtils.isEmpty(params) ?scanStr:params,address);
        }
    }


    private void enterWebView(Activity context,String url,String server){
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",LanguageUtil.getText(context,"scan"));
        intent.putExtra("server",server);
        intent.putExtra("needClose",true);
        context.startActivity(intent);
        context.finish();

    }
}
