package com.bradavia.rnsp.stub;

/** Part of the server replacement (see StubServer). */
class MainApis {
    static void register(StubServer s) {
    }
}
