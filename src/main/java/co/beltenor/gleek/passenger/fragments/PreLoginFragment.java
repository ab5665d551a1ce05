/*
 * Shows the pre-login layout and turns its two choices into ChangePageRequest events on the app
 * bus, leaving the actual page switch to whoever handles those events; back closes the hosting
 * activity.
 */
package co.beltenor.gleek.passenger.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import co.beltenor.core.managers.AppBus;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

/**
 * First page without a session: the choice between logging in and registering.
 */
public class PreLoginFragment extends BasePassengerFragment {

    public static PreLoginFragment newInstance() {
        return new PreLoginFragment();
    }

    @Override
    protected void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prelogin, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Only posts an event, so this fragment needs no reference to a fragment manager to change
     * page.
     */
    void login(View v) {
        AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    void register(View v) {
        AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished after the base handling, so back from this page closes it
        // instead of returning to an earlier page.
        getActivity().finish();
    }
}
