package weaver.fw.com.scanning;

import android.app.Activity;

/**
 * 扫码结果的处理方式
 */
public interface IScanDeal {
    /**
     * @param context  扫码所在页面
     * @param scanStr  扫到的内容
     * @param address  服务器地址
     * @param params   附加参数（要打开的地址或应用包名），可为空
     * @param scanFrom 扫码来源
     */
    void deal(Activity context, String scanStr, String address, String params, int scanFrom);
}
