/*
 * Five filter kinds with no attached data; ordinals follow declaration order.
 */
package tw.norratec.gulu.enums;

public enum  FilterType {

    place,
    radius,
    category,
    priceRange,
    pickMode
}
