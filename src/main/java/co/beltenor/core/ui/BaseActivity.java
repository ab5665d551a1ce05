package co.beltenor.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Stack;

import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.OnBackPressedListener;
import co.beltenor.gleek.core.R;

/**
 * Single-activity page host: keeps a stack of pages P and, beside it, the stack of fragments
 * that show them in a container. Back is handed to the fragment on top.
 */
public abstract class BaseActivity<P> extends AppCompatActivity {

    private final Stack<P> pages = new Stack<>();
    private final Stack<Fragment> fragments = new Stack<>();
    private int containerId;
    private Notif notif;

    public P peekPage() {
        return pages.isEmpty() ? null : pages.peek();
    }

    public P popPage() {
        return pages.isEmpty() ? null : pages.pop();
    }

    public void pushPage(P page) {
        pages.push(page);
    }

    public boolean pageIsOnTop(P page) {
        return !pages.isEmpty() && pages.peek() == page;
    }

    public int countStackedPages() {
        return pages.size();
    }

    /**
     * Shows the fragment above the current one; popFragment returns to the one below.
     */
    public void pushFragment(int containerId, BaseFragment fragment) {
        this.containerId = containerId;
        fragments.push(fragment);
        show(fragment);
    }

    /**
     * Shows the fragment in place of the current one.
     */
    public void loadFragment(int containerId, BaseFragment fragment) {
        this.containerId = containerId;
        if (!fragments.isEmpty()) fragments.pop();
        fragments.push(fragment);
        show(fragment);
    }

    public void popFragment() {
        if (fragments.isEmpty()) return;
        fragments.pop();
        if (fragments.isEmpty()) {
            Fragment current = getSupportFragmentManager().findFragmentById(containerId);
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
            }
        } else {
            show(fragments.peek());
        }
    }

    private void show(Fragment fragment) {
        // A page with a toolbar of its own loads it into toolbar_contents; no page keeps the one before.
        ViewGroup toolbarContents = findViewById(R.id.toolbar_contents);
        if (toolbarContents != null) toolbarContents.removeAllViews();
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Inflates a layout into the given container, in place of what it held.
     */
    public View loadView(int containerViewId, int layoutId) {
        ViewGroup container = findViewById(containerViewId);
        container.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layoutId, container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        Fragment top = fragments.isEmpty() ? null : fragments.peek();
        if (top instanceof OnBackPressedListener && top.isAdded()) {
            ((OnBackPressedListener) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setNotif(Notif notif) {
        this.notif = notif;
    }

    public void showMessage(int resMsg, boolean showForever) {
        showMessage(getString(resMsg), showForever);
    }

    public void showMessage(String message, boolean showForever) {
        if (notif != null) {
            notif.showMessage(message, showForever);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public void hideMessage() {
        if (notif != null) notif.hideMessage();
    }

    public boolean checkPlayServices() {
        return true;
    }

    public abstract void showActionBarMenu(boolean enabled);
}
