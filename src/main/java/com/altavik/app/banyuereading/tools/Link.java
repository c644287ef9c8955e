/*
 * Central table of server endpoint URLs and the app's name, all as compile-time constants. Two
 * base hosts are used. IP prefixes every "/app/..." endpoint, while the private NetIP, through
 * COMMON and its "/AndroidApplication" segment, prefixes the CheckUpdate, InsertCrash,
 * UploadCrashFile, GetSTS and InsertAllRequest paths. Each URL is plain string concatenation of a
 * base and a path, so changing a base moves every endpoint built on it at once. Constants named
 * POST_app_ follow base + "/app/" + path, but the path does not always match the name, so the
 * string value decides where a request goes.
 */
package com.altavik.app.banyuereading.tools;

/**
 * 链接
 */
public class Link {

    /**
     * Also used by CameraOperation as the folder name under external storage where captured photos
     * are cached.
     */
    public static final String APP_NAME = "BanyueSpace";

    /**
     * Base for all POST_app_ endpoints. It is public, so other code can build further URLs on it.
     */
    public static final String IP = "http://203.0.113.10";

    /**
     * Private, so it is reachable only through COMMON and the constants built on it.
     */
    private static final String NetIP = "http://yun.example";

    /**
     * For example, _CRASH_URL becomes NetIP + "/AndroidApplication" + "/InsertCrash".
     */
    private static final String COMMON = NetIP + "/AndroidApplication";
    /**
     * These five constants are the only ones built on COMMON; every other URL here uses IP.
     */
    public static final String _CHECK_UPDATE_URL = COMMON + "/CheckUpdate";
    public static final String _CRASH_URL = COMMON + "/InsertCrash";
    public static final String _UPLOAD_CRASH_FILE = COMMON + "/UploadCrashFile";
    public static final String GetSTS = COMMON + "/GetSTS";
    public static final String INSERT_ALL_REQUEST = COMMON + "/InsertAllRequest";

    /**
     * IP has no trailing slash, so every path appended to it begins with "/".
     */
    public static final String POST_app_index = IP + "/app/index";
    public static final String POST_app_userLogin = IP + "/app/userLogin";
    public static final String POST_app_register = IP + "/app/register";
    public static final String POST_app_nearbySite = IP + "/app/nearbySite";

    public static final String POST_app_bookList = IP + "/app/bookList";
    public static final String POST_app_messageList = IP + "/app/messageList";
    /**
     * Holds the same string as POST_app_messageList, so either name reaches the same endpoint.
     */
    public static final String POST_app_messagelist = IP + "/app/messageList";
    public static final String POST_app_hotSearch = IP + "/app/hotSearch";
    public static final String POST_app_search = IP + "/app/search";
    public static final String POST_app_goodBookList = IP + "/app/goodBookList";
    public static final String POST_app_goodBookClass = IP + "/app/goodBookClass";
    public static final String POST_app_newBookList = IP + "/app/newBookList";
    public static final String POST_app_xbljList = IP + "/app/xbljList";
    public static final String POST_app_sendVerificationCode = IP + "/app/sendVerificationCode";
    /**
     * The path segment is "backPassword", not "findpassword".
     */
    public static final String POST_app_findpassword = IP + "/app/backPassword";

    /**
     * The name says bookDetail, but the path is "newBookDetail".
     */
    public static final String POST_app_bookDetail = IP + "/app/newBookDetail";
    public static final String POST_app_updatePassword = IP + "/app/updatePassword";
    public static final String POST_app_getUserinfo = IP + "/app/getUserinfo";
    public static final String POST_app_updateUserInfo = IP + "/app/updateUserInfo";

    public static final String POST_app_getAppointment = IP + "/app/getAppointment";
    public static final String POST_app_openTheDoor = IP + "/app/openTheDoor";
    public static final String POST_app_confirmReceipt = IP + "/app/confirmReceipt";
    /**
     * insertKeep, addKeep and the other Keep constants are separate paths; which one is requested
     * depends on the caller.
     */
    public static final String POST_app_insertKeep = IP + "/app/insertKeep";
    //收藏
    public static final String POST_app_addKeep = IP + "/app/addKeep";
    public static final String POST_app_myKeep = IP + "/app/myKeep";
    public static final String POST_app_unKeep = IP + "/app/unKeep";
    public static final String POST_app_getKeep = IP + "/app/getKeep";
    public static final String POST_app_deleteKeep = IP + "/app/deleteKeep";

    public static final String POST_app_deleteShopCart = IP + "/app/deleteShopCart";
    public static final String POST_app_addShopCart = IP + "/app/addShopCart";
    //商城订单
    public static final String POST_app_shopOrderList = IP + "/app/shopOrderListByAndroid";
    public static final String POST_app_payOrderNotice = IP + "/app/payOrderNotice";
    public static final String POST_app_leaveMessage = IP + "/app/leaveMessage";

    public static final String POST_app_goodsContentInfo = IP + "/app/goodsContentInfo";
    public static final String POST_app_configInfo = IP + "/app/configInfo";
    public static final String POST_app_createOrder = IP + "/app/createOrder";
    //地址相关
    public static final String POST_app_addressList = IP + "/app/addressList";
    public static final String POST_app_insertAddress = IP + "/app/insertAddress";
    public static final String POST_app_deleteAddress = IP + "/app/deleteAddress";
    public static final String POST_app_editAddress = IP + "/app/editAddress";
    public static final String POST_app_isDefault = IP + "/app/isDefault";

    //站点
    public static final String POST_app_siteBook = IP + "/app/siteBook";
    public static final String POST_app_siteBookList = IP + "/app/siteBookList";
    public static final String POST_app_shopCartList = IP + "/app/shopCartList";
    /**
     * newCreateOrder, createOrder, shopCreateOrder and immediatelyBuy are distinct paths, each
     * held by its own constant.
     */
    public static final String POST_app_newCreateOrder = IP + "/app/newCreateOrder";
    public static final String POST_app_zddh = IP + "/app/zddh";
    public static final String POST_app_shopOrderInfo = IP + "/app/shopOrderInfo";

    public static final String POST_app_deleteShopOrder = IP + "/app/deleteShopOrder";
    public static final String POST_app_confirmShopOrder = IP + "/app/confirmShopOrder";
    public static final String POST_app_feedback = IP + "/app/feedback";
    public static final String POST_app_updateHeadimg = IP + "/app/updateHeadimg";

    public static final String POST_app_myCommentList = IP + "/app/myCommentList";
    public static final String POST_app_deleteGoodsComment = IP + "/app/deleteGoodsComment";
    public static final String POST_app_goodsCommentList = IP + "/app/goodsCommentList";
    public static final String POST_app_goodsInfo = IP + "/app/goodsInfo";
    public static final String POST_app_commentReply = IP + "/app/commentReply";
    public static final String POST_app_praise = IP + "/app/praise";
    public static final String POST_app_isPraise = IP + "/app/isPraise";
    public static final String POST_app_commentBook = IP + "/app/commentBook";
    public static final String POST_app_addComment = IP + "/app/addComment";
    public static final String POST_app_getCommentReply = IP + "/app/getCommentReply";
    public static final String POST_app_immediatelyBuy = IP + "/app/immediatelyBuy";
    public static final String POST_app_openTheDoorOne = IP + "/app/openTheDoorOne";
    public static final String POST_app_getHeadImg = IP + "/app/getHeadImg";
    public static final String POST_app_getBanner = IP + "/app/getBanner";
    public static final String POST_app_insertAppointment = IP + "/app/insertAppointment";
    public static final String POST_app_getAppointmentDynamic = IP + "/app/getAppointmentDynamic";
    public static final String POST_app_rentLog = IP + "/app/rentLog";
    public static final String POST_app_appUpdate = IP + "/app/appUpdate";
    public static final String POST_app_myOrder = IP + "/app/myOrder";
    public static final String POST_app_refundMoney = IP + "/app/refundMoney";
    /**
     * payOrderNotice and payOrderNoticeByWx are two distinct paths.
     */
    public static final String POST_app_payOrderNoticeByWx = IP + "/app/payOrderNoticeByWx";
    /**
     * Names with an inner underscore, such as getWeb_consumerdetail, keep that underscore in the
     * path.
     */
    public static final String POST_app_getWeb_consumerdetail = IP + "/app/getWeb_consumerdetail";
    public static final String POST_app_getWeb_refundapply = IP + "/app/getWeb_refundapply";
    public static final String POST_app_realname = IP + "/app/realname";
    /**
     * The path adds "ByAutomatic" to the returnDeposit of the name.
     */
    public static final String POST_app_returnDeposit = IP + "/app/returnDepositByAutomatic";
    public static final String POST_app_checkPhonenum = IP + "/app/checkPhonenum";
    public static final String POST_app_changeMobile = IP + "/app/changeMobile";
    public static final String POST_app_removeShopCart = IP + "/app/removeShopCart";
    public static final String POST_app_bookClass = IP + "/app/bookClass";
    public static final String POST_app_shopHome = IP + "/app/shopHome";
    public static final String POST_app_shopSearch = IP + "/app/shopSearch";
    public static final String POST_app_shopCreateOrder = IP + "/app/shopCreateOrder";
    public static final String POST_app_shopBookClassList = IP + "/app/shopBookClassList";
    public static final String POST_app_shopBookListByClass = IP + "/app/shopBookListByClass";
    public static final String POST_app_shopOrderAgain = IP + "/app/shopOrderAgain";
}
