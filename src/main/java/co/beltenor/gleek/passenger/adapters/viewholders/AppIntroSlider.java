/*
 * Shows one intro slide whose content is a single layout resource chosen by the caller.
 * newInstance stores the resource id in the arguments bundle, onCreate reads it back into
 * layoutResId, and onCreateView inflates it. Keeping the id in the arguments lets it survive when
 * the system recreates the fragment.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AppIntroSlider extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    public static AppIntroSlider newInstance(int layoutResId) {

        AppIntroSlider sampleSlide = new AppIntroSlider();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this argument layoutResId keeps its default of 0, so slides should be created
        // through newInstance.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutResId, container, false);
    }

}
