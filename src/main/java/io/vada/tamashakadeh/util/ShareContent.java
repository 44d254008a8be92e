/*
 * Shows share dialogs for an image or for text, limited to a fixed list of apps that are
 * installed, plus a "more..." entry. Each show method filters the package list and puts it in an
 * AlertDialog. `ChooserArrayAdapter` draws each row with the app's label and icon. A click calls
 * the matching send method, which either targets the chosen package or, for "more...", opens the
 * system chooser. "more..." always passes the filter and is the last argument, so it is always the
 * last row, and the click handlers rely on that.
 */
package io.vada.tamashakadeh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareContent {
    public static void showImageShareDialog(final Activity activity, final Uri imageUri,
                                            final String title, final String text) {
        // The filter keeps the argument order, and "more..." is kept without any installation
        // check.
        final List<String> packages = filterInstalledPackages(activity, "org.telegram.messenger",
                "com.instagram.android", "com.google.android.apps.plus", "com.facebook.katana", "com.viber.voip",
                "jp.naver.line.android", "com.linkedin.android", "com.sgiggle.production",
                "com.google.android.gm", "more...");
        ArrayAdapter<String> dialogAdapter = new ChooserArrayAdapter(activity, android.R.layout
                .select_dialog_item, android.R.id.text1, packages);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // The last index is always "more...". With Telegram and Gmail installed the list
                // is [telegram, gmail, more...], so index 2 opens the chooser and indices 0 and 1
                // target those apps.
                if (i == packages.size() - 1) {
                    sendImageIntent(packages.get(i), imageUri, activity, title, text, true);
                } else {
                    sendImageIntent(packages.get(i), imageUri, activity, title, text, false);
                }
            }
        }).show();
    }

    /**
     * When `more` is false the intent is bound to `packageName`. When it is true, `packageName` is
     * ignored and the intent is wrapped in a chooser. Any exception from starting the activity,
     * such as no activity handling it, is caught and printed.
     */
    public static void sendImageIntent(String packageName, Uri imageUri, Context context,
                                       String title, String text, boolean more) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (!more) shareIntent.setPackage(packageName);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the content behind `imageUri`.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The new-task flag is added only above API 16, which starting an activity from a
            // non-Activity context needs.
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!more) {
                context.startActivity(shareIntent);
            } else {
                context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTextShareDialog(final Activity activity, final String text,
                                           final String title, final String url) {
        final List<String> packages = filterInstalledPackages(activity, "org.telegram.messenger",
                "com.instagram.android", "com.google.android.apps.plus", "com.facebook.katana", "com.viber.voip",
                "jp.naver.line.android", "com.linkedin.android", "com.sgiggle.production",
                "com.google.android.gm", "more...");
        ArrayAdapter<String> dialogAdapter = new ChooserArrayAdapter(activity, android.R.layout.select_dialog_item,
                android.R.id.text1, packages);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                if (i == packages.size() - 1) {
                    sendTextIntent(packages.get(i), text, activity, title, url, true);
                } else {
                    sendTextIntent(packages.get(i), text, activity, title, url, false);
                }
            }
        }).show();
    }

    /**
     * The shared body is the text, a newline, then the url: text "Look" and url "u" give
     * "Look\nu".
     */
    public static void sendTextIntent(String packageName, String text, Context context, String title, String url,
                                      boolean more) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (!more) shareIntent.setPackage(packageName);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // `setFlags` replaces all flags. The intent has none yet, so this matches
                // `addFlags` here.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!more) {
                context.startActivity(shareIntent);
            } else {
                context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps input order and drops any package that is not installed, except names starting with
     * "more".
     */
    private static List<String> filterInstalledPackages(Context context, String... packages) {
        List<String> installedPackages = new ArrayList<>();
        for (String pkg : packages) {
            if (isPackageInstalled(context, pkg) || pkg.startsWith("more")) {
                installedPackages.add(pkg);
            }
        }
        return installedPackages;
    }

    /**
     * A package counts as installed when `getPackageInfo` finds it; `NameNotFoundException` means
     * it is not.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adapter whose items are package names; each row's text is replaced by that app's label, with
     * its icon on the left.
     */
    private static class ChooserArrayAdapter extends ArrayAdapter<String> {
        PackageManager packageManager;
        int textViewId;
        List<String> items;

        public ChooserArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            packageManager = context.getPackageManager();
            textViewId = textViewResourceId;
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String packageName = items.get(position);
            // The superclass first fills the row with the raw string. For "more...",
            // `getApplicationInfo` throws, so that row keeps the plain "more..." text and has no
            // icon.
            View view = super.getView(position, convertView, parent);
            CharSequence name;
            Drawable icon;
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                name = packageManager.getApplicationLabel(info);
                icon = packageManager.getApplicationIcon(packageName);
                TextView textView = (TextView) view.findViewById(textViewId);
                textView.setText(name);

                textView.setCompoundDrawablesWithIntrinsicBounds(icon,
                        null, null, null);
                // Converts 12dp to pixels with the screen's display metrics, e.g. 24px at density
                // 2.0.
                textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
                                .getDisplayMetrics()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
