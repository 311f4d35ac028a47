/*
 * Hosts a bundled HTML feedback page in a WebView and bridges it to native code. The page calls
 * callNative on the object registered as McldActivityNativeJS. That call runs on a WebView thread,
 * not the main thread, so it posts numbered messages to mHandler, which updates the title, shows
 * toasts or calls back into the page through loadUrl. For a photo attachment, the page asks for
 * the camera or the gallery, onActivityResult resolves a file path, and a worker thread
 * downsamples the image and Base64-encodes it. Message 5 then hands the path and data URI to the
 * page; mLoadweb, photoPath and base64EncodeString are the state shared across these threads.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class McldActivityUserFeedback extends McldActivity implements View.OnClickListener {

    private WebView feedbackWebview;
    private View mButtonBack, mButtonClose;
    private TextView mTitle;
    private String back_page;
    private String language = "";
    private String mLoadweb = "";
    private String paramFeedback = "";
    private String mTicketServerUrl = "";
    private String mShareKey = "";
    private Long mSid = 0L;
    private String photoPath;
    private File tempFile;
    private String base64EncodeString;
    public static final int GET_PIC_FROM_GALLERY = 1;
    public static final int GET_PIC_FROM_CAMERA = 2;
    public String cacheFilePath = "/img/";
    /**
     * Built without a Looper, so it binds to the thread that creates the activity, the main
     * thread, where all view and WebView work here happens. Codes: 1 sends parameters to the page
     * callback named in msg.obj, 2 and 3 are submit toasts, 4 means the image is unusable, 5
     * delivers the picture, 6 and 7 switch the title.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.e("MSG-->" + msg.what);
            if (msg.what == 1) {
                // Only the two loadweb values that callNative stores are answered; any other value
                // drops message 1 silently.
                if ((mLoadweb.equals("user_feedback&htmlName=add_device_html/user_feedback"))
                        || mLoadweb.equals("feedback_problem_select")) {
                    MLog.e("ParamFeedback");
                    String dev_url = SharedPrefsUtils.getParam(mApp, "develop_option_user_feedback_url") + "";
                    // Server choice in order: the developer setting unless it is "default" or
                    // empty, then AgentUtils.u_ticket, then a host built from the style flag.
                    if (("default".equals(dev_url)) || TextUtils.isEmpty(dev_url)) {
                        if (TextUtils.isEmpty(AgentUtils.u_ticket)) {
                            mTicketServerUrl = "http://ticket." + (mStyleVimtag ? "brand-a" : "brand-b") + ".example/ctck";
                        } else {
                            mTicketServerUrl = AgentUtils.u_ticket;
                        }
                    } else {
                        mTicketServerUrl = dev_url;
                    }
                    String app_name = MResource.getStringValueByName(McldActivityUserFeedback.this, "CFBundleDisplayName");
                    if (app_name.toLowerCase().startsWith("bosma"))
                        app_name = "bosma";
                    // Built as a JavaScript object literal in which only the app_name key is
                    // quoted; the saved user name and password come from SharedPrefsUtils.
                    paramFeedback = "{language:\"" + language + "\"," + "loadweb:\"" + mLoadweb + "\"," + "feedback_srv:\""
                            + mTicketServerUrl + "\"," + "\"app_name\":\"" + app_name + "\"," + "username:\""
                            + SharedPrefsUtils.getParam(mApp, "user") + "\"," + "password:\""
                            + SharedPrefsUtils.getParam(mApp, "pass_mall") + "\"}";
                    // the parameter holds the password, so only the non-secret parts are logged
                    MLog.e("ParamFeedback-->" + mLoadweb + " " + mTicketServerUrl);
                    // escape the parameter so it stays inside the single-quoted script argument
                    String escapedParam = mcld_agent.quoteValue(paramFeedback);
                    // msg.obj is the callback name the page supplied, used as the function to
                    // call, e.g. javascript:cb('...').
                    feedbackWebview.loadUrl("javascript:" + msg.obj + "('" + escapedParam + "')");
                }
            } else if (msg.what == 2) {
                showLongToast(true, MResource.getStringValueByName(getApplicationContext(), "mcs_feedback_submit_success"));

            } else if (msg.what == 3) {
                // Submit result = fail
                showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_feedback_submit_fail"));

            } else if (msg.what == 4) {
                showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_unavailable_image"));
            } else if (msg.what == 5) {
                // Reads photoPath and base64EncodeString, which the worker thread sets before
                // posting, and passes them as two string arguments to the page's image callback.
                feedbackWebview.loadUrl("javascript:index_user_feedback.feedback_image_get_from_android('" + photoPath + "','"
                        + base64EncodeString + "')");
            } else if (msg.what == 6) {
                mTitle.setText(MResource.getStringIdByName(getApplication(), "mcs_feedback"));

            } else if (msg.what == 7)
                mTitle.setText(MResource.getStringIdByName(getApplication(), "mcs_feedback_pb"));
        }
    };

    private class JsInterfaceOfFeedback {
        private Context context;

        public JsInterfaceOfFeedback(Context context) {
            this.context = context;
        }

        /**
         * Dispatches on func, and param strings are compared exactly, including their leading '&';
         * unmatched combinations do nothing.
         */
        @JavascriptInterface
        public void callNative(String func, String param, String callback) {
            MLog.i("callNative==" + func + " param " + param + " callback " + callback);
            if ("get_native_param".equals(func) && "&loadweb=user_feedback&htmlName=add_device_html/user_feedback".equals(param)) {
                // Keeps the text after "&loadweb=", which is 9 characters, e.g.
                // "&loadweb=feedback_problem_select" gives "feedback_problem_select", the value
                // the handler checks.
                mLoadweb = param.substring(param.indexOf("&loadweb=") + 9);
                MLog.e("GETURLJson");
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = callback;
                mHandler.sendMessage(msg);
            } else if ("back_page".equals(func)) {
                // The title cannot be changed from this bridge thread, so messages 6 and 7 do it
                // on the main thread.
                if ("1".equals(param)) {
                    back_page = "first_page";
                    Message msg = mHandler.obtainMessage();
                    msg.what = 6;
                    mHandler.sendMessage(msg);
                } else if ("2".equals(param)) {
                    back_page = "second_page";
                    Message msg = mHandler.obtainMessage();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                }
            } else if ("feedback_img_get".equals(func)) {
                MLog.e("Feedback-Access-Photo");
                // param selects "open_camera" or "select_picture"; the result arrives later in
                // onActivityResult.
                showPickPhotoDialog(param);
            } else if ("get_native_param".equals(func) && "&loadweb=feedback_problem_select".equals(param)) {
                mLoadweb = param.substring(param.indexOf("&loadweb=") + 9);
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = callback;
                mHandler.sendMessage(msg);

            } else if ("submit_result".equals(func)) {
                // Any other result value is ignored.
                if ("&result=success".equals(param))
                    submitResult("success");
                else if ("&result=fail".equals(param))
                    submitResult("fail");
            } else if ("send_email".equals(func)) {
                String email_addr = "";
                if (!TextUtils.isEmpty(param)) {
                    // Strips the "&jsParam=" prefix, so "&jsParam=x" gives "x"; an empty result
                    // falls back to a default address chosen by the style flags.
                    email_addr = param.replace("&jsParam=", "");
                }
                if (TextUtils.isEmpty(email_addr)) {
                    email_addr = "support@brand-c.example";
                    if (mStyleVimtag) {
                        email_addr = "support@brand-a.example";
                    } else if (mStyleEbit) {
                        email_addr = "support@brand-d.example";
                    } else if (mStyleVsmaHome) {
                        email_addr = "support@brand-e.example";
                    }
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                // The chooser is given an empty title.
                email.setType("plain/text");
                String[] emailReciver = new String[] { email_addr };
                email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
                startActivity(Intent.createChooser(email, ""));
            }
        }

        @JavascriptInterface
        public void outputLog(String message) {
            MLog.e("LOG-from-js-->" + message);
        }

        /**
         * Not annotated for JavaScript, so it is reached only through callNative; maps "success"
         * to message 2 and "fail" to message 3.
         */
        public void submitResult(String param) {
            if (param.equals("success")) {
                MLog.e("Submit success");
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                MLog.e("Msg->" + msg.what);
                mHandler.sendMessage(msg);
            } else if (param.equals("fail")) {
                MLog.e("Submit fail");
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                MLog.e("Msg->" + msg.what);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with inSampleSize from the long side
     * against 600 for landscape or square images and 800 for portrait ones, truncated. A 4000x3000
     * image gives 6, which the decoder rounds down to a power of two, 4, giving 1000x750. Images
     * within the limits keep 1. Returns null if the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // set true would let you know the picture size but not load the picture.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float widthX = 600f, hightY = 800f;
        int scalingRatio = 1;
        if (w >= h && w > widthX) {
            scalingRatio = (int) (w / widthX);
        } else if (w < h && h > hightY) {
            scalingRatio = (int) (h / hightY);
        }
        // Keeps the sample size at least 1.
        if (scalingRatio <= 0)
            scalingRatio = 1;
        options.inSampleSize = scalingRatio;
        MLog.e("SCALE-RATE-->", options.inSampleSize + "");
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareKey = mApp.mAgent.mShareKey;
        mSid = mApp.mAgent.mSid;
        setContentView(MResource.getLayoutIdByName(this, "activity_user_feedback"));
        getLanguage();
        findView();
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonBack) {
            finish();
        } else if (v == mButtonClose) {
            finish();
        }
    }

    private void getLanguage() {
        language = AppUtils.getLanguage(this);
    }

    private void findView() {
        feedbackWebview = (WebView) findViewById(MResource.getViewIdByName(this, "feedback_webview"));
        mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        mButtonClose = findViewById(MResource.getViewIdByName(this, "button_close"));
        mTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
    }

    private void initView() {
        mTitle.setText(MResource.getStringIdByName(this, "mcs_feedback"));
        mButtonClose.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        // JavaScript and the interface are set before loadUrl, so the page can reach
        // McldActivityNativeJS from its first script.
        feedbackWebview.getSettings().setJavaScriptEnabled(true);
        feedbackWebview.setVerticalScrollbarOverlay(false);
        feedbackWebview.setVerticalScrollBarEnabled(false);
        feedbackWebview.setHorizontalScrollbarOverlay(false);
        feedbackWebview.setHorizontalScrollBarEnabled(false);
        feedbackWebview.setWebChromeClient(new WebChromeClient());
        // Consumes long clicks, suppressing the WebView's default long-press handling such as text
        // selection.
        feedbackWebview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        feedbackWebview.setWebViewClient(new MyWebViewClient());
        feedbackWebview.addJavascriptInterface(new JsInterfaceOfFeedback(this), "McldActivityNativeJS");
        feedbackWebview.loadUrl("file:///android_asset/add_device_html/index.html?htmlName=add_device_html/user_feedback.html");

        if (Build.VERSION.SDK_INT >= 16) {
            feedbackWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MLog.e("PAGE-FINISH", "html page finish");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            MLog.e("SSL-ERROR", error.toString());
            handler.cancel();
        }
    }

    // get intent data
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On cancel or failure only a log line is written, and photoPath keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_PIC_FROM_GALLERY) {
                // get the picture from the phone gallery
                Uri selectedImage = intent.getData();
                // The gallery URI is resolved to a file path through the DATA column; the camera
                // case instead uses tempFile, because EXTRA_OUTPUT told the camera to write there.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                // take picture from camera
                photoPath = tempFile.getAbsolutePath();
            }
            // Already on the main thread, so the toast is shown directly instead of through
            // message 4.
            if (photoPath == null) {
                showLongToast(MResource.getStringValueByName(McldActivityUserFeedback.this, "mcs_unavailable_image"));
            } else {
                // Decoding and encoding run off the main thread; the result returns through
                // mHandler, with null or empty output sent as message 4.
                new Thread(new Runnable() {
                    public void run() {
                        base64EncodeString = base64Encode(photoPath);
                        if (base64EncodeString == null || base64EncodeString.length() == 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 4;
                            msg.obj = base64EncodeString;
                            mHandler.sendMessage(msg);
                        } else {
                            // Prefixed to form a data URI the page can use directly.
                            base64EncodeString = "data:application/octet-stream;base64," + base64EncodeString;
                            Message msg = mHandler.obtainMessage();
                            msg.what = 5;
                            msg.obj = base64EncodeString;
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        } else {
            MLog.e("ERROR IN GET PHOTO");
        }
    }

    /**
     * Downsamples with getSmallBitmap, then compresses to JPEG at quality 0, the smallest and
     * lowest-quality setting. The bitmap is recycled only after its bytes are copied.
     * Base64.DEFAULT wraps lines every 76 characters. Returns null when the image cannot be
     * decoded.
     */
    private String base64Encode(String path) {
        Bitmap bm = getSmallBitmap(path);
        String s;
        if (bm == null)
            s = null;
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 0, baos);// 质量压缩，把压缩后的数据存放到baos中
            byte[] b = baos.toByteArray();
            bm.recycle();
            // 生成Base64
            s = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return s;
    }

    // open the camera or the gallery to get a picture
    private void showPickPhotoDialog(String type) {
        // The image cache folder is emptied first, so only the newest capture is kept, then a new
        // timestamped target file is chosen.
        if ("open_camera".equals(type)) {
            dismissProgressDialog();
            cleanAllFiles(new File(getExternalCacheDir().getPath() + cacheFilePath));

            tempFile = getFile();
            // catch onActivityResult
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // These extras are plain keys passed to whichever camera app answers; only
            // EXTRA_OUTPUT is a platform key.
            intent.putExtra("camerasensortype", 2);
            intent.putExtra("autofocus", true);
            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, GET_PIC_FROM_CAMERA);
        }
        // Separate checks, so a type matching neither value starts nothing.
        if ("select_picture".equals(type)) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GET_PIC_FROM_GALLERY);
        }
    }

    // create the file the camera picture is saved to
    private File getFile() {
        // Creates the folder if needed and returns a File that is not yet created; the camera app
        // writes it.
        File fileDir = new File(getExternalCacheDir().getPath() + cacheFilePath);
        if (!fileDir.exists())
            fileDir.mkdirs();

        File file = new File(getExternalCacheDir().getPath() + cacheFilePath, getPhotoFileName());
        return file;
    }

    // The picture name
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Names are "IMG_" plus yyyyMMdd_HHmmss and ".jpg", unique only to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onDestroy() {
        // The cache is cleared and the WebView destroyed before the superclass teardown.
        feedbackWebview.clearCache(true);
        feedbackWebview.destroy();
        super.onDestroy();
    }

    /**
     * delete all the cache data in the file
     * 
     * @param root
     *            The file that saving the cache data
     */
    private void cleanAllFiles(File root) {
        // listFiles returns null for a plain file or an unreadable folder, so the recursive call
        // on a file returns at once. Folders are emptied before their own delete, since delete
        // fails on a non-empty folder. The root folder itself is kept.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    cleanAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {

                    }
                } else {
                    if (f.exists()) {
                        cleanAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
    }
}
