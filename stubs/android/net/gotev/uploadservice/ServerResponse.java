/*
 * Stand-in for the upload service's ServerResponse: the HTTP code the upload's server answered.
 */
package net.gotev.uploadservice;

public class ServerResponse {

    private final int httpCode;

    ServerResponse(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
