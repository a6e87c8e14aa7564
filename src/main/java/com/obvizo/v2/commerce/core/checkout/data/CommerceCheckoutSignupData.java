package com.obvizo.v2.commerce.core.checkout.data;

import android.util.Patterns;

/** The guest's email (and the password of an account to create) that the checkout forms collect. */
public class CommerceCheckoutSignupData {

    private String email = "";
    private String password = "";
    private boolean updateToServer;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEmailValid() {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A password counts as valid at 8 or more characters, as the forms' messages say. */
    public boolean isPasswordValid() {
        return password != null && password.length() >= 8;
    }

    /** Whether a change of this data must refresh the addresses sent to the backend. */
    public boolean getUpdateToServer() {
        return updateToServer;
    }

    public void setUpdateToServer(boolean updateToServer) {
        this.updateToServer = updateToServer;
    }
}
