/*
 * Read-only paging bean with no setters: total counts every record while records holds one page,
 * so records.size() can be below total; both stay 0 and null unless a parser fills them.
 */
package com.evdavan.pay.bean;

import java.util.List;

/**
 * One page of the user's pay records, and how many records there are in all.
 */
public class PayRecordList {

    private int total;
    private List<PayRecord> records;

    public int getTotal() {
        return total;
    }

    public List<PayRecord> getRecords() {
        return records;
    }

    /**
     * One order: its id and whether it is paid.
     */
    public static class PayRecord {

        private long orderId;
        private boolean paid;

        public long getOrderId() {
            return orderId;
        }

        public boolean isPaid() {
            return paid;
        }
    }
}
