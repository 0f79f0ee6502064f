package com.raldeto.utils;

import android.content.pm.PackageManager;

/**
 * Permission result abstraction.
 * <p>
 * Checks the given permission results as soon as it is created.
 */

public abstract class PermissionUtil {

    /**
     * Grant results passed in at run time
     * from the overridden method of the activity
     */
    private int[] grantResults;

    /**
     * permission() runs inside this constructor, before a subclass's fields and constructor body
     * are set. Overrides must not depend on them.
     */
    public PermissionUtil(int[] grantResults) {
        this.grantResults = grantResults;
        verifyPermissions();
    }

    /**
     * Calls permission(false) when there are no results,
     * then calls permission once per result, with true if it was granted
     * and false otherwise.
     */
    private void verifyPermissions() {
        if (grantResults.length < 1) {
            permission(false);
        }

        // The callback fires once per result, so {granted, denied} gives true, then false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permission(false);
            } else {
                permission(true);
            }
        }
    }

    public abstract void permission(boolean granted);
}
