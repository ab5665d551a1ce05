/*
 * Holds the login state for one API manager: the access and refresh tokens, the signed-in user and
 * the employee record. The user is fetched from the API manager on first use and cached, while the
 * employee field accepts the raw shapes the server can send and converts them on each read.
 */
package co.beltenor.core.managers;

import android.text.TextUtils;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.models.Employee;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

public class AuthSession {

    private BeltenorApiManager beltenorApiManager;
    private String refreshToken;
    private String accessToken;

    /*
       userId holds a User object; employeeId may be an id, a JSON map or an Employee object
     */
    private User userId;
    private Object employeeId;

    /**
     * Converts on each call: a JSON map goes through JSONSerializer, an Employee is returned as
     * is, a string becomes a new Employee with only its id set, and anything else, including null,
     * gives null.
     */
    public Employee getEmployeeId() {
        if (employeeId instanceof LinkedTreeMap)
            return JSONSerializer.getInstance().from(((LinkedTreeMap) employeeId), Employee.class);
        if (employeeId instanceof Employee)
            return (Employee) employeeId;
        if (employeeId instanceof String) {
            Employee employee = new Employee();
            employee.setId(employeeId.toString());

            return employee;
        }

        return null;
    }

    public void setEmployeeId(Object employeeId) {
        this.employeeId = employeeId;
    }

    public AuthSession(BeltenorApiManager beltenorApiManager) {
        super();
        this.beltenorApiManager = beltenorApiManager;
    }

    public User getUserId() {
        // Loads the user once and caches it; if retrieveUser returns null, the next call asks
        // again.
        if (userId == null)
            userId = beltenorApiManager.retrieveUser();
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String newRefreshToken) {
        refreshToken = newRefreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String newAccessToken) {
        accessToken = newAccessToken;
    }

    public boolean isLoggedIn() {
        // Both tokens must be non-empty; TextUtils.isEmpty treats null and empty alike, so this is
        // false both before any token is set and after clearTokens.
        return !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accessToken);
    }

    public void clearTokens() {
        refreshToken ="";
        accessToken ="";
    }
}
