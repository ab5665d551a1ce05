/*
 * Retrofit callback that ignores results of canceled calls and forwards everything else to the
 * one-argument onResponse or onFailure, which do nothing unless overridden. Unlike
 * DetacheableCallback it checks no fragment state.
 */
package co.beltenor.core.utils;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleCallback<T> implements Callback<T> {

    private Fragment fragment;

    public SimpleCallback() {
        fragment = fragment;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            return;
        }
        onResponse(response);
    }

    public void onResponse(Response<T> response) {

    }

    @Override
    public final void onFailure(Call<T> call, Throwable throwable) {
        if (call.isCanceled()) {
            return;
        }
        onFailure(throwable);
    }

    public void onFailure(Throwable throwable) {

    }
}
