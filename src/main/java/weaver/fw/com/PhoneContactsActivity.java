/*
 * Shows the device's phone contacts in a searchable list with a letter side bar, and offers to
 * open the dialer for a tapped contact. onCreate applies the title and the optional head colours
 * from the "menu" extra, creates the adapter and sets isOncreate. onResume then loads contacts
 * through the shared GetSysContactHelper, but only on the first resume or when the helper's
 * isDataChanged flag is set. The load callback hides the loading view, fills the adapter, takes
 * its filter and wires the views in initview. Typing in the search box runs that filter, and
 * afterTextChanged shows or hides the clear button.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.adapter.PhoneContactsAdapter;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.WaterMarkListView;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.WaveSideBarView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class PhoneContactsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "PhoneContacts";

    private ImageView delete_btn;
    private EditText edtSearch;
    private Filter mFilter;
    private Context context;

    private PhoneContactsAdapter adapter;
    private WaveSideBarView letterIndexView;
    private WaterMarkListView list_view;
    private View rl_loading;
    /**
     * Handed to the adapter through setLetter; initview shows the side bar only when this list is
     * non-empty afterwards.
     */
    private List<String> mLetters = new ArrayList<String>();
    /**
     * Reused for every tapped contact and cleared before each dialog is built.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();
    private IosDialog iosDialog;

    //入口
    public static void enter(Context context, Menu menu) {
        // The menu travels as a Serializable extra under "menu", which onCreate reads back.
        Intent intent = new Intent(context, PhoneContactsActivity.class);
        intent.putExtra("menu", menu);
        context.startActivity(intent);
    }


    /**
     * True from the end of onCreate until the first onResume load, so the first load happens even
     * when the helper reports no change.
     */
    private boolean isOncreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts_layout);
        context = this;

        // Setup failures are only printed; isOncreate then stays false, so onResume loads contacts
        // only if the helper flags a change.
        try {

            this.rl_loading = findViewById(R.id.rl_loading);
            Menu menu = (Menu) getIntent().getSerializableExtra("menu");


            View head_layout = findViewById(R.id.head_layout);
            TextView titileview = (TextView) findViewById(R.id.tv_title);
            this.delete_btn = (ImageView) findViewById(R.id.delete_btn);
            titileview.setText(getResources().getString(R.string.phone_contact));

            // Without a menu the head keeps the colours from the layout.
            if (menu != null) {
                initHeadLayoutbg(head_layout, titileview, menu.top_txtcolor, menu.top_bgcolor);
            }

            adapter = new PhoneContactsAdapter();
            letterIndexView = (WaveSideBarView) findViewById(R.id.letter_index_view);

            isOncreate = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isOncreate || GetSysContactHelper.isDataChanged) {
            getSystemContacts();  // 解析联系人
            // Reset so later resumes reload only when GetSysContactHelper.isDataChanged is set.
            isOncreate = false;
        }
    }

    /**
     * 获取系统联系人的信息
     */
    private void getSystemContacts() {
        // The listener is set on the helper's shared instance before the load starts, so results
        // reach this activity.
        GetSysContactHelper getcontactsHelper = GetSysContactHelper.getInstance().setOnGetContactListener(new GetSysContactHelper.OnGetContactListener() {
            @Override
            public synchronized void complte(final List<UserInfo> listdata) {
                try {
                    hideLoadingView();

                    // setData returns the adapter, which allows the chained setLetter call with
                    // the shared letter list and side bar.
                    adapter.setData(listdata).setLetter(mLetters, letterIndexView);
                    // The filter is taken only after data arrives, so onTextChanged ignores typing
                    // until a load has completed.
                    mFilter = adapter.getFilter();
                    initview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
                hideLoadingView();
                // The error path still wires the views, so the back button and the empty-list text
                // work with no contacts.
                initview();
            }
        });
        getcontactsHelper.getSystemContacts(this);
    }


    private void hideLoadingView() {
        if (rl_loading != null)
            rl_loading.setVisibility(View.GONE);
    }


    private void initview() {
        edtSearch = (EditText) findViewById(R.id.condition_text);
        edtSearch.addTextChangedListener(this);

        TextView tv_show_leter = (TextView) findViewById(R.id.tv_show_leter);
        tv_show_leter.setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(this);
        list_view = (WaterMarkListView) findViewById(R.id.list_view);
        // The watermark is applied only when both the config and its watermark data exist.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            list_view.setWarterMart(WeaverApplication.config.watermarkData,
                    WeaverApplication.config.watermarkData.enable_contact_list);
        }

        TextView textView = (TextView) findViewById(R.id.tv_empty);
        textView.setText(LanguageUtil.getText(this, "no_data_show"));
        list_view.setAdapter(adapter);
        // The ListView shows tv_empty while the adapter has no items, including when a filter
        // matches nothing.
        list_view.setEmptyView(textView);

        iosDialog = new IosDialog(this).builder();
        iosDialog.setCancelable(true);
        iosDialog.setCanceledOnTouchOutside(true);

        letterIndexView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // Only the first character of the touched letter is used; the adapter maps it to
                // the position of that section, and the list scrolls there.
                int position = adapter.getPositionForSection(letter.charAt(0));
                list_view.setSelection(position);
            }
        });

        //判断是否有给联系人字母排序
        if (mLetters.size() > 0) {
            letterIndexView.setVisibility(View.VISIBLE);
            letterIndexView.setLetters(mLetters);
        } else {
            letterIndexView.setVisibility(View.GONE);
        }

        //联系人列表项点击侦听器
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the list's own adapter at the tapped position; a null item
                // ends the tap without a dialog.
                final UserInfo info = (UserInfo) adapterView.getAdapter().getItem(i);
                if (info == null) return;
                sheetItems.clear();
                iosDialog.removeAllItem();
                iosDialog.setTitle(LanguageUtil.getText(PhoneContactsActivity.this, "call") + " " + info.getUsername());
                // The single sheet item has id 1, which is the value onClickItem checks to start
                // dialling.
                sheetItems.add(new SheetItem(LanguageUtil.getText(PhoneContactsActivity.this, "call_phone"), null, 1));
                iosDialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int which) {
                        if (which == 1) {//点击了打电话
                            PatternLockUtils.setThirdChangeSymb();
                            try {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + info.getPhoneNumber()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                iosDialog.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this handler; any other id is ignored.
        int i = view.getId();
        if (i == R.id.iv_back) {
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering is skipped before the first load and when the adapter holds no contacts.
        if (mFilter != null) {
            if (adapter.getUserInfoList().size() > 0)
                //过滤
                mFilter.filter(edtSearch.getText().toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown only while the box has text.
        if (StringUtil.isNotEmpty(s.toString())) {
            this.delete_btn.setVisibility(View.VISIBLE);
            // The listener is set again on each change that leaves text in the box.
            this.delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watchers again, so the filter reruns with an
                    // empty query.
                    edtSearch.setText("");
                    delete_btn.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            this.delete_btn.setVisibility(View.INVISIBLE);
        }
    }

}
