/*
 * Gson serialises this as a registration body. AccountService.storePlayer also reads its username
 * and email when the server's reply leaves those out.
 */
package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an email registration.
 */
public class RegisterBody
{
    /**
     * Becomes player_name when the server's user has no name.
     */
    @SerializedName("username")
    public final String username;

    @SerializedName("email")
    public final String email;

    @SerializedName("password")
    public final String password;

    /**
     * Sent exactly as given; this class does not check that it matches password.
     */
    @SerializedName("password_confirmation")
    public final String passwordConfirmation;

    public RegisterBody(String username, String email, String password, String passwordConfirmation)
    {
        this.username = username;
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }
}
