package weaver.fw.com.util;

/**
 * 应用内网页所用的内核：X5(TBS)内核或系统WebView
 */
public class WebViewUtil {

    private static WebViewUtil instance;

    private boolean useTbsWebView;

    public static synchronized WebViewUtil getInstance() {
        if (instance == null) {
            instance = new WebViewUtil();
        }
        return instance;
    }

    public boolean isUseTbsWebView() {
        return useTbsWebView;
    }
}
