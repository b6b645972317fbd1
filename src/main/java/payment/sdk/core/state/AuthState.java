package payment.sdk.core.state;

/**
 * Session credentials handed out by the server after a consumer login; empty until then. A fresh
 * object is made by each init.
 */
public class AuthState {
    private String user = "";
    private String password = "";

    public synchronized void setSession(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized String getPassword() {
        return password;
    }
}
