package payment.sdk.core.state;

import java.util.ArrayList;
import java.util.List;

/**
 * Session credentials handed out by the server after a consumer login, with the services (e.g.
 * travel cards) the session may use; empty until then. A fresh object is made by each init.
 */
public class AuthState {
    private String user = "";
    private String password = "";
    private ArrayList<String> services = new ArrayList<>();

    /**
     * A new session starts without services; setServices gives them.
     */
    public synchronized void setSession(String user, String password) {
        this.user = user;
        this.password = password;
        this.services = new ArrayList<>();
    }

    public synchronized void setServices(List<String> services) {
        this.services = new ArrayList<>(services);
    }

    public synchronized ArrayList<String> getServices() {
        return new ArrayList<>(services);
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized String getPassword() {
        return password;
    }
}
