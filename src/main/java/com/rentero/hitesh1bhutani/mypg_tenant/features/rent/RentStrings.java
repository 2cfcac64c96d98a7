package com.rentero.hitesh1bhutani.mypg_tenant.features.rent;

/**
 * Common string resources specific to this package
 */
public interface RentStrings {

    // The following fields are key names for the values stored in the database
    String key_GetRentList = "getRentList";
    /**
     * From here on the names are database child keys and also Intent extra keys passed from
     * RentHistory to Rent, so renaming one changes both.
     */
    String key_rentAmount = "rentAmount";
    String key_electricityAmount = "electricityAmount";
    String key_lateRentAmount = "lateRentAmount";
    String key_othersAmount = "othersAmount";
    String key_totalRentAmount = "totalRentAmount";
    String key_othersDescription = "othersDescription";
    String key_rentDescription = "rentDescription";
    String key_paymentConfirmedByTenant = "paymentConfirmedByTenant";
    String key_paymentConfirmedByOwner = "paymentConfirmedByOwner";
    String key_isUpdated = "isUpdated";
    String key_toBePaidTill = "toBePaidTill";
    String key_rentDate = "rentDate";
    String key_paymentStatus = "paymentStatus";
    String key_rentItem = "rentItem";
    /**
     * Path segment. The same text appears literally in Rent's update paths.
     */
    String key_rent_history = "rent-history";
}
