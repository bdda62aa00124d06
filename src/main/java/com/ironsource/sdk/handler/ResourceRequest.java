package com.ironsource.sdk.handler;

/** A request for a resource, known by the path it was made for. */
public class ResourceRequest {
    private final String path;

    public ResourceRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
