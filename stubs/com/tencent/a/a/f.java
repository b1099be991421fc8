// Stand-in for the location SDK (its obfuscated names kept), over Android's LocationManager.
package com.tencent.a.a;

/**
 * Stand-in for the location SDK's request: a() makes one, a(level) sets its detail level
 * (3 asks for the address too).
 */
public class f {
    int level;

    public static f a() {
        return new f();
    }

    public f a(int level) {
        this.level = level;
        return this;
    }
}
