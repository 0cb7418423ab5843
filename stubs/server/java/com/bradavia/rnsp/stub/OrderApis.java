package com.bradavia.rnsp.stub;

/** Part of the server replacement (see StubServer). */
class OrderApis {
    static void register(StubServer s) {
    }
}
