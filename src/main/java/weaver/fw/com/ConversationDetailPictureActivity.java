/*
 * Shows a full-screen, swipeable gallery of the images in one chat conversation. init reads the
 * start index from the intent, the image list that an earlier screen stored in DataHolder under
 * "detail_picture_id", and the conversation type and target id from the intent's message; with no
 * images it stops before the pager is built. ImageAdapter builds one page per MessageBean, turns
 * its imgUrl into a loadable URL and loads it through GlideUtil, and a tap on or beside the photo
 * closes the screen. A long press downloads the image file, then createIosDialog decodes any QR
 * code off the main thread and addSheet offers to save the file through saveFile or to open the
 * decoded QR text.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.HackyViewPager;
import com.talrilia.imkit.widget.WaterView;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.DataHolder;
import weaver.fw.com.util.LanguageUtil;

public class ConversationDetailPictureActivity extends com.zalmevel.platform.BaseActivity{
    private Context context;
    private ImageMessage mCurrentImageMessage;
    /**
     * Conversation type and target id come from the intent's message; page URLs use them to add a
     * groupid for discussion chats.
     */
    private Conversation.ConversationType mConversationType;
    /**
     * Page shown first, defaulting to 0 when the "currentIndex" extra is absent.
     */
    private int mCurrentIndex = 0;
    private String mTargetId = null;
    private HackyViewPager mViewPager;
    private List<MessageBean> msgDatas;
    private ImageAdapter mImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(weaver.fw.com.weaverlibrary.R.layout.rc_fr_photo);
        context=ConversationDetailPictureActivity.this;
        AlbumBitmapCacheHelper.init(this);
        init();
    }

    private void init() {
        // Any failure here, such as a missing extra or a failed cast, is only logged, so the
        // fields it did not reach keep their defaults and the method goes on to the list check.
        try{
            setStatusBarColorBg(getResources().getColor(android.R.color.black));
            mCurrentIndex = getIntent().getIntExtra("currentIndex",0);
            msgDatas = (List<MessageBean>) DataHolder.getInstance().getData("detail_picture_id");
            Message m = getIntent().getParcelableExtra("message");
            mCurrentImageMessage = (ImageMessage) m.getContent();
            mConversationType = m.getConversationType();
            mTargetId = m.getTargetId();
        }catch(Exception e){
            e.printStackTrace();
        }
        // A null or empty image list returns before the pager is created, so the screen opens with
        // no pages.
        if (msgDatas == null || msgDatas.size() <= 0) {
            return;
        }

        mViewPager = (HackyViewPager) findViewById(weaver.fw.com.weaverlibrary.R.id.viewpager);
        mImageAdapter = new ImageAdapter();
        mViewPager.setAdapter(mImageAdapter);
        // Set after setAdapter so the index refers to the adapter's pages; for example, a
        // currentIndex of 3 opens on the fourth image.
        mViewPager.setCurrentItem(mCurrentIndex);
    }


    /**
     * Pages over msgDatas; each page view keeps its ViewHolder as its tag and uses its position as
     * its view id.
     */
    private class ImageAdapter extends PagerAdapter {

        /**
         * Inflates one page, fills a ViewHolder and wires the watermark, long-press and tap
         * handlers for that image.
         */
        private View newView(Context context, MessageBean imageInfo) {
                View view = LayoutInflater.from(context).inflate(weaver.fw.com.weaverlibrary.R.layout.rc_fr_image, null);

                ViewHolder holder = new ViewHolder();
                holder.progressBar = (ProgressBar) view.findViewById(weaver.fw.com.weaverlibrary.R.id.rc_progress);
                holder.progressText = (TextView) view.findViewById(weaver.fw.com.weaverlibrary.R.id.rc_txt);
                holder.photoView = (PhotoView) view.findViewById(weaver.fw.com.weaverlibrary.R.id.rc_photoView);
                holder.water_layout = (WaterView)view.findViewById(weaver.fw.com.weaverlibrary.R.id.water_layout);
                // The watermark layer is made visible on every page, but a watermark is only
                // applied when the global config enables it for image preview.
                holder.water_layout.setVisibility(View.VISIBLE);
                if(WeaverApplication.config != null && WeaverApplication.config.watermarkData != null && WeaverApplication.config.watermarkData.enable_image_preview){
                    holder.water_layout.setWarterMart(WeaverApplication.config.watermarkData,true);
                }
                holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long-press menu is offered only for bare media ids: file and http
                        // URIs return false at once, with no download and no dialog.
                        Uri uri = Uri.parse(imageInfo.imgUrl);
                        if (uri != null) {
                            String url;
                            try {
                                if(uri.toString().startsWith("file") || uri.toString().startsWith("http")){
                                    return false;
                                }else{
                                    // For example, an imgUrl of "abc" gives the service URL
                                    // followed by "/api/media/get?media_id=abc".
                                    url =  RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id=" + uri.toString();
                                }
                                // discussion groups need the group id to access the media
                                if (mConversationType == Conversation.ConversationType.DISCUSSION && !mTargetId.contains("|") && url.startsWith("http")) {
                                    // URLs built above already contain "?media_id=", so they take
                                    // the "&groupid=" branch; target ids that contain "|" get no
                                    // group id at all.
                                    if(url.contains("?")) {
                                        url +="&groupid="+mTargetId;
                                    }else{
                                        url +="?groupid="+mTargetId;
                                    }
                                }
                                // The dialog is created only once the download has produced a
                                // local file; exceptions thrown while setting this up are only
                                // logged.
                                GlideUtil.getInstance().downLoadOnly(context, url, new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                                        createIosDialog(file);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false leaves the long click unconsumed, including after a
                        // download has been started.
                        return false;
                    }
                });

                // A tap on the photo or on the area around it closes the whole gallery.
                holder.photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        finish();
                    }
                });

                holder.photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView) {
                        finish();
                    }
                });

            // The tag is how updatePhotoView and destroyItem get this page's views back.
            view.setTag(holder);
                return view;
        }



        public MessageBean getItem(int position) {
            return msgDatas.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the pager shows no pages.
            return msgDatas == null ? 0 : msgDatas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // newView must run first because updatePhotoView reads the holder from the view's tag;
            // the id equal to position is what destroyItem later searches for.
            View view = newView(container.getContext(), msgDatas.get(position));
            updatePhotoView(position, view);
            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                // Finds the page by the id set in instantiateItem and clears its image before
                // removing the view.
                View view = container.findViewById(position);
                ViewHolder holder = (ViewHolder) view.getTag();
            holder.photoView.setImageURI(null);
                container.removeView((View) object);
        }


        /**
         * Resolves the image URL and starts loading it: file and http URIs are used as they are,
         * anything else becomes a media request built from uri.getPath(), with the discussion
         * group id appended as on long press.
         */
        private void updatePhotoView(int position, View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                Uri uri = Uri.parse(msgDatas.get(position).imgUrl);
                String url = (uri.toString().startsWith("file") || uri.toString().startsWith("http")) ? uri.toString()
                        : RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id=" + uri.getPath();
                if (mConversationType == Conversation.ConversationType.DISCUSSION && !mTargetId.contains("|") && url.startsWith("http")) {
                    if(url.contains("?")) {
                        url +="&groupid="+mTargetId;
                    }else{
                        url +="?groupid="+mTargetId;
                    }
                }
                // The progress views stay visible until one of the two Glide callbacks hides them.
                holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().load(context,holder.photoView,url,-1,
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
            );
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so comparing identity is enough.
            return arg0 == arg1;
        }

        public  class ViewHolder {
            TextView progressText;
            ProgressBar progressBar;
            PhotoView photoView;
            WaterView water_layout;
        }
    }

    /**
     * Builds the long-press action sheet: item 1 (save) is added only when chat file receiving is
     * allowed, otherwise a toast says downloading is forbidden. The QR decode then runs
     * asynchronously with a "processing" prompt, and its callback adds item 2 when text was found.
     * The sheet is shown only when it ends up with at least one item, so with saving forbidden and
     * no QR code nothing opens.
     */
    private void createIosDialog(final File imageFile) {
        final IosDialog iosDialog = new IosDialog(this);
        final List<SheetItem> sheetItems = new ArrayList<>();
        iosDialog.setCancelable(true);
        iosDialog.setCanceledOnTouchOutside(true);
        if (RongContext.getInstance() != null&&RongContext.getInstance().isChatFileReceive()) {
            sheetItems.add(new SheetItem(LanguageUtil.getText(ConversationDetailPictureActivity.this, "rc_save_picture"), null,
                    1));
        }else {
            ActivityUtil.DisplayShortToast(ConversationDetailPictureActivity.this,LanguageUtil.getText(ConversationDetailPictureActivity.this,"forbid_download_document"));
        }
        final String filePath = imageFile.getAbsolutePath();
        EMobileTask.doAsync(ConversationDetailPictureActivity.this,
                null, LanguageUtil.getText(ConversationDetailPictureActivity.this,"processing"),
                new Callable<String>() {
                    @Override
                    public String call() {
                        return QRCodeDecoder.syncDecodeQRCode(filePath);
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(final String qrResult) {
                        if (!TextUtils.isEmpty(qrResult)) {
                            sheetItems.add(new SheetItem(LanguageUtil.getText(context, "identifyQR"), null,
                                    2));
                        }
                        if(sheetItems.size()>0) {
                            addSheet(iosDialog, imageFile, sheetItems, qrResult);
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        result.printStackTrace();
                    }
                }, false, true);
    }

    private void addSheet(IosDialog iosDialog, final File imageFile, List<SheetItem> sheetItems, final String qrResult) {
        // The QR result arrives asynchronously, so the dialog is skipped if the activity has
        // already been destroyed.
        if(ActivityUtil.isActivityDestory(this)){
            return;
        }
        iosDialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                // The values of which match the ids given to the SheetItems: 1 saves the image and
                // 2 opens the decoded QR text.
                switch (which) {
                    case 1: {
                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        String photoName = getString(weaver.fw.com.weaverlibrary.R.string.rc_image_default_saved_path);
                        // The target folder sits under external storage, is named by a string
                        // resource, and is created when missing.
                        final File dir = new File(externalStorageDirectory, photoName);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (imageFile != null && imageFile.exists()) {
                            saveFile(imageFile, dir);
                        } else {
                            Toast.makeText(
                                    ConversationDetailPictureActivity.this.context,
                                    LanguageUtil.getText(ConversationDetailPictureActivity.this,"rc_src_file_not_found"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    case 2: {
                        // The cast holds because context is set to this activity in onCreate.
                        CommonRequest.ScanningRequest((Activity) context, qrResult);
                    }
                    break;
                }
            }
        });
        iosDialog.show();
    }

    /**
     * Copies the downloaded file into dir off the main thread under a "saving" prompt. The copy is
     * named by the current time in milliseconds plus ".jpg". On success it shows a toast with the
     * folder name and broadcasts a media-scanner request for the new file so other apps can list
     * it.
     */
    private void saveFile(final File imageFile, final File dir) {
        EMobileTask.doAsync(context, null,
                LanguageUtil.getText(ConversationDetailPictureActivity.this,"saving"), new Callable<File>() {
                    @Override
                    public File call() {
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File saveFile = FileUtils.copyFile(imageFile, dir.getPath() + File.separator, fileName);
                        return saveFile;
                    }
                }, new Callback<File>() {
                    @Override
                    public void onCallback(File result) {
                        Toast.makeText(context,
                                String.format(LanguageUtil.getText(ConversationDetailPictureActivity.this,"rc_save_picture_at"),
                                        getString(weaver.fw.com.weaverlibrary.R.string.rc_image_default_saved_path)),
                                Toast.LENGTH_LONG).show();
                        Uri uri = Uri.fromFile(result);
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scannerIntent);
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        result.printStackTrace();
                    }
                }, false, true);
    }

}
