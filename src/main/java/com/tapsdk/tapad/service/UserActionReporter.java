/*
 * Reports a batch of user actions together with a description of the app and the device. report
 * builds one JSON body with a media block (media id, package name, app version, optional channel)
 * and a device block drawn from DeviceInfo, the config's controller and the user profile. It also
 * adds a list of the non-null actions. It then posts the body to "/user_activities/report" and
 * maps the reply to its data field.
 */
package com.tapsdk.tapad.service;

import com.tapsdk.tapad.ClientRegistry;
import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.internal.network.ApiClient;
import com.tapsdk.tapad.internal.network.ApiResponse;
import com.tapsdk.tapad.internal.network.type.ParseType;
import com.tapsdk.tapad.internal.utils.DeviceIdProvider;
import com.tapsdk.tapad.internal.utils.DeviceInfo;
import com.tapsdk.tapad.model.entities.UserActionResult;

import e.a.r0.o;
import e.a.x;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionReporter {
    public x<UserActionResult> report(UserAction[] actions, TapAdConfig config) {

        ApiClient apiClient = ClientRegistry.getInstance().getClient("TapAdSDK");


        JSONObject json = new JSONObject();
        try {
            json.put("api_version", "1");
            JSONObject mediaJson = new JSONObject();
            mediaJson.put("media_id", config.mMediaId);
            // A new random request id is made on every call, so sending the same actions twice
            // gives two different ids.
            json.put("request_id", UUID.randomUUID());
            JSONObject appJson = new JSONObject();
            appJson.put("package_name", DeviceInfo.getPackageName(SdkContext.context));
            appJson.put("app_version", DeviceInfo.getAppVersion(SdkContext.context));
            // channel is added only when gameChannel is non-empty.
            if (null != config.gameChannel && config.gameChannel.length() > 0) {
                appJson.put("channel", config.gameChannel);
            }
            mediaJson.put("app", appJson);
            json.put("media", mediaJson);

            JSONObject deviceJson = new JSONObject();
            deviceJson.put("os_type", 1);
            deviceJson.put("os_version", DeviceInfo.getOsVersion());
            deviceJson.put("model", DeviceInfo.getModel());
            deviceJson.put("brand", DeviceInfo.getBrand());

            final int[] screenSize = DeviceInfo.getScreenSize(SdkContext.context);
            // The result of getScreenSize is read as width at index 0 and height at index 1.
            deviceJson.put("screen_width", screenSize[0]);
            deviceJson.put("screen_height", screenSize[1]);

            String imei;
            // When phone-state access is allowed, the IMEI read from the device is put as read.
            // Otherwise only a non-empty IMEI supplied through the controller's getDevImei is
            // sent.
            if (config.mCustomController.isCanUsePhoneState()) {
                imei = DeviceInfo.getImei(SdkContext.context);
                deviceJson.put("imei", imei);
            } else {
                imei = config.mCustomController.getDevImei();
                if (imei != null && imei.length() > 0) {
                    deviceJson.put("imei", imei);
                }
            }

            String androidId = DeviceInfo.getAndroidId(SdkContext.context, config);
            deviceJson.put("android_id", androidId);

            // oaid and taptap_id are always sent as empty strings, and the two system times as 0,
            // whatever the device state.
            deviceJson.put("oaid", "");
            deviceJson.put("device_id", DeviceIdProvider.INSTANCE.getDeviceId());
            deviceJson.put("taptap_id", "");
            deviceJson.put("language", DeviceInfo.getLanguage());
            // device_type is 2 for a tablet and 1 otherwise.
            deviceJson.put("device_type", DeviceInfo.isTablet(SdkContext.context) ? 2 : 1);
            deviceJson.put("country", DeviceInfo.getCountry());
            deviceJson.put("device_name", DeviceInfo.getDeviceName());
            deviceJson.put("physical_memory_byte", DeviceInfo.getPhysicalMemory());
            deviceJson.put("system_update_time", 0);
            deviceJson.put("system_boot_time", 0);

            // The open id comes from the reflectively read profile. The key is left out when that
            // yields "".
            String tapOpenId = UserProfile.getInstance().getOpenId();
            if (tapOpenId != null && tapOpenId.length() > 0) {
                deviceJson.put("tap_open_id", tapOpenId);
            }

            String[] installedPackages = InstalledPackageHelper.getInstance().getInstalledPackages();
            if (installedPackages.length > 0) {
                // The package list is sent as a single string from Arrays.toString, so {"a.b",
                // "c.d"} becomes "[a.b, c.d]". An empty array leaves the key out.
                deviceJson.put("installed_package", Arrays.toString(installedPackages));
            }

            json.put("device", deviceJson);

            JSONArray userActionList = new JSONArray();
            // Null entries are skipped, so the list can be shorter than actions. A null actions
            // array throws NullPointerException, which the JSONException catch does not handle.
            for (int i = 0; i < actions.length; i++) {
                UserAction userAction = actions[i];
                if (userAction != null) {
                    JSONObject userActionJson = new JSONObject();
                    userActionJson.put("action_type", userAction.actionType);
                    userActionJson.put("action_time", userAction.actionTime);
                    userActionJson.put("amount", userAction.amount);
                    userActionJson.put("is_win", userAction.winStatus);
                    userActionList.put(userActionJson);
                }
            }
            json.put("user_action", userActionList);

        } catch (JSONException e) {

        }

        // Any JSONException above was swallowed, so the body is posted with whatever was built
        // before it. Empty maps are passed as headers and parameters.
        return apiClient.postParsedObservable(new ParseType<ApiResponse<UserActionResult>>() {
        }, "/user_activities/report", new HashMap<String, String>(), new HashMap<String, String>(), json)
                .h3(new o<ApiResponse<UserActionResult>, UserActionResult>() {
                    @Override
                    public UserActionResult a(ApiResponse<UserActionResult> userActionResultApiResponse) throws Exception {
                        return userActionResultApiResponse.data;
                    }
                });
    }
}
