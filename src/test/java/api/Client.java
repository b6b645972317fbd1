package api;

import android.app.Activity;
import android.support.v4.media.session.AppHelpers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;
import lib.payments.core.callback.RequestCallback;

import net.valdeza.turunjoukkoliikenne.LocalBackend;

import org.robolectric.Robolectric;

/**
 * Sets the client up as the app's start does (AppInitializer has run as the Application; the
 * region set-up of the start screens) and waits for the answers of its asynchronous calls.
 */
final class Client {

    private Client() {
    }

    /**
     * The region's shop from its configuration, as the start screens set it up, with the server
     * and shop info loaded as the start flow loads it.
     */
    static PaymentManager region(String code) {
        AppHelpers.setUpPaymentManagerForRegion(Robolectric.buildActivity(Activity.class).get(), code);
        PaymentManager pm = PaymentManager.getInstance();
        PurchaseResult info = await(sink -> pm.initialize(errorCallback(sink)));
        if (!info.isSuccess()) {
            throw new AssertionError("server info not loaded: " + info.getErrorCode());
        }
        return pm;
    }

    /** Starts a call with a sink for its answer and runs the app until the answer is there. */
    static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        LocalBackend.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    static ErrorCallback errorCallback(Consumer<PurchaseResult> sink) {
        return result -> {
            sink.accept(result);
            return true;
        };
    }

    static RequestCallback requestCallback(Consumer<PurchaseResult> sink) {
        return new RequestCallback() {
            @Override
            public boolean onResult(PurchaseResult result) {
                sink.accept(result);
                return true;
            }

            @Override
            public boolean onError(PurchaseResult result) {
                sink.accept(result);
                return true;
            }
        };
    }

    /** Logs the consumer in with the e-mail and password, as the login page does. */
    static PurchaseResult login(String email, String password) {
        return await(sink -> PaymentManager.getInstance().login(errorCallback(sink), email, password, null));
    }
}
