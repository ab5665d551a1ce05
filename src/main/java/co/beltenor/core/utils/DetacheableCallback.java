/*
 * Retrofit callback that drops a result when the call was canceled, the fragment is being removed,
 * or it has no activity, and otherwise forwards it to the one-argument onResponse or onFailure,
 * which do nothing unless overridden. The two-argument methods are final so every result passes
 * that check.
 */
package co.beltenor.core.utils;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetacheableCallback<T> implements Callback<T> {

    private Fragment fragment;

    public DetacheableCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled() || fragment.isRemoving() || fragment.getActivity() == null) {
            return;
        }

        onResponse(response);
    }

    public void onResponse(Response<T> response) {

    }

    @Override
    public final void onFailure(Call<T> call, Throwable throwable) {
        if (call.isCanceled() || fragment.isRemoving() || fragment.getActivity() == null) {
            return;
        }

        onFailure(throwable);
    }

    public void onFailure(Throwable throwable) {

    }
}
