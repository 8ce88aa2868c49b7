/*
 * Reports whether the device lists a system feature whose name exactly matches the given one, by
 * scanning each entry PackageManager returns and skipping entries that have no name.
 */
package com.cyrorio.medicijncontrole.helper;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

public class FeatureTools {

    public static boolean isFeatureAvailable(Context context, String featureName) {
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] featuresList = pm.getSystemAvailableFeatures();
        for (FeatureInfo f : featuresList) {
            if (f.name != null) {
                if (f.name.equals(featureName))
                    return true;
            }
        }
        return false;
    }
}
