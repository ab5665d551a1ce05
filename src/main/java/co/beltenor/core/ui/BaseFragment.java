/*
 * Pages built on this class pass their Retrofit calls, AsyncTasks and IntervalTimers to addCall,
 * addTask and addTimer. Each of those records the item and then starts it. onDestroy cancels
 * everything recorded through cancelAllAsync. Bus delivery follows the resumed state: onResume
 * registers with AppBus and onPause unregisters. The message, keyboard and toolbar helpers forward
 * to the host only when it is a BaseActivity; showMessage alone falls back to a Toast for other
 * hosts. The loading icon is one ProgressBar, created on first use and then only shown or hidden.
 */
package co.beltenor.core.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.ui.components.OnBackPressedListener;
import co.beltenor.core.utils.DetachableRunnable;
import co.beltenor.core.utils.DetacheableCallback;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.gleek.core.R;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Base of every page. It tracks the Retrofit calls, tasks and timers that a page starts, so they
 * are all cancelled when the page goes away, and gives pages the host activity's message,
 * keyboard, toolbar and loading-icon helpers.
 */
public abstract class BaseFragment extends Fragment implements OnBackPressedListener {

    /**
     * Emptied only by cancelAllAsync; finishing a call or task does not remove it from its list.
     */
    private final List<Call<?>> calls = new ArrayList<>();
    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();
    private final List<IntervalTimer> timers = new ArrayList<>();
    private Notifier notifier;
    private ProgressBar loadingIcon;

    /**
     * The call is recorded before it is enqueued, so cancelAllAsync can reach it as soon as it
     * starts.
     */
    protected <T> void addCall(Call<T> call, Callback<T> callback) {
        calls.add(call);
        call.enqueue(callback);
    }

    @SafeVarargs
    protected final <P> void addTask(AsyncTask<P, ?, ?> task, P... params) {
        tasks.add(task);
        task.execute(params);
    }

    public void addTimer(IntervalTimer timer) {
        timers.add(timer);
        timer.start();
    }

    /**
     * Cancels every recorded item first and then empties the lists, so a second call has nothing
     * left to cancel. cancel(true) may interrupt a task whose doInBackground is already running.
     */
    public void cancelAllAsync() {
        for (Call<?> call : calls) call.cancel();
        for (AsyncTask<?, ?, ?> task : tasks) task.cancel(true);
        for (IntervalTimer timer : timers) timer.cancel();
        calls.clear();
        tasks.clear();
        timers.clear();
    }

    /**
     * Pages take bus events (@Subscribe) while they are resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registers after super.onResume, and onPause unregisters before super.onPause, so
        // @Subscribe methods receive events only while the page is resumed. Events posted while it
        // is paused never reach it.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        AppBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so that no recorded call, task or timer outlives the page.
        cancelAllAsync();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only tidies the screen. Returning void, it consumes nothing, so the host still carries
        // out its own back handling.
        hideKeyboard();
        hideLoadingIcon();
    }

    public boolean showDrawerMenu() {
        return true;
    }

    /**
     * True only while the page is attached to a live activity and not being removed. Callbacks can
     * check it before they touch views or the context.
     */
    public boolean isValidFragment() {
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null;
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    public void createNotification(String title, String message, int iconRes, int id) {
        // Does nothing until setNotifier has supplied a Notifier.
        if (notifier != null) notifier.createNotification(title, message, iconRes, id);
    }

    /**
     * Plays the alert sound for a ride event or a chat message.
     */
    public void startAlert(String from) {
        if (getContext() == null) return;
        try {
            // try-with-resources closes the asset descriptor after prepare. By then MediaPlayer
            // has taken the data source, and closing the descriptor once setDataSource returns is
            // allowed.
            try (AssetFileDescriptor descriptor = getContext().getAssets().openFd("audio/new_beltenor_alert.mp3")) {
                MediaPlayer player = new MediaPlayer();
                // Each alert gets its own player, which releases itself when playback ends. Two
                // alerts close together therefore play over each other.
                player.setOnCompletionListener(MediaPlayer::release);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    // Releases the half-built player before rethrowing. The outer catch only
                    // prints the stack trace, so a failed alert is silent.
                    player.release();
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingIcon() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Created once per page and added to the activity's content view, which is a FrameLayout,
        // with centred gravity. Later calls only change its visibility.
        if (loadingIcon == null) {
            loadingIcon = new ProgressBar(activity);
            loadingIcon.setIndeterminate(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(loadingIcon, params);
        }
        loadingIcon.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIcon() {
        // Does nothing if the icon was never shown.
        if (loadingIcon != null) loadingIcon.setVisibility(View.GONE);
    }

    public void showMessage(int resMsg) {
        showMessage(resMsg, false);
    }

    public void showMessage(String message) {
        showMessage(message, false);
    }

    public void showMessage(int resMsg, boolean showForever) {
        // getString needs an attached context, hence the activity check. Without an activity the
        // message is dropped.
        if (getActivity() != null) showMessage(getString(resMsg), showForever);
    }

    private void showMessage(String message, boolean showForever) {
        // instanceof is false for null, so the else branch still has to check for a missing
        // activity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showMessage(message, showForever);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void hideMessage() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).hideMessage();
    }

    public void hideKeyboard() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).hideKeyboard();
    }

    public void focusEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showActionBarMenu(boolean enabled) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).showActionBarMenu(enabled);
    }

    /**
     * Shows a child fragment in a container of this page's view.
     */
    public Fragment loadFragment(int containerId, Fragment fragment) {
        // commitAllowingStateLoss does not throw when the activity has already saved its state.
        // The change may then be lost on restore. The same fragment is returned for the caller's
        // use.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        return fragment;
    }

    public void removeFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Inflates a layout into a container of the host activity, such as its toolbar.
     */
    public View loadView(int containerId, int layoutId) {
        // The host must be a BaseActivity and the page must be attached; unlike the helpers above,
        // this method makes no instanceof check before the cast.
        return ((BaseActivity<?>) getActivity()).loadView(containerId, layoutId);
    }

    public class CommonRunnable extends DetachableRunnable {
        public CommonRunnable() {
            // Hands this page to DetachableRunnable. As an inner class, each instance also holds a
            // reference to the page.
            super(BaseFragment.this);
        }
    }

    /**
     * On failure it hides the loading icon and shows the server error.
     */
    public class CommonDetacheableCallback<T> extends DetacheableCallback<T> {
        public CommonDetacheableCallback() {
            super(BaseFragment.this);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // The message is dropped if the page no longer has an activity, because
            // showMessage(int) checks for one.
            hideLoadingIcon();
            showMessage(R.string.server_error);
        }
    }
}
