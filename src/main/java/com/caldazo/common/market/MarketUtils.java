/*
 * Builds market: URIs and hands them to startActivity as VIEW intents. When no installed app
 * handles them, the ActivityNotFoundException reaches the caller.
 */
package com.caldazo.common.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    // The store page of one package.
    public static void openAppPage(Context context, String packageName) {
        open(context, "market://details?id=" + packageName);
    }

    // The maker's page in the store.
    public static void openMoreApps(Context context) {
        open(context, "market://search?q=pub:Caldazo");
    }

    private static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed because the context may be an application or service context, which cannot start
        // an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
