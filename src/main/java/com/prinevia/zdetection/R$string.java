/*
 * Holds named int constants, one per field, and nothing else: no methods, no mutable state and no
 * instances, since the constructor is private. Each field is public, static and final with a
 * literal value, so callers read it directly as R$string.A and the Java compiler copies the value
 * into their own class files. The fields are sorted by name rather than by value, and the values
 * fall into runs of consecutive integers separated by gaps. Code should therefore refer to each
 * constant by its field name and never derive one constant from another by arithmetic.
 */
package com.prinevia.zdetection;

/**
 * Declared final with only a private constructor, so the class can be neither subclassed nor
 * instantiated and exists only as a namespace for its static fields. The dollar sign is a legal
 * Java identifier character, so other code can name the class as written, for example
 * R$string.tenant_id.
 */
public final class R$string {

	/**
	 * Starts a run of 26 consecutive values: B is A plus 1, and Z is 2131755256 + 25 = 2131755281.
	 * Because these are compile-time constants, a changed value here reaches other classes only
	 * after they are recompiled. Those classes may also use the fields as switch case labels,
	 * which the language allows only for constant expressions like these.
	 */
	public static final int A = 2131755256;

	/**
	 * The suffixed groups interleave by case in value order. a0 through z0 run from 2131755282 to
	 * 2131755307, and A0 continues at 2131755308, one past z0.
	 */
	public static final int A0 = 2131755308;

	public static final int A1 = 2131755360;

	public static final int A2 = 2131755413;

	public static final int A3 = 2131755465;

	public static final int A4 = 2131755517;

	/**
	 * A5 breaks away from the A4 run: 2131756032 - 2131755517 = 515. Together with the next seven
	 * upper-case "5" fields it forms a run ending at H5 = 2131756039.
	 */
	public static final int A5 = 2131756032;

	public static final int B = 2131755257;

	public static final int B0 = 2131755309;

	public static final int B1 = 2131755361;

	public static final int B2 = 2131755414;

	public static final int B3 = 2131755466;

	public static final int B4 = 2131755518;

	public static final int B5 = 2131756033;

	public static final int C = 2131755258;

	public static final int C0 = 2131755310;

	public static final int C1 = 2131755362;

	public static final int C2 = 2131755415;

	public static final int C3 = 2131755467;

	public static final int C4 = 2131755519;

	public static final int C5 = 2131756034;

	public static final int D = 2131755259;

	public static final int D0 = 2131755311;

	public static final int D1 = 2131755363;

	public static final int D2 = 2131755416;

	public static final int D3 = 2131755468;

	public static final int D4 = 2131755520;

	public static final int D5 = 2131756035;

	public static final int E = 2131755260;

	public static final int E0 = 2131755312;

	public static final int E1 = 2131755364;

	public static final int E2 = 2131755417;

	public static final int E3 = 2131755469;

	public static final int E4 = 2131755521;

	public static final int E5 = 2131756036;

	public static final int F = 2131755261;

	public static final int F0 = 2131755313;

	public static final int F1 = 2131755365;

	public static final int F2 = 2131755418;

	public static final int F3 = 2131755470;

	public static final int F4 = 2131755522;

	public static final int F5 = 2131756037;

	public static final int G = 2131755262;

	public static final int G0 = 2131755314;

	public static final int G1 = 2131755366;

	public static final int G2 = 2131755419;

	public static final int G3 = 2131755471;

	public static final int G4 = 2131755523;

	public static final int G5 = 2131756038;

	public static final int H = 2131755263;

	public static final int H0 = 2131755315;

	public static final int H1 = 2131755367;

	public static final int H2 = 2131755420;

	public static final int H3 = 2131755472;

	public static final int H4 = 2131755524;

	public static final int H5 = 2131756039;

	public static final int I = 2131755264;

	public static final int I0 = 2131755316;

	public static final int I1 = 2131755368;

	public static final int I2 = 2131755421;

	public static final int I3 = 2131755473;

	public static final int I4 = 2131755525;

	/**
	 * I5 jumps again, to 2131756198, and I5, J5 and K5 are consecutive up to 2131756200. No L5 or
	 * later upper-case "5" field follows, so code must not assume each letter has all six
	 * suffixes.
	 */
	public static final int I5 = 2131756198;

	public static final int J = 2131755265;

	public static final int J0 = 2131755317;

	public static final int J1 = 2131755369;

	public static final int J2 = 2131755422;

	public static final int J3 = 2131755474;

	public static final int J4 = 2131755526;

	public static final int J5 = 2131756199;

	public static final int K = 2131755266;

	public static final int K0 = 2131755318;

	public static final int K1 = 2131755370;

	public static final int K2 = 2131755423;

	public static final int K3 = 2131755475;

	public static final int K4 = 2131755527;

	public static final int K5 = 2131756200;

	public static final int L = 2131755267;

	public static final int L0 = 2131755319;

	public static final int L1 = 2131755371;

	public static final int L2 = 2131755424;

	public static final int L3 = 2131755476;

	public static final int L4 = 2131755528;

	public static final int M = 2131755268;

	public static final int M0 = 2131755320;

	public static final int M1 = 2131755372;

	public static final int M2 = 2131755425;

	public static final int M3 = 2131755477;

	public static final int M4 = 2131755529;

	public static final int N = 2131755269;

	public static final int N0 = 2131755321;

	public static final int N1 = 2131755373;

	public static final int N2 = 2131755426;

	public static final int N3 = 2131755478;

	public static final int N4 = 2131755530;

	public static final int O = 2131755270;

	public static final int O0 = 2131755322;

	/**
	 * O1 = 2131755374, but the next field P1 is 2131755376, so no field here holds 2131755375.
	 * Adding 1 to a constant does not reliably yield the next letter's constant, even inside a
	 * run.
	 */
	public static final int O1 = 2131755374;

	public static final int O2 = 2131755427;

	public static final int O3 = 2131755479;

	public static final int O4 = 2131755531;

	public static final int P = 2131755271;

	public static final int P0 = 2131755323;

	/**
	 * From P1 onward the upper-case "1" run is shifted by one, ending at Z1 = 2131755386. a2 then
	 * continues at 2131755387 with no further gap.
	 */
	public static final int P1 = 2131755376;

	public static final int P2 = 2131755428;

	public static final int P3 = 2131755480;

	public static final int P4 = 2131755532;

	public static final int Q = 2131755272;

	public static final int Q0 = 2131755324;

	public static final int Q1 = 2131755377;

	public static final int Q2 = 2131755429;

	public static final int Q3 = 2131755481;

	public static final int Q4 = 2131755533;

	public static final int R = 2131755273;

	public static final int R0 = 2131755325;

	public static final int R1 = 2131755378;

	public static final int R2 = 2131755430;

	public static final int R3 = 2131755482;

	public static final int R4 = 2131755534;

	public static final int S = 2131755274;

	public static final int S0 = 2131755326;

	public static final int S1 = 2131755379;

	public static final int S2 = 2131755431;

	public static final int S3 = 2131755483;

	public static final int S4 = 2131755535;

	public static final int T = 2131755275;

	public static final int T0 = 2131755327;

	public static final int T1 = 2131755380;

	public static final int T2 = 2131755432;

	public static final int T3 = 2131755484;

	public static final int T4 = 2131755536;

	public static final int U = 2131755276;

	public static final int U0 = 2131755328;

	public static final int U1 = 2131755381;

	public static final int U2 = 2131755433;

	public static final int U3 = 2131755485;

	public static final int U4 = 2131755537;

	public static final int V = 2131755277;

	public static final int V0 = 2131755329;

	public static final int V1 = 2131755382;

	public static final int V2 = 2131755434;

	public static final int V3 = 2131755486;

	public static final int V4 = 2131755538;

	public static final int W = 2131755278;

	public static final int W0 = 2131755330;

	public static final int W1 = 2131755383;

	public static final int W2 = 2131755435;

	public static final int W3 = 2131755487;

	public static final int W4 = 2131755539;

	public static final int X = 2131755279;

	public static final int X0 = 2131755331;

	public static final int X1 = 2131755384;

	public static final int X2 = 2131755436;

	public static final int X3 = 2131755488;

	public static final int X4 = 2131755540;

	public static final int Y = 2131755280;

	public static final int Y0 = 2131755332;

	public static final int Y1 = 2131755385;

	public static final int Y2 = 2131755437;

	public static final int Y3 = 2131755489;

	public static final int Y4 = 2131755541;

	public static final int Z = 2131755281;

	public static final int Z0 = 2131755333;

	public static final int Z1 = 2131755386;

	public static final int Z2 = 2131755438;

	public static final int Z3 = 2131755490;

	public static final int Z4 = 2131755542;

	/**
	 * a is the smallest value in the class, 2131755181. The plain lower-case letters split into
	 * two runs: a through i end at 2131755189, and j restarts 50 higher at 2131755239.
	 */
	public static final int a = 2131755181;

	public static final int a0 = 2131755282;

	public static final int a1 = 2131755334;

	public static final int a2 = 2131755387;

	public static final int a3 = 2131755439;

	public static final int a4 = 2131755491;

	/**
	 * a5 through m5 run consecutively from 2131755543 to 2131755555. n5 then jumps to 2131755868,
	 * a gap of 313.
	 */
	public static final int a5 = 2131755543;

	public static final int b = 2131755182;

	public static final int b0 = 2131755283;

	public static final int b1 = 2131755335;

	public static final int b2 = 2131755388;

	public static final int b3 = 2131755440;

	public static final int b4 = 2131755492;

	public static final int b5 = 2131755544;

	public static final int c = 2131755183;

	public static final int c0 = 2131755284;

	public static final int c1 = 2131755336;

	public static final int c2 = 2131755389;

	public static final int c3 = 2131755441;

	public static final int c4 = 2131755493;

	public static final int c5 = 2131755545;

	public static final int d = 2131755184;

	public static final int d0 = 2131755285;

	public static final int d1 = 2131755337;

	public static final int d2 = 2131755390;

	public static final int d3 = 2131755442;

	public static final int d4 = 2131755494;

	public static final int d5 = 2131755546;

	public static final int e = 2131755185;

	public static final int e0 = 2131755286;

	public static final int e1 = 2131755338;

	public static final int e2 = 2131755391;

	public static final int e3 = 2131755443;

	public static final int e4 = 2131755495;

	public static final int e5 = 2131755547;

	public static final int f = 2131755186;

	public static final int f0 = 2131755287;

	public static final int f1 = 2131755339;

	public static final int f2 = 2131755392;

	public static final int f3 = 2131755444;

	public static final int f4 = 2131755496;

	public static final int f5 = 2131755548;

	public static final int g = 2131755187;

	public static final int g0 = 2131755288;

	public static final int g1 = 2131755340;

	public static final int g2 = 2131755393;

	public static final int g3 = 2131755445;

	public static final int g4 = 2131755497;

	public static final int g5 = 2131755549;

	public static final int h = 2131755188;

	public static final int h0 = 2131755289;

	public static final int h1 = 2131755341;

	public static final int h2 = 2131755394;

	public static final int h3 = 2131755446;

	public static final int h4 = 2131755498;

	public static final int h5 = 2131755550;

	public static final int i = 2131755189;

	public static final int i0 = 2131755290;

	public static final int i1 = 2131755342;

	public static final int i2 = 2131755395;

	public static final int i3 = 2131755447;

	public static final int i4 = 2131755499;

	public static final int i5 = 2131755551;

	/**
	 * j = 2131755239 begins the second lower-case run, which reaches z = 2131755255. The next
	 * value, 2131755256, is A's, so sorting by name lists these lower-case fields after every
	 * upper-case one even though their values are smaller.
	 */
	public static final int j = 2131755239;

	public static final int j0 = 2131755291;

	public static final int j1 = 2131755343;

	public static final int j2 = 2131755396;

	public static final int j3 = 2131755448;

	public static final int j4 = 2131755500;

	public static final int j5 = 2131755552;

	public static final int k = 2131755240;

	public static final int k0 = 2131755292;

	public static final int k1 = 2131755344;

	public static final int k2 = 2131755397;

	public static final int k3 = 2131755449;

	public static final int k4 = 2131755501;

	public static final int k5 = 2131755553;

	public static final int l = 2131755241;

	public static final int l0 = 2131755293;

	public static final int l1 = 2131755345;

	public static final int l2 = 2131755398;

	public static final int l3 = 2131755450;

	public static final int l4 = 2131755502;

	public static final int l5 = 2131755554;

	public static final int m = 2131755242;

	public static final int m0 = 2131755294;

	public static final int m1 = 2131755346;

	public static final int m2 = 2131755399;

	public static final int m3 = 2131755451;

	public static final int m4 = 2131755503;

	public static final int m5 = 2131755555;

	public static final int n = 2131755243;

	public static final int n0 = 2131755295;

	public static final int n1 = 2131755347;

	public static final int n2 = 2131755400;

	public static final int n3 = 2131755452;

	public static final int n4 = 2131755504;

	/**
	 * n5 through w5 form their own ten-value run, 2131755868 to 2131755877. The suffix "5" fields
	 * are the only group split into several separate runs.
	 */
	public static final int n5 = 2131755868;

	public static final int o = 2131755244;

	public static final int o0 = 2131755296;

	public static final int o1 = 2131755348;

	public static final int o2 = 2131755401;

	public static final int o3 = 2131755453;

	public static final int o4 = 2131755505;

	public static final int o5 = 2131755869;

	public static final int p = 2131755245;

	public static final int p0 = 2131755297;

	public static final int p1 = 2131755349;

	public static final int p2 = 2131755402;

	public static final int p3 = 2131755454;

	public static final int p4 = 2131755506;

	public static final int p5 = 2131755870;

	public static final int q = 2131755246;

	public static final int q0 = 2131755298;

	public static final int q1 = 2131755350;

	public static final int q2 = 2131755403;

	public static final int q3 = 2131755455;

	public static final int q4 = 2131755507;

	public static final int q5 = 2131755871;

	public static final int r = 2131755247;

	public static final int r0 = 2131755299;

	public static final int r1 = 2131755351;

	public static final int r2 = 2131755404;

	public static final int r3 = 2131755456;

	public static final int r4 = 2131755508;

	public static final int r5 = 2131755872;

	/**
	 * One of the few fields with a multi-letter name, valued 2131756094. It sits between r5 and s
	 * because names compare character by character and '5' precedes 'e', so "r5" sorts before
	 * "release_acceptor".
	 */
	public static final int release_acceptor = 2131756094;

	public static final int s = 2131755248;

	public static final int s0 = 2131755300;

	public static final int s1 = 2131755352;

	public static final int s2 = 2131755405;

	public static final int s3 = 2131755457;

	public static final int s4 = 2131755509;

	public static final int s5 = 2131755873;

	/**
	 * Valued 2131756177, outside every single-letter run, so nothing about its value can be
	 * inferred from neighbouring fields in the listing.
	 */
	public static final int staging_acceptor = 2131756177;

	public static final int t = 2131755249;

	public static final int t0 = 2131755301;

	public static final int t1 = 2131755353;

	public static final int t2 = 2131755406;

	public static final int t3 = 2131755458;

	public static final int t4 = 2131755510;

	public static final int t5 = 2131755874;

	/**
	 * Valued 2131756191, 14 above staging_acceptor. The fields between them in the listing, t
	 * through t5, hold unrelated values, which again shows that listing order and value order
	 * differ.
	 */
	public static final int tenant_id = 2131756191;

	public static final int u = 2131755250;

	public static final int u0 = 2131755302;

	public static final int u1 = 2131755354;

	public static final int u2 = 2131755407;

	public static final int u3 = 2131755459;

	public static final int u4 = 2131755511;

	public static final int u5 = 2131755875;

	/**
	 * Valued 2131756220, the largest value in the class except unsecured_wifi_network, which is
	 * two higher at 2131756222. The value between them belongs to no field here.
	 */
	public static final int unknown_event = 2131756220;

	public static final int unsecured_wifi_network = 2131756222;

	public static final int v = 2131755251;

	public static final int v0 = 2131755303;

	public static final int v1 = 2131755355;

	public static final int v2 = 2131755408;

	public static final int v3 = 2131755460;

	public static final int v4 = 2131755512;

	public static final int v5 = 2131755876;

	public static final int w = 2131755252;

	public static final int w0 = 2131755304;

	public static final int w1 = 2131755356;

	public static final int w2 = 2131755409;

	public static final int w3 = 2131755461;

	public static final int w4 = 2131755513;

	public static final int w5 = 2131755877;

	public static final int x = 2131755253;

	public static final int x0 = 2131755305;

	public static final int x1 = 2131755357;

	public static final int x2 = 2131755410;

	public static final int x3 = 2131755462;

	public static final int x4 = 2131755514;

	/**
	 * x5 = 2131755965 and y5 = 2131755966 form a two-value run apart from w5 (2131755877) and z5.
	 */
	public static final int x5 = 2131755965;

	public static final int y = 2131755254;

	public static final int y0 = 2131755306;

	public static final int y1 = 2131755358;

	public static final int y2 = 2131755411;

	public static final int y3 = 2131755463;

	public static final int y4 = 2131755515;

	public static final int y5 = 2131755966;

	public static final int z = 2131755255;

	public static final int z0 = 2131755307;

	public static final int z1 = 2131755359;

	public static final int z2 = 2131755412;

	public static final int z3 = 2131755464;

	public static final int z4 = 2131755516;

	/**
	 * z5 = 2131756031 is exactly one below A5 = 2131756032. In value terms, z5 and A5 through H5
	 * form one unbroken run of nine, although the listing places them at opposite ends of the
	 * class.
	 */
	public static final int z5 = 2131756031;

	/**
	 * The empty private constructor stops code in other classes from calling new R$string(). With
	 * no other constructor declared, the class never has instances and its static fields are its
	 * only use.
	 */
	private R$string() {
	}
}
