/*
 * Shows a contacts home screen as a RecyclerView whose rows come from a list of Tenantlist items,
 * each row's type field choosing a layout: a person row, a header row of shortcuts, an empty
 * placeholder row, or a company block with entry points into organization, department, common
 * group, subordinates, hotline and colleague screens. Browsing or picking is set by
 * isSelectedMode, and the adapter passes that flag with isSingleMode, maxSelect and menu into each
 * picker it launches. While picking, the checked people live in the HrmManager singleton, and the
 * adapter reports each change in the count to the AddressSelectedChangeListener. Header clicks
 * come back through the adapter's own onClick, which looks at the view id. Company-block and
 * person rows set their own anonymous listeners.
 */
package weaver.fw.com.adapter.recycler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.ContactsAllPersonActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.OrganizationActivity;
import weaver.fw.com.PhoneContactsActivity;
import weaver.fw.com.ShowMoreHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The adapter is itself a View.OnClickListener so that every clickable view in the header row can
 * share one handler, which tells them apart by view id.
 */
public class ContactsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * The constructors store the caller's list reference as it is, so the caller, getDatas and
     * this adapter share one list. A successful person delete removes an entry from it.
     */
    List<Tenantlist> tenantlist;
    LayoutInflater mLayoutInflater;
    Activity activity;
    private Fragment fragment;
    private String title;
    /**
     * True while the user is picking people. It hides browse-only entries, shows checkboxes, and
     * makes the pickers it launches return a result.
     */
    boolean isSelectedMode;
    private boolean isSingleMode;
    /**
     * Base address used to build media URLs (server + "/api/media/get?media_id=...") and passed to
     * launched screens as the "server" extra.
     */
    String server;
    private AddressSelectedChangeListener addressSelectedChangeListener;
    private int firstRecentPosition = -1;
    /**
     * The "other company" entry appears only when this is above zero and the adapter is not in
     * selected mode. The count is also shown in the label.
     */
    private int otherCompanyNum;
    private Menu menu;
    /**
     * Upper bound on HrmManager's selection count, checked before a person is checked. It is also
     * sent as the "maxSelect" extra to every picker launched from here.
     */
    private int maxSelect = 500;//最大选择数量
    /**
     * Full constructor. It keeps the fragment so permission requests and the search shortcut can
     * go through it, and it builds the inflater from the activity.
     */
    public ContactsRecyclerAdapter(Activity mActivity,Fragment fragment, List<Tenantlist> tenantlist, String server, String title, boolean isSelectedMode, boolean isSingleMode, int firstRecentPosition, int otherCompanyNum, Menu menu, AddressSelectedChangeListener changeListener, int maxSelect) {
        this.activity = mActivity;
        this.fragment = fragment;
        this.tenantlist = tenantlist;
        this.mLayoutInflater = LayoutInflater.from(mActivity);
        this.server = server;
        this.title = title;
        this.isSelectedMode = isSelectedMode;
        this.isSingleMode = isSingleMode;
        this.firstRecentPosition = firstRecentPosition;
        this.otherCompanyNum = otherCompanyNum;
        this.addressSelectedChangeListener = changeListener;
        this.menu = menu;
        this.maxSelect = maxSelect;
    }
    /**
     * Leaves fragment null, isSingleMode false and maxSelect at its default of 500. With a null
     * fragment the search shortcut does nothing and the activity asks for the contacts permission.
     */
    public ContactsRecyclerAdapter(Activity mActivity,List<Tenantlist>tenantlist, String server, String title, boolean isSelectedMode,int firstRecentPosition,int otherCompanyNum,Menu menu,AddressSelectedChangeListener changeListener) {
        this.activity = mActivity;
        this.tenantlist = tenantlist;
        this.mLayoutInflater = LayoutInflater.from(mActivity);
        this.server = server;
        this.title = title;
        this.isSelectedMode = isSelectedMode;
        this.firstRecentPosition = firstRecentPosition;
        this.otherCompanyNum = otherCompanyNum;
        this.addressSelectedChangeListener = changeListener;
        this.menu = menu;
    }

    /**
     * Returns the same list the adapter renders. After changing it, the caller has to call a
     * notify method so the rows update.
     */
    public List<Tenantlist> getDatas() {
        return tenantlist;
    }

    /**
     * The row's own type field is the view type, so onCreateViewHolder gets these values directly.
     */
    @Override
    public int getItemViewType(int position) {
        return tenantlist.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Mapping: 1 gives a person row, 2 the header, 3 the placeholder. Any other value, such as
        // 0 or 4, falls through to the company block (Hold).
        if (viewType == 1) {
            return new PersonHolder(mLayoutInflater.inflate(R.layout.item_recycler_contacts_recent, parent, false));
        } else if (viewType == 2) {
            return new TopHolder(mLayoutInflater.inflate(R.layout.address_top_layout, parent, false));
        }else if (viewType == 3){
            return new RecentHolder(mLayoutInflater.inflate(R.layout.item_recent, parent, false));
        }
        return new Hold(mLayoutInflater.inflate(R.layout.item_recycler_contacts, parent, false));
    }

    /**
     * RecentHolder rows are not bound here at all. TopHolder gets the row's personNode and
     * position, and Hold reads its Tenantlist itself by position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Hold) {
            Hold hold = (Hold) holder;
            hold.bindView(position);
        } else if (holder instanceof PersonHolder) {
            PersonHolder personHolder = (PersonHolder) holder;
            Tenantlist tenantlist1 = tenantlist.get(position);
            personHolder.bindView(tenantlist1.personNode, position);
        }else if (holder instanceof TopHolder){
            TopHolder topHolder = (TopHolder) holder;
            topHolder.bindView(tenantlist.get(position).personNode,position);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry, whatever its type.
        return tenantlist.size();
    }

    /**
     * Company block. One inflated layout holds the company name and logo plus entry rows that open
     * organization-related screens for that company's corpId.
     */
    class Hold extends RecyclerView.ViewHolder {
        TextView tv_item_recycler_fragment_contacts;
        AsyncImageView iv_item_recycler_fragment_contacts;
        RelativeLayout rl_recycler_contacts_organization;
        RelativeLayout rl_recycler_contacts_department;
        RelativeLayout my_subordinate_layout;
        RelativeLayout common_hotline_layout;
        RelativeLayout rl_recycler_contacts_all_person;
        View last_line;
        View other_company;
        TextView other_company_text;
        View main_company_image;

        View common_user_layout;
        TextView tv_recycler_contaces_organization;
        TextView tv_recycler_contaces_department;
        TextView common_use_image_text;
        TextView subordinate_text;
        TextView common_hotline_text;
        TextView other_conpany_text;



        public Hold(View itemView) {
            super(itemView);
            tv_item_recycler_fragment_contacts =  (TextView) itemView.findViewById(R.id.tv_recycler_contaces_company);
            iv_item_recycler_fragment_contacts = (AsyncImageView) itemView.findViewById(R.id.iv_recycler_contacts_company);
            rl_recycler_contacts_organization = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_organization);
            rl_recycler_contacts_department = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_department);
            my_subordinate_layout = (RelativeLayout) itemView.findViewById(R.id.my_subordinate_layout);
            common_hotline_layout = (RelativeLayout) itemView.findViewById(R.id.common_hotline_layout);
            rl_recycler_contacts_all_person = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_all_person);
            last_line = itemView.findViewById(R.id.last_line);
            other_company = itemView.findViewById(R.id.other_company);
            other_company_text = (TextView) itemView.findViewById(R.id.other_company_text);
            main_company_image = itemView.findViewById(R.id.main_company_image);


            common_user_layout = itemView.findViewById(R.id.common_user_layout);
            tv_recycler_contaces_organization = (TextView) itemView.findViewById(R.id.tv_recycler_contaces_organization);
            tv_recycler_contaces_department = (TextView) itemView.findViewById(R.id.tv_recycler_contaces_department);
            common_use_image_text = (TextView) itemView.findViewById(R.id.common_use_image_text);
            subordinate_text = (TextView) itemView.findViewById(R.id.subordinate_text);
            common_hotline_text = (TextView) itemView.findViewById(R.id.common_hotline_text);
            other_conpany_text = (TextView) itemView.findViewById(R.id.other_conpany_text);
        }

        /**
         * Visibility is recomputed on each bind because holders are recycled. Each listener
         * captures position and calls tenantlist.get(position) only when clicked, so it uses
         * whatever row sits at that index at click time.
         */
        public void bindView(final int position) {
            // When the global config is null, all four config-gated entries (organization,
            // department, common group, subordinates) are hidden.
            if (WeaverApplication.config != null && WeaverApplication.config.enable_org) {
                rl_recycler_contacts_organization.setVisibility(View.VISIBLE);
            } else {
                rl_recycler_contacts_organization.setVisibility(View.GONE);
            }

            if (WeaverApplication.config != null && WeaverApplication.config.enable_my_dept) {
                rl_recycler_contacts_department.setVisibility(View.VISIBLE);
            } else {
                rl_recycler_contacts_department.setVisibility(View.GONE);

            }
            if (WeaverApplication.config != null && WeaverApplication.config.enable_comm_group) {
                common_user_layout.setVisibility(View.VISIBLE);
            } else {
                common_user_layout.setVisibility(View.GONE);
            }
            if (WeaverApplication.config != null && WeaverApplication.config.enable_my_sub) {
                my_subordinate_layout.setVisibility(View.VISIBLE);
            } else {
                my_subordinate_layout.setVisibility(View.GONE);
            }
            // The hotline entry opens a web page rather than a picker, and it is shown only while
            // browsing.
            if(isSelectedMode){
                common_hotline_layout.setVisibility(View.GONE);
            }else {
                common_hotline_layout.setVisibility(View.VISIBLE);
            }
            tv_recycler_contaces_organization.setText(LanguageUtil.getText(activity,"organizational_structures"));
            tv_recycler_contaces_department.setText(LanguageUtil.getText(activity,"my_department"));
            common_use_image_text.setText(LanguageUtil.getText(activity,"common_group"));
            subordinate_text.setText(LanguageUtil.getText(activity,"my_subordinate"));
            common_hotline_text.setText(LanguageUtil.getText(activity,"common_hotline"));
            other_conpany_text.setText(LanguageUtil.getText(activity,"other_conpany"));
            // The row bound here supplies the displayed company name, the logo fields and the
            // main-company flag.
            final Tenantlist tenantlist1 = tenantlist.get(position);
            tv_item_recycler_fragment_contacts.setText(tenantlist1.getTenantName());
            // Opens OrganizationActivity with isOrganization true, because isMyAttention is false.
            // The title becomes the screen's companyName.
            rl_recycler_contacts_organization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tenantlist hold = tenantlist.get(position);
                    openOrganizationOrDepartment(server, hold.getCorpId(), true, hold.getTenantName(), LanguageUtil.getText(activity,"organizational_structure"), false,maxSelect);
                }
            });
            // Common group goes straight to OrganizationActivity with isCommonUse true, and it
            // uses the localized group label as companyName instead of the tenant name.
            common_user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tenantlist hold = tenantlist.get(position);
                    Intent intent = new Intent();
                    intent.setClass(activity, OrganizationActivity.class);
                    intent.putExtra("menu", menu);
                    intent.putExtra("server", server);
                    intent.putExtra("corpid", hold.getCorpId());
                    intent.putExtra("companyName", LanguageUtil.getText(activity,"common_group"));
                    intent.putExtra("isCommonUse",true);
                    intent.putExtra("isSelectedMode", isSelectedMode);
                    intent.putExtra("isSingleMode", isSingleMode);
                    intent.putExtra("maxSelect",maxSelect);
                    activity.startActivityForResult(intent, 10086);
                }
            });

            // Same route as the organization entry but with isOrganization false, so
            // OrganizationActivity gets the department flavour.
            rl_recycler_contacts_department.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tenantlist hold = tenantlist.get(position);
                    openOrganizationOrDepartment(server, hold.getCorpId(), false, hold.getTenantName(), LanguageUtil.getText(activity,"my_department"), false,maxSelect);

                }
            });

            // Subordinates open the all-person list flagged isMySubordinate, with isOrganization
            // false and the picker limits forwarded.
            my_subordinate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tenantlist hold = tenantlist.get(position);
                    Intent intent3 = new Intent();
                    intent3.setClass(activity, ContactsAllPersonActivity.class);
                    intent3.putExtra("menu",menu);
                    intent3.putExtra("server", server);
                    intent3.putExtra("corpid", hold.getCorpId());
                    intent3.putExtra("isMySubordinate",true);
                    intent3.putExtra("isOrganization", false);
                    intent3.putExtra("companyName",LanguageUtil.getText(activity,"my_subordinate"));
                    intent3.putExtra("isSelectedMode", isSelectedMode);
                    intent3.putExtra("isSingleMode", isSingleMode);
                    intent3.putExtra("maxSelect",maxSelect);
                    activity.startActivityForResult(intent3, 10086);
                }
            });
            common_hotline_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Callable builds and posts the link request. The success callback opens
                    // the returned page, and errors are shown to the user as a toast.
                    EMobileTask.doAsync(activity, null, null, new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            // Request body: em_client_type "3", the configured contact link URL,
                            // and a sysid. The dedicated mine-item sysid is used when non-empty
                            // and the general sysid otherwise, so an empty dedicated value gives
                            // params sysid = config.sysid.
                            OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(activity);
                            HashMap params = new HashMap<>();
                            params.put("em_client_type","3");
                            params.put("linkurl",WeaverApplication.config.zjjt_contact_item_url);
                            if (StringUtil.isEmpty(WeaverApplication.config.zjjt_mine_item_sysid)) {
                                params.put("sysid",WeaverApplication.config.sysid);
                            }else {
                                params.put("sysid",WeaverApplication.config.zjjt_mine_item_sysid);
                            }
                            // The endpoint comes from the application's own server address, not
                            // from this adapter's server field.
                            String url = WeaverApplication.application.getServerAddress() +"/api/agent/client/link/msg";
                            return okHttpHelper.postJsonAndGetJson(url, params);
                        }
                    }, new Callback<JSONObject>() {
                        @Override
                        public void onCallback(JSONObject jsonObject) {
                            // The "tourl" field of the response becomes the page URL opened in
                            // WebViewActivity, titled with the localized hotline label.
                            String url = ActivityUtil.getDataFromJson(jsonObject,"tourl");
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("server",server);
                            intent.putExtra("menu",menu);
                            intent.putExtra("url",url);
                            intent.putExtra("title",LanguageUtil.getText(activity,"common_hotline"));
                            activity.startActivity(intent);
                        }
                    },
                            new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    ExceptionWorkAndToast.ExceptionToast(activity,e);
                                }
                            });
                }
            });

            // Passing isMyAttention true makes openOrganizationOrDepartment launch
            // ContactsAllPersonActivity instead of OrganizationActivity. The title here is a fixed
            // literal, not a LanguageUtil lookup.
            rl_recycler_contacts_all_person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tenantlist hold = tenantlist.get(position);
                    openOrganizationOrDepartment(server, hold.getCorpId(), false, hold.getTenantName(),"我的同事", true,maxSelect);

                }
            });

            // A non-empty logo is fetched as a media id. Otherwise a trailing "/emp" is stripped
            // from server and defaultLogo is appended, so a server of "S/emp" gives "S" + defaultLogo.
            String urlPhoto = server + "/api/media/get?media_id=" + tenantlist1.logo;
            if(StringUtil.isEmpty(tenantlist1.logo)){
                urlPhoto = WeaverApplication.addressNoEmp(server) + tenantlist1.defaultLogo;
            }
            // The default portrait drawable is handed to setAvatar along with the URL as the image
            // to use by default.
            iv_item_recycler_fragment_contacts.setAvatar(urlPhoto, R.drawable.rc_default_portrait);

            // With otherCompanyNum 3 the label reads the localized text followed by "（3)". In
            // selected mode, or with a count of 0, the entry is hidden and its old listener is
            // left in place but cannot be reached.
            if(!isSelectedMode && otherCompanyNum>0){
                other_company_text.setText(LanguageUtil.getText(activity,"other_conpany") +"（"+otherCompanyNum+")");
                other_company.setVisibility(View.VISIBLE);
                other_company.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,ShowMoreHrmActivity.class);
                        intent.putExtra("menu",menu);
                        activity.startActivity(intent);
                    }
                });
            }else{
                other_company.setVisibility(View.GONE);
            }

            // The main-company marker follows the row's isMainCompany flag and is reset in both
            // directions because the holder may be reused.
            if(tenantlist1.isMainCompany){
                main_company_image.setVisibility(View.VISIBLE);
            }else{
                main_company_image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. On newer versions it
     * returns false when the permission is missing, after starting the request, so the caller must
     * not continue and the user has to tap again once it is granted. Any exception also gives
     * false.
     */
    private boolean hasPermission(String permission){
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer goes to the fragment's onRequestPermissionsResult with request
                    // code 1001. Without a fragment the activity asks.
                    if (fragment != null) {
                        fragment.requestPermissions(new String[]{permission}, 1001);
                    } else {
                        activity.requestPermissions(new String[]{permission}, 1001);
                    }
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Handles clicks from the header row, which registers the adapter as the listener on each of
     * its shortcut views.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.phone_contacts){
            // Phone contacts open only when READ_CONTACTS is already granted. Otherwise
            // hasPermission starts the request and nothing opens on this tap.
            if(hasPermission(Manifest.permission.READ_CONTACTS)) {
                PhoneContactsActivity.enter(activity,menu);
            }
        }else if(v.getId() == R.id.my_group || v.getId() == R.id.tv_select_group){
            // This branch takes both my_group and tv_select_group. In selected mode the
            // conversation list is started for a result with the picker limits, and while browsing
            // it is a plain start carrying only menu.
            Intent intent = new Intent(activity, MyConversationListActivity.class);
            if(isSelectedMode) {
                intent.putExtra("maxSelect",maxSelect);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("isSelectedMode", true);
                intent.putExtra("menu", menu);
                activity.startActivityForResult(intent, 112);
            }else{
                intent.putExtra("menu", menu);
                activity.startActivity(intent);
            }
        }else if(v.getId() == R.id.all_people){
            // The corpId is read from row index 1, so the list needs at least two rows. With
            // fewer, get throws, the catch prints it, and the tap does nothing.
            try {
                Intent intent = new Intent();
                intent.setClass(activity, ContactsAllPersonActivity.class);
                intent.putExtra("menu",menu);
                intent.putExtra("server", server);
                intent.putExtra("corpid", tenantlist.get(1).corpId);
                intent.putExtra("isOrganization", false);
                intent.putExtra("companyName", LanguageUtil.getText(activity,"my_colleague"));
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("maxSelect",maxSelect);
                activity.startActivityForResult(intent, 10086);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(v.getId() == R.id.my_attention){
            // Same launch as all_people but flagged isMyAttention and titled with the localized
            // attention label. It has the same index-1 requirement on the list.
            try {
                Intent intent = new Intent();
                intent.setClass(activity, ContactsAllPersonActivity.class);
                intent.putExtra("menu",menu);
                intent.putExtra("server", server);
                intent.putExtra("corpid", tenantlist.get(1).corpId);
                intent.putExtra("isOrganization", false);
                intent.putExtra("companyName", LanguageUtil.getText(activity,"my_attion"));
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("isMyAttention",true);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("maxSelect",maxSelect);
                activity.startActivityForResult(intent, 10086);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(v.getId() == R.id.search_layout){
            // Search opens only when the fragment is a ContactsFragment. With the short
            // constructor the fragment is null, instanceof is false, and the tap does nothing.
            if (fragment instanceof ContactsFragment) {
                ContactsFragment fragment1 = (ContactsFragment) fragment;
                fragment1.showSearch();
            }
        }else if(v.getId() == R.id.tv_select_group && isSelectedMode){
            Intent intent = new Intent(activity, MyConversationListActivity.class);
            intent.putExtra("maxSelect",maxSelect);
            intent.putExtra("isSingleMode", isSingleMode);
            intent.putExtra("isSelectedMode", true);
            intent.putExtra("menu", menu);
            activity.startActivityForResult(intent, 112);
        }
    }

    /**
     * Header row of shortcuts (phone contacts, group, attention, all people, search, select
     * group). Its views send clicks to the adapter's onClick, and bindView only decides which of
     * them show.
     */
    class TopHolder extends RecyclerView.ViewHolder {
        private View phone_contacts;
        private View my_group;
        private View my_attention;
        private View address_layout_bottom;
        private LinearLayout address_out;
        private TextView tv_select_group;

        private TextView condition_text;
        private TextView phone_contact_text;
        private TextView my_group_text;
        private TextView my_focus_text;

        public TopHolder(View itemView) {
            super(itemView);
            address_out = itemView.findViewById(R.id.address_out);
            address_layout_bottom = itemView.findViewById(R.id.address_layout_bottom);
            phone_contacts = itemView.findViewById(R.id.phone_contacts);
            phone_contacts.setOnClickListener(ContactsRecyclerAdapter.this);
            my_group = itemView.findViewById(R.id.my_group);
            my_group.setOnClickListener(ContactsRecyclerAdapter.this);
            my_attention = itemView.findViewById(R.id.my_attention);
            my_attention.setOnClickListener(ContactsRecyclerAdapter.this);
            itemView.findViewById(R.id.all_people).setOnClickListener(ContactsRecyclerAdapter.this);
            itemView.findViewById(R.id.search_layout).setOnClickListener(ContactsRecyclerAdapter.this);
            tv_select_group = itemView.findViewById(R.id.tv_select_group);
            tv_select_group.setOnClickListener(ContactsRecyclerAdapter.this);
            // Labels and the search hint are set once here because they don't depend on the row.
            // The select-group text is set again in bindView.
            tv_select_group.setText(LanguageUtil.getText(activity,"select_groupg"));

            condition_text = (TextView) itemView.findViewById(R.id.condition_text);
            condition_text.setHint(LanguageUtil.getText(activity,"search"));

            phone_contact_text = (TextView) itemView.findViewById(R.id.phone_contact_text);
            phone_contact_text.setText(LanguageUtil.getText(activity,"phone_contact"));

            my_group_text = (TextView) itemView.findViewById(R.id.my_group_text);
            my_group_text.setText(LanguageUtil.getText(activity,"my_group"));

            my_focus_text = (TextView) itemView.findViewById(R.id.my_focus_text);
            my_focus_text.setText(LanguageUtil.getText(activity,"my_focus"));

        }

        /**
         * Order matters. The enable_msg setting decides my_group first, the config block then
         * overrides it when config exists, and the last step recomputes address_out from the
         * shortcuts. In selected mode with config present and enable_my_group true, my_group ends
         * up visible, so address_out is switched back to visible after being hidden above.
         */
        public void bindView(PersonNode node, int position) {
            if (isSelectedMode) {
                tv_select_group.setVisibility(View.VISIBLE);
                tv_select_group.setText(LanguageUtil.getText(activity,"select_groupg"));
                address_out.setVisibility(View.GONE);
            } else {
                tv_select_group.setVisibility(View.GONE);
                address_out.setVisibility(View.VISIBLE);
            }
            if (WeaverApplication.application.configInfo.enable_msg) {
                my_group.setVisibility(View.VISIBLE);
            }else {
                my_group.setVisibility(View.GONE);
            }
            // With no config, every shortcut is shown, so the final check below keeps address_out
            // and its bottom area visible.
            if(WeaverApplication.config != null){
                if(!isSelectedMode && WeaverApplication.config.enable_mobile_contacts){
                    phone_contacts.setVisibility(View.VISIBLE);
                }else{
                    phone_contacts.setVisibility(View.GONE);
                }
                if(WeaverApplication.config.enable_my_group) {
                    my_group.setVisibility(View.VISIBLE);
                }else{
                    my_group.setVisibility(View.GONE);
                }
                if(WeaverApplication.config.enable_my_attend) {
                    my_attention.setVisibility(View.VISIBLE);
                }else {
                    my_attention.setVisibility(View.GONE);
                }
            }else {
                address_out.setVisibility(View.VISIBLE);
                phone_contacts.setVisibility(View.VISIBLE);
                my_group.setVisibility(View.VISIBLE);
                my_attention.setVisibility(View.VISIBLE);
            }
            // The shortcut container and its bottom area are shown only while at least one of the
            // three shortcuts is visible. Otherwise both collapse.
            if(phone_contacts.getVisibility() == View.VISIBLE || my_group.getVisibility() == View.VISIBLE || my_attention.getVisibility() == View.VISIBLE){
                address_out.setVisibility(View.VISIBLE);
                address_layout_bottom.setVisibility(View.VISIBLE);
            }else {
                address_out.setVisibility(View.GONE);
                address_layout_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single person row. In selected mode a tap toggles a checkbox; while browsing it opens the
     * person card, and a long press offers deletion.
     */
    class PersonHolder extends RecyclerView.ViewHolder {
        TextView node_name_view;
        ImageView headImage;
        View person_head;
        AsyncImageView ivHeader;
        RoundText roundText;
        View itemView;
        View recent_top;
        ImageView checkBox;
        TextView positon;
        TextView recent_contacts_text;
        public PersonHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            node_name_view = (TextView) itemView.findViewById(R.id.node_name_view);
            headImage = (ImageView) itemView.findViewById(R.id.image);
            person_head = itemView.findViewById(R.id.person_head);
            ivHeader = (AsyncImageView) itemView.findViewById(R.id.asy_image);
            roundText = (RoundText) itemView.findViewById(R.id.head_text);
            recent_top = itemView.findViewById(R.id.recent_top);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            positon = (TextView) itemView.findViewById(R.id.positon);
            recent_contacts_text = (TextView) itemView.findViewById(R.id.recent_contacts_text);
        }

        /**
         * The long-press listener is cleared first because holders are recycled. Otherwise a row
         * last bound while browsing would keep its delete action after being rebound for a row
         * that should not have it.
         */
        public void bindView(final PersonNode node, final int position) {
            recent_contacts_text.setText(LanguageUtil.getText(activity,"top_contacts"));
            itemView.setOnLongClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: a forbidCancle node ignores the tap, and the max
                    // check applies only when adding. With maxSelect 500 and 500 selected, an
                    // unchecked node shows the over-max toast, while a checked one can still be
                    // unchecked.
                    if (isSelectedMode) {
                        int selectedCount = HrmManager.getManager().getSelectCount();
                        if(node.forbidCancle){
                            return;
                        }
                        if(!node.isChecked && selectedCount >= maxSelect){
                            ActivityUtil.DisplayToast(activity,LanguageUtil.getText(activity,"over_max"));
                            return;
                        }
                        // After the flag flips, notifyItemChanged redraws this row's checkbox,
                        // HrmManager is updated under node.id, and the listener gets the new
                        // total. In single mode selectHrSure then runs right away, so one tap
                        // completes the pick.
                        node.isChecked = !node.isChecked;
                        notifyItemChanged(position);
                        if (node.isChecked) {
                            HrmManager.getManager().add(node.id, node);
                        } else {
                            HrmManager.getManager().remove(node.id);
                        }
                        if(addressSelectedChangeListener != null) {
                            addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                        }
                        if(isSingleMode) {
                            ActivityUtil.selectHrSure(activity);
                        }
                    } else {
                        WeaverUtil.openPersonCard(activity, server, node);
                    }
                }
            });

            // The alternate display name replaces name only in selected mode and only when it is
            // non-empty.
            String name = node.name;
            if(isSelectedMode && StringUtil.isNotEmpty(node.realyShowName)){
                name = node.realyShowName;
            }
            node_name_view.setText(name);
            positon.setText(node.position);
            String url = "";
            // Avatar, checkbox and long-press setup apply only to leaf nodes. Other nodes keep
            // whatever those views held from an earlier binding.
            if (node.isLeaf) {
                person_head.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                // A non-empty media_id loads a photo from the media endpoint. Otherwise the
                // RoundText shows the node's show_name on its show_color as a generated avatar.
                if (StringUtil.isNotEmpty(node.media_id)) {
                    roundText.setVisibility(View.GONE);
                    ivHeader.setVisibility(View.VISIBLE);
                    url = server + "/api/media/get?media_id=" + node.media_id;
                    ivHeader.setAvatar(url, R.drawable.rc_default_portrait);
                }else {
                    roundText.setVisibility(View.VISIBLE);
                    ivHeader.setVisibility(View.GONE);
                    roundText.setText(node.show_name);
                    roundText.setBackgroundColor(node.show_color);
                }

                if (isSelectedMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (node.isChecked) {
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                    } else {
                        checkBox.setImageResource(R.drawable.chat_item_select_off);
                    }
                    // A forbidCancle node always shows the checked image, whatever isChecked
                    // holds, and gets a grey background. Otherwise the background is cleared,
                    // which also removes grey left by a recycled holder.
                    if(node.forbidCancle){
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                        itemView.setBackgroundColor(activity.getResources().getColor(R.color.pop_bg_grey));
                    }else{
                        itemView.setBackground(null);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                    // Returning true consumes the long press. The sheet has a single
                    // item, so the status passed to onClickItem isn't checked.
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            IosDialog iosDialog = new IosDialog(activity);
                            List<SheetItem> sheets = new ArrayList<SheetItem>();
                            // The sheet has one entry: the localized delete label in the given
                            // colour with status 1.
                            sheets.add(new SheetItem(activity.getString(R.string.delete), "#f06985", 1));
                            iosDialog.setSheetItems(sheets, new OnSheetMyItemClickListner() {
                                @Override
                                public void onClickItem(int status) {
                                    EMobileTask.doAsync(activity, null, activity.getString(R.string.processing), new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            try {
                                                // Posts {"base_user_ids":[id]} to the
                                                // contacts-delete endpoint. Only an errcode of "0"
                                                // counts as success. Any other value, or any
                                                // exception, falls through to false.
                                                String url = WeaverApplication.application.getServerAddress() + "/api/baseuser/contacts/delete";
                                                JSONArray jsonArray = new JSONArray();
                                                jsonArray.put(node.id);
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.putOpt("base_user_ids",jsonArray);
                                                OkHttpHelper helper = OkHttpHelper.getInstance(WeaverApplication.application);
                                                JSONObject result = helper.postJsonObjectAndGetJson(url,jsonObject);
                                                if ("0".equals(ActivityUtil.getDataFromJson(result,"errcode"))) {
                                                    // The local recent-contacts table is cleaned only
                                                    // after the server confirms. The id is quoted with
                                                    // sqlEscapeString, so id 42 gives the clause
                                                    // "id='42'  ".
                                                    EM_DBHelper.getEMDBHelper().delete("HrmResourceRecent", "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(node.id)) + "  ");
                                                    return true;
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean aBoolean) {
                                            // The row is removed by the position captured at bind
                                            // time. notifyDataSetChanged then rebinds every row,
                                            // so the other rows' listeners pick up their new
                                            // positions.
                                            if (aBoolean) {
                                                tenantlist.remove(position);
                                                notifyDataSetChanged();
                                            }else {
                                                ActivityUtil.DisplayToast(activity, activity.getString(R.string.delete_failed));
                                            }
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                            ExceptionWorkAndToast.ExceptionToast(activity,e);
                                        }
                                    }, false,true);
                                }
                            });
                            iosDialog.show();
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Type-3 row. It inflates item_recent and is never bound, so it shows the layout exactly as
     * inflated.
     */
    class RecentHolder extends RecyclerView.ViewHolder {

        public RecentHolder(View itemView) {
            super(itemView);
        }

        public void bindView(PersonNode node, int position){
        }
    }


    /**
     * isMyAttention picks ContactsAllPersonActivity over OrganizationActivity. The companyName
     * extra carries title, and the result comes back to the activity under request code 10086, the
     * same code used by the other entry points here.
     */
    private void openOrganizationOrDepartment(String server, String corpId, Boolean isOrganization, String tenantName, String title, boolean isMyAttention,int maxSelect) {
        Intent intent = new Intent();
        if(isMyAttention){
            intent.setClass(activity, ContactsAllPersonActivity.class);
        }else {
            intent.setClass(activity, OrganizationActivity.class);
        }
        intent.putExtra("menu",menu);
        intent.putExtra("server", server);
        intent.putExtra("corpid", corpId);
        intent.putExtra("isOrganization", isOrganization);
        intent.putExtra("companyName", title);
        intent.putExtra("isSelectedMode", isSelectedMode);
        intent.putExtra("isSingleMode", isSingleMode);
        intent.putExtra("maxSelect",maxSelect);
        activity.startActivityForResult(intent, 10086);
    }

}
