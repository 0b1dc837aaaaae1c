/*
 * Shows a searchable list of people, sorted and indexed by the first letter of their pinyin, that
 * can also act as a multi-pick or single-pick selector. It can show all users, one user's
 * subordinates or the current user's followed list. onCreate reads the launch extras, wires up the
 * list and the search box, and calls loadData. loadData fetches nodes on a background task, from
 * local user data or from the server, then requestMemberDatas or requestMemberDatasForMyAttention
 * turns them into the shared letterDatas list that AddressAdapter draws row by row. Selection
 * lives in the HrmManager singleton: row taps add or remove nodes there and call changed to
 * refresh the bottom counter. SearchTextWatch filters letterDatas in place, keeping the full list
 * in copyletterDatas until the query is cleared.
 */
package weaver.fw.com;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ChineseToPinyinHelper;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.RoundText;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class ContactsAllPersonActivity extends BaseActivity implements AddressSelectedChangeListener {
    /**
     * Swipe menus are attached to this list only outside selection mode, and only when the config
     * enables messaging.
     */
    private SwipeMenuRecyclerView mRecyclerView;
    private AddressAdapter addressAdapter;
    private PopupWindow menPop;
    /**
     * Base user id of the person whose subordinates are listed. It is added to the subordinate
     * request as the userid parameter only when it is not empty.
     */
    private String subordinateUserid;
    private String companyName;
    /**
     * Distinct first letters of letterDatas, in list order. It is rebuilt after every load and
     * every search change and handed to the letter index bar by initLetterview.
     */
    private String[] array;
    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to null each
     * time the screen is created.
     */
    public static ArrayList<Node> selectedDatas;
    private boolean isSelectedMode = false;
    private boolean isSingleMode = false;
    /**
     * The default comes from Constants.group_limit, or 500 when that is not a number, but onCreate
     * always replaces it with the maxSelect extra (default 500).
     */
    private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);
    private View progress_layout;
    private LetterIndexView letter_index_view;
    private List<Node> firstOrgDatas = new ArrayList<Node>();
    /**
     * The list the adapter actually shows. The adapter indexes it directly by position, so every
     * change to it must be followed by a notify call.
     */
    private List<UserInfo> letterDatas = new ArrayList<UserInfo>();
    /**
     * Snapshot of the full list while a search filter is active. When it is empty, no filter is
     * applied and letterDatas already holds everything.
     */
    private List<UserInfo> copyletterDatas = new ArrayList<UserInfo>();
    private TextView left_text;
    private TextView right_text;
    private String corpid;
    private Boolean isOrganization;
    private ContactsAllPersonActivity activity;
    /**
     * Set only for the followed list. It hides the index bar and the per-row letter headers, and
     * changes the swipe menu sizing.
     */
    private boolean shouldHideShowLetter;
    /**
     * Together with isMyAttention, this picks the data source and URL used in loadData.
     */
    public boolean isMySubordinate;
    public boolean isMyAttention;
    private Menu menu;
    private EditText condition_text;
    private ImageView delete_btn;
    /**
     * Handle to the running load task, kept so that onDestroy can cancel it.
     */
    private AsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the static selection list so nothing from a previous instance carries over.
        super.onCreate(savedInstanceState);
        selectedDatas = null;
        setContentView(R.layout.contacts_all_person_layout);
        activity = this;
        Intent intent = getIntent();
        subordinateUserid = intent.getStringExtra("subordinateUserid");
        menu = ((Menu) (intent.getSerializableExtra("menu")));
        companyName = intent.getStringExtra("companyName");
        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);
        ((TextView) findViewById(R.id.tv_title)).setText(companyName);
        // The second title and the server address come straight from the launch intent; server is
        // later used to build API and avatar URLs.
        setSecondTitle(intent.getStringExtra("secondTitle"), R.id.second_title);
        server = intent.getStringExtra("server");
        corpid = intent.getStringExtra("corpid");
        // This overrides the field default, so the limit shown in the counter and enforced on taps
        // is always the caller's value, or 500 when none is given.
        maxSelect = intent.getIntExtra("maxSelect", 500);
        // The bottom counter bar exists only in selection mode; initAddresBottom looks up
        // left_text and right_text, which changed() writes to later.
        if (isSelectedMode) {
            findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
            initAddresBottom();
        }
        isOrganization = intent.getBooleanExtra("isOrganization", false);
        isMySubordinate = intent.getBooleanExtra("isMySubordinate", false);
        isMyAttention = intent.getBooleanExtra("isMyAttention", false);
        // Followed-list rows all get "#" as their first letter, so the letter index and headers
        // carry no information and are hidden.
        if (isMyAttention) {
            shouldHideShowLetter = true;
        }

        mRecyclerView = ((SwipeMenuRecyclerView) (findViewById(R.id.recycler_fragment)));
        // The watermark is drawn only when both the app config and its watermark data are present.
        if ((WeaverApplication.config != null)&&(WeaverApplication.config.watermarkData != null)) {
            mRecyclerView.isWaterShowBottom(true);
            mRecyclerView.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_contact_list);
        }
        // After the linear layout manager is set, change animations are turned off, so that
        // notifyItemChanged on a toggled check mark redraws the row in place instead of
        // cross-fading it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) (mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // Swipe actions (chat and create group) are offered only when not picking people and when
        // the server config enables messaging.
        if ((!isSelectedMode)&&(WeaverApplication.application.configInfo!=null)&&(WeaverApplication.application.configInfo.enable_msg)){
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
            mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                                                            @Override
                                                            public void onItemClick(SwipeMenuBridge menuBridge) {
                                                                try {
                                                                // Both swipe actions first require the chat
                                                                // permission flag; without it a toast is shown and
                                                                // the menu stays open.
                                                                if (!Constants.create_chat){
                                                                    Toast.makeText(activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT ).show();
                                                                    return;
                                                                }
                                                                int adapterPosition = menuBridge.getAdapterPosition();
                                                                // The adapter position indexes the live letterDatas
                                                                // list, so during a search it refers to the row as
                                                                // currently filtered.
                                                                final UserInfo user = (UserInfo) addressAdapter.getDatas().get(adapterPosition);
                                                                // Menu position 0 is the chat item and 1 is the
                                                                // create-group item, matching the order in which
                                                                // swipeMenuCreator adds them.
                                                                switch (menuBridge.getPosition()) {
                                                                    case 0:
                                                                        // Without a main account id, a chat opens with the
                                                                        // user's own base id, and the user is recorded as
                                                                        // recent on a background task whose callbacks do
                                                                        // nothing. With a main account id, the chat opens
                                                                        // with the main account instead.
                                                                        if (StringUtil.isEmpty(user.main_base_user_id)) {
                                                                            ActivityUtil.openMessage(ContactsAllPersonActivity.this, user.getBaseUserId(), user.getUsername(), null);
                                                                            EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                                                                                        @Override
                                                                                        public Boolean call()
                                                                                        {
                                                                                            PersonNode personNode = new PersonNode();
                                                                                            personNode.id = user.getBaseUserId();
                                                                                            HrmUtil.getInstance().insertIntoRecent(personNode);
                                                                                            return true;
                                                                                        }
                                                                                    }, new Callback<Boolean>(){
                                                                                        @Override
                                                                                        public void onCallback(Boolean value)
                                                                                        {

                                                                                        }
                                                                                    }, new Callback<Exception>(){
                                                                                        @Override
                                                                                        public void onCallback(Exception value)
                                                                                        {

                                                                                        }
                                                                                    });
                                                                        } else {
                                                                            ActivityUtil.openMessage(ContactsAllPersonActivity.this, user.main_base_user_id, user.main_base_user_name, null);
                                                                        }
                                                                        break;
                                                                    case 1:
                                                                        if (!Constants.create_group){
                                                                            Toast.makeText(activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT ).show();
                                                                            return;
                                                                        }
                                                                        // The selection is cleared and then seeded with the
                                                                        // swiped user, marked forbidCancle so they can't be
                                                                        // removed, plus the current user. SelectHrmActivity
                                                                        // can then build the group from HrmManager.
                                                                        HrmManager.getManager().clear();
                                                                        PersonNode currentUserNode = new PersonNode();
                                                                        currentUserNode.id = user.getBaseUserId();
                                                                        currentUserNode.userId = user.getBaseUserId();
                                                                        currentUserNode.baseUserName = user.getUsername();
                                                                        currentUserNode.userName = user.getUsername();
                                                                        currentUserNode.media_id = user.getImg();
                                                                        currentUserNode.show_color = user.getShow_color();
                                                                        currentUserNode.show_name = user.getShow_name();
                                                                        currentUserNode.tenantId = user.getTenantId();
                                                                        currentUserNode.name = currentUserNode.userName;
                                                                        currentUserNode.forbidCancle = true;
                                                                        // When a main account exists, its id and name
                                                                        // replace the user's own, so HrmManager holds the
                                                                        // main account under its id.
                                                                        if (StringUtil.isNotEmpty(user.main_base_user_id)){
                                                                            currentUserNode.id = user.main_base_user_id;
                                                                            currentUserNode.name = user.main_base_user_name;
                                                                        }
                                                                        HrmManager.getManager().add(currentUserNode.id, currentUserNode);
                                                                        MessageUtils.addCurrentUser2HrmManager();
                                                                        Intent intent = new Intent(ContactsAllPersonActivity.this, SelectHrmActivity.class);
                                                                        intent.putExtra("selectedType", "1");
                                                                        intent.putExtra("server", server);
                                                                        intent.putExtra("title", LanguageUtil.getText(ContactsAllPersonActivity.this, "create_discussion_group"));
                                                                        // The result returns through onActivityResult. This
                                                                        // branch runs only outside selection mode, so a
                                                                        // RESULT_OK there leads to
                                                                        // createDiscussionOrPluginActivity.
                                                                        startActivityForResult(intent, 10086);
                                                                        break;
                                                                }
                                                                // Reached only after a menu action ran; the early
                                                                // returns for missing permissions leave the menu
                                                                // open.
                                                                menuBridge.closeMenu();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
            );
        }
        // Vertical divider drawn with the divider_love drawable; the last argument passes 50dp,
        // converted to pixels for this screen.
        RecycleViewDivider divider = new RecycleViewDivider(ContactsAllPersonActivity.this, LinearLayoutManager.VERTICAL, R.drawable.divider_love, ActivityUtil.dip2px(this, 50));
        mRecyclerView.addItemDecoration(divider);
        // This field is looked up again by initLetterview once data arrives; here it is only
        // hidden for the followed list.
        letter_index_view = (com.talrilia.imkit.widget.LetterIndexView) findViewById(R.id.letter_index_view);
        if (shouldHideShowLetter) {
            letter_index_view.setVisibility(View.GONE);
        }
        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(this, "search"));
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        // One watcher handles both filtering and the clear button; it filters only after a load
        // has filled letterDatas.
        SearchTextWatch searchTextWatch = new SearchTextWatch();
        condition_text.addTextChangedListener(searchTextWatch);
        // First load; false means this is not a reload after a follow change, so no search text is
        // re-applied.
        loadData(server, corpid, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load task is cancelled so its callbacks do not run after the screen is gone; the
        // finally block drops the reference even if cancel throws.
        try {
            if (asyncTask != null)
                asyncTask.cancel(true);
        } finally {
            asyncTask = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 10086 comes from the create-group swipe action or from a subordinate drill-down
        // row.
        if (requestCode == 10086) {
            // In selection mode, RESULT_OK means the child screen already confirmed the selection.
            // This screen finishes with RESULT_OK too, so a chain of drill-down screens closes
            // level by level.
            if (isSelectedMode) {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    // The child screen was left without confirming: the counter is refreshed from
                    // HrmManager, because the child may have changed the shared selection.
                    HrmManager hrmManager = HrmManager.getManager();
                    changed(HrmManager.getManager().getSelectCount());
                    // Check marks are re-synced only when HrmManager reports a change, and the
                    // flag is reset afterwards so the next return does not repeat the work.
                    if (hrmManager.isDataChanged()) {
                        if ((letterDatas != null) && (addressAdapter != null)) {
                            // Despite its name, this map holds HrmManager's current selection.
                            // Each row whose base user id is a key becomes checked and every other
                            // row unchecked, and only rows whose state flips are notified.
                            Map<String, Node> unSelectUserKeyList = HrmManager.getManager().getData();
                            for (int i = 0; i < letterDatas.size(); i++) {
                                UserInfo userInfo = letterDatas.get(i);
                                if (unSelectUserKeyList.containsKey(userInfo.getBaseUserId())) {
                                    if (!userInfo.isChecked()) {
                                        userInfo.setChecked(true);
                                        addressAdapter.notifyItemChanged(i);
                                    }
                                } else {
                                    if (userInfo.isChecked()) {
                                        userInfo.setChecked(false);
                                        addressAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                        hrmManager.setIsDataChanged(false);
                    }
                }
            } else {
                // Outside selection mode, a confirmed group pick from SelectHrmActivity goes on to
                // create the discussion.
                if (resultCode == RESULT_OK)
                    MessageUtils.createDiscussionOrPluginActivity(activity, server);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                boolean isAttentionChanged = data.getBooleanExtra("isAttentionChanged", false);
                if (isAttentionChanged) {
                    // Both lists are emptied before reloading. requestMemberDatas appends rather
                    // than replaces, and the reload's callback re-takes the search snapshot only
                    // when copyletterDatas is empty.
                    letterDatas.clear();
                    if (addressAdapter != null) {
                        addressAdapter.notifyDataSetChanged();
                    }
                    copyletterDatas.clear();
                    // true makes the load callback re-apply any search text after the new list
                    // arrives.
                    loadData(server, corpid, true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns followed-list nodes into rows without sorting, since every row gets "#" as its pinyin
     * and first letter. It appends to letterDatas, so callers must clear that list first on a
     * reload.
     */
    private void requestMemberDatasForMyAttention(List<Node> values)
    {
        for (Node node : values)
        {
            PersonNode personNode = (PersonNode)node;
            String m = personNode.name;
            // The row id prefers userId, then baseUserId, then id. For example, with userId and
            // baseUserId empty and id "7", the row's base user id is "7".
            String value = StringUtil.isNotEmpty(personNode.userId)?personNode.userId:StringUtil.isNotEmpty(personNode.baseUserId)?personNode.baseUserId:personNode.id;
            UserInfo userInfo = new UserInfo();
            userInfo.setUsername(m);
            userInfo.setPinyin("#");
            userInfo.setFirstLetter("#");
            userInfo.setChecked(personNode.isChecked);
            userInfo.setBaseUserId(value);
            userInfo.setImg(personNode.media_id);
            userInfo.setShow_name(personNode.show_name);
            userInfo.setShow_color(personNode.show_color);
            userInfo.setTenantId(personNode.tenantId);
            userInfo.setPhoneNumber(personNode.telephone);
            userInfo.setEmail(personNode.email);
            userInfo.setStatus(personNode.position);
            userInfo.setSimplePinYin(personNode.simplePinYinName);
            userInfo.forbidCancle = personNode.forbidCancle;
            userInfo.realyShowName = personNode.realyShowName;
            userInfo.main_base_user_id = personNode.main_base_user_id;
            userInfo.main_base_user_name = personNode.main_base_user_name;
            letterDatas.add(userInfo);
        }
        // Every row's letter is "#", so a non-empty load gives array = ["#"].
        List<String> list = new ArrayList<String>();
        for (UserInfo userInfo : letterDatas)
        {
            String firstleter = userInfo.getFirstLetter();
            if (!list.contains(firstleter))
            {
                list.add(firstleter);
            }
        }
        array = list.toArray(new String[list.size()]);
    }

    /**
     * Builds rows from pinyin: each name is converted to upper-case pinyin, and its first
     * character becomes the section letter when it is A–Z, otherwise "#". For example, a name
     * whose pinyin starts with "W" goes under "W", and one whose pinyin starts with a digit goes
     * under "#". The node's id becomes the row's base user id.
     */
    private void requestMemberDatas(List<Node> values) {
        for (Node node : values) {
            PersonNode personNode = (PersonNode) node;
            String m = personNode.name;
            String value = personNode.id;
            UserInfo userInfo = new UserInfo();
            userInfo.setUsername(m);
            String pinyin = ChineseToPinyinHelper.getInstance().getPinyin(m).toUpperCase();
            userInfo.setPinyin(pinyin);
            String firstLetter = pinyin.substring(0, 1);
            if (firstLetter.matches("[A-Z]")) {
                userInfo.setFirstLetter(firstLetter);
            } else {
                userInfo.setFirstLetter("#");
            }
            userInfo.setChecked(personNode.isChecked);
            userInfo.setBaseUserId(value);
            userInfo.setImg(personNode.media_id);
            userInfo.setShow_name(personNode.show_name);
            userInfo.setShow_color(personNode.show_color);
            userInfo.setTenantId(personNode.tenantId);
            userInfo.setPhoneNumber(personNode.telephone);
            userInfo.setEmail(personNode.email);
            userInfo.setStatus(personNode.position);
            userInfo.setSimplePinYin(personNode.simplePinYinName);
            // nextcount feeds the subordinate badge in bindView, and userId is what a drill-down
            // passes on as subordinateUserid.
            userInfo.nextcount = personNode.nextcount;
            userInfo.userId = personNode.userId;
            userInfo.forbidCancle = personNode.forbidCancle;
            userInfo.realyShowName = personNode.realyShowName;
            userInfo.main_base_user_id = personNode.main_base_user_id;
            userInfo.main_base_user_name = personNode.main_base_user_name;
            letterDatas.add(userInfo);
        }
        // Rows with "#" go last and the others are ordered by letter. For example, rows with first
        // letters W, #, A end up as A, W, #. Collections.sort is stable, so rows keep their
        // incoming order within a letter, and each section stays contiguous as bindView and
        // getPositionForSection require.
        Collections.sort(letterDatas, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1,
                               UserInfo o2) {
                if (o1.getFirstLetter().contains("#")) {
                    return o2.getFirstLetter().contains("#") ? 0 : 1;
                } else if (o2.getFirstLetter().contains("#")) {
                    return -1;
                } else {
                    return o1.getFirstLetter().compareTo(o2.getFirstLetter());
                }
            }
        });
        // Collects letters in first-seen order, which after the sort is alphabetical with "#"
        // last; for the example above, array = [A, W, #].
        List<String> list = new ArrayList<String>();
        for (UserInfo userInfo : letterDatas) {
            String firstleter = userInfo.getFirstLetter();
            if (!list.contains(firstleter)) {
                list.add(firstleter);
            }
        }
        array = list.toArray(new String[list.size()]);
    }

    /**
     * Wires up the confirm button and fills in the counter once. It is called only in selection
     * mode, before any data is loaded.
     */
    private void initAddresBottom() {
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button does nothing unless HrmManager holds at least one selected node or
                // selected parent node.
                if (!HrmManager.getManager().getData().isEmpty() || !HrmManager.getManager().getSelectedParentNode().isEmpty()) {
                    // The confirm is ignored when every selected node is forbidCancle and the
                    // count does not exceed the map size, meaning only the fixed pre-seeded people
                    // are chosen. For example, two seeded people give a count of 2, which is not
                    // above a map size of 2, so the click returns.
                    boolean hasCancelableNode = false;
                    Map<String, Node> selectedValues = HrmManager.getManager().getData();
                    Iterator<String> iterator = selectedValues.keySet().iterator();
                    while (iterator.hasNext()) {
                        Node node = selectedValues.get(iterator.next());
                        if (!node.forbidCancle) {
                            hasCancelableNode = true;
                            break;
                        }
                    }
                    if ((!hasCancelableNode) && (HrmManager.getManager().getSelectCount() <= selectedValues.size())) {
                        return;
                    }
                    // Any exception from the checks or from finishing is only printed, and the
                    // screen stays open.
                    try {
                        // The limit compares the select count with maxSelect, so exactly
                        // maxSelect entries still pass.
                        if (HrmManager.getManager().getSelectCount() > maxSelect) {
                            Toast.makeText(ContactsAllPersonActivity.this, LanguageUtil.getText(ContactsAllPersonActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The result intent carries no data; the chosen people remain in
                        // HrmManager.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Draws the counter for whatever HrmManager already holds when the screen opens.
        changed(HrmManager.getManager().getSelectCount());

    }

    /**
     * Callback from AddressSelectedChangeListener, called by row taps and by onActivityResult. It
     * restyles the confirm button and rewrites both labels from the given count. Single-pick mode
     * skips it entirely, because a tap confirms at once.
     */
    @Override
    public void changed(int num) {
        try {
            if (isSingleMode)
                return;
            // A negative count is shown as 0.
            if (num < 0)
                num = 0;
            if (num > 0) {
                boolean hasCancelableNode = false;
                Map<String, Node> selectedValues = HrmManager.getManager().getData();
                // The button looks active when the count is above the map size, or when some
                // selected node is not forbidCancle. This matches the test in the confirm click
                // handler. For example, a count of 3 with a map of 2 gives an active button.
                if (num > selectedValues.size()) {
                    hasCancelableNode = true;
                } else {
                    Iterator<String> iterator = selectedValues.keySet().iterator();
                    while (iterator.hasNext()) {
                        Node node = selectedValues.get(iterator.next());
                        if (!node.forbidCancle) {
                            hasCancelableNode = true;
                            break;
                        }
                    }
                }
                if (hasCancelableNode) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            // The labels read, for example, "has_selected" text + 3 + " person" and "sure(3/500)"
            // with maxSelect 500; both texts come from LanguageUtil.
            if (left_text != null)
                left_text.setText(LanguageUtil.getText(this, "has_selected") + num + " " + LanguageUtil.getText(this, "person"));
            if (right_text != null)
                right_text.setText(LanguageUtil.getText(this, "sure") + "(" + num + "/" + maxSelect + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter over the activity's letterDatas list. It does not keep its own copy, so the outer
     * class's filtering and notify calls drive what it shows. As a SectionIndexer, a section is
     * the character code of a row's first letter.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SectionIndexer {
        private LayoutInflater mLayoutInflater;
        private OnScrollToListener onScrollToListener;
        private Context context;
        private String server;
        public String companyName;
        public String access_token;
        private String key;
        private AddressSelectedChangeListener addressSelectedChangeListener;
        public boolean isSelectedMode;
        private boolean isSingleMode;

        /**
         * Stores the mode flags and the change listener, which is the activity itself, and reads
         * the current access token from OkHttpHelper.
         */
        public AddressAdapter(Context context, String server, String companyName, boolean isSelectedMode, boolean isSingleMode, AddressSelectedChangeListener addressSelectedChangeListener) {

            this.context = context;
            this.server = server;
            this.companyName = companyName;
            access_token = OkHttpHelper.getInstance(context).getAccess_token();
            this.isSelectedMode = isSelectedMode;
            this.isSingleMode = isSingleMode;
            this.addressSelectedChangeListener = addressSelectedChangeListener;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Returns 1 for the first row of each letter section and 0 otherwise. onCreateViewHolder
         * inflates the same layout for both types.
         */
        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                return 1;
            }
            return 0;
        }

        /**
         * The search key set by SearchTextWatch; null or empty switches bindView back to plain
         * names.
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * No section objects are provided; the letter bar works through getPositionForSection
         * instead.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        /**
         * The section is the char value of the row's first letter, for example 'A' → 65 and '#' →
         * 35.
         */
        @Override
        public int getSectionForPosition(int position) {
            return letterDatas.get(position).getFirstLetter().charAt(0);
        }

        /**
         * Linear scan for the first row with that letter; returns -1 when no row has it. It relies
         * on rows being grouped by letter.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < letterDatas.size(); i++) {
                if (letterDatas.get(i).getFirstLetter().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // viewType is not used; every row uses all_people_item.
            return new Holder(mLayoutInflater.inflate(R.layout.all_people_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binds by position into the live letterDatas list.
            if (holder instanceof Holder)
                ((Holder) holder).bindView(letterDatas.get(position), position);
        }

        @Override
        public int getItemCount() {
            return letterDatas.size();
        }

        /**
         * Caches the row's views. The click target set here is the adapter's empty onClick, and
         * bindView replaces it on every bind.
         */
        class Holder extends RecyclerView.ViewHolder {
            TextView node_name_view;
            TextView positon;
            ImageView arrow_img;
            ImageView headImage;
            ImageView checkBox;
            View person_head;
            ImageView ivHeader;
            com.talrilia.imkit.widget.RoundText roundText;
            TextView show_letter;
            View sub_num_layout;
            TextView sub_num;
            View itemView;

            public Holder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                node_name_view = (TextView) itemView.findViewById(R.id.node_name_view);
                positon = (TextView) itemView.findViewById(R.id.positon);
                arrow_img = (ImageView) itemView.findViewById(R.id.arrow_img);
                headImage = (ImageView) itemView.findViewById(R.id.image);
                checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
                person_head = itemView.findViewById(R.id.person_head);
                ivHeader = (ImageView) itemView.findViewById(R.id.ivHeader);
                roundText = (com.talrilia.imkit.widget.RoundText) itemView.findViewById(R.id.head_text);
                show_letter = (TextView) itemView.findViewById(R.id.show_letter);
                sub_num_layout = itemView.findViewById(R.id.sub_num_layout);
                sub_num = (TextView) itemView.findViewById(R.id.sub_num);
                itemView.setOnClickListener(AddressAdapter.this);
            }

            /**
             * Fills one row: the letter header, the subordinate badge, the name with search
             * highlight, the check state, the avatar, and the click behaviour. Holders are
             * recycled, so every optional view is reset to a known state on each bind.
             */
            public void bindView(final UserInfo info, final int position) {
                // The header letter shows only on the first row of its section; for example, in A,
                // A, B the second A row has no header.
                final int section = getSectionForPosition(position);
                int startPosition = getPositionForSection(section);
                if (shouldHideShowLetter) {
                    show_letter.setVisibility(View.GONE);
                } else if (position == startPosition) {
                    show_letter.setVisibility(View.VISIBLE);
                    show_letter.setText(info.getFirstLetter());
                } else {
                    show_letter.setVisibility(View.GONE);
                }
                // A positive subordinate count shows a badge. Tapping it opens another instance of
                // this screen for that user's subordinates, using request 10086, so a confirm in
                // the child closes this screen too through onActivityResult.
                if (info.nextcount > 0) {
                    sub_num_layout.setVisibility(View.VISIBLE);
                    sub_num.setText(info.nextcount + "");
                    sub_num_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ContactsAllPersonActivity.class);
                            intent.putExtra("menu", menu);
                            intent.putExtra("server", server);
                            intent.putExtra("corpid", corpid);
                            intent.putExtra("subordinateUserid", info.userId);
                            intent.putExtra("isMySubordinate", true);
                            intent.putExtra("isOrganization", false);
                            // The child's title is the person's name followed by a fixed suffix.
                            // isSingleMode is not passed on, so the child always uses multi-pick.
                            intent.putExtra("companyName", info.getUsername() + "的下属");
                            intent.putExtra("maxSelect", maxSelect);
                            intent.putExtra("isSelectedMode", isSelectedMode);
                            startActivityForResult(intent, 10086);
                        }
                    });
                } else {
                    // The badge, its text and its listener are all cleared, so a recycled row does
                    // not keep another person's badge.
                    sub_num_layout.setVisibility(View.GONE);
                    sub_num.setText("");
                    sub_num_layout.setOnClickListener(null);
                }


                // In selection mode, loadData may swap a row to its main account's name;
                // realyShowName then holds the person's own name, which is shown instead.
                String node_name = info.getUsername();
                if ((isSelectedMode)&&(StringUtil.isNotEmpty(info.realyShowName))){
                    node_name = info.realyShowName;
                }
                // Without a key the name is shown as is. With a key, the key is looked up in the
                // lower-cased simple pinyin; the name is left-lowercased only in this copy, not in
                // the stored data.
                if (StringUtil.isEmpty(key)) {
                    node_name_view.setText(node_name);
                } else {
                    String simplePinYin = info.getSimplePinYin();
                    simplePinYin = simplePinYin.toLowerCase();
                    if (simplePinYin.contains(key)) {
                        // Treats the simple pinyin as one initial per name character, so the key's
                        // start index in the pinyin is taken as the index of a name character. For
                        // example, with simple pinyin "zsf" and key "sf", firstIndex is 1 and
                        // indexes 1 and 2 are chosen.
                        char[] pings = key.toCharArray();
                        List<Integer> indexs = new ArrayList<>();
                        // Keys of one to four letters are located with the whole key. Keys of five
                        // or more letters add no index and fall through to highlighting the whole
                        // name.
                        if (pings.length == 1) {
                            indexs.add(simplePinYin.indexOf(key));
                        } else if (pings.length == 2) {
                            int firstIndex = simplePinYin.indexOf(key);
                            indexs.add(firstIndex);
                            indexs.add(firstIndex + 1);
                        } else if (pings.length == 3) {
                            int firstIndex = simplePinYin.indexOf(key);
                            indexs.add(firstIndex);
                            indexs.add(firstIndex + 1);
                            indexs.add(firstIndex + 2);
                        } else if (pings.length == 4) {
                            int firstIndex = simplePinYin.indexOf(key);
                            indexs.add(firstIndex);
                            indexs.add(firstIndex + 1);
                            indexs.add(firstIndex + 2);
                            indexs.add(firstIndex + 3);
                        }
                        // Each chosen character is tagged by appending a marker string, each
                        // tagged copy is then swapped for a blue font span, and leftover markers
                        // are removed. String.replace acts on every occurrence, so a repeated
                        // character is coloured wherever it appears in the name.
                        if (indexs.size() == 1) {
                            String change = node_name.substring(indexs.get(0), indexs.get(0) + 1);
                            String temp = node_name.replace(change, change + "@*^$@#%^&@");
                            String finialChange = "<font color=\"#0066ff\">" + change + "</font>";
                            String finishTemp = temp.replace(change + "@*^$@#%^&@", finialChange).replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(finishTemp));
                        } else if (indexs.size() == 2) {
                            String change = node_name.substring(indexs.get(0), indexs.get(0) + 1);
                            String change1 = node_name.substring(indexs.get(1), indexs.get(1) + 1);
                            String temp = node_name.replace(change, change + "@*^$@#%^&@").replace(change1, change1 + "@*^$@#%^&@");
                            String finialChange = "<font color=\"#0066ff\">" + change + "</font>";
                            String finialChange1 = "<font color=\"#0066ff\">" + change1 + "</font>";
                            String finishTemp = temp.replace(change + "@*^$@#%^&@", finialChange).replace(change1 + "@*^$@#%^&@", finialChange1).replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(finishTemp));
                        } else if (indexs.size() == 3) {
                            String change = node_name.substring(indexs.get(0), indexs.get(0) + 1);
                            String change1 = node_name.substring(indexs.get(1), indexs.get(1) + 1);
                            String change2 = node_name.substring(indexs.get(2));

                            String temp = node_name.replace(change, change + "@*^$@#%^&@").replace(change1, change1 + "@*^$@#%^&@").replace(change2, change2 + "@*^$@#%^&@");
                            String finialChange = "<font color=\"#0066ff\">" + change + "</font>";
                            String finialChange1 = "<font color=\"#0066ff\">" + change1 + "</font>";
                            String finialChange2 = "<font color=\"#0066ff\">" + change2 + "</font>";
                            String finishTemp = temp.replace(change + "@*^$@#%^&@", finialChange).replace(change1 + "@*^$@#%^&@", finialChange1).replace(change2 + "@*^$@#%^&@", finialChange2).replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(finishTemp));
                        } else {
                            // highlight the whole name
                            String finialChange = "<font color=\"#0066ff\">" + node_name + "</font>";
                            // Html.fromHtml turns the font tag into coloured text for the
                            // TextView.
                            node_name_view.setText(Html.fromHtml(finialChange));
                        }

                    } else {
                        // When the pinyin does not contain the key, the row matched on the name
                        // itself, and MessageUtils.matcherSearchTitle colours the match in the
                        // blue resource colour.
                        node_name_view.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), info.getUsername(), key));
                    }
                }
                // Outside selection mode the check image is hidden. Inside it, forbidCancle rows
                // always show checked on a grey background, and other rows get their background
                // cleared so recycled views lose the grey.
                if (isSelectedMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (info.isChecked()) {
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                    } else {
                        checkBox.setImageResource(R.drawable.chat_item_select_off);
                    }
                    if (info.forbidCancle){
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                        itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_bg_grey));
                    } else {
                        itemView.setBackground(null);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                // The position text is the status field, filled from the node's position.
                positon.setText(info.getStatus());
                person_head.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                // With a media id, the avatar is loaded as a circle from server +
                // "/api/media/get?media_id=" + id, with rc_default_portrait as the placeholder.
                // Otherwise a round text badge shows show_name on show_color.
                if (StringUtil.isNotEmpty(info.getImg())) {
                    roundText.setVisibility(View.GONE);
                    ivHeader.setVisibility(View.VISIBLE);
                    String headUrl = server + "/api/media/get?media_id=" + info.getImg();
                    GlideUtil.getInstance().loadCicle(context, ivHeader, headUrl, R.drawable.rc_default_portrait);
                } else {
                    roundText.setVisibility(View.VISIBLE);
                    ivHeader.setVisibility(View.GONE);
                    roundText.setText(info.getShow_name());
                    roundText.setBackgroundColor(info.getShow_color());
                }


                arrow_img.setVisibility(View.GONE);
                // A new listener is set on every bind, capturing this row's data and bound
                // position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectedMode) {
                            // Fixed rows can't be toggled. The limit is checked only when adding,
                            // so at the limit a checked row can still be unchecked. For example,
                            // with maxSelect 500 and 500 selected, tapping an unchecked row shows
                            // over_max and changes nothing.
                            if (info.forbidCancle){
                                return;
                            }
                            int checkCount = HrmManager.getManager().getSelectCount();
                            if ((!info.isChecked()) && checkCount >= maxSelect) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "over_max"));
                                return;
                            }
                            info.setChecked(!info.isChecked());
                            // The row flips first and is redrawn; HrmManager is updated next,
                            // keyed by base user id, so add and remove use the same key.
                            notifyItemChanged(position);
                            if (info.isChecked()) {
                                PersonNode currentUserNode = new PersonNode();
                                currentUserNode.id = info.getBaseUserId();
                                currentUserNode.userId = info.getBaseUserId();
                                currentUserNode.baseUserName = info.getUsername();
                                currentUserNode.userName = info.getUsername();
                                currentUserNode.media_id = info.getImg();
                                currentUserNode.show_color = info.getShow_color();
                                currentUserNode.show_name = info.getShow_name();
                                currentUserNode.tenantId = info.getTenantId();
                                currentUserNode.name = currentUserNode.userName;
                                HrmManager.getManager().add(currentUserNode.id, currentUserNode);
                            } else {
                                HrmManager.getManager().remove(info.getBaseUserId());
                            }
                            // The listener is the activity's changed(), which refreshes the
                            // counter.
                            if (addressSelectedChangeListener != null) {
                                addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                            }
                            // In single-pick mode, one pick confirms at once through
                            // ActivityUtil.selectHrSure.
                            if (isSingleMode) {
                                ActivityUtil.selectHrSure(activity);
                            }
                        } else {
                            // Outside selection mode a tap opens the person card with request 100.
                            // onActivityResult reloads the list when that card reports a follow
                            // change.
                            WeaverUtil.openPersonCardWithCallBack(activity, server, info.getBaseUserId(), info.getTenantId(), 100);
                        }
                    }
                });
            }
        }

        /**
         * Animates the view's rotation from one angle to another over 150 ms with deceleration. It
         * does nothing below API 11, where ValueAnimator is unavailable.
         */
        @TargetApi(11)
        private void rotationExpandIcon(final View target, float from, float to) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
                valueAnimator.setDuration(150);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        target.setRotation(value);
                    }
                });
                valueAnimator.start();
            }
        }


        /**
         * Stores the scroll callback that loadData sets to scroll the list to a given position.
         */
        public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
            this.onScrollToListener = onScrollToListener;
        }

        /**
         * Returns the live letterDatas list itself, which the swipe menu handler uses to find the
         * swiped row.
         */
        public List<UserInfo> getDatas() {
            return letterDatas;
        }

        /**
         * The position doubles as the item id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Set as each holder's initial click target, but bindView always replaces it.
         */
        @Override
        public void onClick(View v) {


        }

    }


    /**
     * Builds two right-side swipe items for each row: a chat item 50dp wide and a create-group
     * item twice as wide, both 60dp high. For adapter position 1 while letter headers are visible,
     * both items get 30dp more height and a 30dp top padding.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu viewType, final SwipeMenu swipeRightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
            int parentTop = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
            if (position == 1) {
                if (!shouldHideShowLetter) {
                    parentTop = getResources().getDimensionPixelSize(R.dimen.dimen_60dp) + getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
                }
            }

            SwipeMenuItem chatItem = new SwipeMenuItem(ContactsAllPersonActivity.this)
                    .setBackgroundColor(ContactsAllPersonActivity.this.getResources().getColor(R.color.gray5))
                    .setImage(R.drawable.work_center_list_send_weixin)
                    .setImagePadding(getResources().getDimensionPixelSize(R.dimen.message_center_text_size))
                    .setImageBackgroundColor(getResources().getColor(R.color.gray5))
                    .setWidth(width)
                    .setHeight(parentTop);
            if (position == 1) {
                if (!shouldHideShowLetter) {
                    chatItem.setParentTopPadding(getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
                }
            }
            // The chat item is added first, so it is menu position 0 in the click handler and
            // create group is 1.
            swipeRightMenu.addMenuItem(chatItem);// 添加菜单到右侧。


            SwipeMenuItem creatGroupItem = new SwipeMenuItem(ContactsAllPersonActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.gray5))
                    .setImage(R.drawable.create_discussion)
                    .setImagePadding(getResources().getDimensionPixelSize(R.dimen.message_center_text_size))
                    .setImageBackgroundColor(getResources().getColor(R.color.gray5))
                    .setWidth(width * 2)
                    .setHeight(parentTop);
            if (position == 1) {
                if (!shouldHideShowLetter) {
                    creatGroupItem.setParentTopPadding(getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
                }
            }
            swipeRightMenu.addMenuItem(creatGroupItem);


        }
    };

    /**
     * 加载数据
     */
    private void loadData(final String server, final String corpid, final boolean isFromAttentiaonChange) {
        // Loads the people for the current mode on a background task. Success builds rows, a new
        // adapter and the letter bar; failure hides the spinner and shows a toast. The
        // isFromAttentiaonChange flag marks a reload after a follow change, which then re-applies
        // the search text.
        if (progress_layout == null) {
            progress_layout = findViewById(R.id.progress_layout);
        }
        progress_layout.setVisibility(View.VISIBLE);
        // The returned AsyncTask is kept so onDestroy can cancel it; the loading text is shown
        // while it runs.
        asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null, "正在加载...", new Callable<List<Node>>() {
                    // Field of the Callable, cleared at the start of call so the returned list
                    // holds only this run's nodes.
                    List<Node> datas = new ArrayList<Node>();

                    @Override
                    public List<Node> call() throws Exception {
                        datas.clear();
                        List<PersonNode> simpleUserList = new ArrayList<PersonNode>();
                        // Only the full list tries local user data first; subordinate and followed
                        // lists always go to the server.
                        if (!isMySubordinate && !isMyAttention) {
                            simpleUserList = HrmUtil.getInstance().getHrAllUserData();
                        }
                        // Local users are copied into fresh nodes with id set to userId. A media
                        // id of the literal text "null" becomes "", so the avatar falls back to
                        // the text badge.
                        if ((!simpleUserList.isEmpty()) && (!isMySubordinate && !isMyAttention)) {
                            Map<String, Node> selectedData = HrmManager.getManager().getData();
                            for (PersonNode node : simpleUserList) {
                                PersonNode simpleUser = new PersonNode();
                                simpleUser.name = node.name;
                                simpleUser.userId = node.userId;
                                simpleUser.id = node.userId;
                                simpleUser.baseUserName = node.baseUserName;
                                simpleUser.media_id = node.media_id;
                                if ("null".equals(simpleUser.media_id)) {
                                    simpleUser.media_id = "";
                                }
                                simpleUser.show_color = node.show_color;
                                simpleUser.show_name = node.show_name;
                                simpleUser.simplePinYinName = node.simplePinYinName;
                                // People already in HrmManager's selection start checked, and keep
                                // forbidCancle when the selected node has it.
                                if (selectedData.containsKey(simpleUser.id)) {
                                    simpleUser.isChecked = true;
                                    if (selectedData.get(simpleUser.id).forbidCancle)
                                        simpleUser.forbidCancle = true;
                                }
                                datas.add(simpleUser);
                            }

                        } else {
                            // The full-list URL is used when local data is empty. Subordinates use
                            // the subordinate endpoint with corpid, and the followed list uses the
                            // attend endpoint.
                            String hrUserUrl = server + "/api/baseuser/simplelist?user_type=&version=";
                            if (isMySubordinate) {
                                hrUserUrl = server + "/api/user/client/subordinate?corpid=" + corpid;
                                if (StringUtil.isNotEmpty(subordinateUserid))
                                    hrUserUrl += "&userid=" + subordinateUserid;
                            } else if (isMyAttention) {
                                hrUserUrl = server + "/api/baseuser/attend/get";
                            }
                            JSONObject jsonObject = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(hrUserUrl);
                            String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                            // Only errcode "0" counts as success. Anything else throws
                            // ServerMessageException with errmsg:errcode, which reaches the error
                            // callback and its toast.
                            if ("0".equals(errcode)) {
                                Map<String, Node> selectedData = HrmManager.getManager().getData();
                                // The followed list sits under "attendlist"; the other modes read
                                // "userlist".
                                JSONArray organizations = jsonObject.getJSONArray(isMyAttention ? "attendlist" : "userlist");
                                for (int i = 0; i < organizations.length(); i++) {
                                    JSONObject obj = organizations.getJSONObject(i);
                                    String user_type = ActivityUtil.getDataFromJson(obj, "user_type");
                                    // Only user_type "1" entries become rows, except in
                                    // subordinate mode, where every entry is kept; types "2" and
                                    // "4" are skipped.
                                    if (user_type.equals("1") || isMySubordinate) {
                                        PersonNode orgEntity = new PersonNode();
                                        orgEntity.id = ActivityUtil.getDataFromJson(obj, "base_user_id");
                                        orgEntity.corpid = corpid;
                                        orgEntity.name = ActivityUtil.getDataFromJson(obj, "name");
                                        String main_base_user_id = ActivityUtil.getDataFromJson(obj, "main_base_user_id");
                                        String main_base_user_name = ActivityUtil.getDataFromJson(obj, "main_base_user_name");
                                        // In selection mode, an entry with a main account is
                                        // selected as that account: id and name switch to the main
                                        // values, and the person's own name moves to realyShowName
                                        // for display.
                                        if ((isSelectedMode)&&(StringUtil.isNotEmpty(main_base_user_id))){
                                            orgEntity.id = main_base_user_id;
                                            orgEntity.realyShowName = orgEntity.name;
                                            orgEntity.name = ActivityUtil.getDataFromJson(obj, "main_base_user_name");
                                        }
                                        orgEntity.main_base_user_id = main_base_user_id;
                                        orgEntity.main_base_user_name = main_base_user_name;
                                        orgEntity.isLeaf = true;
                                        orgEntity.tenantId = ActivityUtil.getDataFromJson(obj, "tenantId");
                                        orgEntity.userId = ActivityUtil.getDataFromJson(obj, "userid");
                                        orgEntity.baseUserName = ActivityUtil.getDataFromJson(obj, "name");
                                        orgEntity.position = ActivityUtil.getDataFromJson(obj, "position");
                                        orgEntity.simplePinYinName = ActivityUtil.getDataFromJson(obj, "name_simple_pingyin");
                                        orgEntity.avatar = ActivityUtil.getDataFromJson(obj, "avatar");
                                        // subcount becomes nextcount, falling back to 0 when
                                        // missing or not a number, and drives the subordinate
                                        // badge.
                                        orgEntity.nextcount = NumberUtils.toInt(ActivityUtil.getDataFromJson(obj, "subcount"), 0);
                                        // org.json's getJSONObject throws when "avatar" is missing
                                        // or not an object, which fails the whole load through the
                                        // error callback.
                                        JSONObject avatarJson = obj.getJSONObject("avatar");
                                        if (avatarJson != null) {
                                            orgEntity.media_id = ActivityUtil.getDataFromJson(avatarJson, "media_id");
                                            if ("null".equals(orgEntity.media_id)) {
                                                orgEntity.media_id = "";
                                            }
                                            orgEntity.show_color = ActivityUtil.getDataFromJson(avatarJson, "show_color");
                                            orgEntity.show_name = ActivityUtil.getDataFromJson(avatarJson, "show_name");
                                        }
                                        orgEntity.englishName = ActivityUtil.getDataFromJson(obj, "english_name");
                                        orgEntity.telephone = ActivityUtil.getDataFromJson(obj, "telephone");
                                        // Same preselection rule as for local data, keyed by the
                                        // possibly swapped id.
                                        if (selectedData.containsKey(orgEntity.id)) {
                                            orgEntity.isChecked = true;
                                            if (selectedData.get(orgEntity.id).forbidCancle)
                                                orgEntity.forbidCancle = true;
                                        }
                                        datas.add(orgEntity);

                                    } else if (user_type.equals("2")) {
                                    } else if (user_type.equals("4")) {
                                    }
                                }
                                // A full-list response is also synced into the local user store
                                // and written out through ObjectToFile under the id "888888".
                                // Failures there are only printed, and the list is still returned.
                                try {
                                    if (!isMySubordinate && !isMyAttention) {
                                        HrmUtil.getInstance().syncAllUser2DB(activity, null, jsonObject);
                                        String idStr = "888888";
                                        ObjectToFile.writeObject(activity, jsonObject.toString(), idStr, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                throw new ServerMessageException(errmsg + ":" + errcode);
                            }
                        }
                        return datas;
                    }

                }, new Callback<List<Node>>() {
                    @Override
                    public void onCallback(List<Node> values) {
                        // An empty result builds nothing and keeps any existing adapter; only the
                        // spinner is hidden.
                        if (!values.isEmpty()) {
                            if (isMyAttention) {
                                requestMemberDatasForMyAttention(values);
                            } else {
                                requestMemberDatas(values);
                            }
                            // A new adapter is made on every load. initLetterview needs array,
                            // which requestMemberDatas has just rebuilt.
                            addressAdapter = new AddressAdapter(activity, server, companyName, isSelectedMode, isSingleMode, activity);
                            initLetterview();
                            addressAdapter.setOnScrollToListener(
                                    new OnScrollToListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
                                        @Override
                                        public void scrollTo(int y) {
                                            mRecyclerView.scrollToPosition(y);
                                        }
                                    }
                            );
                            mRecyclerView.setAdapter(addressAdapter);
                            // After a follow-change reload, the full list is snapshotted when no
                            // snapshot exists. Re-setting the same search text fires the watcher,
                            // so the filter is applied to the new data, and the cursor is moved to
                            // the end.
                            if (isFromAttentiaonChange) {
                                if (copyletterDatas.isEmpty()) {
                                    copyletterDatas.addAll(letterDatas);
                                }
                                String entry = condition_text.getText().toString();
                                if (StringUtil.isNotEmpty(entry)) {
                                    condition_text.setText(entry);
                                    condition_text.setSelection(entry.length());
                                }
                            }
                        }
                        // The spinner is hidden whether or not rows were found.
                        progress_layout.setVisibility(View.GONE);
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // Errors, including server errcode failures, hide the spinner and are
                        // shown through ExceptionWorkAndToast.
                        progress_layout.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(activity, e);
                    }
                }
        );
    }

    /**
     * Connects the letter bar to the list: it gives the bar its letters from array and a popup
     * text view, and scrolls to the first row of a tapped letter. It is called after every load
     * and every search change, so the bar always matches the rows shown.
     */
    private void initLetterview() {
        TextView tv_show_leter = (TextView) findViewById(R.id.tv_show_leter);
        tv_show_leter.setVisibility(View.GONE);
        LetterIndexView leterListView = (com.talrilia.imkit.widget.LetterIndexView) findViewById(R.id.letter_index_view);
        leterListView.setTextViewDialog(tv_show_leter);
        leterListView.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
            @Override
            public void updateListView(String s) {
                // The tapped letter's char value is the section; for example "B" → 66 scrolls to
                // the first B row, and -1 when no row has that letter.
                int position = addressAdapter.getPositionForSection(s.charAt(0));
                mRecyclerView.scrollToPosition(position);
            }
        });
        leterListView.setLetters(array);
    }


    /**
     * Filters the list as the search text changes and manages the clear button. Filtering replaces
     * letterDatas' contents, so the adapter, the index bar and array all follow the filtered rows.
     */
    class SearchTextWatch implements TextWatcher {
        /**
         * Runs for every text change. Text that is blank after trimming takes the restore branch.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((s != null) && StringUtil.isNotEmpty(s.toString().trim())) {
                String key = s.toString().trim();
                // The first non-empty query snapshots the full list. Later keystrokes always
                // filter from that snapshot, not from the already filtered rows. For example, 100
                // people filtered by "z" leave 8, and typing "zh" filters all 100 again.
                if (copyletterDatas.isEmpty()) {
                    copyletterDatas.addAll(letterDatas);
                }
                letterDatas.clear();
                for (UserInfo userInfo : copyletterDatas) {
                    // A row matches when its name or its stored simple pinyin contains the key.
                    // The comparison is case-sensitive, unlike bindView's lowercase lookup.
                    if (userInfo.getUsername().contains(key) || userInfo.getSimplePinYin().contains(key)) {
                        letterDatas.add(userInfo);
                    }
                }
                // The same ordering as requestMemberDatas ("#" last), so sections stay contiguous
                // for headers and the index bar.
                Collections.sort(letterDatas, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo o1,
                                       UserInfo o2) {
                        if (o1.getFirstLetter().contains("#")) {
                            return o2.getFirstLetter().contains("#") ? 0 : 1;
                        } else if (o2.getFirstLetter().contains("#")) {
                            return -1;
                        } else {
                            return o1.getFirstLetter().compareTo(o2.getFirstLetter());
                        }
                    }
                });
                List<String> list = new ArrayList<String>();
                for (UserInfo userInfo : letterDatas) {
                    String firstleter = userInfo.getFirstLetter();
                    if (!list.contains(firstleter)) {
                        list.add(firstleter);
                    }
                }
                array = list.toArray(new String[list.size()]);
                // Rebuilds the index bar so it shows only the letters present in the filtered
                // rows.
                initLetterview();

                if (addressAdapter != null) {
                    // The key tells bindView what to highlight, and notifyDataSetChanged redraws
                    // every row.
                    addressAdapter.setKey(key);
                    addressAdapter.notifyDataSetChanged();
                }
            } else {
                // Clearing the query restores the full list from the snapshot and empties it, so
                // the next search takes a fresh snapshot.
                if (!copyletterDatas.isEmpty()) {
                    letterDatas.clear();
                    letterDatas.addAll(copyletterDatas);
                    copyletterDatas.clear();
                }
                List<String> list = new ArrayList<String>();
                for (UserInfo userInfo : letterDatas) {
                    String firstleter = userInfo.getFirstLetter();
                    if (!list.contains(firstleter)) {
                        list.add(firstleter);
                    }
                }
                array = list.toArray(new String[list.size()]);
                initLetterview();

                if (addressAdapter != null) {
                    // A null key makes bindView show plain names again.
                    addressAdapter.setKey(null);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Nothing is needed before a change; all the work happens in onTextChanged and
         * afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Shows the clear button while there is text. Its click empties the field, which runs the
         * restore branch of onTextChanged and hides the button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isNotEmpty(s.toString())) {
                delete_btn.setVisibility(View.VISIBLE);
                delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        condition_text.setText("");
                        delete_btn.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                delete_btn.setVisibility(View.INVISIBLE);
            }
        }
    }
}
