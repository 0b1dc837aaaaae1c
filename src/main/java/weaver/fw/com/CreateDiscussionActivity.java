/*
 * Hosts CreateDiscussionFragment for setting up a new group chat and registers itself on
 * RongContext as the create-group settings listener until onDestroy. When the fragment reports add
 * or remove member clicks, the member map is placed in the shared HrmManager store and a member
 * screen is started for a result, which is handed back to the fragment. Picture results from
 * camera or album are uploaded to the media service, and the returned media_id becomes the chat
 * icon in the fragment. finish empties HrmManager so a selection does not carry over to the next
 * screen.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.common.CameraTool;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.RemoveMemberForCreateGroupActivity;
import com.talrilia.imkit.fragment.CreateDiscussionFragment;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class CreateDiscussionActivity extends BaseActivity implements RongIM.CreateGroupSettingListener{
    private Fragment fr_create_fragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_discussion_layout);
        Intent intent = getIntent();
        if(intent.getData()!=null){
            // The "server" query parameter of the launch URI is passed on to the member screens.
            server = intent.getData().getQueryParameter("server");
        }
        setTitle(LanguageUtil.getText(this,"group_chat"),R.id.tv_title);
        // Registration is undone in onDestroy.
        RongContext.getInstance().setmCreateGroupSettingListener(this);
        initView();
    }

    private void initView() {
        fr_create_fragment = getSupportFragmentManager().findFragmentById(R.id.fr_create_fragment);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Runs for the back button and for any other call to finish, clearing the shared selection
        // first.
        HrmManager.getManager().clear();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        RongContext.getInstance().setmCreateGroupSettingListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateGroupRemoveMemberClick(Context context, LinkedHashMap<String, Node> discussionMemberDetail) {
        // Handled only when the hosted fragment is a CreateDiscussionFragment; otherwise it
        // returns false.
        if(fr_create_fragment!=null&&fr_create_fragment instanceof CreateDiscussionFragment){
            Intent intent = new Intent(this,RemoveMemberForCreateGroupActivity.class);
            // The store is replaced by the current members so the remove screen starts from
            // exactly this list.
            HrmManager.getManager().getData().clear();
            HrmManager.getManager().getData().putAll(discussionMemberDetail);
            intent.putExtra("server",server);
            startActivityForResult(intent,2020);
            return  true;
        }
        return false;
    }

    @Override
    public boolean onCreateGroupAddMemberClick(Context context, LinkedHashMap<String, Node> discussionMemberDetail) {
        if(fr_create_fragment!=null&&fr_create_fragment instanceof CreateDiscussionFragment) {
            // The store is seeded only when it is empty, so picks from an earlier round are kept;
            // the own user id is skipped, so members {me, A, B} put only A and B in. A failure
            // such as missing config is only logged and the picker still opens.
            if(HrmManager.getManager().getData().size()==0){
                try {
                    String myselfRYId = WeaverApplication.config.contacts.userId;
                    for (Node node : discussionMemberDetail.values()) {
                        if(!node.id.equals(myselfRYId)) {
                            HrmManager.getManager().add(node.id, node);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(this, SelectHrmActivity.class);
            intent.putExtra("server",server);
            intent.putExtra("selectedType", "1");
            startActivityForResult(intent, 10086);
            return true;
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful pick, the fragment is told to refresh its members from the shared
        // store.
        if(requestCode==10086&&resultCode== RESULT_OK){
            if(fr_create_fragment!=null&&fr_create_fragment instanceof CreateDiscussionFragment) {
                ((CreateDiscussionFragment)fr_create_fragment).notifyDataFromHrm(null,true);
            }
        }else if(requestCode==2020&&resultCode== RESULT_OK){
            // A remove-screen result is forwarded unchanged to the fragment.
            if(fr_create_fragment!=null)  {
                    fr_create_fragment.onActivityResult(requestCode,resultCode,data);
            }
        }else if(resultCode == RESULT_OK &&(requestCode == 105 || requestCode == 188)){
            // 105: camera capture, 188: picture chosen from the album
            final String decpath;
            final File decfile;
            if(requestCode==105){
                CameraTool cameraTool = CameraTool.getInstance(this);
                // The camera helper handles the result first, and the captured image is then read
                // from its cache path.
                cameraTool.onActivityResult(requestCode, resultCode, data);
                decpath = cameraTool.getCachePath();
                decfile = new File(decpath);
            }else if(requestCode==188){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected picture is used.
                decpath = selectList.get(0).getPath();
                decfile = new File(decpath);
            }else{
                decpath = null;
                decfile = null;
            }
            // The upload runs off the main thread with no prompt; the task's result and callback
            // carry nothing.
            EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String url =  RongContext.getInstance().getCurrentServiceUrl()+"/api/media/upload?type=image&from=group";
                    try {
                        OkHttpHelper.getInstance(CreateDiscussionActivity.this).uploadImage(url, decfile, new DownLoadListener() {
                            @Override
                            public void success(Object obj) {
                                JSONObject json = (JSONObject) obj;
                                String errcode = ActivityUtil.getDataFromJson(json,"errcode");
                                // An errcode of "0" means success; the media_id is posted to the
                                // UI thread because the fragment's views must be updated there.
                                if("0".equals(errcode)){
                                    final String media_id = ActivityUtil.getDataFromJson(json,"media_id");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((CreateDiscussionFragment)fr_create_fragment).updateChatIcon(media_id,decpath,0);
                                        }
                                    });
                                }
                            }
                            @Override
                            public void failed(Exception e) {

                            }

                            @Override
                            public void onDownLoading(long currentByte) {

                            }
                        },new HashMap());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {

                }
            });
        }
    }

}
