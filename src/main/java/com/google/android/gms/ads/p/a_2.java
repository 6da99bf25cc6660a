/*
 * Seven consecutive int constants, s1 through s7, each exactly one greater than the one before it.
 */
package com.google.android.gms.ads.p;

// Resource ids.
public final class a_2 {
    public static final int s1 = 2131690064;
    public static final int s2 = 2131690065;
    public static final int s3 = 2131690066;
    public static final int s4 = 2131690067;
    public static final int s5 = 2131690068;
    public static final int s6 = 2131690069;
    public static final int s7 = 2131690070;
}
