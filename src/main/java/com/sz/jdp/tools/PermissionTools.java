/*
 * Wraps EasyPermissions. A Builder collects an activity and permission strings, and create either
 * runs the success callback at once when all are held or shows the system request with a rationale
 * naming the permission groups. The activity must forward results to the static
 * onPermissionsGranted and onPermissionsDenied. The first calls the last callback stored by
 * create; the second offers the app settings dialog when a permission is permanently denied. The
 * callback lives in a static field, shared by every instance.
 */
package com.sz.jdp.tools;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.sz.jdp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionTools {
    /**
     * Group display names used in the rationale texts; getPermsName maps manifest permission
     * strings onto these.
     */
    static public String PERMS_STORAGE = "存储空间";
    static public String PERMS_PHONE = "电话";
    static public String PERMS_SMS = "短信";
    static public String PERMS_CONTACTS = "联系人";
    static public String PERMS_LOCATION = "地理位置";
    static public String PERMS_MICROPHONE = "麦克风";
    static public String PERMS_CALENDAR = "日历";
    static public String PERMS_CAMERA = "摄像头";
    static public String PERMS_SENSORS = "传感器";
    static public String PERMS_CALL_LOG = "联系人数据";

    static String TAG = "PermissionTools";
    public int sign_text = R.string.p_auction_must_permission;
    /**
     * Passed to requestPermissions and logged by the result handlers; it defaults to 10086.
     */
    private int requestCode = 10086;
    private Activity activity;
    private ArrayList<String> types = new ArrayList<>();
    /**
     * Static so the static result handlers can reach it after this instance is gone; each create
     * with a non-null callback replaces it.
     */
    private static PermissionSuccess permissionSuccess;

    public PermissionTools(int sign_text, int requestCode, Activity activity, ArrayList<String> types) {
        this.sign_text = sign_text;
        this.requestCode = requestCode;
        this.activity = activity;
        this.types = types;
    }

    public void create(PermissionSuccess p) {
        if (p != null) {
            // Stored before the empty check, so even with no types the callback is kept for a
            // later onPermissionsGranted.
            PermissionTools.permissionSuccess = p;
        }
        // With null or empty types nothing is requested and the callback is not run.
        if (types == null || types.size() == 0) {
            return;
        }
        // Keying by group name removes duplicates: READ and WRITE_EXTERNAL_STORAGE both map to the
        // storage name, which then appears once in the rationale. Permissions absent from
        // getPermsName map to "" and add nothing.
        HashMap<String, String> hashPerms = new HashMap<>();
        String[] perms = new String[types.size()];
        int index = 0;
        for (String type : types) {
            hashPerms.put(getPermsName(type), getPermsName(type));
            perms[index] = type;
            index++;
        }
        // The immediate callback needs every listed permission already granted; otherwise the
        // whole array is handed to requestPermissions.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (p != null) {
                p.onSuccess();
            }
        } else {
            StringBuilder permsNames = new StringBuilder();
            for (Map.Entry<String, String> entry : hashPerms.entrySet()) {
                permsNames.append(entry.getValue());
            }
            // Without an activity, the request is skipped and no callback fires.
            if (activity != null) {
                EasyPermissions.requestPermissions(activity, "需要" + permsNames + "权限，否则无法正常使用",
                        requestCode, perms);
            }
        }
    }

    /**
     * Returns a fresh Builder on each call, so settings never carry over between requests.
     */
    static public Builder getInstance() {
        return new Builder();
    }

    /**
     * requestCode and list are only logged; the stored callback runs for whichever request
     * produced this result.
     */
    public static void onPermissionsGranted(int requestCode, List<String> list) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
        if (PermissionTools.permissionSuccess != null) {
            PermissionTools.permissionSuccess.onSuccess();
        }
    }

    /**
     * Builds the group names with the same deduplication as create, for the settings rationale.
     */
    public static void onPermissionsDenied(Activity activity, int requestCode, List<String> list) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        HashMap<String, String> hashPerms = new HashMap<>();
        for (String l : list) {
            hashPerms.put(getPermsName(l), getPermsName(l));
        }
        StringBuilder permsNames = new StringBuilder();
        for (Map.Entry<String, String> entry : hashPerms.entrySet()) {
            permsNames.append(entry.getValue());
        }
        if (activity != null) {
            // The settings dialog appears only when at least one denied permission is permanently
            // denied; an ordinary denial ends here with nothing shown.
            if (EasyPermissions.somePermissionPermanentlyDenied(activity, list)) {
                new AppSettingsDialog.Builder(activity)
                        .setTitle("需要权限")
                        .setRationale("此功能需要" + permsNames + "权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("打开设置")
                        .setNegativeButton("关闭")
                        .build().show();
            }
        }
    }

    /**
     * Maps a manifest permission to its group display name: CAMERA gives PERMS_CAMERA, while any
     * permission not listed, such as INTERNET, gives "".
     */
    private static String getPermsName(String perms) {
        String returnPerms = "";
        switch (perms) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                returnPerms = PERMS_STORAGE;
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
                returnPerms = PERMS_PHONE;
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                returnPerms = PERMS_SMS;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                returnPerms = PERMS_LOCATION;
                break;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                returnPerms = PERMS_CONTACTS;
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                returnPerms = PERMS_CALENDAR;
                break;
            case Manifest.permission.RECORD_AUDIO:
                returnPerms = PERMS_MICROPHONE;
                break;
            case Manifest.permission.CAMERA:
                returnPerms = PERMS_CAMERA;
                break;
            case Manifest.permission.BODY_SENSORS:
                returnPerms = PERMS_SENSORS;
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                returnPerms = PERMS_CALL_LOG;
                break;
        }
        return returnPerms;
    }

    public interface PermissionSuccess {
        void onSuccess();
    }

    /**
     * Holds the same defaults as the outer class; addTypes appends to its list, setTypes replaces
     * it, and build passes that list object itself to the new instance.
     */
    public static class Builder {
        public int sign_text = R.string.p_auction_must_permission;
        private int requestCode = 10086;
        private Activity activity;
        private ArrayList<String> types = new ArrayList<>();

        public Builder setSign_text(int sign_text) {
            this.sign_text = sign_text;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder addTypes(String type) {
            this.types.add(type);
            return this;
        }

        /**
         * Passing null here makes create return early without requesting anything.
         */
        public Builder setTypes(ArrayList<String> types) {
            this.types = types;
            return this;
        }

        public PermissionTools build() {
            return new PermissionTools(sign_text, requestCode, activity, types);
        }
    }
}
