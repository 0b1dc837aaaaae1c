/*
 * Shows a file attachment for a screen started with either a URL or a path to a local file. For a
 * URL, it works out a usable file name, downloads the file into the app's external download folder
 * on a background task, and shows percent progress or a retry panel through a main-thread Handler.
 * The local path then goes to openFile, which picks a route from the extension and the isEdit
 * flag: the picture viewer, the embedded reader view, an external office or signing app (bound
 * over AIDL or started by intent), or any app that accepts the file's MIME type. Editing routes
 * report back to the caller with setResult(5566) and an "officePath" extra. That happens either
 * from onActivityResult codes 226, 222 and 1001 or from save and close broadcasts. Every route
 * reads the shared path, fileName and extension fields, so onCreate must set them before openFile
 * runs.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.kinggrid.iappoffice.IAppOffice;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.TbsReaderView;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.model.SheetItem;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.ShowSinglePictureActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.FileType;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements the reader view's callback interface so TbsReaderView can be built with this activity
 * as its listener. The callback itself only writes a log line.
 */
public class FileDownLoadActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    private String fileid;
    /**
     * Final on-disk name of the file, also shown in the header. It is never empty after onCreate,
     * because a generated uid is the last fallback.
     */
    private String fileName;
    /**
     * Comes from ActivityUtil.getFileExtension(fileName) and is passed as the type to the reader
     * view and the signing SDK.
     */
    private String extension;
    /**
     * The extension with every '.' removed, so ".pdf" becomes "pdf". Almost every route choice in
     * openFile and openWithThird compares against this value, ignoring case.
     */
    private String extensionNotPoint;
    private String url;
    private ImageView iv_right;
    private String downLoadHeaders;
    /**
     * Intent flag. When true, office and PDF files go to editing or signing apps started for a
     * result instead of to a viewer.
     */
    private boolean isEdit;
    /**
     * Local path of the file, either passed in through the intent or set when a download succeeds.
     * Every open route, the external-open button and all returned results read it.
     */
    private String path;
    private TbsReaderView tbsReaderView;
    private RelativeLayout rl_rootview;
    private TextView tv_title;
    private RelativeLayout loading;
    private TextView open_inner;
    private TextView open_with_other;
    /**
     * Set only by the signing SDK's save broadcast. The close broadcast returns the edited path to
     * the caller only when a save was seen first.
     */
    private boolean isIappSave = false;
    private IAppOffice iappoffice;
    private IWXAPI iwxapi;
    /**
     * Highest download percent shown so far. The retry button resets it to 0.
     */
    private int currProgress;
    /**
     * Prefix of the progress label, for example "downloading" plus " 42%".
     */
    private String loadingStr = LanguageUtil.getText(this, "downloading");
    private TextView loading_text;
    private View load_failed_layout;
    private TextView load_again;
    /**
     * Handle to the running download task, kept so onDestroy can cancel it.
     */
    private AsyncTask asyncTask;
    /**
     * Built during construction on the main thread, so it runs on the main looper. Download
     * callbacks on other threads post here to touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 100 is progress: arg1 holds a percent from onDownLoading.
            if (msg.what == 100) {
                // Progress only moves forward. After 55, a late message with 40 keeps 55 on
                // screen.
                if (currProgress < msg.arg1) {
                    currProgress = msg.arg1;
                }

                // Clamps the value to 0..100, so an arg1 of 130 shows "100%".
                if (currProgress < 0) {
                    currProgress = 0;
                } else if (currProgress > 100) {
                    currProgress = 100;
                }

                loading_text.setText(loadingStr + " " + currProgress + "%");
            } else if (msg.what == 101) {
                load_failed_layout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Written on the main thread by onServiceConnected and polled by the worker thread in
     * openOfficeByWPSProAIDL. Volatile makes the worker see the new value.
     */
    private volatile OfficeService officeService;
    /**
     * True once bindOfficeService has reported a successful bindService call. It is set early in
     * onCreate or lazily when the AIDL route first runs.
     */
    private boolean isBindOfficeService;
    /**
     * Receives the office service binder. bindService returning true only requests the bind; the
     * binder arrives here later, which is why callers poll officeService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binderCallback) {
            officeService = OfficeService.Stub.asInterface(binderCallback);
            isBind = true;
        }

        public void onServiceDisconnected(ComponentName componentName) {
            officeService = null;
            isBind = false;
        }
    };
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filedownload_layout);
        try {
            // SDK registration errors are only printed, so a failure here never stops the file
            // screen from opening.
            iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
            iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Intent intent = getIntent();
        downLoadHeaders = intent.getStringExtra("downLoadHeaders");
        url = intent.getStringExtra("url");
        isEdit = intent.getBooleanExtra("isEdit", false);
        fileName = intent.getStringExtra("filename");
        fileid = intent.getStringExtra("fileid");

        // Name lookup order: the "filename" extra, then the URL query parameters "filename",
        // "fileName" and "FileName", then Content-Disposition, then the URL's last path segment,
        // then a uid.
        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "filename");
        }

        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "fileName");
        }

        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "FileName");
        }

        // Guards against null, because URLDecoder.decode and String.replace below would throw on
        // it.
        if (fileName == null) {
            fileName = "";
        }

        // Decodes percent escapes and '+', so "a%20b+c.pdf" becomes "a b c.pdf".
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Only consulted when the intent and the query both gave nothing. It parses the header
        // value passed as the "contentDisposition" extra.
        if (StringUtil.isEmpty(fileName)) {
            try {
                String contentDisposition = intent.getStringExtra("contentDisposition");

                if (StringUtil.isNotEmpty(contentDisposition)) {
                    fileName = StringUtil.gerFileNameFromContentDisposition(contentDisposition);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Quotes are stripped and '/' is turned into '_', so the name cannot point File(folder,
        // name) into a subfolder that does not exist.
        fileName = fileName.replace("\"", "");
        fileName = fileName.replace("/", "_");

        try {
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
                int lastIndex = url.lastIndexOf("/");
                fileName = url.substring(lastIndex + 1);

                if (fileName.contains("?")) {
                    fileName = fileName.split("\\?")[0];
                }

                fileName = URLDecoder.decode(fileName, "utf-8");
                fileName = fileName.replace("\"", "");
                fileName = fileName.replace("/", "_");
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        // The last fallback, so later code can rely on a non-empty name.
        if (StringUtil.isEmpty(fileName)) {
            fileName = StringUtil.getUid();
        }

        extension = ActivityUtil.getFileExtension(fileName);

        // The try keeps a failure in the extension step from aborting onCreate. extensionNotPoint
        // then stays unset.
        try {
            extensionNotPoint = extension.replace(".", "");
        } catch (Exception e3) {
            e3.printStackTrace();
        }


        // In edit mode "1", with the pro office package installed, the service bind starts in
        // onCreate so the connection may be ready by the time the file is opened.
        if (Constants.officeEditMode.equals("1")) {
            if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {
                try {
                    isBindOfficeService = bindOfficeService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The views must exist before localFilePre, because an existing local file is opened
        // immediately.
        initView();
        localFilePre(intent);
    }

    /**
     * A non-empty "localFilePahtExist" extra skips the network and opens that path directly.
     * Otherwise the file is downloaded.
     */
    private void localFilePre(Intent intent) {
        String localFilePahtExist = "";

        if (intent != null) {
            localFilePahtExist = intent.getStringExtra("localFilePahtExist");
        }

        if (StringUtil.isNotEmpty(localFilePahtExist)) {
            path = localFilePahtExist;
            openFile(path);
        } else {
            downloadfile();
        }
    }

    /**
     * Runs the download through EMobileTask. Success, failure and progress all come back through
     * the DownLoadListener, not through the task result.
     */
    private void downloadfile() {

        asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    // Target folder is <external storage>/Android/data/<package>/download/,
                    // created with its parents when it is missing.
                    String folderPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/download/";
                    File folder = new File(folderPath);

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // The folder is emptied through FileUtils.deleteFilesByDirectory before each
                    // download, so earlier attachments are not kept.
                    FileUtils.deleteFilesByDirectory(folder);
                    File file = new File(folderPath, fileName);

                    // If the name exceeds the file system limit, the IOException text contains
                    // "File name too long" and the file is renamed to a generated uid. Other
                    // create errors are printed and the original name is kept.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();

                        if (e.toString().contains("File name too long")) {
                            fileName = StringUtil.getUid();
                            file = new File(folderPath, fileName);
                        }
                    }

                    // Final copy of the possibly renamed file, captured by the listener below.
                    final File downloadFile = file;

                    OkHttpHelper.getInstance(FileDownLoadActivity.this).downLoadFile(url, file, new DownLoadListener(){

                        // May be called off the main thread, so the path update and openFile are
                        // posted to the UI thread.
                        @Override
                        public void success(Object obj) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path = downloadFile.getPath();

                                    // The app config can hide the "open with other apps" button
                                    // for every file.
                                    if(WeaverApplication.config.android_hide_external_open){
                                        open_with_other.setVisibility(View.GONE);
                                    }else{
                                        open_with_other.setVisibility(View.VISIBLE);
                                    }
                                    openFile(path);
                                }
                            });
                        }

                        @Override
                        public void failed(Exception obj) {
                            LogUtils.writeLog2File("attachmentlog1", url + "\n" + obj.toString() + "\n" + obj.getMessage());
                            Message msg = new Message();
                            msg.obj = obj.toString() + "\n" + obj.getMessage();
                            msg.what = 101;
                            handler.sendMessage(msg);
                        }

                        // The size is cast to int and shown as a percent by the handler, which
                        // clamps it to 0..100.
                        public void onDownLoading(long size) {
                            Message msg = new Message();
                            msg.arg1 = (int) size;
                            msg.what = 100;
                            handler.sendMessage(msg);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.writeLog2File("attachmentlog2", url + "\n" + e.toString() + "\n" + e.getMessage());
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.toString() + "\n" + e.getMessage();
                    handler.sendMessage(msg);
                }

                // Always returns true. The empty result callback below therefore has nothing to
                // act on, and success or failure is reported only through the listener.
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean compute) {

            }
        }, new Callback<Exception>() {
            // Only exceptions that escape the task body reach here. They are shown as a toast.
            @Override
            public void onCallback(Exception compute) {
                ExceptionWorkAndToast.ExceptionToast(FileDownLoadActivity.this, compute);
            }
        });
    }

    private void openPdfByMuPdf(String path, boolean readOnly) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(FileDownLoadActivity.this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("pdfPath", path);
        intent.putExtra("readMode", readOnly);
        startActivityForResult(intent, 1111);
    }

    /**
     * Looks up the views and sets the localized labels. The reader view created here stays empty
     * until openOfficeAndPdfByTbs loads a file into it.
     */
    private void initView() {
        iv_right = (ImageView) findViewById(R.id.iv_right);
        load_failed_layout = findViewById(R.id.load_failed_layout);
        TextView load_failed_tip = (TextView) findViewById(R.id.load_failed_tip);
        load_failed_tip.setText(LanguageUtil.getText(FileDownLoadActivity.this, "net_server_error"));

        load_again = (TextView) findViewById(R.id.load_again);
        load_again.setText(LanguageUtil.getText(FileDownLoadActivity.this, "re_load"));
        // Retry hides the failure panel, resets the label and progress to 0, and starts a fresh
        // download. That download empties the folder again.
        load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_failed_layout.setVisibility(View.GONE);
                loading_text.setText(loadingStr);
                currProgress = 0;
                downloadfile();
            }
        });

        loading_text = (TextView) findViewById(R.id.loading_text);
        // The reader view is added over the whole root layout, so a file it renders covers the
        // download placeholder.
        tbsReaderView = new TbsReaderView(this, this);
        rl_rootview = (RelativeLayout) findViewById(R.id.rl_rootview);
        rl_rootview.addView(tbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView typeIcon = (ImageView) findViewById(R.id.iv_file_icon);
        TextView nameText = (TextView) findViewById(R.id.tv_file_name);
        // The "hidename" extra makes the file name invisible while keeping its space in the
        // layout.
        boolean hidename = getIntent().getBooleanExtra("hidename", false);

        if (hidename) {
            nameText.setVisibility(View.INVISIBLE);
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        loading = (RelativeLayout) findViewById(R.id.loading);
        open_inner = (TextView) findViewById(R.id.open_inner);

        // For types outside this list of document extensions, the loading label is set to the
        // plain downloading text right away.
        if (!(extension.endsWith("doc") || extension.endsWith("docx") || extension.endsWith("pdf") ||
                extension.endsWith("ppt") || extension.endsWith("pptx") || extension.endsWith("xls") ||
                extension.endsWith("xlsx") || extension.endsWith("txt"))) {
            loadingStr = LanguageUtil.getText(FileDownLoadActivity.this, "downloading");
            loading_text.setText(loadingStr);
        }

        open_inner.setText(LanguageUtil.getText(FileDownLoadActivity.this, "open_file"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownLoadActivity.this.finish();
            }
        });
        tv_title.setText(LanguageUtil.getText(FileDownLoadActivity.this, "file_view"));
        typeIcon.setImageResource(ActivityUtil.getResoureID(fileName));
        nameText.setText(fileName);
        open_with_other = (TextView) findViewById(R.id.open_with_other);
        open_with_other.setText(LanguageUtil.getText(FileDownLoadActivity.this, "opened_by_other_applications"));
        // Reads path when clicked, so it opens whatever file was set last.
        open_with_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithThird(path);
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stops the reader view, cancels the download with interruption, releases the signing SDK and
     * unregisters both receivers.
     */
    protected void onDestroy() {
        super.onDestroy();
        tbsReaderView.onStop();

        if (asyncTask != null) {
            asyncTask.cancel(true);
        }

        asyncTask = null;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the cleanup is wrapped and errors are printed.
        try {
            if (iappoffice != null) {
                iappoffice.unInit();
            }
            if (wpsProSaveReceiver != null) {
                unregisterReceiver(wpsProSaveReceiver);
            }
            if (getRec != null) {
                unregisterReceiver(getRec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one open route for a local file. The order is: pictures; office or PDF in edit mode;
     * office or PDF in view mode; then the fallback chain (unsupported toast, cebx reader, wps
     * handling, or any matching app).
     */
    private void openFile(final String filePath) {
        // A download can finish after the screen is closed. Opening then would touch destroyed
        // views.
        if (ActivityUtil.isActivityDestory(this)) {
            return;
        }

        loading.setVisibility(View.GONE);

        // Pictures open at once in the picture viewer. The bottom button is relabeled and rewired
        // to reopen the viewer instead of an external app.
        if (Arrays.asList(FileType.getPhotoType()).contains(extension)) {
            open_with_other.setText(LanguageUtil.getText(FileDownLoadActivity.this, "open_file"));
            open_with_other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ShowSinglePictureActivity.startActivity(FileDownLoadActivity.this, filePath);
                }
            });
            open_with_other.setVisibility(View.VISIBLE);
            ShowSinglePictureActivity.startActivity(this, filePath);
            return;
        }

        // Office formats, as judged by ActivityUtil.isOfficeAndWps, and PDF get special handling.
        // In edit mode every case returns here; in view mode some cases fall through to the
        // fallback chain.
        if(ActivityUtil.isOfficeAndWps(extensionNotPoint) || extensionNotPoint.equalsIgnoreCase("pdf")) {
            if (isEdit) {
                if (ActivityUtil.isOfficeAndWps(extensionNotPoint)) {
                    // officeEditMode chooses the editor: empty, "0" or "1" use the pro office
                    // service; "2" uses the signing SDK; "3" uses a separate office package. With
                    // any other value nothing is opened.
                    if (StringUtil.isEmpty(Constants.officeEditMode) || Constants.officeEditMode.equals("0") || Constants.officeEditMode.equals("1")) {
                        openFileByWps();
                    }else if (Constants.officeEditMode.equals("2")) {
                        openOfficeByIapp();
                    } else if (Constants.officeEditMode.equals("3") && !extensionNotPoint.equalsIgnoreCase("wps")) {
                        if (ActivityUtil.checkPackage("com.yozo.office", this) && !extension.contains(".wps")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClassName("com.yozo.office", "com.yozo.AppFrameActivity");
                            intent.putExtra("File_Name", path);
                            intent.putExtra("File_Path", path);
                            intent.putExtra("User_Name", WeaverApplication.config.contacts.userName);
                            intent.putExtra("isNew", false);

                            // Inside this edit branch isEdit is true, so Start_Type 1 is what gets
                            // sent.
                            if (isEdit) {
                                intent.putExtra("Start_Type", 1);
                            } else {
                                intent.putExtra("Start_Type", 0);
                            }

                            startActivityForResult(intent, 226);
                        } else {
                            Toast.makeText(this, "请安装可签批的永中office", Toast.LENGTH_LONG).show();
                        }
                    }
                }else if(extensionNotPoint.equalsIgnoreCase("pdf")){
                    // and_pdf_sign_type picks the PDF signer: empty, "0" or "2" use the pro office
                    // service; "1" uses the signing PDF screen with result 222.
                    if (StringUtil.isEmpty(Constants.and_pdf_sign_type) || Constants.and_pdf_sign_type.equals("0") || Constants.and_pdf_sign_type.equals("2")) {
                        openFileByWps();
                    } else if (Constants.and_pdf_sign_type.equals("1")) {
                        openPDFbyIapp();
                    }
                }
                // Edit mode never reaches the generic routes below, even when no editor matched.
                return;
            } else {
                // View mode, except .wps files, which go to the fallback chain. If external
                // opening is hidden, only the embedded reader is tried.
                if (!extensionNotPoint.equalsIgnoreCase("wps")) {
                    if (WeaverApplication.config.android_hide_external_open) {
                        openOfficeAndPdfByTbs();
                        return;
                    } else {
                        // With inner open as the default, the reader is tried first. If it refuses
                        // the type, the "open file" button is shown and the flow goes on to an
                        // external app.
                        if (WeaverApplication.config.android_default_inner_open) {
                            boolean isOpen = openOfficeAndPdfByTbs();

                            if (isOpen) {
                                return;
                            } else {
                                open_inner.setVisibility(View.VISIBLE);
                            }
                        } else {
                            open_inner.setVisibility(View.GONE);
                            open_inner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    boolean isOpen = openOfficeAndPdfByTbs();

                                    if (isOpen) {
                                        return;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // Fallback chain. When external opening is hidden, only .apk files get past the
        // unsupported-type toast. A .cebx file goes to its reader. A .wps file prefers the pro
        // office service, then the English office package, then any app. Everything else goes to
        // any matching app.
        if (WeaverApplication.config.android_hide_external_open && !extensionNotPoint.equalsIgnoreCase("apk")) {
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(FileDownLoadActivity.this, "app_name") + LanguageUtil.getText(FileDownLoadActivity.this, "do_not_support_opening_this_file_type"));
            return;
        } else if(extensionNotPoint.equalsIgnoreCase("cebx")) {
            openCebx(path);
            open_with_other.setVisibility(View.VISIBLE);
        } else {
            if(extensionNotPoint.equalsIgnoreCase("wps")) {
                if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {
                    openOfficeByWPSProAIDL();
                } else if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
                    openOfficeByWPS();
                } else {
                    openWithThird(filePath);
                }
            }else{
                openWithThird(filePath);
            }
        }
    }

    private void openWithThird(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");

        try {
            if (extensionNotPoint.equalsIgnoreCase("doc") || extensionNotPoint.equalsIgnoreCase("docx")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // getUri adds the read-permission flag on newer systems, which is why the intent
                // is passed in and not only the file.
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/msword");
            } else if (extensionNotPoint.equalsIgnoreCase("htm") || extensionNotPoint.equalsIgnoreCase("html")) {
                intent = generateHtmlFileIntent(filePath, "text/html", intent);
            } else if (extensionNotPoint.equalsIgnoreCase("pdf")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/pdf");
            } else if (extensionNotPoint.equalsIgnoreCase("ppt") || extensionNotPoint.equalsIgnoreCase("pptx")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (extensionNotPoint.equalsIgnoreCase("xls") || extensionNotPoint.equalsIgnoreCase("xlsx")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (extensionNotPoint.equalsIgnoreCase("mp4")
                    || extensionNotPoint.equalsIgnoreCase("avi")
                    || extensionNotPoint.equalsIgnoreCase("flv")
                    || extensionNotPoint.equalsIgnoreCase("3gp")
                    || extensionNotPoint.equalsIgnoreCase("wmv")
                    || extensionNotPoint.equalsIgnoreCase("rmvb")
                    || extensionNotPoint.equalsIgnoreCase("rm")
                    || extensionNotPoint.equalsIgnoreCase("mov")
                    || extensionNotPoint.equalsIgnoreCase("mkv")
                    || extensionNotPoint.equalsIgnoreCase("mpg")) {
                intent = generateVideoAudioIntent(filePath, "video/*", intent);
            } else if (extensionNotPoint.equalsIgnoreCase("txt")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "text/plain");
            } else if (extensionNotPoint.equalsIgnoreCase("mp3") || extensionNotPoint.equalsIgnoreCase("amr")) {
                intent = generateVideoAudioIntent(filePath, "audio/*", intent);
            } else if (extensionNotPoint.equalsIgnoreCase("apk")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else if (extensionNotPoint.equalsIgnoreCase("xmind")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/xmind");
            } else if (extensionNotPoint.equalsIgnoreCase("ofd")) {
                // When the ofd reader package is present, it is started for result 1001 with the
                // edit flag, and the method returns before the generic start.
                if (ActivityUtil.checkPackage("com.suwell.ofdreader", this)) {
                    try {
                        Intent intent_wafa = new Intent("com.suwell.ofdreader.READER");
                        intent_wafa.putExtra("OFD_FILE_PATH", path);

                        if (isEdit) {
                            intent_wafa.putExtra("OFD_FILE_EDIT", true);
                        } else {
                            intent_wafa.putExtra("OFD_FILE_EDIT", false);
                        }

                        startActivityForResult(intent_wafa, 1001);
                    } catch (Exception e) {
                        ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
                    }

                    return;
                } else {
                    ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
                }
            } else if (extensionNotPoint.equalsIgnoreCase("uot")) {
                // When that office package is present, .uot files go to its frame activity for
                // result 226 with the same extras as edit mode "3", and the method returns.
                if (ActivityUtil.checkPackage("com.yozo.office", this)) {
                    try {
                        Intent intent_wafa = new Intent(Intent.ACTION_VIEW);
                        intent_wafa.setClassName("com.yozo.office", "com.yozo.AppFrameActivity");
                        intent_wafa.putExtra("File_Name", path);
                        intent_wafa.putExtra("File_Path", path);
                        intent_wafa.putExtra("User_Name", WeaverApplication.config.contacts.userName);
                        intent_wafa.putExtra("isNew", false);

                        if (isEdit) {
                            intent_wafa.putExtra("Start_Type", 1);
                        } else {
                            intent_wafa.putExtra("Start_Type", 0);
                        }

                        startActivityForResult(intent_wafa, 226);
                    } catch (Exception e) {
                        ActivityUtil.DisplayToast(this, getResources().getString(R.string.Please_install_the_office_YongZhong));
                    }

                    return;
                } else {
                    ActivityUtil.DisplayToast(this, getResources().getString(R.string.Please_install_the_office_YongZhong));
                }
            } else if (extensionNotPoint.equalsIgnoreCase("zip")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/zip");
            } else if (extensionNotPoint.equalsIgnoreCase("rar")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "application/x-rar-compressed");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = getUri(intent, new File(filePath));
                intent.setDataAndType(uri, "*/*");
            }

            // Starts the intent built by whichever type branch ran above.
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(FileDownLoadActivity.this, "no_app_tip"));
        }
    }

    private Intent generateVideoAudioIntent(String filePath, String type, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = getUri(intent, new File(filePath));
        intent.setDataAndType(uri, type);

        return intent;
    }

    /**
     * 通过 com.android.htmlfileprovider 的 content Uri 打开本地html文件
     */
    private Intent generateHtmlFileIntent(String filePath, String type, Intent intent) {
        Uri uri = Uri.parse(filePath).buildUpon().encodedAuthority("com.android.htmlfileprovider")
                .scheme("content").encodedPath(filePath).build();
        intent.setDataAndType(uri, type);

        return intent;
    }

    /**
     * 处理android 7.0 安全限制的问题
     */
    private Uri getUri(Intent intent, File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileUtils.getFileProvideUri(this, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
        Log.e("test909", "onCallBackAction");
    }


    /**
     * Builds the temp folder that the reader view needs as "tempPath":
     * "<storage>/<package>TbsReaderTemp", or "<storage>/TbsReaderTemp" for the package
     * weaver.fw.com. mkdir creates only the last level of the path.
     */
    private String displayFile() {
        String tbsReaderTemp = Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName() + "TbsReaderTemp";

        if ("weaver.fw.com".equals(getPackageName())) {
            tbsReaderTemp = Environment.getExternalStorageDirectory().getPath() + File.separator + "TbsReaderTemp";
        }

        File bsReaderTemp = new File(tbsReaderTemp);

        if (!bsReaderTemp.exists()) {
            bsReaderTemp.mkdir();
        }

        return tbsReaderTemp;
    }

    /**
     * Edit mode "2". It saves the path to preferences, listens for the SDK's broadcasts, sets up
     * IAppOffice in edit mode, and opens the document on a background task when the required
     * office app is installed.
     */
    private void openOfficeByIapp() {
        WeaverApplication.mPref.edit().putString("iappofficepath", path).commit();
        registerIntentFilters();
        iappoffice = new IAppOffice(this);
        iappoffice.setCopyRight(Constants.iappCopyRight);
        iappoffice.setEditMode(true);
        iappoffice.init();

        if (iappoffice.isWPSInstalled()) {
            Mytask task = new Mytask(iappoffice, path);
            task.execute("");
        } else {
            Toast.makeText(this, getResources()
                    .getString(R.string.please_install_a_customized_version_of_the_WPS_JingGe), 1).show();
        }
    }

    //	签章注册
    public void registerIntentFilters() {
        IntentFilter inback = new IntentFilter();
        inback.addAction("com.kinggrid.iappoffice.back");
        IntentFilter inhome = new IntentFilter();
        inhome.addAction("com.kinggrid.iappoffice.home");
        IntentFilter insave = new IntentFilter();
        insave.addAction("com.kinggrid.iappoffice.save");
        IntentFilter inclose = new IntentFilter();
        inclose.addAction("com.kinggrid.iappoffice.close");
        IntentFilter infind = new IntentFilter();
        infind.addAction("com.kinggrid.notfind.office");
        IntentFilter insavepic = new IntentFilter();
        insavepic.addAction("com.kinggrid.iappoffice.save.pic");
        IntentFilter inshowHandwrite = new IntentFilter();
        inshowHandwrite.addAction("com.kinggrid.iappoffice.showHandwrite");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getRec = new GetReceiver();
        registerReceiver(getRec, inback);
        registerReceiver(getRec, inhome);
        registerReceiver(getRec, insave);
        registerReceiver(getRec, inclose);
        registerReceiver(getRec, infind);
        registerReceiver(getRec, insavepic);
        registerReceiver(getRec, inshowHandwrite);
        registerReceiver(getRec, filter);
    }

    protected GetReceiver getRec;

    /**
     * Reacts to the signing SDK's broadcasts. "back" closes the screen. "save" marks the document
     * as saved and stores the path. "close" returns officePath with 5566 only after a save, then
     * closes. The other actions are ignored.
     */
    public class GetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.kinggrid.iappoffice.back".equals(intent.getAction())) {
                finish();
            } else if ("com.kinggrid.iappoffice.home".equals(intent.getAction())) {

            } else if ("com.kinggrid.iappoffice.save".equals(intent.getAction())) {
                isIappSave = true;
                WeaverApplication.mPref.edit().putString("iappofficepath", path).commit();
            } else if ("com.kinggrid.iappoffice.close".equals(intent.getAction())) {
                if (isIappSave) {
                    Intent data = new Intent();
                    data.putExtra("officePath", path);
                    FileDownLoadActivity.this.setResult(5566, data);
                }

                finish();
            } else if ("com.kinggrid.notfind.office".equals(intent.getAction())) {

            } else if ("com.kinggrid.iappoffice.save.pic".equals(intent.getAction())) {

            }
        }
    }


    /**
     * Configures and opens the document in the signing SDK off the main thread. Errors are
     * printed, and the task always reports true.
     */
    public class Mytask extends AsyncTask<String, Integer, Boolean> {
        private IAppOffice iappoffice;
        private String path;

        public Mytask(IAppOffice iappoffice, String filepath) {
            this.iappoffice = iappoffice;
            path = filepath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The SDK file type is "." followed by extension.
                iappoffice.setFileType("." + extension);
                iappoffice.setUserName(WeaverApplication.config.contacts.userName);
                iappoffice.setFileName(path);
                iappoffice.setSerialNumber(Constants.wps_secret);

                // editModeIsRevision "0" opens without revision mode. Any other value turns it on.
                // Leftover traces are always cleared.
                if (Constants.editModeIsRevision.equals("0")) {
                    iappoffice.setIsReviseMode(false);
                } else {
                    iappoffice.setIsReviseMode(true);
                }

                iappoffice.setIsClearTrace(true);

                if (StringUtil.isNotEmpty(Constants.docProtectedPassword)) {
                    iappoffice.setNeedUnProtectDocument(true, Constants.docProtectedPassword);
                }

                iappoffice.appOpen(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

    }


    /**
     * Broadcasts from the pro office service matter only in edit mode. "after saved" returns the
     * saved file's "CurrentPath" as officePath with 5566 and closes. "after closed" just closes.
     */
    class WpsProSaveReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WPS_AfterSaved.equals(action)) {

                if (isEdit) {
                    final Bundle b = intent.getExtras();
                    String msg = b.getString("CurrentPath");
                    Intent data = new Intent();
                    data.putExtra("officePath", msg);
                    FileDownLoadActivity.this.setResult(5566, data);
                    finish();
                }
            } else if (WPS_AfterClosed.equals(action)) {
                if (isEdit) {
                    finish();
                }
            }
        }
    }

    private static final String WPS_AfterSaved = "cn.wps.moffice.broadcast.AfterSaved";
    private static final String WPS_AfterClosed = "cn.wps.moffice.broadcast.AfterClosed";
    private WpsProSaveReceiver wpsProSaveReceiver;

    /**
     * Opens an office file in the pro office service through AIDL. It binds if needed, registers
     * the save and close receiver for both actions, then opens the document on a worker thread.
     */
    private void openOfficeByWPSProAIDL() {
        if (!isBindOfficeService) {
            isBindOfficeService = bindOfficeService();
        }

        if (!isBindOfficeService) {
            Toast.makeText(this, "绑定WPS失败,请重新打开文档", 1).show();
            finish();
        }

        wpsProSaveReceiver = new WpsProSaveReceiver();
        IntentFilter filter = new IntentFilter(WPS_AfterSaved);
        registerReceiver(wpsProSaveReceiver, filter);
        IntentFilter filter1 = new IntentFilter(WPS_AfterClosed);
        registerReceiver(wpsProSaveReceiver, filter1);

        // The document is opened on a worker thread. After a 1500 ms sleep it waits, while the
        // screen is open, until onServiceConnected has set officeService after a fresh bind.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 等待服务绑定完成后再打开文档
                    Thread.sleep(1500);
                    while (officeService == null && !isFinishing()) {
                        Thread.sleep(100);
                    }

                    // Edit-mode options for the service. Save and close broadcasts are requested
                    // so WpsProSaveReceiver can return the result. The save path is a fixed
                    // download folder under external storage.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("OpenMode", "EditMode");
                    bundle.putBoolean("SendSaveBroad", true);
                    bundle.putBoolean("SendCloseBroad", false);
                    bundle.putBoolean("ClearBuffer", true);
                    bundle.putBoolean("ClearTrace", false);
                    bundle.putBoolean("ClearFile", false);
                    bundle.putBoolean("AutoJump", false);
                    bundle.putString("ThirdPackage", getPackageName());
                    bundle.putString("OpenMode", "EditMode");
                    bundle.putString("SavePath", Environment.getExternalStorageDirectory() + "/Android/data/com.ecology.view/download/");
                    bundle.putBoolean("CacheFileInvisible", false);
                    if (Constants.editModeIsRevision.equals("0")) {
                        bundle.putBoolean("EnterReviseMode", false);
                    } else {
                        bundle.putBoolean("EnterReviseMode", true);
                    }

                    bundle.putString("UserName", WeaverApplication.config.contacts.userName);
                    bundle.putBoolean("SendCloseBroad", true);
                    bundle.putString("SerialNumberOther", Constants.wps_secret);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    intent.putExtras(bundle);
                    Uri uri = Uri.fromFile(new File(path));

                    // On API 24 and later no file uri is attached. The service call below is given
                    // the path directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setData(null);
                        bundle.putString("FILEPATH",path);
                    } else {
                        intent.setData(uri);
                    }

                    // If the screen finishes before the service connects, officeService is still
                    // null here. The call then fails inside this try and is only logged.
                    Document document = null;

                    // A RemoteException gets one retry after 1000 ms. A second failure ends in the
                    // outer catch.
                    try {
                        document = officeService.openWordDocument(path, "", intent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Thread.sleep(1000);
                        document = officeService.openWordDocument(path, "", intent);
                    }

                    // The password from Constants removes document protection after opening.
                    if (StringUtil.isNotEmpty(Constants.docProtectedPassword)) {
                        document.unprotect(Constants.docProtectedPassword);
                    }

                    // Revision display follows editModeIsRevision the same way as the signing SDK:
                    // "0" hides revisions and comments, and anything else shows them.
                    if (Constants.editModeIsRevision.equals("0")) { //不启用修订
                        document.getActiveWindow().getView().putShowRevisionsAndComments(false);
                    } else { //启用修订
                        document.getActiveWindow().getView().putShowRevisionsAndComments(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("renh", "openWordDocument:异常");
                }
            }
        }).start();
    }

    /**
     * 唤起企业版WPS并绑定其服务
     */
    private boolean bindOfficeService() {
        // Wakes the pro office package, then binds its service. It can block the calling thread
        // for up to about 10.5 s (500 ms plus up to 20 tries 500 ms apart). A true result means
        // bindService accepted the request; the binder arrives later in connection.
        synchronized (this) {
            // A previous connection is unbound first, so the same ServiceConnection is not bound
            // twice.
            if (officeService != null) {
                unbindService(connection);
            }

            Intent stubIntent = new Intent();
            stubIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.second_dev.StartAppActivity");
            stubIntent.setAction("cn.wps.moffice.second_dev.StartApp");
            stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(stubIntent);       // 启动一个app把企业版唤起来

            BroadcastReceiver stubWake = new BroadcastReceiver() {

                @Override
                public void onReceive(Context arg0, Intent arg1) {           // 等待企业版初始化成功
                    if ("cn.wps.moffice.service.startup".equals(arg1.getAction())) {
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                }
            };

            registerReceiver(stubWake, new IntentFilter("cn.wps.moffice.service.startup"));
            Intent intent = new Intent();
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.MOfficeWakeActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(intent);     // 启动startup module，让它初始化
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Waits on the activity's monitor for at most 500 ms so the woken package can start
            // before the bind.
            synchronized (this) {
                try {
                    this.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Intent serviceIntent;
            // The service action depends on the major version. "11.2.0" splits on "." to "11",
            // giving the newer OfficeService action; "9.8" gives the ProOfficeService action.
            int version = Integer.parseInt(getVersion().split("[.]")[0]);

            if (version >= 10) {
                serviceIntent = new Intent("cn.wps.moffice.service.OfficeService");
            } else {
                serviceIntent = new Intent("cn.wps.moffice.service.ProOfficeService");
            }

            serviceIntent.setPackage("com.kingsoft.moffice_pro"); // 绑定企业版的service
            serviceIntent.putExtra("DisplayView", true);

            unregisterReceiver(stubWake);
            boolean bound = false;
            // Up to 20 attempts, 500 ms apart. An interrupt stops the retries at once.
            for (int i = 0; i < 20; i++) {
                bound = bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);  // 绑定service
                if (bound) {
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            if (!bound) {
                unbindService(connection);
                return false;
            }

            return true;
        }
    }

    private boolean isOpenByWPS;

    /**
     * Opens a .wps file in the English office package for result 226, so onActivityResult can
     * return the path with the isOpenByWPS flag. It resets the stored "isWpsSave" preference to
     * false first.
     */
    private void openOfficeByWPS() {

        isOpenByWPS = true;
        WeaverApplication.mPref.edit().putBoolean("isWpsSave", false).commit();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "EditMode");
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", false);
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", false);
        bundle.putBoolean("ClearFile", false);
        bundle.putBoolean("AutoJump", false);
        bundle.putString("ThirdPackage", "com.ecology.view");
        bundle.putString("SavePath", path);
        bundle.putBoolean("CacheFileInvisible", true);
        bundle.putBoolean("EnterReviseMode", false);
        bundle.putString("UserName", WeaverApplication.config.contacts.userName);
        bundle.putString("SerialNumberOther", Constants.wps_secret);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
            File file = new File(path);

            // A missing file only shows a toast. The intent is still built and started.
            if (!file.exists()) {
                Toast.makeText(this, "文件打开失败，文件不存在", 1).show();
            }

            Uri uri = Uri.fromFile(file);

            // API 24 and later use a FileProvider uri with a read grant, as in getUri.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri fileProvideUri = FileUtils.getFileProvideUri(this, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileProvideUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }

            intent.putExtras(bundle);
            try {
                startActivityForResult(intent, 226);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "文件打开失败", 1).show();
            }
        } else {
            Toast.makeText(this, "请安装WPS", 1).show();
        }
    }

    /**
     * Every "edit with the office service" route passes through here. Without the pro package it
     * only shows an install prompt.
     */
    private void openFileByWps() {
        if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {
            openOfficeByWPSProAIDL();
        } else {
            Toast.makeText(this, "请安装企业版WPS", 1).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 226) {
            // Code 226 returns the path on RESULT_CANCELED, and adds isOpenByWPS when that route
            // was used. It always closes the screen.
            if (StringUtil.isNotEmpty(path) && resultCode == RESULT_CANCELED) {
                Intent ddata = new Intent();
                ddata.putExtra("officePath", path);

                if (isOpenByWPS) {
                    ddata.putExtra("isOpenByWPS", true);
                }

                setResult(5566, ddata);
            }

            finish();
            return;
        } else if (requestCode == 222) {// PDF签批回调
            // Code 222 comes from the PDF signing screen. Only RESULT_OK returns the path, but the
            // screen closes either way.
            if (resultCode == RESULT_OK) {
                Intent ddata = new Intent();
                ddata.putExtra("officePath", path);
                setResult(5566, ddata);
            }

            finish();
        } else if (requestCode == 1001) {
            if (StringUtil.isNotEmpty(path)) {
                // Code 1001 returns the path for an edited .ofd whatever the result code. For
                // .cebx it needs RESULT_OK, edit mode and non-null data. When path is empty, the
                // screen stays open.
                if ((isEdit && path.endsWith(".ofd")) || (resultCode == RESULT_OK && isEdit && path.endsWith(".cebx") && data != null)) {
                    Intent ddata = new Intent();
                    ddata.putExtra("officePath", path);

                    setResult(5566, ddata);
                    finish();
                } else {
                    finish();
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a one-item action sheet. Only item id 1 exists, and it shares the file to a chat
     * session.
     */
    private void createSharePop(final Activity activity, final String path, final String fileName) {
        final IosDialog dialog = new IosDialog(activity);
        List<SheetItem> lists = new ArrayList<SheetItem>();
        lists.add(new SheetItem("分享给微信好友", null, 1));
        dialog.setSheetItems(lists, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                if (which == 1) {
                    ShareFileToWeiXin(path, fileName);
                }
            }
        });
        dialog.show();
    }

    private void ShareFileToWeiXin(String path, String fileName) {
        PackageInfo packageInfo = null;

        try {
            // Sharing goes ahead only when the messaging app's package is installed. Otherwise a
            // failure toast is shown.
            packageInfo = getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            WXFileObject fileObject = new WXFileObject(path);
            WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
            mediaMessage.title = fileName;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("file");
            req.message = mediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(this, "分享到微信失败", 0).show();
        }
    }

    /**
     * Builds a request id from the type and the current milliseconds, such as "file" followed by
     * the digits. A null type gives just the digits.
     */
    private static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * versionName of the pro office package, or "" when it is not installed or cannot be read.
     */
    public String getVersion() {
        String version = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.kingsoft.moffice_pro", 0);
            version = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }

    /**
     * Opens a .cebx file in its reader. In edit mode the annotation tools are turned on
     * (ReaderModeKey 0) and the reader is started for result 1001. In view mode they are off
     * (ReaderModeKey 2) and it is a plain start.
     */
    private void openCebx(String path) {
        try {
            Intent intent = new Intent("action.com.wafa.READER");
            intent.putExtra("FILENAME", path);
            intent.putExtra("USERNAME", "");

            if (isEdit) {
                intent.putExtra("HasBanjie", true);
                intent.putExtra("HasErase", true);
                intent.putExtra("HasAllClear", true);
                intent.putExtra("HasGotoPage", true);
                intent.putExtra("HasInputOpinions", false);
                intent.putExtra("HasSetting", true);
                intent.putExtra("HasGoBack", true);
                intent.putExtra("HasZhuanfa", false);
                intent.putExtra("HasGuanzhu", false);
                intent.putExtra("ReaderModeKey", 0);
            } else {
                intent.putExtra("HasBanjie", false);
                intent.putExtra("HasErase", false);
                intent.putExtra("HasAllClear", false);
                intent.putExtra("HasGotoPage", true);
                intent.putExtra("HasInputOpinions", false);
                intent.putExtra("HasSetting", false);
                intent.putExtra("HasGoBack", true);
                intent.putExtra("HasZhuanfa", false);
                intent.putExtra("HasGuanzhu", false);
                intent.putExtra("ReaderModeKey", 2);
            }

            // If no app answers the reader action, or starting it throws, edit mode shows an
            // install prompt and view mode falls back to any app for the file.
            if (ActivityUtil.isExistIntentCanResponse(intent, this)) {
                if (isEdit) {
                    startActivityForResult(intent, 1001);
                } else {
                    startActivity(intent);
                }
            } else {
                if (isEdit) {
                    Toast.makeText(this, LanguageUtil.getText(this, "please_install_wafa_reader"), 0).show();
                } else {
                    openWithThird(path);
                }
            }
        } catch (Exception e) {
            if (isEdit) {
                Toast.makeText(this, LanguageUtil.getText(this, "please_install_wafa_reader"), 0).show();
            } else {
                openWithThird(path);
            }
        }
    }

    /**
     * Shows the file inside this screen's reader view and returns whether preOpen accepted the
     * extension. Callers use that result to decide whether to offer other ways to open the file.
     */
    private boolean openOfficeAndPdfByTbs() {
        Bundle bundle = new Bundle();
        boolean isOpen = false;

        try {
            // The path is URL-decoded again before it goes to the reader view. The reader also
            // needs the temp folder from displayFile.
            bundle.putString("filePath", URLDecoder.decode(path));
            bundle.putString("tempPath", displayFile());
            isOpen = tbsReaderView.preOpen(extension, false);

            // When the reader accepts the file, the header's right button becomes an "open with
            // another app" shortcut (unless the config hides it), tinted with the nav color, and
            // the title shows the file name.
            if (isOpen) {
                if (WeaverApplication.config.android_hide_external_open) {
                    iv_right.setVisibility(View.GONE);
                } else {
                    iv_right.setVisibility(View.VISIBLE);
                }

                iv_right.setImageResource(R.drawable.img_openfile_third);
                try {
                    iv_right.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int imagePading = ActivityUtil.dip2px(this, 11f);
                iv_right.setPadding(imagePading, imagePading, imagePading, imagePading);
                iv_right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openWithThird(path);
                    }
                });

                if (StringUtil.isNotEmpty(fileName)) {
                    tv_title.setText(fileName);
                }
                tbsReaderView.openFile(bundle);
            } else {
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(FileDownLoadActivity.this, "app_name") + LanguageUtil.getText(FileDownLoadActivity.this, "do_not_support_opening_this_file_type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            openWithThird(path);
        }

        return isOpen;
    }

    /**
     * PDF sign type "1". It starts the signing PDF screen with the license, user name and fixed
     * display options. In edit mode it uses request 222, so onActivityResult can return the path;
     * in view mode it is a plain start.
     */
    private void openPDFbyIapp() {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(this.getApplicationContext(), IappPdfActivity.class);

        intent.putExtra("demo_name", WeaverApplication.config.contacts.userName);
        intent.putExtra("pdfPath", path);

        intent.putExtra("demo_lic", Constants.and_pdf_secret);

        intent.putExtra("demo_fieldEdit", false);
        intent.putExtra("demo_annotprotect", false);
        intent.putExtra("demo_T7Mode", false);
        intent.putExtra("demo_vectorsign", true);
        intent.putExtra("demo_annottype", 1);
        intent.putExtra("demo_loadCache", false);
        intent.putExtra("demo_filltemplate", false);
        intent.putExtra("demo_viewMode", "101");
        intent.putExtra("demo_filename", file.getName());

        if (isEdit) {
            intent.putExtra("isEditPDF", true);
            startActivityForResult(intent, 222);
        } else {
            intent.putExtra("isEditPDF", false);
            startActivity(intent);
        }
    }
}
