/*
 * Pairs each numeric status code with a Chinese message and maps a code back to its constant by
 * scanning all constants in declaration order.
 */
package com.vellalia.patient.enums;

/**
 * 一般状态码
 */
public enum CommonEnum {
    
    SUCCESS(0, "成功"), FAILED(1, "失败"),SRVICEERR(2,"服务器异常"),ARGS_ERROR(3, "参数不正确"), 
    PAY_ORDER_NOTEXISTS(1001, "订单号不存在"), 
    PAY_SCHEDULE_NOTEXISTS(1002, "预约时间段不存在"),
    CODE_NOTEXISTS(1003,"优惠券不存在"),
    CODE_USED(1004,"优惠券已使用"),
    CODE_EXPIRES(1005,"优惠券已过期"),
    CODE_ORDER_ZERO(1007,"价格为0,无需第三方支付"),
    CODE_ORDER_OVERDUE(1009, "订单已过期，请重新下单"),
    DOCTOR_INFO_NOTEXISTS(2001, "医生不存在"), 
    USER_NOT_FOUND(2002, "用户不存在"),
    USER_PHONE_EXISTS(3001,"用户手机号存在"),
    SEND_MESSAGE_ERROR(3002,"发送短信验证码失败"),
    USER_CAPTCHA_EXPIRE(3003,"验证码过期"),USER_PARAM_ERROE(3004,"用户账号或密码不正确"),
    ;
    
    private CommonEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the first constant whose current code equals the argument, or null when none
     * matches, so callers must handle null; for example 1004 gives CODE_USED and 1006 gives null.
     */
    public static CommonEnum getCommonEnum(final int code) {

        for (CommonEnum c : CommonEnum.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return null;
    }
    
}
