package com.example.sovran;

public class Keys {

    /**
     * These four are native methods, with no Java bodies.
     */
    private static native String a();
    private static native String b();
    private static native String c();
    private static native String d();
    // The results of c(), b() and d() are discarded; only a() is returned.
    public static String buildKey(){
       c(); b(); d();
        return a();
    }

}
