/*
 * Holds shared integer request codes, result values and string keys used between screens.
 */
package com.quarivel.app.tool;

public class Common {
    /**
     * The request codes 0 to 9, 16, 17 and 18 are all different, so a single result handler can
     * tell the cases apart.
     */
    public static final int REQUEST_CODE_SCAN = 18;//点击扫码成功回调码
    public static final String DECODED_CONTENT_KEY = "codedContent";//扫码成功KEY
    public static final int LOGIN = 0;
    public static final int REGISTER = 1;
    public static final int FORGETPWD = 2;
    public static final int ADDADDRESS = 3;
    public static final int EDITADDRESS = 4;
    public static final int MODIFYACCOUNT = 5;//修改登录账号
    public static final int CREDITCARD = 6;//添加银行卡
    public static final int SET = 7;//设置
    public static final int FROM_CAMERA = 8;//从相机启动
    public static final int FROM_GALLERY = 9;//从图库启动
    /**
     * This has the same value as Android's Activity.RESULT_OK (-1), so it matches a standard
     * success result.
     */
    public static final int OK = -1;//操作成功返回码
    public static final String STEL = "13000000000";
    public static final int CHOICEADDRESS_FIRST = 16;//选择地址第一页
    public static final int CHOICEADDRESS_SECOND = 17;//选择地址第二页
}
