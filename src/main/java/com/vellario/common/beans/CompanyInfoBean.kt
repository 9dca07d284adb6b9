/*
 * Carries one customer's profile as a flat mutable record: identity and contact details, the
 * issuing company, the salesperson, invoice and bank data, contract terms, registration facts and
 * certification status. Every field is a var with a default, and the class has a no-argument
 * constructor, so a reflection-based JSON mapper such as Gson can fill it field by field. Dates,
 * amounts and capital are kept as raw nullable Strings, so nothing here parses or validates them.
 * Each coded field has separate name and label strings, and the class never derives them from the
 * code or keeps them in sync with it.
 */
package com.vellario.common.beans

/**
 * Only three fields are Ints (goodsType, clientBusinessType and status), and all start at 0. For
 * status, 0 is the documented pending value, so a record that arrives without a status reads as
 * awaiting certification.
 */
class CompanyInfoBean {
    /**
     * 客户id
     */
    var id: String? = null

    /**
     * 客户名称
     */
    var name: String? = null

    /**
     * 客户简称
     */
    var abbr: String? = null

    /**
     * 地址
     */
    var address: String? = null

    /**
     * 联系人
     */
    var contact: String? = null

    /**
     * 联系电话
     */
    var tel: String? = null

    /**
     * 货物类型
     */
    var goodsType: Int = 0

    /**
     * 货物名称
     */
    var goodsTypeName: String? = null

    /**
     * 货物标签
     */
    var goodsTypeLable: String? = null

    /**
     * 经营类型
     */
    var clientBusinessType: Int = 0

    /**
     * 经营类型名称
     */
    var clientBusinessTypeName: String? = null

    /**
     * 经营类型标签
     */
    var clientBusinessTypeLable: String? = null

    /**
     * 客户合同文件
     */
    var contractFiles: String? = null

    /**
     * 客户编号
     */
    var clientNo: String? = null

    /**
     * 发证公司id
     */
    var companyId: String? = null

    /**
     * 发证公司名称
     */
    var companyName: String? = null

    /**
     * 发证公司地址
     */
    var companyAddress: String? = null

    /**
     * 发证公司电话
     */
    var companyTel: String? = null

    /**
     * 法人代表
     */
    var corporateRepresentative: String? = null

    /**
     * 成立日期
     */
    var foundedDate: String? = null

    /**
     * 业务员id
     */
    var staffId: String? = null

    /**
     * 业务员名称
     */
    var staffName: String? = null

    /**
     * 发票抬头
     */
    var invoiceTitle: String? = null

    /**
     * 纳税人识别号
     */
    var dutyParagraph: String? = null

    /**
     * 开户银行
     */
    var bank: String? = null

    /**
     * 开户行账号
     */
    var bankAccount: String? = null

    /**
     * 合同编号
     */
    var contractNo: String? = null

    /**
     * 信用额度
     */
    var creditAmount: String? = null

    /**
     * 经营范围
     */
    var businessArea: String? = null

    /**
     * 行业类别
     */
    var businessSector: String? = null

    /**
     * 经营方式
     */
    var businessMode: String? = null

    /**
     * 营业执照电子版
     */
    var businessLicenseFiles: String? = null

    /**
     * 结算方式
     */
    var payType: String? = null

    /**
     * 业务员
     */
    var salesman: String? = null

    /**
     * 合同开始时间
     */
    var contractStart: String? = null

    /**
     * 合同结束时间
     */
    var contractEnd: String? = null

    /**
     * 合同签订日期
     */
    var contractDate: String? = null

    /**
     * 开票单位
     */
    var subscriberUnit: String? = null

    /**
     * 企业性质
     */
    var natureOfEnterprise: String? = null

    /**
     * 注册资本
     */
    var registeredCapital: String? = null

    /**
     * 登记机关
     */
    var registrationAuthority: String? = null

    /**
     * 注册状态
     */
    var registrationStatus: String? = null

    /**
     * 营业期限
     */
    var businessDate: String? = null

    /**
     * jbRate is the only floating-point field and starts at 0.0 rather than null, so a missing
     * value cannot be told apart from a real zero.
     */
    var jbRate: Double = 0.0

    /**
     * 统一社会信用代码
     */
    var creditCode: String? = null

    /**
     * 公司照片
     */
    var corporatePhotos: String? = null

    /**
     * 创建时间
     */
    var createTime: String? = null

    /**
     * 创建人
     */
    var createUser: String? = null

    /**
     * 认证状态：0待认证， 1成功， 2失败
     */
    var status: Int = 0

    /**
     * 认证状态文字
     */
    var statusLable: String? = null

    /**
     * 账户
     */
    var appAccount: String? = null
}
