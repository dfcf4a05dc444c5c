/*
 * Cordova plugin that serves several device actions (clipboard, opening URLs, calls and SMS, phone
 * number, push client id) and runs an update flow. checkAndUpdate reads the installed versionName
 * and fetches a JSON manifest from appUpdateUrl. It compares dotted version numbers. A newer
 * "android" entry asks the user, then downloads an APK on a background thread and launches the
 * installer. Otherwise a newer "h5" entry downloads a zip, unpacks it and clears the WebView
 * caches. The static isLock blocks overlapping checks, and the download threads report to
 * main-thread handlers through the shared progress field and DOWNLOAD/DOWNLOAD_FINISH messages.
 */
package com.tortalio.cordova.plugin.appupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortalio.linglingqihd.push.GetuiPushReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate extends CordovaPlugin {

  public static final String tag = AppUpdate.class.getName();
  
  private CallbackContext callbackContext;
  private CallbackContext updateCallbackContext;//检查更新的回调，其他调用不覆盖
  
  public static final int REQUEST_CODE = 195543295;
  
  private ClipboardManager myClipboard; 
  
  public static String appName;//app名称
  public static String appUpdateUrl;//h5配置更新地址
  public static String contentVersion;//更新包版本信息
  /**
   * The manifest's "android" entry; set to null at the start of each fetch, so after a failed
   * fetch checkVersion returns false.
   */
  private JSONObject serverVerInfo = null;
  /**
   * The manifest's "h5" entry, used by checkContentVersion and DownloadContentThread.
   */
  private JSONObject contentVerInfo = null;
  /**
   * The installed versionName, filled by initCurrentVerCode.
   */
  private String localVer = null;
  
  /**
   * Set by a progress dialog's cancel listener and checked by the download loops after each chunk;
   * each download resets it to false before starting.
   */
  private boolean cancelUpdate = false;
  
  public static boolean isLock = false;//是否正在检查版本更新
  
  //更新包名称
  private String newVerName = "install.apk";
  /**
   * The zip's name under Caches; clearUpdateFiles deletes it before each content download and
   * updateContent unpacks it afterwards.
   */
  private String newContentVerName = "update.zip";
  
  /* 下载包安装路径 */
  private File mSavePath;
  /**
   * A percentage written by a download thread and read on the handler's thread when a DOWNLOAD
   * message arrives.
   */
  private int progress;
  /**
   * Message codes shared by both handlers: DOWNLOAD refreshes the progress bar, DOWNLOAD_FINISH
   * triggers install or unpack.
   */
  private static final int DOWNLOAD = 1;//下载应用
  private static final int DOWNLOAD_FINISH = 2;//下载完成
  
  private ProgressDialog progressDialog = null;
  private Context mContext;
  
  @Override
  public boolean execute(String action, CordovaArgs args,
      CallbackContext callbackContext) throws JSONException {
    // Context, callback and clipboard are refreshed on every call, so each helper replies to the
    // callback of the call that invoked it.
    mContext = cordova.getActivity();
    this.callbackContext = callbackContext;
    
    myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    
    // Unmatched actions fall through, still return true and send no result.
    if(action.equals("checkAndUpdate")){
      this.checkAndUpdate(args);
    }  else if(action.equals("getUpdateInfo")){
      this.getUpdateInfo(args);
    } else if(action.equals("getDeviceToken")){
      this.getDeviceToken(args);
    }  else if(action.equals("getPhoneNumber")){
      this.getPhoneNumber(args);
    } else if(action.equals("setClipboard")){
      this.setClipboard(args);
    } else if(action.equals("getClipboard")){
      this.getClipboard(args);
    } else if(action.equals("openUrl")){
      this.openUrl(args);
    } else if(action.equals("openUrlInner")){
      this.openUrlInner(args);
    } else if(action.equals("closeUrlInner")){
      this.closeUrlInner(args);
    } else if(action.equals("tel")){
      this.tel(args);
    } else if(action.equals("sms")){
      this.sms(args);
    } 
    
    return true;
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // An empty or missing preference makes new URL throw inside initServerVerInfo; that is logged
    // and leaves both version entries null.
    appUpdateUrl = webView.getProperty("appUpdateUrl", ""); 
  }
  
  private void setClipboard(CordovaArgs args){
    try {
      String text = args.getString(0);
      // Success replies with 0; a missing argument is only printed and no result is sent.
      myClipboard.setText(text);
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void getClipboard(CordovaArgs args){
    // An empty clipboard is reported as an empty string rather than null.
    CharSequence text = myClipboard.getText();
    String s = "";
    if(text != null){
      s = text.toString();
    } 
    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, s));
  }
  
  private void openUrl(CordovaArgs args){
    try {
      String url = args.getString(0);
      
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);    
      intent.setData(Uri.parse(url));  
      // No result is sent to the callback on success or failure; failures are only logged.
      mContext.startActivity(intent); 
    } catch (Exception e) {
      Log.e(tag, "openUrl err", e);
    }
  }
  
  private void openUrlInner(CordovaArgs args){
    try {
      String title = args.getString(0);
      String url = args.getString(1);
      String backUrl = args.getString(2);
      String confirmText = args.getString(3);
      // Arguments travel as a Bundle on a Message with what 0; closeUrlInner uses what 1, so the
      // receiver of doHandler tells the two apart by that code; neither sends a callback result.
      Message msg = new Message();
      msg.what = 0;
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putString("url", url);
      bundle.putString("backUrl", backUrl);
      bundle.putString("confirmText", confirmText);
      msg.setData(bundle);
      cordova.doHandler(msg);
    } catch (Exception e) {
      Log.e(tag, "openUrlInner err", e);
    }
  }
  
  private void closeUrlInner(CordovaArgs args){
    try {
      String url = args.getString(0);
      String feedback = args.getString(1);
      Message msg = new Message();
      msg.what = 1;
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      bundle.putString("feedback", feedback);
      msg.setData(bundle);
      cordova.doHandler(msg);
    } catch (Exception e) {
      Log.e(tag, "closeUrlInner err", e);
    }
  }
  
  private void tel(CordovaArgs args){
    try {
      String num = args.getString(0);
      Intent intent = new Intent();
      // ACTION_CALL dials at once instead of opening the dialer and needs the CALL_PHONE
      // permission; a SecurityException is caught and only logged.
      intent.setAction(Intent.ACTION_CALL);    
      intent.setData(Uri.parse("tel:" + num));  
      mContext.startActivity(intent);
    } catch (Exception e) {
      Log.e(tag, "tel err", e);
    }
  }
  
  private void sms(CordovaArgs args){
    try {
      String num = args.getString(0);
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SENDTO);    
      // smsto: opens a messaging app addressed to num without sending anything.
      intent.setData(Uri.parse("smsto:" + num));  
      mContext.startActivity(intent);
    } catch (Exception e) {
      Log.e(tag, "sms err", e);
    }
  }
  
  private void getPhoneNumber(CordovaArgs args){
    try {
      TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
      // getLine1Number can return null or an empty string, and that value goes straight into the
      // result.
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, phoneMgr.getLine1Number()));
    } catch (Exception e) {
      Log.e(tag, "getPhoneNumber err", e);
    }
  }
  
  private void getDeviceToken(CordovaArgs args){
    try {
      // Replies with whatever the push receiver's static clientId holds at this moment.
      String clientId = GetuiPushReceiver.clientId;
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, clientId));
    } catch (Exception e) {
      Log.e(tag, "getDeviceToken err", e);
    }
  }
  
  /**
   * Does the same lookup as checkAndUpdate but only reports; it ignores isLock and the h5 entry.
   */
  private void getUpdateInfo(CordovaArgs args){
    try {
      appName = args.getString(0);
      //获取当前软件版本
      this.initCurrentVerCode();
      //获取服务器上版本信息
      this.initServerVerInfo();
      
      JSONObject jo = new JSONObject();
      // hasNew is true only when the server's android version is strictly higher.
      jo.put("hasNew", this.checkVersion());
      jo.put("localVer", localVer);
      // If the fetch failed, serverVerInfo is null and this throws, so the caller receives the
      // ERROR result.
      jo.put("serverVer", serverVerInfo.getString("current"));
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jo));
    } catch (Exception e) {
      Log.e(tag, "getUpdateInfo err", e);
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "getUpdateInfo err"));
    }
  }
  
  private void checkAndUpdate(CordovaArgs args){
    try {
      // A call made while isLock is set returns without sending any result.
      if(!AppUpdate.isLock){//如果不是正在检查更新
        AppUpdate.isLock = true;//锁定状态
        // Kept apart because later calls overwrite callbackContext, while installApk and
        // updateContent reply only to this one.
        updateCallbackContext = callbackContext;
        appName = args.getString(0);
        contentVersion = args.getString(1);
        
        //获取当前软件版本
        this.initCurrentVerCode();
        //获取服务器上版本信息
        this.initServerVerInfo();
        // The app update takes precedence; the h5 package is checked only when the APK is not
        // newer.
        if(this.checkVersion()){
          showNoticeDialog();//调用对话框
        } else if(this.checkContentVersion()) {
          showDownloadContentProgress();
        } else {
          // Nothing newer means no result is sent; an exception above is only logged and does not
          // clear isLock here.
          AppUpdate.isLock = false;//没有更新，解锁
        }
      }
    } catch (Exception e) {
      Log.e(tag, "checkAndUpdate err", e);
    }
  }
  
  /** 
   * 获取存储目录，不存在时创建
   */  
  private File getStorageDirectory(String dir){
    // An app-specific external directory; mkdir creates only the last path level.
    File file = mContext.getExternalFilesDir(dir);
    
    if(!file.exists()){
      file.mkdir();
    }
    
    return file;
  }
  
  private void clearUpdateFiles(){
    // Also points mSavePath at Caches; DownloadApkThread later points it at its own directory.
    mSavePath = getStorageDirectory("Caches");
    File f = new File(mSavePath, newContentVerName);
    if(f.exists()){
      f.delete();
    }
    File fb = new File(mSavePath, "build");
    if(fb.exists()){
      // Removes any build directory left under Caches so a new unpack starts empty.
      delDir(0, fb);
    }
  }
  
  private void showDownloadContentProgress(){
    if(progressDialog != null){
      progressDialog.dismiss();
      progressDialog = null;
    }
    
    final CordovaInterface cordova = this.cordova;
    // The dialog is built later on the UI thread while the download starts at once, so early
    // progress messages may find progressDialog null; the handlers skip those.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        progressDialog = new ProgressDialog(cordova.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在更新...");
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Cancelling stops the download loop after its current chunk and releases the lock at
        // once.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            progressDialog = null;
            cancelUpdate = true;//取消更新，就不要了
            isLock = false;
          }
        });
        progressDialog.show();
      }
    };
    this.cordova.getActivity().runOnUiThread(runnable);
    this.downloadContent();
  }
  
  /**
   * 下载更新包
   */
  private void downloadContent(){
    // Reset before starting so an earlier cancel does not stop this download.
    cancelUpdate = false;
    this.clearUpdateFiles();
    new DownloadContentThread().start();
  }
  
  
  /** 
   * 比较本地与服务器的更新包版本，服务器较新时返回true
   */
  private boolean checkContentVersion(){
    try {
      if(contentVerInfo != null){
        String[] localContentVers = contentVersion.split("\\.");
        String[] serverContentVers = contentVerInfo.getString("current").split("\\.");
        for(int i =0 ; i < serverContentVers.length ; i++){
          int localPart = i < localContentVers.length ? Integer.valueOf(localContentVers[i]) : 0;//本地位数少时补0
          if(localPart < Integer.valueOf(serverContentVers[i])){
            return true;
          } else if(localPart > Integer.valueOf(serverContentVers[i])){
            return false;
          }
        }
      }
    } catch (Exception e) {
      Log.e(tag, "checkContentVersion err", e);
    }
    return false;
  }
  
  /** 
   * 比较本地与服务器的应用版本，服务器较新时返回true
   */
  private boolean checkVersion(){
    try {
      if(serverVerInfo != null){
        // Parts are compared as integers, so local "2.10" against server "2.9" returns false at
        // part 1; a null localVer throws, which is caught and gives false.
        String[] localVers = localVer.split("\\.");
        String[] serverVers = serverVerInfo.getString("current").split("\\.");
        for(int i =0 ; i < serverVers.length ; i++){
          int localPart = i < localVers.length ? Integer.valueOf(localVers[i]) : 0;//本地位数少时补0
          if(localPart < Integer.valueOf(serverVers[i])){
            return true;
          } else if(localPart > Integer.valueOf(serverVers[i])){
            return false;
          }
        }
      }
    } catch (Exception e) {
      Log.e(tag, "checkVersion err", e);
    }
    return false;
  }
  
  /** 
   * 从服务器获取版本信息
   */
  private void initServerVerInfo(){
    serverVerInfo = null;//获取失败时不沿用上次的版本信息
    contentVerInfo = null;
    try {
      StringBuilder verInfoStr = new StringBuilder();  
      // Connecting and reading each time out after 5 seconds, and the calling thread blocks until
      // then.
      final URL url = new URL(appUpdateUrl);
      final HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
      conn.setConnectTimeout(5000);  
      conn.setReadTimeout(5000);  
      conn.connect();
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);  
      String line = null;  
      // 读取全部内容  
      while ((line = reader.readLine()) != null) {  
          // Lines are joined again with newlines; the JSON parser does not care about line breaks.
          verInfoStr.append(line + "\n");  
      }  
      reader.close();
      
      JSONObject jo = new JSONObject(verInfoStr.toString());
      if(jo != null){
        // Expected layout: products → appName → android and h5, each holding "current" and
        // "updateUrl".
        JSONObject products = jo.getJSONObject("products");
        serverVerInfo = products.getJSONObject(appName).getJSONObject("android");
        contentVerInfo = products.getJSONObject(appName).getJSONObject("h5");
        // For example, appName "demo" with current "1.3.0" gives demo1.3.0.apk; if the h5 lookup
        // throws, serverVerInfo is already set but newVerName keeps its previous value.
        newVerName = appName + serverVerInfo.getString("current") + ".apk";
      }
    } catch (Exception e) {
      Log.e(tag, "initServerVerInfo err", e);
    }
  }
  
  /** 
   * 获取当前应用的版本号 
   */  
  private void initCurrentVerCode()
  {  
      String packageName=mContext.getPackageName();
      try  
      {  
          PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
          // On NameNotFoundException, localVer keeps its previous value.
          localVer = packageInfo.versionName;
      } catch (PackageManager.NameNotFoundException e)  
      {  
        Log.e(tag, "initCurrentVerCode err", e);
      }  
  } 
  
  /**
   * 构造更新消息
   */
  private String getNoticeMessage(){
    String msg = "";
    try {
      // Returns an empty string if the manifest entry has no "current".
      msg = "目前最新版本" + serverVerInfo.getString("current") + "，当前版本" + localVer;
    } catch (Exception e) {
      Log.e(tag, "getNoticeMessage err", e);
    }
    return msg;
  }
  
  /** 
   * 显示软件更新对话框 
   */  
  private void showNoticeDialog(){ 
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle("检测版本更新");
      builder.setMessage(getNoticeMessage());
      // 更新
      builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener(){
          @Override  
          public void onClick(DialogInterface dialog, int which){  
              dialog.dismiss();  
              //先清理文件
              clearUpdateFiles();
              //显示下载提示框
              showDownloadDialog();  
          }  
      }); 
  
      builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener(){  
          @Override  
          public void onClick(DialogInterface dialog, int which){  
            dialog.dismiss();
            // Declining releases the lock without sending any callback result.
            isLock = false;
          }  
      });  
      Dialog noticeDialog = builder.create();  
      noticeDialog.show();  
  } 
  
  /** 
   * 显示软件下载对话框 
   */  
  private void showDownloadDialog(){
    if(progressDialog != null){
      progressDialog.dismiss();
      progressDialog = null;
    }
    
    // Same dialog setup as showDownloadContentProgress, except that it starts the APK download.
    final CordovaInterface cordova = this.cordova;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        progressDialog = new ProgressDialog(cordova.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在更新...");
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            progressDialog = null;
            cancelUpdate = true;//取消更新，就不要了
            isLock = false;
          }
        });
        progressDialog.show();
      }
    };
    this.cordova.getActivity().runOnUiThread(runnable);
    this.downloadApk();  
  }
  
  /**
   * 下载apk
   */
  private void downloadApk(){
    cancelUpdate = false;
    new DownloadApkThread().start();
  }
  
  // 下载模块
  private class DownloadApkThread extends Thread{
    /**
     * Streams updateUrl into download/newVerName in 1 KB chunks, posting DOWNLOAD after every read
     * and DOWNLOAD_FINISH at end of stream.
     */
    public void run() {  
      try {  
        //判断SD卡是否已挂载
        String storageState = Environment.getExternalStorageState();  
        // If external storage is not mounted, nothing is downloaded; the lock is still released
        // below.
        if(storageState.equals(Environment.MEDIA_MOUNTED)){
          mSavePath = getStorageDirectory("download");
          URL url = new URL(serverVerInfo.getString("updateUrl"));  
          // 创建连接  
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
          conn.connect();  
          // 获取文件大小  
          int length = conn.getContentLength();  
          // 创建输入流  
          InputStream is = conn.getInputStream();  
          
          File apkFile = new File(mSavePath, newVerName);  
          FileOutputStream fos = new FileOutputStream(apkFile);  
           
          int count = 0;  
          // 缓存  
          byte buf[] = new byte[1024];  
           
          // 写入到文件中  
          do{     
              int numread = is.read(buf);  
              // Example: with length 2048, the first 1024-byte read gives progress 50; the final
              // read returns -1, so count drops by one and progress ends at 99.
              count += numread;  
              // 计算进度条位置  
              progress = (int) (((float) count / length) * 100);  
              // 更新进度  
              downloadApkHandler.sendEmptyMessage(DOWNLOAD);  
              // DOWNLOAD_FINISH is posted only at end of stream, so a cancelled download never
              // reaches installApk.
              if(numread <= 0){  
                // 下载完成  
                downloadApkHandler.sendEmptyMessage(DOWNLOAD_FINISH);  
                break;  
              }  
              // 写入文件  
              fos.write(buf, 0, numread);  
          }while(!cancelUpdate);//点击取消就停止下载.  
          fos.close();  
          is.close();  
        }
      } catch (MalformedURLException e){  
        Log.e(tag, "DownloadApkThread MalformedURLException err", e);
      } catch(IOException e){  
        Log.e(tag, "DownloadApkThread IOException err", e);
      } catch (Exception e) {
        Log.e(tag, "DownloadApkThread err", e);
      } 
      // Runs after success, cancel or failure alike, so isLock may be cleared before the handler
      // installs.
      if(progressDialog != null){
        progressDialog.dismiss();  
      }
      isLock = false;
    }  
  }  
  
  /**
   * The no-argument constructor binds this handler to the looper of the thread that creates the
   * plugin.
   */
  private Handler downloadApkHandler = new Handler(){
    @Override
    public void handleMessage(Message msg){  
      switch (msg.what){
        case DOWNLOAD:  
          if(progressDialog != null){
            progressDialog.setProgress(progress);  
          }
          break;
        case DOWNLOAD_FINISH: 
          installApk();
          break;  
        default:  
          break;  
      }  
    }
  };
  
  /**
   * Same loop as DownloadApkThread, but it writes Caches/update.zip from the h5 updateUrl and
   * unpacks it when done.
   */
  private class DownloadContentThread extends Thread{
    public void run() {  
      try {  
        //判断SD卡是否已挂载
        String storageState = Environment.getExternalStorageState();  
        if(storageState.equals(Environment.MEDIA_MOUNTED)){
          mSavePath = getStorageDirectory("Caches");
          URL url = new URL(contentVerInfo.getString("updateUrl"));  
          // 创建连接  
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
          conn.connect();  
          // 获取文件大小  
          int length = conn.getContentLength();  
          // 创建输入流  
          InputStream is = conn.getInputStream();  
          
          File updateFile = new File(mSavePath, newContentVerName);  
          FileOutputStream fos = new FileOutputStream(updateFile);  
           
          int count = 0;  
          // 缓存  
          byte buf[] = new byte[1024];  
           
          // 写入到文件中  
          do{     
              int numread = is.read(buf);  
              count += numread;  
              // 计算进度条位置  
              progress = (int) (((float) count / length) * 100);  
              // 更新进度  
              downloadContentHandler.sendEmptyMessage(DOWNLOAD);  
              if(numread <= 0){  
                // 下载完成  
                downloadContentHandler.sendEmptyMessage(DOWNLOAD_FINISH);  
                break;  
              }  
              // 写入文件  
              fos.write(buf, 0, numread);  
          }while(!cancelUpdate);//点击取消就停止下载.  
          fos.close();  
          is.close();  
        }
      } catch (MalformedURLException e){  
        Log.e(tag, "DownloadContentThread MalformedURLException err", e);
      } catch(IOException e){  
        Log.e(tag, "DownloadContentThread IOException err", e);
      } catch (Exception e) {
        Log.e(tag, "DownloadContentThread err", e);
      } 
      if(progressDialog != null){
        progressDialog.dismiss();  
      }
      isLock = false;//解锁
    }
  }  
  
  private Handler downloadContentHandler = new Handler(){
    @Override
    public void handleMessage(Message msg){  
      switch (msg.what){
        case DOWNLOAD:  
          if(progressDialog != null){
            progressDialog.setProgress(progress);  
          }
          break;
        case DOWNLOAD_FINISH: 
          updateContent();
          break;
        default:  
          break;  
      }  
    }
  };
  
  /** 
   * 安装APK文件 
   */  
  private void installApk(){
      // Relies on mSavePath still holding the directory DownloadApkThread wrote to.
      File apkfile = new File(mSavePath, newVerName);
      if (!apkfile.exists()){ 
          return; 
      } 
      // 通过Intent安装APK文件 
      Intent i = new Intent(Intent.ACTION_VIEW); 
      // The success reply is sent as soon as the installer activity starts, not after
      // installation.
      i.setDataAndType(Uri.parse("file://" + apkfile.toString()), 
              "application/vnd.android.package-archive"); 
      mContext.startActivity(i);
      updateCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "updateApp"));
      isLock = false;
  } 
  
  private void updateContent(){
    String file = mSavePath.getPath() + "/" + newContentVerName;
    // Unpacks into Caches itself, beside the zip, then clears the activity's cache directory and
    // the two webview databases.
    UnZip unZip = new UnZip(file, mSavePath.getPath());
    unZip.unZip();
    clearCache();
    updateCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "updateContent"));
    isLock = false;
  }
  
  private void clearCache(){
    File file = cordova.getActivity().getCacheDir();
    // delDir also removes the cache directory itself once it is empty.
    this.delDir(0, file);
    cordova.getActivity().deleteDatabase("webview.db");
    cordova.getActivity().deleteDatabase("webviewCache.db");
  }
  
  /**
   * Deletes depth-first, children before the directory itself; i is only the depth shown in debug
   * log tags, and a path that is not an existing directory is ignored.
   */
  private void delDir(int i, File file){
    if(file != null && file.exists() && file.isDirectory()){
      Log.d("删除文件--" + i, file.getAbsolutePath());
      for (File item : file.listFiles()) {
        Log.d("--删除文件", file.getAbsolutePath());
        if(item.isDirectory()){
          this.delDir(i + 1, item);
        } else {
          item.delete();
        }
      }
      file.delete();
    }
  }
}
