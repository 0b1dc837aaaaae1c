/*
 * Full-screen viewer for a single picture, with two launch modes. With a "filePath" extra, it
 * loads the image through Glide into a PhotoView; if ActivityUtil.isLargeImg judges the bitmap
 * large, it switches to a SubsamplingScaleImageView fed from the downloaded file. Without a path,
 * it shows a RoundText badge built from the "showName" and "showColor" extras. A long press on
 * either image view first tries to decode a QR code from the file through EMobileTask. It then
 * shows a sheet offering "save to DCIM/Camera", plus "handle QR result" when decoding succeeded.
 * Taps on the image or around it close the screen, and a watermark overlay appears when the global
 * config enables it for image preview.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.WaterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ShowSinglePictureActivity extends BaseActivity {

    private PhotoView photoView;
    private ProgressBar rc_progress;
    private SubsamplingScaleImageView longImg;
    private String picturePath;
    private Context context;

    /**
     * Image mode: picturePath is set, so init takes the Glide branch.
     */
    public static void startActivity(Context context, String filePath) {
        Intent intent = new Intent(context, ShowSinglePictureActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    /**
     * Badge mode: no filePath extra is sent, so picturePath is null and init shows the RoundText
     * instead.
     */
    public static void startActivity(Context context, String showName, String showColor) {
        Intent intent = new Intent(context, ShowSinglePictureActivity.class);
        intent.putExtra("showName", showName);
        intent.putExtra("showColor", showColor);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        // A failure is caught so the screen still opens, just not full screen.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_single_picture_show);
        init();
    }

    /**
     * Builds the sheet items starting with save (id 1). It then hands QR decoding of picturePath
     * to EMobileTask.doAsync with a progress message, and shows the sheet only from the success
     * callback.
     */
    private void LongClickMethod() {
        try {
            IosDialog sheetDialog = new IosDialog(this);
            List<SheetItem> datas = new ArrayList<>();
            datas.add(new SheetItem(LanguageUtil.getText(this,"rc_save_picture"), null, 1));
            EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "processing"), new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String QrResult = null;
                    // An empty path skips decoding and yields null, so only the save item is
                    // offered.
                    if (!TextUtils.isEmpty(picturePath)) {
                        QrResult = QRCodeDecoder.syncDecodeQRCode(picturePath);
                    }
                    return QrResult;
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(final String QrResult) {
                    // The QR item (id 2) is added only when decoding produced text; the sheet is
                    // shown either way.
                    if (!TextUtils.isEmpty(QrResult)) {
                        datas.add(new SheetItem(LanguageUtil.getText(ShowSinglePictureActivity.this,"identifyQR"), null, 2));
                    }
                    setDialog(sheetDialog, datas, QrResult);
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e1) {
                    // On a decode error the exception is only printed, and no sheet appears for
                    // this long press.
                    e1.printStackTrace();
                }
            }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the item handler to the sheet and shows it: id 1 copies the file into the gallery
     * folder, and id 2 passes the captured QrResult to CommonRequest.ScanningRequest.
     */
    private void setDialog(IosDialog sheetDialog, List<SheetItem> datas, final String QrResult) {
        sheetDialog.setSheetItems(datas, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                try {
                    if (which == 1) {
                        EMobileTask.doAsync(ShowSinglePictureActivity.this, null, LanguageUtil.getText(ShowSinglePictureActivity.this,"saving"), new Callable<File>() {
                            @Override
                            public File call() throws Exception {
                                File file = new File(picturePath);
                                // Target is DCIM/Camera on external storage; mkdir creates only
                                // that last folder, so its parent must already exist.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
                                File dirFile = new File(path);
                                if (!dirFile.exists()) {
                                    dirFile.mkdir();
                                }
                                boolean isGif = ActivityUtil.isGif(file);
                                if (file.exists()) {
                                    // The file is named after the current time in milliseconds,
                                    // with .gif for GIF sources and .jpg for everything else, so
                                    // repeated saves get distinct names.
                                    final String fileName = System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
                                    File prefFile = FileUtils.copyFile(file, dirFile.getPath() + File.separator, fileName);
                                    return prefFile;
                                }
                                // A source path that no longer exists yields null, which the
                                // callback reports as a save failure.
                                return null;
                            }
                        }, new Callback<File>() {
                            @Override
                            public void onCallback(File prefFile) {
                                if (prefFile == null) {
                                    ActivityUtil.DisplayToast(ShowSinglePictureActivity.this, LanguageUtil.getText(ShowSinglePictureActivity.this,"save_failure"));
                                    return;
                                }
                                Uri uri = Uri.fromFile(prefFile);
                                // The media-scanner broadcast makes the new copy appear in gallery
                                // apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                // The toast text formats rc_save_picture_at with the bundled
                                // default saved-path string.
                                Toast.makeText(ShowSinglePictureActivity.this, String.format(LanguageUtil.getText(ShowSinglePictureActivity.this,"rc_save_picture_at"), ShowSinglePictureActivity.this.getString(R.string.rc_image_default_saved_path)), Toast.LENGTH_LONG).show();
                            }

                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                                ActivityUtil.DisplayToast(ShowSinglePictureActivity.this, LanguageUtil.getText(ShowSinglePictureActivity.this,"save_failure"));
                            }
                        }, false, true);


                    } else if (which == 2) {
                        CommonRequest.ScanningRequest(ShowSinglePictureActivity.this, QrResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sheetDialog.show();
    }

    private void init() {
        context = this;
        longImg = (SubsamplingScaleImageView) findViewById(R.id.longImg);
        final RoundText roundText = (RoundText) findViewById(R.id.head_text);
        rc_progress = (ProgressBar) findViewById(R.id.rc_progress);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        WaterView mWarterView = (WaterView) findViewById(R.id.water_layout);

        // Both config and watermarkData are checked for null before the preview flag is read;
        // otherwise the overlay keeps its layout visibility.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            if (WeaverApplication.config.watermarkData.enable_image_preview) {
                mWarterView.setVisibility(View.VISIBLE);
                mWarterView.setWarterMart(WeaverApplication.config.watermarkData, true);
            }
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickMethod();
                // Returning false leaves the long press unconsumed after the sheet flow starts.
                return false;
            }
        });

        longImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickMethod();
                return false;
            }
        });
        // A single tap on the large-image view closes the screen, as taps on and around the
        // PhotoView do.
        longImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSinglePictureActivity.this.finish();
            }
        });
        picturePath = getIntent().getStringExtra("filePath");
        // Chooses image mode when a path was passed and badge mode otherwise.
        if (StringUtil.isNotEmpty(picturePath)) {
            roundText.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            rc_progress.setVisibility(View.VISIBLE);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    ShowSinglePictureActivity.this.finish();
                }
            });
            photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                @Override
                public void onOutsidePhotoTap(ImageView imageView) {
                    ShowSinglePictureActivity.this.finish();
                }
            });
            RequestManager requestManager = Glide.with(this);
            // Loads at original size with both memory and disk caching off, so isLargeImg sees the
            // real pixel dimensions of a fresh decode.
            RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            // The large-image view stays hidden until the loaded bitmap is judged large.
            longImg.setVisibility(View.GONE);
            requestManager.asBitmap().load(picturePath).apply(options).listener(new RequestListener<Bitmap>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    rc_progress.setVisibility(View.GONE);
                    // Returning false lets Glide continue with its normal failure handling for the
                    // target; only the spinner is hidden here.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    rc_progress.setVisibility(View.GONE);
                    boolean isLargeImg = ActivityUtil.isLargeImg(resource);
                    // For a large bitmap, the PhotoView is hidden and Glide fetches the source as
                    // a file. The subsampling view then loads it from a file URI, with zoom,
                    // quick-scale and pan enabled.
                    if (isLargeImg) {
                        photoView.setVisibility(View.GONE);
                        longImg.setVisibility(View.VISIBLE);
                        requestManager.load(picturePath).downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                longImg.setQuickScaleEnabled(true);
                                longImg.setZoomEnabled(true);
                                longImg.setPanEnabled(true);
                                longImg.setDoubleTapZoomDuration(100);
                                longImg.setMinimumScaleType(1);
                                longImg.setDoubleTapZoomDpi(2);
                                longImg.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(0, new PointF(0, 0), 0));
                            }
                        });
                    }
                    // Returning false lets Glide still place the bitmap into photoView, even when
                    // that view has just been hidden.
                    return false;
                }
            }).into(photoView);
        } else {
            // In badge mode, a tap anywhere on the container closes the screen.
            findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSinglePictureActivity.this.finish();
                }
            });
            // The try also catches a failure from setBackgroundColor on the passed color string,
            // so the badge still shows.
            try {
                rc_progress.setVisibility(View.GONE);
                roundText.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                String showName = getIntent().getStringExtra("showName");
                String showColor = getIntent().getStringExtra("showColor");
                roundText.setText(showName);
                roundText.setBackgroundColor(showColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
