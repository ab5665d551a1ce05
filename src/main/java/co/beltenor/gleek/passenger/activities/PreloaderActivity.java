package co.beltenor.gleek.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import co.beltenor.core.di.module.ActivityModule;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseActivity;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.DaggerActivityComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.CreateProfileFragment;
import co.beltenor.gleek.passenger.fragments.ForgotPasswordFragment;
import co.beltenor.gleek.passenger.fragments.LoginFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;
import co.beltenor.gleek.passenger.fragments.RegisterFragment;
import co.beltenor.gleek.passenger.fragments.RegistrationSuccessFragment;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher. Restores the saved session: a signed-in user goes on to MainActivity once the last
 * pending request is known; anyone else gets the login and registration pages, hosted here.
 */
public class PreloaderActivity extends BaseActivity<Page> {
    @Inject
    BeltenorEngine beltenorEngine;
    @Inject
    BeltenorApiManager beltenorApiManager;
    @Inject
    MessagingEngine messagingEngine;
    @Inject
    Notifier notifier;
    @Inject
    Notif notif;
    @Inject
    DialogBox dialogBox;
    @Inject
    PrefStore prefStore;

    private boolean leaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preloader);

        DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .applicationComponent(Application.getInstance(this).getApplicationComponent())
                .build()
                .inject(this);

        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
        notif.initialize(this, R.id.status_message);
        setNotif(notif);
        beltenorEngine.setNotifier(notifier);

        Session session = beltenorApiManager.retrieveSession();
        beltenorApiManager.setSession(session);
        SocketAdapter.initialize(this, getString(R.string.api_server), beltenorApiManager);
        messagingEngine.initialize();

        AppBus.getInstance().register(this);
        if (!session.isLoggedIn() || TextUtils.isEmpty(session.getUserId().getId())) {
            onChangePageRequest(new ChangePageRequest(Page.PRELOGIN, getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras()));
        } else if (TextUtils.isEmpty(session.getUserId().getMobileNum())) {
            // Registration was left before the phone step: the profile page goes on as after a
            // login without a mobile number (CreateProfileFragment reads profileLaunchView).
            Bundle args = new Bundle();
            args.putString("profileLaunchView", LoginFragment.class.getName());
            args.putString("email", session.getUserId().getEmail());
            args.putString("firstName", session.getUserId().getFirstName());
            args.putString("lastName", session.getUserId().getLastName());
            args.putString("profilePicUrl", session.getUserId().getProfilePicUrl());
            onChangePageRequest(new ChangePageRequest(Page.PROFILE, args));
        } else {
            SocketAdapter.getInstance().connect();
            beltenorEngine.retrieveLastPendingRequest();
        }
    }

    @Override
    protected void onDestroy() {
        AppBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * The pending-request lookup after a restored session or a login decides the way on: with or
     * without a request, the main screen; an error leaves the user at the login page.
     */
    @Subscribe
    public void onAsyncEvent(AsyncEvent event) {
        BookingEventType eventType = event.getEventId(BookingEventType.class);
        if (eventType == null) return;
        switch (eventType) {
            case REQUEST_AVAILABLE:
            case REQUEST_UNAVAILABLE:
                onChangePageRequest(new ChangePageRequest(Page.MAIN_ACTIVITY));
                break;
            case REQUEST_ERROR:
                if (peekPage() == null) onChangePageRequest(new ChangePageRequest(Page.LOGIN));
                break;
        }
    }

    @Subscribe
    public void onChangePageRequest(ChangePageRequest changePageRequest) {
        if (leaving || pageIsOnTop(changePageRequest.page)) return;

        BaseFragment fragment = null;
        switch (changePageRequest.page) {
            case PRELOGIN:
                fragment = PreLoginFragment.newInstance();
                break;
            case LOGIN:
                fragment = LoginFragment.newInstance();
                break;
            case REGISTRATION:
                fragment = RegisterFragment.newInstance();
                break;
            case PROFILE:
                fragment = CreateProfileFragment.newInstance();
                break;
            case CONFIRM_PHONE:
                fragment = ConfirmPhoneFragment.newInstance();
                break;
            case REGISTRATION_SUCCESS:
                fragment = RegistrationSuccessFragment.newInstance();
                break;
            case FORGOT_PASSWORD:
                fragment = ForgotPasswordFragment.newInstance();
                break;
            case BACK_ACTION:
                if (countStackedPages() <= 1) {
                    finish();
                    return;
                }
                popFragment();
                popPage();
                return;
            case MAIN_ACTIVITY:
                leaving = true;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                if (changePageRequest.args != null) intent.putExtras(changePageRequest.args);
                startActivity(intent);
                finish();
                return;
            default:
                return;
        }
        fragment.setArguments(changePageRequest.args);
        pushFragment(R.id.content_main, fragment);
        pushPage(changePageRequest.page);
    }

    @Override
    public void showActionBarMenu(boolean enabled) {
        // The preloader has no drawer.
    }
}
