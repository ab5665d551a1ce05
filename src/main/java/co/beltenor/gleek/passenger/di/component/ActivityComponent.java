/*
 * Declares the per-activity Dagger component. It fills the injected fields of seven passenger
 * activities from ActivityModule plus whatever ApplicationComponent exposes, and it hands its
 * Notifier and DialogBox on to components that depend on it.
 */
package co.beltenor.gleek.passenger.di.component;

import co.beltenor.core.di.module.ActivityModule;
import co.beltenor.core.di.scope.ActivityScope;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.gleek.passenger.activities.AddBookmarksActivity;
import co.beltenor.gleek.passenger.activities.BasePassengerActivity;
import co.beltenor.gleek.passenger.activities.BookmarksActivity;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PinLocationActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;

import dagger.Component;

/**
 * ApplicationComponent is a dependency, not a module, so only its provision methods are visible
 * here, and a built instance of it must be passed in.
 */
@ActivityScope
@Component(modules = {ActivityModule.class}, dependencies = {ApplicationComponent.class})
public interface ActivityComponent {
    //Specify classes to inject
    void inject(BasePassengerActivity host);
    void inject(BookmarksActivity host);
    void inject(LocationSearchActivity host);
    void inject(MainActivity host);
    void inject(PinLocationActivity host);
    void inject(PreloaderActivity host);
    void inject(AddBookmarksActivity host);

    //Add components to be used by dependencies
    Notifier getNotifier();
    DialogBox getDialogBox();
}
