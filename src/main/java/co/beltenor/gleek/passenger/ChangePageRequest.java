/*
 * Wraps a Page, with an optional Bundle of data, by passing both unchanged to
 * BaseChangePageRequest.
 */
package co.beltenor.gleek.passenger;

import android.os.Bundle;

import co.beltenor.core.ui.BaseChangePageRequest;

public class ChangePageRequest extends BaseChangePageRequest<Page> {

    public ChangePageRequest(Page page) {
        super(page);
    }

    public ChangePageRequest(Page page, Bundle data) {
        super(page, data);
    }
}
