package com.bradavia.rnsp.stub;

/** Part of the server replacement (see StubServer). */
class PayApis {
    static void register(StubServer s) {
    }
}
