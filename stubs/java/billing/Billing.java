/*
 * Stand-in for the payment service the pay screen would hand an order to (no payment SDK can be had here):
 * it answers unpaid; only a test's own call of setPaid(true) makes it answer paid.
 */
package billing;

public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        Billing.paid = paid;
    }

    /** Pays order orderNo of money yuan; true when it was paid. */
    public static boolean pay(String orderNo, float money) {
        return paid;
    }
}
