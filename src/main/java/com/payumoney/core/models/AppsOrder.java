/*
 * A two-valued choice between above and below, with no behavior.
 */
package com.payumoney.core.models;

public enum AppsOrder {
    ORDER_ABOVE, ORDER_BELOW
}
