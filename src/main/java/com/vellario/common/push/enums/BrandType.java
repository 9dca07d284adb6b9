/*
 * Enumerates the push brands, each tagged with an integer code that fromValue turns back into a
 * constant.
 */
package com.vellario.common.push.enums;

/**
 * 品牌类型
 */
public enum BrandType {
    /**
     * 默认
     */
    DEFAULT(-1),
    /**
     * 其它
     */
    OTHER(0),
    /**
     * 华为
     */
    HUAWEI(1),
    /**
     * 魅族
     */
    MEIZU(2),
    /**
     * 小米
     */
    XIAOMI(3),
    /**
     * oppo
     */
    OPPO(4),
    /**
     * vivo
     */
    VIVO(5),
    /**
     * google
     */
    GOOGLE(6);

    private int code;

    BrandType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Maps codes 1 to 6 to their brands. Every other code, including DEFAULT's -1 and OTHER's 0,
     * returns OTHER, so DEFAULT never comes back from here.
     */
    public static BrandType fromValue(int code) {
        switch (code) {
            case 1:
                return HUAWEI;
            case 2:
                return MEIZU;
            case 3:
                return XIAOMI;
            case 4:
                return OPPO;
            case 5:
                return VIVO;
            case 6:
                return GOOGLE;
            default:
                return OTHER;
        }
    }
}
