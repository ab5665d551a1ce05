/*
 * Gathers device and owner details for the app: phone number, device identifiers, country dialing
 * code and data looked up from the device's contacts. One instance is kept in a static field,
 * created by the first initialize call and returned by getInstance, which gives null until then.
 * The name, number and photo getters read from the contactInfo bundle, which uses the same keys as
 * the bundles getContactInfo builds; getContactId finds a contact by email and getContactInfo
 * reads that contact's phone row. Telephony lookups fall back to stored values or the Android ID
 * when a permission is missing.
 */
package co.beltenor.core.managers;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class DeviceProfileManager {

    private Context context;
    private Bundle contactInfo;
    /**
     * The Context given to the first initialize call stays referenced through this static field
     * for the life of the process.
     */
    private static DeviceProfileManager deviceProfileManager;
    private static final String DISPLAYNAME_KEY = "displayName";
    private static final String MOBILENUMBER_KEY = "mobileNumber";
    private static final String EMAIL_KEY = "email";

    private DeviceProfileManager(Context context, String email){
        this.context = context;
        contactInfo = new Bundle();
        contactInfo.putString(EMAIL_KEY, "");
    }

    public static void initialize(Context context,String email){
        // Later calls are ignored, so the first context passed in is the one every caller shares.
        if(deviceProfileManager == null)
            deviceProfileManager = new DeviceProfileManager(context,email);
    }

    public static DeviceProfileManager getInstance(){
        return deviceProfileManager;
    }

    public String getEmail(String currEmail){
        if(currEmail == null)
            return getEmail();
        else{
            AccountManager.get(context);
            return "";
        }

    }

    public String getEmail(){
        return contactInfo.getString(EMAIL_KEY, "");
    }

    public String getOwnerFullName(){
        return contactInfo.getString(DISPLAYNAME_KEY, "");
    }

    public String getOwnerFirstName() {
        // Splits the trimmed display name on single spaces and joins every word but the last, so
        // Ana Maria Lopez gives Ana Maria, and a one-word name gives an empty string because the
        // loop runs zero times.
        String[] names = contactInfo.getString(DISPLAYNAME_KEY, "").trim().split(" ");

        if(names == null && names.length <= 0)
            return "";

        String firstName = "";
        for (int i=0; i < names.length - 1; i++)
            firstName += " " + names[i];

        return  firstName.trim();
    }

    public String getOwnerLastName(){
        String[] names = contactInfo.getString(DISPLAYNAME_KEY, "").trim().split(" ");

        // Splitting an empty name yields one empty element, so fewer than two words returns an
        // empty string; otherwise the last word is returned, for example Lopez for Ana Maria
        // Lopez.
        if(names == null || names.length <= 1)
            return "";

        return names[names.length - 1];
    }

    public Uri getProfilePic(){
        // Reads the photoURI key, the same key getContactInfo writes; null when it is absent.
        String uri = contactInfo.getString("photoURI");

        return uri != null ? Uri.parse(uri) : null;
    }

    public String getMobileNumber(String[] countryCodes){
        String retVal = "";
        TelephonyManager phoneMngr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getLine1Number needs a phone permission; without it the SecurityException is logged
            // and the stored mobile number is used instead. A null or empty result falls through
            // to the stored number the same way.
            retVal = phoneMngr.getLine1Number();
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        if(TextUtils.isEmpty(retVal) )
            retVal = contactInfo.getString(MOBILENUMBER_KEY, "");

        // Numbers already starting with + are kept as they are; others get a dialing code
        // prepended.
        if(!TextUtils.isEmpty(retVal) && !retVal.startsWith("+"))
            retVal = formatMobileNumber(retVal, countryCodes);

        // Whitespace anywhere in the number is removed, so +63 917 123 becomes +63917123.
        return TextUtils.isEmpty(retVal) ? "" : retVal.replaceAll("\\s+","");
    }

    /**
     * Expects a non-null number. Drops one leading 0, prefixes + and the dialing code from
     * getCountryCode, then removes hyphens: with a country entry 63,PH and country PH, 0917-123
     * becomes 917-123 and then +63917123. If no entry matches, only + is prefixed.
     */
    public String formatMobileNumber(String mobileNumber, String[] countryCodes){
        if(!mobileNumber.startsWith("+")) {

            if(mobileNumber.startsWith("0"))
                mobileNumber = mobileNumber.substring(1);
            mobileNumber = ("+" + getCountryCode(countryCodes) + mobileNumber.trim()).replace("-","");
        }
        return mobileNumber;
    }

    public  String getIMEI(){

        SharedPreferences pref = context.getSharedPreferences("DeviceNumber", context.MODE_PRIVATE);
        // A value stored under deviceNumber in the DeviceNumber preferences takes priority over
        // any telephony lookup; this method reads it but never stores one.
        if(pref.contains("deviceNumber")) {
            Log.d("Try", "getIMEI SharedPref: " + pref.getString("deviceNumber","") );
            return pref.getString("deviceNumber","");
        }else{
        Log.d("Try", "getIMEI SharedPref: " + "Fail" );

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 getImei is used, falling back to the Android ID when it returns
                // null; older releases use getDeviceId.
                return telephonyManager.getImei() == null ? getAndroidID() : telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            // Without phone permission the Android ID is returned instead.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        }
    }

    public String getAndroidID(){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Same lookup as getIMEI but without the preference cache, and on API 26 and later it returns
     * getImei's result even when that is null.
     */
    public String getLegitIMEI(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

    }

    public String getContactId(String email){
        String retVal = null;
        // When READ_CONTACTS is not granted the query is skipped and null is returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME};

            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection, null, null, null);


            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Scans every email row and stops at the first exact, case-sensitive
                        // match; no match leaves the result null.
                        if (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                                .equals(email)) {
                            retVal = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            break;
                        }

                    } while (cursor.moveToNext());
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        return retVal;
    }

    public Bundle getContactInfo(String contactId){
        Bundle retVal = new Bundle();

        // A null id, as getContactId returns on no match or missing permission, gives an empty
        // bundle without querying.
        if(contactId == null)
            return  new Bundle();

        String columns[] = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
        };

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{ contactId },
                null
        );

        try {
            // Only the first phone row is read, so a contact with several numbers yields just one;
            // no rows leave the bundle empty.
            if (cursor.moveToFirst()) {
                // These keys match what the display name, mobile number and photo getters read
                // from contactInfo.
                retVal.putString(DISPLAYNAME_KEY, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)));
                retVal.putString(MOBILENUMBER_KEY, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                retVal.putString("photoURI", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                retVal.putString("photoThumbnailURI", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)));

            }
        } finally {
            cursor.close();
        }

        return retVal;
    }

    public String getCountryCode(String[] countries){
        // Starts from the locale's country, which a non-empty SIM country ISO replaces when
        // READ_PHONE_STATE is granted; the SIM code is upper-cased to match the entry format.
        String loc = context.getResources().getConfiguration().locale.getCountry();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryISO = telephonyManager.getSimCountryIso().toUpperCase();
            if (!TextUtils.isEmpty(simCountryISO))
                loc = simCountryISO;

        }

        // each entry is "<dialing code>,<ISO country code>"
        String retVal = "";
        String[] country_arr;

        // The first matching entry wins, and each entry needs a comma or country_arr[1] throws.
        // With entries 1,US and 63,PH and SIM country ph, loc becomes PH and 63 is returned; no
        // match returns an empty string.
        for(int i = 0; i < countries.length; i++ ) {

            country_arr = countries[i].split(",");
            if (country_arr[1].trim().equals(loc.trim())) {
                // Only the ISO part is trimmed before comparing; the dialing code is returned
                // exactly as written in the entry.
                retVal = country_arr[0];
                break;
            }
        }
        return retVal;
    }
}
