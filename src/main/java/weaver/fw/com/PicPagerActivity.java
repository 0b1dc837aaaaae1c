/*
 * Shows a swipeable full-screen gallery of images passed in the launch intent: remote URLs, or
 * local file paths when the isBase64 extra is set. onCreate reads the extras and, in base64 mode,
 * builds the File list off the main thread; only then does getConversationImageUris pick the start
 * index, attach ImageAdapter and jump to that page. The adapter inflates one page per image and
 * loads it with Glide. Each page has a rotate button, closes on tap, and offers a long-press sheet
 * that saves the image to the gallery or passes a decoded QR code to a scanning request. The three
 * listener classes at the end toggle a page's progress and rotate widgets for Universal Image
 * Loader and album-cache loads.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.HackyViewPager;
import com.talrilia.imkit.widget.PicturePopupWindow;
import com.talrilia.imkit.widget.WaterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Needs the intent extras "urls" and "currenturl", or "isBase64" and "currentPositonBase64" for
 * file mode, and optionally "currentip".
 */
public class PicPagerActivity extends Activity{

    private HackyViewPager mViewPager;

    /**
     * Index of the page to open first; it stays 0 when no URL in the list matches currenturl.
     */
    private int mCurrentIndex = 0;
    private ImageAware mDownloadingImageAware;
    /**
     * True from onCreate until the adapter is attached in getConversationImageUris.
     */
    private boolean isFirstTime = false;

    /**
     * Replaced in onCreate by the intent's list, and handed by reference to ImageAdapter, so both
     * see the same entries.
     */
    private List<String> urls = new ArrayList<String>();
    private String currentip;
    private String currenturl;
    /**
     * Switches every path between remote URL loading and local File loading: page display, QR
     * decoding and saving all branch on it.
     */
    private boolean isBase64;
    /**
     * Start page in file mode, used directly as mCurrentIndex instead of searching urls.
     */
    private int currentPositonBase64;
    /**
     * One File per urls entry, same order, filled in onCreate's background step; the adapter
     * indexes it by page position in file mode.
     */
    private List<File> imgfiles;
    private TextView zhuan;
    private ImageAdapter mImageAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fr_photo);

        isFirstTime = true;
        mViewPager = (HackyViewPager)findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        currentip = getIntent().getStringExtra("currentip");
        isBase64=getIntent().getBooleanExtra("isBase64",false);
        urls = getIntent().getStringArrayListExtra("urls");
        currenturl = getIntent().getStringExtra("currenturl");
        // currenturl is overwritten with the index as text, so the non-empty check in
        // getConversationImageUris passes in file mode even if no "currenturl" extra was sent.
        if (isBase64) {
            currentPositonBase64 = getIntent().getIntExtra("currentPositonBase64", 0);
            currenturl = currentPositonBase64+"";
        }

        // The background step only builds imgfiles; the success callback then builds the pager on
        // the main thread, so no page can read imgfiles before it exists.
        EMobileTask.doAsync(this,null,"加载中..", new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                if(isBase64){
                    imgfiles=new ArrayList<File>();
                    for(int i=0;i<urls.size();i++)
                    {
                        imgfiles.add(new File(urls.get(i)));
                    }
                }
                return null;
            }
        }, new Callback<Map<String, String>>() {
            @Override
            public void onCallback(Map<String, String> map) {
                getConversationImageUris(currenturl);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        },false,true);
    }

    /**
     * In URL mode it searches urls for an exact string match of targetId; in file mode it uses
     * currentPositonBase64. It then attaches a fresh adapter and moves to that page.
     */
    private void getConversationImageUris(String targetId){

        // With a null or empty targetId nothing is attached and the pager stays empty.
        if(!TextUtils.isEmpty(targetId)){
            if(!isBase64) {
                // The first match wins, so if the same URL appears twice the pager opens at its
                // earlier position.
                for (int i = 0; i < urls.size(); i++) {
                    if (urls.get(i).equals(targetId)) {
                        mCurrentIndex = i;
                        break;
                    }
                }
            }else {
                mCurrentIndex=currentPositonBase64;
            }
                    // setAdapter must run before setCurrentItem, because the pager cannot move to
                    // an index until it has pages.
                    mImageAdapter = new ImageAdapter(urls);
                    mViewPager.setAdapter(mImageAdapter);
                    mImageAdapter.notifyDataSetChanged();
            isFirstTime = false;
            mViewPager.setCurrentItem(mCurrentIndex);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * AlbumBitmapCacheHelper's singleton is torn down here, after updatePhotoView has added file
     * paths to its show list; a failure is printed rather than thrown, so closing continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AlbumBitmapCacheHelper.getInstance().uninit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each page is a View inflated from rc_fr_image, with a ViewHolder in its tag and its id set
     * to its position; destroyItem relies on both.
     */
    class ImageAdapter extends PagerAdapter {

        private List<String> mImageList;

        private PicturePopupWindow menuWindow;

        private View.OnClickListener onMenuWindowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuWindow.dismiss();

            }
        };
        /**
         * Stores the given list itself, so changes to urls show up in getCount and getItem.
         */
        private ImageAdapter(List<String> list){
            mImageList = list;
        }

        public String getItem(int position){
            return mImageList.get(position);
        }


        @Override
        public int getCount(){
            return mImageList.size();
        }



        /**
         * newView must run before updatePhotoView, which reads the ViewHolder that newView puts in
         * the view's tag.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position){
            RLog.i("PicPagerActivity","instantiateItem.position:"+position);
            final View item = newView(container.getContext(),mImageList.get(position),isBase64,position);
            updatePhotoView(position,item);
            // The id equals the position so destroyItem can find this page again with
            // container.findViewById(position).
            item.setId(position);
            container.addView(item);
            return item;
        }

        /**
         * Builds a page and its holder and wires its listeners; the image itself is loaded
         * afterwards by updatePhotoView.
         */
        private View newView(final Context context, final String imageUrl, final boolean isBase64,final int position) {
            final View itemlayout = LayoutInflater.from(context).inflate(R.layout.rc_fr_image, null);
            final ViewHolder holder=new ViewHolder();
            holder.progressBar=(ProgressBar)itemlayout.findViewById(R.id.rc_progress);
            holder.progressText=(TextView)itemlayout.findViewById(R.id.rc_txt);
            holder.photoView = (PhotoView)itemlayout.findViewById(R.id.rc_photoView);
            holder.water_layout = (WaterView) itemlayout.findViewById(R.id.water_layout);
            // The watermark view is always visible, but it gets watermark data only when the app
            // config exists and enables image-preview watermarks.
            holder.water_layout.setVisibility(View.VISIBLE);
            if(WeaverApplication.config != null && WeaverApplication.config.watermarkData != null ) {
                if( WeaverApplication.config.watermarkData.enable_image_preview)
                    holder.water_layout.setWarterMart(WeaverApplication.config.watermarkData, true);
            }
            holder.zhuan=(ImageView)itemlayout.findViewById(R.id.zhuan);
            holder.zhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds 90 degrees to the current rotation, so four taps bring the
                    // image back upright.
                    holder.photoView.setRotationBy(90);
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        showLongDialog(context,imageUrl,position);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning false leaves the long click unconsumed even though the sheet has
                    // been requested.
                    return false;
                }
            });
            // Tapping on the photo or outside it closes the whole viewer, not just the page.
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
            itemlayout.setTag(holder);
            return itemlayout;
        }

        /**
         * Builds the long-press action sheet. The save item (id 1) is always present; the QR item
         * (id 2) is added only if the image decodes as a QR code. The two ids are matched by the
         * switch in the item click listener.
         */
        private void showLongDialog(final Context context,final String imageUrl,final int position){

            final IosDialog dialog = new IosDialog(PicPagerActivity.this);
            final List<SheetItem> datas = new ArrayList<>();
            datas.add(new SheetItem(LanguageUtil.getText(PicPagerActivity.this,"rc_save_picture"), null, 1));

            // Decoding runs in a background task because fetching the remote file through Glide
            // blocks.
            EMobileTask.doAsync(context,null, LanguageUtil.getText(context,"processing"), new Callable<String>() {
                @Override
                public String call() throws Exception {
                    try {
                        // Glide's downloadOnly with Integer.MIN_VALUE in both sizes asks for the
                        // original size; get() blocks until the file is in Glide's cache.
                        // QRCodeDecoder then reads that cached file's path, or in file mode the
                        // local file directly.
                        return QRCodeDecoder.syncDecodeQRCode((isBase64?imgfiles.get(position):Glide.with(context).load(imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get()).getAbsolutePath());
                    } catch (Exception e) {
                        // A failed download or decode still offers the save item.
                        e.printStackTrace();
                        return null;
                    }
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(final String result) {
                    // A null or empty decode result means no QR code, so the sheet offers only the
                    // save item.
                    if (!TextUtils.isEmpty(result)) {
                        datas.add(new SheetItem(LanguageUtil.getText(context,"identifyQR"), null, 2));
                    }
                    dialog.setSheetItems(datas, new OnSheetMyItemClickListner() {
                        @Override
                        public void onClickItem(final int which) {
                            try {


                                // which is the id given to the chosen SheetItem: 1 saves, 2 sends
                                // the decoded text in result on.
                                switch (which) {
                                    case 1: {
                                        EMobileTask.doAsync(PicPagerActivity.this,null, LanguageUtil.getText(PicPagerActivity.this,"saving"), new Callable<File>() {
                                            public File call() throws Exception {
                                                // The same blocking fetch as the QR decode, so this
                                                // also runs inside a background task.
                                                final File imgfile= isBase64?imgfiles.get(position):Glide.with(context).load(imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                                                // The target folder is DCIM/Camera on primary
                                                // external storage.
                                                String savePath = Environment
                                                        .getExternalStorageDirectory().getAbsolutePath()
                                                        + File.separator + "DCIM"
                                                        + File.separator + "Camera";
                                                File saveDir = new File(savePath);
                                                // mkdir creates only the last folder level, so it
                                                // works only when DCIM already exists.
                                                if (!saveDir.exists()) {
                                                    saveDir.mkdir();
                                                }
                                                boolean isgif =ActivityUtil.isGif(imgfile);
                                                if(imgfile!=null&&imgfile.exists()) {
                                                    // The copy is named by the current millisecond time
                                                    // plus an extension chosen by content, e.g.
                                                    // 1700000000000.gif for an animated GIF and .jpg for
                                                    // everything else.
                                                    return FileUtils.copyFile(imgfile, saveDir.getPath() + File.separator,System.currentTimeMillis()+(isgif?".gif":".jpg"));
                                                }
                                                return null;
                                            }
                                        }, new Callback<File>() {
                                            @Override
                                            public void onCallback(File file) {
                                                if (file == null) {
                                                    ActivityUtil.DisplayToast(PicPagerActivity.this, LanguageUtil.getText(PicPagerActivity.this, "save_failure"));
                                                } else {
                                                    Uri uri = Uri.fromFile(file);
                                                    // 通知图库更新
                                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                                    // The toast fills the rc_save_picture_at template
                                                    // with the fixed rc_image_default_saved_path string,
                                                    // not with file's actual path.
                                                    Toast.makeText(PicPagerActivity.this, String.format(LanguageUtil.getText(PicPagerActivity.this, "rc_save_picture_at"), getString(R.string.rc_image_default_saved_path)), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }, new Callback<Exception>() {
                                            @Override
                                            public void onCallback(Exception e) {
                                                ActivityUtil.DisplayToast(PicPagerActivity.this, LanguageUtil.getText(PicPagerActivity.this, "save_failure"));
                                            }
                                        },false,true);
                                        break;
                                    }
                                    case 2: {
                                        // Forwards the decoded QR text to
                                        // CommonRequest.ScanningRequest, with this activity as
                                        // context.
                                        CommonRequest.ScanningRequest(PicPagerActivity.this,result);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // The sheet appears only after the decode task returns, and only if the
                    // activity is still alive by then.
                    if (!ActivityUtil.isActivityDestory(PicPagerActivity.this)) {  //判断父页面是否销毁
                        dialog.show();
                    }

                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {

                    e.printStackTrace();
                }
            },false,true);
        }

        /**
         * Finds the page by the id set in instantiateItem and clears its PhotoView before removing
         * it from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            RLog.i("PicPagerActivity","destroyItem.position:"+position);
            View view = container.findViewById(position);
            ViewHolder holder= (ViewHolder) view.getTag();
            holder.photoView.setImageURI(null);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }

        /**
         * In file mode the File is loaded as is; in URL mode the address is repaired first and a
         * spinner is shown until Glide reports success or failure.
         */
        private void updatePhotoView(int position,View itemlayout){

            final ViewHolder holder= (ViewHolder) itemlayout.getTag();
            String imageurl=mImageList.get(position);
            if(isBase64){
                File imgFile =imgfiles.get(position);
                // Registering the path with the album cache helper is undone in bulk by uninit in
                // onDestroy.
                AlbumBitmapCacheHelper.getInstance().addPathToShowlist(imgFile.getAbsolutePath());
                Glide.with(PicPagerActivity.this).load(imgFile).into(holder.photoView);
            }else {


                if (imageurl.startsWith("http:") && !imageurl.startsWith("http://")) {
                    imageurl = imageurl.replaceFirst("http:", "http://");
                }
                if (imageurl.startsWith("https:") && !imageurl.startsWith("https://")) {
                    imageurl = imageurl.replaceFirst("https:", "https://");
                }

                holder.progressBar.setVisibility(View.VISIBLE);
                final String finalImageurl = imageurl;
                Glide.with(PicPagerActivity.this).load(finalImageurl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The requested URL and Glide's error message are written to the
                        // "picture_view" log before the user sees a toast.
                        LogUtils.writeLog2File("picture_view","requst url: "+ finalImageurl +"\n"+e.getMessage());
                        holder.progressBar.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(PicPagerActivity.this,e);
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the target after the spinner is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.photoView);
            }
        }

        /**
         * Universal Image Loader settings: no memory cache, disk cache on, and RGB_565 bitmaps,
         * which use 2 bytes per pixel instead of 4. Callbacks are posted through a Handler on the
         * thread that calls this method.
         */
        private DisplayImageOptions createDisplayImageOptions(){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .handler(new Handler())
                    .build();
            return options;
        }

        /**
         * Holds the page's child views, found once in newView and looked up again later through
         * the page's tag.
         */
        public class ViewHolder{
            PhotoView photoView;
            ProgressBar progressBar;
            TextView progressText;
            WaterView water_layout;
            ImageView zhuan;
        }
    }

    /**
     * Handles a result from AlbumBitmapCacheHelper: a non-null bitmap replaces the photo and
     * reveals the rotate button, and a null bitmap leaves the page untouched.
     */
    class BitmapLoadCallback implements AlbumBitmapCacheHelper.ILoadImageCallback {

        final PicPagerActivity.ImageAdapter.ViewHolder holder;
        final PicPagerActivity.ImageAdapter imageAdapter;

        BitmapLoadCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects) {
            if (bitmap != null) {
                holder.photoView.setImageBitmap(bitmap);
                holder.zhuan.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drives a page's widgets through a Universal Image Loader load: rotate hidden and progress at
     * 0% while loading, progress hidden on any end, rotate shown again only on success.
     */
    class ImageLoadingCallback implements ImageLoadingListener {

        final PicPagerActivity.ImageAdapter.ViewHolder holder;
        final PicPagerActivity.ImageAdapter imageAdapter;

        ImageLoadingCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            holder.zhuan.setVisibility(View.INVISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressText.setText("0%");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            holder.zhuan.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns byte counts into a percentage label and hides the progress widgets once the download
     * completes.
     */
    class ImageProgressCallback implements ImageLoadingProgressListener {

        private final PicPagerActivity.ImageAdapter.ViewHolder holder;
        private final PicPagerActivity.ImageAdapter imageAdapter;

        ImageProgressCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Integer math rounds down, e.g. 512 of 2048 bytes gives 25%; the cap at 100 covers
            // current going past total.
            int percent = current * 100 / total;
            if (percent > 100) {
                percent = 100;
            }
            holder.progressText.setText(percent + "%");
            // Widgets are shown again on every update short of the final one, so a late update
            // cannot leave them hidden mid-load.
            if (current == total) {
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
