package cn.lorleto.stubserver;

/** A member's balance on the server stand-in, for the tests: paid in at the till, and as it stands. */
public final class Balances {
    private Balances() {}

    public static void payIn(StubServer server, String mobile, long cents) {
        Wallet.credit(server.accounts.byMobile(mobile), cents, 0, "充值", "示例一号店");
    }

    public static long of(StubServer server, String mobile) {
        return Wallet.balance(server.accounts.byMobile(mobile));
    }
}
