// Stand-in for PictureSelector's picker screen (com.luck.picture.lib; the served builds are androidx-based):
// it asks the system's document picker for images (and videos, for PictureMimeType.ofAll), keeps at most
// maxSelectNum picks (one for SINGLE; a picked video alone when single-video is set), resolves each pick to
// a file path (its MediaStore file when readable, otherwise a copy in app storage; on Android Q and later
// always a copy, given as getAndroidQToPath), crops each picture to a centred square when cropping is asked
// for (given as getCutPath) and returns them under PictureConfig.EXTRA_RESULT_SELECTION.
// Backing out returns RESULT_CANCELED.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private static final int REQUEST_SYSTEM_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in.getBooleanExtra(PictureConfig.EXTRA_NO_SCREENSHOT, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        int statusBarColor = in.getIntExtra(PictureConfig.EXTRA_STATUS_BAR_COLOR, 0);
        if (statusBarColor != 0 && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        if (savedInstanceState == null) {
            String[] mimeTypes = PictureMimeType.mimeTypesOf(in.getIntExtra(PictureConfig.EXTRA_CHOOSE_MODE, 0));
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPicks() > 1);
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        }
    }

    private int maxPicks() {
        Intent in = getIntent();
        if (in.getIntExtra(PictureConfig.EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE) {
            return 1;
        }
        return Math.max(1, in.getIntExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, 9));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < maxPicks(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        final boolean singleVideo = getIntent().getBooleanExtra(PictureConfig.EXTRA_SINGLE_VIDEO, false);
        final boolean enableCrop = getIntent().getBooleanExtra(PictureConfig.EXTRA_ENABLE_CROP, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> picked = new ArrayList<LocalMedia>();
                for (Uri uri : uris) {
                    LocalMedia media = resolve(uri);
                    if (media == null) {
                        continue;
                    }
                    if (enableCrop && media.getMimeType().startsWith("image")) {
                        String cutPath = cropToSquare(media.getPath());
                        if (cutPath != null) {
                            media.setCutPath(cutPath);
                            media.setCut(true);
                        }
                    }
                    if (singleVideo && media.getMimeType() != null && media.getMimeType().startsWith("video")) {
                        picked.clear();
                        picked.add(media);
                        break;
                    }
                    picked.add(media);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (picked.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent result = new Intent();
                            result.putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked);
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    }
                });
            }
        }, "picture-selector").start();
    }

    /** The picked item as a LocalMedia, or null when it cannot be read. */
    private LocalMedia resolve(Uri uri) {
        ContentResolver resolver = getContentResolver();
        LocalMedia media = new LocalMedia();
        String name = uri.getLastPathSegment();
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                        name = cursor.getString(nameIndex);
                    }
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0 && cursor.getString(dataIndex) != null
                            && new File(cursor.getString(dataIndex)).canRead()) {
                        path = cursor.getString(dataIndex);
                    }
                }
            } catch (RuntimeException ignored) {
                // A provider without these columns leaves the name from the URI and no path.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String mimeType = resolver.getType(uri);
        if (mimeType == null && name != null && name.lastIndexOf('.') >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }
        media.setMimeType(mimeType != null ? mimeType : "application/octet-stream");
        if (path == null || SdkVersionUtils.checkedAndroid_Q()) {
            File copy = copyToAppStorage(uri, name);
            if (copy != null) {
                media.setAndroidQToPath(copy.getPath());
                if (path == null) {
                    path = copy.getPath();
                }
            }
        }
        if (path == null) {
            return null;
        }
        media.setPath(path);
        return media;
    }

    /** Crops the picture at path to its centred square (at most 1080 pixels a side) as a JPEG; null when unreadable. */
    private String cropToSquare(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 1080) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2,
                side, side);
        if (side > 1080) {
            square = Bitmap.createScaledBitmap(square, 1080, 1080, true);
        }
        File out = new File(PictureFileUtils.getCropDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out.getPath();
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private File copyToAppStorage(Uri uri, String name) {
        File dir = PictureFileUtils.getCacheDir(this);
        String safeName = name == null ? "media" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
        File out = new File(dir, System.currentTimeMillis() + "_" + safeName);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
