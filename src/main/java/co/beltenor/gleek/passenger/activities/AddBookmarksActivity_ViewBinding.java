/*
 * Looks up the recycler, swipe-refresh and clearable-input views of an AddBookmarksActivity inside
 * a root view, stores them on the activity's fields, and nulls those fields again on unbind. The
 * activity's content view must already be set, because each required lookup throws if the id is
 * missing or the view has another type.
 */
package co.beltenor.gleek.passenger.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.core.ui.components.ClearableInput;
import co.beltenor.gleek.passenger.R;

@SuppressWarnings("ALL")
public class AddBookmarksActivity_ViewBinding implements Unbinder {
    private AddBookmarksActivity target;

    @UiThread
    public AddBookmarksActivity_ViewBinding(AddBookmarksActivity target) {
        // With no root given, the window's decor view is the root, so the whole window is
        // searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddBookmarksActivity_ViewBinding(AddBookmarksActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
        target.pickupView = Utils.findRequiredViewAsType(source, R.id.pickupView, "field 'pickupView'", ClearableInput.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddBookmarksActivity target = this.target;
        // A binding can be unbound only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshView = null;
        target.pickupView = null;
    }
}
