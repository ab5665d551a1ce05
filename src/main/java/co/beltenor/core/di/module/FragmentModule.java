package co.beltenor.core.di.module;

import androidx.appcompat.app.AppCompatActivity;

import co.beltenor.core.di.scope.FragmentScope;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the helpers that are bound to one fragment, built on the activity that hosts it.
 */
@Module
public class FragmentModule {

    private final BaseFragment fragment;

    public FragmentModule(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    @FragmentScope
    public Notifier getNotifier() {
        return new Notifier((AppCompatActivity) fragment.getActivity());
    }

    @Provides
    @FragmentScope
    public DialogBox getDialogBox() {
        return new DialogBox((AppCompatActivity) fragment.getActivity());
    }
}
