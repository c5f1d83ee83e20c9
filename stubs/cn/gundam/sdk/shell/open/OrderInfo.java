/* Stand-in for the UC (Aligames) game SDK, a sign-in and billing service that is not rebuilt here: called members only. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
