package co.beltenor.core.engine.models;

/**
 * The login body of POST sessions: username and password, a Facebook id and token, or a refresh
 * token. Unset fields are left out of the JSON.
 */
public class Auth {

    private String username;
    private String password;
    private String email;
    private String fbId;
    private String accessToken;
    private String refreshToken;

    public Auth() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
