/*
 * Builds a content URI under the fixed Phenotype provider authority by appending the caller's
 * string as an encoded final path segment.
 */
package com.google.android.gms.phenotype;

import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.phenotype.zzd;

import unnamed.PhenotypeClientBuilder;

/**
 * Phenotype API entry point.
 *
 */
public final class Phenotype {
    static {
        Api.ClientKey clientKey = new Api.ClientKey<>();
        PhenotypeClientBuilder callbacks = new PhenotypeClientBuilder();
        Api api = new Api<>("Phenotype.API", callbacks, clientKey);
        zzd zzd = new zzd();
    }

    public static Uri getContentProviderUri(String str) {
        String sb;
        // Uri.encode escapes reserved characters, so a value such as "a/b" becomes "a%2Fb" and
        // stays one segment instead of adding a path level.
        String valueOf = String.valueOf(Uri.encode(str));
        // An empty name yields the bare base URI, trailing slash included.
        if (valueOf.length() != 0) {
            sb = "content://com.google.android.gms.phenotype/".concat(valueOf);
        } else {
            sb = new String("content://com.google.android.gms.phenotype/");
        }
        return Uri.parse(sb);
    }
}
