package co.beltenor.core.di.module;

import androidx.appcompat.app.AppCompatActivity;

import co.beltenor.core.di.scope.ActivityScope;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the helpers that are bound to one activity.
 */
@Module
public class ActivityModule {

    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Provides
    @ActivityScope
    public Notifier getNotifier() {
        return new Notifier(activity);
    }

    @Provides
    @ActivityScope
    public DialogBox getDialogBox() {
        return new DialogBox(activity);
    }
}
