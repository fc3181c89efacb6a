/*
 * Reads device, SIM and build details through the telephony service and collects phone numbers
 * from the contacts provider. One instance is shared, and it holds the TelephonyManager taken from
 * the context passed to the first getInstace call; later contexts are ignored. getSubscriberId
 * checks hasSIM first, and getPhoneContacts is static and needs no instance.
 */
package com.fentera.common.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentera.api.json.buddy.PhoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机帮助类
 */
public class PhoneManager {

    private static PhoneManager phoneManager = null;
    private TelephonyManager telephonyManager = null;

    private PhoneManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public static PhoneManager getInstace(Context context) {
        if (phoneManager == null)
            phoneManager = new PhoneManager(context);
        return phoneManager;
    }

    /**
     * 判断手机是否有SIM卡
     *
     * @return 有SIM卡返回true,否则返回false
     */
    public boolean hasSIM() {
        int simState = telephonyManager.getSimState();
        // Only the absent state counts as no SIM, so any other state, such as unknown or not
        // ready, returns true.
        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }

    /**
     * 获取手机终端唯一标识
     *
     * @return
     */
    public String getDeviceId() {

        return telephonyManager.getDeviceId();
    }

    /**
     * 获取SIM卡的IMSI码
     * SIM卡唯一标识
     *
     * @return
     */
    public String getSubscriberId() {
        if (!hasSIM()) {
            // Returns an empty string, not null, when no SIM is present.
            return "";
        }
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public String getPhoneModel() {
        // The model and OS release come from Build constants and need no telephony access.
        return Build.MODEL;
    }

    /**
     * 获取手机OS版本
     *
     * @return
     */
    public String getPhoneOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID};

    /**
     * 得到手机通讯录联系人信息
     */
    public static List<PhoneData> getPhoneContacts(Context context) {
        // The list is empty rather than null when the query gives no cursor or no usable rows.
        List<PhoneData> data = new ArrayList<PhoneData>();
        ContentResolver resolver = context.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            // Each phone row is one entry, so a contact with two numbers appears twice.
            while (phoneCursor.moveToNext()) {

                // 得到手机号码
                String phoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.NUMBER));
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                phoneNumber = phoneNumber.replace(" ", "");
                // Every space and every "+86" occurrence is removed, e.g. "+86 123 4567" becomes
                // "1234567".
                phoneNumber = phoneNumber.replace("+86", "");
                // 得到联系人名称
                String contactName = phoneCursor
                        .getString(phoneCursor
                                .getColumnIndex(Phone.DISPLAY_NAME));
                PhoneData phoneData = new PhoneData(contactName, phoneNumber);

                data.add(phoneData);
            }
            phoneCursor.close();
        }
        return data;
    }
}
