/*
 * Holds pure static data and declares no methods: int constants whose values are zero-based
 * positions, and int arrays of attribute ids that such positions index into. A reader takes one
 * array, gets back values in the same order as its ids, and uses a constant to pick one of them.
 * Nothing here ties a constant to its array, and many constants share a value, so a constant's
 * value has meaning only against the array it was written for. Constants climb by one in short
 * runs that restart at 0, and several arrays repeat ids at shifted positions, so positions must
 * never be carried from one array to another.
 */
package app.ui.res;

/**
 * Styleable attribute indexes and attribute id arrays.
 */
public final class AttrIds {
    /* Attributes */
    public static final int ATTR_C3 = 0;
    /**
     * Each ATTR_ constant is a constant expression, so any class that reads one holds a copy of
     * its literal value from when that class was built. Changing a value here reaches other
     * classes only after they are rebuilt as well. Values repeat freely: ATTR_C3, ATTR_D and
     * ATTR_D2 are all 0, so equal values never imply equal roles.
     */
    public static final int ATTR_D = 0;
    public static final int ATTR_D2 = 0;
    /**
     * ATTR_D = 0, ATTR_E = 1, ATTR_F = 2, ATTR_G = 3, ATTR_H = 4, ATTR_I = 5 and ATTR_J = 6 rise
     * by one in name order. Reading position 6 needs an array of at least 7 entries; a shorter one
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_E = 1;
    public static final int ATTR_E2 = 1;
    /**
     * ATTR_E3 = 0 opens a run that rises by one per letter through ATTR_U3 = 16, then jumps to
     * ATTR_V3 = 19 and ATTR_W3 = 20. No constant in that run holds 17 or 18, yet reading position
     * 20 still needs at least 21 entries.
     */
    public static final int ATTR_E3 = 0;
    public static final int ATTR_F = 2;
    public static final int ATTR_F3 = 1;
    public static final int ATTR_G = 3;
    /**
     * ATTR_G2 = 0 starts a run through ATTR_S2 = 12 that resumes at ATTR_T2 = 15 and ATTR_U2 = 16.
     * Values 13 and 14 have no name in the run.
     */
    public static final int ATTR_G2 = 0;
    public static final int ATTR_G3 = 2;
    /**
     * ATTR_G4 = 0 and ATTR_H4 = 1 form a two-position run. The next suffix-4 names, ATTR_J4 and
     * ATTR_K4, restart at 0, so a run boundary shows only where a value drops back.
     */
    public static final int ATTR_G4 = 0;
    public static final int ATTR_H = 4;
    public static final int ATTR_H0 = 3;
    /**
     * ATTR_H1, ATTR_I1 and ATTR_J1 give 0, 1 and 2, and ATTR_L1 falls back to 0. A new constant
     * must therefore be placed by value within its run, not by the letter in its name.
     */
    public static final int ATTR_H1 = 0;
    public static final int ATTR_H2 = 1;
    public static final int ATTR_H3 = 3;
    public static final int ATTR_H4 = 1;
    public static final int ATTR_I = 5;
    public static final int ATTR_I1 = 1;
    public static final int ATTR_I2 = 2;
    public static final int ATTR_I3 = 4;
    public static final int ATTR_J = 6;
    /**
     * ATTR_J0 = 0 starts a run that rises by one per letter through ATTR_Z0 = 16, a span of 17
     * positions. ATTR_H0 = 3 above it stands outside that run.
     */
    public static final int ATTR_J0 = 0;
    public static final int ATTR_J1 = 2;
    public static final int ATTR_J2 = 3;
    public static final int ATTR_J3 = 5;
    public static final int ATTR_J4 = 0;
    public static final int ATTR_K0 = 1;
    public static final int ATTR_K2 = 4;
    public static final int ATTR_K3 = 6;
    public static final int ATTR_K4 = 1;
    /**
     * ATTR_K5 = 0 and ATTR_M5 = 0, followed by ATTR_N5 = 1, show how suffix-5 names restart often.
     * ATTR_R5, ATTR_T5 and ATTR_W5 are each 0 again.
     */
    public static final int ATTR_K5 = 0;
    /**
     * ATTR_K7 = 0 rises by one through ATTR_U7 = 10, then jumps to ATTR_V7 = 12 and ATTR_W7 = 14.
     * Values 11 and 13 are skipped within that sequence.
     */
    public static final int ATTR_K7 = 0;
    public static final int ATTR_L = 1;
    public static final int ATTR_L0 = 2;
    public static final int ATTR_L1 = 0;
    public static final int ATTR_L2 = 5;
    public static final int ATTR_L3 = 7;
    public static final int ATTR_L7 = 1;
    public static final int ATTR_M = 2;
    public static final int ATTR_M0 = 3;
    public static final int ATTR_M1 = 1;
    public static final int ATTR_M2 = 6;
    public static final int ATTR_M3 = 8;
    /**
     * ATTR_M4 = 0 and ATTR_N4 = 1 form a pair, like ATTR_J4 and ATTR_K4 before it. Pairs with the
     * same two values are easy to mix up, because nothing but the name separates them.
     */
    public static final int ATTR_M4 = 0;
    public static final int ATTR_M5 = 0;
    public static final int ATTR_M7 = 2;
    public static final int ATTR_N = 3;
    public static final int ATTR_N0 = 4;
    public static final int ATTR_N2 = 7;
    public static final int ATTR_N3 = 9;
    public static final int ATTR_N4 = 1;
    public static final int ATTR_N5 = 1;
    public static final int ATTR_N7 = 3;
    public static final int ATTR_O = 4;
    public static final int ATTR_O0 = 5;
    public static final int ATTR_O1 = 0;
    public static final int ATTR_O2 = 8;
    public static final int ATTR_O3 = 10;
    /**
     * ATTR_O6 = 0 rises by one per letter through ATTR_V6 = 7. This is eight consecutive
     * positions, 0 through 7.
     */
    public static final int ATTR_O6 = 0;
    public static final int ATTR_O7 = 4;
    public static final int ATTR_P = 5;
    public static final int ATTR_P0 = 6;
    public static final int ATTR_P1 = 1;
    public static final int ATTR_P2 = 9;
    public static final int ATTR_P3 = 11;
    public static final int ATTR_P4 = 0;
    public static final int ATTR_P6 = 1;
    public static final int ATTR_P7 = 5;
    public static final int ATTR_Q = 6;
    public static final int ATTR_Q0 = 7;
    public static final int ATTR_Q1 = 2;
    public static final int ATTR_Q2 = 10;
    public static final int ATTR_Q3 = 12;
    public static final int ATTR_Q4 = 1;
    public static final int ATTR_Q6 = 2;
    public static final int ATTR_Q7 = 6;
    public static final int ATTR_R = 7;
    public static final int ATTR_R0 = 8;
    public static final int ATTR_R2 = 11;
    public static final int ATTR_R3 = 13;
    public static final int ATTR_R4 = 2;
    public static final int ATTR_R5 = 0;
    public static final int ATTR_R6 = 3;
    public static final int ATTR_R7 = 7;
    public static final int ATTR_S = 8;
    public static final int ATTR_S0 = 9;
    /**
     * ATTR_S1 = 0 starts a run through ATTR_Z1 = 7. Eight positions, each one more than the name
     * before it.
     */
    public static final int ATTR_S1 = 0;
    public static final int ATTR_S2 = 12;
    public static final int ATTR_S3 = 14;
    public static final int ATTR_S6 = 4;
    public static final int ATTR_S7 = 8;
    public static final int ATTR_T0 = 10;
    public static final int ATTR_T1 = 1;
    public static final int ATTR_T2 = 15;
    public static final int ATTR_T3 = 15;
    public static final int ATTR_T4 = 0;
    public static final int ATTR_T5 = 0;
    public static final int ATTR_T6 = 5;
    public static final int ATTR_T7 = 9;
    /**
     * ATTR_U = 0 begins a run that keeps counting across a change of naming: ATTR_U to ATTR_Z give
     * 0 to 5, and ATTR_a0 = 6 to ATTR_e0 = 10 continue it without a gap. The name shape alone does
     * not mark where a run ends.
     */
    public static final int ATTR_U = 0;
    public static final int ATTR_U0 = 11;
    public static final int ATTR_U1 = 2;
    public static final int ATTR_U2 = 16;
    public static final int ATTR_U3 = 16;
    public static final int ATTR_U4 = 1;
    public static final int ATTR_U6 = 6;
    public static final int ATTR_U7 = 10;
    public static final int ATTR_V = 1;
    public static final int ATTR_V0 = 12;
    public static final int ATTR_V1 = 3;
    /**
     * Here the ATTR_U3 = 16 step is followed by 19 rather than 17.
     */
    public static final int ATTR_V3 = 19;
    public static final int ATTR_V4 = 2;
    public static final int ATTR_V6 = 7;
    /**
     * ATTR_V7 = 12 follows ATTR_U7 = 10, and ATTR_W7 = 14 follows it, so this sequence advances by
     * two at its end.
     */
    public static final int ATTR_V7 = 12;
    public static final int ATTR_W = 2;
    public static final int ATTR_W0 = 13;
    public static final int ATTR_W1 = 4;
    public static final int ATTR_W2 = 0;
    public static final int ATTR_W3 = 20;
    public static final int ATTR_W5 = 0;
    public static final int ATTR_W7 = 14;
    public static final int ATTR_X = 3;
    public static final int ATTR_X0 = 14;
    public static final int ATTR_X1 = 5;
    public static final int ATTR_X5 = 1;
    public static final int ATTR_Y = 4;
    public static final int ATTR_Y0 = 15;
    public static final int ATTR_Y1 = 6;
    /**
     * ATTR_Y2, ATTR_Y3, ATTR_Y4 and ATTR_Y7 all equal 0. Four names with one letter share the
     * first position, each of their own set.
     */
    public static final int ATTR_Y2 = 0;
    public static final int ATTR_Y3 = 0;
    public static final int ATTR_Y4 = 0;
    public static final int ATTR_Y5 = 2;
    public static final int ATTR_Y7 = 0;
    public static final int ATTR_Z = 5;
    public static final int ATTR_Z0 = 16;
    public static final int ATTR_Z1 = 7;
    public static final int ATTR_Z2 = 1;
    public static final int ATTR_Z3 = 1;
    public static final int ATTR_Z5 = 3;
    public static final int ATTR_a0 = 6;
    /**
     * ATTR_a1 = 17 rises by one per letter through ATTR_u1 = 37. ATTR_v1 = 39, ATTR_w1 = 40 and
     * ATTR_x1 = 41 follow, with no constant holding 38.
     */
    public static final int ATTR_a1 = 17;
    public static final int ATTR_a2 = 8;
    public static final int ATTR_a4 = 2;
    public static final int ATTR_a6 = 4;
    /**
     * ATTR_a8 = 0 opens the longest run in the class. It rises by one per letter through ATTR_z8 =
     * 25, then continues through ATTR_A8 = 26 to ATTR_Z8 = 51. That makes 52 consecutive
     * positions, 0 through 51.
     */
    public static final int ATTR_a8 = 0;
    public static final int ATTR_b0 = 7;
    public static final int ATTR_b1 = 18;
    public static final int ATTR_b2 = 9;
    public static final int ATTR_b6 = 5;
    public static final int ATTR_b8 = 1;
    public static final int ATTR_c0 = 8;
    public static final int ATTR_c1 = 19;
    public static final int ATTR_c2 = 10;
    /**
     * ATTR_c4 = 1 rises through ATTR_f4 = 4, then ATTR_g4 = 6 skips 5 and the run goes on to
     * ATTR_j4 = 9.
     */
    public static final int ATTR_c4 = 1;
    public static final int ATTR_c6 = 6;
    public static final int ATTR_c8 = 2;
    public static final int ATTR_d0 = 9;
    public static final int ATTR_d1 = 20;
    public static final int ATTR_d2 = 11;
    public static final int ATTR_d3 = 0;
    public static final int ATTR_d4 = 2;
    public static final int ATTR_d6 = 7;
    public static final int ATTR_d7 = 0;
    public static final int ATTR_d8 = 3;
    public static final int ATTR_e0 = 10;
    public static final int ATTR_e1 = 21;
    public static final int ATTR_e2 = 12;
    public static final int ATTR_e3 = 1;
    public static final int ATTR_e4 = 3;
    public static final int ATTR_e6 = 8;
    public static final int ATTR_e8 = 4;
    public static final int ATTR_f1 = 22;
    public static final int ATTR_f2 = 13;
    public static final int ATTR_f3 = 2;
    public static final int ATTR_f4 = 4;
    public static final int ATTR_f6 = 9;
    public static final int ATTR_f7 = 0;
    public static final int ATTR_f8 = 5;
    /**
     * ATTR_g0 = 0 rises by one per letter through ATTR_r0 = 11, twelve positions in all.
     */
    public static final int ATTR_g0 = 0;
    public static final int ATTR_g1 = 23;
    public static final int ATTR_g2 = 14;
    public static final int ATTR_g4 = 6;
    public static final int ATTR_g7 = 1;
    public static final int ATTR_g8 = 6;
    public static final int ATTR_h0 = 1;
    public static final int ATTR_h1 = 24;
    public static final int ATTR_h2 = 15;
    public static final int ATTR_h4 = 7;
    /**
     * ATTR_h6 = 0 rises through ATTR_n6 = 6, then ATTR_o6 = 9 and ATTR_p6 = 10 follow with no
     * constant for 7 or 8.
     */
    public static final int ATTR_h6 = 0;
    public static final int ATTR_h7 = 2;
    public static final int ATTR_h8 = 7;
    public static final int ATTR_i0 = 2;
    public static final int ATTR_i1 = 25;
    public static final int ATTR_i2 = 16;
    public static final int ATTR_i4 = 8;
    public static final int ATTR_i6 = 1;
    public static final int ATTR_i8 = 8;
    public static final int ATTR_j0 = 3;
    public static final int ATTR_j1 = 26;
    public static final int ATTR_j4 = 9;
    /**
     * ATTR_j5 = 0 climbs by one through ATTR_z5 = 16 and on through ATTR_D5 = 20. That is
     * twenty-one consecutive positions crossing from lower-case to upper-case names.
     */
    public static final int ATTR_j5 = 0;
    public static final int ATTR_j6 = 2;
    /**
     * ATTR_j7 = 0 climbs by one through ATTR_z7 = 16 and on to ATTR_I7 = 25. That is 26
     * consecutive positions, 0 through 25, so the array read with them needs at least 26 entries.
     */
    public static final int ATTR_j7 = 0;
    public static final int ATTR_j8 = 9;
    public static final int ATTR_k0 = 4;
    public static final int ATTR_k1 = 27;
    public static final int ATTR_k2 = 0;
    public static final int ATTR_k3 = 0;
    public static final int ATTR_k5 = 1;
    public static final int ATTR_k6 = 3;
    public static final int ATTR_k7 = 1;
    public static final int ATTR_k8 = 10;
    /**
     * ATTR_k9 = 0, ATTR_l9 = 1 and ATTR_m9 = 2 form a three-position run. ATTR_p9 to ATTR_v9 later
     * restart at 0 and reach 6.
     */
    public static final int ATTR_k9 = 0;
    public static final int ATTR_l = 0;
    public static final int ATTR_l0 = 5;
    public static final int ATTR_l1 = 28;
    public static final int ATTR_l2 = 1;
    public static final int ATTR_l3 = 1;
    public static final int ATTR_l4 = 0;
    public static final int ATTR_l5 = 2;
    public static final int ATTR_l6 = 4;
    public static final int ATTR_l7 = 2;
    public static final int ATTR_l8 = 11;
    public static final int ATTR_l9 = 1;
    public static final int ATTR_m = 1;
    public static final int ATTR_m0 = 6;
    public static final int ATTR_m1 = 29;
    public static final int ATTR_m3 = 2;
    public static final int ATTR_m4 = 1;
    public static final int ATTR_m5 = 3;
    public static final int ATTR_m6 = 5;
    public static final int ATTR_m7 = 3;
    public static final int ATTR_m8 = 12;
    public static final int ATTR_m9 = 2;
    public static final int ATTR_n = 2;
    public static final int ATTR_n0 = 7;
    public static final int ATTR_n1 = 30;
    public static final int ATTR_n4 = 2;
    public static final int ATTR_n5 = 4;
    public static final int ATTR_n6 = 6;
    public static final int ATTR_n7 = 4;
    public static final int ATTR_n8 = 13;
    public static final int ATTR_o = 3;
    public static final int ATTR_o0 = 8;
    public static final int ATTR_o1 = 31;
    public static final int ATTR_o4 = 3;
    public static final int ATTR_o5 = 5;
    public static final int ATTR_o6 = 9;
    public static final int ATTR_o7 = 5;
    public static final int ATTR_o8 = 14;
    public static final int ATTR_p = 4;
    public static final int ATTR_p0 = 9;
    public static final int ATTR_p1 = 32;
    public static final int ATTR_p4 = 4;
    public static final int ATTR_p5 = 6;
    public static final int ATTR_p6 = 10;
    public static final int ATTR_p7 = 6;
    public static final int ATTR_p8 = 15;
    public static final int ATTR_p9 = 0;
    public static final int ATTR_q = 5;
    public static final int ATTR_q0 = 10;
    public static final int ATTR_q1 = 33;
    public static final int ATTR_q4 = 5;
    public static final int ATTR_q5 = 7;
    public static final int ATTR_q7 = 7;
    public static final int ATTR_q8 = 16;
    public static final int ATTR_q9 = 1;
    public static final int ATTR_r = 6;
    public static final int ATTR_r0 = 11;
    public static final int ATTR_r1 = 34;
    public static final int ATTR_r4 = 6;
    public static final int ATTR_r5 = 8;
    /**
     * ATTR_r6 = 0 is followed by ATTR_s6 = 2 with no constant for 1. From there the run climbs by
     * one through ATTR_z6 = 9 and the upper-case names up to ATTR_L6 = 21.
     */
    public static final int ATTR_r6 = 0;
    public static final int ATTR_r7 = 8;
    public static final int ATTR_r8 = 17;
    public static final int ATTR_r9 = 2;
    public static final int ATTR_s = 7;
    public static final int ATTR_s1 = 35;
    public static final int ATTR_s4 = 7;
    public static final int ATTR_s5 = 9;
    public static final int ATTR_s6 = 2;
    public static final int ATTR_s7 = 9;
    public static final int ATTR_s8 = 18;
    public static final int ATTR_s9 = 3;
    /**
     * ATTR_t0 = 0 climbs by one through ATTR_z0 = 6 and on through ATTR_E0 = 11.
     */
    public static final int ATTR_t0 = 0;
    public static final int ATTR_t1 = 36;
    public static final int ATTR_t4 = 8;
    public static final int ATTR_t5 = 10;
    public static final int ATTR_t6 = 3;
    public static final int ATTR_t7 = 10;
    public static final int ATTR_t8 = 19;
    public static final int ATTR_t9 = 4;
    public static final int ATTR_u0 = 1;
    public static final int ATTR_u1 = 37;
    public static final int ATTR_u4 = 9;
    public static final int ATTR_u5 = 11;
    public static final int ATTR_u6 = 4;
    public static final int ATTR_u7 = 11;
    public static final int ATTR_u8 = 20;
    public static final int ATTR_u9 = 5;
    public static final int ATTR_v = 0;
    public static final int ATTR_v0 = 2;
    public static final int ATTR_v1 = 39;
    public static final int ATTR_v5 = 12;
    public static final int ATTR_v6 = 5;
    public static final int ATTR_v7 = 12;
    public static final int ATTR_v8 = 21;
    public static final int ATTR_v9 = 6;
    public static final int ATTR_w = 1;
    public static final int ATTR_w0 = 3;
    public static final int ATTR_w1 = 40;
    /**
     * ATTR_w3 = 0 and ATTR_x3 = 1 form a pair, while ATTR_w4 = 0 starts a suffix-4 run up to
     * ATTR_C4 = 6.
     */
    public static final int ATTR_w3 = 0;
    public static final int ATTR_w4 = 0;
    public static final int ATTR_w5 = 13;
    public static final int ATTR_w6 = 6;
    public static final int ATTR_w7 = 13;
    public static final int ATTR_w8 = 22;
    public static final int ATTR_x0 = 4;
    public static final int ATTR_x1 = 41;
    public static final int ATTR_x2 = 0;
    public static final int ATTR_x3 = 1;
    public static final int ATTR_x4 = 1;
    public static final int ATTR_x5 = 14;
    public static final int ATTR_x6 = 7;
    public static final int ATTR_x7 = 14;
    public static final int ATTR_x8 = 23;
    public static final int ATTR_y0 = 5;
    public static final int ATTR_y2 = 2;
    public static final int ATTR_y4 = 2;
    public static final int ATTR_y5 = 15;
    public static final int ATTR_y6 = 8;
    public static final int ATTR_y7 = 15;
    public static final int ATTR_y8 = 24;
    public static final int ATTR_z0 = 6;
    public static final int ATTR_z1 = 0;
    public static final int ATTR_z2 = 3;
    public static final int ATTR_z4 = 3;
    public static final int ATTR_z5 = 16;
    public static final int ATTR_z6 = 9;
    public static final int ATTR_z7 = 16;
    public static final int ATTR_z8 = 25;
    public static final int ATTR_A0 = 7;
    public static final int ATTR_A1 = 1;
    public static final int ATTR_A2 = 4;
    public static final int ATTR_A4 = 4;
    public static final int ATTR_A5 = 17;
    public static final int ATTR_A6 = 10;
    public static final int ATTR_A7 = 17;
    public static final int ATTR_A8 = 26;
    public static final int ATTR_B0 = 8;
    public static final int ATTR_B1 = 2;
    public static final int ATTR_B2 = 5;
    public static final int ATTR_B4 = 5;
    public static final int ATTR_B5 = 18;
    public static final int ATTR_B6 = 11;
    public static final int ATTR_B7 = 18;
    public static final int ATTR_B8 = 27;
    public static final int ATTR_C0 = 9;
    public static final int ATTR_C1 = 3;
    public static final int ATTR_C4 = 6;
    public static final int ATTR_C5 = 19;
    public static final int ATTR_C6 = 12;
    public static final int ATTR_C7 = 19;
    public static final int ATTR_C8 = 28;
    public static final int ATTR_D0 = 10;
    public static final int ATTR_D1 = 4;
    /**
     * ATTR_D4 = 10 follows ATTR_C4 = 6, and ATTR_E4 = 11 follows it, so values 7 to 9 have no
     * suffix-4 name after ATTR_C4.
     */
    public static final int ATTR_D4 = 10;
    public static final int ATTR_D5 = 20;
    public static final int ATTR_D6 = 13;
    public static final int ATTR_D7 = 20;
    public static final int ATTR_D8 = 29;
    public static final int ATTR_E0 = 11;
    public static final int ATTR_E1 = 5;
    public static final int ATTR_E4 = 11;
    public static final int ATTR_E6 = 14;
    public static final int ATTR_E7 = 21;
    public static final int ATTR_E8 = 30;
    public static final int ATTR_F1 = 6;
    public static final int ATTR_F6 = 15;
    public static final int ATTR_F7 = 22;
    public static final int ATTR_F8 = 31;
    public static final int ATTR_G6 = 16;
    public static final int ATTR_G7 = 23;
    public static final int ATTR_G8 = 32;
    public static final int ATTR_H6 = 17;
    public static final int ATTR_H7 = 24;
    public static final int ATTR_H8 = 33;
    public static final int ATTR_I6 = 18;
    public static final int ATTR_I7 = 25;
    public static final int ATTR_I8 = 34;
    public static final int ATTR_J6 = 19;
    public static final int ATTR_J8 = 35;
    public static final int ATTR_K6 = 20;
    public static final int ATTR_K8 = 36;
    public static final int ATTR_L6 = 21;
    public static final int ATTR_L8 = 37;
    /**
     * From ATTR_M8 = 38 to ATTR_Z8 = 51, each step adds one. Positions 38 to 51 need an array of
     * at least 52 entries.
     */
    public static final int ATTR_M8 = 38;
    public static final int ATTR_N8 = 39;
    public static final int ATTR_O8 = 40;
    public static final int ATTR_P8 = 41;
    public static final int ATTR_Q8 = 42;
    public static final int ATTR_R8 = 43;
    public static final int ATTR_S8 = 44;
    public static final int ATTR_T8 = 45;
    public static final int ATTR_U8 = 46;
    public static final int ATTR_V8 = 47;
    public static final int ATTR_W8 = 48;
    public static final int ATTR_X8 = 49;
    public static final int ATTR_Y8 = 50;
    public static final int ATTR_Z8 = 51;
    /**
     * ATTR_a9 = 52 follows ATTR_Z8 = 51 directly. ATTR_b9 then jumps to 55, so no constant holds
     * 53 or 54.
     */
    public static final int ATTR_a9 = 52;
    public static final int ATTR_b9 = 55;
    public static final int ATTR_c9 = 56;
    public static final int ATTR_d9 = 57;
    public static final int ATTR_e9 = 58;
    public static final int ATTR_f9 = 59;
    public static final int ATTR_g9 = 60;
    public static final int ATTR_h9 = 61;
    /**
     * ATTR_i9 = 62 is the largest value any constant here holds. The array it is read against
     * needs at least 63 entries, or the read throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_i9 = 62;

    /**
     * final fixes only the array reference; the elements of every GROUP_ array stay writable, and
     * a write from any class changes what every later reader sees. Each array literal builds its
     * own object, so arrays with equal contents are still separate. GROUP_a holds 29 ids in
     * ascending order, valid positions 0 through 28.
     */
    public static final int[] GROUP_a = {
            2130968635, 2130968642, 2130968643, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800,
            2130968801, 2130968839, 2130968855, 2130968856, 2130968880, 2130968963, 2130968970, 2130968976,
            2130968977, 2130968980, 2130968994, 2130969012, 2130969126, 2130969225, 2130969268, 2130969275,
            2130969276, 2130969355, 2130969358, 2130969448, 2130969458
    };
    /**
     * GROUP_b has one entry, so index 0 is its only valid position. The same id also opens
     * GROUP_LOWER_t2 and GROUP_LOWER_u3.
     */
    public static final int[] GROUP_b = {
            16842931
    };
    public static final int[] GROUP_c = {
            16843071
    };
    /**
     * GROUP_d has length 0. It is a real, non-null array, but there is no position in it: any
     * index, including 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] GROUP_d = {

    };
    /**
     * GROUP_e holds six ids, five of which also appear in GROUP_a. Their positions differ:
     * 2130968963 sits at index 3 here but at index 13 in GROUP_a, so a position valid for one
     * cannot be reused for the other.
     */
    public static final int[] GROUP_e = {
            2130968635, 2130968642, 2130968757, 2130968963, 2130969358, 2130969458
    };
    public static final int[] GROUP_f = {
            2130968899, 2130969000
    };
    /**
     * GROUP_g lists one lower-range id and then seven higher ones, all in ascending order, eight
     * entries in total.
     */
    public static final int[] GROUP_g = {
            16842994, 2130968689, 2130968690, 2130969114, 2130969115, 2130969221, 2130969319, 2130969321
    };
    /**
     * GROUP_h has the same six ids, in the same order, as GROUP_Y6. They are two objects: ==
     * between them is false while Arrays.equals is true, and writing into one leaves the other
     * unchanged.
     */
    public static final int[] GROUP_h = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * The second id of GROUP_i, 16843161, is also the first of GROUP_j and the only entry of
     * GROUP_Z6. It therefore sits at index 1 here and at index 0 in the other two.
     */
    public static final int[] GROUP_i = {
            16842960, 16843161
    };
    public static final int[] GROUP_j = {
            16843161, 16843849, 16843850, 16843851
    };
    public static final int[] GROUP_k = {
            16842964, 16843919, 16844096, 2130968880, 2130968900, 2130969104, 2130969105, 2130969349
    };
    /**
     * GROUP_t holds four ids, but they are not a gapless sequence: 2130969345 falls between its
     * second and third values and has no entry.
     */
    public static final int[] GROUP_t = {
            2130969343, 2130969344, 2130969346, 2130969347
    };
    public static final int[] GROUP_u = {
            2130969102, 2130969103
    };
    public static final int[] GROUP_x = {
            16843033, 2130969334, 2130969446, 2130969447
    };
    public static final int[] GROUP_y = {
            16843074, 2130969442, 2130969443, 2130969444
    };
    public static final int[] GROUP_z = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * GROUP_A holds 21 ids. The four ids 2130968945, 2130968953, 2130969398 and 2130969426 appear
     * here and also form the last four entries of GROUP_J7.
     */
    public static final int[] GROUP_A = {
            16842804, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968864, 2130968865,
            2130968866, 2130968867, 2130968869, 2130968870, 2130968871, 2130968872, 2130968923, 2130968945,
            2130968953, 2130969034, 2130969107, 2130969398, 2130969426
    };
    /**
     * GROUP_B is the longest array here, at 125 entries, valid positions 0 through 124. Two
     * lower-range ids come first and 123 higher-range ids follow, all in ascending order.
     */
    public static final int[] GROUP_B = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968628, 2130968665, 2130968682,
            2130968683, 2130968684, 2130968685, 2130968686, 2130968692, 2130968693, 2130968712, 2130968721,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968778,
            2130968779, 2130968786, 2130968811, 2130968852, 2130968853, 2130968854, 2130968857, 2130968859,
            2130968874, 2130968875, 2130968877, 2130968878, 2130968879, 2130968976, 2130968991, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969121, 2130969122, 2130969123, 2130969124, 2130969246, 2130969247, 2130969248, 2130969267,
            2130969269, 2130969279, 2130969281, 2130969282, 2130969283, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969331, 2130969332, 2130969365, 2130969409, 2130969411, 2130969412, 2130969413,
            2130969415, 2130969416, 2130969417, 2130969418, 2130969421, 2130969422, 2130969460, 2130969461,
            2130969462, 2130969463, 2130969500, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513,
            2130969514, 2130969515, 2130969516, 2130969517, 2130969518
    };
    public static final int[] GROUP_C = {
            2130968636, 2130968646, 2130968648, 2130968978, 2130969160, 2130969229, 2130969499
    };
    public static final int[] GROUP_K = {
            16843065, 2130968968, 2130968995, 2130969169, 2130969312, 2130969314, 2130969470, 2130969473,
            2130969475
    };
    /**
     * GROUP_T holds 11 ids, and its last three match GROUP_LOWER_j3 exactly in order. Position k
     * in GROUP_LOWER_j3 holds the same id as position k + 8 here; for example, 2130969240 is at 0
     * there and 8 here.
     */
    public static final int[] GROUP_T = {
            2130968644, 2130968880, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968971,
            2130969240, 2130969242, 2130969243
    };
    /**
     * GROUP_LOWER_f0 holds 12 ids. It shares its first two, 2130968644 at index 0 and 2130968880
     * at index 1, with GROUP_T at the same positions.
     */
    public static final int[] GROUP_LOWER_f0 = {
            2130968644, 2130968880, 2130969004, 2130969007, 2130969009, 2130969010, 2130969013, 2130969025,
            2130969026, 2130969027, 2130969033, 2130969167
    };
    public static final int[] GROUP_LOWER_s0 = {
            16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968661,
            2130968662, 2130968663, 2130968958, 2130969307, 2130969310
    };
    public static final int[] GROUP_F0 = {
            2130968615
    };
    /**
     * GROUP_G0 holds 13 ids. Its 2130968802 sits at index 2, while GROUP_LOWER_g6 holds the same
     * id at index 0.
     */
    public static final int[] GROUP_G0 = {
            16843071, 16843072, 2130968703, 2130968704, 2130968705, 2130968707, 2130968708, 2130968709,
            2130968802, 2130968803, 2130968805, 2130968806, 2130968808
    };
    /**
     * GROUP_I0 holds 42 ids: seven lower-range values followed by 35 higher-range ones, in
     * ascending order.
     */
    public static final int[] GROUP_I0 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968715, 2130968716,
            2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728,
            2130968729, 2130968730, 2130968731, 2130968732, 2130968737, 2130968738, 2130968739, 2130968741,
            2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968891,
            2130968969, 2130968981, 2130968985, 2130969290, 2130969307, 2130969310, 2130969316, 2130969423,
            2130969427
    };
    public static final int[] GROUP_LOWER_y1 = {
            2130968714, 2130968733, 2130968734, 2130968735, 2130969305, 2130969322, 2130969323
    };
    public static final int[] GROUP_G1 = {
            2130968996, 2130968998, 2130968999
    };
    public static final int[] GROUP_K1 = {
            2130968746, 2130968749
    };
    /**
     * GROUP_N1 holds three ids. Its 2130969152 at index 1 is also the only entry of GROUP_J5.
     */
    public static final int[] GROUP_N1 = {
            2130968747, 2130969152, 2130969306
    };
    public static final int[] GROUP_R1 = {
            2130968761, 2130968762, 2130968809, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
            2130968907, 2130968908, 2130969163, 2130969296, 2130969298, 2130969350, 2130969448, 2130969449,
            2130969459
    };
    public static final int[] GROUP_LOWER_j2 = {
            2130969046, 2130969047
    };
    public static final int[] GROUP_LOWER_m2 = {
            16843173, 16843551, 2130968616
    };
    public static final int[] GROUP_LOWER_n2 = {
            16843015, 2130968687, 2130968694, 2130968695
    };
    /**
     * GROUP_LOWER_o2 holds 110 ids, valid positions 0 through 109, in ascending order. Its
     * contents nearly match GROUP_LOWER_r2; the positions differ as traced there.
     */
    public static final int[] GROUP_LOWER_o2 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968620, 2130968650,
            2130968651, 2130968652, 2130968711, 2130968791, 2130968792, 2130968863, 2130968925, 2130968926,
            2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934,
            2130968935, 2130968936, 2130968937, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943,
            2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
            2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
            2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071,
            2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079,
            2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
            2130969088, 2130969089, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
            2130969097, 2130969098, 2130969182, 2130969183, 2130969254, 2130969261, 2130969479, 2130969481,
            2130969501
    };
    /**
     * GROUP_LOWER_p2 holds 91 ids. It shares a long run of higher ids with GROUP_LOWER_o2 but
     * opens with a different set of lower ids, so shared ids sit at different positions.
     */
    public static final int[] GROUP_LOWER_p2 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968650, 2130968651, 2130968652, 2130968711,
            2130968788, 2130968791, 2130968792, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929,
            2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937,
            2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130969040, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
            2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
            2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
            2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969101
    };
    public static final int[] GROUP_LOWER_q2 = {
            2130968794, 2130969265
    };
    /**
     * GROUP_LOWER_r2 holds 112 ids. Compared with GROUP_LOWER_o2, it adds 16843189 and 16843190
     * after 16843072, adds 2130968851 after 2130968792, and has no 2130969501. For example,
     * 16843551 is at 13 in o2 and 15 here, and 2130968863 is at 34 in o2 and 37 here.
     */
    public static final int[] GROUP_LOWER_r2 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968620, 2130968650, 2130968651, 2130968652, 2130968711, 2130968791, 2130968792, 2130968851,
            2130968863, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931,
            2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968939, 2130968940,
            2130968941, 2130968942, 2130968943, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068,
            2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076,
            2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084,
            2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969182, 2130969183, 2130969254,
            2130969261, 2130969479, 2130969481
    };
    public static final int[] GROUP_LOWER_s2 = {
            2130969030, 2130969348
    };
    /**
     * GROUP_LOWER_t2 holds seven ids. Its first is the single id of GROUP_b.
     */
    public static final int[] GROUP_LOWER_t2 = {
            16842931, 2130969043, 2130969044, 2130969045, 2130969090, 2130969099, 2130969100
    };
    public static final int[] GROUP_LOWER_u2 = {
            2130968627, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968840,
            2130968841
    };
    public static final int[] GROUP_LOWER_v2 = {
            2130968625, 2130968626, 2130968649, 2130968764, 2130968868, 2130968957, 2130969330, 2130969430
    };
    public static final int[] GROUP_LOWER_w2 = {
            2130968760, 2130968880, 2130968909, 2130968969, 2130969316, 2130969320
    };
    /**
     * GROUP_C2 holds two consecutive ids. GROUP_V2 further down holds only the first of them.
     */
    public static final int[] GROUP_C2 = {
            2130968653, 2130968654
    };
    /**
     * GROUP_F2 holds 17 ids. The pair 2130969307 and 2130969310 sits together at indexes 13 and
     * 14.
     */
    public static final int[] GROUP_F2 = {
            16842766, 2130968644, 2130968645, 2130968664, 2130968880, 2130968891, 2130968916, 2130968917,
            2130968969, 2130968979, 2130969162, 2130969274, 2130969290, 2130969307, 2130969310, 2130969316,
            2130969495
    };
    public static final int[] GROUP_V2 = {
            2130968653
    };
    public static final int[] GROUP_X2 = {
            2130969021, 2130969108
    };
    /**
     * GROUP_LOWER_a3 holds six consecutive ids, from 2130968946 to 2130968951, so position k holds
     * 2130968946 + k.
     */
    public static final int[] GROUP_LOWER_a3 = {
            2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951
    };
    /**
     * GROUP_LOWER_b3 holds ten ids: five lower-range values, then five higher ones.
     */
    public static final int[] GROUP_LOWER_b3 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968944, 2130968952, 2130968953, 2130968954,
            2130969486
    };
    public static final int[] GROUP_LOWER_c3 = {
            16843017, 16843264, 2130968955
    };
    /**
     * GROUP_LOWER_g3 holds twelve ids, every one in the lower range.
     */
    public static final int[] GROUP_LOWER_g3 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int[] GROUP_LOWER_h3 = {
            16843173, 16844052
    };
    public static final int[] GROUP_LOWER_i3 = {
            2130968618, 2130968681, 2130968810, 2130968830, 2130969238, 2130969291, 2130969292, 2130969293,
            2130969503
    };
    public static final int[] GROUP_LOWER_j3 = {
            2130969240, 2130969242, 2130969243
    };
    /**
     * GROUP_LOWER_n3 holds 18 ids. Its lower ids from 16843552 through 16843840 are also exactly
     * the eleven entries of GROUP_LOWER_w9, but shifted down by one position there.
     */
    public static final int[] GROUP_LOWER_n3 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968832, 2130968956, 2130969182, 2130969184, 2130969479, 2130969481
    };
    /**
     * GROUP_LOWER_o3 and GROUP_LOWER_q3 each hold 20 ids, and their first 16 match. o3 ends with
     * 2130969505 to 2130969508, while q3 ends with 2130969504 to 2130969507. So 2130969505 is at
     * index 16 here and at 17 in q3.
     */
    public static final int[] GROUP_LOWER_o3 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968832, 2130968956, 2130969182, 2130969184, 2130969479, 2130969481, 2130969505,
            2130969506, 2130969507, 2130969508
    };
    public static final int[] GROUP_LOWER_p3 = {
            2130968832, 2130968863, 2130968956, 2130969028, 2130969184, 2130969254, 2130969256, 2130969257,
            2130969258, 2130969259, 2130969324, 2130969479
    };
    /**
     * See GROUP_LOWER_o3 for how the two tails of these arrays differ.
     */
    public static final int[] GROUP_LOWER_q3 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968832, 2130968956, 2130969182, 2130969184, 2130969479, 2130969481, 2130969504,
            2130969505, 2130969506, 2130969507
    };
    public static final int[] GROUP_LOWER_r3 = {
            2130968956, 2130969184, 2130969185, 2130969186, 2130969231, 2130969233, 2130969234, 2130969483,
            2130969484, 2130969485
    };
    /**
     * GROUP_LOWER_s3 holds 68 ids. Its run from 2130969048 to 2130969098 has no entry for
     * 2130969079 or 2130969090, whereas GROUP_LOWER_o2 lacks only 2130969090. Positions after
     * 2130969078 therefore drift between the two arrays.
     */
    public static final int[] GROUP_LOWER_s3 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968650, 2130968651, 2130968652, 2130968711, 2130968791, 2130968792, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
            2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969091,
            2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969161,
            2130969165, 2130969168, 2130969172
    };
    public static final int[] GROUP_LOWER_t3 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968856, 2130968858, 2130969166, 2130969315
    };
    public static final int[] GROUP_LOWER_u3 = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] GROUP_LOWER_v3 = {
            2130968993, 2130968997
    };
    public static final int[] GROUP_LOWER_y3 = {
            16843436, 16843437
    };
    /**
     * GROUP_LOWER_z3 holds four consecutive ids, from 2130968637 to 2130968640, so position k
     * holds 2130968637 + k.
     */
    public static final int[] GROUP_LOWER_z3 = {
            2130968637, 2130968638, 2130968639, 2130968640
    };
    public static final int[] GROUP_A3 = {
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133
    };
    /**
     * GROUP_B3 holds a single id that also sits at index 2 of GROUP_U5.
     */
    public static final int[] GROUP_B3 = {
            16843296
    };
    /**
     * GROUP_D3 holds 21 ids. Its entries at indexes 0, 6 and 7 make up the whole of GROUP_A9, and
     * indexes 1 to 4 open GROUP_LOWER_k4.
     */
    public static final int[] GROUP_D3 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968644, 2130968645, 2130968818,
            2130968880, 2130968980, 2130968982, 2130968983, 2130968984, 2130968986, 2130968987, 2130969290,
            2130969307, 2130969310, 2130969351, 2130969352
    };
    public static final int[] GROUP_X3 = {
            2130968713, 2130969305, 2130969323
    };
    public static final int[] GROUP_LOWER_b4 = {
            16843277, 2130968842, 2130968843, 2130968844, 2130968845, 2130969228, 2130969280, 2130969519,
            2130969520, 2130969521
    };
    /**
     * GROUP_LOWER_k4 holds ten ids. Its first four match GROUP_D3 at indexes 1 to 4, so position k
     * here holds the same id as k + 1 there.
     */
    public static final int[] GROUP_LOWER_k4 = {
            16843191, 16843192, 16843193, 16843194, 2130969005, 2130969014, 2130969015, 2130969022,
            2130969023, 2130969027
    };
    public static final int[] GROUP_LOWER_v4 = {
            16843237, 2130968706, 2130968715, 2130968717, 2130968718, 2130968719, 2130969290, 2130969307,
            2130969310, 2130969345, 2130969351, 2130969352
    };
    /**
     * GROUP_F4 and GROUP_I4 hold the same two ids in the same order, but they are separate
     * objects. The second id also forms GROUP_LOWER_c7 alone.
     */
    public static final int[] GROUP_F4 = {
            2130968694, 2130969496
    };
    public static final int[] GROUP_I4 = {
            2130968694, 2130969496
    };
    /**
     * GROUP_L4 holds just 2130969307 and 2130969310. This pair also sits side by side in GROUP_I0,
     * GROUP_F2, GROUP_D3, GROUP_LOWER_v4, GROUP_LOWER_i5, GROUP_LOWER_g6, GROUP_Z7 and
     * GROUP_LOWER_s0, at different positions in each.
     */
    public static final int[] GROUP_L4 = {
            2130969307, 2130969310
    };
    /**
     * GROUP_O4 and GROUP_S4 differ only in their first id; positions 1 and 2 hold the same ids in
     * both.
     */
    public static final int[] GROUP_O4 = {
            16843958, 16844159, 2130969107
    };
    public static final int[] GROUP_S4 = {
            16842804, 16844159, 2130969107
    };
    public static final int[] GROUP_W4 = {
            2130968748, 2130969029
    };
    public static final int[] GROUP_X4 = {
            2130969224
    };
    public static final int[] GROUP_Z4 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * GROUP_LOWER_a5 holds 23 ids. Five of GROUP_Z4's six ids appear here at indexes 1, 2, 4, 5
     * and 6 instead of 0 to 4, and Z4's 16843232 has no entry here.
     */
    public static final int[] GROUP_LOWER_a5 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968795,
            2130968986, 2130968987, 2130969230, 2130969313, 2130969465
    };
    public static final int[] GROUP_LOWER_b5 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969273, 2130969353
    };
    /**
     * GROUP_LOWER_c5 holds six consecutive ids, 2130969173 to 2130969178.
     */
    public static final int[] GROUP_LOWER_c5 = {
            2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178
    };
    public static final int[] GROUP_LOWER_d5 = {
            2130968620, 2130968863, 2130969181, 2130969183, 2130969254, 2130969479
    };
    public static final int[] GROUP_LOWER_e5 = {
            2130969232, 2130969235
    };
    public static final int[] GROUP_LOWER_f5 = {
            2130968623, 2130968831, 2130969040, 2130969179, 2130969182, 2130969317
    };
    public static final int[] GROUP_LOWER_g5 = {
            2130968846, 2130969041
    };
    public static final int[] GROUP_LOWER_h5 = {
            2130969395, 2130969396, 2130969397
    };
    /**
     * GROUP_LOWER_i5 holds 23 ids. It includes 2130968880, which also appears in GROUP_a, GROUP_k,
     * GROUP_T and several others.
     */
    public static final int[] GROUP_LOWER_i5 = {
            16842964, 16842973, 16843039, 2130968880, 2130968962, 2130969004, 2130969006, 2130969008,
            2130969009, 2130969010, 2130969011, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018,
            2130969019, 2130969020, 2130969024, 2130969027, 2130969167, 2130969307, 2130969310
    };
    public static final int[] GROUP_E5 = {
            2130968745, 2130969394
    };
    public static final int[] GROUP_F5 = {
            2130968860, 2130968861, 2130968862, 2130969106, 2130969157, 2130969164, 2130969187, 2130969227,
            2130969236, 2130969466, 2130969467, 2130969468
    };
    public static final int[] GROUP_G5 = {
            16843126, 16843465, 2130969237
    };
    public static final int[] GROUP_H5 = {
            2130969342
    };
    /**
     * Each of GROUP_I5's five ids also appears in GROUP_LOWER_o2, at a different position. For
     * example, 2130969079 is at index 2 here but at 84 there.
     */
    public static final int[] GROUP_I5 = {
            16842972, 16843551, 2130969079, 2130969182, 2130969501
    };
    public static final int[] GROUP_J5 = {
            2130969152
    };
    public static final int[] GROUP_L5 = {
            2130969170, 2130969498
    };
    public static final int[] GROUP_O5 = {
            2130969239, 2130969245
    };
    public static final int[] GROUP_P5 = {
            16842948, 16842987, 16842993, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922,
            2130969042, 2130969289, 2130969329, 2130969335
    };
    public static final int[] GROUP_Q5 = {
            2130969001
    };
    public static final int[] GROUP_S5 = {
            2130968660
    };
    public static final int[] GROUP_U5 = {
            16842970, 16843039, 16843296, 16843364, 2130968750, 2130968787, 2130968847, 2130968959,
            2130968988, 2130969039, 2130969277, 2130969278, 2130969299, 2130969300, 2130969354, 2130969362,
            2130969502
    };
    public static final int[] GROUP_V5 = {
            2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968819, 2130968820, 2130968821,
            2130968822, 2130968823
    };
    public static final int[] GROUP_LOWER_g6 = {
            2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130969307,
            2130969310, 2130969351, 2130969352
    };
    /**
     * GROUP_LOWER_q6 holds 22 ids: five lower-range values, then 17 higher ones.
     */
    public static final int[] GROUP_LOWER_q6 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130968960, 2130968961, 2130969031, 2130969032,
            2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969439, 2130969440, 2130969441,
            2130969445, 2130969470, 2130969471, 2130969472, 2130969474
    };
    public static final int[] GROUP_M6 = {
            2130969326, 2130969327, 2130969328
    };
    public static final int[] GROUP_N6 = {
            16843039, 2130968608, 2130968621, 2130968641, 2130968644, 2130968645, 2130968880, 2130969158
    };
    public static final int[] GROUP_W6 = {
            16842930, 16843126, 16843131, 16843362, 2130969268
    };
    public static final int[] GROUP_X6 = {
            16842960, 2130968793
    };
    /**
     * GROUP_Y6 has the same contents as GROUP_h; the two are distinct array objects.
     */
    public static final int[] GROUP_Y6 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] GROUP_Z6 = {
            16843161
    };
    public static final int[] GROUP_LOWER_a7 = {
            2130968848
    };
    public static final int[] GROUP_LOWER_b7 = {
            16843044, 16843045, 16843074, 2130969318, 2130969333, 2130969363, 2130969364, 2130969366,
            2130969436, 2130969437, 2130969438, 2130969469, 2130969476, 2130969477
    };
    public static final int[] GROUP_LOWER_c7 = {
            2130969496
    };
    public static final int[] GROUP_LOWER_e7 = {
            16842754, 16842994, 16843087
    };
    /**
     * GROUP_LOWER_i7 holds 26 ids running from 2130969367 upward, with no entry for 2130969390.
     * Position k holds 2130969367 + k only up to index 22; from index 23 on, it holds one more, so
     * 2130969391 sits at 23.
     */
    public static final int[] GROUP_LOWER_i7 = {
            2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
            2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382,
            2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969391,
            2130969392, 2130969393
    };
    /**
     * GROUP_J7 holds 16 ids, twelve lower-range and four higher-range. Its last four are shared
     * with GROUP_A.
     */
    public static final int[] GROUP_J7 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968945, 2130968953, 2130969398, 2130969426
    };
    public static final int[] GROUP_X7 = {
            2130969424
    };
    /**
     * GROUP_Z7 holds 63 ids, valid positions 0 through 62. That equals the count needed for the
     * largest constant value here, 62.
     */
    public static final int[] GROUP_Z7 = {
            16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674,
            2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968824, 2130968825,
            2130968826, 2130968827, 2130968828, 2130968829, 2130968883, 2130968884, 2130968885, 2130968886,
            2130968887, 2130968888, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
            2130968898, 2130968901, 2130968964, 2130968965, 2130968966, 2130968967, 2130968972, 2130968973,
            2130968974, 2130968975, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969262,
            2130969263, 2130969264, 2130969270, 2130969271, 2130969272, 2130969307, 2130969310, 2130969337,
            2130969338, 2130969339, 2130969340, 2130969341, 2130969359, 2130969360, 2130969361
    };
    public static final int[] GROUP_LOWER_j9 = {
            16842804, 2130968889, 2130968890
    };
    /**
     * GROUP_LOWER_n9 holds 30 ids. It shares the six consecutive ids 2130968796 to 2130968801 with
     * GROUP_a, at indexes 5 to 10 here and 3 to 8 there.
     */
    public static final int[] GROUP_LOWER_n9 = {
            16842927, 16843072, 2130968688, 2130968758, 2130968759, 2130968796, 2130968797, 2130968798,
            2130968799, 2130968800, 2130968801, 2130969126, 2130969127, 2130969159, 2130969167, 2130969222,
            2130969223, 2130969268, 2130969355, 2130969356, 2130969357, 2130969448, 2130969450, 2130969451,
            2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457
    };
    public static final int[] GROUP_LOWER_o9 = {
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968644
    };
    /**
     * GROUP_LOWER_w9 holds eleven ids, all in the lower range and in ascending order.
     */
    public static final int[] GROUP_LOWER_w9 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };
    public static final int[] GROUP_LOWER_x9 = {
            16842960, 2130968634, 2130968789, 2130968790, 2130968876, 2130969041, 2130969180, 2130969254,
            2130969336, 2130969478, 2130969480
    };
    public static final int[] GROUP_LOWER_y9 = {
            2130968793, 2130969285, 2130969286, 2130969287, 2130969288
    };
    /**
     * GROUP_LOWER_z9 opens with 16842752, the smallest id in any array here.
     */
    public static final int[] GROUP_LOWER_z9 = {
            16842752, 16842970, 2130969241, 2130969244, 2130969428
    };
    /**
     * GROUP_A9 holds three ids that also sit at indexes 0, 6 and 7 of GROUP_D3.
     */
    public static final int[] GROUP_A9 = {
            16842964, 2130968644, 2130968645
    };
    public static final int[] GROUP_B9 = {
            16842948
    };
    /**
     * GROUP_C9 holds three lower-range ids. Its first, 16842960, also appears in GROUP_i, GROUP_X6
     * and GROUP_LOWER_x9, among others.
     */
    public static final int[] GROUP_C9 = {
            16842960, 16842994, 16842995
    };

}
