/*
 * Stores app state in the default SharedPreferences: per-tool usage flags keyed by the BeautyTool
 * constant's name, onboarding flags, a magic-use counter, an analytics opt-in, and a premium flag
 * with an expiry date. Premium works as a pair. setPremium sets the flag, setPremiumDate writes a
 * yyyy-MM-dd expiry derived from the subscription SKU, and checkPremiumExpired later clears the
 * flag once the current time passes that date. Every write uses apply(), so it takes effect in
 * memory at once and reaches disk asynchronously.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import timber.log.Timber;

public class AppPrefs {

    /**
     * A null tool counts as unused. Otherwise the flag is looked up under the enum constant's
     * name(), so renaming a constant separates it from any flag already stored.
     */
    public static boolean isToolUsed(Context context, BeautyTool beautyTool) {
        if (beautyTool == null) {
            return false;
        }

        String key = beautyTool.name();
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setToolUsed(Context context, BeautyTool beautyTool) {
        if (beautyTool == null) {
            return;
        }

        String key = beautyTool.name();
        getPrefs(context).edit().putBoolean(key, true).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPremium(Context context, boolean isPremium) {
        getPrefs(context).edit().putBoolean("IS_PREMIUM", isPremium).apply();
    }

    public static boolean isAppseeEnabled(Context context) {
        return getPrefs(context).getBoolean("appsee_enabled", false);
    }

    /**
     * Both onboarding flags default to true, so a fresh install reports a first entry and a first
     * edit until the matching setter stores false.
     */
    public static boolean isFirstEnterApp(Context context) {
        return getPrefs(context).getBoolean("FIRST_ENTER_APP", true);
    }

    public static boolean isFirstEditImage(Context context) {
        return getPrefs(context).getBoolean("FIRST_EDIT_IMAGE", true);
    }

    public static boolean isUserPremium(Context context) {
        boolean isPremium = getPrefs(context).getBoolean("IS_PREMIUM", false);

        Timber.d("isUserPremium? %s", isPremium);
        return isPremium;
    }

    public static void setMagicUseTimes(Context context, int times) {
        getPrefs(context).edit().putInt("MAGIC_USE_TIMES", times).apply();
    }

    public static void setFirstEnterApp(Context context, boolean isFirstEnterApp) {
        getPrefs(context).edit().putBoolean("FIRST_ENTER_APP", isFirstEnterApp).apply();
    }

    public static void setFirstEditImage(Context context, boolean isFirstEditImage) {
        getPrefs(context).edit().putBoolean("FIRST_EDIT_IMAGE", isFirstEditImage).apply();
    }

    /**
     * Falls back to the current moment when nothing is stored or the text fails to parse. A parsed
     * value is midnight at the start of that day in the default time zone.
     */
    public static Date getPremiumDate(Context context) {
        Date datePremium = new Date();

        String savedDate = getPrefs(context).getString("PREMIUM_DATE", "");

        if (savedDate != null && !savedDate.equals("")) {
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

            try {
                datePremium = simpleDateFormat.parse(savedDate);
            } catch (ParseException e) {
                Timber.e(e);
            }
        }

        return datePremium;
    }

    /**
     * subscriptionSkuId must not be null, because a switch on a null String throws
     * NullPointerException. An unmatched SKU leaves the calendar at now, so the stored expiry is
     * today and the next checkPremiumExpired clears premium. Calendar.add clamps the day, so one
     * month from the 31st lands on the last day of a shorter month.
     */
    public static void setPremiumDate(Context context, String subscriptionSkuId) {
        Date dateNow = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateNow);

        // the premium period depends on the purchased subscription
        switch (subscriptionSkuId) {
            case "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.month.subscription":
                calendar.add(Calendar.MONTH, 1);
                break;

            case "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.subscription":
            case "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial":
                calendar.add(Calendar.YEAR, 1);
                break;

            case "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.half.year.subscription":
                calendar.add(Calendar.MONTH, 6);
                break;
        }

        // Only the day survives formatting; the time of purchase is dropped.
        Date datePremium = calendar.getTime();
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String premiumDateString = simpleDateFormat.format(datePremium);

        getPrefs(context).edit().putString("PREMIUM_DATE", premiumDateString).apply();
    }

    public static int getMagicUseTimes(Context context) {
        return getPrefs(context).getInt("MAGIC_USE_TIMES", 0);
    }

    /**
     * Does nothing for non-premium users. Call it before isUserPremium whenever the answer must
     * reflect expiry.
     */
    public static void checkPremiumExpired(Context context) {
        if (isUserPremium(context)) {
            Date dateNow = new Date();
            Date datePremium = getPremiumDate(context);

            Timber.d("dateNow %s, datePremium %s", dateNow, datePremium);
            // The stored date parses to midnight, so premium ends as soon as that day begins. With
            // no stored date, the fallback Date is created after dateNow, so after() is false and
            // premium is kept.
            if (dateNow.after(datePremium)) {
                Timber.d("dateNow is after datePremium");
                setPremium(context, false);
            }
        }
    }

    /**
     * Enabling or disabling also records appsee_asked as true in the same edit.
     */
    public static void setAppseeEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("appsee_enabled", enabled).putBoolean("appsee_asked", true).apply();
    }
}
