/*
 * Holds a merchant's contact details and the account types it accepts, and passes account types,
 * virtual account types and payment methods up to MerchantInfo. The short constructor supplies
 * empty lists for virtual account types, payment methods and addable methods. supportsAccountType
 * answers from the list kept here, not from the array handed to the parent.
 */
package payment.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

import mobile.payment.sdk.model.MerchantInfo;

/**
 * The merchant that owns the shop, from the "shopinfo" answer. Its payment settings (account
 * types, virtual account types, payment methods) are the MerchantInfo the screens read.
 */
public class Merchant extends MerchantInfo {
    private final String id;
    private final String identifier;
    private final String name;
    private final String phone;
    private final String email;
    private final String address;
    private final String city;
    private final List<String> accountTypes;

    public Merchant(String id, String identifier, String name, String phone, String email, String address, String city,
                    List<String> accountTypes) {
        this(id, identifier, name, phone, email, address, city, accountTypes, new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>());
    }

    public Merchant(String id, String identifier, String name, String phone, String email, String address, String city,
                    List<String> accountTypes, List<String> virtualAccountTypes, List<String> paymentMethods,
                    List<String> addableMethods) {
        // toArray gives the parent new arrays, so a later change to the given accountTypes list
        // reaches supportsAccountType but not what the parent got.
        super(accountTypes.toArray(new String[0]), virtualAccountTypes.toArray(new String[0]), paymentMethods,
                addableMethods);
        this.id = id;
        this.identifier = identifier;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.city = city;
        this.accountTypes = accountTypes;
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public boolean supportsAccountType(String type) {
        // A null type returns false before contains is reached, so supportsAccountType(null) is
        // false even if the list holds a null.
        return type != null && accountTypes.contains(type);
    }
}
