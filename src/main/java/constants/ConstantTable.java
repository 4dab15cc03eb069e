/*
 * Holds the values as public static int fields in five groups, four of 26 and one of 24 that ends
 * at the X1 suffix; the fields are read by name, since they are not gathered into an array.
 */
package constants;

/**
 * 片建变量独立存储
 */
public class ConstantTable {

    // 大写变量 26
    public static int VALUE_A = 0x55;
    /**
     * None of these fields is final, so any code can reassign one at runtime and every later
     * reader sees the new value, and none is a compile-time constant, so none can be a switch case
     * label.
     */
    public static int VALUE_B = 0x3f;
    public static int VALUE_C = 0x01;
    public static int VALUE_D = 0x30;
    public static int VALUE_E = 0x12;
    public static int VALUE_F = 0x29;
    public static int VALUE_G = 0x06;
    public static int VALUE_H = 0x15;
    public static int VALUE_I = 0x30;
    public static int VALUE_J = 0x4d;
    public static int VALUE_K = 0x5b;
    public static int VALUE_L = 0x42;
    public static int VALUE_M = 0x3c;
    public static int VALUE_N = 0x29;
    public static int VALUE_O = 0x09;
    public static int VALUE_P = 0x38;
    public static int VALUE_Q = 0x47;
    public static int VALUE_R = 0x2b;
    public static int VALUE_S = 0x4c;
    public static int VALUE_T = 0x0c;
    public static int VALUE_U = 0x1a;
    public static int VALUE_V = 0x3c;
    public static int VALUE_W = 0x01;
    public static int VALUE_X = 0x1e;
    public static int VALUE_Y = 0x42;
    public static int VALUE_Z = 0x40;

    // 大写变体 26
    public static int VALUE_A0 = 0x2d;
    /**
     * Values repeat both inside and across groups (VALUE_D and VALUE_I are both 0x30, and VALUE_F
     * and VALUE_N are both 0x29), so a value alone does not identify the field it came from.
     */
    public static int VALUE_B0 = 0x49;
    public static int VALUE_C0 = 0x13;
    public static int VALUE_D0 = 0x34;
    public static int VALUE_E0 = 0x46;
    public static int VALUE_F0 = 0x25;
    public static int VALUE_G0 = 0x41;
    public static int VALUE_H0 = 0x3a;
    public static int VALUE_I0 = 0x54;
    public static int VALUE_J0 = 0x04;
    public static int VALUE_K0 = 0x5a;
    public static int VALUE_L0 = 0x1c;
    public static int VALUE_M0 = 0x53;
    public static int VALUE_N0 = 0x45;
    public static int VALUE_O0 = 0x3e;
    public static int VALUE_P0 = 0x55;
    public static int VALUE_Q0 = 0x3d;
    public static int VALUE_R0 = 0x33;
    public static int VALUE_S0 = 0x0d;
    public static int VALUE_T0 = 0x2f;
    public static int VALUE_U0 = 0x00;
    public static int VALUE_V0 = 0x1d;
    public static int VALUE_W0 = 0x63;
    public static int VALUE_X0 = 0x1e;
    public static int VALUE_Y0 = 0x4f;
    public static int VALUE_Z0 = 0x16;

    // 小写变量 26
    public static int VALUE_A_LOWER = 0x3c;
    /**
     * Because javac does not inline non-final fields into callers, a change to a literal here
     * takes effect for every user the next time this class is initialized, even if the users are
     * not recompiled.
     */
    public static int VALUE_B_LOWER = 0x55;
    public static int VALUE_C_LOWER = 0x3a;
    public static int VALUE_D_LOWER = 0x22;
    public static int VALUE_E_LOWER = 0x47;
    public static int VALUE_F_LOWER = 0x2c;
    public static int VALUE_G_LOWER = 0x39;
    public static int VALUE_H_LOWER = 0x36;
    public static int VALUE_I_LOWER = 0x56;
    public static int VALUE_J_LOWER = 0x1a;
    public static int VALUE_K_LOWER = 0x03;
    public static int VALUE_L_LOWER = 0x33;
    public static int VALUE_M_LOWER = 0x36;
    public static int VALUE_N_LOWER = 0x37;
    public static int VALUE_O_LOWER = 0x0d;
    public static int VALUE_P_LOWER = 0x3e;
    public static int VALUE_Q_LOWER = 0x0d;
    public static int VALUE_R_LOWER = 0x1e;
    public static int VALUE_S_LOWER = 0x49;
    public static int VALUE_T_LOWER = 0x0b;
    public static int VALUE_U_LOWER = 0x05;
    public static int VALUE_V_LOWER = 0x2c;
    public static int VALUE_W_LOWER = 0x1d;
    public static int VALUE_X_LOWER = 0x17;
    public static int VALUE_Y_LOWER = 0x36;
    public static int VALUE_Z_LOWER = 0x45;

    // 小写变体 26
    public static int VALUE_A0_LOWER = 0x0b;
    /**
     * Every literal in the table is at most 0x63, below 0x80, so a cast to byte keeps the same
     * number with no sign change.
     */
    public static int VALUE_B0_LOWER = 0x40;
    public static int VALUE_C0_LOWER = 0x55;
    public static int VALUE_D0_LOWER = 0x3f;
    public static int VALUE_E0_LOWER = 0x5c;
    public static int VALUE_F0_LOWER = 0x09;
    public static int VALUE_G0_LOWER = 0x08;
    public static int VALUE_H0_LOWER = 0x4b;
    public static int VALUE_I0_LOWER = 0x15;
    public static int VALUE_J0_LOWER = 0x2e;
    public static int VALUE_K0_LOWER = 0x39;
    public static int VALUE_L0_LOWER = 0x4c;
    public static int VALUE_M0_LOWER = 0x05;
    public static int VALUE_N0_LOWER = 0x1a;
    public static int VALUE_O0_LOWER = 0x5d;
    public static int VALUE_P0_LOWER = 0x34;
    public static int VALUE_Q0_LOWER = 0x38;
    public static int VALUE_R0_LOWER = 0x3e;
    public static int VALUE_S0_LOWER = 0x03;
    public static int VALUE_T0_LOWER = 0x5d;
    public static int VALUE_U0_LOWER = 0x2b;
    public static int VALUE_V0_LOWER = 0x5a;
    public static int VALUE_W0_LOWER = 0x3b;
    public static int VALUE_X0_LOWER = 0x28;
    public static int VALUE_Y0_LOWER = 0x49;
    public static int VALUE_Z0_LOWER = 0x34;

    // 小写变体1 24
    public static int VALUE_A1_LOWER = 0x0a;
    /**
     * This group is declared with 24 fields, not 26, so code that steps through the suffixes by
     * letter must stop at X1.
     */
    public static int VALUE_B1_LOWER = 0x2f;
    public static int VALUE_C1_LOWER = 0x51;
    public static int VALUE_D1_LOWER = 0x00;
    public static int VALUE_E1_LOWER = 0x44;
    public static int VALUE_F1_LOWER = 0x50;
    public static int VALUE_G1_LOWER = 0x12;
    public static int VALUE_H1_LOWER = 0x17;
    public static int VALUE_I1_LOWER = 0x21;
    public static int VALUE_J1_LOWER = 0x29;
    public static int VALUE_K1_LOWER = 0x2b;
    public static int VALUE_L1_LOWER = 0x2b;
    public static int VALUE_M1_LOWER = 0x02;
    public static int VALUE_N1_LOWER = 0x00;
    public static int VALUE_O1_LOWER = 0x62;
    public static int VALUE_P1_LOWER = 0x2b;
    public static int VALUE_Q1_LOWER = 0x30;
    public static int VALUE_R1_LOWER = 0x5a;
    public static int VALUE_S1_LOWER = 0x05;
    public static int VALUE_T1_LOWER = 0x58;
    public static int VALUE_U1_LOWER = 0x40;
    public static int VALUE_V1_LOWER = 0x27;
    public static int VALUE_W1_LOWER = 0x5c;
    public static int VALUE_X1_LOWER = 0x56;
}
