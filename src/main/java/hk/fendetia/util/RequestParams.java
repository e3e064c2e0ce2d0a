/*
 * Builds the device-identifying request parameters for the verify, channel and message calls.
 * verifyParams returns a plain map and verify returns AjaxParams for TvHttp. Both report the MAC,
 * serial, Android ID, Wi-Fi MAC, model, app version, CPU id and root status, using the same keys
 * as ApiService.verify's query names.
 */
package hk.fendetia.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.DeviceUtils;

import java.util.HashMap;

import reco.frame.tv.http.AjaxParams;

public class RequestParams {
    @NonNull
    public static HashMap<String,String> verifyParams(Context context) {
        HashMap<String,String> params = new HashMap<>();
        String android_id = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Reading the version name may throw; in that case this fallback label is sent so the
        // request still goes out.
        String versionName = "未获取";
        try {
            versionName = Utils.getVersionName(context);
        } catch (Exception e) {
        }
        // Prefers the Ethernet address and uses the Wi-Fi MAC only when that is null.
        params.put("mac_address", Mac.getEthernetAddress() == null ? Mac.getWifiMac(context) : Mac.getEthernetAddress());
        params.put("serial", Build.SERIAL);
        params.put("deviceid", android_id);
        params.put("wifimac", DeviceUtils.getMacAddress());
        params.put("deviceno", Build.MODEL);
        params.put("deviceno", "KK-200");
        params.put("versionname", versionName);
        params.put("cpuid", RootUtil.getCPU());
        // Root status is sent as the string 1 or 0.
        params.put("isroot", ShellUtils.checkRootPermission() ? String.valueOf(1) : String.valueOf(0));
        return params;
    }
    @NonNull
    public static AjaxParams verify(Context context) {
        AjaxParams params = new AjaxParams();
        String android_id = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String versionName = "未获取";
        try {
            versionName = Utils.getVersionName(context);
        } catch (Exception e) {
        }
        params.put("mac_address", Mac.getEthernetAddress() == null ? Mac.getWifiMac(context) : Mac.getEthernetAddress());
        params.put("serial", Build.SERIAL);
        params.put("deviceid", android_id);
        // Unlike verifyParams, the Wi-Fi MAC here comes from Mac.getWifiMac rather than from
        // DeviceUtils.
        params.put("wifimac", Mac.getWifiMac(context));
        params.put("deviceno", Build.MODEL);
        params.put("versionname", versionName);
        params.put("cpuid", RootUtil.getCPU());
        params.put("isroot", ShellUtils.checkRootPermission() ? String.valueOf(1) : String.valueOf(0));
        return params;
    }

    @NonNull
    public static AjaxParams channel(String type) {
        AjaxParams params = new AjaxParams();
        params.put("type", type);
        // Only the Ethernet address is sent here, with no Wi-Fi fallback.
        params.put("mac_address", Mac.getEthernetAddress());
        return params;
    }

    @NonNull
    public static AjaxParams message(Context context) {
        AjaxParams params = new AjaxParams();
        // The key is mac, matching the form field that ApiService.msg posts.
        params.put("mac", Mac.getEthernetAddress() == null ? Mac.getWifiMac(context) : Mac.getEthernetAddress());
        return params;
    }


}
