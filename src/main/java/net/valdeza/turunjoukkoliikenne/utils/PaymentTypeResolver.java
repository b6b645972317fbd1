/*
 * Maps payment type codes and purchase-blocking reason codes to logo drawables, display names,
 * descriptions and messages held as resources. One eagerly created instance fills four raw
 * HashMaps in its private constructor, and the lookup methods only read them. Unknown codes
 * starting with "CREDITCARD" fall back to the plain card entry, while other unknown codes get a
 * fixed default or are returned as they are.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;

import net.payiq.tickets.R;

public class PaymentTypeResolver
{
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static PaymentTypeResolver INSTANCE = new PaymentTypeResolver();

    /**
     * Values in all four maps are boxed Integer resource ids; the (int) casts below unbox them.
     */
    private HashMap logoResIds = new HashMap();
    private HashMap nameResIds = new HashMap();
    private HashMap descriptionResIds = new HashMap();
    private HashMap messageResIds = new HashMap();

    private PaymentTypeResolver()
    {
        logoResIds.put("CREDITCARD", R.drawable.acount_logo_creditcard);
        logoResIds.put("CREDITCARD_ACQUIROPAY", R.drawable.acount_logo_creditcard);
        logoResIds.put("IQ_BILLING", R.drawable.acount_logo_iq_billing);
        logoResIds.put("OPERATOR", R.drawable.acount_logo_sonera);
        logoResIds.put("IQ_BONUS", R.drawable.account_logo_payiq);
        logoResIds.put("MASTERPASS", R.drawable.acount_logo_masterpass);
        logoResIds.put("PH_MOBILEPAY", R.drawable.acount_logo_danske_mobilepay);
        logoResIds.put("PIVO", R.drawable.account_logo_pivo);
        logoResIds.put("CREDITCARD_EDENRED", R.drawable.logo_edenred);

        nameResIds.put("CREDITCARD", R.string.account_name_creditcard);
        nameResIds.put("CREDITCARD_ACQUIROPAY", R.string.account_name_acquiropay);
        nameResIds.put("PH_MOBILEPAY", R.string.account_name_danske_bank_mobilepay);
        nameResIds.put("IQ_BILLING", R.string.account_name_iqbilling);
        nameResIds.put("OPERATOR", R.string.account_name_operator);
        nameResIds.put("IQ_BONUS", R.string.account_name_iqbonus);
        nameResIds.put("MASTERPASS", R.string.account_name_masterpass);
        nameResIds.put("PIVO", R.string.account_name_pivo);
        nameResIds.put("CREDITCARD_EDENRED", R.string.account_name_edenred);

        descriptionResIds.put("PIVO", R.string.pay_type_choose_pivo);
        descriptionResIds.put("CREDITCARD", R.string.pay_type_choose_creditcard_desc);
        descriptionResIds.put("CREDITCARD_ACQUIROPAY", R.string.pay_type_choose_acquiropay_desc);
        descriptionResIds.put("IQ_BILLING", R.string.pay_type_choose_iq_bill_desc);
        descriptionResIds.put("OPERATOR", R.string.pay_type_choose_mobileoperator_desc);
        descriptionResIds.put("MASTERPASS", R.string.pay_type_choose_masterpass_desc);
        descriptionResIds.put("PH_MOBILEPAY", R.string.pay_type_choose_danske_bank_mobilepay_desc);
        descriptionResIds.put("CREDITCARD_EDENRED", R.string.pay_type_choose_edenred_desc);

        // Keys here are reason codes rather than payment types, and several reasons share one
        // message, for example both email verification states.
        messageResIds.put("require_real_user", R.string.require_real_user);
        messageResIds.put("require_virtual_user", R.string.not_buyable_now);
        messageResIds.put("require_travelcard", R.string.product_requires_travelcard);
        messageResIds.put("emailverify_pending", R.string.common_emailverify_pending);
        messageResIds.put("emailverify_expired", R.string.common_emailverify_pending);
        messageResIds.put("require_address", R.string.require_address);
        messageResIds.put("address_recheck", R.string.require_address);
        messageResIds.put("require_app_update", R.string.require_app_update);
        messageResIds.put("not_buyable_now", R.string.not_buyable_now);
        messageResIds.put("too_many_active", R.string.too_many_active);
        messageResIds.put("meta_product", R.string.not_buyable_now);
    }

    public static PaymentTypeResolver getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sets HTML-derived text with BufferType.SPANNABLE so its spans can be changed later through
     * the TextView.
     */
    public static void setSpannableText(String val, TextView tv){
        tv.setText(android.support.v4.media.session.AppHelpers.fromHtmlOrEmpty(val, 0), TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns the message for a reason code, defaulting to the "not buyable now" string when the
     * code is unknown or null.
     */
    public String getMessage(String reasonType, Context ctx)
    {
        int resId = R.string.not_buyable_now;
        if (messageResIds.containsKey(reasonType))
            resId = (int) messageResIds.get(reasonType);

        return ctx.getResources().getString(resId);
    }

    /**
     * Unknown codes beginning with "CREDITCARD" use the generic card description, and any other
     * unknown code yields "". payType must not be null when it is missing from the map.
     */
    public String getDescription(String payType, Context ctx)
    {
        Object descResObj = null;
        if (descriptionResIds.containsKey(payType))
        {
            descResObj = descriptionResIds.get(payType);
        }
        else
        {
            if (payType.startsWith("CREDITCARD"))
                descResObj = descriptionResIds.get("CREDITCARD");
            else
                return "";
        }

        return ctx.getString((int)descResObj);
    }

    /**
     * Same prefix fallback as getDescription, with the default app logo drawable for unknown
     * non-card codes.
     */
    public int getLogoResource(String payType)
    {
        Object resIdObj = null;
        if (logoResIds.containsKey(payType))
        {
            resIdObj = logoResIds.get(payType);
        }
        else
        {
            if (payType.startsWith("CREDITCARD"))
                resIdObj = logoResIds.get("CREDITCARD");
            else
                return R.drawable.account_logo_payiq;
        }

        return (int) resIdObj;
    }

    /**
     * Returns the mapped name. For an unmapped card code it appends the acquirer part in
     * parentheses, and other unknown codes come back as they are.
     */
    public String getDisplayName(String payType, Context ctx)
    {
        if (nameResIds.containsKey(payType))
        {
            return ctx.getString((int)nameResIds.get(payType));
        }
        else
        {
            if (payType.startsWith("CREDITCARD"))
            {
                // Example: "CREDITCARD_ABC" becomes "abc", then "Abc", giving "<card name> (Abc)".
                // substring(0,1) needs at least one character, so exactly "CREDITCARD_" throws
                // StringIndexOutOfBoundsException.
                String acquirer = payType.replace("CREDITCARD_", "").toLowerCase();
                acquirer = acquirer.substring(0,1).toUpperCase() + acquirer.substring(1);
                return ctx.getString((int)nameResIds.get("CREDITCARD")) + " ("+acquirer+")";
            }

            return payType;
        }
    }
}
