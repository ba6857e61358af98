/*
 * Holds a single int total; an instance that is never set keeps the default of 0.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 待评价运单数（searchEvaluateNumber）。
 */
public class EvaluateNumber {
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
