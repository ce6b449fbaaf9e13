/*
 * Stand-in for the upload service's ServerResponse: the HTTP code and body the upload's server
 * answered.
 */
package net.gotev.uploadservice;

public class ServerResponse {

    private final int httpCode;
    final byte[] body;

    ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
