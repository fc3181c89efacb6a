/*
 * Holds two payment descriptions for a test: a VipPay with level, name, price and discount text,
 * and a SolutionPay with three float amounts. Both are non-static inner classes, so each instance
 * is tied to an enclosing TestPayType. Every member is a plain field with a getter and setter, and
 * nothing is computed or checked. Object fields stay null until set.
 */
package com.fentera.api.json.test;

import java.io.Serializable;

public class TestPayType implements Serializable {
    private VipPay vipPay;
    private SolutionPay solutionPay;

    public VipPay getVipPay() {
        return vipPay;
    }

    public void setVipPay(VipPay vipPay) {
        this.vipPay = vipPay;
    }

    public SolutionPay getSolutionPay() {
        return solutionPay;
    }

    public void setSolutionPay(SolutionPay solutionPay) {
        this.solutionPay = solutionPay;
    }

    /**
     * Non-static, so creating one in code needs an enclosing instance, as in outer.new VipPay().
     * Serializing it also serializes that enclosing TestPayType through its hidden reference.
     */
    public class VipPay implements Serializable {
        private int level;
        private String name;
        private float price;
        private String discountDesc;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public String getDiscountDesc() {
            return discountDesc;
        }

        public void setDiscountDesc(String discountDesc) {
            this.discountDesc = discountDesc;
        }
    }

    /**
     * Each amount is set on its own, so nothing here keeps discountMoney equal to sourcePrice
     * minus ctuallyPrice. For example, 30, 25 and 0 can be stored together.
     */
    public class SolutionPay implements Serializable {
        private float sourcePrice;
        private float ctuallyPrice;
        private float discountMoney;

        public float getSourcePrice() {
            return sourcePrice;
        }

        public void setSourcePrice(float sourcePrice) {
            this.sourcePrice = sourcePrice;
        }

        public float getCtuallyPrice() {
            return ctuallyPrice;
        }

        public void setCtuallyPrice(float ctuallyPrice) {
            this.ctuallyPrice = ctuallyPrice;
        }

        public float getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(float discountMoney) {
            this.discountMoney = discountMoney;
        }
    }
}
