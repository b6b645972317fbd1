/*
 * Keeps the user's login, passwords, pin state and app preferences in memory and mirrors changes
 * to SharedPreferences. The constructor loads most fields from the preferences once, and decrypts
 * the stored password with PaymentManager's crypto key only when a login exists. Most setters
 * update the field and write the key only when the value changes, while the clear methods blank
 * the field and remove the key. setPassword and savePin encrypt before storing. checkPin, savePin
 * and the attempt methods share the pinFails counter. Most methods synchronize on the instance, so
 * a field and its preference are updated under the same lock.
 */
package api.purchase;

import android.content.SharedPreferences;
import android.util.Log;

import api.PaymentManager;
import app.util.ClockSource;
import app.util.CryptoHelper;

public class UserData {
  /**
   * Backing store for every persisted value, set in the constructor before any read; the
   * constructor and every method read or write through it.
   */
  private SharedPreferences prefs = null;
  /**
   * Starts from the stored "login" value, or "" when none is stored. This class only ever assigns
   * a non-null string, so the later equals and isEmpty calls on it need no null check.
   */
  private String login;
  private String previousLogin;           // previously entered login
  /**
   * The plain form is held here; the copy stored under "password" is the encrypted one.
   */
  private String password;                // general used password, can be real or virtual
  private String pin;                     // a temporary pin in memory
  private String notifyUser;
  private int pinFails;                   // number of pin fails
  private boolean loggerEnabled;          // logger enabled
  private boolean pinCreated;             // whether a pin is created
  /**
   * Replaced from "SHARECODE" in the constructor; setShareCode overwrites it without a change or
   * null check.
   */
  private String shareCode = "";
  /**********************************************************************************************************************************************/
  // editable virtual consumer data
  /**********************************************************************************************************************************************/
  private String virtualLogin;            // contains a stored virtual login
  private String virtualPassword;         // contains the consumer's virtual password
  private String virtualRealPassword;     // contains the consumer's virtual real password
  private String registeredLogin;         // login of the registered consumer
  private String registeredPassword;      // registered user's password
  private boolean virtualUserRegistered;
  private boolean virtualEmailAdded;      // whether an email was added to the virtual consumer
  /**********************************************************************************************************************************************/
  // preferences
  /**********************************************************************************************************************************************/
  private String consumerLanguage; // consumer's language
  private String region;
  private String regionFilename;
  private int fingerprintSensor;
  private boolean appUpgradeSession;
  private boolean showDataSavingAlert;
  /**
   * Shared by the constructor, savePin, checkPin and setPassword for all pin and password
   * encryption, always paired with PaymentManager's crypto key.
   */
  private CryptoHelper cipher = new CryptoHelper();
  /**
   * The pin as stored, in encrypted form; checkPin decrypts it with the entered pin.
   */
  private String encryptedPin;
  /**
   * Its text is used as the preference key for the encrypted pin in the constructor, savePin and
   * logKeys.
   */
  private String deviceId="deviceId";

  public UserData(SharedPreferences p) {
    boolean memento = false;

    // memento is false here, so prefs always takes the passed store before the reads below use it.
    if (!memento) {
      prefs = p;
    }
    previousLogin =   prefs.getString("previousLogin", "");
    virtualLogin =    prefs.getString("loginVirtual", "");
    virtualPassword = prefs.getString("loginVirtualPassword", "");
    virtualRealPassword = prefs.getString("loginVirtualRealPassword", "");
    registeredLogin = prefs.getString("loginRegistered", "");
    registeredPassword =   prefs.getString("loginRegisteredPassword", "");
    virtualUserRegistered =   prefs.getBoolean("virtualUserReg", false);
    virtualEmailAdded =   prefs.getBoolean("virtualEmailAdded", false);
    pinCreated =      prefs.getBoolean("pinCreated", false);
    pinFails =        prefs.getInt("pinFails", 0);
    notifyUser =      prefs.getString("notifyUser", "");
    // Read through readString with the deviceId key, the same key and path savePin writes.
    encryptedPin = readString(deviceId, "");
    boolean hideVirtual =    prefs.getBoolean("hideVirtual", false);
    appUpgradeSession =    prefs.getBoolean("appUpgradeSession", false);

    consumerLanguage=      prefs.getString("consumer_language",  "");
    region =          prefs.getString("region", "");
    regionFilename =  prefs.getString("region_filename", "");
    fingerprintSensor =   prefs.getInt("use_fingerprint_sensor", 0); 
    showDataSavingAlert =   prefs.getBoolean("show_data_saving_alert", false); 
    shareCode = prefs.getString("SHARECODE", "");
    login = prefs.getString("login", "");
    loggerEnabled = prefs.getBoolean("APP_LOGGER_ENABLED", false);
    loggerEnabled=prefs.getBoolean("APP_LOGGER_ENABLED", false);
    // Without a login the password field stays null, and getCachedPassword returns null until
    // setPassword runs.
    if (!login.isEmpty()) {
      password = cipher.decrypt(prefs.getString("password", ""), PaymentManager.getInstance().getCryptoKey());
    } else {
      Log.e("UserData", "LOGIN empty. Cannot recover otp/password!");
    }
    logKeys();
  }

  /**
   * Tests whether the key exists, not its value. clearLogin removes the key, and setLogin never
   * writes an empty login.
   */
  public synchronized boolean hasLogin() {
    return prefs.contains("login");
  }

  /**
   * True whenever the key exists, even if the stored flag is false; isPinCreated gives the flag
   * itself.
   */
  public synchronized boolean hasPinCreated() {
    return prefs.contains("pinCreated");
  }

  public synchronized void clearLogin() {
    login = "";
    prefs.edit().remove("login").apply();
  }

  public synchronized void clearRegisteredPassword() {
    registeredPassword = "";
    prefs.edit().remove("loginRegisteredPassword").apply();
  }

  public synchronized void clearVirtualLogin() {
    virtualLogin = "";
    prefs.edit().remove("loginVirtual").apply();
  }

  public synchronized void clearVirtualPassword() {
    virtualPassword = "";
    prefs.edit().remove("loginVirtualPassword").apply();
  }

  public synchronized void clearNotifyUser() {
    notifyUser = "";
    prefs.edit().remove("notifyUser").apply();
  }

  /**
   * Only the cached password and the "password" key are cleared. The virtual and registered copies
   * that setPassword also wrote are kept.
   */
  public  synchronized void clearPassword() {
    password = "";
    prefs.edit().remove("password").apply();
  }

  /**
   * Removes the key instead of writing 0. Both read back as 0, because the constructor defaults
   * the value to 0.
   */
  public synchronized void resetPinFails() {
    pinFails = 0;
    prefs.edit().remove("pinFails").apply();
  }

  /**
   * Wrong pins allowed in a row; checkPin reports a null pin as this many fails.
   */
  private static final int MAX_PIN_ATTEMPTS = 3;

  /**
   * Whether another pin may be tried: fewer than MAX_PIN_ATTEMPTS fails in a row so far.
   */
  public synchronized boolean hasAttemptsLeft() {
    return getPinFails() < MAX_PIN_ATTEMPTS;
  }

  /**
   * Same effect as resetPinFails, for callers of the attempt methods.
   */
  public void resetAttempts() {
    resetPinFails();
  }

  /**
   * The app lock asks the same pin, so it shares the pin's fail count.
   */
  public boolean hasLoginAttemptsLeft() {
    return hasAttemptsLeft();
  }

  /**
   * Same effect as resetPinFails, for the app lock; the lock shares the pin's counter.
   */
  public void resetLoginFailedCounts() {
    resetPinFails();
  }

  /**
   * An unlock: the fail count is cleared and, when a lock timeout is set, its time stamp restarts
   * from now, so the lock's timeout check counts from this unlock.
   */
  public void registerSuccessfulLogin() {
    resetPinFails();
    PreferenceStore lock = getLockSettings();
    if (lock.contains("timeout")) {
      lock.putLong("timeStamp", ClockSource.getInstance().currentTimeMillis());
    }
  }

  /**
   * The app lock settings ("timeout" in minutes, "timeStamp"), kept in the settings store's
   * preferences.
   */
  public PreferenceStore getLockSettings() {
    return PaymentManager.getInstance().getSettingsStore().getPreferences();
  }

  /**
   * Written on every call, without the change check that most setters use.
   */
  public synchronized void setLoggerEnabled(boolean enabled) {
    this.loggerEnabled = enabled;
    prefs.edit().putBoolean("APP_LOGGER_ENABLED", enabled).apply();
  }

  /**
   * The first call always persists the flag, even false, so the key exists afterwards; later calls
   * write only on change. Example: on a fresh install, setAppUpgradeSession(false) stores false,
   * and a second false call returns early.
   */
  public synchronized void setAppUpgradeSession(boolean flag) {
    if (!prefs.contains("appUpgradeSession")) {
      appUpgradeSession = flag;
      prefs.edit().putBoolean("appUpgradeSession", flag).apply();
    } else {
      if (appUpgradeSession == flag) {
        return;
      }
      appUpgradeSession =flag;
      prefs.edit().putBoolean("appUpgradeSession", flag).apply();
    }
  }



  /**
   * A null language is ignored, as in the other string setters, and an unchanged value skips the
   * write.
   */
  public void setConsumerLanguage(String lang) {
    synchronized(this) {
      final String l = this.consumerLanguage;
      if (lang != null && !lang.equals(l)) {
        consumerLanguage=lang;
        prefs.edit().putString("consumer_language", lang).apply();
      }
    }
  }

  public void setShowDataSavingAlert(boolean flag) {
    synchronized(this) {
      final boolean b = this.showDataSavingAlert;
      if (b != flag) {
        showDataSavingAlert =flag;
        prefs.edit().putBoolean("show_data_saving_alert", flag).apply();
      }
    }
  }

  /**
   * Null, empty and unchanged logins are ignored, so this method never blanks the login;
   * clearLogin does that.
   */
  public synchronized void setLogin(String s) {
    if (!(s == null) && !s.isEmpty() && !this.login.equals(s)) {
      this.login = s;
      prefs.edit().putString("login", s).apply();
    }
  }

  public void setRegisteredLogin(String s) {
    synchronized(this) {
      final String l=this.registeredLogin;
      if (s != null && !s.equals(l)) {
        this.registeredLogin = s;
        prefs.edit().putString("loginRegistered", s).apply();
      }
    }
  }

  public synchronized void setRegisteredPassword(String s) {
    String p = this.registeredPassword;
    if (s != null && !s.equals(p)) {
      this.registeredPassword = s;
      prefs.edit().putString("loginRegisteredPassword", s).apply();
    }
  }

  public void setVirtualLogin(String s) {
    synchronized(this) {
      final String l = this.virtualLogin;
      if (s != null && !s.equals(l)) {
        this.virtualLogin = s;
        prefs.edit().putString("loginVirtual", s).apply();
      }
    }
  }

  /**
   * Stores s as given; setPassword passes the encrypted form here.
   */
  public void setVirtualPassword(String s) {
    synchronized(this) {
      final String l = this.virtualPassword;
      if (s != null && !s.equals(l)) {
        this.virtualPassword = s;
        prefs.edit().putString("loginVirtualPassword", s).apply();
      }
    }
  }

  public void setVirtualRealPassword(String s) {
    synchronized(this) {
      final String l = this.virtualRealPassword;
      if (s != null && !s.equals(l)) {
        this.virtualRealPassword = s;
        prefs.edit().putString("loginVirtualRealPassword", s).apply();
      }
    }
  }

  /**
   * No field caches this flag; isLostPasswordUsed reads the preference on every call.
   */
  public synchronized void setLostPasswordUsed(boolean b) {
    prefs.edit().putBoolean("lostPasswordUsed", b).apply();
  }

  /**
   * Resets the fail count first and caches the plain pin, then encrypts it with PaymentManager's
   * crypto key. Only a non-empty result is written, but encryptedPin is replaced in every case, so
   * checkPin uses the new value even when the write is skipped.
   */
  public void savePin(String pin) {
    setPinFails(0);
    synchronized(this) {
      this.pin = pin;
    }

    String key = PaymentManager.getInstance().getCryptoKey();
    encryptedPin = cipher.encrypt(key, pin);
    synchronized(this) {
      if (encryptedPin != null && !encryptedPin.isEmpty()) {
        writeString(deviceId, encryptedPin);
      }
    }
  }

  public void setNotifyUser(String s) {
    synchronized(this) {
      final String l = this.notifyUser;
      if (s != null && !s.equals(l)) {
        this.notifyUser = s;
        prefs.edit().putString("notifyUser", s).apply();
      }
    }
  }

  /**
   * Kept only in the preferences, with no field and no lock; isOtpErrorState reads it back
   * directly.
   */
  public void setOtpErrorState(boolean value) {
    prefs.edit().putBoolean("OTP_ERROR_STATE", value).apply();
  }

  public void setPinCreated(boolean b) {
    synchronized(this) {
      final boolean p = pinCreated;
      if (p != b) {
        pinCreated = b;
        prefs.edit().putBoolean("pinCreated", b).apply();
      }
    }
  }

  /**
   * Writes only when the count changes. checkPin and savePin change the counter through here, and
   * resetPinFails removes the key instead.
   */
  public synchronized void setPinFails(int i) {
    int f = getPinFails();
    if (f != i) {
      pinFails = i;
      prefs.edit().putInt("pinFails", i).apply();
    }
  }

  /**
   * Returns the fail count after this try: 0 on a match, otherwise the previous count plus one,
   * which is also stored. Example: after 2 earlier fails, a wrong pin returns 3 and stores 3, and
   * hasAttemptsLeft then turns false. A null pin returns 3 and leaves the stored count as it was.
   */
  public int checkPin(String sPin) {
    int s = 0;
    synchronized(this) {
      if (sPin != null) {
        // decrypt the stored pin with the entered one and compare it to the key
        if (cipher.decrypt(encryptedPin, sPin).equals(PaymentManager.getInstance().getCryptoKey())) {
          setPinFails(0);
          s = 0;
        } else {
          // Java monitors are reentrant, so this inner lock on the same object is already held
          // here.
          synchronized(this) {
            s = getPinFails() + 1;
            setPinFails(s);
          }

          Log.e("UserData", "pin fails: " + s);
        }
      } else {
        Log.e("UserData", "pin is null");
        s = 3;
      }
    }

    return s;
  }

  public void setPreviousLogin(String s) {
    synchronized(this) {
      final String l = previousLogin;
      if (s != null && !s.equals(l)) {
        previousLogin = s;
        prefs.edit().putString("previousLogin", s).apply();
      }
    }
  }

  /**
   * Tests whether the key exists, so it stays false until setConsumerLanguage first stores a
   * non-null language.
   */
  public synchronized boolean hasConsumerLanguage() {
    return prefs.contains("consumer_language");
  }

  public void setRegion(String s) {
    synchronized(this) {
      final String l = region;
      if (s != null && !s.equals(l)) {
        region = s;
        prefs.edit().putString("region", s).apply();
      }
    }
  }

  public void setRegionFilename(String s) {
    synchronized(this) {
      final String l = regionFilename;
      if (s != null && !s.equals(l)) {
        regionFilename = s;
        prefs.edit().putString("region_filename", s).apply();
      }
    }
  }

  /**
   * No null or change check, unlike the other string setters; the value is written on every call.
   */
  public synchronized void setShareCode(String s) {
    this.shareCode = s;
    prefs.edit().putString("SHARECODE", s).apply();
  }

  public void setFingerprintSensor(int i) {
    synchronized(this) {
      final int f = fingerprintSensor;
      if (f != i) {
        fingerprintSensor = i;
        prefs.edit().putInt("use_fingerprint_sensor", i).apply();
      }
    }
  }

  public void setVirtualUserRegistered(boolean b) {
    synchronized(this) {
      final boolean v = virtualUserRegistered;
      if (v != b) {
        virtualUserRegistered = b;
        prefs.edit().putBoolean("virtualUserReg", b).apply();
      }
    }

  }

  /**
   * Returns the stored, encrypted "password" value, or "" when none exists; getCachedPassword
   * returns the plain value from memory.
   */
  synchronized public String getPassword() {
    return prefs.getString("password", "");
  }

  public void setVirtualEmailAdded(boolean b) {
    synchronized(this) {
      final boolean v = virtualEmailAdded;
      if (v != b) {
        virtualEmailAdded = b;
        prefs.edit().putBoolean("virtualEmailAdded", b).apply();
      }
    }
  }

  /**
   * Falls back to the stored value when the cache is empty; after clearLogin this reloads ""
   * because the key is gone.
   */
  synchronized public String getLogin() {
    if (login == null || login.isEmpty()) {
      login = prefs.getString("login", "");
    }
    return login;
  }

  


  //update password in memory & edit in prefs
  public void setPassword(String s) {
    // Null or empty passwords are ignored. Otherwise the plain value is cached and the fail count
    // is reset before encryption.
    if (!(s == null) && !s.isEmpty()) {
      synchronized(this) {
        this.password = s;
      }

      setPinFails(0);

      synchronized(this) {
        String decPass = getCachedPassword();
        if (decPass != null && !decPass.isEmpty()) {
          String key = PaymentManager.getInstance().getCryptoKey();
          // The encrypted form goes to the virtual or the registered slot, depending on whether
          // the current login looks virtual, and in both cases also to "password".
          String scrambled_pass = cipher.encrypt(decPass, key);
          VirtualConsumerManager manager = VirtualConsumerManager.getInstance();
          String currentLogin = this.login;
          boolean b = false;
          // An empty login counts as not virtual, so the password then goes to the registered
          // slot.
          if (!currentLogin.isEmpty()) {
            b = manager.isVirtualLogin(currentLogin);
          } else {
            Log.e("virtualConsumerManager", "Error, login missing");
          }
          if (b) {
            setVirtualPassword(scrambled_pass);
          } else {
            setRegisteredPassword(scrambled_pass);
          }

          prefs.edit().putString("password", scrambled_pass).apply();
        }
      }
    }
  }

  /**
   * Tests whether the key exists; getFingerprintSensor returns the cached value, which is 0 when
   * the key is missing.
   */
  public synchronized boolean hasFingerprintSensor() {
    return prefs.contains("use_fingerprint_sensor");
  }

  public synchronized boolean isLostPasswordUsed() {
    return prefs.getBoolean("lostPasswordUsed", false);
  }

  public boolean isOtpErrorState() {
    return prefs.getBoolean("OTP_ERROR_STATE", false);
  }

 /**
  * "%26s" pads each key name on the left to 26 characters.
  */
 private static final String LEFT_ALIGNMENT = "%26s";

  public void logKeys() {
    String key;
    String value;
    key = "login";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "previousLogin";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "password";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);


    key = "loginVirtual";
    value = prefs.getString(key, "");
    key=String.format("%26s", key);

    key = "loginVirtualPassword";
    value = prefs.getString(key, "");
    key=String.format("%26s", key);

    key = "loginRegistered";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "loginRegisteredPassword";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "virtualUserReg";
    boolean pCarrierOnlyReg = prefs.getBoolean(key, false);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "virtualEmailAdded";
    boolean pVirtualEmailAdded = prefs.getBoolean(key, false);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "hideVirtual";
    boolean pHideVirtual = prefs.getBoolean(key, false);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "pinCreated";
    boolean pinCreatedFlag = prefs.getBoolean(key, false);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "pinFails";
    int pinFails = prefs.getInt(key, 0);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "notifyUser";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = deviceId;
    value = readString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);


    key = "consumer_language";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "region";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "region_filename";
    value = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key = "use_fingerprint_sensor";
    int fpSensor = prefs.getInt(key, 0);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "appUpgradeSession";
    boolean appUpgradeSession = prefs.getBoolean(key, false);
    key=String.format(LEFT_ALIGNMENT, key);

    key = "SHARECODE";
    String sharecode = prefs.getString(key, "");
    key=String.format(LEFT_ALIGNMENT, key);

    key=String.format(LEFT_ALIGNMENT, "mLogin");
    key=String.format(LEFT_ALIGNMENT, "mPreviousLogin");
    key=String.format(LEFT_ALIGNMENT, "mOtp");
    key=String.format(LEFT_ALIGNMENT, "mLoginVirtual");
    key=String.format(LEFT_ALIGNMENT, "mLoginVirtualPassword");
    key=String.format(LEFT_ALIGNMENT, "mLoginVirtualRealPassword");
    key=String.format(LEFT_ALIGNMENT, "mLoginRegistered");
    key=String.format(LEFT_ALIGNMENT, "mLoginRegisteredPassword");
    key=String.format(LEFT_ALIGNMENT, "mVirtualConsumerRegistered");
    key=String.format(LEFT_ALIGNMENT, "mPin");
    key=String.format(LEFT_ALIGNMENT, "mEncryptedPin");
    key=String.format(LEFT_ALIGNMENT, "mPinCreated exists");
    boolean pinExt = prefs.contains("pinCreated");
    key=String.format(LEFT_ALIGNMENT, "mPinCreated");
    key=String.format(LEFT_ALIGNMENT, "mPinFailsCount");
    key=String.format(LEFT_ALIGNMENT, "mVirtualUserEmailAdded");
    key=String.format(LEFT_ALIGNMENT, "mConsumerLanguage");
    key=String.format(LEFT_ALIGNMENT, "mRegion");
    key=String.format(LEFT_ALIGNMENT, "mRegionFilename");
    key=String.format(LEFT_ALIGNMENT, "mUseFingerprintSensor");
    key=String.format(LEFT_ALIGNMENT, "mDisableDataSavingAlert");
    key=String.format(LEFT_ALIGNMENT, "mAppUpgradedSession");
    key=String.format(LEFT_ALIGNMENT, this.appUpgradeSession);

    return;
  }

  /**
   * Thin wrappers over prefs, so the encrypted pin lives in the same preference file as the other
   * values.
   */
  private String readString(String filename, String defaultString) {
    return prefs.getString(filename, defaultString);
  }

  private void writeString(String filename, String content) {
    prefs.edit().putString(filename, content).apply();
  }

  public boolean isLoggerEnabled() {
    return loggerEnabled;
  }

  public synchronized boolean isAppUpgradeSession() {
    return appUpgradeSession;
  }

  public synchronized String getConsumerLanguage() {
    return consumerLanguage;
  }

  public synchronized boolean isShowDataSavingAlert() {
    return showDataSavingAlert;
  }

  public synchronized String getRegisteredLogin() {
    return registeredLogin;
  }

  public synchronized String getVirtualLogin() {
    return virtualLogin;
  }

  public synchronized String getVirtualPassword() {
    return virtualPassword;
  }

  public synchronized String getVirtualRealPassword() {
    return virtualRealPassword;
  }

  public synchronized String getNotifyUser() {
    return notifyUser;
  }

  /**
   * The plain password held in memory; it is null when the constructor found no login and
   * setPassword has not run yet.
   */
  public synchronized String getCachedPassword() {
    return password;
  }

  public synchronized boolean isPinCreated() {
    return pinCreated;
  }

  public synchronized int getPinFails() {
    return pinFails;
  }

  public synchronized String getPreviousLogin() {
    return previousLogin;
  }

  public synchronized String getRegion() {
    return region;
  }

  public synchronized String getRegionFilename() {
    return regionFilename;
  }

  public String getShareCode() {
    return shareCode;
  }

  public synchronized int getFingerprintSensor() {
    return fingerprintSensor;
  }

  public synchronized boolean isVirtualUserRegistered() {
    return virtualUserRegistered;
  }

  public synchronized boolean isVirtualEmailAdded() {
    return virtualEmailAdded;
  }
}
