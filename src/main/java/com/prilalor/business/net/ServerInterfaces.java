/*
 * Declares the merchant app's server API as pairs: an endpoint address constant and an abstract
 * method of the same name, grouped by area (login, verification code, store setup, settings,
 * staff, orders, finance, store orders, messages, categories). Every address is Host joined to a
 * path ending in ".json". Most methods return a JsonResultEntity envelope, which callers in this
 * document inspect through getCode() and getMessage(). The activities here call these methods on
 * worker threads and hand the envelope back to the main thread.
 */
package com.prilalor.business.net;

import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.bean.InformationEntity;
import com.prilalor.business.bean.OrderFinanceEntity;
import com.prilalor.business.bean.OrderFinanceInfoEntity;
import com.prilalor.business.bean.OrderInfoEntity;
import com.prilalor.business.bean.OrderManageEntity;
import com.prilalor.business.bean.StaffConditionEntity;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.business.bean.StoreOrderManageEntity;
import com.prilalor.business.bean.UserInfoEntity;
import com.prilalor.lib.bean.JsonResultEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * descrip: network interface
 */
public interface ServerInterfaces {

    /**
     * Base for every endpoint below. Host joined to a string literal is a constant expression, so
     * each endpoint is a compile-time constant that is inlined into any class reading it, and
     * changing Host means rebuilding those classes too.
     */
    public final static String Host = "https://www.merchant-api.example:8083";

    /*
     *  login
     */
    public final static String userLogin = Host + "/login/login.json";

    public final static String checkAccount = Host + "/login/checkAccount.json";

    public final static String registerUser = Host + "/register/register.json";

    public final static String resetPwd = Host + "/login/resetPwd.json";

    public final static String logout = Host + "/setting/logout.json";

    /**
     * Java keeps fields and methods in separate namespaces, so the userLogin constant and this
     * userLogin method can share a name. The same holds for every pair in this interface.
     */
    public abstract JsonResultEntity<UserInfoEntity> userLogin(UserInfoEntity u);

    /**
     * Returns a plain boolean rather than an envelope, so a caller learns only success or failure
     * and gets no server code or message.
     */
    public abstract boolean getUserInfo();

    public abstract JsonResultEntity checkAccount(String account);

    /**
     * The register, reset and logout calls return an untyped envelope, so callers read only its
     * code and message.
     */
    public abstract JsonResultEntity registerUser(String account, String password);

    public abstract JsonResultEntity resetPwd(String account, String password);

    public abstract JsonResultEntity logout();

    /*
     * Verification Code
     */
    public final static String getValidateCode = Host + "/validateCode/sendValidateCode.json";

    /**
     * The constant names differ from their paths: getValidateCode points at sendValidateCode and
     * checkVerificationCode points at submitValidateCode.
     */
    public final static String checkVerificationCode = Host + "/validateCode/submitValidateCode.json";

    public abstract JsonResultEntity getValidateCode(String mobile);

    public abstract JsonResultEntity checkVerificationCode(String mobile, String code);

    /*
     *  create store
     */
    public final static String getMerchantCategoryList =  Host + "/register/getMerchantCategoryList.json";

    public final static String saveCompanyInfo = Host + "/register/saveCompanyInfo.json";

    /**
     * The two upload addresses (yyzzUpload here and companyLogoUpload below) have no matching
     * method in this interface.
     */
    public final static String yyzzUpload = Host + "/fileUpload/yyzzUpload.json";

    public final static String bindShopBank = Host + "/register/bindShopBank.json";

    public final static String companyLogoUpload = Host + "/fileUpload/companyLogoUpload.json";

    public abstract JsonResultEntity<List<CategoryEntity>> getMerchantCategoryList();

    /**
     * Company details and bank binding are sent as prebuilt JSONObject bodies, so the caller
     * assembles the field names.
     */
    public abstract JsonResultEntity saveCompanyInfo(JSONObject obj);

    public abstract JsonResultEntity bindShopBank(JSONObject bank);

    /*
     *  settings
     */
    public final static String updatePwd = Host + "/setting/updatePwd.json";

    public final static String  settingEmail = Host + "/setting/settingEmail.json";

    public final static String getShopBank = Host + "/register/getShopBank.json";

    public abstract JsonResultEntity updatePwd(String oldPassword, String password);

    public abstract JsonResultEntity settingEmail(String email);

    /**
     * Unlike its neighbours it returns void, so a caller receives no envelope from it.
     */
    public abstract void getShopBank(JSONObject bank);


    /*
     *  staff
     */
    public final static String getStaffList = Host + "/order/getStaffList.json";

    /**
     * The staff list lives under the order path, while the other staff endpoints use the staff
     * path.
     */
    public final static String getStaffInfo = Host + "/staff/getStaffInfo.json";

    public final static String updateStaffInfo = Host + "/staff/updateStaffInfo.json";

    public final static String saveStaffInfo = Host + "/staff/saveStaffInfo.json";

    /**
     * Parameter order is pageSize then id. getOrderList and getStoreOrderList put pageSize last,
     * so callers must not copy argument order between them.
     */
    public abstract JsonResultEntity<List<EmployeeInfoEntity>> getStaffList(int pageSize, int id);

    public abstract JsonResultEntity<EmployeeInfoEntity> getStaffInfo(int id);

    /**
     * Update takes the staff id plus exactly the fields of saveStaffInfo. Region ids are Strings,
     * and secondCategoryIds is passed as one String.
     */
    public abstract JsonResultEntity<EmployeeInfoEntity> updateStaffInfo(int id, int attachmentId, String name,
                                                                         String phone, String provinceId,
                                                                         String cityId, String areaId,
                                                                         String address, String secondCategoryIds);

    public abstract JsonResultEntity<EmployeeInfoEntity> saveStaffInfo(int attachmentId, String name,
                                                                       String phone,
                                                                       String provinceId, String cityId, String areaId,
                                                                       String address, String secondCategoryIds);

    /*
     *  order
     */
    public final static String getOrderList = Host + "/order/getOrderList.json";

    public final static String getOrderDetail = Host + "/order/getOrderDetail.json";

    public final static String sendOrderToStaff = Host + "/order/sendOrderToStaff.json";

    /**
     * Order ids are long while staff ids are int. This list takes both an orderState and a
     * queryState filter.
     */
    public abstract JsonResultEntity<OrderManageEntity>  getOrderList(int orderState, int queryState, long id, int pageSize);

    public abstract JsonResultEntity<OrderInfoEntity> getOrderDetail(long orderId);

    public abstract JsonResultEntity<String> sendOrderToStaff(long orderId, int staffId);

    /*
     * order finance
     */
    public final static String getOrderFinanceList = Host + "/finance/getOrderFinanceList.json";

    public final static String getOrderFinanceInfo = Host + "/finance/getOrderFinanceInfo.json";

    public final static String getWithdrawAmount = Host + "/finance/getWithdrawAmount.json";

    public final static String getStaffByAleph = Host + "/finance/getStaffByAleph.json";

    public final static String doWithdraw = Host + "/finance/doWithdraw.json";

    public final static String doPrintReport = Host + "/finance/doPrintReport.json";

    /**
     * Filters for the finance list come in a caller-built JSONObject.
     */
    public abstract JsonResultEntity<OrderFinanceInfoEntity> getOrderFinanceList(JSONObject obj);

    public abstract JsonResultEntity<OrderFinanceInfoEntity> getOrderFinanceInfo();

    public abstract JsonResultEntity<OrderFinanceEntity> getWithdrawAmount();

    public abstract JsonResultEntity<StaffConditionEntity> getStaffByAleph();

    /**
     * The amount travels as a String. CapitalWithdrawActivity passes the trimmed text of its input
     * box.
     */
    public abstract JsonResultEntity doWithdraw(String amount);

    /**
     * Declared without abstract, but interface methods are implicitly public and abstract, so it
     * behaves like the others.
     */
    public JsonResultEntity doPrintReport(JSONObject obj);

    /*
     *   storeOrder
     */
    public final static String getStoreOrderList = Host + "/storeOrder/getStoreOrderList.json";

    public final static String getStoreOrderDetail = Host + "/storeOrder/getStoreOrderDetail.json";

    public final static String updateStoreOrderStatus = Host + "/storeOrder/updateStoreOrderStatus.json";

    public final static String orderRefund = Host + "/storeOrder/orderRefund.json";

    public abstract JsonResultEntity<StoreOrderEntity> getStoreOrderDetail(long id);

    /**
     * Unlike getOrderList, store orders take no queryState filter.
     */
    public abstract JsonResultEntity<StoreOrderManageEntity> getStoreOrderList(int orderState,
                                                                 long id, int pageSize);

    /**
     * The new status is a bare int code, and the envelope carries a String payload.
     */
    public abstract JsonResultEntity<String> updateStoreOrderStatus(long orderId, int status);

    public abstract JsonResultEntity<String> orderRefund(long orderId);

    /*
     *   message
     */
    public final static String getMessageList = Host + "/message/getMessageList.json";

    public final static String getNewMessage = Host + "/message/getNewMessage.json";

    /**
     * Message paging or filter values are passed in a JSONObject.
     */
    public abstract JsonResultEntity<List<InformationEntity>> getMessageList(JSONObject obj);

    public abstract JsonResultEntity<String> getNewMessage(String id);

    /*
     * merchants
     */
    public final static String getCategoryListByCity = Host + "/register/getCategoryListByCity.json";

    /**
     * Categories are looked up by a String city code.
     */
    public abstract JsonResultEntity<List<CategoryEntity>> getCategoryListByCity(String code);

}
