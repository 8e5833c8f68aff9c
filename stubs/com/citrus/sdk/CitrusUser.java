// Stand-in for the payment SDK's CitrusUser: the payer or signed-in user.
package com.citrus.sdk;

public class CitrusUser {
    private final String emailId;
    private final String mobileNo;
    private final String firstName;
    private final String lastName;
    private final Address address;

    public CitrusUser(String emailId, String mobileNo, String firstName, String lastName, Address address) {
        this.emailId = emailId;
        this.mobileNo = mobileNo;
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public static class Address {
        private final String street1, street2, city, state, country, zip;

        public Address(String street1, String street2, String city, String state, String country, String zip) {
            this.street1 = street1;
            this.street2 = street2;
            this.city = city;
            this.state = state;
            this.country = country;
            this.zip = zip;
        }
    }
}
