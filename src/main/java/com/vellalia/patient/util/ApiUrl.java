package com.vellalia.patient.util;

/**
 * APIURL类
 */
public interface ApiUrl {
  /** API主URL路径（内网） */
  String BASE_URL1 = "http://203.0.113.2:8080/warmdoctor";
  /** API主URL路径（外网） */
  String BASE_URL2 = System.getProperty("vellalia.server", "https://203.0.113.1:8280") + "/vellalia";
  /** 七牛正式CDN */
  String GLBQINIUCDN = System.getProperty("vellalia.server") == null ? "http://cdn-assets.example/" : System.getProperty("vellalia.server") + "/cdn/";

  // *************************用户部分***************************************/
  /** App启动配置文件获取 */
  String APP_GETCONFIG = BASE_URL2 + "/api/config/getConfig.ap";
  /** 发送短信校验码 */
  String USER_SENDSMSCAPTCHA = BASE_URL2 + "/api/login/sendSMSCaptcha.ap";
  /** 用户注册接口 */
  String USER_REGIST = BASE_URL2 + "/api/login/regist.ap";
  /** 扫码 */
  String USER_SCAN = BASE_URL2 + "/api/center/scan.ap";
  /** 重置密码 */
  String USER_RESETPWD = BASE_URL2 + "/api/login/resetpwd.ap";
  /** 用户登录login.ap */
  String USER_LOGIN = BASE_URL2 + "/api/login/login.ap";
  /** 提交反馈内容的接口 */
  String USER_FEEDBACK = BASE_URL2 + "/api/center/feedback.ap";
  /** 手机号是否已经被注册 */
  String USER_ISPHONEUSED = BASE_URL2 + "/api/login/isPhoneUsed.ap";
  /** 病历列表接口 */
  String MAIN_MYMEDICALRECORD = BASE_URL2 + "/api/center/myMedicalRecord.ap";
  /** 查询我的医生接口 */
  String USER_MY_DOCTOR = BASE_URL2 + "/api/center/findMyPoke.ap";

  // *************************首页部分***************************************/
  /** 商品购买接口 */
  String USER_BUY = BASE_URL2 + "/api/order/buy.ap";
  /** APP首页 */
  String MAIN_INDEX = BASE_URL2 + "/api/aggregator/index.ap";
  /** 添加加号 */
  String USER_PLUS = BASE_URL2 + "/api/aggregator/pluSign.ap";
  /** 我的订单 */
  String USER_ORDERS = BASE_URL2 + "/api/center/myOrder.ap";
  /** 医生列表 */
  String MAIN_LIST = BASE_URL2 + "/api/aggregator/list.ap";
  /** 医生详情接口 */
  String MAIN_DETAIL = BASE_URL2 + "/api/aggregator/detail.ap";
  /** 发起预约方案 */
  String MAKE_MIDDLE = BASE_URL2 + "/api/order/middle.ap";
  // *************************个人中心部分***************************************/
  /** 生成二维码 */
  String USER_GETQRCODE = BASE_URL2 + "/api/center/getQrCode.ap";
  /** 病例信息 */
  String MAIN_MYCASE = BASE_URL2 + "/api/center/myCase.ap";
  // *************************支付部分****************************************/
  /** 支付宝支付 */
  String MAKE_PAY_ALI = BASE_URL2 + "/api/alipay/pay.ap";
  /** 微信支付 */
  String MAKE_PAY_WX = BASE_URL2 + "/api/wx/pay.ap";
  /** 激活优惠券 */
  String ACTIVATECOUPON = BASE_URL2 + "/api/coupon/activateCoupon.ap";
  /** 获取优惠券 */
  String GETCOUPON = BASE_URL2 + "/api/coupon/getCoupon.ap";
  // *************************挂号部分***************************************/
  /** 发起预约方案 */
  String MAKE_PRE = BASE_URL2 + "/api/order/pre.ap";
  /** 获取qi牛Token */
  String MAKE_GETQINIUTOKEN = BASE_URL2 + "/api/aggregator/getQiNiuToken.ap";
  /** 填写疾病资料 1 */
  String MAKE_FIRSTSTEP = BASE_URL2 + "/api/order/firstStep.ap";
  /** 病史资料填写 2 */
  String MAKE_SECONDSTEP = BASE_URL2 + "/api/order/secondStep.ap";
  /** 手机认证 4 */
  String MAKE_FOURTHSTEP = BASE_URL2 + "/api/order/fourthStep.ap";

  // *************************通讯部分***************************************/
  /** 生成腾讯云签名 */
  String MAKE_GENTLSIGN = BASE_URL2 + "/api/av/genTlsign.ap";
  /** 获取通话参数 */
  String MAKE_GETAVPARAMS = BASE_URL2 + "/api/av/getAVParams.ap";
  /** 准备通话 */
  String MAKE_PEPAREAV = BASE_URL2 + "/api/av/pepareAV.ap";
  /** 通话心跳包 */
  String MAKE_HEARTBEAT = BASE_URL2 + "/api/av/heartbeat.ap";

  // *************************资金部分***************************************/
  /** 查询我的钱包 */
  String USER_MYWALLET = BASE_URL2 + "/api/center/myWallet.ap";
  /** 查询医生商品列表 */
  String USER_LISTDOCTORGOODS = BASE_URL2 + "/api/center/listDoctorGoods.ap";

  // *************************搜索部分***************************************/
  /** 查找医生全 */
  String MAIN_FIND = BASE_URL2 + "/api/search/find.ap";
  /** 专家列表（根据点击状态） */
  String MAIN_CLICK = BASE_URL2 + "/api/aggregator/click.ap";
  /** 疾病查询接口 */
  String MAIN_DISEASE = BASE_URL2 + "/api/aggregator/disease.ap";
  /** 根据疾病查医院 */
  String MAIN_HOSPITAL = BASE_URL2 + "/api/aggregator/hospital.ap";
  /** 足迹接口 */
  String MAIN_FOOTMARK = BASE_URL2 + "/api/aggregator/footmark.ap";
  /** 病例完成通知 戳一戳 */
  String MAIN_POKE = BASE_URL2 + "/api/aggregator/poke.ap";
  /** 我的诊断内容 */
  String MAIN_MYCASEHISTORY = BASE_URL2 + "/api/center/myCaseHistory.ap";
  /** 诊断单列表 */
  String MAKE_PLAN = BASE_URL2 + "/api/plan/plan.ap";
  /** 取消预约 */
  String MAKE_CANCEL = BASE_URL2 + "/api/order/cancel.ap";
  /** 开始行医 */
  String MAKE_START = BASE_URL2 + "/api/order/start.ap";
  /** 激活病例 */
  String MAIN_CHANGEMEDICAL = BASE_URL2 + "/api/center/changeMedical.ap";
  /** 编辑病例 */
  String MAIN_CHANGEPATIENT = BASE_URL2 + "/api/center/changePatient.ap";
  /** 删除病例 */
  String MAIN_DELPATIENT = BASE_URL2 + "/api/center/delPatient.ap";
  /** 个人中心信息 */
  String MAIN_CENTERINFO = BASE_URL2 + "/api/center/centerInfo.ap";
}
