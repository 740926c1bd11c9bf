/*
 * Holds the server address and request paths as constants. HTTP is a base address read from the
 * system property api.url, with a built-in default. Each path constant begins with a slash and is
 * appended directly to HTTP. HttpUtils.getPost builds each request URL that way, so the base must
 * not end with a slash. The numeric strings at the end are tag and order-status values, not paths.
 */
package com.quarivel.app.network;

/**
 * HTTP is read once, when this class is first loaded. Setting api.url after that point does not
 * change the address that requests use.
 */
public class HttpUrls {
    /**
     * 网络请求地址URL
     */
    public static final String HTTP = System.getProperty("api.url", "http://api.logistics-app.example/index.php");//外网地址，可由设置 api.url 指定
    /**
     * The values from here to WL_TRACK are relative paths with no host part. Passing one of them
     * to HttpUtils.getPost yields the full URL.
     */
    public static final String REGISTER = "/User/register";//用户注册
    public static final String SEND_CODE = "/Index/sendMsg";//发送验证码
    public static final String LOGIN = "/User/login";//登录
    public static final String LOGIN_STATUS = "/User/checkUid";//查询登录状态
    public static final String FINDPWD = "/User/findPwd";//找回密码
    public static final String CHANGEPWD = "/User/changePwd";//用户修改密码
    public static final String USERINFO = "/User/getUserInfo";//获取用户个人信息
    public static final String ADVERTISEMENT = "/Article/getBrand";//获取广告信息
    public static final String NEWSS = "/Article/getArticle";//获取新闻列表
    public static final String NEWSDETAILS = "/Article/articleDetail";//获取新闻内容
    public static final String NEWSCOMMENTS = "/Index/getComment";//获取新闻评论
    public static final String ADDNEWSCOMMENT = "/Index/addComment";//发布新闻评论
    public static final String UPLOAD_IMAGE = "/Public/uploadBase64Img";//Base64编码上传图片
    public static final String SAVEUSERINFO = "/User/saveUserInfo";//编辑用户基础信息
    public static final String ADDRESS = "/User/getAddress";//获取收货地址列表
    public static final String ADDADDRESS = "/User/addAddress";//添加收货地址
    public static final String EDITADDRESS = "/User/editAddress";//编辑收货地址
    public static final String DELADDRESS = "/User/delAddress";//删除常用地址
    public static final String BANK = "/Index/getBankList";//获取银行列表
    public static final String APPLYCARD = "/User/applyCard";//申领资源卡
    public static final String RECRUITLIST = "/Index/job";//获取招聘列表
    public static final String RECRUITDETAIL = "/Index/jobDetail";//获取招聘详情
    public static final String FEEDBACK = "/User/addNotice";//添加意见反馈
    public static final String ORDERSUBMIT = "/Index/order";//下单------提交订单
    public static final String GETWULIU = "/Index/getShipList";//获取物流公司列表
    public static final String NEARBY_DOT = "/Index/getShipArea";//根据地市名称获取附近运单位点
    public static final String ORDERLIST = "/Index/orderList";//获取订单列表(我的发榜)
    public static final String ORDERDETAILS = "/Index/orderDetail";//获取订单详情
    /**
     * This path has more segments than the others, but it still goes onto the same HTTP base.
     */
    public static final String ORDERPAY = "/Payments/Index/index";//订单支付接口
    public static final String FETCHNOTICE = "/Index/orderArrive";//货物到达城市提醒收货人接口
    public static final String DELIVERY = "/Index/orderShip";//货物发货提醒发件人接口
    public static final String WL_TRACK = "/Index/shipList";//第三方物流信息(根据运单编号获取物流轨迹)
    public static final String NEWSSALL = "/Article/getAllCategory";//获取所有新闻分组
    /**
     * The values from here to HAPPY_NEWS are tag identifiers, not paths. Joining them onto HTTP
     * would not give a usable request URL.
     */
    public static final String CAR_SOURCE = "49";//车源行情标签
    public static final String LOGISTICS_NEWS = "47";//物流资讯标签
    public static final String FREIGHT_NEWS = "51";//货运风云标签
    public static final String HAPPY_NEWS = "53";//运情趣讯标签
    /**
     * These three strings are order-status values, and ORDER_WHOLE is the catch-all.
     */
    public static final String ORDER_NOPAYMENT = "1";//未支付
    public static final String ORDER_PAYMENT = "2";//已支付
    public static final String ORDER_WHOLE = "0";//全部
}
