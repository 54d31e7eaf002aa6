/*
 * Static helpers over one private preferences file, plus creation of launcher shortcuts. The
 * preference helpers read and write int, float and string values, and updateKpiData builds a
 * counter from loadPrefsInteger and savePrefs. createShortcut resolves a label and icon from
 * resource names and builds a launcher intent for a named activity. It then adds that shortcut, or
 * updates one with the same ID.
 */
package com.renralia.hspec.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.annotation.NonNull;

import com.renralia.hspec.R;

import java.util.Arrays;
import java.util.List;

public class Utility {
    /**
     * Every helper opens this same file, so keys written by one method are visible to the others.
     */
    private static final String PREFS_NAME = "com.renralia.hspec.v2.playerprefs";

    private Utility() {
    }

    /**
     * Reads the stored int, 0 when absent, adds one and writes it back, so the first call for a
     * key stores 1.
     */
    public static void updateKpiData(@NonNull Context context,
                                            @NonNull String key) {
        int value = Utility.loadPrefsInteger(context, key);
        value++;
        Utility.savePrefs(context, key, value);
    }

    public static void savePrefs(@NonNull Context context,
                                            @NonNull String prefsKey,
                                            int prefsData) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(prefsKey, prefsData);
        // commit writes to disk before returning, unlike apply.
        edit.commit();
    }

    public static void savePrefsFloat(@NonNull Context context,
                                 @NonNull String prefsKey,
                                 float prefsData) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(prefsKey, prefsData);
        edit.commit();
    }

    public static String loadPrefs(@NonNull Context context,
                                             @NonNull String prefsKey) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Returns null when the key is absent; a non-string value under the key makes getString
        // throw ClassCastException.
        return prefs.getString(prefsKey, null);
    }

    public static int loadPrefsInteger(@NonNull Context context,
                                             @NonNull String prefsKey) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Returns 0 when the key is absent, which callers cannot tell apart from a stored 0.
        return prefs.getInt(prefsKey, 0);
    }

    /**
     * shortcutLabel and resourceName are resource names, not text. "play" and "pause" pick fixed
     * drawables, and any other name is looked up as a drawable; addShortcutId decides whether an
     * existing dynamic shortcut is replaced.
     */
    public static void createShortcut(Activity activity, String shortcutLabel, String resourceName, String activityName, String addShortcutId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Resources res = activity.getResources();
            // An unknown string name gives identifier 0, and getString then throws, outside the
            // try below.
            String label = res.getString(res.getIdentifier(shortcutLabel, "string", activity.getPackageName()));

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(activity, activityName);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, addShortcutId);
            builder.setShortLabel(label);
            builder.setLongLabel(label);
            if ("play".equals(resourceName)) {
                builder.setIcon(Icon.createWithResource(activity, R.drawable.play));
            } else if ("pause".equals(resourceName)) {
                builder.setIcon(Icon.createWithResource(activity, R.drawable.pause));
            } else {
                // リソースIDを取得
                int resID;
                // From API 26 the icon is composed as an adaptive icon; below that a "_"-prefixed
                // drawable is used directly.
                if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                    // アダプティブアイコン
                    resID = res.getIdentifier(resourceName, "drawable", activity.getPackageName());
                    // getIdentifier returns 0 for an unknown name, so e.g. "icon_42" with no such
                    // drawable falls back to "icon_00".
                    if (0 == resID) {
                        // 何もない場合はデフォルトアイコンを設定する
                        resID = res.getIdentifier("icon_00", "drawable", activity.getPackageName());
                    }

                    Drawable drawForegrand = res.getDrawable(resID, activity.getTheme());
                    // Both layers are inset by 13% of their bounds on every side before being
                    // combined.
                    InsetDrawable insetDrawableForegrand = new InsetDrawable(drawForegrand, 0.13f);

                    Drawable drawBackground = res.getDrawable(R.mipmap.ic_launcher_background, activity.getTheme());
                    InsetDrawable insetDrawableBackground = new InsetDrawable(drawBackground, 0.13f);

                    AdaptiveIconDrawable adaptiveDrawable = new AdaptiveIconDrawable(insetDrawableBackground, insetDrawableForegrand);

                    // The bitmap takes the background's intrinsic size, and the adaptive drawable
                    // is drawn to fill it.
                    Bitmap bitmap = Bitmap.createBitmap(drawBackground.getIntrinsicWidth(), drawBackground.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    adaptiveDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    adaptiveDrawable.draw(canvas);
                    builder.setIcon(Icon.createWithAdaptiveBitmap(bitmap));
                } else {
                    // "_"付きのリソースを使う
                    resID = res.getIdentifier("_" + resourceName, "drawable", activity.getPackageName());
                    if (0 == resID) {
                        // 何もない場合はデフォルトアイコンを設定する
                        resID = res.getIdentifier("_icon_00", "drawable", activity.getPackageName());
                    }
                    builder.setIcon(Icon.createWithResource(activity, resID));
                }
            }

            builder.setIntent(shortcutIntent);
            ShortcutInfo pinShortcutInfo = builder.build();
            List<ShortcutInfo> listShortcurInfo = Arrays.asList(pinShortcutInfo);

            try {
                // 動的ショートカットがない場合は、無条件に追加する
                ShortcutManager shortcurtManager = activity.getSystemService(ShortcutManager.class);
                // With no dynamic shortcuts nothing can match the ID, so the shortcut is added
                // directly.
                if (0 == shortcurtManager.getDynamicShortcuts().size()) {
                    shortcurtManager.addDynamicShortcuts(listShortcurInfo);
                } else {
                    // 同じIDがあれば更新し、ない場合は追加する
                    boolean isExist = false;
                    // updateShortcuts ignores IDs that do not exist yet, so it is used only on a
                    // match, and otherwise the shortcut is added.
                    for (ShortcutInfo shortcurtInfo : shortcurtManager.getDynamicShortcuts()) {
                        if (addShortcutId.equals(shortcurtInfo.getId())) {
                            shortcurtManager.updateShortcuts(listShortcurInfo);
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        shortcurtManager.addDynamicShortcuts(listShortcurInfo);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when at least one dynamic shortcut exists; below API 25 the result is false.
     */
    public static boolean isExistDynamicShortcuts(Activity activity) {
        boolean isExist = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcurtManager = activity.getSystemService(ShortcutManager.class);
            if (0 != shortcurtManager.getDynamicShortcuts().size()) {
                // 既に存在する場合はtrueを返す
                isExist = true;
            }
        }
        return isExist;
    }
}
