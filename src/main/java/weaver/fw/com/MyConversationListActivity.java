/*
 * Shows the user's discussion groups as a paged list, lets the user search them by keyword, and
 * then opens a group chat, returns a group as a resend target, or hands off to member selection.
 * Pages of 10 groups are fetched through RongIM on start and again whenever the list settles with
 * its footer in view. The growing JSONArray is shared by ItemAdapter and cacheData, so clearing a
 * search can restore it. A search swaps in SearchAdapter, which renders one row with up to three
 * matches from chatContainData and a link to a fuller search screen. In selection mode HrmManager
 * holds the selection and changed() shows its count on the bottom bar; any child screen started
 * with request code 110 that returns RESULT_OK closes this one with RESULT_OK too.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.WaterMarkListView;
import com.talrilia.imkit.activity.MessageSearchMoreActivity;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements AddressSelectedChangeListener so changed(int) can receive a new selection count; this
 * class also calls changed directly from initAddresBottom and onResume.
 */
public class MyConversationListActivity extends BaseActivity implements
        OnClickListener, AddressSelectedChangeListener {

    /**
     * Hosts either ItemAdapter (the paged group list) or SearchAdapter (search results); the two
     * are swapped with setAdapter.
     */
    private WaterMarkListView listview;

    /**
     * Last full, unfiltered group list. After a page load it is the same JSONArray object the
     * ItemAdapter holds, and the clear button puts it back after a search.
     */
    private JSONArray cacheData = new JSONArray();

    private ItemAdapter adapter;
    private View loadfootView;
    private TextView tv_empty_ct;
    /**
     * 1-based number of the page most recently requested. initData asks for page 1, and each
     * scroll-triggered load increments it before sending the request.
     */
    private int pagenumber = 1;
    /**
     * Stops a second page request from starting while one is in flight. It is set in the scroll
     * listener and cleared in both callbacks of getConversationListData.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once a page comes back with fewer than 10 groups, which stops further
     * scroll-triggered loads.
     */
    private boolean mHasMoreMessages = true;
    private View progressBar;

    /**
     * isSelectedMode sends a group tap to member selection instead of chat. Together with
     * !isSingleMode it shows the bottom bar and lets changed() update it.
     */
    private boolean isSelectedMode;
    private boolean isSingleMode;
    /**
     * Read from RongContext's shared preferences in initView, with an empty string when the key is
     * absent.
     */
    private String ryudid;
    /**
     * Mirrors the search box text through the TextWatcher. searchData reads it when sending the
     * request and again in its callbacks when handing it to SearchAdapter.
     */
    private String keyword;
    private ImageView delete_btn;
    private TextView left_text;
    private TextView right_text;
    /**
     * Upper limit on selected people, taken from the "maxSelect" extra with 500 when absent. It is
     * shown as the denominator on the confirm button and passed to member selection as totalNum.
     */
    private int maxSelect;

    /**
     * Groups matched by the latest search, read by SearchAdapter. It is only replaced inside
     * runOnUiThread, the same thread on which the adapter reads it.
     */
    private List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<Map<String, String>>();

    private Menu menu;

    /**
     * When true, tapping a group confirms it through a dialog and returns it to the caller with
     * result code 103 instead of opening the chat. The flag is also forwarded to the search-more
     * screen.
     */
    private boolean resend_type;

    /**
     * initView must run before initData, because initData touches progressBar, loadfootView,
     * tv_empty_ct and adapter, which initView creates.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_conversation_list);

        initView();
        initData();
    }

    /**
     * Reads the launch extras, wires up the search box, list and callbacks, and attaches
     * ItemAdapter with an empty array so the list can render before the first page arrives.
     */
    private void initView() {
        Intent intent = getIntent();
        resend_type = intent.getBooleanExtra("resend_type", false);
        maxSelect = intent.getIntExtra("maxSelect", 500);
        menu = (Menu) intent.getSerializableExtra("menu");

        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);
        // The bottom confirm bar appears only for multi-person selection; single-select and browse
        // modes hide it.
        if (isSelectedMode && !isSingleMode) {
            findViewById(R.id.address_bottom_layout).setVisibility(
                    View.VISIBLE);
        } else {
            findViewById(R.id.address_bottom_layout).setVisibility(View.GONE);
        }
        // Must run after isSelectedMode and isSingleMode are read, because it ends with changed(),
        // which returns early unless multi-select is active.
        initAddresBottom();

        listview = (WaterMarkListView) findViewById(R.id.listview);

        final EditText condition_text = (EditText) findViewById(R.id.condition_text);
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        condition_text.setHint(LanguageUtil.getText(this, "search_group"));
        // Pressing the keyboard's search action shows the spinner and starts the remote search.
        // Returning true consumes that action; any other action is left to default handling.
        condition_text
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            progressBar.setVisibility(View.VISIBLE);
                            searchData();
                            return true;
                        }

                        return false;
                    }
                });
        condition_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text. INVISIBLE rather than GONE
                // keeps its space in the layout, so the field does not resize.
                keyword = s.toString();
                if (StringUtil.isNotEmpty(keyword)) {
                    delete_btn.setVisibility(View.VISIBLE);
                } else {
                    delete_btn.setVisibility(View.INVISIBLE);
                }
            }
        });
        delete_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also puts the full group list from cacheData back into
                // ItemAdapter.
                condition_text.setText("");
                adapter.setArrayData(cacheData);
                // If ItemAdapter is still attached, a refresh is enough; otherwise the search
                // adapter is showing, and ItemAdapter is set back on the list.
                if (listview.getAdapter() == adapter) {
                    adapter.notifyDataSetChanged();
                } else {
                    listview.setAdapter(adapter);
                }
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "my_group"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        // 水印
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            listview.setWarterMart(WeaverApplication.config.watermarkData,
                    WeaverApplication.config.watermarkData.enable_contact_list);
        }
        // Hidden here; initData and the search action show it while a request is running.
        progressBar = findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.GONE);
        adapter = new ItemAdapter();
        listview.setAdapter(adapter);
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        tv_empty_ct = (TextView) findViewById(R.id.tv_empty_ct);
        tv_empty_ct.setText(LanguageUtil.getText(this, "no_data_show"));
        // The ListView shows this view whenever the attached adapter reports zero items, which
        // covers both an empty group list and a search with no matches.
        listview.setEmptyView(tv_empty_ct);
        // Footer with a progress indicator. It sits after the last item, so its list position
        // equals adapter.getCount().
        loadfootView = View.inflate(this, R.layout.load_more_progress, null);
        listview.addFooterView(loadfootView);

        listview.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts on a scroll state change rather than in onScroll, and only when
                // the footer is the last visible position and the finger is not dragging. Example:
                // with 10 groups loaded the footer is at position 10, so when a fling settles with
                // getLastVisiblePosition() == 10, page 2 is requested.
                if (!isLoading
                        && view.getLastVisiblePosition() == adapter.getCount()
                        && scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (mHasMoreMessages) {
                        // isLoading is set before the request so further state changes during the
                        // load do nothing. The page number is advanced before
                        // getConversationListData reads it.
                        isLoading = true;
                        loadfootView.setVisibility(View.VISIBLE);
                        pagenumber++;

                        getConversationListData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows map one-to-one to the JSONArray. A tap on the footer gives a position past
                // its end, and the resulting exception is caught below, so the tap does nothing.
                try {
                    JSONObject arr = (JSONObject) adapter.getArrayData().get(
                            position);
                    final String groupId = MessageUtils
                            .getDataFromJson(arr, "groupId");
                    final String groupName = MessageUtils.getDataFromJson(arr,
                            "groupName");
                    // In selection mode the group's members are picked in
                    // ConversationMemberSelectActivity. Request code 110 ties its result to
                    // onActivityResult, and totalNum is passed as a string.
                    if (isSelectedMode) {
                        Intent intent = new Intent(
                                MyConversationListActivity.this,
                                ConversationMemberSelectActivity.class);
                        intent.putExtra("targetId", groupId);
                        intent.putExtra("totalNum", maxSelect + "");
                        intent.putExtra("isSelectedMode", isSelectedMode);
                        intent.putExtra("isSingleMode", isSingleMode);
                        startActivityForResult(intent, 110);

                    } else {
                        // In resend mode the group is confirmed through a dialog, and only
                        // onSuccess acts. It returns the group id, the group name and the
                        // DISCUSSION type value with result code 103 and closes this screen; an
                        // error leaves the screen open.
                        if (resend_type) {
                            MessageUtils.showResendTypeDialog(MyConversationListActivity.this,
                                    groupName, new RongIMClient.Callback() {

                                @Override
                                public void onError(ErrorCode arg0) {
                                }

                                @Override
                                public void onSuccess() {
                                    Intent data = new Intent();
                                    data.putExtra("resend_name", groupName);
                                    data.putExtra("resend_id", groupId);
                                    data.putExtra("type", Conversation.ConversationType.DISCUSSION
                                            .getValue());
                                    setResult(103, data);
                                    finish();
                                }

                            });

                        } else {

                            // Outside selection and resend modes the group is opened directly as a
                            // DISCUSSION conversation.
                            RongIM.getInstance()
                                    .startConversation(
                                            MyConversationListActivity.this,
                                            Conversation.ConversationType.DISCUSSION,
                                            groupId, groupName);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the page held in pagenumber, 10 groups per page, and appends it to the adapter's
     * array. It serves every page after the first, which initData loads.
     */
    private void getConversationListData() {
        RongIM.getInstance().getMyConversationsForAddress(10, pagenumber,
                new OnMessageSendStatueCallBack() {

                    @Override
                    public void onScuccess(String msgId, Object data) {
                        isLoading = false;
                        // INVISIBLE hides the spinner but keeps the footer's height, so the footer
                        // still occupies position getCount() for the next scroll check.
                        loadfootView.setVisibility(View.INVISIBLE);
                        JSONObject jsondata = (JSONObject) data;
                        JSONArray allGroups = ActivityUtil.getArrDataFromJson(
                                jsondata, "allGroups");
                        // A page shorter than the page size counts as the last one. For example, 7
                        // groups set the flag to false and stop further loads, while exactly 10
                        // allow one more request even if that one comes back empty.
                        mHasMoreMessages = allGroups.length() >= 10;
                        // The JSONArray object the adapter already holds is extended in place, so
                        // earlier pages stay and cacheData ends up pointing to that same object.
                        JSONArray arrayData = adapter.getArrayData();
                        for (int i = 0; i < allGroups.length(); i++) {
                            try {
                                // An element that cannot be read is logged and skipped; the rest
                                // of the page's groups are still appended.
                                arrayData.put(allGroups.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.setArrayData(arrayData);
                        adapter.notifyDataSetChanged();
                        cacheData = arrayData;
                    }

                    @Override
                    public void onFailed(String MessageId, Object arg2) {
                        // isLoading is cleared so a later scroll can start another request. A
                        // Toast duration of 0 is Toast.LENGTH_SHORT.
                        isLoading = false;
                        loadfootView.setVisibility(View.INVISIBLE);
                        Toast.makeText(
                                MyConversationListActivity.this,
                                LanguageUtil.getText(
                                        MyConversationListActivity.this,
                                        "request_failed"), 0).show();

                    }
                });
    }

    /**
     * Binds the bottom bar's count label and confirm button. The button reads the selection from
     * HrmManager and finishes with RESULT_OK when a new selection within the cap exists.
     */
    private void initAddresBottom() {
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens when neither individual people nor parent nodes are selected.
                if (HrmManager.getManager().getData().isEmpty()
                        && HrmManager.getManager().getSelectedParentNode()
                        .isEmpty()) {
                    return;
                }
                Map<String, Node> data = HrmManager.getManager().getData();
                // has records whether any selected node can still be deselected; nodes with
                // forbidCancle set count as fixed.
                boolean has = false;
                for (String key : data.keySet()) {
                    Node node = data.get(key);
                    if (!node.forbidCancle) {
                        has = true;
                        break;
                    }
                }
                // When every entry in getData is fixed and the total count is no larger than that
                // map, nothing beyond the fixed entries is selected, so the tap is ignored.
                // Example: with 2 fixed nodes, a count of 2 returns here, while a count of 3 means
                // something else is selected and the confirm goes ahead.
                if (!has) {
                    if (HrmManager.getManager().getSelectCount() <= data.size()) {
                        return;
                    }
                }
                {
                    try {
                        // The cap is checked against the select count. When it is
                        // exceeded, a toast is shown and the screen stays open.
                        if (HrmManager.getManager().getSelectCount() > maxSelect) {
                            Toast.makeText(
                                    MyConversationListActivity.this,
                                    LanguageUtil
                                            .getText(
                                                    MyConversationListActivity.this,
                                                    "out_of_members"), 0)
                                    .show();
                        } else {
                            // The result Intent carries no extras; the caller receives only
                            // RESULT_OK.
                            Intent intent = new Intent();

                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Sets the bar's starting texts and button background from the current selection count.
        changed(HrmManager.getManager().getSelectCount());
    }

    /**
     * Requests the first page of up to 5 groups whose title matches keyword, flattens each group
     * into a map of strings, and shows the results through a fresh SearchAdapter.
     */
    private void searchData() {

        final SearchAdapter sadapter = new SearchAdapter();
        // Results from a previous search are replaced on the UI thread when the new ones arrive,
        // so each search starts its row from an empty list.
        final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        // Page size 5 and page 1. SearchAdapter shows at most three of these results, and any
        // result beyond the third turns on its see-more link.
        MessageUtils.getGroupTitleContainsData(keyword, 5, 1,
                new RongIMClient.ResultCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsondata = (JSONObject) data;
                        JSONArray allGroups = MessageUtils.getArrDataFromJson(
                                jsondata, "allGroups");
                        // totalCount is the server's total number of matches. It is copied into
                        // every map, and SearchAdapter reads it from the first entry for its
                        // header.
                        String totalCount = MessageUtils.getDataFromJson(
                                jsondata, "totalCount");
                        // Each group is read into a map of strings. A group that fails to parse is
                        // logged and left out; the others are kept.
                        for (int i = 0; i < allGroups.length(); i++) {
                            try {
                                JSONObject groupjson = (JSONObject) allGroups
                                        .getJSONObject(i);
                                String groupContainMember = MessageUtils
                                        .getDataFromJson(groupjson,
                                                "groupContainMember");
                                String groupIconUrl = MessageUtils
                                        .getDataFromJson(groupjson,
                                                "groupIconUrl");
                                String groupId = MessageUtils.getDataFromJson(
                                        groupjson, "groupId");
                                String groupMemberSize = MessageUtils
                                        .getDataFromJson(groupjson,
                                                "groupMemberSize");
                                String groupName = MessageUtils
                                        .getDataFromJson(groupjson, "groupName");
                                Map<String, String> groupjsonmap = new HashMap<String, String>();
                                groupjsonmap.put("groupContainMember",
                                        groupContainMember);
                                groupjsonmap.put("groupIconUrl", groupIconUrl);
                                groupjsonmap.put("groupId", groupId);
                                groupjsonmap
                                        .put("groupMemberSize", groupMemberSize);
                                groupjsonmap.put("groupName", groupName);
                                groupjsonmap.put("totalCount", totalCount);
                                results.add(groupjsonmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The key is set before the adapter is attached, so matching text is
                        // highlighted on the first draw.
                        sadapter.setKey(keyword);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                chatContainData.clear();
                                chatContainData.addAll(results);
                                listview.setAdapter(sadapter);
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorCode arg0) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                MyConversationListActivity.this,
                                LanguageUtil.getText(
                                        MyConversationListActivity.this,
                                        "request_failed"), 0).show();

                        // On failure the search adapter is still attached. chatContainData is
                        // cleared below, so the list shows the empty view instead of the old
                        // groups.
                        sadapter.setKey(keyword);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                chatContainData.clear();
                                listview.setAdapter(sadapter);
                            }
                        });
                    }

                });

    }

    /**
     * ConversationMemberSelectActivity and MessageSearchMoreActivity are both started with request
     * code 110. A RESULT_OK from either closes this screen with RESULT_OK, passing the completion
     * on to this screen's caller; other codes and cancellations leave it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Loads page 1 (pagenumber is still 1 at this point) and replaces the adapter's array with it
     * instead of appending.
     */
    private void initData() {
        progressBar.setVisibility(View.VISIBLE);
        // The footer and the empty view are hidden while the first page loads, so only the spinner
        // shows. The ListView updates the empty view again when the adapter reports its change.
        loadfootView.setVisibility(View.GONE);
        tv_empty_ct.setVisibility(View.GONE);
        RongIM.getInstance().getMyConversationsForAddress(10, pagenumber,
                new OnMessageSendStatueCallBack() {

                    @Override
                    public void onScuccess(String msgId, Object data) {

                        JSONObject jsondata = (JSONObject) data;
                        JSONArray allGroups = ActivityUtil.getArrDataFromJson(
                                jsondata, "allGroups");
                        progressBar.setVisibility(View.GONE);
                        adapter.setArrayData(allGroups);
                        adapter.notifyDataSetChanged();
                        // cacheData refers to the same array the adapter holds, so pages that
                        // getConversationListData later appends also appear in it.
                        cacheData = allGroups;
                    }

                    @Override
                    public void onFailed(String MessageId, Object arg2) {
                        // On failure the adapter keeps its empty array and only the spinner is
                        // hidden.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                MyConversationListActivity.this,
                                LanguageUtil.getText(
                                        MyConversationListActivity.this,
                                        "request_failed"), 0).show();

                    }
                });
    }

    /**
     * HrmManager is a shared singleton, so selections made on other screens change its count.
     * Refreshing here keeps the bottom bar in step when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelectedMode && !isSingleMode) {
            HrmManager mHrmManager = HrmManager.getManager();

            changed(mHrmManager.getSelectCount());
        }
    }

    /**
     * Updates the multi-select bottom bar. The confirm button's background shows whether anything
     * beyond the fixed selections is chosen, and both labels show the count; single-select and
     * browse modes return at once.
     */
    @Override
    public void changed(int count) {
        if (!isSelectedMode || isSingleMode) {
            return;
        }
        // A negative count is shown as 0.
        if (count < 0) {
            count = 0;
        }
        try {
            if (isSingleMode) {
                return;
            }
            if (count > 0) {
                Map<String, Node> data = HrmManager.getManager().getData();
                boolean has = false;
                // A count larger than the getData map means something outside that map is
                // selected, so the button is enabled without scanning the nodes. Otherwise it is
                // enabled only if some node lacks forbidCancle.
                if (count > data.size()) {
                    has = true;
                } else {
                    for (String key : data.keySet()) {
                        Node node = data.get(key);
                        if (!node.forbidCancle) {
                            has = true;
                            break;
                        }
                    }
                }
                if (has) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            // Example with 3 selected and maxSelect 500: the left label is the has_selected text,
            // then "3 ", then the person text; the right label is the sure text followed by
            // "(3/500)".
            if (left_text != null)
                left_text.setText(LanguageUtil.getText(this, "has_selected")
                        + count + " "
                        + LanguageUtil.getText(this, "person"));
            if (right_text != null)
                right_text.setText(LanguageUtil.getText(this, "sure") + "("
                        + count + "/" + maxSelect + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the back arrow is registered with this listener, and a tap on it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Opens MessageSearchMoreActivity for the full result list, passing the search key, the result
     * type and the current modes. Request code 110 lets a confirmed selection there close this
     * screen too.
     */
    private void setLookMoreClick(LinearLayout ll_more, final String keyWord,
                                  final int dataType) {
        ll_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyConversationListActivity.this,
                        MessageSearchMoreActivity.class);
                intent.putExtra("dataType", dataType);
                intent.putExtra("key", keyWord);
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("resend_type", resend_type);
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * Fills one of SearchAdapter's three group slots from a flattened group map and sets what a
     * tap on that slot does.
     */
    private void setChatContainsViewClick(AsyncImageView asyncimg,
                                          TextView tv_title, TextView tv_content, TextView tv_count,
                                          RelativeLayout rl_content, final Map<String, String> groupjson,
                                          String keyWord) {
        final String groupId = (String) groupjson.get("groupId");
        // A remote avatar is used only when Constants.isOpenfireModule is set and the group has an
        // icon id; its URL is the current service URL plus /api/media/get?media_id= and that id.
        // In every other case, including an exception while building it, the default discussion
        // portrait is shown.
        if (Constants.isOpenfireModule) {
            asyncimg.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            String groupIconUrl = groupjson.get("groupIconUrl");
            try {
                if (StringUtil.isNotEmpty(groupIconUrl)) {
                    String baseurl = RongContext.getInstance().getCurrentServiceUrl();
                    String avatarUrl = baseurl + "/api/media/get?media_id=" + groupIconUrl;
                    asyncimg.setAvatar(avatarUrl, R.drawable.rc_default_discussion_portrait);
                } else {
                    asyncimg.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
            } catch (Exception e) {
                e.printStackTrace();
                asyncimg.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            }
        } else {
            asyncimg.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        }
        // matcherSearchTitle gets the blue colour and keyWord, and highlights the matching part of
        // the group name.
        tv_title.setText(MessageUtils.matcherSearchTitle(this.getResources().getColor(R.color.blue), (String) groupjson.get("groupName"), keyWord));
        String contain = (String) groupjson.get("groupContainMember");
        // When the server reports matching members, the line lists them with the member count and
        // is highlighted too. Otherwise only the member count is shown, after a full-width colon
        // and without highlighting.
        if (StringUtil.isNotEmpty(contain)) {
            tv_content.setText(MessageUtils.matcherSearchTitle(this.getResources()
                            .getColor(R.color.blue),
                    LanguageUtil.getText(this, "search_contain")
                            + ":"
                            + contain
                            + "等"
                            + (String) groupjson.get("groupMemberSize")
                            + LanguageUtil
                            .getText(this, "person"), keyWord));
        } else {
            tv_content.setText(LanguageUtil.getText(this, "search_contain")
                    + "："
                    + (String) groupjson.get("groupMemberSize")
                    + LanguageUtil
                    .getText(this, "person"));
        }

        // In selection mode a tap opens member selection with request code 110, as in the main
        // list. Otherwise, opening or resending requires Constants.create_chat; without it a
        // no_chat_perssion toast is shown.
        rl_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectedMode) {
                    Intent intent = new Intent(
                            MyConversationListActivity.this,
                            ConversationMemberSelectActivity.class);
                    intent.putExtra("targetId", groupId);
                    intent.putExtra("totalNum", maxSelect + "");
                    intent.putExtra("isSelectedMode", isSelectedMode);
                    intent.putExtra("isSingleMode", isSingleMode);
                    startActivityForResult(intent, 110);
                } else {
                    if (Constants.create_chat) {
                        final String groupName = (String) groupjson
                                .get("groupName");
                        // Resend mode returns the group with result code 103 after the dialog
                        // succeeds, the same as the main list's item click.
                        if (resend_type) {
                            MessageUtils.showResendTypeDialog(MyConversationListActivity.this,
                                    groupName, new RongIMClient.Callback() {

                                @Override
                                public void onError(ErrorCode arg0) {
                                }

                                @Override
                                public void onSuccess() {
                                    Intent data = new Intent();
                                    data.putExtra("resend_name", groupName);
                                    data.putExtra("resend_id", groupId);
                                    data.putExtra("type", Conversation.ConversationType.DISCUSSION
                                            .getValue());
                                    setResult(103, data);
                                    finish();
                                }

                            });

                        } else {

                            // Here the chat is opened through startDiscussionChat with the group
                            // id and name.
                            RongIM.getInstance().startDiscussionChat(
                                    MyConversationListActivity.this, groupId, groupName);
                        }
                    } else {
                        Toast.makeText(
                                MyConversationListActivity.this,
                                LanguageUtil.getText(MyConversationListActivity.this,
                                        "no_chat_perssion"), 0).show();
                    }
                }
            }
        });
    }

    /**
     * Renders the paged group list straight from a JSONArray. Each element is a group object with
     * groupIconUrl, groupId, groupMemberSize and groupName.
     */
    class ItemAdapter extends BaseAdapter {

        private JSONArray arrayData = new JSONArray();

        /**
         * Stores the given array as is, so a caller that later appends to it changes what the
         * adapter shows after the next notifyDataSetChanged.
         */
        public void setArrayData(JSONArray arrayData) {
            this.arrayData = arrayData;

        }

        public JSONArray getArrayData() {
            return this.arrayData;

        }

        @Override
        public int getCount() {
            return arrayData.length();
        }

        /**
         * An index the array cannot serve throws JSONException, which is logged, and null is
         * returned.
         */
        @Override
        public Object getItem(int position) {
            JSONObject arr = null;
            try {
                arr = (JSONObject) arrayData.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a ViewHolder stored as the view's tag, then fills in the name, the
         * member count and the avatar. The avatar URL follows the same pattern as the search
         * slots, but the fallback image is the group portrait.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(MyConversationListActivity.this,
                        R.layout.my_con_list_item, null);
                holder = new ViewHolder();

                holder.rc_left = (AsyncImageView) convertView
                        .findViewById(R.id.rc_left);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tv_size = (TextView) convertView
                        .findViewById(R.id.tv_size);
                convertView.setTag(holder);
            }
            try {
                JSONObject json = (JSONObject) arrayData.get(position);
                String groupIconUrl = MessageUtils.getDataFromJson(json,
                        "groupIconUrl");
                String groupId = MessageUtils.getDataFromJson(json, "groupId");
                String groupMemberSize = MessageUtils.getDataFromJson(json,
                        "groupMemberSize");
                String groupName = MessageUtils.getDataFromJson(json,
                        "groupName");
                holder.tv_title.setText(groupName);
                // The member count and the localized person text are joined with a space, for
                // example "8 " followed by that text.
                holder.tv_size.setText(groupMemberSize
                        + " "
                        + LanguageUtil.getText(
                        MyConversationListActivity.this, "person"));
                if (StringUtil.isNotEmpty(groupIconUrl)) {
                    String baseurl = RongContext.getInstance().getCurrentServiceUrl();
                    String avatarUrl = baseurl + "/api/media/get?media_id=" + groupIconUrl;

                    holder.rc_left.setAvatar(avatarUrl, R.drawable.rc_default_group_portrait);
                } else {
                    holder.rc_left.setAvatar(null, R.drawable.rc_default_group_portrait);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one my_con_list_item row.
     */
    class ViewHolder {

        AsyncImageView rc_left;
        TextView tv_title;
        TextView tv_size;
    }

    /**
     * Cached child views of one search_message_item row, which has room for three results.
     */
    class SearchViewHolder {
        TextView tv_more;
        TextView tv_tip;
        AsyncImageView async_icon1;
        AsyncImageView async_icon2;
        AsyncImageView async_icon3;
        RoundText head_text1;
        RoundText head_text2;
        RoundText head_text3;
        RelativeLayout rl_search_content1;
        RelativeLayout rl_search_content2;
        RelativeLayout rl_search_content3;
        TextView tv_content1;
        TextView tv_content2;
        TextView tv_content3;

        TextView tv_title1;
        TextView tv_title2;
        TextView tv_title3;
        TextView tv_count1;
        TextView tv_count2;
        TextView tv_count3;
        View view_big_line;
        View view_smale_line;
        View view_smale_line1;
        View view_smale_line2;
        View view_smale_line3;
        LinearLayout ll_more;
        LinearLayout ll_user_content1;
        LinearLayout ll_user_content2;
        LinearLayout ll_user_content3;
    }

    /**
     * Shows all search matches inside a single row. getCount is 1 when chatContainData has entries
     * and 0 otherwise, so an empty result lets the list's empty view appear.
     */
    private class SearchAdapter extends BaseAdapter {
        private String keyWord;

        SearchAdapter() {
        }

        @Override
        public int getCount() {
            if (chatContainData.size() == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Keyword passed to each slot for highlighting and to the see-more screen.
         */
        public void setKey(String keyWord) {
            this.keyWord = keyWord;
        }

        /**
         * The single row has no backing item, so null is returned.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the row once and reuses it through the holder, hides the user sections, and
         * then fills one, two or three group slots depending on how many matches there are.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            SearchViewHolder holder = null;

            if (convertView == null) {
                holder = new SearchViewHolder();
                view = View.inflate(MyConversationListActivity.this,
                        R.layout.search_message_item, null);
                holder.async_icon1 = (AsyncImageView) view
                        .findViewById(R.id.async_icon1);
                holder.async_icon2 = (AsyncImageView) view
                        .findViewById(R.id.async_icon2);
                holder.async_icon3 = (AsyncImageView) view
                        .findViewById(R.id.async_icon3);
                holder.head_text1 = (RoundText) view
                        .findViewById(R.id.head_text1);
                holder.head_text2 = (RoundText) view
                        .findViewById(R.id.head_text2);
                holder.head_text3 = (RoundText) view
                        .findViewById(R.id.head_text3);
                holder.rl_search_content1 = (RelativeLayout) view
                        .findViewById(R.id.rl_search_content1);
                holder.rl_search_content2 = (RelativeLayout) view
                        .findViewById(R.id.rl_search_content2);
                holder.rl_search_content3 = (RelativeLayout) view
                        .findViewById(R.id.rl_search_content3);
                holder.tv_content1 = (TextView) view
                        .findViewById(R.id.tv_content1);
                holder.tv_content2 = (TextView) view
                        .findViewById(R.id.tv_content2);
                holder.tv_content3 = (TextView) view
                        .findViewById(R.id.tv_content3);
                holder.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
                holder.tv_more = (TextView) view.findViewById(R.id.tv_more);
                holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);
                holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView) view.findViewById(R.id.tv_title3);
                holder.tv_count1 = (TextView) view.findViewById(R.id.tv_count1);
                holder.tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
                holder.tv_count3 = (TextView) view.findViewById(R.id.tv_count3);
                holder.view_big_line = view.findViewById(R.id.view_big_line);
                holder.view_smale_line = view.findViewById(R.id.view_smale_line);
                holder.view_smale_line1 = view
                        .findViewById(R.id.view_smale_line1);
                holder.view_smale_line2 = view
                        .findViewById(R.id.view_smale_line2);
                holder.view_smale_line3 = view
                        .findViewById(R.id.view_smale_line3);
                holder.ll_user_content1 = (LinearLayout) view
                        .findViewById(R.id.ll_user_content1);
                holder.ll_user_content2 = (LinearLayout) view
                        .findViewById(R.id.ll_user_content2);
                holder.ll_user_content3 = (LinearLayout) view
                        .findViewById(R.id.ll_user_content3);
                view.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
                view = convertView;
            }
            // With the single row this adapter produces, the big divider is hidden.
            if (getCount() == 1) {
                holder.view_big_line.setVisibility(View.GONE);
            } else if (getCount() == 2) {
                if (position == 0) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            } else if (getCount() == 3) {
                if (position == 0 || position == 1) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            }
            // The search layout also has user sections; this screen shows only groups, so all
            // three are hidden.
            holder.ll_user_content1.setVisibility(View.GONE);
            holder.ll_user_content2.setVisibility(View.GONE);
            holder.ll_user_content3.setVisibility(View.GONE);

            if (chatContainData.size() > 0) {
                // The header shows the wei_xin_group text with the server total, for example
                // "(12)" when 12 groups match even though at most 5 were fetched.
                holder.tv_tip.setText(LanguageUtil.getText(
                        MyConversationListActivity.this, "wei_xin_group")
                        + "(" + chatContainData.get(0).get("totalCount") + ")");
                holder.tv_count1.setVisibility(View.VISIBLE);
                holder.tv_count2.setVisibility(View.VISIBLE);
                holder.tv_count3.setVisibility(View.VISIBLE);
                // Three or more matches fill all three slots and show their small dividers.
                if (chatContainData.size() >= 3) {
                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.VISIBLE);
                    holder.rl_search_content3.setVisibility(View.VISIBLE);
                    holder.view_smale_line1.setVisibility(View.VISIBLE);
                    holder.view_smale_line2.setVisibility(View.VISIBLE);
                    holder.view_smale_line3.setVisibility(View.VISIBLE);
                    Map<String, String> group1 = chatContainData.get(0);
                    Map<String, String> group2 = chatContainData.get(1);
                    Map<String, String> group3 = chatContainData.get(2);

                    // Exactly three matches need no link. Four or five, the most a search fetches,
                    // also show see-more, which opens the full list with dataType 1.
                    if (chatContainData.size() == 3) {

                        holder.ll_more.setVisibility(View.GONE);
                    } else {
                        holder.ll_more.setVisibility(View.VISIBLE);
                        holder.tv_more
                                .setText(LanguageUtil
                                        .getText(
                                                MyConversationListActivity.this,
                                                "see_more_chat"));
                        setLookMoreClick(holder.ll_more, keyWord, 1);
                    }
                    setChatContainsViewClick(holder.async_icon1, holder.tv_title1,
                            holder.tv_content1, holder.tv_count1, holder.rl_search_content1,
                            group1, keyWord);
                    setChatContainsViewClick(holder.async_icon2, holder.tv_title2,
                            holder.tv_content2, holder.tv_count2, holder.rl_search_content2,
                            group2, keyWord);
                    setChatContainsViewClick(holder.async_icon3, holder.tv_title3,
                            holder.tv_content3, holder.tv_count3, holder.rl_search_content3,
                            group3, keyWord);
                } else if (chatContainData.size() == 1) {
                    // One match: only the first slot is shown, with no small dividers and no
                    // see-more link.
                    Map<String, String> group1 = chatContainData.get(0);
                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.GONE);
                    holder.rl_search_content3.setVisibility(View.GONE);
                    holder.view_smale_line2.setVisibility(View.GONE);
                    holder.view_smale_line3.setVisibility(View.GONE);
                    holder.ll_more.setVisibility(View.GONE);
                    holder.view_smale_line1.setVisibility(View.GONE);

                    setChatContainsViewClick(holder.async_icon1, holder.tv_title1,
                            holder.tv_content1, holder.tv_count1, holder.rl_search_content1,
                            group1, keyWord);

                } else if (chatContainData.size() == 2) {

                    // Two matches: the first two slots are shown, and only the first small divider
                    // is visible.
                    Map<String, String> group1 = chatContainData.get(0);
                    Map<String, String> group2 = chatContainData.get(1);
                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.VISIBLE);
                    holder.rl_search_content3.setVisibility(View.GONE);
                    holder.view_smale_line1.setVisibility(View.VISIBLE);
                    holder.view_smale_line3.setVisibility(View.GONE);
                    holder.ll_more.setVisibility(View.GONE);
                    holder.view_smale_line2.setVisibility(View.GONE);
                    setChatContainsViewClick(holder.async_icon1, holder.tv_title1,
                            holder.tv_content1, holder.tv_count1, holder.rl_search_content1,
                            group1, keyWord);
                    setChatContainsViewClick(holder.async_icon2, holder.tv_title2,
                            holder.tv_content2, holder.tv_count2, holder.rl_search_content2,
                            group2, keyWord);
                }
            }

            return view;
        }

    }

}
