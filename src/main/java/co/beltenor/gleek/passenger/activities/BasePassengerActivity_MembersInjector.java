/*
 * Sets the five service fields of a BasePassengerActivity from five providers kept since
 * construction. injectMembers fills all of them in one pass, while each static inject method sets
 * a single field from a provider passed in. Each provider decides whether get returns a new or a
 * shared object. create is a plain factory around the constructor.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class BasePassengerActivity_MembersInjector implements MembersInjector<BasePassengerActivity> {
    private final Provider<BeltenorEngine> beltenorEngineProvider;
    private final Provider<BeltenorApiManager> beltenorApiManagerProvider;
    private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;
    private final Provider<Notif> notifProvider;
    private final Provider<DialogBox> dialogBoxProvider;

    public BasePassengerActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider, Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<GoogleApiClientManager> googleApiClientManagerProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
        this.beltenorEngineProvider = beltenorEngineProvider;
        this.beltenorApiManagerProvider = beltenorApiManagerProvider;
        this.googleApiClientManagerProvider = googleApiClientManagerProvider;
        this.notifProvider = notifProvider;
        this.dialogBoxProvider = dialogBoxProvider;
    }

    public static MembersInjector<BasePassengerActivity> create(Provider<BeltenorEngine> beltenorEngineProvider, Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<GoogleApiClientManager> googleApiClientManagerProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
        return new BasePassengerActivity_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, googleApiClientManagerProvider, notifProvider, dialogBoxProvider);
    }

    @Override
    public void injectMembers(BasePassengerActivity instance) {
        // A null activity fails at once with an exception instead of leaving its fields unset.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are set in declaration order with one provider call each, so a provider that
            // throws leaves the later fields unassigned.
            instance.beltenorEngine = beltenorEngineProvider.get();
            instance.beltenorApiManager = beltenorApiManagerProvider.get();
            instance.googleApiClientManager = googleApiClientManagerProvider.get();
            instance.notif = notifProvider.get();
            instance.dialogBox = dialogBoxProvider.get();
        }
    }

    /**
     * The static helpers need no injector instance, so one field can be refilled on its own.
     * Unlike injectMembers they do not check for null, so a null instance fails on the field
     * assignment.
     */
    public static void injectBeltenorEngine(BasePassengerActivity instance, Provider<BeltenorEngine> beltenorEngineProvider) {
        instance.beltenorEngine = beltenorEngineProvider.get();
    }

    public static void injectBeltenorApiManager(BasePassengerActivity instance, Provider<BeltenorApiManager> beltenorApiManagerProvider) {
        instance.beltenorApiManager = beltenorApiManagerProvider.get();
    }

    public static void injectGoogleApiClientManager(BasePassengerActivity instance, Provider<GoogleApiClientManager> googleApiClientManagerProvider) {
        instance.googleApiClientManager = googleApiClientManagerProvider.get();
    }

    public static void injectNotif(BasePassengerActivity instance, Provider<Notif> notifProvider) {
        instance.notif = notifProvider.get();
    }

    public static void injectDialogBox(BasePassengerActivity instance, Provider<DialogBox> dialogBoxProvider) {
        instance.dialogBox = dialogBoxProvider.get();
    }
}
