package com.bradavia.rnsp.stub;

/** Part of the server replacement (see StubServer). */
class GoodsApis {
    static void register(StubServer s) {
    }
}
