/*
 * Wraps a ready-made body string and returns it unchanged from toXml, bypassing the serializer
 * entirely.
 */
package com.pelribex.request;

public class RawRequest extends BaseRequest {
    private String body;
    public RawRequest(String body) {
        super();
        this.body = body;
    }

    @Override
    public String toXml() {
        return body;
    }
}
