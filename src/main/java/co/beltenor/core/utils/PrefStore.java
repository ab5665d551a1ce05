/*
 * Application-scoped access to one private preferences file named after this class: read directly
 * through reader, write through savePrefs.
 */
package co.beltenor.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import co.beltenor.core.di.scope.ApplicationScope;

import javax.inject.Inject;

@ApplicationScope
public class PrefStore {

    private SharedPreferences sharedPreferences;

    @Inject
    public PrefStore(Context context) {
        sharedPreferences = context.getSharedPreferences(PrefStore.class.getName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences reader() {
        return sharedPreferences;
    }

    /**
     * Hands the caller one editor, then applies all its changes together; apply saves to disk in
     * the background.
     */
    public void savePrefs(OnSavePrefs picker) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            picker.onSave(editor);
            editor.apply();
        }
    }

    public interface OnSavePrefs {
        void onSave(SharedPreferences.Editor editor);
    }
}
