/*
 * Binds an AuthSession to the given BeltenorApiManager and adds no behavior of its own.
 */
package co.beltenor.core.engine.models;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.AuthSession;

public class Session extends AuthSession {
    public Session(BeltenorApiManager beltenorApiManager) {
        super(beltenorApiManager);
    }
}
