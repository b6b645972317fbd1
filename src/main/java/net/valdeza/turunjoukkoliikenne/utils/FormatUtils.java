/*
 * Formats values for display in the payment app: account labels, money and prices with currency
 * symbols, durations, countdowns, dates and times, purchase error messages, hex strings and tinted
 * drawables. Most methods are static helpers that read string resources through the given Context.
 * getLocale supplies the UI locale used by the money and time-difference formatters, and
 * PaymentTypeResolver supplies payment type names. The shared state is the travel card name map,
 * filled once at class load, and the timeFormat formatter. That formatter's time zone is set at
 * class load and set again to the current default by formatDateTimeLocale and formatDateTimeShort.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import api.error.ErrorMapper;
import api.model.Account;
import api.model.PurchaseResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.payiq.tickets.R;

/**
 * Formating utils
 */
public class FormatUtils{

	// travelcard labels, map customer id to label resource id
	private static HashMap travelCardNames = new HashMap();
	static {
		// Keys are customer ids matched exactly and case-sensitively; values are string resource
		// ids stored as boxed Integers in a raw map, which getTravelCardName unboxes.
		travelCardNames.put("TURKUTC", R.string.travelcard_name_turku);
		travelCardNames.put("TROIKA", R.string.travelcard_name_troika);
		travelCardNames.put("TESTSUITE", R.string.travelcard_name_testsuite);
		travelCardNames.put("PODOROZHNIK", R.string.travelcard_name_podorozhnik);
	}

    // data formatters
    public final static DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    /**
     * Pads to at least two digits, so 5 becomes "05" and 123 stays "123"; formatTimeDiff uses it
     * for the hour, minute and second fields.
     */
    public final static DecimalFormat twoDigitFormat = new DecimalFormat("#00");
    /**
     * Shared 24-hour formatter used by formatDateTimeFull; Locale.ENGLISH keeps Western digits
     * whatever the device language.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    static {
        // Captures the device's default zone once when the class loads; later zone changes reach
        // this formatter only through formatDateTimeLocale and formatDateTimeShort.
        timeFormat.setTimeZone(SimpleTimeZone.getDefault());
    }

    /**
     * Builds a one- or two-line account label. It starts with the payment type's display name,
     * then adds either the remaining balance in parentheses or, when the account has status text,
     * that text on a new line. A null account yields the "no account" string, and status text
     * takes priority over balance.
     */
    public static String getAccountDescription(Context ctx, Account account)
    {
        if (account == null){
            return ctx.getResources().getString(R.string.account_name_none);
        }

        StringBuilder sb = new StringBuilder();
        // The trailing space plus the " (" below gives two spaces before the balance, e.g. "Card
        // (12.50 left)" if the resource read "[left] left".
        sb.append(PaymentTypeResolver.getInstance().getDisplayName(account.getPayType(), ctx) + " ");
        if (account.getStatusText() == null || account.getStatusText().equals("")){
            if (account.hasBalance()){
                String left = ctx.getResources().getString(R.string.account_left);
                // A DecimalFormat built from a pattern follows the default locale's separators, so
                // 12.5 prints as "12.50" or "12,50".
                String leftVal = moneyFormat.format(account.getBalance());
                // The resource text carries a literal "[left]" placeholder, which is replaced with
                // the formatted balance.
                left = left.replace("[left]", leftVal);
                sb.append(" (");
                sb.append(left);
                sb.append(")");
            }
        }
        else {
		    sb.append("\n");
            sb.append(account.getStatusText());
        }

        return sb.toString();
    }

    /**
     * Formats milliseconds as H:MM:SS. Hours wrap at 24 and the computed day count is not part of
     * the output, so 90061000 ms (1 day, 1 h, 1 min, 1 s) gives "1:01:01".
     */
    public static String formatDuration(long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;
        long day = (millis / (1000 * 60 * 60)) / 24;

        return String.format(Locale.ENGLISH,"%d:%02d:%02d", hour, minute, second);
    }

    /**
     * Rounds half up to two decimals and appends the symbol for an ISO 4217 currency code.
     * BigDecimal.valueOf works from the double's shortest decimal string, so 2.345 rounds to 2.35.
     * With no code, only the number is returned, in the UI locale, e.g. "2,35" under Finnish.
     */
    public static String formatMoney(Context ctx, double value, String currencySymbol){
        // Round half up to two decimals
        Double val = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
        if ((currencySymbol == null) || (currencySymbol.length() == 0)){
            return String.format(getLocale(ctx), "%.2f", val);
        }

        String cur = "";
        if (!currencySymbol.isEmpty()) {
            // Currency.getInstance throws IllegalArgumentException for an unknown code. getSymbol
            // uses the default locale and may return just the code; the branches below then
            // substitute a fixed sign for four codes, and any other code stays as letters.
            cur = Currency.getInstance(currencySymbol).getSymbol();
            if (cur.equals(currencySymbol)){
                if (currencySymbol.equals("UAH"))
                    cur = "₴";
                else if (currencySymbol.equals("RUB"))
                    cur = "₽";
                else if (currencySymbol.equals("EUR"))
                    cur = "€";
                else if (currencySymbol.equals("USD"))
                    cur = "$";
            }
        }
        return String.format(getLocale(ctx), "%.2f", val) + " " + cur;
	}

    /**
     * Appends a currency symbol to an already formatted price string without reformatting the
     * number. Empty input, a value that parses to zero or less, or a missing currency code yields
     * "".
     */
    public static String formatPrice(String val, String currencySymbol){
        if (val.isEmpty())
            return "";
        String format = "";

        try {
            Double price = Double.valueOf(val);
            // Non-numeric text only logs an error here and then falls through, so "abc" with "EUR"
            // returns "abc €".
            if (price <= 0.0)
                return "";
        } catch (Exception exc){
            Log.e("FormatUtils", "Error checking price");
        }

        if ((currencySymbol == null) || (currencySymbol.isEmpty())){
            return "";
        }

        String cur = "";
        if (!currencySymbol.isEmpty()) {
            // Same symbol lookup and fallback as in formatMoney.
            cur = Currency.getInstance(currencySymbol).getSymbol();
            if (cur.equals(currencySymbol)){
                if (currencySymbol.equals("UAH"))
                    cur = "₴";
                else if (currencySymbol.equals("RUB"))
                    cur = "₽";
                else if (currencySymbol.equals("EUR"))
                    cur = "€";
                else if (currencySymbol.equals("USD"))
                    cur = "$";
            }
        }
        format =  val + " " + cur;

        return format;
    }

    /**
     * Formats a millisecond difference. The literal template "{timediff}" gives an optional day
     * count plus HH:MM:SS. Any other template is treated as a SimpleDateFormat pattern applied in
     * UTC, so the difference reads as a clock time from the epoch, e.g. "HH:mm" with 5400000 gives
     * "01:30".
     */
    public static String formatTimeDiff(Context ctx, String template, long diff)
    {
        if (template.equals("{timediff}")){
            int val = (int)(diff / 1000);
            int sec = val % 60;
            val = (int) ((diff / (1000 * 60)) % 60);
            int min = val;
            val = (int) ((diff / (1000 * 60 * 60)) % 24);
            int hour = val;
            // Days come from the whole seconds left after removing hours, minutes and seconds.
            // Example: 93784000 ms is 93784 s, giving sec 4, min 3, hour 2 and day (93784 - 7200 -
            // 180 - 4) / 86400 = 1, which formats as "1d 02:03:04" without a Context.
            val = (int) (((diff / 1000) - hour * 3600 - min * 60 - sec) / (24*3600));
            int day = val;

            StringBuilder sb = new StringBuilder();
            if (day > 0){
                sb.append(day);
                // Without a Context the day suffix falls back to a literal 'd'.
                if (ctx != null){
                    sb.append(ctx.getResources().getString(R.string.capt_days_abr_short));
                }
                else {
                    sb.append('d');
                }
                sb.append(' ');
            }

            sb.append(FormatUtils.twoDigitFormat.format(hour)).append(':').
            append(FormatUtils.twoDigitFormat.format(min)).append(':').
            append(FormatUtils.twoDigitFormat.format(sec));
            return sb.toString();
        }
        else{
            try {
                // A null Context (through getLocale) and an invalid pattern both throw here; the
                // catch logs the error and returns an empty string.
                SimpleDateFormat sdf = new SimpleDateFormat(template, getLocale(ctx));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                return sdf.format(new Date(diff));
            }
            catch (Exception e){
                Log.e("FormatUtils", "formatTimeDiff e:"+e.getMessage());
                return "";
            }
        }
    }

    /**
     * Like getAccountDescription but without the payment type name or the line break. The account
     * and its status text must not be null, because the status text is compared with equals
     * directly.
     */
    public static String getAccountSubtitle(Context ctx, Account account)
    {
        StringBuilder sb = new StringBuilder();
        if (account.getStatusText().equals(""))
        {
            if (account.hasBalance()){
                String left = ctx.getResources().getString(R.string.account_left);
                String leftVal = moneyFormat.format(account.getBalance());
                left = left.replace("[left]", leftVal);
                sb.append(" (");
                sb.append(left);
                sb.append(")");
            }
        }
        else {
            sb.append(account.getStatusText());
        }
        return sb.toString();
    }

    /**
     * Maps a purchase result code to a user-facing message. A few codes map to fixed string
     * resources, with 5 and 8193 sharing one. Code 27 passes the server's error text through,
     * turning null into "", and 30 yields an empty message. Every other code is delegated to
     * ErrorMapper.
     */
    public static String getErrorMessage(PurchaseResult res, Context ctx){
        int code = res.getCode();
        switch (code){
            case 1:
                return ctx.getResources().getString(R.string.dlg_bad_connection_title);

            case 4:
                return ctx.getResources().getString(R.string.dlg_message_security_error_message);

            case 5:
                return ctx.getResources().getString(R.string.dlg_login_failed_message);

            case 10:
                return ctx.getResources().getString(R.string.dlg_pin_invalid_message);

            case 18:
                return ctx.getResources().getString(R.string.dlg_need_verify_email_message);

            case 27:
                String txt = res.getErrorText();
                if (txt == null || "".equals(txt))
                {
                    txt = "";
                }

                return txt;

            case 30:
                return "";

            case 8193:
                return ctx.getResources().getString(R.string.dlg_login_failed_message);

            default:
                ErrorMapper mapper = ErrorMapper.from(res);
                return mapper.getMessage();

        }
    }

    /**
     * Encodes bytes as uppercase hex, two characters per byte, so {0x0A, (byte)0xFF} becomes
     * "0AFF". Masking with 0xff keeps negative bytes from sign-extending into an out-of-range
     * index.
     */
    public static String toHex(byte[] buf)
    {
        final char[] digits = "0123456789ABCDEF".toCharArray();

        char[] chars = new char[buf.length * 2];
        for (int i = 0; i < buf.length; ++i)
        {
            final int val = buf[i] & 0xff;
            chars[i * 2] = digits[val >>> 4];
            chars[i * 2 + 1] = digits[val & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Inverse of toHex; accepts upper- or lower-case digits. Odd-length input logs an error and
     * returns null, and empty input returns an empty array. Example: "0aFF" gives {0x0A,
     * (byte)0xFF}.
     */
    public static byte[] fromHex(String hex)
    {
        int len = hex.length();
        if ((len % 2) == 1){
            Log.e("FormatUtils", "Hex string must have even number of characters");
            return null;
        }

        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            // The high nibble is shifted left four bits and added to the low nibble.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Null drawables are ignored. Sets the tint through DrawableCompat and also installs a SRC_IN
     * colour filter, which paints tintColor over the drawable's opaque pixels while keeping their
     * alpha.
     */
    public static void tintDrawable(Drawable drawable, int tintColor) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, tintColor);
            drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Applies the same two-step tint as tintDrawable to each non-null element; the array itself
     * must not be null.
     */
    public static void tintDrawables(Drawable[] drawables, int tintColor) {
        for (Drawable drawable: drawables){
            if (drawable != null) {
                DrawableCompat.setTint(drawable, tintColor);
                drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Gives the numeric date with year in the device's date style, followed by HH:mm:ss from the
     * shared timeFormat in whatever zone that formatter last received.
     */
    public static String formatDateTimeFull(Context ctx, long millis) {
        String date = DateUtils.formatDateTime(ctx, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_NUMERIC_DATE);
        return date + " " +timeFormat.format(new Date(millis));
    }

    /**
     * Gives the numeric date with year, followed by the time in the user's 12- or 24-hour
     * preference as returned by android.text.format.DateFormat.getTimeFormat.
     */
    public static String formatDateTimeLocale(Context ctx, long millis) {
        // Refreshes the shared formatter's zone to the current default; this affects later
        // formatDateTimeFull calls, not the output of this method.
        timeFormat.setTimeZone(SimpleTimeZone.getDefault());
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(ctx);

        String date = DateUtils.formatDateTime(ctx, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_NUMERIC_DATE);
        return date + " "+ dateFormat.format(new Date(millis));
    }

    /**
     * Like formatDateTimeLocale, but DateUtils leaves out the year and the date is not forced into
     * numeric form.
     */
    public static String formatDateTimeShort(Context ctx, long millis) {
        timeFormat.setTimeZone(SimpleTimeZone.getDefault());
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(ctx);
        String date = DateUtils.formatDateTime(ctx, millis,
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_NO_YEAR);

        return date + " " + dateFormat.format(new Date(millis));
    }
	
	/**
	 * Turns a duration in seconds into a coarse countdown label built from abbreviated unit
	 * resources. More than three days shows only days, and one to three days shows days and hours.
	 * Under a day it shows hours and minutes, dropping zero parts, and under one minute it returns
	 * "".
	 */
	public static String formatTimeLeft(Context ctx, long duration) {
        String minuts = " "+ctx.getResources().getString(R.string.capt_minuts_abr_short);
        String hours = " "+ctx.getResources().getString(R.string.capt_hours_abr);
        String days = " "+ctx.getResources().getString(R.string.capt_days_abr_short);

		long rDays = TimeUnit.SECONDS.toDays(duration);
		duration -= TimeUnit.DAYS.toSeconds(rDays);
		long rHours = TimeUnit.SECONDS.toHours(duration);
		duration -= TimeUnit.HOURS.toSeconds(rHours);
		long rMinutes = TimeUnit.SECONDS.toMinutes(duration);
		// Example: 93784 s gives rDays 1, then the remaining 7384 s give rHours 2, then 184 s give
		// rMinutes 3. This branch is skipped and the next one returns "1 <days> 2 <hours>",
		// leaving minutes out.
		if (rDays > 3) {
			return "" + rDays + days ;
		} else if (rDays > 0 && rDays <= 3) {
			if (rHours > 0) {
				return "" + rDays + days + " " + rHours + hours;
			} else {
				return "" + rDays + days;
			}
		} else if (rHours > 0) {
			if (rMinutes <= 0) {
				return "" + rHours + hours;
			} else {
				return "" + rHours + hours + " " + rMinutes + minuts;
			}
		} else if (rMinutes > 0) {
			return "" + rMinutes + minuts;
		}
		return "";
	}

    /**
     * Formats a medium date and time in the JVM default locale and zone, without any Context.
     */
    public static String formatDateTime(long millis) {
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        Date d = new Date(millis);
        return sdf.format(d);
    }

    public static String formatDate(Context ctx, long millis) {
        String date = DateUtils.formatDateTime(ctx, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_NUMERIC_DATE);
        return date;
    }

    public static String getPaymentName(Context ctx, String type){
        return PaymentTypeResolver.getInstance().getDisplayName(type, ctx);
    }

    /**
     * Returns the first UI locale from the Context's configuration, using LocaleList on API 24 and
     * later and the deprecated single locale field before that.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context ctx)
    {
        Locale result = null;
        final int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.N)
        {
            result = ctx.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            result = ctx.getResources().getConfiguration().locale;
        }
        return result;
    }

    /**
     * Looks up a localized name for a travel card customer id. Unknown ids are returned unchanged,
     * and a missing resource is caught and logged, which also leaves the id as the result.
     */
    public static String getTravelCardName(String customer, Context ctx){
        String result = customer;
        if (travelCardNames.containsKey(customer)){
            int resId = (int) travelCardNames.get(customer);
            try {
                result = ctx.getResources().getString(resId);
            }
            catch (Exception exc)
            {
                Log.e("FormatUtils", "No resource found!");
            }
        }
        return result;
    }
}
