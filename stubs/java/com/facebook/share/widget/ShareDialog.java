// Stand-in for the Facebook share SDK (needs its servers and app id, not here): shares a link through
// Android's share sheet instead of the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent shareContent) {
        StringBuilder text = new StringBuilder();
        if (shareContent instanceof ShareLinkContent && ((ShareLinkContent) shareContent).getQuote() != null) {
            text.append(((ShareLinkContent) shareContent).getQuote());
        }
        if (shareContent.getShareHashtag() != null && shareContent.getShareHashtag().getHashtag() != null) {
            if (text.length() > 0) text.append(' ');
            text.append(shareContent.getShareHashtag().getHashtag());
        }
        if (shareContent.getContentUrl() != null) {
            if (text.length() > 0) text.append('\n');
            text.append(shareContent.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // Nothing reports the outcome here, while the real dialog can deliver a share result
            // to a registered FacebookCallback.
            activity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "No app can share: " + e.getMessage());
        }
    }
}
