/*
 * Shows the registration-complete screen. onCreateView inflates the layout, binds the profile
 * picture view and the continue button through ButterKnife, and loads a profile image when the
 * arguments carry a "profilePicUri" parcelable. The continue button and the back button both post
 * a ChangePageRequest for Page.MAIN_ACTIVITY on the AppBus, but only the continue path first logs
 * a successful login to Answers. The unbinder stored in onCreateView is released in onDestroyView,
 * so binding has to happen before teardown.
 */
package co.beltenor.gleek.passenger.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;

public class RegistrationSuccessFragment extends BasePassengerFragment {


    /**
     * Holds the binding made in onCreateView. onDestroyView calls unbind on it, so it must be set
     * before the view is destroyed.
     */
    Unbinder unbinder;

    @BindView(R.id.profile_pic) ImageView profilePic;

    public static RegistrationSuccessFragment newInstance() {
        return new RegistrationSuccessFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v3_fragment_register_success, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // hideLoadingIcon runs only when arguments exist. With no arguments the loading icon is
        // not touched here.
        if(bundle != null) {
            hideLoadingIcon();
            // getParcelable is called twice, once for the null check and once for the cast. A
            // missing key skips the load and leaves profilePic as inflated.
            if(bundle.getParcelable("profilePicUri") != null){
                SocialProfileManager.LoadImageURL((Uri) bundle.getParcelable("profilePicUri"), getContext(), profilePic);
            }
        }
        showActionBarMenu(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public boolean showDrawerMenu() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to a previous page. It sends the same main-page request as the
        // continue button, without the login event.
        AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
    }

    @OnClick(R.id.button_continue)
    void continueToMain(View view){

        // The method is "Facebook" when a Facebook AccessToken is current and "Manual" otherwise,
        // and success is always true. userId is read from the session of the inherited
        // beltenorApiManager, so a session with a user id must exist at this point.
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(AccessToken.getCurrentAccessToken() != null ? "Facebook" : "Manual")
                .putSuccess(true)
                .putCustomAttribute("userId", beltenorApiManager.getSession().getUserId().getId())
        );

        // This is posted only after logging, so an exception while building or logging the event
        // prevents the page change.
        AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
    }
}
