/*
 * Carries a single code string in the mcode field.
 */
package com.solsalio.cardstore.bean;

public class ShopCode {
    public String mcode;
}
