/*
 * Shows a swipeable full-screen pager of the image messages in one conversation, starting at the
 * message passed in the launching intent. onCreate queries history both before and after that
 * message. Each result batch is reversed, filtered and merged into ImageAdapter, and reaching
 * either end page queries the next batch in that direction. ImageAdapter builds one page per
 * ImageInfo, loads the full image only for the current page and thumbnails for the others, and
 * switches to a tiling view for images judged long. A long press fetches the image in the
 * background, tries to decode a QR code, and offers a sheet to save the file or act on the code; a
 * tap closes the screen. The adapter's list, the current index and the first-load flag are shared
 * by the query callbacks, the page listener and the adapter.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.HackyViewPager;
import com.talrilia.imkit.widget.WaterView;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.RongCommonDefine.GetMessageDirection;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 多张图片展示界面
 */
public class PicturePagerActivity extends Activity {

    private static final String TAG = "PicturePagerActivity";

    /**
     * Page size of each history query: one call fetches at most this many image messages in one
     * direction.
     */
    private static final int IMAGE_MESSAGE_COUNT = 10;//查询聊天记录条数
    private HackyViewPager mViewPager;
    private ImageAdapter mImageAdapter;

    /**
     * Id, send time, type and content of the message the screen was opened with; they anchor the
     * first two queries, and the first FRONT result adds this image as a page of its own.
     */
    private int mCurrentMessageId;
    private long mCurrentSendtime;
    private Conversation.ConversationType mConversationType;
    private ImageMessage mCurrentImageMessage;
    /**
     * Conversation id; queries are skipped when it is empty, and DISCUSSION urls get it appended
     * as groupid unless it contains a '|'.
     */
    private String mTargetId = null;
    /**
     * Index of the page the user is on; updatePhotoView loads the full image only for this index
     * and shows thumbnails for every other page.
     */
    private int mCurrentIndex = 0; //记住currentItem位置
    //一打开大图就是这个message
    private boolean isFirstTime = false;


    /**
     * Records the selected page, refreshes its view so it gets the full image, and pages further
     * history when the user reaches either end.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            RLog.i(TAG, "onPageSelected. position:" + position);
            mCurrentIndex = position;

            // Each page carries its position as view id, set in instantiateItem, so this finds the
            // page already built; it is null if that page is not instantiated.
            View v = mViewPager.findViewById(position);
            if (v != null)
                mImageAdapter.updatePhotoView(position, v);

            //滑到最后一张，继续获取后面的消息
            if (position == mImageAdapter.getCount() - 1) {
                // On the last page, fetch images after it; on the first page, fetch images before
                // it. With a single page, position 0 is also the last, so only BEHIND is queried.
                getConversationImageUris(mImageAdapter.getItem(position).getSendtime(),
                        mImageAdapter.getItem(position).getMessageId(),
                        GetMessageDirection.BEHIND);
            } else if (position == 0) {
                getConversationImageUris(mImageAdapter.getItem(position).getSendtime(), mImageAdapter.getItem(position).getMessageId(), GetMessageDirection.FRONT);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Activity reference used by addSheet and saveFile for the destroyed check and for localized
     * text.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rc_fr_photo);

        // The intent must carry a Message under "message" whose content is an ImageMessage;
        // otherwise the null access or the cast below throws.
        Message message = this.getIntent().getParcelableExtra("message");
        mCurrentSendtime = message.getSentTime();
        mCurrentImageMessage = (ImageMessage) message.getContent();
        mConversationType = message.getConversationType();
        mCurrentMessageId = message.getMessageId();
        mTargetId = message.getTargetId();
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);


        // The adapter is attached to the pager only when the first FRONT result arrives, not here.
        mImageAdapter = new ImageAdapter();
        // Stays true until the first FRONT result has seeded the adapter; while it is true,
        // addData does not append to a list that already has pages.
        isFirstTime = true;
        context = this;
        //传入当前消息内的图片
        AlbumBitmapCacheHelper.init(this);

        // FRONT fetches the earlier images and also adds the opened image; BEHIND fetches the
        // later ones. Whichever result is handled first, addData leaves the FRONT batch ahead of
        // the BEHIND batch.
        getConversationImageUris(message.getSentTime(), mCurrentMessageId, GetMessageDirection.FRONT);
        getConversationImageUris(message.getSentTime(), mCurrentMessageId, GetMessageDirection.BEHIND);
    }

    /**
     * Fetches up to IMAGE_MESSAGE_COUNT "RC:ImgMsg" messages next to the given message in the
     * given direction and merges their images into the adapter. Without a conversation type and
     * target id it does nothing; query errors are ignored.
     */
    private void getConversationImageUris(final long sendTime, final int messageId, final GetMessageDirection direction) {
        if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }
        RongIMClient.getInstance().getHistoryMessagesForImage(mConversationType, mTargetId, "RC:ImgMsg", messageId, sendTime, IMAGE_MESSAGE_COUNT, direction, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ArrayList<ImageInfo> imageUris = new ArrayList<ImageInfo>();
                if (messages != null) {
                    //倒序列表
                    Collections.reverse(messages);
                    // The list is reversed in place first; messages whose content is not an
                    // ImageMessage are skipped.
                    for (int i = 0; i < messages.size(); i++) {
                        Message message = messages.get(i);
                        if (message.getContent() instanceof ImageMessage) {
                            ImageMessage imageMessage = (ImageMessage) message.getContent();

                            // A local uri is preferred over the remote one, so an image already on
                            // the device is shown without a download.
                            Uri origeUri = imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri();

                            // The extra must be JSON with an imgUrl field; if parsing fails,
                            // origeUri keeps its previous value.
                            if (origeUri == null || origeUri != null && StringUtil.isEmpty(origeUri.toString())) {//没有本地或远程地址时，从extra的imgUrl中取
                                try {
                                    JSONObject obj = new JSONObject(imageMessage.getExtra());
                                    String imgUrl = ActivityUtil.getDataFromJson(obj, "imgUrl");
                                    origeUri = Uri.parse(imgUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Skips the opened image, matched by its remote uri, because the first
                            // FRONT load adds it separately. If either uri is null the exception
                            // is caught and the entry is not skipped here.
                            try {
                                if (origeUri.toString().equals(mCurrentImageMessage.getRemoteUri().toString())) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only entries that have both a thumbnail and a full-image uri become
                            // pages.
                            if (imageMessage.getThumUri() != null && origeUri != null) {
                                imageUris.add(new ImageInfo(message.getMessageId(), imageMessage.getThumUri(), origeUri, message.getSentTime()));
                            }
                        }
                    }
                }
                //设置首先需要预览的图片
                if (direction.equals(GetMessageDirection.FRONT) && isFirstTime) {
                    // Adds the opened image last in the first FRONT batch, after the earlier
                    // images. It uses its local or remote uri when the remote uri is non-empty or
                    // a local uri exists, and otherwise the imgUrl from its extra.
                    if (mCurrentImageMessage.getRemoteUri() != null && (mCurrentImageMessage.getRemoteUri() != null ? !StringUtil.isEmpty(mCurrentImageMessage.getRemoteUri().toString()) : false) || mCurrentImageMessage.getLocalUri() != null) {
                        imageUris.add(new ImageInfo(mCurrentMessageId,
                                mCurrentImageMessage.getThumUri(),
                                mCurrentImageMessage.getLocalUri() == null ? mCurrentImageMessage.getRemoteUri() : mCurrentImageMessage.getLocalUri(),
                                mCurrentSendtime));
                    } else {//没有本地或远程地址时，从extra的imgUrl中取
                        // If the extra cannot be parsed, the opened image gets no page.
                        try {
                            JSONObject obj = new JSONObject(mCurrentImageMessage.getExtra());
                            String imgUrl = ActivityUtil.getDataFromJson(obj, "imgUrl");
                            Uri Uri = android.net.Uri.parse(imgUrl);

                            imageUris.add(new ImageInfo(mCurrentMessageId,
                                    mCurrentImageMessage.getThumUri(),
                                    Uri,
                                    mCurrentSendtime));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // First load: the batch seeds the list, or is prepended before an already
                    // stored BEHIND batch, and only then is the adapter attached.
                    mImageAdapter.addData(imageUris, direction.equals(GetMessageDirection.FRONT));
                    mViewPager.setAdapter(mImageAdapter);
                    isFirstTime = false;
                    // The opened image is the last entry of this batch, which sits at the head of
                    // the list, so index size-1 selects it; e.g. 4 earlier images plus it give 5
                    // entries and page 4.
                    mViewPager.setCurrentItem(imageUris.size() - 1);
                    mCurrentIndex = imageUris.size() - 1;

                } else {
                    // Later batches are merged only when non-empty, and addData can still drop
                    // them as duplicates.
                    if (imageUris.size() > 0) {
                        mImageAdapter.addData(imageUris, direction.equals(GetMessageDirection.FRONT));
                        mImageAdapter.notifyDataSetChanged();
                        // A FRONT prepend pushes the page in view forward by the batch size, so
                        // selecting index size keeps the same image on screen; e.g. viewing page 0
                        // with 10 images prepended, it becomes page 10.
                        if (direction.equals(GetMessageDirection.FRONT)) {
                            mViewPager.setCurrentItem(imageUris.size());
                            mCurrentIndex = imageUris.size();
                        }
                    }
                }


            }

            // Query failures are ignored, and the pager keeps the pages it has.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper initialized in onCreate.
        AlbumBitmapCacheHelper.getInstance().uninit();
    }

    /**
     * 处理二维码 业务跳转
     *
     * @param imageUri 内存数据Uri
     */
    private void createIosDialog(final Uri imageUri) {
        // Builds the long-press sheet. The save item is offered only when file receiving is
        // allowed; otherwise a toast says it is forbidden. The image is then fetched in the
        // background to look for a QR code, and the sheet is shown only if it ends up with at
        // least one item.
        if (ActivityUtil.isActivityDestory(this)) {
            return;
        }
        final IosDialog iosDialog = new IosDialog(this);
        final List<SheetItem> sheetItems = new ArrayList<>();

        iosDialog.setCancelable(true);
        iosDialog.setCanceledOnTouchOutside(true);
        if (RongContext.getInstance() == null || RongContext.getInstance().isChatFileReceive()) {
            // Item value 1 means save and value 2, added after decoding, means QR handling;
            // addSheet dispatches on these values.
            sheetItems.add(new SheetItem(LanguageUtil.getText(this, "rc_save_picture"), null, 1));
        } else {
            ActivityUtil.DisplayShortToast(this, LanguageUtil.getText(this, "forbid_download_document"));
        }

        final Uri uri = imageUri;
        // Runs the fetch and decode off the main thread behind a processing message; the map
        // carries qrResult and imageFile to the UI callback.
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "processing"), new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                File imageFile = null;
                Uri tmpuri = uri;
                Map<String, Object> returnMap = new HashMap<>();
                if (tmpuri != null) {
                    try {
                        // A uri that is neither file nor http is treated as a media id and turned
                        // into a service download url; e.g. id abc in a DISCUSSION with target g1
                        // becomes the service url followed by
                        // /api/media/get?media_id=abc&groupid=g1.
                        if (!tmpuri.toString().startsWith("file") && !tmpuri.toString().startsWith("http")) {
                            String imgServiceUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + tmpuri.toString();
                            if (mConversationType == Conversation.ConversationType.DISCUSSION && !mTargetId.contains("|") && !imgServiceUrl.contains("groupid=")) {
                                if (imgServiceUrl.contains("?")) {
                                    imgServiceUrl += "&groupid=" + mTargetId;
                                } else {
                                    imgServiceUrl += "?groupid=" + mTargetId;
                                }
                            }
                            tmpuri = Uri.parse(imgServiceUrl);
                        }
                        // http(s) urls are downloaded through Glide at original size, which blocks
                        // this background thread; other schemes are read as a local path. A uri
                        // with no scheme throws, the exception is caught, and no file is set.
                        if (tmpuri.getScheme().startsWith("http") || tmpuri.getScheme().startsWith("https")) {
                            imageFile = Glide.with(PicturePagerActivity.this).load(tmpuri.toString()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        } else {
                            imageFile = new File(tmpuri.getPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //识别二维码，并拿出信息
                String synDecodeQRCode = imageFile == null ? null : QRCodeDecoder.syncDecodeQRCode(imageFile.getAbsolutePath());
                returnMap.put("qrResult", synDecodeQRCode);
                returnMap.put("imageFile", imageFile);
                return returnMap;
            }
        }, new Callback<Map<String, Object>>() {
            @Override
            public void onCallback(Map<String, Object> map) {
                if (map != null) {
                    String qrResult = (String) map.get("qrResult");
                    File imageFile = (File) map.get("imageFile");

                    // A null or empty decode result adds no QR item.
                    if (!TextUtils.isEmpty(qrResult)) {
                        //处理二维码
                        sheetItems.add(new SheetItem(LanguageUtil.getText(PicturePagerActivity.this, "identifyQR"), null, 2));
                    }
                    // With saving forbidden and no QR code found, the sheet has no items and is
                    // not shown.
                    if (sheetItems.size() > 0) {
                        addSheet(iosDialog, imageFile, sheetItems, qrResult);
                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Task errors are only printed.
                e.printStackTrace();
            }
        }, false, true);

    }

    /**
     * Binds the items to the dialog and shows it, unless the activity is already gone. Save copies
     * the fetched file into the default save folder on external storage; QR passes the decoded
     * text to CommonRequest.ScanningRequest.
     */
    private void addSheet(final IosDialog iosDialog, final File imageFile, List<SheetItem> sheetItems, final String qrResult) {
        if (ActivityUtil.isActivityDestory(context)) {
            return;
        }
        iosDialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int value) {
                switch (value) {
                    case 1:
                        File sdFile = Environment.getExternalStorageDirectory();
                        String pathName = getString(R.string.rc_image_default_saved_path);
                        final File pathFile = new File(sdFile, pathName);

                        // Creates the save folder on first use.
                        if (!pathFile.exists()) {
                            pathFile.mkdirs();
                        }

                        // The file is present only if the background fetch succeeded; otherwise a
                        // not-found toast is shown.
                        if (imageFile != null && imageFile.exists()) {
                            saveFile(imageFile, pathFile);
                        } else {
                            Toast.makeText(PicturePagerActivity.this, LanguageUtil.getText(PicturePagerActivity.this, "rc_src_file_not_found"), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 2:
                        CommonRequest.ScanningRequest(PicturePagerActivity.this, qrResult);
                        break;

                }
            }
        });
        iosDialog.show();
    }

    /**
     * Copies the image into the save folder off the main thread under a name made from the current
     * millisecond time plus .jpg. It then shows a toast with the folder and asks the media scanner
     * to index the copy.
     */
    private void saveFile(final File imageFile, final File pathFile) {
        EMobileTask.doAsync(this, null, LanguageUtil.getText(context, "saving"), new Callable<File>() {
            @Override
            public File call() {
                String suffix = System.currentTimeMillis() + ".jpg";
                return FileUtils.copyFile(imageFile, pathFile.getPath() + File.separator, suffix);
            }
        }, new Callback<File>() {
            @Override
            public void onCallback(File file) {
                Toast.makeText(PicturePagerActivity.this, String.format(LanguageUtil.getText(PicturePagerActivity.this, "rc_save_picture_at"), getString(R.string.rc_image_default_saved_path)), Toast.LENGTH_LONG).show();

                Uri data = Uri.fromFile(file);
                // The broadcast lets the media scanner add the new file, so it appears in
                // galleries.
                Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
                sendBroadcast(intent1);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception ex) {
                ex.printStackTrace();
            }
        }, false, true);
    }

    /**
     * 图片信息,含大图与缩略图
     */
    private class ImageInfo {
        /**
         * Full-image uri, shown on the current page, and thumbnail uri, shown on the other pages.
         */
        private Uri largeImageUri, thumbUri;
        /**
         * Used by addData's duplicate check and, with the send time, as the anchor for further
         * history queries.
         */
        private int messageId;
        private long sendtime;//消息的时间


        /**
         * Takes the thumbnail before the full-image uri.
         */
        ImageInfo(int messageId, Uri thumbUri, Uri largeImageUri, long sendtime) {
            this.messageId = messageId;
            this.thumbUri = thumbUri;
            this.largeImageUri = largeImageUri;
            this.sendtime = sendtime;

        }


        public int getMessageId() {
            return messageId;
        }


        public Uri getLargeImageUri() {
            return largeImageUri;
        }


        public Uri getThumbUri() {
            return thumbUri;
        }

        public long getSendtime() {
            return sendtime;
        }
    }

    /**
     * 图片浏览适配器
     */
    class ImageAdapter extends PagerAdapter {
        /**
         * Pages in display order; a list index equals the pager position, and addData prepends or
         * appends batches.
         */
        private ArrayList<ImageInfo> mImageList;

        private ImageAdapter() {
            mImageList = new ArrayList<>();
        }

        /**
         * Inflates one page and stores its views in a ViewHolder tag for updatePhotoView and
         * destroyItem. Both image views open the save/QR sheet on long press and close the
         * activity on tap. The watermark overlay is always visible and is filled only when the
         * config enables image-preview watermarks.
         */
        private View newView(Context context, final ImageInfo imageInfo) {
            View result = LayoutInflater.from(context).inflate(R.layout.rc_fr_image, null);
            final ImageAdapter.ViewHolder holder = new ImageAdapter.ViewHolder();
            holder.progressBar = (ProgressBar) result.findViewById(R.id.rc_progress);
            holder.progressText = (TextView) result.findViewById(R.id.rc_txt);
            holder.photoView = (PhotoView) result.findViewById(R.id.rc_photoView);
            holder.water_layout = (WaterView) result.findViewById(R.id.water_layout);
            //图片预览
            holder.water_layout.setVisibility(View.VISIBLE);
            holder.longImg = (SubsamplingScaleImageView) result.findViewById(R.id.longImg);
            if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null && WeaverApplication.config.watermarkData.enable_image_preview) {
                holder.water_layout.setWarterMart(WeaverApplication.config.watermarkData, true);
            }
            holder.longImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Uri currentUri = imageInfo.getLargeImageUri();
                    if (currentUri != null) {
                        createIosDialog(currentUri);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            holder.longImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Uri currentUri = imageInfo.getLargeImageUri();
                    if (currentUri != null) {
                        createIosDialog(currentUri);
                    }
                    return false;
                }
            });

            holder.photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    finish();
                }
            });
            // A tap outside the image also closes the screen.
            holder.photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                @Override
                public void onOutsidePhotoTap(ImageView imageView) {
                    finish();
                }
            });
            result.setTag(holder);
            return result;
        }


        /**
         * Merges a batch. An empty adapter takes it as is. Otherwise FRONT batches are prepended,
         * and others appended once the first load is done. A batch whose first message id is
         * already present is dropped. Only the first id is checked, not each entry.
         */
        public void addData(ArrayList<ImageInfo> imageInfos, boolean front) {
            if (imageInfos == null || imageInfos.size() == 0) {
                return;
            }
            if (mImageList.size() == 0) {
                mImageList.addAll(imageInfos);
            } else {
                // Prepending rebuilds the list as batch followed by the old items; e.g. old [A,B]
                // with batch [X,Y] gives [X,Y,A,B].
                if (front && !isDuplicate(imageInfos.get(0).getMessageId())) {

                    ArrayList<ImageInfo> tmp = new ArrayList<>();
                    tmp.addAll(mImageList);
                    mImageList.clear();
                    mImageList.addAll(imageInfos);
                    mImageList.addAll(mImageList.size(), tmp);
                } else {
                    if (!isFirstTime) {
                        if (!isDuplicate(imageInfos.get(0).getMessageId())) {
                            mImageList.addAll(mImageList.size(), imageInfos);
                        }
                    }
                }
            }
        }

        private boolean isDuplicate(int messageId) {
            for (ImageInfo imageInfo : mImageList) {
                if (imageInfo.getMessageId() == messageId) {
                    return true;
                }
            }
            return false;
        }

        public ImageInfo getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i(TAG, "instantiateItem.position:" + position);
            View nv = newView(container.getContext(), mImageList.get(position));
            updatePhotoView(position, nv);
            nv.setId(position);
            container.addView(nv);
            return nv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RLog.i(TAG, "destroyItem.position:" + position);
            // Looks the view up by the position id set in instantiateItem, then clears its photo
            // and cancels Glide work before removing it.
            View view = container.findViewById(position);
            ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) view.getTag();
            holder.photoView.setImageURI(null);
            try {
                Glide.with(PicturePagerActivity.this).clear((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.removeView((View) object);
        }


        /**
         * Non-current pages show the thumbnail decoded from its path. The current page loads the
         * full image through Glide at original size, with the progress bar shown until it arrives,
         * and moves to the tiling long-image view when ActivityUtil.isLargeImg says so. Without a
         * full-image uri, only an error is logged.
         */
        private void updatePhotoView(final int position, View result) {
            final ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) result.getTag();
            Uri largeImageUri;
            Uri smallImageUri;
            largeImageUri = mImageList.get(position).getLargeImageUri();
            smallImageUri = mImageList.get(position).getThumbUri();


            if (largeImageUri != null) {
                try {
                    // A bare media id becomes a service download url built from the uri path,
                    // whereas createIosDialog uses the whole uri string.
                    if (!largeImageUri.toString().startsWith("http") && !largeImageUri.toString().startsWith("file")) {
                        String currentServiceUrl = RongContext.getInstance().getCurrentServiceUrl();
                        String url = currentServiceUrl + "/api/media/get?media_id=" + largeImageUri.getPath();
                        largeImageUri = Uri.parse(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (position != mCurrentIndex) {
                    //非当前页只显示缩略图
                    if (smallImageUri != null) {
                        // Drawable.createFromPath reads a file path, so only a local thumbnail
                        // shows; if it cannot be read, the drawable is null and the view is
                        // cleared.
                        Drawable drawable = Drawable.createFromPath(smallImageUri.getPath());
                        holder.photoView.setImageDrawable(drawable);
                    }
                } else {
                    String url = largeImageUri.toString();

                    if (mConversationType == Conversation.ConversationType.DISCUSSION && !mTargetId.contains("|") && url.startsWith("http") && !url.contains("groupid=")) {
                        if (url.contains("?")) {
                            url += "&groupid=" + mTargetId;
                        } else {
                            url += "?groupid=" + mTargetId;
                        }
                    }
                    if (url.startsWith("http:") && !url.startsWith("http://")) {
                        url = url.replaceFirst("http:", "http://");
                    }
                    if (url.startsWith("https:") && !url.startsWith("https://")) {
                        url = url.replaceFirst("https:", "https://");
                    }
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.longImg.setVisibility(View.GONE);
                    final String finalUrl = url;
                    // SIZE_ORIGINAL keeps Glide from downscaling, so long images keep their full
                    // resolution for the size check below.
                    final RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);

                    final RequestManager requestManager = Glide.with(PicturePagerActivity.this);
                    requestManager.asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            String text;
                            try {
                                text = LanguageUtil.getText(PicturePagerActivity.this, "rc_notice_download_fail")
                                        + " :" + e.getMessage();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                text = LanguageUtil.getText(PicturePagerActivity.this, "rc_notice_download_fail");
                            }
                            Toast.makeText(PicturePagerActivity.this, text, Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // For a long image, the bitmap view is hidden and the same url is
                            // downloaded as a file for the tiling view, which decodes regions
                            // instead of one full bitmap. The progress bar stays until that file
                            // is ready.
                            if (ActivityUtil.isLargeImg(resource)) {//专门处理长图
                                holder.photoView.setVisibility(View.GONE);
                                holder.longImg.setVisibility(View.VISIBLE);
                                requestManager.load(finalUrl).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                        holder.longImg.setQuickScaleEnabled(true);
                                        holder.longImg.setZoomEnabled(true);
                                        holder.longImg.setPanEnabled(true);
                                        holder.longImg.setDoubleTapZoomDuration(100);
                                        holder.longImg.setMinimumScaleType(1);
                                        holder.longImg.setDoubleTapZoomDpi(2);
                                        holder.longImg.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide still set the bitmap into photoView, even
                            // when that view is hidden for a long image.
                            return false;
                        }
                    }).into(holder.photoView);
                }
            } else {
                RLog.e(TAG, "large uri and thumbnail uri of the image should not be null.");
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed because
            // a prepend shifts all positions and the view ids that store them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        /**
         * Views of one page, looked up once in newView and kept as the page's tag.
         */
        public class ViewHolder {
            ProgressBar progressBar;
            SubsamplingScaleImageView longImg;
            PhotoView photoView;
            TextView progressText;
            WaterView water_layout;
        }

    }
}
