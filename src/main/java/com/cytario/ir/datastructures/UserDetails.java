package com.cytario.ir.datastructures;

import java.io.Serializable;

/**
 * Holds the agency access token; written to and read from a file by Common, so it is Serializable.
 */
public class UserDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token = "";

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
