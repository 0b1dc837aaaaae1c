package weaver.fw.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 门户页面：门户（func_id）是服务器移动建模里的应用，用应用内网页打开
 * {ecology 地址}/mobilemode/mobile/view.html?appid={func_id}。参数：server、func_id（或 funcId）、title、menu。
 */
public class PortalDetailFragment extends BaseViewPagerFragment {

    private static final String PORTAL_PATH = "/mobilemode/mobile/view.html?appid=";

    public static BaseViewPagerFragment newInstance() {
        return new PortalDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wv_portal_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        String funcId = bundle.getString("func_id");
        if (TextUtils.isEmpty(funcId)) {
            funcId = bundle.getString("funcId");
        }
        if (getChildFragmentManager().findFragmentById(R.id.wv_portal_content) != null) {
            return;
        }
        String url = ActivityUtil.getEcologyServerUrl() + PORTAL_PATH + (funcId == null ? "" : funcId)
                + "&hideNavegation=1&em_auth_code=" + ActivityUtil.getAuthCode(getActivity());
        Bundle webBundle = new Bundle();
        webBundle.putString("server", bundle.getString("server"));
        webBundle.putString("url", url);
        webBundle.putString("title", bundle.getString("title"));
        webBundle.putBoolean("needFragmentHeader", bundle.getBoolean("needFragmentHeader", true));
        webBundle.putBoolean("isFromActivity", bundle.getBoolean("isFromActivity", false));
        BaseViewPagerFragment webFragment = WebViewUtil.getInstance().getWebFragment();
        webFragment.setArguments(webBundle);
        getChildFragmentManager().beginTransaction().replace(R.id.wv_portal_content, webFragment).commitAllowingStateLoss();
    }
}
