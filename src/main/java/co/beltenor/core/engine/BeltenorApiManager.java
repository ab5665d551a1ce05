/*
 * Holds the logged-in state for the API client in memory and mirrors the session, user and
 * employee fields into preferences through PrefStore. saveSession, saveUser and purgeSession write
 * or remove the stored keys. retrieveSession, retrieveUser and employee rebuild fresh objects from
 * those keys, reading absent keys as empty strings. Token refresh sends the current refresh and
 * access tokens to the service's login call and replaces the in-memory session with the result.
 * The class also keeps shared lists of messages, comments and notifications, plus the current
 * employee, unit, driver, CloudinaryAuth and location, which callers read and replace through
 * getters and setters.
 */
package co.beltenor.core.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.CloudinaryAuth;
import co.beltenor.core.engine.models.Comment;
import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Employee;
import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AuthApiManager;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feeds tokens to AuthApiManager through the overridden getSession, getRefreshToken,
 * getAccessToken and refreshTokens.
 */
public class BeltenorApiManager extends AuthApiManager<BeltenorService> {

    //Preferences
    public static final String USERID_KEY = "userId";
    public static final String USERNAME_KEY = "username";
    public static final String FIRSTNAME_KEY = "firstName";
    public static final String LASTNAME_KEY = "lastName";
    public static final String MOBILENUM_KEY = "mobileNum";
    public static final String EMAIL_KEY = "email";
    public static final String PROFILE_PIC_URL = "profilePicUrl";
    /**
     * The employee keys are private: only saveSession writes them, employee() reads them and
     * purgeSession removes them.
     */
    private static final String EMPLOYEEID_KEY = "employeeId";
    private static final String EMPLOYEENUM_KEY = "employeeNum";
    private static final String CLEARANCE_KEY = "clearance";
    private static final String ROLE_KEY = "role";
    public static final String MESSAGES_KEY = "messages";

    private Session session;
    /**
     * Replaced through setEmployee and read by the supervisor and clearance checks. It is separate
     * from the stored copy that employee() rebuilds.
     */
    private Employee employee;
    private Unit unit;
    private Driver driver;
    /**
     * setMesssages and addMessage keep this list sorted newest first. setMesssages(null) makes it
     * null, and after that addMessage drops new messages.
     */
    private ArrayList<Message> messages;
    private List<Comment> comments;
    private List<Notification> notifications;




    /**
     * May be null. saveSession, retrieveUser, employee and purgeSession check for that. saveUser
     * and retrieveSession call it without a check, so they need a non-null store.
     */
    private PrefStore prefStore;

    private CloudinaryAuth cloudinaryAuth;
    private TripPoint myLocation;

    /**
     * Reads the API base URL from the api_server string resource and passes the key and secret to
     * the base class. Every model and list starts as an empty instance, so the getters return
     * non-null values until a setter replaces them.
     */
    public BeltenorApiManager(Context context, PrefStore prefStore, String key, String secret) {
        super(context, BeltenorService.class, context.getResources().getString(R.string.api_server), key, secret);

        session = new Session(this);
        employee = new Employee();
        unit = new Unit();
        driver = new Driver();
        messages = new ArrayList<>();
        comments = new ArrayList<>();
        notifications = new ArrayList<>();

        this.prefStore = prefStore;

    }
    /**
     * Writes both tokens every time, but writes the user and employee fields only when the session
     * carries both. If either is null, the profile keys stored earlier stay as they were.
     */
    public void saveSession(final Session session) {
        if(prefStore != null) {
            prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                @Override
                public void onSave(SharedPreferences.Editor edit) {
                    // The token keys are plain literals that retrieveSession and purgeSession also
                    // use. Renaming one means changing all three places.
                    edit.putString("refreshToken", session.getRefreshToken());
                    edit.putString("accessToken", session.getAccessToken());

                    User userId = session.getUserId();
                    Employee employeeId = session.getEmployeeId();

                    if (userId != null && employeeId != null) {
                        edit.putString(USERID_KEY, userId.getId());
                        edit.putString(USERNAME_KEY, userId.getUsername());
                        edit.putString(FIRSTNAME_KEY, userId.getFirstName());
                        edit.putString(LASTNAME_KEY, userId.getLastName());
                        edit.putString(MOBILENUM_KEY, userId.getMobileNum());
                        edit.putString(EMAIL_KEY, userId.getEmail());
                        edit.putString(PROFILE_PIC_URL, userId.getProfilePicUrl());

                        edit.putString(EMPLOYEEID_KEY, employeeId.getId());
                        edit.putString(EMPLOYEENUM_KEY, employeeId.getEmployeeNum());
                        edit.putString(CLEARANCE_KEY, employeeId.getClearance());
                        edit.putString(ROLE_KEY, employeeId.getRole());
                    }
                }
            });
        }
    }

    /**
     * Overwrites only the seven user keys. With a null user the edit callback writes nothing.
     */
    public void saveUser(final User user) {
        prefStore.savePrefs(new PrefStore.OnSavePrefs() {
            @Override
            public void onSave(SharedPreferences.Editor edit) {
                if (user != null) {
                    edit.putString(USERID_KEY, user.getId());
                    edit.putString(USERNAME_KEY, user.getUsername());
                    edit.putString(FIRSTNAME_KEY, user.getFirstName());
                    edit.putString(LASTNAME_KEY, user.getLastName());
                    edit.putString(MOBILENUM_KEY, user.getMobileNum());
                    edit.putString(EMAIL_KEY, user.getEmail());
                    edit.putString(PROFILE_PIC_URL, user.getProfilePicUrl());
                }
            }
        });
    }

    /**
     * Builds a new Session from the stored tokens, reading absent keys as empty strings, and
     * attaches a user and employee rebuilt from preferences. The session field is left unchanged,
     * so the caller must pass the result to setSession to make it current.
     */
    public Session retrieveSession() {
        SharedPreferences reader = prefStore.reader();
        Session session = new Session(this);
        session.setRefreshToken(reader.getString("refreshToken", ""));
        session.setAccessToken(reader.getString("accessToken", ""));
        session.setUserId(retrieveUser());
        session.setEmployeeId(employee());

        return session;
    }

    /**
     * Returns a non-null User in every case. Without a prefStore its fields keep the User
     * defaults; otherwise each missing key becomes an empty string.
     */
    public User retrieveUser() {
        User user = new User();
        if(prefStore != null) {
            SharedPreferences reader = prefStore.reader();

            user.setId(reader.getString(USERID_KEY, ""));
            user.setUsername(reader.getString(USERNAME_KEY, ""));
            user.setEmail(reader.getString(EMAIL_KEY, ""));
            user.setFirstName(reader.getString(FIRSTNAME_KEY, ""));
            user.setLastName(reader.getString(LASTNAME_KEY, ""));
            user.setMobileNum(reader.getString(MOBILENUM_KEY, ""));
            user.setProfilePicUrl(reader.getString(PROFILE_PIC_URL, ""));
        }
        return user;
    }

    /**
     * Rebuilds an Employee from the stored keys, whereas getEmployee returns the in-memory field.
     * Neither this method nor retrieveUser changes this manager's fields.
     */
    public Employee employee() {
        Employee employee = new Employee();
        if(prefStore != null) {
            SharedPreferences reader = prefStore.reader();

            employee.setId(reader.getString(EMPLOYEEID_KEY, ""));
            employee.setEmployeeNum(reader.getString(EMPLOYEENUM_KEY, ""));
            employee.setClearance(reader.getString(CLEARANCE_KEY, ""));
            employee.setRole(reader.getString(ROLE_KEY, ""));
        }
        return employee;
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * Replaces the in-memory session and persists it at once. The callback refresh path relies on
     * this to store new or cleared tokens.
     */
    public void setSession(Session session) {
        this.session = session;
        saveSession(session);
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    @Override
    public String getRefreshToken() {
        return session.getRefreshToken();
    }

    @Override
    public String getAccessToken() {
        return session.getAccessToken();
    }

    @Override
    public void refreshTokens() throws IOException {
        Auth auth = new Auth();
        auth.setRefreshToken(getRefreshToken());
        auth.setAccessToken(getAccessToken());

        // The refresh reuses the login endpoint, sending an Auth that carries both current tokens.
        Call<Session> session = getService().login(auth);
        // execute() runs on the calling thread, so a network failure's IOException also reaches
        // the caller.
        Response<Session> execute = session.execute();
        if(!execute.isSuccessful()) {
            throw new IOException(execute.code()+"");
        }

        this.session = execute.body();
    }

    /**
     * The asynchronous refresh. The caller's callback runs only after this manager's session has
     * been updated.
     */
    public void refreshTokens(final Callback<Session> sessionCallback) {
        Auth auth = new Auth();
        auth.setRefreshToken(getRefreshToken());
        auth.setAccessToken(getAccessToken());

        Call<Session> session = getService().login(auth);
        session.enqueue(new Callback<Session>() {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
                // A rejected refresh clears the tokens on the existing session, or installs an
                // empty one, and persists that. The stored tokens then no longer hold the rejected
                // pair.
                if(response.isSuccessful()) {
                    setSession(response.body());
                }
                else {
                    if(BeltenorApiManager.this.session != null) {
                        BeltenorApiManager.this.session.clearTokens();
                        setSession(BeltenorApiManager.this.session);
                    } else {
                        setSession(new Session(BeltenorApiManager.this));
                    }
                }

                // Forwarded after setSession has run, on both success and rejection.
                sessionCallback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Session> call, Throwable t) {
                // On a transport failure the session stays as it was, so a later refresh can retry
                // with the same tokens.
                sessionCallback.onFailure(call, t);
            }
        });

    }

    /**
     * Checks only that the session holds a User object, not that its fields are filled. A session
     * from retrieveSession always has one, even when nothing is stored.
     */
    public boolean hasValidUser() {
        if(session  == null) return false;
        return session.getUserId() != null;
    }

    /**
     * The constructor and purgeSession set employee, driver and unit to empty objects, so these
     * null checks fail only after a setter stores null. Otherwise the answer depends on
     * Session.isLoggedIn.
     */
    public boolean loggedUserIsADriver() {
        return getSession().isLoggedIn() && employee != null && driver != null && unit != null;
    }

    /**
     * Resets the in-memory state to empty objects with null tokens. Stored tokens, user and
     * employee fields are removed.
     */
    public void purgeSession() {
        // Memory is reset before the stored keys are removed. Messages, comments, notifications,
        // CloudinaryAuth and myLocation are not cleared here.
        Session session = new Session(this);
        session.setAccessToken(null);
        session.setRefreshToken(null);

        employee = new Employee();
        driver = new Driver();
        unit = new Unit();

        this.session = session;

        // Without a prefStore, only the in-memory reset happens.
        if(prefStore != null) {
            prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                @Override
                public void onSave(SharedPreferences.Editor edit) {
                    edit.remove("refreshToken");
                    edit.remove("accessToken");
                    edit.remove(USERID_KEY);
                    edit.remove(USERNAME_KEY);
                    edit.remove(FIRSTNAME_KEY);
                    edit.remove(LASTNAME_KEY);
                    edit.remove(EMAIL_KEY);
                    edit.remove(PROFILE_PIC_URL);
                    edit.remove(MOBILENUM_KEY);
                    edit.remove(EMPLOYEEID_KEY);
                    edit.remove(EMPLOYEENUM_KEY);
                    edit.remove(CLEARANCE_KEY);
                    edit.remove(ROLE_KEY);
                }
            });
        }
    }

    /**
     * Newest createdAt first. Messages without createdAt sort after all dated messages.
     */
    private static final Comparator<Message> NEWEST_FIRST = new Comparator<Message>() {
        @Override
        public int compare(Message message, Message t1) {
            // Example: comparing an undated message with a dated one returns 1, so the undated one
            // moves after it. Two undated messages compare as 0 and keep their order, because
            // Collections.sort is stable.
            if(message.getCreatedAt() == null)
                return t1.getCreatedAt() == null ? 0 : 1;
            if(t1.getCreatedAt() == null)
                return -1;
            // The arguments are swapped to reverse natural order. If message is newer,
            // t1.compareTo(message) is negative, so message sorts first.
            return t1.getCreatedAt().compareTo(message.getCreatedAt());
        }
    };

    /**
     * Sorts the given list in place before storing it, so the caller's list is reordered too. A
     * null argument is stored as is.
     */
    public void setMesssages(ArrayList<Message> messages) {
        if(messages != null)
            Collections.sort(messages, NEWEST_FIRST);
        this.messages = messages;
    }

    public void addMessage(Message message)
    {
        Log.d("lag","addMessage: ");
        // Re-sorts the whole list on every add, which costs O(n log n) per message. Nothing is
        // added while the list is null.
        if(this.messages != null) {
            this.messages.add(message);
            Collections.sort(this.messages, NEWEST_FIRST);
        }
    }

    /**
     * Returns the live list, so changes made outside bypass the newest-first ordering.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    public CloudinaryAuth getCloudinaryAuth() {
        return cloudinaryAuth;
    }

    public void setCloudinaryAuth(CloudinaryAuth cloudinaryAuth) {
        this.cloudinaryAuth = cloudinaryAuth;
    }

    public TripPoint getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(TripPoint myLocation) {
        this.myLocation = myLocation;
    }

    /**
     * Stored and returned as given, without copying or sorting.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Stored and returned as given, without copying or sorting.
     */
    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * An exact, case-sensitive match on "supervisor". A null employee or null role gives false.
     */
    public boolean isCurrentUserSupervisor() {
        return getEmployee() != null && getEmployee().getRole() != null && getEmployee().getRole().equals("supervisor");
    }

    public boolean isCurrentUserNotSupervisor() {
        return !isCurrentUserSupervisor();
    }

    public boolean isCurrentUserHasClearance() {
        // Exact match against the listed clearance levels. getEmployee() must be non-null.
        return Arrays.asList("secret", "topsecret", "confidential").contains(getEmployee().getClearance());
    }

    /**
     * A null clearance or an unlisted one, such as "restricted", makes this true.
     */
    public boolean isCurrentUserHasNoClearance() {
        return !isCurrentUserHasClearance();
    }
}
