/*
 * Cordova plugin that returns one AMap location fix to JavaScript. initialize builds a single
 * client set for one high-accuracy fix with address data, and registers the plugin as its
 * listener. execute stores the caller's callback and, for "getCurrentPosition", starts the client.
 * The answer arrives later in onLocationChanged, which sends either a coordinates-and-address JSON
 * object or an error object to the callback that was stored last.
 */
package com.tortalio.cordova.plugin.amaplocation;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AmapLocation extends CordovaPlugin implements AMapLocationListener {

  public static final String tag = AmapLocation.class.getName();
  
  private AMapLocationClient mlocationClient;
  
  private AMapLocationClientOption mLocationOption;
  
  /**
   * Replaced on every execute call, so onLocationChanged replies to whichever call came in most
   * recently.
   */
  private CallbackContext callbackContext;
  
  private Context mContext;
  
  @Override
  public boolean execute(String action, CordovaArgs args,
      CallbackContext callbackContext) throws JSONException {
    this.callbackContext = callbackContext;
    // Returns true for every action name, so an unmatched action gets no result and no Cordova
    // error either.
    if(action.equals("getCurrentPosition")){
      this.getCurrentPosition(args);
    }
    return true;
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    mContext = cordova.getActivity();
    
    // The null check keeps a single client per plugin instance if initialize runs again.
    if(mlocationClient == null){
      //初始化定位
      mlocationClient = new AMapLocationClient(mContext);
      //初始化定位参数
      mLocationOption = new AMapLocationClientOption();
      //设置定位监听
      mlocationClient.setLocationListener(this);
      
      //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
      mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      
      //设置只定位一次
      mLocationOption.setOnceLocation(true);
      
      // 设置返回地址信息
      mLocationOption.setNeedAddress(true);
      
      //给定位客户端对象设置定位参数
      mlocationClient.setLocationOption(mLocationOption);
    }
  }
  
  private void getCurrentPosition(CordovaArgs args){
    // Returns at once; the fix arrives through onLocationChanged because initialize registered
    // this plugin as the listener.
    mlocationClient.startLocation();
  }

  
  
  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    try {
      // Error code 0 counts as success; a null location or any other code goes to the error
      // branch.
      if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
        
        JSONObject jo = new JSONObject();
        
        JSONObject locationJo = new JSONObject();
        // Coordinates are stored as strings made by String.valueOf, not as JSON numbers.
        locationJo.put("latitude", String.valueOf(aMapLocation.getLatitude()));//获取纬度
        locationJo.put("longitude", String.valueOf(aMapLocation.getLongitude()));//获取经度
        locationJo.put("altitude", String.valueOf(aMapLocation.getAltitude()));//获取海拔
        // Coordinates sit under the key "coodrs"; the JavaScript side must read that exact
        // spelling.
        jo.put("coodrs", locationJo);
        
        JSONObject addressJo = new JSONObject();
        addressJo.put("citycode", aMapLocation.getCityCode());
        addressJo.put("adcode", aMapLocation.getAdCode());
        addressJo.put("address", aMapLocation.getAddress());
        jo.put("address", addressJo);
        
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jo));
      } else {
        // For a null location the error payload is an empty object.
        JSONObject jo = new JSONObject();
        if (aMapLocation != null) {
          jo.put("errorCode", aMapLocation.getErrorCode());
          jo.put("errorInfo", aMapLocation.getErrorInfo());
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jo));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}
