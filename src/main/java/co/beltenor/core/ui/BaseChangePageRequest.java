package co.beltenor.core.ui;

import android.os.Bundle;

/**
 * Bus event asking the host activity to show page P, with optional arguments.
 */
public class BaseChangePageRequest<P> {

    public P page;
    public Bundle args;

    public BaseChangePageRequest(P page) {
        this(page, new Bundle());
    }

    public BaseChangePageRequest(P page, Bundle args) {
        this.page = page;
        this.args = args;
    }
}
