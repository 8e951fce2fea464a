package com.cytario.ir;

/**
 * The raw text of a reply, handed to MyTask.onCompleted.
 */
public class ApiResponse {

    private String response;

    public ApiResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return this.response;
    }
}
