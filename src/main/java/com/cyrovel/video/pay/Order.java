/*
 * One locally saved payment record, mapped by ORMLite to a table named after the class; id is
 * generated when the row is inserted.
 */
package com.cyrovel.video.pay;

import com.j256.ormlite.field.DatabaseField;

public class Order {

    @DatabaseField(generatedId = true)
    public int id = 0;

    @DatabaseField
    public String paytype = "1";

    @DatabaseField
    public String payway = "";

    @DatabaseField
    public String xmname = "";

    @DatabaseField
    public String paymentid = "";

    @DatabaseField
    public String checkInfo = "";

    @DatabaseField
    public String orderid = "";

    /**
     * Package-private and set by OrderManager; getAllOrder selects only rows where this column
     * equals 0.
     */
    @DatabaseField
    boolean isSuccess = false;
}
