/*
 * Stateless static helpers. read asks the package manager for one package. readPackages flattens a
 * WorkSource into a list the caller owns and also returns the list joined with commas.
 */
package com.amap.android.location.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.WorkSource;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads package facts: this app's PackageInfo, and the packages behind a location request.
 */
public class PackageInfoReader {
    public static PackageInfo read(Context context, String packageName) {
        // Any failure, such as a package that is not installed, yields null instead of an
        // exception, so callers must check for null.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds each package named in the work source to out and returns out joined by commas.
     */
    public static String readPackages(WorkSource source, List<String> out) {
        // Entries already in out are kept and joined too: out holding "a" plus a source naming b
        // gives "a,b". A null source returns out's existing contents.
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                String name = source.getPackageName(i);
                // Null package names are skipped, so the list and the string hold only named
                // entries.
                if (name != null) {
                    out.add(name);
                }
            }
        }
        return TextUtils.join(",", out);
    }
}
