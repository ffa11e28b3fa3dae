package com.evdavan.sdk.api2;

/**
 * API endpoint URLs.
 */
public final class ApiEndpoints {

    // 用户服务器
    protected static String userHost = System.getProperty("evdavan.userHost", "https://user.sdkhost.example");

    // 论坛服务器
    public static String bbsHost = System.getProperty("evdavan.bbsHost", "https://bbs.sdkhost.example");

    // 获取论坛首页数据
    protected static final String forumIndexUrl = bbsHost + "/api/laohusdk/index.php";

    /** 获取用户信息 */
    protected static final String userInfoUrl = userHost + "/m/newApi/getUserInfo";

    /** SDK验证 */
    protected static final String sdkValidateUrl = userHost + "/m/newApi/sdkValidate";

    /** 提醒 */
    protected static final String remindUrl = userHost + "/m/newApi/remind";

    /** 获取APP游戏的版本数据信息. */
    protected static final String appVersionFlagUrl = userHost + "/m/newApi/getAppVersionFlag";

    /** 获取APP游戏的网站数据信息 */
    protected static final String gameWebsiteUrl = userHost + "/m/newApi/getGameWebsite";

    /** 上传或者更新头像 */
    protected static final String uploadHeadImgUrl = userHost + "/m/newApi/uploadHeadImg";

    /** 修改密码 */
    protected static final String updatePwdUrl = userHost + "/m/newApi/updatePwd";

    /** 修改昵称 */
    protected static final String changeNickNameUrl = userHost + "/m/newApi/changeNickName";

    /** 发送手机验证码 */
    protected static final String sendPhoneCaptchaUrl = userHost + "/m/newApi/sendPhoneCaptcha";

    /** 校验手机验证码 */
    protected static final String checkPhoneCaptchaUrl = userHost + "/m/newApi/checkPhoneCaptcha";

    /** 校验邮箱验证码 */
    protected static final String checkEmailCaptchaUrl = userHost + "/m/newApi/checkEmailCaptcha";

    /** 校验邮箱验证码并绑定 */
    protected static final String checkEmailCaptchaAndBindUrl = userHost + "/m/newApi/checkEmailCaptchaAndBind";

    /** 校验手机验证码并绑定 */
    protected static final String checkPhoneCaptchaAndBindUrl = userHost + "/m/newApi/checkPhoneCaptchaAndBind";

    /** 发送邮箱验证码 */
    protected static final String sendEmailCaptchaUrl = userHost + "/m/newApi/sendEmailCaptcha";

    /** 安全登录 */
    protected static final String secureLoginUrl = userHost + "/m/newApi/secureLogin";

    /** 激活游戏 */
    protected static final String activeGameUrl = userHost + "/m/newApi/activeGame";

    /** 完善用户资料 */
    protected static final String completeUserInfoUrl = userHost + "/m/newApi/completeUserInfo";

    /** 临时登录 */
    protected static final String tempLoginUrl = userHost + "/m/newApi/tempLogin";

    /** 注册新用户 */
    protected static final String registerUrl = userHost + "/m/newApi/register";

    /** 校验手机验证码（无需登录） */
    protected static final String checkPhoneCaptchaWithOutLoginUrl = userHost + "/m/newApi/checkPhoneCaptchaWithOutLogin";

    /** 发送手机验证码（无需登录） */
    protected static final String sendPhoneCaptchaWithOutLoginUrl = userHost + "/m/newApi/sendPhoneCaptchaWithOutLogin";

    /** 手机找回密码（无需登录） */
    protected static final String updatePwdByPhoneUrl = userHost + "/m/newApi/updatePwdByPhone";

    /** 邮箱找回密码（无需登录） */
    protected static final String updatePwdByEmailUrl = userHost + "/m/newApi/updatePwdByEmail";

    /** 发送邮箱验证码（无需登录） */
    protected static final String sendEmailCaptchaWithOutLoginUrl = userHost + "/m/newApi/sendEmailCaptchaWithOutLogin";

    /** 校验邮箱验证码（无需登录） */
    protected static final String checkEmailCaptchaWithOutLoginUrl = userHost + "/m/newApi/checkEmailCaptchaWithOutLogin";

    /** 检查账号是否可用. */
    protected static final String checkRegisterUsernameUrl = userHost + "/m/newApi/checkRegisterUsername";

    /** 查询绑定关系 */
    protected static final String queryBindRelationUrl = userHost + "/m/newApi/queryBindRelation";

    /** 解除账号绑定的关系 */
    protected static final String unBindRelationUrl = userHost + "/m/newApi/unBindRelation";

    /** 给新浪微博增加绑定关系 */
    protected static final String addTForSinaUrl = userHost + "/m/newApi/addTForSina";

    /** 给QQ增加绑定关系 */
    protected static final String addTForQQUrl = userHost + "/m/newApi/addTForQQ";

    /** 创建新密码 */
    protected static final String createNewPasswordUrl = userHost + "/m/newApi/createNewPassword";

    /** 查询是否为新应用用户 */
    protected static final String isNewAppUserUrl = userHost + "/m/newApi/isNewAppUser";

    /** 绑定推广代码 */
    protected static final String bindPromotionCodeUrl = userHost + "/m/newApi/bindPromotionCode";

    /** 获取所有消息 */
    protected static final String getAllMsgUrl = userHost + "/m/newApi/getAllMsg";

    /** 获取最新消息 */
    protected static final String getLatestMsgUrl = userHost + "/m/newApi/getLatestMsg";

    /** 获取第三方WebView地址 */
    protected static final String getWebViewUrl = userHost + "/m/newThird/getWebViewUrl";

    // 获取礼包页面
    protected static final String newGetLtGiftPageUrl = userHost + "/newGetLtGiftPage";
    // 获取邀请用户数量
    protected static final String friendInviterCountUrl = userHost + "/m/friends/getInviterCount";
    // 获取邀请用户列表
    protected static final String friendInviterListUrl = userHost + "/m/friends/getInviterList";
    // 获取好友列表
    protected static final String getFriendsListUrl = userHost + "/m/friends/getFriendsList";
    // 查看个人详细信息
    protected static final String showUserInfoUrl = userHost + "/m/friends/showUserInfo";
    // 邀请好友
    protected static final String inviteFriendUrl = userHost + "/m/friends/inviteFriend";
    // 处理好友邀请
    protected static final String friendHandleInviteUrl = userHost + "/m/friends/handleInvite";
    // 解除好友关系
    protected static final String removeFriendsUrl = userHost + "/m/friends/removeFriends";
    // 查找用户
    protected static final String findUserUrl = userHost + "/m/friends/findUser";
    // 上传联系人信息
    protected static final String uploadContactsUrl = userHost + "/m/friends/uploadContacts";
    // 上传粉丝
    protected static final String uploadFansUrl = userHost + "/m/friends/uploadFans";
    // 获取粉丝
    protected static final String getFansUrl = userHost + "/m/friends/getFans";

    // 注册推送设备
    protected static final String registerPushDeviceUrl = userHost + "/m/newApi/registerPushDevice";
    // 上报设备信息和错误日志
    protected static final String reportLogUrl = userHost + "/m/newApi/reportLog";
    // 推送消息点击
    protected static final String pushMsgClickUrl = userHost + "/m/newApi/pushMsgClick";

    // 获取私信列表
    protected static final String getPmListsUrl = userHost + "/m/pm/getPmLists";
    // 判断是否有新的私信
    protected static final String hasNewPmUrl = userHost + "/m/pm/hasNewPm";
    // 获取私信
    protected static final String getPmUrl = userHost + "/m/pm/getPm";
    // 获取会话消息列表
    protected static final String getListMessagesUrl = userHost + "/m/pm/getListMessages";
    // 开始私信
    protected static final String startPmUrl = userHost + "/m/pm/startPm";
    // 发送私信
    protected static final String sendPmUrl = userHost + "/m/pm/sendPm";

    // 获取游戏邀请数量.
    protected static final String gameInviterCountUrl = userHost + "/m/gameinvite/getInviterCount";
    // 获取游戏邀请列表.
    protected static final String gameInviterListUrl = userHost + "/m/gameinvite/getInviterList";
    // 发起游戏邀请.
    protected static final String gameSendInviteUrl = userHost + "/m/gameinvite/sendInvite";
    // 处理游戏邀请.
    protected static final String gameHandleInviteUrl = userHost + "/m/gameinvite/handleInvite";

}
