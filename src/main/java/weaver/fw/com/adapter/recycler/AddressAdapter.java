/*
 * Shows an organization tree of departments and people as a flat RecyclerView list. Expanding a
 * department inserts its visible subtree directly below its row, and collapsing removes those
 * rows. Missing children are fetched from a department, own-department or group endpoint and
 * cached on the node, so later toggles reuse the same Node objects. In selection mode, checkboxes
 * read and update the shared HrmManager selection, capped at maxSelect. Otherwise tapping a person
 * opens a chat or a person card. The datas list is mutated in place and followed by a notify call,
 * and callers see it live through getDatas.
 */
package weaver.fw.com.adapter.recycler;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.OrganizationActivity;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.ItemDataClickListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * When true, rows show checkboxes, and taps change the HrmManager selection instead of opening
     * chats or person cards.
     */
    public boolean isSelectedMode = false;
    /**
     * In selection mode each person toggle immediately calls ActivityUtil.selectHrSure, so one tap
     * ends the pick.
     */
    public boolean isSingleMode = false;
    public String companyName = "";
    public String access_token;
    Activity context;
    /**
     * Base URL that the department, group and media paths are appended to.
     */
    String server;
    String corpid;
    boolean isOrganization;
    /**
     * Set only when the host activity is an OrganizationActivity with isCommonUse; it switches
     * child lookups to the group endpoint.
     */
    boolean isCommonUse;
    /**
     * Lets only one updateDataFromServer task run at a time; ResetLoadingCallback or
     * ResetLoadingErrorCallback clears it.
     */
    boolean isLoadingUpdateData = false;
    /**
     * Flat, ordered list of visible rows: each expanded department is directly followed by its
     * visible descendants, and RecyclerView positions index into it.
     */
    private List<Node> datas;
    private LayoutInflater mLayoutInflater;
    /**
     * Chooses where getChildAndExpandChild looks for missing children: true goes straight to the
     * server, false tries local HRM data first.
     */
    private boolean isDataFromServer = true;
    private OnScrollToListener onScrollToListener;
    /**
     * Upper bound on HrmManager.getSelectCount(), checked by both the person toggle and the
     * whole-department toggle.
     */
    private int maxSelect;
    private AddressSelectedChangeListener addressSelectedChangeListener;

    /**
     * Keeps the caller's list by reference, so expand and collapse edits are visible to the
     * caller; a null list is replaced with an empty one.
     */
    public AddressAdapter(Activity context, List<Node> datas, String server, String companyName, boolean isSelectedMode, boolean isSingleMode, String corpid, boolean isOrganization, AddressSelectedChangeListener addressSelectedChangeListener, int maxSelect) {
        this.context = context;
        this.datas = datas;
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }
        this.server = server;
        this.companyName = companyName;
        this.access_token = OkHttpHelper.getInstance(context).getAccess_token();
        this.isSelectedMode = isSelectedMode;
        this.isSingleMode = isSingleMode;
        this.corpid = corpid;
        this.isOrganization = isOrganization;
        this.addressSelectedChangeListener = addressSelectedChangeListener;
        this.maxSelect = maxSelect;
        mLayoutInflater = LayoutInflater.from(context);
        // isCommonUse is copied from the host activity once here, so later changes to the
        // activity's flag do not reach this adapter.
        if (context instanceof OrganizationActivity) {
            if (((OrganizationActivity) context).isCommonUse) {
                isCommonUse = true;
            }
        }
    }

    /**
     * Read only in bindView: when true, every row is cast to PersonNode and shows department and
     * position in sub_position.
     */
    private boolean searchMode = false;

    /**
     * Same setup as the other constructor, plus the searchMode flag.
     */
    public AddressAdapter(Activity context, boolean searchMode, List<Node> datas, String server, String companyName, boolean isSelectedMode, boolean isSingleMode, String corpid, boolean isOrganization, AddressSelectedChangeListener addressSelectedChangeListener, int maxSelect) {
        this.context = context;
        this.searchMode = searchMode;
        this.datas = datas;
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }
        this.server = server;
        this.companyName = companyName;
        this.access_token = OkHttpHelper.getInstance(context).getAccess_token();
        this.isSelectedMode = isSelectedMode;
        this.isSingleMode = isSingleMode;
        this.corpid = corpid;
        this.isOrganization = isOrganization;
        this.addressSelectedChangeListener = addressSelectedChangeListener;
        this.maxSelect = maxSelect;
        mLayoutInflater = LayoutInflater.from(context);
        if (context instanceof OrganizationActivity) {
            if (((OrganizationActivity) context).isCommonUse) {
                isCommonUse = true;
            }
        }
    }

    public List<Node> getOrgDatas() {
        return datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(mLayoutInflater.inflate(R.layout.item_recycler_contacts_level2, parent, false));
    }

    /**
     * Leaves return 1 and departments return 0. onCreateViewHolder inflates the same layout for
     * both, so the value only keeps the two kinds in separate recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        if (datas.get(position).isLeaf) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Node node = datas.get(position);
        if (holder instanceof Holder) {
            ((Holder) holder).bindView(node, position, imageClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Expand and hide helpers that edit rows but leave node.isExpand unchanged; the caller must
     * toggle it.
     */
    ItemDataClickListener imageClickListener = new ItemDataClickListener() {

        @Override
        public void onExpandChildren(Node node, int position) {
            // The returned list already contains the rows of expanded grandchildren, so the whole
            // visible subtree is inserted at once.
            List<Node> children = getChildAndExpandChild(node);
            if (children != null && !children.isEmpty()) {
                addAll(children, position + 1);
                if (onScrollToListener != null) {
                    onScrollToListener.scrollTo(position + 1);
                }
            }
        }

        @Override
        public void onHideChildren(Node node, int position) {
            if (node.getChildren() == null) {
                return;
            }
            // Removal counts on the subtree rows sitting right after position. For example, a
            // department at 2 with 3 visible descendants loses rows 3 to 5.
            List<Node> children = getChildAndExpandChild(node);
            if (children != null && !children.isEmpty()) {
                datas.removeAll(children);
                notifyItemRangeRemoved(position + 1, children.size());
                if (onScrollToListener != null) {
                    onScrollToListener.scrollTo(position);
                }
            }
        }
    };
    private Dialog dialog;

    /**
     * Toggles a department row by loading its visible subtree through getChildAndExpandChild, then
     * inserting or removing those rows according to the current isExpand. With again set, a
     * loading dialog is shown and expansion repeats down any chain of single-child levels.
     */
    public void clickNode(final Node node, final int position, final boolean again) {
        // Returns at once when ActivityUtil reports the activity destroyed, before any dialog or
        // task is started.
        if (ActivityUtil.isActivityDestory(context)) {
            return;
        }
        // The dialog == null check makes the recursive calls reuse the dialog opened by the first
        // call.
        if (again && dialog == null) {
            dialog = ActivityUtil.createLoadingDialog(context, LanguageUtil.getText(context, "pull_to_refresh_refreshing_label"));
            dialog.show();
        }
        EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "pull_to_refresh_refreshing_label"), new Callable<List<Node>>() {
            @Override
            public List<Node> call() {
                // A leaf has no children. The empty list still reaches the callback, which flips
                // isExpand without touching any rows.
                if (node.isLeaf) {
                    return new ArrayList<Node>();
                }
                return getChildAndExpandChild(node);
            }
        }, new Callback<List<Node>>() {
            @Override
            public void onCallback(List<Node> children) {
                if (children != null && !children.isEmpty()) {
                    // The branch uses the state before the toggle below. For example, a collapsed
                    // department at 3 with children A and B gets them inserted at 4 and 5, and the
                    // list scrolls to 4. Collapsing removes A, B and any rows of their expanded
                    // children.
                    if (node.isExpand) {//已经展开了
                        datas.removeAll(children);
                        notifyDataSetChanged();
                        if (onScrollToListener != null) {
                            onScrollToListener.scrollTo(position);
                        }
                    } else {
                        addAll(children, position + 1);
                        if (onScrollToListener != null) {
                            onScrollToListener.scrollTo(position + 1);
                        }
                    }
                }
                // The flag is toggled even when no children came back, and then the row is rebound
                // so the arrow icon matches.
                node.isExpand = !node.isExpand;
                notifyItemChanged(position);
                if (!isDataFromServer) {
                    if (node.isExpand) {
                        updateDataFromServer(node.id);
                    }
                }
                if (again) {
                    // keep expanding while a level has exactly one child
                    if (children != null && children.size() == 1) {
                        // The single child was inserted at position + 1, so the recursion clicks
                        // exactly that row. The chain, and the dialog, end at a level with zero or
                        // several children.
                        clickNode(children.get(0), position + 1, again);
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // On failure only the dialog is closed; no row or expand state changes.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, false, !again);
    }

    /**
     * Rotates iconHolder from one angle to another over 150 ms, slowing toward the end. Below
     * Honeycomb nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotationExpandIcon(final View iconHolder, float from, float to) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            valueAnimator.setDuration(150);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    iconHolder.setRotation((Float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Holders register the adapter as click listener when created, but bindView replaces that
     * listener with a per-node one on every bind.
     */
    @Override
    public void onClick(View v) {

    }

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    public List<Node> getDatas() {
        return datas;
    }

    /**
     * A call made while a refresh is running is dropped, not queued. The task stores the node's
     * fetched children through HrmUtil and does not change any rows.
     */
    public void updateDataFromServer(String id) {
        if (isLoadingUpdateData) {
            return;
        }
        isLoadingUpdateData = true;
        EMobileTask.doAsync(context, null, null, new SaveDepartmentTask(this, id), new ResetLoadingCallback(this), new ResetLoadingErrorCallback(this));
    }

    /**
     * Inserts the nodes at position and shifts later rows down. The full notifyDataSetChanged
     * rebinds every row, so the positions captured by bind-time listeners are renewed.
     */
    public void addAll(List<Node> node, int position) {
        datas.addAll(position, node);
        notifyDataSetChanged();
    }


    /**
     * Returns node's children in display order: after each child that is an expanded department
     * comes that child's own visible subtree. For example, children [P, E], with E expanded and
     * holding [Q], give [P, E, Q].
     */
    private List<Node> getChildAndExpandChild(Node node) {
        // This local list hides the adapter's datas field, so the visible rows are not touched
        // here.
        List<Node> datas = new ArrayList<>();
        try {
            List<Node> list = node.getChildren();

            // Children are fetched only when none are cached. An empty result is stored as well,
            // so the next call fetches again.
            if (list == null || list.isEmpty()) {
                if (isDataFromServer) {
                    list = getDataFromServer(node);
                } else {
                    if (!isSelectedMode) {
                        list = HrmUtil.getInstance().getHrmData(node, corpid, !isOrganization,isSelectedMode);
                    }
                    if (list == null || list.isEmpty()) {
                        list = getDataFromServer(node);
                    }
                }
                // Caches the result on the node so that later expands and collapses reuse the same
                // Node objects the rows hold.
                node.children = list;
            }
            if (list != null) {
                for (Node node1 : list) {
                    datas.add(node1);
                    if(node1.isExpand&&!node1.isLeaf){
                        datas.addAll(getChildAndExpandChild(node1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Fetches one level under node. People from userlist become leaf PersonNodes, then departments
     * become branch Nodes, so people are listed before sub-departments. An error is printed, and
     * the items parsed before it are returned.
     */
    public List<Node> getDataFromServer(Node node) {
        List<Node> list = new ArrayList<>();
        // The HrmManager selection map is read only in selection mode, which is also the only mode
        // that consults it below.
        Map<String, Node> manager = null;
        if (isSelectedMode) {
            manager = HrmManager.getManager().getData();
        }
        try {
            // Endpoint choice: group members for common-use lists, then plain department children
            // for organization browsing, otherwise department children with fetch_mine=1.
            String url = server + "/api/department/client/child?corpid=" + corpid + "&deptid=" + node.id;
            if (isCommonUse) {
                url = server + "/api/group/client/get?corpid=" + corpid + "&groupid=" + node.id;
            } else if (!isOrganization) {
                url = server + "/api/department/client/child?fetch_mine=1" + "&corpid=" + corpid + "&deptid=" + node.id;
            }
            JSONObject jsonObject = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(url);

            JSONArray userlist_array = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
            for (int i = 0; i < userlist_array.length(); i++) {
                JSONObject object = userlist_array.getJSONObject(i);
                PersonNode o = new PersonNode();
                o.id = ActivityUtil.getDataFromJson(object, "base_user_id");
                o.parent = node;
                o.name = ActivityUtil.getDataFromJson(object, "base_user_name");

                String main_base_user_id = ActivityUtil.getDataFromJson(object, "main_base_user_id");
                String main_base_user_name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
                // In selection mode, a user with a main account is stored under the main id and
                // main name. The original name moves to realyShowName, which bindView shows in
                // selection mode, so HrmManager keys become main ids.
                if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {//需要额外处理
                    o.id = main_base_user_id;
                    o.realyShowName = o.name;
                    o.name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
                }
                o.main_base_user_id = main_base_user_id;
                o.main_base_user_name = main_base_user_name;

                o.isLeaf = true;
                o.corpid = corpid;
                // userId follows the id after any swap above.
                o.userId = o.id;
                o.baseUserName = ActivityUtil.getDataFromJson(object, "base_user_name");
                o.position = ActivityUtil.getDataFromJson(object, "position");

                String inline = ActivityUtil.getDataFromJson(object, "inline");
                // A missing or non-numeric value becomes -1, and bindView then shows no mobile
                // badge.
                o.inline = NumberUtils.toInt(inline, -1);

                if (isSelectedMode) {
                    // Pre-checks people already in the shared selection, matching on the possibly
                    // swapped id.
                    if (manager.containsKey(o.id)) {
                        o.isChecked = true;
                    }
                }

                String media_id = "";
                String show_color = "";
                String show_name = "";
                try {
                    // org.json's getJSONObject throws when avatar is absent. The catch then leaves
                    // all three fields empty, so bindView falls back to the RoundText.
                    JSONObject avatar = object.getJSONObject("avatar");
                    if (avatar != null) {
                        media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
                        // The literal text null counts as no media id.
                        media_id = "null".equals(media_id) ? "" : media_id;
                        show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
                        show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                o.media_id = media_id;
                o.show_color = show_color;
                o.show_name = show_name;
                o.englishName = ActivityUtil.getDataFromJson(object, "english_name");
                o.telephone = ActivityUtil.getDataFromJson(object, "telephone");
                list.add(o);
            }

            JSONArray department_array = ActivityUtil.getArrDataFromJson(jsonObject, "department");
            for (int i = 0; i < department_array.length(); i++) {
                JSONObject object = department_array.getJSONObject(i);
                Node n = new Node();
                n.id = ActivityUtil.getDataFromJson(object, "id");
                String total_count = ActivityUtil.getDataFromJson(object, "total_count");
                n.total_count = total_count;
                // A missing count defaults to 0, and bindView then shows only the total.
                n.inline_count = NumberUtils.toInt(ActivityUtil.getDataFromJson(object, "inline_count"), 0);
                n.parentId = node.id;
                n.parent = node;
                n.name = ActivityUtil.getDataFromJson(object, "name");
                // value and deptId both mirror the department id.
                n.value = n.id;
                n.deptId = n.value;
                n.corpid = corpid;
                list.add(n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Row views shared by people and departments; bindView decides per node which of them are
     * visible.
     */
    class Holder extends RecyclerView.ViewHolder {

        ImageView arrow_img;
        TextView positon;
        TextView sub_position;
        TextView node_name_view;
        ImageView headImage;
        View menglongview;
        View itemView;
        View mobile_online;
        ImageView checkBox;
        View person_head;
        AsyncImageView ivHeader;
        RoundText roundText;
        View selected_all;
        View selected_layout;

        public Holder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            node_name_view = (TextView) itemView.findViewById(R.id.node_name_view);
            positon = (TextView) itemView.findViewById(R.id.positon);
            sub_position = (TextView) itemView.findViewById(R.id.tv_sub_position);
            arrow_img = (ImageView) itemView.findViewById(R.id.arrow_img);
            headImage = (ImageView) itemView.findViewById(R.id.image);
            menglongview = itemView.findViewById(R.id.menglongview);
            mobile_online = itemView.findViewById(R.id.mobile_online);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);

            person_head = itemView.findViewById(R.id.person_head);
            ivHeader = (AsyncImageView) itemView.findViewById(R.id.asy_image);
            roundText = (RoundText) itemView.findViewById(R.id.head_text);

            selected_all = itemView.findViewById(R.id.selected_all);
            selected_layout = itemView.findViewById(R.id.selected_layout);
            itemView.setOnClickListener(AddressAdapter.this);
        }

        /**
         * Fills the row for node and installs click handlers that capture node and position. The
         * handlers are replaced on each bind, so they always match the latest binding.
         */
        public void bindView(final Node node, final int position, ItemDataClickListener listener) {

            String showName = node.name;
            if (isSelectedMode){
                if(StringUtil.isNotEmpty(node.realyShowName)){
                    showName = node.realyShowName;
                }
            }
            // Count suffix: total_count 25 with inline_count 7 gives Name(7/25), inline_count 0
            // gives Name(25), and an empty or 0 total_count adds nothing.
            if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
                if (node.inline_count > 0) {
                    showName += "(" + node.inline_count + "/" + node.total_count + ")";
                } else {
                    showName += "(" + node.total_count + ")";
                }
            }
            node_name_view.setText(showName);
            // Indents 30 pixels per tree level, as given by Node.getLevel().
            itemView.setPadding(node.getLevel() * 30, 3, 3, 3);
            if (isSelectedMode) {
                // Organization browsing allows checking whole departments; other lists allow
                // checking only people.
                if (isOrganization) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    if (node.isLeaf) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                }
                if (node.isLeaf || !isOrganization) {
                    selected_all.setVisibility(View.GONE);
                } else {
                    selected_all.setVisibility(View.VISIBLE);
                }

                // A row with forbidCancle always shows checked on a grey background, and a tap on
                // such a person row is ignored. The select-all toggle below sets this flag on
                // departments.
                if (node.forbidCancle) {
                    checkBox.setImageResource(R.drawable.chat_item_select_on);
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_bg_grey));
                } else {
                    // Clears any grey background left from a previously bound forbidCancle row,
                    // because holders are recycled.
                    itemView.setBackground(null);
                    if (node.isChecked) {
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                    } else {
                        checkBox.setImageResource(R.drawable.chat_item_select_off);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
                selected_all.setVisibility(View.GONE);
            }

            if (node.isLeaf) {
                positon.setText(node.position);
                person_head.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                // An inline value of 2 shows the mobile badge; -1, 0, 1 and any other value hide
                // it. A value of 0 also shows the menglongview layer.
                if (node.inline == -1) {
                    mobile_online.setVisibility(View.GONE);
                } else if (node.inline == 2) {
                    mobile_online.setVisibility(View.VISIBLE);
                } else {
                    mobile_online.setVisibility(View.GONE);
                }
                if (node.inline == 0) {
                    menglongview.setVisibility(View.VISIBLE);
                } else {
                    menglongview.setVisibility(View.GONE);
                }
                // With a media id, the avatar is loaded from the media endpoint; otherwise
                // show_name is drawn on show_color.
                if (StringUtil.isNotEmpty(node.media_id)) {
                    roundText.setVisibility(View.GONE);
                    ivHeader.setVisibility(View.VISIBLE);
                    String url = server + "/api/media/get?media_id=" + node.media_id;
                    ivHeader.setAvatar(url, R.drawable.rc_default_portrait);
                } else {
                    roundText.setVisibility(View.VISIBLE);
                    ivHeader.setVisibility(View.GONE);
                    roundText.setText(node.show_name);
                    roundText.setBackgroundColor(node.show_color);
                }

                arrow_img.setVisibility(View.GONE);
            } else {
                mobile_online.setVisibility(View.GONE);
                positon.setText("");
                person_head.setVisibility(View.GONE);
                headImage.setVisibility(View.GONE);
                arrow_img.setVisibility(View.VISIBLE);
                if (node.isExpand) {
                    arrow_img.setImageResource(R.drawable.sys_tree_tree_ex);
                } else {
                    arrow_img.setImageResource(R.drawable.sys_tree_tree_ec);
                }
            }


            // Replaces the listener set in the Holder constructor, on every bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (node.isLeaf) {//叶子节点
                        if (isSelectedMode) {
                            if (node.forbidCancle) {
                                return;
                            }
                            int selectCount = HrmManager.getManager().getSelectCount();
                            // Adding is refused once the count has reached maxSelect, for example
                            // 5 of 5. Removing is always allowed.
                            if (!node.isChecked && selectCount >= maxSelect) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "over_max"));
                                return;
                            }
                            // The flag, the HrmManager entry keyed by node.id and the listener's
                            // count are updated together, so they stay in step.
                            node.isChecked = !node.isChecked;
                            AddressAdapter.this.notifyItemChanged(position);
                            if (node.isChecked) {
                                HrmManager.getManager().add(node.id, node);
                            } else {
                                HrmManager.getManager().remove(node.id);
                            }
                            if (addressSelectedChangeListener != null) {
                                addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                            }
                            if (isSingleMode) {
                                ActivityUtil.selectHrSure(context);
                            }
                        } else {
                            // Outside selection mode, people with inline 1 or 2 open a chat, and
                            // everyone else opens a person card, which requires the leaf to be a
                            // PersonNode.
                            if (node.inline == 2 || node.inline == 1) {
                                ActivityUtil.openMessage(context, node.id, node.name, null);
                            } else {
                                PersonNode personNode = (PersonNode) node;
                                WeaverUtil.openPersonCard(context, server, personNode);
                            }
                        }
                    } else {
                        // In selection mode, a department that is already checked as a whole
                        // cannot be expanded.
                        if (!isSelectedMode || !node.isChecked) {
                            clickNode(node, position, false);
                        }
                    }
                }
            });

            // Whole-department toggle, attached only to departments and only in selection mode.
            if (isSelectedMode && !node.isLeaf) {
                selected_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (!node.isChecked) {
                            // Adds the department's total to the current count and compares with a
                            // strict >, unlike the person check. With maxSelect 12, 3 selected
                            // plus 10 gives 13 and is refused, while 2 plus 10 is allowed.
                            int selectCount = HrmManager.getManager().getSelectCount() + NumberUtils.toInt(node.total_count, 0);
                            if (selectCount > maxSelect) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "over_max"));
                                return;
                            }
                        }

                        node.isChecked = !node.isChecked;
                        // forbidCancle flips together with isChecked, so bindView draws a checked
                        // department grey and checked.
                        node.forbidCancle = !node.forbidCancle;
                        // An expanded department is collapsed first, which removes every cached
                        // descendant row from datas.
                        if (node.isExpand) {
                            node.isExpand = false;
                            removeAllChild(node);
                        }
                        notifyDataSetChanged();
                        if (onScrollToListener != null) {
                            onScrollToListener.scrollTo(position);
                        }
                        if (node.isChecked) {
                            // Stored as a parent entry in HrmManager, separate from the per-person
                            // entries that leaf taps add.
                            HrmManager.getManager().addParentNode(node.id, node);
                        } else {
                            HrmManager.getManager().removeParentNode(node.id);
                        }
                        if (addressSelectedChangeListener != null) {
                            addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                        }
                    }
                });
            }


            // Every row is cast to PersonNode here. The subtitle is department | position, else
            // the department alone, else the position.
            if (searchMode) {
                positon.setVisibility(View.GONE);
                sub_position.setVisibility(View.VISIBLE);
                PersonNode p = (PersonNode) node;
                String str = "";
                if (StringUtil.isNotEmpty(p.department) && StringUtil.isNotEmpty(node.position)) {
                    str = p.department + " | " + node.position;
                } else if (StringUtil.isNotEmpty(p.department)) {
                    str = p.department;
                } else {
                    str = node.position;
                }
                sub_position.setText(str);
            } else {
                positon.setVisibility(View.VISIBLE);
                sub_position.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes count rows from start on. Each removal shifts the rest down, so removing at the same
     * index count times takes rows start to start + count - 1. For example, start 4 and count 3
     * removes rows 4, 5 and 6.
     */
    protected void removeAll(int start, int count) {
        for (int i = 0; i < count; i++) {
            datas.remove(start);
        }
        notifyItemRangeRemoved(start, count);
    }

    /**
     * Index of the first row whose id matches ignoring case, or -1 when none does. node.id must be
     * non-null.
     */
    protected int getCurrentPosition(Node node) {
        for (int i = 0; i < datas.size(); i++) {
            if (node.id.equalsIgnoreCase(datas.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes node's cached children, and recursively theirs, from datas whether or not they were
     * expanded; nodes not in datas are skipped by removeAll. Descendant isExpand flags are left
     * unchanged, so a later expand brings those sub-levels back.
     */
    private void removeAllChild(Node node) {
        List<Node> children = node.getChildren();
        if (children != null) {
            datas.removeAll(children);
            for (Node node1 : children) {
                removeAllChild(node1);
            }
        }
    }

    /**
     * Uses the position as the id, so a row's id changes whenever rows above it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
