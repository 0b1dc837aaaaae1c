package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.PortalDetailFragment;
import weaver.fw.com.weaverlibrary.R;

/**
 * 单独打开的门户页面，内容为 PortalDetailFragment
 */
public class PortalDetailActivity extends BaseActivity {

    /**
     * @param isHideHead 是否隐藏标题栏
     */
    public static void enter(Activity activity, Menu menu, String server, String funcId, boolean isHideHead) {
        Intent intent = new Intent(activity, PortalDetailActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("server", server);
        intent.putExtra("funcId", funcId);
        intent.putExtra("isHideHead", isHideHead);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.wv_portal_container);
        setContentView(container);
        if (savedInstanceState != null) {
            return;
        }
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        Bundle bundle = new Bundle();
        bundle.putString("server", server);
        bundle.putString("func_id", getIntent().getStringExtra("funcId"));
        bundle.putSerializable("menu", menu);
        if (menu != null) {
            bundle.putString("title", menu.top_title == null || menu.top_title.length() == 0 ? menu.nav_func : menu.top_title);
        }
        bundle.putBoolean("needFragmentHeader", !getIntent().getBooleanExtra("isHideHead", false));
        bundle.putBoolean("isFromActivity", true);
        BaseViewPagerFragment fragment = PortalDetailFragment.newInstance();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.wv_portal_container, fragment).commitAllowingStateLoss();
    }
}
