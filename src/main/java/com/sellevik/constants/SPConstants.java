/*
 * Defines string constants used as keys: login and phone-setup flags, merchant and
 * notification-sound entries, a token, and a block of order-field names.
 */
package com.sellevik.constants;

public class SPConstants {
    public static final String IS_NEW_LOGIN = "is_new_login";
    public static final String HAVESETPHONE = "havesetphone";

    public static final String MERCHANT = "merchant";
    public static final String JI_ZHU_LOGIN = "jizhulogin";
    public static final String SHOU_JI = "shouji";
    public static final String NOTIFICATION_SOUND = "notification_sound";

    /**
     * Each order-field value is its constant name in lowercase, with the same "field_" prefix. For
     * example, FIELD_ORDER_NO is "field_order_no".
     */
    public static final String FIELD_ORDER_NO = "field_order_no";
    public static final String FIELD_ORDER_CONTENT = "field_order_content";
    public static final String FIELD_ORDER_FROM = "field_order_from";
    public static final String FIELD_ORDER_NOTE = "field_order_note";
    public static final String FIELD_ORDER_MARK = "field_order_mark";
    public static final String FIELD_CUSTOMER_NAME = "field_customer_name";
    public static final String FIELD_ADD_PIC = "field_add_pic";

    public static final String TOKEN="token";
}
