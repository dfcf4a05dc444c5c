/*
 * Hosts the Cordova web app and adds a native title bar that the page can show over a secondary
 * URL. onCreate loads the start URL and starts the push SDK. For a VIEW intent, it appends "#"
 * plus the "to" query parameter. Messages given to doHandler run on the Handler: what 0 opens the
 * title-bar page, what 1 returns without the bar, and what 2 closes the bar if it is shown.
 * openUrl, backUrl and confirmText are set by openUrlWithTitle, and they decide where the back
 * button and key presses lead. Two back presses within two seconds finish the activity.
 */
package com.tortalio.linglingqihd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;

import java.io.File;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    private static final String TAG = MainActivity.class.getName();
    private FrameLayout titleLayout;
    private TextView titleTv;
    private TextView backTv;
    /**
     * True while the title-bar page is shown. It blocks opening a second page and makes key events
     * close the bar.
     */
    private boolean openUrl = false;
    /**
     * Set by the first back press and cleared two seconds later by a background thread.
     */
    private boolean hasPressExit = false;
    protected String backUrl;
    protected String confirmText;

    /**
     * Makes sure the public Pictures directory exists; mkdirs does nothing if it already exists.
     */
    private void createPicturesDir() {
        File storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        );
        storageDir.mkdirs();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // appView is used on the next lines, so init has to run first.
        super.init();
        createPicturesDir();
        // The marker is added to the default user agent, so every request from the web view
        // carries it.
        appView.getSettings().setUserAgentString(
            appView.getSettings().getUserAgentString() + " llq_app/1.0.0"
        );
        String startUrl = Config.getStartUrl();
        // 解析外部链接启动时携带的参数
        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String to = uri.getQueryParameter("to");
                    if(to != null && !"".equals(to)) {
                        // Example: a start URL "index.html" with to=orders becomes
                        // "index.html#orders". A missing or empty "to" leaves the URL unchanged.
                        startUrl += ("#" + to);
                    }
                }
            }
        }
        // 加载h5首页的入口
        loadUrl(startUrl);
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected void createViews() {
        super.createViews();
        // 新增标题栏
        this.createTitleBar();
    }

    /**
     * While the title-bar page is shown, this posts message 2 to close it and returns false.
     * Otherwise it returns true. Both key hooks return this value.
     */
    private boolean closeTitleBar() {
        boolean canClose;
        if (openUrl) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
            canClose = false;
        } else {
            canClose = true;
        }
        return canClose;
    }

    // 按返回键，关闭标题栏H5
    @Override
    public boolean onBeforeKeyUp(int keyCode, KeyEvent event) {
        return this.closeTitleBar();
    }

    @Override
    public boolean onBeforeKeyDown(int keyCode, KeyEvent event) {
        return this.closeTitleBar();
    }

    // 按返回键，退出程序
    @Override
    public void onBackPressed() {
        // A second press while the flag is still set finishes the activity.
        if (hasPressExit){
            finish();
        } else {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            hasPressExit = true;
            // Example: presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s only show
            // the toast again, because the flag was reset at 2 s.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        hasPressExit = false;
                    }
                }
            }.start();
        }
    }

    private AlertDialog.Builder createDialog() {
        // Uses the light device-default theme from API 11 upward and the plain builder below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            ? new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            : new AlertDialog.Builder(this.getActivity());
    }

    // 创建标题栏
    private void createTitleBar() {
        // 标题栏布局
        titleLayout = (FrameLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar, null);
        // Index 0 places the bar before the web view in root. The bar stays hidden until
        // openUrlWithTitle shows it.
        root.addView(titleLayout, 0);
        titleLayout.setVisibility(View.GONE);
        // 标题
        titleTv = titleLayout.findViewById(R.id.title);
        // 返回按钮
        backTv = titleLayout.findViewById(R.id.back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a confirmText, leaving needs confirmation. The dialog has only a positive
                // button, so closing it any other way keeps the page.
                if (! isEmpty(confirmText)) {
                    //确认对话框
                    final AlertDialog.Builder alertBuilder = createDialog();
                    alertBuilder.setTitle("消息");
                    alertBuilder.setMessage(confirmText);
                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A null URL makes backUrlWithNoTitle fall back to backUrl or the
                            // start URL, with "back" added as feedback.
                            backUrlWithNoTitle(null, "back");
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();
                } else {
                    backUrlWithNoTitle(null, "back");
                }
            }
        });
    }

    // 解析H5传过来的url参数
    @Override
    public void doHandler(Message msg) {
        // Routes the message through handler, so the view changes run on the thread the handler
        // was created on.
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 expects title, url, backUrl and confirmText in its Bundle; any of them may
            // be null.
            if(msg.what == 0) {
                Bundle bundle = msg.getData();
                String title = bundle.getString("title");
                String url = bundle.getString("url");
                String backUrl = bundle.getString("backUrl");
                String confirmText = bundle.getString("confirmText");
                openUrlWithTitle(title, url, backUrl, confirmText);
            } else if (msg.what == 1){
                Bundle bundle = msg.getData();
                String url = bundle.getString("url");
                String feedback = bundle.getString("feedback");
                backUrlWithNoTitle(url, feedback);
            } else if (msg.what == 2){
                // 关闭标题栏H5，回到H5首页
                if (titleLayout.getVisibility() != View.GONE) {
                    backUrlWithNoTitle(null, "back");
                }
            }
        }
    };

    // 带标题栏的H5页面
    private void openUrlWithTitle(String title, String url, String backUrl, String confirmText) {
        try {
            // An open request that arrives while a title-bar page is shown is ignored, including
            // its title and URLs.
            if (!openUrl) {
                openUrl = true;
                titleTv.setText(title);
                this.backUrl = backUrl;
                this.confirmText = confirmText;
                titleLayout.setVisibility(View.VISIBLE);
                // An empty URL shows the bar over the current page and loads nothing.
                if(! this.isEmpty(url))
                    appView.loadUrl(url);
            }
        } catch (Exception e){
            Log.e(TAG, "openUrlWithTitle err", e);
        }
    }

    // 带标题栏返回不带标题的H5页面
    private void backUrlWithNoTitle(String url, String feedback) {
        try {
            // State is reset before any load, so an exception in loadUrl still leaves the bar
            // closed.
            openUrl = false;
            //gone：不可见，且不占布局 visible：可见 invisible：不可见，但仍占布局
            titleLayout.setVisibility(View.GONE);
            // URL precedence: the given url, then the stored backUrl, then the start URL. backUrl
            // is not cleared, so it keeps applying until the next openUrlWithTitle replaces it.
            if (this.isEmpty(url)) {
                if (! isEmpty(this.backUrl)) {
                    url = this.backUrl;
                } else {
                    url = Config.getStartUrl();
                }
            }
            
            if(!this.isEmpty(feedback)) {
                // Example: "home.html?a=1" with "back" gives "home.html?a=1&feedback=back", and
                // "home.html" gives "home.html?feedback=back". The value is appended without URL
                // encoding.
                url += url.contains("?") ? "&" : "?";
                url += ("feedback=" + feedback);
            }
            
            appView.loadUrl(url);
        } catch (Exception e){
            Log.e(TAG, "backUrlWithNoTitle err", e);
        }
    }

    // 是否为空
    private boolean isEmpty(String str) {
        // "NULL" or "Undefined" in any letter case also count as missing.
        return str == null ||
            "".equals(str) ||
            "null".equalsIgnoreCase(str) ||
            "undefined".equalsIgnoreCase(str);
    }
}
