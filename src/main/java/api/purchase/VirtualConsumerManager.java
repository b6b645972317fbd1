/*
 * Creates, stores and logs in a virtual consumer tied to the device, through PaymentManager. login
 * picks one of three paths. If the stored consumer is logged in and virtual, it reloads the
 * configuration. If stored virtual credentials exist, it logs in through fetchConsumer. Otherwise
 * createVirtualConsumer registers a new account with a login built from the device id and a random
 * password. The virtual login and the encrypted virtual password are kept in PaymentManager, and
 * hasVirtualConsumer checks both before a login is tried. getInstance hands out one shared
 * instance.
 */
package api.purchase;

import android.util.Log;

import api.PaymentManager;
import api.model.FeedbackConfig;
import api.model.LoanStore;
import api.model.PurchaseResult;
import api.client.ApiClient;
import api.net.ApiTask;
import sdk.core.api.config.FeedbackConfigProvider;
import api.protocol.dict.RequestParams;
import api.protocol.dict.ResponseParser;
import api.request.ApiRequest;
import app.util.CryptoHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

public class VirtualConsumerManager {
  private static VirtualConsumerManager instance;
  /**
   * When true, createVirtualConsumer builds a new login even if one is stored; login resets this
   * to false on every call.
   */
  boolean forceRecreate = false;
  /**
   * Adds the code from params to the consumer config when it has at least two characters and is
   * not listed yet; a null params or a shorter code changes nothing. Example: "AB" is added once,
   * and a later "AB" is skipped.
   */
  static void saveConsumerFromResponse(VirtualConsumerManager h, LoanStore params) {
    if (params != null) {
      final String log = params.getCode();
      if (log != null && log.length() >= 2
          && ((!PaymentManager.getInstance().getConsumerConfig().hasConsumerCodes())
              || (!PaymentManager.getInstance().getConsumerConfig().getConsumerCodes().contains(log)))) {
        PaymentManager.getInstance().getConsumerConfig().addConsumerCode(log);
      }
    }
  }

  /**
   * The stored virtual password is decrypted only when both the password and the virtual login are
   * present. Without a usable virtual consumer, this method either creates one, when
   * recreateOnFail is set, or reports a "consumerget" result with code 5.
   */
  final void fetchConsumer(ConsumerCallback callback, String consumerLanguage, boolean recreateOnFail) {
    String login = PaymentManager.getInstance().getVirtualLogin();
    String uid = PaymentManager.getInstance().getVirtualLogin();
    String password = "";
    String pw = PaymentManager.getInstance().getVirtualPassword();

    if (!pw.isEmpty()) {
      if (!uid.isEmpty()) {
        password = new CryptoHelper().decrypt(pw, PaymentManager.getInstance().getCryptoKey());
      } else {
        Log.e("virtualConsumerManager", "LOGIN_VIRTUAL empty. Cannot recover virtual consu's password!");
      }
    }

    if (hasVirtualConsumer()) {
      PaymentManager.getInstance().setLogin(login);
      PaymentManager.getInstance().getConsumerConfig().setPassword(password);
      // FetchConsumerCallback receives the login result, along with recreateOnFail and the
      // language.
      PaymentManager.getInstance().loginConsumer(new FetchConsumerCallback(this, callback, recreateOnFail, consumerLanguage), login, password, null);
    } else if (recreateOnFail) {
      createVirtualConsumer(callback, consumerLanguage, null);
    } else {
      callback.onResult(new PurchaseResult("consumerget", 5, ""));
    }
  }

  /**
   * Synchronized, so two login calls cannot interleave their path choice or the forceRecreate
   * reset.
   */
  public synchronized void login(ConsumerCallback callback, String consumerLanguage) {
    forceRecreate = false;
    if (PaymentManager.getInstance().hasStoredConsumer()) {
      if (PaymentManager.getInstance().getConsumerConfig().isLoggedIn()
       && hasVirtualLogin() 
       && hasVirtualConsumer()) {
        PaymentManager paymentManager = PaymentManager.getInstance();
        LoginCallback loginCallback = new LoginCallback(this, callback, consumerLanguage);
        // Reloads the configuration with the "force_skip_cache" tag; ForceSkipCacheCallback wraps
        // LoginCallback, which carries the caller's callback onward.
        paymentManager.loadConfiguration(new ForceSkipCacheCallback(this, loginCallback), null, "force_skip_cache", false);
      } else if (hasVirtualConsumer()) {
        fetchConsumer(callback, consumerLanguage, true);
      } else {
        createVirtualConsumer(callback, consumerLanguage, null);
      }
    } else {
      createVirtualConsumer(callback, consumerLanguage,null);
    }
  }

  public void createVirtualConsumer(ConsumerCallback callback, String consumerLanguage,HashMap h) {
    String uid = PaymentManager.getInstance().getVirtualLogin();
    if (uid != null && !uid.isEmpty()) {
      ApiClient.getInstance().setUser(uid);
    }
    String login = uid;
    // A new login is derived only when none is stored or forceRecreate is set; an existing virtual
    // login is reused otherwise.
    if (uid ==null || uid.isEmpty() || forceRecreate) {
      String l = PaymentManager.getInstance().getDeviceId();
      if (l != null && !l.isEmpty()) {
        login = "virtual+" + l + "@virtual.payments.example";
        PaymentManager.getInstance().setVirtualLogin(login);
      } else {
        login = "";
      }
      if (login.isEmpty()) {
        Log.e("virtualConsumerManager", "Error, cannot create virtual customer");
      } else {
        PaymentManager.getInstance().setLogin(login);
      }
    }
    // Registration goes ahead only with a non-empty login; otherwise the caller gets a
    // "consumerset" result with code 8.
    if (!login.isEmpty()) {
      String reference = PaymentManager.getInstance().getLogin();
      PaymentManager.getInstance().getConsumerConfig().setReference(reference);
      PaymentManager.getInstance().setLogin(login);
      PaymentManager.getInstance().setVirtualLogin(login);
      PaymentManager.getInstance().setConsumerRegistered(false);
      HashMap terms= new HashMap<String,String>(1);
      // The "_TERMS" entry is sent with the text "{timestamp}" as written, inside the
      // consumer_dict_keystore parameter.
      terms.put("_TERMS", "{timestamp}");
      RequestParams tradeTerms = new RequestParams();
      tradeTerms.begin();
      for (HashMap.Entry<String,String> e: (Set<HashMap.Entry<String,String>>) terms.entrySet()) {
        tradeTerms.put(e.getKey(), e.getValue());
      }
      HashMap consumer_dict_keystore = new HashMap<String,Object>();
      consumer_dict_keystore.put("consumer_dict_keystore", tradeTerms.build());
      ApiRequest postparams = new ApiRequest("consumerset", new RequestParams(), new ResponseParser(), "force_skip_cache", null);
      postparams.setService("register");
      postparams.setAuthUser(PaymentManager.getInstance().getRegistrationUser());
      postparams.setAuthPassword(PaymentManager.getInstance().getRegistrationPassword());
      postparams.addParam("consumer_str_firstname", "");
      postparams.addParam("consumer_str_lastname", "");
      postparams.addParams(consumer_dict_keystore);
      //account
      HashMap consumer_account = new HashMap<String,Object>();
      FeedbackConfig c = FeedbackConfigProvider.getFeedbackConfig();
      if (c != null) {
        String [] paymentAccounts=c.getPaymentSettings().getAccountTypes();
        ArrayList knownAccounts = new ArrayList<String>(Arrays.asList(paymentAccounts));
        knownAccounts.remove("IQ_BONUS");
        // An account is attached only when the feedback config exists and exactly one account type
        // remains after "IQ_BONUS" is removed. Example: ["IQ_BONUS", "CARD"] leaves ["CARD"],
        // which gives index "+", type "CARD" and number "0".
        if (knownAccounts.size() == 1) {
          String paymentAccount = (String) knownAccounts.get(0);
          if ((paymentAccount != null) && !paymentAccount.isEmpty()) {
            RequestParams account=new RequestParams();
            account.begin();
            account.put("index", "+");
            account.put("type", paymentAccount);
            account.put("number", "0");
            consumer_account.put("consumer_account",account.build());
          }
        }
      }
      postparams.addParams(consumer_account);
      postparams.addParam("consumer_str_email", login);

      // 36 characters: 26 letters and 10 digits.
      char [] charArray = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();

      // Use a String appender to create the random password


      StringBuilder randomVirtualConsumerPassword = new StringBuilder();
      // A secure random source
      Random random = new SecureRandom();

      // Eight draws from 36 characters give 36^8, about 2.8 trillion, possible passwords.
      for (int i = 0; i < 8; ++i) {
        randomVirtualConsumerPassword.append(charArray[random.nextInt(charArray.length)]);
      }

      String password = randomVirtualConsumerPassword.toString();
      if (password != null && !password.isEmpty()) {
        String key = PaymentManager.getInstance().getCryptoKey();
        // Only the encrypted copy is kept in PaymentManager. The plain password goes in the
        // request, and fetchConsumer later recovers it by decrypting with the same crypto key.
        String scrambled_pass = new CryptoHelper().encrypt(password, key);
        PaymentManager.getInstance().setVirtualPassword(scrambled_pass);
      } else {
        Log.e("virtualConsumerManager", "LOGIN_VIRTUAL empty. Cannot store virtual consu's password!");
      }
      postparams.addParam("consumer_str_password", password);
      postparams.addParam("consumer_str_language", consumerLanguage);
      // CreateConsumerCallback receives the registration result together with the caller's
      // callback and language.
      ApiTask task = new ApiTask(PaymentManager.getInstance().getContext(), new CreateConsumerCallback(this, callback, consumerLanguage));
      task.execute(postparams);
    } else {
      Log.e("virtualConsumerManager", "failed to create virtual consumer");
      callback.onResult(new PurchaseResult("consumerset", 8, ""));
    }
  }

  /**
   * True only when the stored virtual login looks virtual and the stored password decrypts to a
   * non-empty string with the crypto key.
   */
  public boolean hasVirtualConsumer() {
    String uid = PaymentManager.getInstance().getVirtualLogin();
    String password = PaymentManager.getInstance().getVirtualPassword();
    if (isVirtualLogin(uid)) {
      if (password != null && !password.isEmpty() && !uid.isEmpty()) {
        String realUserPass = new CryptoHelper().decrypt(password, PaymentManager.getInstance().getCryptoKey());
        return !realUserPass.isEmpty();
      }
    }
    return false;
  }

  /**
   * Lazily creates the single instance; the lock keeps two threads from each creating one.
   */
  public static synchronized VirtualConsumerManager getInstance() {
    if (instance == null) {
      instance = new VirtualConsumerManager();
    }
    return instance;
  }

  /**
   * Both markers may appear anywhere in the string, not only as prefix and suffix. login must be
   * non-null.
   */
  public boolean isVirtualLogin(String login) {
    return (login.contains("virtual+") && login.contains("@virtual.payments.example"));
  }
  /**
   * Tests PaymentManager's current login, not the stored virtual login, and logs an error when the
   * current login is empty.
   */
  public boolean hasVirtualLogin() {
    String login = PaymentManager.getInstance().getLogin();
    if (!login.isEmpty()) {
      boolean virtual = isVirtualLogin(login);
      if (virtual) {
        return true;
      }
    } else {
      Log.e("virtualConsumerManager", "Error, login missing");
    }
    return false;
  }

  /**
   * Whether a virtual consumer is the one logged in: the current login is a virtual one.
   */
  public boolean isActive() {
    return hasVirtualLogin();
  }

}
