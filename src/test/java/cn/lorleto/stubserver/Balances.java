package cn.lorleto.stubserver;

/** For tests: money paid into a member's balance, as a recharge at a store's counter would. */
public final class Balances {
    private Balances() {}

    public static void payIn(StubServer server, String mobile, long yuan) {
        synchronized (server) {
            Wallet.credit(server.accounts.byMobile(mobile), yuan * 100, 0, "充值", "示例一号店");
        }
    }

    /** The member's balance in yuan. */
    public static double balance(StubServer server, String mobile) {
        synchronized (server) {
            return Account.yuan(Wallet.balance(server.accounts.byMobile(mobile)));
        }
    }
}
