// Stand-in for PickImage (not served here): the picked image.
package com.vansuita.pickimage.bean;

import android.net.Uri;

/**
 * Unlike PickImage, carries no Bitmap or path.
 */
public class PickResult {

    private Uri uri;
    private Exception error;

    public PickResult setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public PickResult setError(Exception error) {
        this.error = error;
        return this;
    }

    public Exception getError() {
        return error;
    }
}
