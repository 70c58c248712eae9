/*
 * Checks every given permission and runs the action at once when all are held, which includes the
 * case of no permissions. Otherwise it registers a one-off launcher on the activity's result
 * registry, asks for all the permissions together, and runs the action only if each one comes back
 * granted. The other three public methods only forward to requestPermissions; the fragment one
 * does so through its activity.
 */
package com.ixlarel.alsfw.zhaopian.util;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs an action once all the given runtime permissions are granted, asking for the missing ones
 * first. A refusal shows a toast and runs nothing.
 */
public final class PermissionHelper {
    /**
     * Gives each registration its own key, so overlapping requests never replace one another's
     * callback.
     */
    private static final AtomicInteger KEYS = new AtomicInteger();

    private PermissionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static void requestPermissions(FragmentActivity activity, Runnable action, String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            action.run();
            return;
        }
        // A keyed registration needs no lifecycle, so this also works after onCreate.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissions_" + KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // The launcher sits in a one-element array so that the callback can reach it
                    // before the assignment finishes; unregistering here stops a registration from
                    // piling up in the registry for each request.
                    launcher[0].unregister();
                    for (String p : permissions) {
                        // A permission missing from the result map counts as refused, just like
                        // false.
                        if (!Boolean.TRUE.equals(result.get(p))) {
                            Toast.makeText(activity, "权限被拒绝，无法继续", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    action.run();
                });
        launcher[0].launch(permissions);
    }

    public static void requestInActivity(FragmentActivity activity, Runnable action, String... permissions) {
        requestPermissions(activity, action, permissions);
    }

    public static void requestPermission(FragmentActivity activity, Runnable action, String... permissions) {
        requestPermissions(activity, action, permissions);
    }

    public static void requestInFragment(Fragment fragment, Runnable action, String... permissions) {
        requestPermissions(fragment.requireActivity(), action, permissions);
    }
}
