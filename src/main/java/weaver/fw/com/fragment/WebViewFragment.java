package weaver.fw.com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.listener.WebViewFunction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.widget.WaterMarkWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.weaverlibrary.R;

/**
 * 应用内网页（系统 WebView）。参数：url、title、server、needFragmentHeader（默认显示标题栏）、
 * shouldGetUrlFroamServer（先用 corpid、agentid 向服务器换取应用地址）、toheaders（请求头 JSON）。
 * 返回键先在网页内后退，不能后退时关闭所在页面。
 */
public class WebViewFragment extends BaseViewPagerFragment implements WebViewFunction {

    private WebView webView;
    private TextView titleView;
    private String title;
    private final Map<String, String> headers = new HashMap<String, String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wv_webview_fragment, container, false);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.wv_webview);
        titleView = (TextView) view.findViewById(R.id.wv_plain_title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                if (TextUtils.isEmpty(title) && titleView != null) {
                    titleView.setText(receivedTitle);
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        title = bundle.getString("title");
        // 网页水印：服务器配置了网页默认水印，或打开页面时要求显示水印
        Watermark watermark = WeaverApplication.config == null ? null : WeaverApplication.config.watermarkData;
        if (watermark != null) {
            ((WaterMarkWebView) webView).setWarterMart(watermark, watermark.enable_webview_default || bundle.getBoolean("shouldShowWater", false));
        }
        View header = view.findViewById(R.id.wv_plain_header);
        header.setVisibility(bundle.getBoolean("needFragmentHeader", true) ? View.VISIBLE : View.GONE);
        titleView.setText(title == null ? "" : title);
        view.findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener(v);
            }
        });
        String toheaders = bundle.getString("toheaders");
        if (!TextUtils.isEmpty(toheaders)) {
            try {
                JSONObject json = new JSONObject(toheaders);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, json.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 标签页由 BaseViewPagerFragment 在选中时拼出地址后调用 loadWebTabMethod
        super.onViewCreated(view, savedInstanceState);
        if ("1".equals(bundle.getString("menu_id"))) {
            return;
        }
        String url = bundle.getString("url");
        if (bundle.getBoolean("shouldGetUrlFroamServer", false) && !TextUtils.isEmpty(bundle.getString("agentid"))) {
            getUrlFromServer(bundle.getString("server"), bundle.getString("corpid"), bundle.getString("agentid"));
        } else if (!TextUtils.isEmpty(url)) {
            loadWebTabMethod(url);
        }
    }

    /**
     * 用 corpid、agentid 向服务器换取应用的访问地址（tourl）后打开
     */
    private void getUrlFromServer(final String server, final String corpid, final String agentid) {
        EMobileTask.doAsync(getActivity(), null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("em_client_type", "3");
                params.put("corpid", corpid);
                params.put("agentid", agentid);
                return OkHttpHelper.getInstance(getActivity()).postJsonAndGetJson(server + "/api/agent/client/link/msg", params);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                String errcode = ActivityUtil.getDataFromJson(result, "errcode");
                if (!"0".equals(errcode)) {
                    ExceptionWorkAndToast.ExceptionToast(getActivity(), new ServerMessageException(ActivityUtil.getDataFromJson(result, "errmsg") + ":" + errcode));
                    return;
                }
                loadWebTabMethod(ActivityUtil.getDataFromJson(result, "tourl"));
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(getActivity(), e);
            }
        });
    }

    @Override
    public void loadWebTabMethod(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (headers.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void backKeyDown() {
        goBackOrClose();
    }

    @Override
    public void backListener(View view) {
        goBackOrClose();
    }

    private void goBackOrClose() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        Activity activity = getActivity();
        if (activity != null && getArguments() != null && getArguments().getBoolean("isFromActivity", false)) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
