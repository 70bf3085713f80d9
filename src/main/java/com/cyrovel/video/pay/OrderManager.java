/*
 * Wraps DBHelper's Order DAO with an insert, a delete by orderid, and a raw query for unpaid
 * orders. createOrder builds a row with isSuccess false and passes it to insertOrder. insertOrder
 * swallows every exception, so callers get no sign of a failed save.
 */
package com.cyrovel.video.pay;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderManager {

    private DBHelper helper;

    public OrderManager(DBHelper helper) {
        this.helper = helper;
    }

    public void insertOrder(Order order) {
        if (order == null) return;
        try {
            helper.getOrderDao().create(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //true为删除成功，false为删除失败
    public boolean deleteOrder(String orderid) {
        // Removes every row with a matching orderid, so duplicate rows for one order are deleted
        // together; the result is true when at least one row was deleted.
        DeleteBuilder<Order, Integer> builder = helper.getOrderDao().deleteBuilder();
        boolean flag = false;
        try {
            builder.where().eq("orderid",orderid);
            int i = builder.delete();
            flag = i > 0 ? true : false;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return flag;
    }

    public void createOrder(String paytype, String payway, String xmname, String paymentid, String checkInfo, String orderid) {
        Order order = new Order();
        order.checkInfo = checkInfo;
        order.orderid = orderid;
        order.paymentid = paymentid;
        order.paytype = paytype;
        order.payway = payway;
        order.xmname = xmname;
        // New rows always start unpaid, which is the state getAllOrder selects.
        order.isSuccess = false;
        insertOrder(order);
    }

    public List<Order> getAllOrder() {
        try {
            List<Order> list = new ArrayList<>();
            // The table name is bracketed because order is an SQL keyword. The column list fixes
            // the positions s[0] to s[6] read below. id is not selected, so the returned objects
            // keep id 0.
            GenericRawResults<String[]> results = helper.getOrderDao().queryRaw("select paytype,payway,xmname,paymentid,checkInfo,orderid,isSuccess from [order] where isSuccess = 0");
            List<String[]> resultList = results.getResults();
            for (int i = 0; i < resultList.size(); i++) {
                String[] s = resultList.get(i);
                Order order = new Order();
                order.paytype = s[0];
                order.payway = s[1];
                order.xmname = s[2];
                order.paymentid = s[3];
                order.checkInfo = s[4];
                order.orderid = s[5];
                // Any value other than "0" counts as success, although the where clause already
                // limits rows to isSuccess = 0.
                if (s[6].equals("0"))
                    order.isSuccess = false;
                else
                    order.isSuccess = true;
                list.add(order);
            }
            return list;
        } catch (Exception e) {
            // Returns null on any error but an empty list when there are no unpaid orders, so
            // callers have to handle both.
            return null;
        }


    }


}
