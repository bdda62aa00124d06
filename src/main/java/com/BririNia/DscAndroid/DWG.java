package com.BririNia.DscAndroid;

public final class DWG {
    /** The store page that OpenStoreURL opens, before an app id. */
    public static final String StoreURLPrefix = "https://play.google.com/store/apps/details?id=";
}
