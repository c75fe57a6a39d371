package cn.solnetro.base;

/**
 * Shared constants of the app base.
 */
public class Constants {

    /**
     * The states of an order, as the order detail and the order log (orderLog/list.htm) send them.
     * The values run in the order an order goes through, so the screens can compare them: up to
     * PICK_CAR_TIME_CONFIRM the car can still be handed over, STAFF_VERIFY_CAR is the car check.
     * CANCEL and the log-only entries are negative.
     */
    public enum OrderStatus {
        ENQUIRY(0),
        QUOTE(10),
        NEW(20),
        ASSIGN_PICK_CAR_STAFF(30),
        PICK_CAR_TIME_CONFIRM(40),
        STAFF_PICKED_CAR(50),
        ARRIVE_MAINTAIN(60),
        SERVICE_FINISHED(70),
        STAFF_VERIFY_CAR(80),
        STAFF_BACKED_CAR(90),
        PAID(100),
        FINISH(110),
        CANCEL(-100),
        ORDER_UPDATE(-200),
        STAFF_RETURN_ORDER(-300);

        private final int value;

        OrderStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
