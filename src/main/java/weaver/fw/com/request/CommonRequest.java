package weaver.fw.com.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.scanning.IScanDeal;
import weaver.fw.com.scanning.dealscan.AccessAddressDeal;
import weaver.fw.com.scanning.dealscan.OpenOtherAppDeal;
import weaver.fw.com.util.LanguageUtil;

/**
 * 公共请求：处理扫码结果、获取群分享信息
 */
public class CommonRequest {

    /**
     * 扫码来源：相机扫描
     */
    public static final int SCAN_FROM_CAMERA = 0;

    /**
     * 扫码来源：识别图片中的二维码
     */
    public static final int SCAN_FROM_PICTURE = 1;

    /**
     * 处理从图片中识别出的二维码
     */
    public static void ScanningRequest(Activity activity, String scanStr) {
        ScanningRequest(activity, scanStr, SCAN_FROM_PICTURE);
    }

    /**
     * 处理扫码结果：网址、扫码登录地址（/passport/scanlogin/doscan）和插件路径（/mobile/plugin/）用应用内网页打开，
     * 本机已安装应用的包名打开该应用，其余内容直接提示出来
     */
    public static void ScanningRequest(Activity activity, String scanStr, int scanFrom) {
        if (activity == null || TextUtils.isEmpty(scanStr)) {
            return;
        }
        String address = WeaverApplication.application.getServerAddress();
        if (scanStr.startsWith("http://") || scanStr.startsWith("https://")
                || scanStr.contains("/passport/scanlogin/doscan") || scanStr.startsWith("/mobile/plugin/")) {
            IScanDeal deal = new AccessAddressDeal();
            deal.deal(activity, scanStr, address, "", scanFrom);
        } else if (activity.getPackageManager().getLaunchIntentForPackage(scanStr) != null) {
            // 扫到本机已安装应用的包名时打开该应用
            IScanDeal deal = new OpenOtherAppDeal();
            deal.deal(activity, scanStr, address, scanStr, scanFrom);
        } else {
            ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "scan") + ":" + scanStr);
        }
    }

    /**
     * 获取群的分享信息：GET {服务地址}/api/group/share/get?group_id=，成功时返回的 share_info 为 JSON 字符串
     */
    public static void GroupQrCodeRequest(final Context context, final String targetId, final CommonRequestCallback<JSONObject, Exception> callback) {
        EMobileTask.doAsync(context, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/group/share/get?group_id=" + URLEncoder.encode(targetId, "UTF-8");
                JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(url);
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                if (!"0".equals(errcode)) {
                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                }
                return json;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }
}
