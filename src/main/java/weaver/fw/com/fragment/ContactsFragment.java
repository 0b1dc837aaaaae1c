/*
 * Shows the contacts screen: a top bar with up to three buttons taken from the menu's
 * childContactsMenu, a list of company rows followed by frequent contacts, and a separate search
 * mode with its own result list. loadData builds the rows on a background task and hands them to
 * initRecyclerView, which creates the adapter. updatRecentData later swaps only the
 * frequent-contact block, starting at firstRecentPosition. In selection mode a bottom bar confirms
 * the people held in the shared HrmManager selection. changed(int) keeps the bar's count current.
 * Every other method relies on views that onCreateView looks up, so onCreateView must run first.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.SystemPhoneActivity;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.PopNoRecordProxy;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.util.VoiceSearchHelper;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ContactsAllPersonActivity;
import weaver.fw.com.DingActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.PhoneContactsActivity;
import weaver.fw.com.PortalDetailActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.recycler.AddressAdapter;
import weaver.fw.com.adapter.recycler.ContactsRecyclerAdapter;
import weaver.fw.com.bean.DataBean;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 通讯录fragment
 */
public class ContactsFragment extends BaseViewPagerFragment implements OnClickListener, AddressSelectedChangeListener {
    /**
     * Not read or written by any method in this class.
     */
    private DataBean dataBean;
    private List<DataBean> dataBeanList;
    private ImageView create;
    private TextView right_text, left_text;
    private SwipeMenuRecyclerView search_recyclerview;
    private View my_attention;
    private EditText condition_text;
    private String server;
    private String title;
    private String totalNum;
    private Activity activity;
    /**
     * Boxed, but always set from the arguments in onCreateView before any branch reads it.
     * Unboxing it earlier would throw.
     */
    private Boolean isSelectedMode;//是选择模式
    private boolean isSingleMode;//单选模式
    private View empty_result_layout;
    /**
     * Guards searchData against overlapping requests. Both the success and the error callback set
     * it back to false.
     */
    private boolean isLoadSerachData;
    private View yuyin_btn;
    private VoiceSearchHelper voiceSearchHelper;
    private ImageView delete_btn;
    /**
     * Adapter of the search result list. Swipe handlers read their rows from it, and showSearch
     * checks it to decide whether to show the empty-result layout again.
     */
    private AddressAdapter serachAddressAdapter;
    /**
     * Popup for the menu items beyond the first two. showCreatePop builds it once, and
     * TopMenuClick dismisses it.
     */
    private PopupWindow createPop;
    private Menu menu;
    private TextView serach_cancel;
    private SwipeMenuRecyclerView mRecyclerView;
    private ContactsRecyclerAdapter contactsRecyclerAdapter;
    private LinearLayout mLlPhoneContacts;
    /**
     * Rows of the main list. Index 0 is a type-2 row, then company rows (type 0). An optional
     * type-3 divider and the frequent contacts follow. loadData replaces the whole list;
     * updatRecentData edits its tail.
     */
    private List<Tenantlist> tenantlists = new ArrayList<>();
    /**
     * Index in tenantlists of the first frequent contact, or -1 while no frequent contacts have
     * been placed. It is also handed to the adapter.
     */
    private int firstRecentPosition = -1;
    /**
     * Number of companies in the join list minus one. It is set on the background thread in
     * loadData and passed to the adapter.
     */
    private int otherCompanyNum;

    /**
     * Running total of the negated vertical scroll of the main list. initRecyclerView scrolls back
     * by its negation, so a rebuilt adapter keeps the old position.
     */
    private int proScrolly;
    /**
     * True while loadData or updatRecentData is in flight. Each of them returns at once while it
     * is set.
     */
    private boolean isLoading;
    private RelativeLayout mContentRelativelayout;
    public FrameLayout mWebViewFragmentLayout;
    /**
     * Menu item of the last scan click, kept so the scan result callback can run that item again.
     */
    private HashMap<String, String> lastClickMap;
    /**
     * Request code used by hasPermission. onRequestPermissionsResult maps it to opening the phone
     * contacts screen.
     */
    public static final int MY_REQUEST_CODE = 1001;
    /**
     * Web fragment currently placed in webview_fragment_layout by TopMenuClick or openInWeb.
     */
    public BaseViewPagerFragment mWebViewFragment;

    private View content_layout;

    private ImageView mLeftMenuView;
    private ImageView mCenterMenuView;

    public View head_layout;

    /**
     * Returns a fragment with no arguments. Callers must set the arguments before the view is
     * created, because onCreateView reads server, title and totalNum from them without a null
     * check.
     */
    public static final BaseViewPagerFragment newInstance() {
        ContactsFragment chatListFragment = new ContactsFragment();
        return chatListFragment;
    }

    /**
     * Builds the view once and wires the top buttons, the swipe menus, the search field and, in
     * selection mode, the bottom bar. Later calls reuse the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // view is the base class's field. When the pager recreates this fragment's view, the
        // inflated tree is detached from its old parent and returned as is. Adding a view that
        // still has a parent throws IllegalStateException, and rebuilding would lose the list and
        // search state.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }

        // Inflated with no root, so the parent supplied by the pager adds it later.
        view = inflater.inflate(R.layout.fragment_contacts, null);
        Bundle arguments = getArguments();
        try {
            // A missing or wrong-typed "menu" extra leaves menu null. The code below checks for
            // null before using it for colours and buttons.
            menu = (Menu) arguments.getSerializable("menu");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //顶部颜色
        try {
            head_layout = view.findViewById(R.id.head_layout);
            // top_bgcolor is used as a colour int here and again in cancleSearch, so leaving
            // search restores the same colour.
            if (menu != null) {
                head_layout.setBackgroundColor(menu.top_bgcolor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The web container and the content layout take turns: TopMenuClick and openInWeb hide
        // content and show the web container, while setUserVisibleHint and
        // onViwePagerFragmentResume swap them back.
        mWebViewFragmentLayout = (FrameLayout) view.findViewById(R.id.webview_fragment_layout);
        mContentRelativelayout = (RelativeLayout) view.findViewById(R.id.content_relativelayout);

        create = (ImageView) view.findViewById(R.id.create);//右侧图片，一定会有的

        mCenterMenuView = (ImageView) view.findViewById(R.id.cener_image);
        mLeftMenuView = (ImageView) view.findViewById(R.id.left_image);
        // The number of items picks the layout. 1 item uses the right button. 2 items fill centre
        // and right. 3 items fill left, centre and right in list order. More than 3 put items 0
        // and 1 on left and centre and turn the right button into a "more" popup.
        if (menu != null && menu.childContactsMenu != null && !menu.childContactsMenu.isEmpty()) {
            if (menu.childContactsMenu.size() == 1) {
                create.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.GONE);
                mLeftMenuView.setVisibility(View.GONE);
                final HashMap<String, String> menuItem = menu.childContactsMenu.get(0);
                // Fallback drawable shown when icon_default cannot be loaded. It depends only on
                // btn_func.
                int image = getDefaultImage(menuItem);
                String icon_default = menuItem.get("icon_default");
                try {
                    GlideUtil.getInstance().load(getActivity(), create, icon_default, image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                create.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(menuItem);
                    }
                });
            } else if (menu.childContactsMenu.size() == 2) {
                // Two items: index 0 goes to the centre button and index 1 to the right button.
                // The left button stays hidden.
                create.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.GONE);

                final HashMap<String, String> centerMenu = menu.childContactsMenu.get(0);
                int centerImage = getDefaultImage(centerMenu);
                GlideUtil.getInstance().load(activity, mCenterMenuView
                        , centerMenu.get("icon_default"), centerImage, true);
                mCenterMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });
                final HashMap<String, String> rightMenu = menu.childContactsMenu.get(1);
                int rightImage = getDefaultImage(rightMenu);
                GlideUtil.getInstance().load(activity, create
                        , rightMenu.get("icon_default"), rightImage);
                create.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(rightMenu);
                    }
                });
            } else if (menu.childContactsMenu.size() == 3) {
                // Three items map one to one: index 0 left, 1 centre, 2 right.
                create.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.VISIBLE);
                final HashMap<String, String> leftMenu = menu.childContactsMenu.get(0);
                int leftImage = getDefaultImage(leftMenu);
                GlideUtil.getInstance().load(activity, mLeftMenuView
                        , leftMenu.get("icon_default"), leftImage);
                mLeftMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(leftMenu);
                    }
                });
                final HashMap<String, String> centerMenu = menu.childContactsMenu.get(1);
                int centerImage = getDefaultImage(centerMenu);
                GlideUtil.getInstance().load(activity, mCenterMenuView
                        , centerMenu.get("icon_default"), centerImage);
                mCenterMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });
                final HashMap<String, String> rightMenu = menu.childContactsMenu.get(2);
                int rightImage = getDefaultImage(rightMenu);
                GlideUtil.getInstance().load(activity, create
                        , rightMenu.get("icon_default"), rightImage);
                create.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(rightMenu);
                    }
                });
            } else if (menu.childContactsMenu.size() > 3) {
                // With four or more items the right button shows menu.icon_more (falling back to
                // the add drawable) and lists the remaining items in a popup instead of running a
                // single action.
                create.setVisibility(View.VISIBLE);
                try {
                    GlideUtil.getInstance().load(activity, create, menu.icon_more, R.drawable.add);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.VISIBLE);

                final HashMap<String, String> leftMenu = menu.childContactsMenu.get(0);
                int leftImage = getDefaultImage(leftMenu);
                try {
                    GlideUtil.getInstance().load(activity, mLeftMenuView
                            , leftMenu.get("icon_default"), leftImage, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLeftMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(leftMenu);
                    }
                });

                final HashMap<String, String> centerMenu = menu.childContactsMenu.get(1);
                int centerImage = getDefaultImage(centerMenu);
                try {
                    GlideUtil.getInstance().load(activity, mCenterMenuView
                            , centerMenu.get("icon_default"), centerImage, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCenterMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });
                // showCreatePop lists the items from index 2 onward. For example, five items give
                // a popup with items 2, 3 and 4.
                create.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCreatePop();
                    }
                });
            }
        } else {
            // No menu, or an empty childContactsMenu, hides all three top buttons.
            create.setVisibility(View.GONE);
            mCenterMenuView.setVisibility(View.GONE);
            mLeftMenuView.setVisibility(View.GONE);
        }


        // Clears the flag at creation, so onResume refreshes frequent contacts only if something
        // sets it true after this point.
        WeaverApplication.mPref.edit().putBoolean("updateRecentData", false).commit();
        // From here on the arguments are read directly, so a fragment without arguments fails at
        // this line.
        server = arguments.getString("server", "");
        title = arguments.getString("title", "");
        totalNum = arguments.getString("totalNum", "");
        // totalNum overrides the default maxSelect only when it is non-empty and not the text
        // "null". NumberUtils.toInt turns unparsable text into 0: "20" gives 20, while "abc" gives
        // 0 and blocks every confirm.
        if (StringUtil.isNotEmpty(totalNum) && !"null".equalsIgnoreCase(totalNum)) {
            maxSelect = NumberUtils.toInt(totalNum, 0);
        }
        //是否是choice模式
        isSelectedMode = arguments.getBoolean("isSelectedMode", false);
        //是否是单选
        isSingleMode = arguments.getBoolean("isSingleMode", false);
        TextView titleView;
        // Selection mode replaces the page header with the bottom confirm bar and hides the three
        // top buttons, even if the menu configured them.
        if (isSelectedMode) {
            view.findViewById(R.id.includ_head).setVisibility(View.GONE);
            view.findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
            initAddresBottom();
            create.setVisibility(View.GONE);//右侧图片，一定会有的
            mCenterMenuView.setVisibility(View.GONE);
            mLeftMenuView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.includ_head).setVisibility(View.VISIBLE);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setText(title);
            try {
                // The title colour comes from menu.top_txtcolor, or black when it is empty. Any
                // failure here, including a null menu or a string Color.parseColor rejects, ends
                // in black through the catch.
                if (StringUtil.isEmpty(menu.top_txtcolor)) {
                    titleView.setTextColor(getResources().getColor(R.color.black));
                } else {
                    int txtcolor = android.graphics.Color.parseColor(menu.top_txtcolor);
                    titleView.setTextColor(txtcolor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                titleView.setTextColor(Color.BLACK);
            }
        }
        mRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_fragment_app);
        // Swipe actions (message, discussion group) are attached only when not selecting and when
        // messaging is enabled in the app config.
        if (!isSelectedMode && WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_msg) {
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
            mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    try {
                        // The chat permission check runs before either action, so with create_chat
                        // off even the group action only shows the chat toast.
                        if (!Constants.create_chat) {
                            Toast.makeText(ContactsFragment.this.activity, LanguageUtil.getText(getActivity(), "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only person rows (view type 1) get swipe items from swipeMenuCreator, so
                        // the row at this position is expected to carry a personNode.
                        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。

                        PersonNode personNode = ((Tenantlist) contactsRecyclerAdapter.getDatas().get(adapterPosition)).personNode;

                        // getPosition is the index inside the right swipe menu. swipeMenuCreator
                        // adds "send message" first (0) and "discussion group" second (1).
                        switch (menuBridge.getPosition()) {
                            case 0:
                                //发消息按钮.
                                if (StringUtil.isEmpty(personNode.main_base_user_id)) {
                                    // Without a main identity the chat opens with the node's own
                                    // id and its baseUserName, and the person is written to the
                                    // frequent contacts in the background. With a main identity
                                    // the chat goes to that identity and nothing is recorded.
                                    ActivityUtil.openMessage(ContactsFragment.this.activity, personNode.id, personNode.baseUserName, null);
                                    //插入到最近联系人
                                    final PersonNode finalPersonNode = personNode;
                                    // Both callbacks are empty. The result and any failure of
                                    // insertIntoRecent are ignored.
                                    EMobileTask.doAsync(ContactsFragment.this.activity, null, null, new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            HrmUtil.getInstance().insertIntoRecent(finalPersonNode);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean result) {
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                        }
                                    });
                                } else {
                                    // Chats with a person who has a main identity are addressed to
                                    // that identity.
                                    ActivityUtil.openMessage(ContactsFragment.this.activity, personNode.main_base_user_id, personNode.main_base_user_name, null);
                                }

                                break;
                            case 1:
                                //讨论组
                                if (!Constants.create_group) {
                                    Toast.makeText(ContactsFragment.this.activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The shared selection is cleared and then seeded for the picker.
                                HrmManager.getManager().clear();

                                // The clone keeps the list's own node unchanged. The copy is
                                // marked forbidCancle, so the picker cannot deselect it, and it
                                // takes the main identity's id and name when one exists.
                                Object temp = personNode.clone();
                                if (temp instanceof PersonNode) {
                                    PersonNode p = (PersonNode) temp;
                                    p.forbidCancle = true;
                                    if (StringUtil.isNotEmpty(personNode.main_base_user_id)) {
                                        p.id = personNode.main_base_user_id;
                                        p.name = personNode.main_base_user_name;
                                    }
                                    HrmManager.getManager().add(p.id, p);
                                }
                                // Here the current user is added after the swiped person. The
                                // search list's handler adds it before.
                                MessageUtils.addCurrentUser2HrmManager();
                                Intent intent = new Intent(ContactsFragment.this.activity, SelectHrmActivity.class);
                                intent.putExtra("selectedType", "1");
                                intent.putExtra("server", server);
                                intent.putExtra("title", LanguageUtil.getText(activity, "create_discussion_group"));
                                // A RESULT_OK for this code makes onActivityResult create the
                                // discussion group from the selection left in HrmManager.
                                startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
                                break;
                        }
                        // Reached only when neither permission check returned early. Those paths
                        // leave the swipe menu open.
                        menuBridge.closeMenu();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The watermark settings are passed on, together with their enable_contact_home switch.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            mRecyclerView.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_contact_home);
        }
        delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
        //与搜索有关
        view.findViewById(R.id.search_image).setOnClickListener(this);
        // dy is positive when scrolling down, so scrolling 300 px down leaves proScrolly at -300.
        // initRecyclerView later scrolls by 300 to return there.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                proScrolly = proScrolly - dy;
            }
        });
        //正在加载中
        TextView being_loading_tip = (TextView) view.findViewById(R.id.being_loading_tip);
        // Label of the loading indicator, presumably shown by showLoading.
        being_loading_tip.setText(LanguageUtil.getText(getActivity(), "being_loading"));
        rl_search = view.findViewById(R.id.rl_search);
        serach_cancel = (TextView) view.findViewById(R.id.serach_cancel);
        serach_cancel.setText(LanguageUtil.getText(getActivity(), "cancel"));
        serach_cancel.setOnClickListener(this);
        //搜索无结果
        empty_result_layout = view.findViewById(R.id.empty_result_layout);
        // Separate list for search results. showSearch and cancleSearch toggle its visibility, and
        // searchData gives it a new adapter.
        search_recyclerview = (SwipeMenuRecyclerView) view.findViewById(R.id.search_recyclerview);
        search_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) search_recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        search_recyclerview.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.grey4)));
        // Same swipe actions as the main list, but rows come from serachAddressAdapter and are
        // cast straight to PersonNode. The plain chat uses personNode.name rather than
        // baseUserName.
        if (!isSelectedMode && WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_msg) {
            search_recyclerview.setSwipeMenuCreator(swipeMenuCreator);
            search_recyclerview.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    try {
                        if (!Constants.create_chat) {
                            Toast.makeText(ContactsFragment.this.activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                        PersonNode personNode = (PersonNode) serachAddressAdapter.getDatas().get(adapterPosition);
                        switch (menuBridge.getPosition()) {
                            case 0:
                                //发消息
                                if (StringUtil.isEmpty(personNode.main_base_user_id)) {
                                    ActivityUtil.openMessage(ContactsFragment.this.activity, personNode.id, personNode.name, null);
                                    //插入到最近联系人
                                    final PersonNode finalPersonNode = personNode;
                                    EMobileTask.doAsync(ContactsFragment.this.activity, null, null, new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            HrmUtil.getInstance().insertIntoRecent(finalPersonNode);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean result) {
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                        }
                                    });

                                } else {
                                    ActivityUtil.openMessage(ContactsFragment.this.activity, personNode.main_base_user_id, personNode.main_base_user_name, null);
                                }
                                break;
                            case 1:
                                //讨论组
                                if (!Constants.create_group) {
                                    Toast.makeText(ContactsFragment.this.activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The current user is added before the swiped person's clone. In
                                // the main list the order is reversed.
                                HrmManager.getManager().clear();
                                MessageUtils.addCurrentUser2HrmManager();

                                Object temp = personNode.clone();
                                if (temp instanceof PersonNode) {
                                    PersonNode p = (PersonNode) temp;
                                    p.forbidCancle = true;
                                    if (StringUtil.isNotEmpty(personNode.main_base_user_id)) {
                                        p.id = personNode.main_base_user_id;
                                        p.name = personNode.main_base_user_name;
                                    }
                                    HrmManager.getManager().add(p.id, p);
                                }
                                Intent intent = new Intent(ContactsFragment.this.activity, SelectHrmActivity.class);
                                intent.putExtra("server", server);
                                intent.putExtra("selectedType", "1");
                                intent.putExtra("title", LanguageUtil.getText(activity, "create_discussion_group"));
                                startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
                                break;
                        }
                        menuBridge.closeMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The hint text comes from LanguageUtil, like every other visible string on this screen.
        condition_text = (EditText) view.findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(getActivity(), "search"));//搜索
        // Searching runs only on the keyboard's search action (or the search icon), not while
        // typing. Returning true consumes the action.
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData();
                    return true;
                }
                return false;
            }
        });
        // Only afterTextChanged does work. It switches between the voice button and the delete
        // button and resets the results when the field is emptied.
        condition_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String tempTxt = s.toString();
                    // An empty field hides the empty-result notice and replaces the results with
                    // an empty adapter, so old results never show next to an empty query.
                    if (StringUtil.isEmpty(tempTxt)) {
                        empty_result_layout.setVisibility(View.GONE);
                        yuyin_btn.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.GONE);
                        // This constructor has no leading boolean; the one in searchData passes
                        // true.
                        serachAddressAdapter = new AddressAdapter(getActivity(), new ArrayList(), server, "", isSelectedMode, isSingleMode, "", false, ContactsFragment.this, maxSelect);
                        search_recyclerview.setAdapter(serachAddressAdapter);
                    } else {
                        // Typed text swaps the voice button for the delete button. The listener is
                        // set again on every change.
                        yuyin_btn.setVisibility(View.GONE);
                        delete_btn.setVisibility(View.VISIBLE);
                        // Clearing the text fires this watcher again, which takes the empty branch
                        // above and resets the results.
                        delete_btn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                condition_text.setText("");
                                delete_btn.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Voice search views. VoiceSearchHelper is built from them lazily in onClick.
        voice_search_layout = view.findViewById(R.id.voice_search_layout);
        voice_animation_img = (ImageView) view.findViewById(R.id.voice_animation_img);
        yuyin_btn = view.findViewById(R.id.yuyin_btn);
        yuyin_btn.setVisibility(View.VISIBLE);
        yuyin_btn.setOnClickListener(this);
        // content_layout is what showSearch hides and cancleSearch shows again.
        content_layout = view.findViewById(R.id.content_layout);

        return view;
    }

    /**
     * When the page leaves view, any embedded web or portal page is hidden and the normal list is
     * shown, so the user comes back to the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The null checks cover calls made before onCreateView has run.
        if (!isVisibleToUser) {
            if (mWebViewFragmentLayout != null) {
                mWebViewFragmentLayout.setVisibility(View.GONE);
            }
            if (mContentRelativelayout != null) {
                mContentRelativelayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the fallback icon for a menu entry: the QR code icon when btn_func is "-3", else the
     * default work-centre icon. For example, "1" gives the default.
     */
    private int getDefaultImage(HashMap<String, String> map) {
        int imageDef = R.drawable.work_center_weixin_new;
        String funcType = map.get("btn_func");
        if ("-3".equals(funcType)) {
            imageDef = R.drawable.icon_qrcode_blue;
        }
        return imageDef;
    }

    /**
     * Runs the action of one top-menu entry, chosen by btn_func. Types 1 and 2 open a page, either
     * embedded in this fragment or as an activity. Types 3, -16 and -17 go through openInWeb.
     * Types -10 to -15 open fixed screens. Branches that end in return skip the popup dismissal at
     * the bottom.
     */
    private void TopMenuClick(final HashMap<String, String> map) {
        if (map == null) {
            return;
        }

        try {
            // Any exception inside a branch is caught below, and the popup is then dismissed.
            String funcType = map.get("btn_func");
            if ("1".equals(funcType)) {
                String set2 = map.get("btn_func_set2");
                // With btn_func_set2 "1" the page is embedded in this fragment. Otherwise
                // FuncUtil.opemH5 opens it from corpid and agentid.
                if ("1".equals(set2)) {
                    String set1 = map.get("btn_func_set1");
                    //增加http://的前缀
                    if (!set1.startsWith("http://") && !set1.startsWith("https://")) {
                        set1 = "http://" + set1;
                    }
                    // Hiding the content layout and showing the web container puts the embedded
                    // page in place of the list until the screen is shown again.
                    if (mContentRelativelayout != null) {
                        mContentRelativelayout.setVisibility(View.GONE);
                    }
                    mWebViewFragmentLayout.setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString("server", server);
                    bundle.putString("url", set1);
                    bundle.putString("title", map.get("btn_name"));
                    bundle.putBoolean("needFragmentHeader", false);
                    bundle.putString("agentid", map.get("agentid"));
                    bundle.putString("corpid", map.get("corpid"));
                    // Asks the web fragment to get its final URL from the server using agentid and
                    // corpid. openInWeb does not pass this flag.
                    bundle.putBoolean("shouldGetUrlFroamServer", true);
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
                    mWebViewFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.webview_fragment_layout, mWebViewFragment);
                    // commitAllowingStateLoss lets this run even after the host saved its state,
                    // where commit would throw. A transaction made then can be lost if the state
                    // is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    FuncUtil.opemH5(getActivity(), server, map.get("corpid"), map.get("agentid"), "", map.get("btn_name"));
                }
                return;
            } else if ("2".equals(funcType)) {
                // Portal entries need a func id. An empty btn_func_set1 does nothing, and the
                // popup is not dismissed because the branch returns.
                String funcId = map.get("btn_func_set1");
                if (StringUtil.isNotEmpty(funcId)) {
                    String set2 = map.get("btn_func_set2");
                    // set2 "2" and any value other than "1" open PortalDetailActivity. Only "1"
                    // embeds PortalDetailFragment in this fragment.
                    if ("2".equals(set2)) {//OA原生
                        PortalDetailActivity.enter(activity, menu, server, funcId, false);
                    } else if ("1".equals(set2)) {//混合
                        if (mContentRelativelayout != null) {
                            mContentRelativelayout.setVisibility(View.GONE);
                        }
                        mWebViewFragmentLayout.setVisibility(View.VISIBLE);

                        Bundle bundle = new Bundle();
                        bundle.putString("server", server);
                        bundle.putString("func_id", funcId);
                        bundle.putSerializable("menu", menu);
                        //setTitle
                        if (StringUtil.isEmpty(menu.top_title)) {
                            // The embedded portal's title is menu.top_title, or nav_func when that
                            // is empty.
                            bundle.putString("title", menu.nav_func);
                        } else {
                            bundle.putString("title", menu.top_title);
                        }

                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replaces whatever web or portal fragment is in the container, so only
                        // one embedded page exists at a time.
                        PortalDetailFragment portalDetailFragment = (PortalDetailFragment) PortalDetailFragment.newInstance();
                        portalDetailFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.webview_fragment_layout, portalDetailFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {//运营
                        PortalDetailActivity.enter(activity, menu, server, funcId, false);
                    }
                }
                return;
            } else if ("3".equals(funcType)) {
                // Type 3 hands the whole entry to openInWeb, which may also start search mode.
                openInWeb(map);
                return;
            } else if ("-10".equals(funcType)) {
                // This branch and the ones after it fall through to the popup dismissal.
                Intent intent = new Intent(getActivity(), DingActivity.class);
                startActivity(intent);
            } else if ("-11".equals(funcType)) {
                //微聊
                if (Constants.private_chat) {
                    // The cast assumes the host is MainActivity. Any other host throws, the catch
                    // logs it, and the popup is then dismissed.
                    RongIM.getInstance().startMiConversationListActivity(activity, server, ((MainActivity) activity).main_unread.getMessage());
                } else {
                    ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "not_use"));
                }
            } else if ("-12".equals(funcType)) {
                //通讯录分享

                if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 on READ_CONTACTS has to be granted at run time. Earlier versions
                    // grant it at install, so the else branch opens the screen directly.
                    final int request_contact = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                    if (request_contact != PackageManager.PERMISSION_GRANTED) {
                        // Request code 102 is matched in onRequestPermissionsResult, which opens
                        // the same screen once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 102);
                    } else {
                        Intent intentPhoneContacts = new Intent(getActivity(), SystemPhoneActivity.class);
                        intentPhoneContacts.putExtra("title",LanguageUtil.getText(activity,"tel_to"));
                        startActivity(intentPhoneContacts);
                    }
                } else {
                    // Same screen and title as the granted path above.
                    Intent intentPhoneContacts = new Intent(getActivity(), SystemPhoneActivity.class);
                    intentPhoneContacts.putExtra("title",LanguageUtil.getText(activity,"tel_to"));
                    startActivity(intentPhoneContacts);
                }

            } else if ("-13".equals(funcType)) {
                //扫一扫
                lastClickMap = map;
                // Without camera permission ActivityUtil.hasPermission is given a message and the
                // method returns, leaving the popup open.
                if (!ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, LanguageUtil.getText(activity, "no_cammer_permission"))) {
                    return;
                }
                // AvoidOnResult receives the scan result through its callback, so this fragment's
                // onActivityResult never sees REQUESTCODE_SCAN.
                new AvoidOnResult(this).startForResult(ScanningActivity.class,
                        REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // A RESULT_OK without a data intent runs lastClickMap again. That
                                // map is this "-13" entry, so the scanner opens again.
                                if (resultCode == Activity.RESULT_OK && data == null) {
                                    TopMenuClick(lastClickMap);
                                }
                            }
                        });

            } else if ("-14".equals(funcType)) {
                //讨论组
                Intent intent = new Intent(activity, SelectHrmActivity.class);
                // The entry's own btn_name becomes the picker's title, and the menu is passed
                // along. The result arrives under REQUESTCODE_CREATEGROUP.
                intent.putExtra("server", server);
                intent.putExtra("title", map.get("btn_name"));
                intent.putExtra("menu", menu);
                startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
            } else if ("-15".equals(funcType)) {
                //关注
                ActivityUtil.DisplayShortToast(activity, "专注模式");
            } else if ("-16".equals(funcType)) {
                //云端
                openInWeb(map);
                return;
            } else if ("-17".equals(funcType)) {
                //drive
                openInWeb(map);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the branches that do not return early and after any caught exception.
        if (createPop != null) {
            createPop.dismiss();
        }
    }


    /**
     * List adapter for the popup's overflow items. Each row shows btn_name and icon_default, with
     * the same fallback icon as getDefaultImage.
     */
    class CreateAdpter extends BaseAdapter {
        ArrayList<HashMap<String, String>> createData;

        public CreateAdpter(ArrayList<HashMap<String, String>> createData) {
            this.createData = createData;
        }

        @Override
        public int getCount() {
            // The list is the one built in showCreatePop. It is not copied or changed afterwards.
            return createData.size();
        }

        @Override
        public Object getItem(int position) {
            return createData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.create_list_item, null);
                holder = new Holder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
                // Layout params are set only on newly inflated rows. Recycled rows keep theirs, so
                // every row has the same fixed height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.work_center_head_hight)));
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Rows are bound from the map at this position each time, whether the view is new or
            // recycled.
            Map<String, String> tempMap = createData.get(position);
            holder.text.setText(tempMap.get("btn_name"));
            Iterator<String> iterator = tempMap.keySet().iterator();
            int imageDef = R.drawable.work_center_weixin_new;
            String funcType = tempMap.get("btn_func");
            if ("-3".equals(funcType)) {
                imageDef = R.drawable.icon_qrcode_blue;
            }
            // The loaded icon replaces imageDef when it succeeds, so the fallback is shown only on
            // failure.
            GlideUtil.getInstance().load(activity, holder.image, tempMap.get("icon_default"), imageDef);
            return convertView;
        }

        class Holder {
            ImageView image;
            TextView text;
        }
    }

    /**
     * Shows the overflow popup under the right button. The popup is built on the first call only,
     * so later changes to menu.childContactsMenu do not reach it.
     */
    private void showCreatePop() {
        if (createPop == null) {
            View createView = View.inflate(activity, R.layout.create_layout, null);
            ListView listView = (ListView) createView.findViewById(R.id.listview);
            ArrayList<HashMap<String, String>> data = menu.childContactsMenu;
            ArrayList<HashMap<String, String>> createData = new ArrayList<HashMap<String, String>>();
            // Starts at index 2 because items 0 and 1 already sit on the left and centre buttons.
            for (int i = 2; i < data.size(); i++) {
                createData.add(data.get(i));
            }
            // Height is the row height times the row count plus the arrow height. Six menu items
            // give four rows: 4 × item height + arrow height.
            int height = getResources().getDimensionPixelSize(R.dimen.message_pop_item_height) * createData.size();
            height += getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
            listView.setAdapter(new CreateAdpter(createData));
            // The fourth argument makes the popup focusable.
            createPop = new PopupWindow(createView, getResources().getDimensionPixelSize(R.dimen.message_pop_width2), height, true);
            createPop.setOutsideTouchable(false);
            createPop.setBackgroundDrawable(new BitmapDrawable());
            listView.setOnItemClickListener(new CreateItemClickListener(createData));
        }

        // The vertical offset below the right button comes from the auto_scroll_distance
        // dimension.
        int distance = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
        PopNoRecordProxy.instance().noScreenRecord(createPop);
        createPop.showAsDropDown(create, 0, distance);
    }

    /**
     * Opens a menu entry's link, or starts search mode. btn_func_set1 is the URL. btn_func_set2
     * picks where it opens: "1" embedded here, "3" an outside app through ACTION_VIEW, anything
     * else WebViewActivity.
     */
    private void openInWeb(HashMap<String, String> map) {
        String name = map.get("btn_name");
        String set1 = map.get("btn_func_set1");
        String set2 = map.get("btn_func_set2");
        String url = "";
        //显示
        if (!TextUtils.isEmpty(set1)) {
            url = set1;
        }
        //增加http://的前缀
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // A "searchfunc" marker in either field, in any case, opens search mode instead of a page.
        // For example, set2 "SearchFunc" calls showSearch and returns.
        if ((StringUtil.isNotEmpty(set1) && set1.toLowerCase().contains("searchfunc")) || (StringUtil.isNotEmpty(set2) && set2.toLowerCase().contains("searchfunc"))) {
            //调用search
            showSearch();
            return;
        }
        // Embedded the same way as in TopMenuClick, but without agentid, corpid or the flag to get
        // the URL from the server.
        if ("1".equals(set2)) {
            if (mContentRelativelayout != null) {
                mContentRelativelayout.setVisibility(View.GONE);
            }
            mWebViewFragmentLayout.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            bundle.putString("server", server);
            bundle.putString("url", url);
            bundle.putString("title", name);
            bundle.putBoolean("needFragmentHeader", false);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
            mWebViewFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.webview_fragment_layout, mWebViewFragment);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }

        // NEW_TASK starts the viewing app in its own task.
        if ("3".equals(set2)) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else {
            // Default for any set2 other than "1" or "3", including an empty one.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("server", server);
            intent.putExtra("title", name);
            startActivity(intent);
        }
    }

    /**
     * Switches to search mode by hiding the content and header and showing the search bar, cancel
     * button and results. cancleSearch undoes each change.
     */
    public void showSearch() {
        try {
            // In selection mode the host SelectHrmActivity's own header is hidden too.
            // cancleSearch shows it again.
            if (isSelectedMode) {
                Activity activity = getActivity();
                if (activity instanceof SelectHrmActivity) {
                    ((SelectHrmActivity) activity).head_layout.setVisibility(View.GONE);
                }
            }
            // The header's background is set to white and the header is then hidden.
            content_layout.setVisibility(View.GONE);
            head_layout.setBackgroundColor(getResources().getColor(R.color.white));
            head_layout.setVisibility(View.GONE);
            rl_search.setVisibility(View.VISIBLE);
            serach_cancel.setVisibility(View.VISIBLE);
            search_recyclerview.setVisibility(View.VISIBLE);
            // Coming back to a search that found nothing for text still in the field shows the
            // empty-result notice again. A null adapter shows nothing.
            if (serachAddressAdapter != null && (serachAddressAdapter.getDatas() == null || serachAddressAdapter.getDatas().isEmpty())
                    && StringUtil.isNotEmpty(condition_text.getText().toString())) {
                empty_result_layout.setVisibility(View.VISIBLE);
            }
            // The status bar turns white to match the search bar. cancleSearch restores
            // menu.top_bgcolor or the default bar colour.
            Activity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).setStatusBarColorBg(getResources().getColor(R.color.white));
            }
            // The field takes focus and the keyboard opens so the user can type at once.
            condition_text.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(condition_text, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles clicks on overflow popup rows. The row position indexes the same list the popup's
     * adapter shows.
     */
    class CreateItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> createData;

        public CreateItemClickListener(ArrayList<HashMap<String, String>> createData) {
            this.createData = createData;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An empty list only closes the popup.
            if (createData == null || createData.size() <= 0) {
                if (createPop != null) {
                    createPop.dismiss();
                }
                return;
            }
            // TopMenuClick dismisses the popup unless the chosen action returns early.
            HashMap<String, String> map = createData.get(position);
            TopMenuClick(map);
        }
    }

    /**
     * Search bar container. showSearch and cancleSearch toggle it.
     */
    public View rl_search;

    /**
     * Runs a person search for the trimmed field text and shows the result in search_recyclerview.
     * The request runs in the background. The callback turns each "userlist" entry into a
     * PersonNode and builds a new AddressAdapter.
     */
    public void searchData() {

        InputMethodManager inputMethodManager = (InputMethodManager) condition_text.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the busy check, so it closes even when a search is already
        // running.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Leading and trailing spaces are removed, so "  ann " searches for "ann". An empty key is
        // still sent.
        final String key = condition_text.getText().toString().trim();
        // While a search is in flight, new requests are dropped rather than queued.
        if (isLoadSerachData) {
            return;
        }
        isLoadSerachData = true;
        // The third argument supplies the "load_ing" text.
        EMobileTask.doAsync(getActivity(), null, LanguageUtil.getText(activity, "load_ing"), new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return MessageUtils.getHrmResourceContainsData(activity, key);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                // In selection mode the current selection from HrmManager is used to pre-check the
                // results.
                List<Node> nodes = new ArrayList<>();
                Map<String, Node> selectedPerson = null;
                if (isSelectedMode) {
                    selectedPerson = HrmManager.getManager().getData();
                }
                // A null response or any errcode other than "0" leaves the list empty, so the
                // empty-result notice appears.
                if (jsonObject != null && "0".equals(MessageUtils.getDataFromJson(jsonObject, "errcode"))) {
                    JSONArray jsonArray = MessageUtils.getArrDataFromJson(jsonObject, "userlist");
                    try {
                        org.json.JSONObject json = null;
                        // The try surrounds the whole loop. A malformed entry ends parsing, but
                        // the nodes already parsed are still shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);
                            String id = MessageUtils.getDataFromJson(json, "id");
                            String name = MessageUtils.getDataFromJson(json, "name");

                            String position = MessageUtils.getDataFromJson(json, "position");
                            JSONArray dep = MessageUtils.getArrDataFromJson(json, "deptlist");
                            PersonNode personNode = new PersonNode();
                            personNode.id = id;
                            personNode.name = name;
                            personNode.isLeaf = true;
                            personNode.userId = personNode.id;
                            personNode.position = position;
                            // The last department in deptlist is used: ["A","B","C"] gives "C". A
                            // missing or empty list leaves department unset.
                            if (dep != null && dep.length() > 0) {
                                personNode.department = dep.getString(dep.length() - 1);
                            }

                            //头像
                            try {
                                // Avatar fields are optional; a missing "avatar" object only skips
                                // them.
                                JSONObject jsonObject1 = MessageUtils.getJSONFromJson(json, "avatar");

                                String media = MessageUtils.getDataFromJson(jsonObject1, "media_id");
                                String show_name = MessageUtils.getDataFromJson(jsonObject1, "show_name");
                                String show_color = MessageUtils.getDataFromJson(jsonObject1, "show_color");
                                personNode.media_id = media;
                                // The text "null" from the server becomes an empty media id.
                                if ("null".equals(personNode.media_id)) {
                                    personNode.media_id = "";
                                }
                                personNode.show_color = show_color;
                                personNode.show_name = show_name;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Read with ActivityUtil.getDataFromJson, while the other fields use
                            // MessageUtils.
                            String main_base_user_id = ActivityUtil.getDataFromJson(json, "main_base_user_id");
                            String main_base_user_name = ActivityUtil.getDataFromJson(json, "main_base_user_name");
                            // In selection mode a person with a main identity is entered under
                            // that identity's id and name, so picks match the HrmManager keys.
                            // realyShowName keeps the name the search returned.
                            if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
                                personNode.id = main_base_user_id;
                                personNode.realyShowName = personNode.name;//否则是多身份切换的名字
                                personNode.name = ActivityUtil.getDataFromJson(json, "main_base_user_name");
                            }
                            // The main identity fields are always stored, so the swipe actions can
                            // address chats to them.
                            personNode.main_base_user_id = main_base_user_id;
                            personNode.main_base_user_name = main_base_user_name;
                            // Pre-checks people already selected, looked up by the id set just
                            // above.
                            if (isSelectedMode && selectedPerson != null && selectedPerson.containsKey(personNode.id)) { // 标记已选人员
                                personNode.isChecked = true;
                            }

                            nodes.add(personNode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Results show even while search mode is off. showSearch and cancleSearch toggle
                // the list too.
                search_recyclerview.setVisibility(View.VISIBLE);

                // A new adapter per search, with the leading true flag and the current maxSelect.
                serachAddressAdapter = new AddressAdapter(getActivity(), true, nodes, server, "", isSelectedMode, isSingleMode, "", false, ContactsFragment.this, maxSelect);
                // Scroll requests from the search adapter move the main contact list, not the
                // search list.
                serachAddressAdapter.setOnScrollToListener(new OnScrollToListener() {
                    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
                    @Override
                    public void scrollTo(int pos) {
                        mRecyclerView.scrollToPosition(pos);
                    }
                });
                search_recyclerview.setAdapter(serachAddressAdapter);

                // Cleared only once the adapter is set, so a second search cannot start while the
                // first result is being shown.
                isLoadSerachData = false;
                // Any result list that ends up empty shows the notice, whether the search failed
                // or simply matched no one.
                if (nodes.isEmpty()) {
                    empty_result_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_result_layout.setVisibility(View.GONE);
                }
            }
        }, new Callback<Exception>() {
            // On failure the flag is cleared and the exception is shown as a toast. The previous
            // results stay.
            @Override
            public void onCallback(Exception result) {
                isLoadSerachData = false;
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        }, false, true);
    }

    /**
     * Wires the confirm button of the selection-mode bottom bar and shows a zero count. It
     * confirms the people in HrmManager and, when departments are selected, first adds each
     * department's members before finishing the host with RESULT_OK.
     */
    private void initAddresBottom() {
        left_text = (TextView) view.findViewById(R.id.left_text);
        right_text = (TextView) view.findViewById(R.id.right_text);
        right_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when neither people nor departments are selected.
                if (HrmManager.getManager().getData().isEmpty() && HrmManager.getManager().getSelectedParentNode().isEmpty()) {
                    return;
                }
                // Looks for at least one selected person that the user may deselect, meaning not
                // locked with forbidCancle.
                Map<String, Node> selectMap = HrmManager.getManager().getData();
                Iterator<String> node = selectMap.keySet().iterator();
                boolean is = false;
                while (node.hasNext()) {
                    Node n = selectMap.get(node.next());
                    if (!n.forbidCancle) {
                        is = true;
                        break;
                    }
                }
                // Also ignored when every selected person is locked and getSelectCount is no
                // larger than the selection map. For example, only the seeded person gives count 1
                // and size 1, so the button does nothing.
                if (!is && HrmManager.getManager().getSelectCount() <= selectMap.size()) {
                    return;
                }
                try {
                    // The people of selected departments count towards maxSelect too.
                    if (HrmManager.getManager().getSelectCount() > maxSelect) {
                        Toast.makeText(getContext(), LanguageUtil.getText(ContactsFragment.this.activity, "out_of_members"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The confirm path finishes the host activity. Results stay in HrmManager for
                    // the caller to read.
                    final Activity activity = getActivity();
                    final Map<String, Node> parents = HrmManager.getManager().getSelectedParentNode();
                    // With no selected departments there is nothing to expand, so the host
                    // finishes at once.
                    if (parents.isEmpty()) {
                        //没有团队
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        return;
                    }

                    // Each selected department's members are fetched on a background thread and
                    // then added to the shared selection.
                    EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "date_getting"), new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            try {
                                // One request per department, run in sequence. An exception in any
                                // of them returns false, but the people already added from earlier
                                // departments stay in HrmManager.
                                Iterator<Node> iterator = parents.values().iterator();
                                while (iterator.hasNext()) {
                                    final Node temp = iterator.next();
                                    // fetch_child=1 also includes members of sub-departments. Each
                                    // request is built from the department node's corpid and id.
                                    String url = ContactsFragment.this.server + "/api/user/client/list?" + "fetch_child=1&" + "corpid=" + temp.corpid + "&" + "department_id=" + temp.id;
                                    JSONObject json = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url);
                                    // A department without a userlist throws on length() and ends
                                    // the loop through the catch.
                                    JSONArray userArray = ActivityUtil.getArrDataFromJson(json, "userlist");
                                    for (int i = 0; i < userArray.length(); i++) {
                                        JSONObject tempJson = userArray.getJSONObject(i);
                                        PersonNode personNode = new PersonNode();
                                        personNode.id = ActivityUtil.getDataFromJson(tempJson, "base_user_id");
                                        // The department node becomes the member's parent.
                                        personNode.parent = temp;
                                        personNode.name = ActivityUtil.getDataFromJson(tempJson, "base_user_name");

                                        // As in searchData, a person with a main identity is added
                                        // under that id and name, keeping the department's name in
                                        // realyShowName.
                                        if (isSelectedMode) {
                                            String main_base_user_id = ActivityUtil.getDataFromJson(tempJson, "main_base_user_id");
                                            if (StringUtil.isNotEmpty(main_base_user_id)) {
                                                personNode.id = main_base_user_id;
                                                personNode.realyShowName = personNode.name;//否则是多身份切换的名字
                                                personNode.name = ActivityUtil.getDataFromJson(tempJson, "main_base_user_name");
                                            }
                                        }

                                        personNode.isLeaf = true;
                                        personNode.corpid = temp.corpid;
                                        personNode.userId = personNode.id;
                                        personNode.baseUserName = ActivityUtil.getDataFromJson(tempJson, "base_user_name");
                                        personNode.position = ActivityUtil.getDataFromJson(tempJson, "position");
                                        //头像
                                        JSONObject jsonObject = null;
                                        String media = "";
                                        String show_color = "";
                                        String show_name = "";
                                        try {
                                            jsonObject = tempJson.getJSONObject("avatar");
                                            if (jsonObject != null) {
                                                media = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                                                // The text "null" becomes an empty media id. A
                                                // missing avatar object leaves all three fields
                                                // empty.
                                                media = "null".equals(media) ? "" : media;
                                                show_color = ActivityUtil.getDataFromJson(jsonObject, "show_color");
                                                show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        personNode.media_id = media;
                                        personNode.show_color = show_color;
                                        personNode.show_name = show_name;
                                        personNode.englishName = ActivityUtil.getDataFromJson(tempJson, "english_name");
                                        personNode.telephone = ActivityUtil.getDataFromJson(tempJson, "telephone");
                                        // Entries are keyed by id, so a person listed in two
                                        // departments ends up as one entry, and the later
                                        // department's copy replaces the earlier one.
                                        HrmManager.getManager().add(personNode.id, personNode);
                                    }
                                }
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean result) {
                            // Only after every department has loaded is clearSelectedAll called
                            // and the host finished. On false the screen stays open and the
                            // request can be retried.
                            if (result) {
                                HrmManager.getManager().clearSelectedAll();
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
                        }
                    }, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the bar at zero, for example "sure(0/500)" with the default limit.
        changed(0);
    }

    /**
     * Reads totalNum again, as onCreateView does. In selection mode the list loads here directly;
     * otherwise loading waits for firstLoadData.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads from the arguments without a null check, like onCreateView.
        Bundle arguments = getArguments();
        totalNum = arguments.getString("totalNum", "");
        if (StringUtil.isNotEmpty(totalNum) && !"null".equalsIgnoreCase(totalNum)) {
            maxSelect = NumberUtils.toInt(totalNum, 0);
        }
        if (isSelectedMode) {
            firstLoadData();
        }
    }

    /**
     * Each time the page is shown in the pager, search mode is closed and any embedded page is
     * hidden, so the list always shows first.
     */
    @Override
    public void onViwePagerFragmentResume(boolean isFirstCreate) {
        // cancleSearch also clears the field and syncs the check marks with HrmManager.
        cancleSearch();
        if (mWebViewFragmentLayout != null) {
            mWebViewFragmentLayout.setVisibility(View.GONE);
        }
        if (mContentRelativelayout != null) {
            mContentRelativelayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the frequent contacts when the shared flag asks for it. In selection mode it also
     * brings the bar count and the check marks up to date with HrmManager, since another screen
     * may have changed the selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            //判断最近联系人数据是否有变化
            if (WeaverApplication.mPref.getBoolean("updateRecentData", false)) {
                // The flag is cleared before the refresh starts, so one request triggers one
                // refresh.
                WeaverApplication.mPref.edit().putBoolean("updateRecentData", false).commit();
                updatRecentData();
            }
            // changed runs on every resume, even when HrmManager reports no change.
            if (isSelectedMode) {
                HrmManager hrmM = HrmManager.getManager();
                changed(hrmM.getSelectCount());
                boolean isDataChange = hrmM.isDataChanged();
                // Each person row is checked exactly when its id is in the selection. Only rows
                // whose state flips are redrawn, and the changed flag is then reset.
                if (isDataChange) {
                    if (tenantlists != null && contactsRecyclerAdapter != null) {
                        Map<String, Node> selectMap = HrmManager.getManager().getData();
                        for (int i = 0; i < tenantlists.size(); i++) {
                            Tenantlist tenantlist = tenantlists.get(i);
                            if (tenantlist.personNode != null) {
                                if (selectMap.containsKey(tenantlist.personNode.id)) {
                                    tenantlist.personNode.isChecked = true;
                                    contactsRecyclerAdapter.notifyItemChanged(i);
                                } else if (tenantlist.personNode.isChecked) {
                                    tenantlist.personNode.isChecked = false;
                                    contactsRecyclerAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                    // Reset here so the next resume skips the loop unless the selection changes
                    // again.
                    hrmM.setIsDataChanged(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only the frequent-contact block at the end of tenantlists. Any earlier rows stay in
     * place.
     */
    private void updatRecentData() {
        // Dropped while any load is running, so the request can be lost. onResume has already
        // cleared the flag.
        if (isLoading) {
            return;
        }
        // Without frequent contacts at the first load there is no block to replace yet
        // (firstRecentPosition is -1), so the whole list is loaded again, which adds it.
        if (firstRecentPosition < 0) {
            loadData();
            return;
        }
        // Set only on the partial path. loadData handles the flag itself.
        isLoading = true;
        EMobileTask.doAsync(getActivity(), null, null, new Callable<List<Tenantlist>>() {
            @Override
            public List<Tenantlist> call() throws Exception {

                return HrmUtil.getInstance().getRecentHrmData(isSelectedMode);
            }
        }, new Callback<List<Tenantlist>>() {
            @Override
            public void onCallback(List<Tenantlist> result) {
                try {
                    if (result != null) {
                        if (contactsRecyclerAdapter != null) {
                            List<Tenantlist> temp = new ArrayList<Tenantlist>();
                            // Everything from firstRecentPosition to the end is replaced. With 8
                            // rows and firstRecentPosition 3, rows 3 to 7 go and the fresh list is
                            // appended from index 3.
                            for (int i = firstRecentPosition; i < tenantlists.size(); i++) {
                                temp.add(tenantlists.get(i));
                            }
                            tenantlists.removeAll(temp);
                            tenantlists.addAll(result);
                            // The adapter is only notified, not rebuilt, so the scroll position
                            // stays.
                            contactsRecyclerAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even when the try fails, so a bad result cannot keep later loads
                // blocked.
                isLoading = false;
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                isLoading = false;
            }
        });
    }

    /**
     * Called directly from onActivityCreated in selection mode. All loading goes through loadData.
     */
    @Override
    public void firstLoadData() {
        loadData();
    }

    /**
     * Builds a new ContactsRecyclerAdapter over the current tenantlists and restores the earlier
     * scroll offset once the list has been laid out.
     */
    public void initRecyclerView() {
        Activity temp = getActivity();
        // Falls back to the base class's mActivity when the fragment is no longer attached.
        if (temp == null) {
            temp = mActivity;
        }
        // Nothing is built for a destroyed activity.
        if (ActivityUtil.isActivityDestory(temp)) {
            return;
        }
        final Activity activity = temp;
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Values such as firstRecentPosition, otherCompanyNum and maxSelect are passed as they are
        // now, so later changes need a new call.
        contactsRecyclerAdapter = new ContactsRecyclerAdapter(activity, ContactsFragment.this, tenantlists
                , server, title, isSelectedMode, isSingleMode, firstRecentPosition
                , otherCompanyNum, menu, this, maxSelect);
        mRecyclerView.setAdapter(contactsRecyclerAdapter);
        mRecyclerView.requestFocus();
        // A one-shot layout listener. It removes itself on the first pass, so the restore runs
        // once per call.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Waits 500 ms after the first layout before scrolling back.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Scrolls by the negated total and resets it. After 300 px down,
                        // proScrolly is -300 and the list scrolls 300 down again. The scroll
                        // listener then counts that scroll into proScrolly.
                        int restoreY = -proScrolly;
                        proScrolly = 0;
                        mRecyclerView.scrollBy(0, restoreY);
                    }
                }, 500);
            }
        });
    }

    /**
     * Fetches the company join list, builds the rows on a background task and hands them to
     * initRecyclerView. The rows are a type-2 row first, the company rows, then an optional type-3
     * divider and the frequent contacts.
     */
    private void loadData() {
        if (isLoading) {
            return;
        }
        // The flag is set before the task starts and cleared in both callbacks.
        isLoading = true;

        final Activity activity = getActivity();
        // The loading indicator is hidden in both callbacks.
        showLoading();
        EMobileTask.doAsync(activity,null,null, new Callable<List<Tenantlist>>() {
                    @Override
                    public List<Tenantlist> call() throws Exception {
                        // Filled apart from the list the adapter shows and swapped in on the UI thread.
                        final List<Tenantlist> tenantlists = new ArrayList<Tenantlist>();
                        try{
                            // The join list comes from the server passed in the arguments.
                            String url = server + "/api/tenant/joinlist";
                            JSONObject json = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                            // Any other errcode, or an exception, leaves the list empty, and the
                            // cached companies below are used.
                            if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                                String main_tenant_id = ActivityUtil.getDataFromJson(json, "main_tenant_id");
                                org.json.JSONArray companyArray = json.getJSONArray("tenantlist");
                                // Counts every company in the response except one, even when only
                                // the main company is added below.
                                otherCompanyNum = companyArray.length() - 1;
                                for (int i = 0; i < companyArray.length(); i++) {
                                    JSONObject tempJson = companyArray.getJSONObject(i);
                                    // A company is main when its id equals main_tenant_id.
                                    boolean is = main_tenant_id.equals(ActivityUtil.getDataFromJson(tempJson, "id"));
                                    // Outside selection mode the loop stops at the first company
                                    // that is not main. [main, other] keeps main only, while
                                    // [other, main] keeps nothing and falls back to the cache.
                                    // Selection mode keeps every company.
                                    if (!isSelectedMode && !is) {
                                        //如果不是choice模式，只需要第一个对象就行
                                        break;
                                    }
                                    Tenantlist tenant = new Tenantlist();
                                    tenant.type = 0;
                                    tenant.isMainCompany = is;
                                    tenant.setTenantName(tempJson.getString("tenant_name"));
                                    tenant.setCorpId(tempJson.getString("corpid"));
                                    JSONObject logoJson = tempJson.getJSONObject("logo");
                                    tenant.logo = ActivityUtil.getDataFromJson(logoJson, "media_id");
                                    tenant.defaultLogo = ActivityUtil.getDataFromJson(logoJson, "default");
                                    tenantlists.add(tenant);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The cache under "company_list" is read when nothing came from the
                        // server.
                        if (tenantlists.isEmpty()) {//没有网络时读取缓存的数据
                            try {
                                // From the cache, the first company marked main is added and the
                                // rest are skipped. otherCompanyNum is still the cache size minus
                                // one.
                                List<Tenantlist> readTenant =(List<Tenantlist>) ObjectToFile.readObject(getActivity(), "company_list", "");
                                if(readTenant!=null && !readTenant.isEmpty()){
                                    otherCompanyNum = readTenant.size() - 1;
                                    for (int i = 0; i < readTenant.size(); i++) {
                                        Tenantlist tlmp = readTenant.get(i);
                                        tlmp.type = 0;
                                        // type is set to 0 for every cached entry checked, up to
                                        // the main one.
                                        if(tlmp.isMainCompany){
                                            tenantlists.add(tlmp);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        //通讯录               通讯录常用联系人
                        Tenantlist tenant = new Tenantlist();
                        // The type-2 row is inserted at index 0 after the companies, so the
                        // companies start at index 1, which the all_people and my_attention clicks
                        // rely on.
                        tenant.type = 2;
                        tenantlists.add(0, tenant);
                        // Frequent contacts appear only when the config enables them and the list
                        // is not empty.
                        if (WeaverApplication.config != null && WeaverApplication.config.enable_comm_contacts) {
                            List<Tenantlist> tempRecent = HrmUtil.getInstance().getRecentHrmData(isSelectedMode);
                            if (!tempRecent.isEmpty()) {
                                //横线
                                tenant = new Tenantlist();
                                tenant.type = 3;
                                tenantlists.add(tenant);

                                // Taken before adding the frequent contacts, so it points at the
                                // first of them. One company gives [type 2, company, type 3] and a
                                // value of 3.
                                firstRecentPosition = tenantlists.size();
                                tenantlists.addAll(tempRecent);
                            }
                        }
                        return tenantlists;
            }
        },new Callback<List<Tenantlist>>() {
            @Override
            public void onCallback(List<Tenantlist> result) {
                // The callback swaps in the new list and builds a new adapter over it.
                isLoading = false;
                tenantlists = result;
                initRecyclerView();
                hideLoading();
            }
        },new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // On failure the old list and adapter stay.
                isLoading = false;
                hideLoading();
            }
        });
    }

    /**
     * From API 23 on, asks for a missing permission with MY_REQUEST_CODE and returns false until
     * it is granted. Earlier versions always return true. An exception also gives false.
     */
    private boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int storagePermission = ActivityCompat.checkSelfPermission(getActivity(), permission);
                if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult under MY_REQUEST_CODE.
                    requestPermissions(new String[]{permission}, MY_REQUEST_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Handles clicks on the views wired to this fragment, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        // The group list opens for a result only in selection mode. A RESULT_OK for code 112
        // finishes the host, as handled in onActivityResult.
        if (v.getId() == R.id.my_group || v.getId() == R.id.tv_select_group) {
            //创建回调的构造activity
            Intent intent = new Intent(getActivity(), MyConversationListActivity.class);
            // The selection settings are passed on so the group list can select under the same
            // limits.
            if (isSelectedMode) {
                intent.putExtra("maxSelect", maxSelect);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("isSelectedMode", true);
                intent.putExtra("menu", menu);
                startActivityForResult(intent, 112);
            } else {
                intent.putExtra("menu", menu);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.all_people) {
            //所有同事
            try {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactsAllPersonActivity.class);
                intent.putExtra("menu", menu);
                intent.putExtra("server", server);
                // Index 1 is the first company row, because index 0 is always the type-2 row.
                // Without a company, index 1 may be the divider or a contact row, or out of range,
                // which the catch absorbs.
                intent.putExtra("corpid", tenantlists.get(1).corpId);
                intent.putExtra("isOrganization", false);
                intent.putExtra("companyName", LanguageUtil.getText(activity, "my_colleague"));//我的同事
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("totalNum", totalNum);
                intent.putExtra("maxSelect", maxSelect);
                Log.e("number222", maxSelect + "");
                // Started through the activity, so the result for 10086 goes to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 10086);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.my_attention) {
            try {//我的关注
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactsAllPersonActivity.class);
                intent.putExtra("menu", menu);
                intent.putExtra("server", server);
                intent.putExtra("corpid", tenantlists.get(1).corpId);
                intent.putExtra("isOrganization", false);
                intent.putExtra("companyName", LanguageUtil.getText(activity, "my_focus"));//我的关注
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("maxSelect", maxSelect);
                Log.e("number223", maxSelect + "");
                intent.putExtra("isMyAttention", true);
                intent.putExtra("totalNum", totalNum);
                getActivity().startActivityForResult(intent, 10086);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.serach_cancel) {
            cancleSearch();
        } else if (v.getId() == R.id.yuyin_btn) {
            // Hides the keyboard and shows the voice panel. The helper is built once and then
            // reused.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
                voice_search_layout.setVisibility(View.VISIBLE);
                // The helper gets the search field, so recognised speech is written into it.
                if (voiceSearchHelper == null) {
                    voiceSearchHelper = new VoiceSearchHelper(getActivity(), voice_search_layout, condition_text, voice_animation_img);
                }
                voiceSearchHelper.showIatInvisble();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.search_image) {
            searchData();
        }
    }

    /**
     * Voice panel and its animation image, looked up in onCreateView.
     */
    private View voice_search_layout;
    private ImageView voice_animation_img;

    /**
     * Leaves search mode and undoes showSearch. It then syncs the list's check marks with
     * HrmManager, since picks made in the search results change the shared selection. Finally it
     * clears the field.
     */
    private void cancleSearch() {
        if (isSelectedMode) {
            Activity activity = getActivity();
            if (activity instanceof SelectHrmActivity) {
                ((SelectHrmActivity) activity).head_layout.setVisibility(View.VISIBLE);
            }
        }
        // The main content comes back and the search views are hidden.
        content_layout.setVisibility(View.VISIBLE);
        empty_result_layout.setVisibility(View.GONE);
        search_recyclerview.setVisibility(View.GONE);
        rl_search.setVisibility(View.GONE);
        serach_cancel.setVisibility(View.GONE);
        // Without a menu the header keeps its current background colour but is still shown.
        if (menu != null) {
            head_layout.setBackgroundColor(menu.top_bgcolor);
        }
        head_layout.setVisibility(View.VISIBLE);
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            if (menu != null) {
                ((BaseActivity) activity).setStatusBarColorBg(menu.top_bgcolor);
            } else {
                ((BaseActivity) activity).setStatusBarColorBg(TopMenuManager.getManager().getBackGroundColor());
            }
        }
        // Same check-mark sync as in onResume, so the main list matches selections made while
        // searching.
        if (tenantlists != null && contactsRecyclerAdapter != null) {
            Map<String, Node> selectMap = HrmManager.getManager().getData();
            for (int i = 0; i < tenantlists.size(); i++) {
                Tenantlist tenantlist = tenantlists.get(i);
                if (tenantlist.personNode != null) {
                    if (selectMap.containsKey(tenantlist.personNode.id)) {
                        tenantlist.personNode.isChecked = true;
                        contactsRecyclerAdapter.notifyItemChanged(i);
                    } else if (tenantlist.personNode.isChecked) {
                        tenantlist.personNode.isChecked = false;
                        contactsRecyclerAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        try {
            // Hiding the keyboard is wrapped in its own try, so a failure there does not stop the
            // field from being cleared.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (condition_text != null) {
            // Clearing the text also runs afterTextChanged, which empties the search results.
            condition_text.setText("");
            delete_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * REQUESTCODE_SCAN goes through AvoidOnResult. REQUESTCODE_CREATEGROUP is handled in
     * onActivityResult below.
     */
    private final int REQUESTCODE_SCAN = 2222;
    private final int REQUESTCODE_CREATEGROUP = 10086;

    /**
     * Handles results of activities started by this fragment itself. Activities started through
     * getActivity() report to the activity instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 112 comes from the group list in selection mode. Success there finishes this
        // screen's host with RESULT_OK too.
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            // 转发时放回的activity
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (requestCode == REQUESTCODE_CREATEGROUP) {
            //创建讨论组
            if (resultCode == Activity.RESULT_OK) {
                // Any RESULT_OK from the picker creates the group. Other results are ignored.
                MessageUtils.createDiscussionOrPluginActivity(activity, server);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission is passed on, and MY_REQUEST_CODE is given as the expected
        // code. The callback registers for contact changes and opens the phone contacts screen.
        // Code 102, asked by the contacts share item, opens the share screen.
        if (permissions != null && permissions.length != 0) {
            WeaverUtil.requestPermissionsResult(permissions[0], getContext(), requestCode, MY_REQUEST_CODE, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult() {
                    GetSysContactHelper.registerDataChange(WeaverApplication.application);
                    PhoneContactsActivity.enter(getContext(), menu);
                }
            });
            WeaverUtil.requestPermissionsResult(permissions[0], getContext(), requestCode, 102, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult() {
                    Intent intentPhoneContacts = new Intent(getActivity(), SystemPhoneActivity.class);
                    intentPhoneContacts.putExtra("title",LanguageUtil.getText(activity,"tel_to"));
                    startActivity(intentPhoneContacts);
                }
            });
        }
    }

    /**
     * Updates the bottom bar for number selected people. Single mode skips it, since it has no
     * counter.
     */
    @Override
    public void changed(int number) {
        try {
            // Single mode leaves the texts from before untouched.
            if (isSingleMode) {
                return;
            }
            // Negative counts are shown as 0.
            if (number < 0) {
                number = 0;
            }
            // Zero always shows the unselected background.
            if (number > 0) {
                boolean is = false;
                Map<String, Node> selectMap = HrmManager.getManager().getData();
                // When the count is no larger than the selection map, the button becomes active
                // only if some selected person is not locked with forbidCancle. Map {locked A,
                // picked B} and number 2 give active; {locked A} and number 1 give inactive. A
                // count above the map size is always active.
                if (number <= selectMap.size()) {
                    Iterator<String> node = selectMap.keySet().iterator();
                    while (node.hasNext()) {
                        Node n = selectMap.get(node.next());
                        if (!n.forbidCancle) {
                            is = true;
                            break;
                        }
                    }
                } else {
                    is = true;
                }

                if (is) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            if (left_text != null) {
                left_text.setText(LanguageUtil.getText(getActivity(), "has_selected") + number + " " + LanguageUtil.getText(getActivity(), "person"));//已选中
            }
            if (right_text != null) {
                // Shows the count against the limit, for example "sure(3/500)".
                right_text.setText(LanguageUtil.getText(getActivity(), "sure") + "(" + number + "/" + maxSelect + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the fragment is built: Constants.group_limit parsed as an int, or 500 when it
     * cannot be parsed. A usable totalNum replaces it.
     */
    private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);

    /**
     * Defines the right swipe items for the main and search lists.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // 人员条目
            if (viewType == 1) {
                // Only view type 1 (person rows) gets swipe items. Every other row type has none.
                // Both items share these sizes.
                int width = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
                int height = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);

                // 在Item右侧添加一个菜单。

                SwipeMenuItem sendMessageItem = new SwipeMenuItem(activity)
                        .setBackgroundColor(getResources().getColor(R.color.gray5))
                        .setImage(R.drawable.work_center_list_send_weixin)
                        .setImagePadding(padding)
                        .setWidth(width)
                        .setHeight(height);
                // Added first, so its menuBridge position is 0 (send message) in both click
                // listeners.
                rightMenu.addMenuItem(sendMessageItem);// 添加菜单到右侧。

                SwipeMenuItem discussionItem = new SwipeMenuItem(activity)
                        .setBackgroundColor(getResources().getColor(R.color.gray5))
                        .setImage(R.drawable.create_discussion)
                        .setImagePadding(padding)
                        .setWidth(width)
                        .setHeight(height);
                // Added second, so its position is 1 (discussion group). Adding items before these
                // would change which action each position runs.
                rightMenu.addMenuItem(discussionItem);// 添加菜单到右侧。
            }
        }
    };
}
