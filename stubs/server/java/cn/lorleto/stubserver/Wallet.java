// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

/**
 * The member's balance: every payment from it and every sum paid into it is kept on the account as a
 * movement, so that balance details can list them. Money paid in is spent before money given.
 */
final class Wallet {

    /** One change of the balance; cash and give are signed cents (less than 0 for a payment). */
    static final class Movement {
        final long time;
        final String title;
        final String storeName;
        final long cashCents;
        final long giveCents;
        final long balanceAfterCents;

        Movement(long time, String title, String storeName, long cashCents, long giveCents, long balanceAfterCents) {
            this.time = time;
            this.title = title;
            this.storeName = storeName;
            this.cashCents = cashCents;
            this.giveCents = giveCents;
            this.balanceAfterCents = balanceAfterCents;
        }
    }

    private Wallet() {}

    static long balance(Account a) {
        return a.storedValueCashCents + a.storedValueGiveCents;
    }

    /** Pays cents from the balance, money paid in first; a business error when the balance is short. */
    static Movement pay(Account a, long cents, String title, String storeName) {
        if (cents > balance(a)) {
            throw StubServer.ApiError.business("余额不足，请先充值");
        }
        long fromCash = Math.min(cents, a.storedValueCashCents);
        return record(a, -fromCash, -(cents - fromCash), title, storeName);
    }

    /** Pays cash cents in, with give cents on top. */
    static Movement credit(Account a, long cashCents, long giveCents, String title, String storeName) {
        return record(a, cashCents, giveCents, title, storeName);
    }

    private static Movement record(Account a, long cash, long give, String title, String storeName) {
        a.storedValueCashCents += cash;
        a.storedValueGiveCents += give;
        Movement m = new Movement(System.currentTimeMillis(), title, storeName, cash, give, balance(a));
        a.movements.add(m);
        return m;
    }
}
