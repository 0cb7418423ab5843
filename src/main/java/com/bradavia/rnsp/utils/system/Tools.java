/*
 * One shared Gson instance that callers reuse for JSON reading and writing.
 */
package com.bradavia.rnsp.utils.system;

import com.google.gson.Gson;

public class Tools {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
