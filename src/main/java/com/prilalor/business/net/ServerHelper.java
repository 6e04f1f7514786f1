/*
 * Wraps each server endpoint used by the app in one method: it builds a JSON request body, posts
 * it with ServerUtils.doPost, copies the response code and message into a new JsonResultEntity,
 * and only when that code equals "000000" parses the "datas" object of the response text into
 * beans with org.json and Gson. Callers get one shared instance from getInstance and use it
 * through the ServerInterfaces type. Login, user info, bank info and logout also read and write
 * LocalSharedPreferences on AppApplication.application, so they share the stored "sessionID" and
 * profile keys. No method throws: every exception is logged and the partly filled result is
 * returned.
 */
package com.prilalor.business.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilalor.business.AppApplication;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.bean.InformationEntity;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.business.bean.OrderFinanceEntity;
import com.prilalor.business.bean.OrderFinanceInfoEntity;
import com.prilalor.business.bean.OrderInfoEntity;
import com.prilalor.business.bean.OrderManageEntity;
import com.prilalor.business.bean.StaffConditionEntity;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.business.bean.StoreOrderManageEntity;
import com.prilalor.business.bean.UserInfoEntity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHelper implements ServerInterfaces {
    /**
     * Holds the one instance handed out by getInstance; it stays null until the first call and is
     * never reset afterwards.
     */
    private static ServerInterfaces instance = null;
    /**
     * Used as the log tag for every exception caught in the methods below, so all failures in this
     * class show up under one tag.
     */
    private final String tag = "---- case in ServerHelper ----";

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * callers share one ServerHelper and must rely on the ServerInterfaces methods only.
     */
    public static ServerInterfaces getInstance() {
        if (instance == null) {
            instance = new ServerHelper();
        }
        return instance;
    }

    /**
     * 获取订单列表
     * @param orderState 订单状态
     * @param queryState 查询状态
     * @param id 分页Id
     * @param pageSize 页面大小
     */
    @Override
    public JsonResultEntity<OrderManageEntity> getOrderList(int orderState, int queryState, long id, int pageSize) {
        // A fresh result is built on every call and is always the object returned, whether the
        // call succeeds, the code differs from "000000" or an exception occurs; in the last two
        // cases its data stays unset.
        JsonResultEntity<OrderManageEntity> jsonResultEntity = new JsonResultEntity<OrderManageEntity>();
        try {
            String url = "https://server.example:8083/order/getOrderList.json";
            JSONObject json = new JSONObject();
            json.put("orderState", orderState);
            json.put("queryState", queryState);
            json.put("id", id);
            json.put("pageSize", pageSize);
            // The body carries the four paging and filter values unchanged; for example orderState
            // 1, queryState 0, id 0 and pageSize 20 become
            // {"orderState":1,"queryState":0,"id":0,"pageSize":20}.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            // Code and message are copied before any parsing, so a caller still sees the server's
            // code and message even when a later parsing step throws.
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            // Only this branch reads the payload; for any other code, including a null code, the
            // method falls through with data left unset.
            if ("000000".equals(jsonResultStr.getCode())) {
                // The payload is the raw response text; it must parse as a JSON object containing
                // a "datas" object, otherwise a JSONException is thrown and handled by the catch
                // below.
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");

                OrderManageEntity orderManageEntity = new OrderManageEntity();
                // Both counters are required integers. With datas
                // {"completing":3,"sendOrdering":5,"orderList":[a,b]}, the entity gets 3 and 5 and
                // then two OrderEntity items appended in array order.
                orderManageEntity.setCompleting(jsonDatas.getInt("completing"));
                orderManageEntity.setSendOrdering(jsonDatas.getInt("sendOrdering"));

                // Each array element is serialized back to text and mapped by Gson onto
                // OrderEntity, then appended to the list that getOrders returns on the new entity.
                // An empty "orderList" leaves that list empty but still sets the data.
                JSONArray jsonOrders = jsonDatas.getJSONArray("orderList");
                int len = jsonOrders.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonOrder = jsonOrders.getJSONObject(i);
                    Gson gson = new Gson();
                    orderManageEntity.getOrders().add(gson.fromJson(jsonOrder.toString(), OrderEntity.class));
                }
                jsonResultEntity.setData(orderManageEntity);
                // Returns the same object as the final return, so taking this early exit or
                // falling through gives the caller the same result.
                return jsonResultEntity;
            }
        } catch (Exception e) {
            // Catches everything from building the body to a missing "orderList" key. The error is
            // only logged, so a caller must check the code and the data for null rather than
            // expect an exception.
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取订单详情
     * @param orderId 订单号
     */
    @Override
    public JsonResultEntity<OrderInfoEntity> getOrderDetail(long orderId) {
        JsonResultEntity<OrderInfoEntity> jsonResultEntity = new JsonResultEntity<OrderInfoEntity>();
        try {
            String url = "https://server.example:8083/order/getOrderDetail.json";
            JSONObject json = new JSONObject();
            // The order number is sent under the key "id", the same key the list request uses for
            // its paging position.
            json.put("id", orderId);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                OrderInfoEntity orderInfoEntity = new OrderInfoEntity();
                Gson gson = new Gson();
                // The whole "datas" object, not a nested field, is mapped onto OrderInfoEntity, so
                // its top-level keys must match that bean's fields for Gson to fill them.
                orderInfoEntity = gson.fromJson(jsonDatas.toString(), OrderInfoEntity.class);
                jsonResultEntity.setData(orderInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取员工列表
     * @param pageSize 页面大小
     * @param id 分页Id
     */
    @Override
    public JsonResultEntity<List<EmployeeInfoEntity>> getStaffList(int pageSize, int id) {
        JsonResultEntity<List<EmployeeInfoEntity>> jsonResultEntity = new JsonResultEntity<List<EmployeeInfoEntity>>();
        try {
            // The staff list comes from the order path, while staff detail, save and update use
            // the staff path; the paging parameters mirror those of getOrderList.
            String url = "https://server.example:8083/order/getStaffList.json";
            JSONObject json = new JSONObject();
            json.put("pageSize", pageSize);
            json.put("id", id);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // "staffList" is required here; if it is absent or null, getJSONArray throws and
                // the result keeps the code "000000" with no data.
                JSONArray jsonArray = jsonDatas.getJSONArray("staffList");
                int len = jsonArray.length();
                // The list is filled completely before setData, so an element that fails to map
                // leaves the result without data rather than with a partial list.
                List<EmployeeInfoEntity> employeeInfoEntitys = new ArrayList<EmployeeInfoEntity>();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObjectStaffs = jsonArray.getJSONObject(i);
                    Gson gson = new Gson();
                    employeeInfoEntitys.add(gson.fromJson(jsonObjectStaffs.toString(), EmployeeInfoEntity.class));
                }
                jsonResultEntity.setData(employeeInfoEntitys);
                return jsonResultEntity;
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取员工信息
     * @param id 员工ID
     */
    @Override
    public JsonResultEntity<EmployeeInfoEntity> getStaffInfo(int id) {
        JsonResultEntity<EmployeeInfoEntity> jsonResultEntity = new JsonResultEntity<EmployeeInfoEntity>();
        try {
            String url = "https://server.example:8083/staff/getStaffInfo.json";
            JSONObject json = new JSONObject();
            json.put("id", id);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                // The bean sits two levels down, under datas.staff; both levels must be objects or
                // the call throws and data stays unset.
                JSONObject jsonStaff = new JSONObject(jsonResultStr.getData()).getJSONObject("datas").getJSONObject(
                        "staff");
                Gson gson = new Gson();
                EmployeeInfoEntity employeeInfoEntity = gson.fromJson(jsonStaff.toString(), EmployeeInfoEntity.class);
                jsonResultEntity.setData(employeeInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 保存员工信息
     * @param attachmentId 头像附件id
     * @param name 员工名称
     * @param phone 员工手机号码
     * @param provinceId 省id
     * @param cityId 市id
     * @param areaId 区id
     * @param address 详细地址
     * @param secondCategoryIds 员工技能
     */
    @Override
    public JsonResultEntity<EmployeeInfoEntity> saveStaffInfo(int attachmentId, String name, String phone, String provinceId,
                                                              String cityId, String areaId, String address, String secondCategoryIds) {
        JsonResultEntity<EmployeeInfoEntity> jsonResultEntity = new JsonResultEntity<EmployeeInfoEntity>();
        try {
            String url = "https://server.example:8083/staff/saveStaffInfo.json";
            JSONObject json = new JSONObject();
            // Region ids and the skill ids travel as strings, with the skills packed into a single
            // secondCategoryIds string. With org.json, putting a null String removes that key, so
            // null arguments are simply omitted from the body.
            json.put("attachmentId", attachmentId);
            json.put("name", name);
            json.put("phone", phone);
            json.put("provinceId", provinceId);
            json.put("cityId", cityId);
            json.put("areaId", areaId);
            json.put("address", address);
            json.put("secondCategoryIds", secondCategoryIds);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                // The staff object returned by the server is mapped back, so the caller gets the
                // record as saved, including any fields the server fills in.
                JSONObject jsonStaff = new JSONObject(jsonResultStr.getData()).getJSONObject("datas").getJSONObject(
                        "staff");
                Gson gson = new Gson();
                EmployeeInfoEntity employeeInfoEntity = gson.fromJson(jsonStaff.toString(), EmployeeInfoEntity.class);
                jsonResultEntity.setData(employeeInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 修改员工信息
     *  @param id 员工id
     * @param attachmentId 头像附件id
     * @param name 员工名称
     * @param phone 员工手机号码
     * @param provinceId 省id
     * @param cityId 市id
     * @param areaId 区id
     * @param address 详细地址
     * @param secondCategoryIds 员工技能
     */
    @Override
    public JsonResultEntity<EmployeeInfoEntity> updateStaffInfo(int id, int attachmentId, String name, String phone,
                                                                String provinceId, String cityId, String areaId, String address, String secondCategoryIds) {
        JsonResultEntity<EmployeeInfoEntity> jsonResultEntity = new JsonResultEntity<EmployeeInfoEntity>();
        try {
            String url = "https://server.example:8083/staff/updateStaffInfo.json";
            JSONObject json = new JSONObject();
            // The body is the same as in saveStaffInfo plus the staff "id" as its first key, which
            // tells the server which existing record to change.
            json.put("id", id);
            json.put("attachmentId", attachmentId);
            json.put("name", name);
            json.put("phone", phone);
            json.put("provinceId", provinceId);
            json.put("cityId", cityId);
            json.put("areaId", areaId);
            json.put("address", address);
            json.put("secondCategoryIds", secondCategoryIds);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                // As in saveStaffInfo, the updated record is read from datas.staff and mapped onto
                // EmployeeInfoEntity.
                JSONObject jsonStaff = new JSONObject(jsonResultStr.getData()).getJSONObject("datas").getJSONObject(
                        "staff");
                Gson gson = new Gson();
                EmployeeInfoEntity employeeInfoEntity = gson.fromJson(jsonStaff.toString(), EmployeeInfoEntity.class);
                jsonResultEntity.setData(employeeInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 派单给员工
     * @param id 订单id
     * @param staffId 员工id
     */
    @Override
    public JsonResultEntity<String> sendOrderToStaff(long id, int staffId) {
        // Only code and message are filled here; the data of this String result is never set, so
        // callers decide the outcome from the code alone.
        JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
        try {
            String url = "https://server.example:8083/order/sendOrderToStaff.json";
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("staffId", staffId);
            // The order id is a long and the staff id an int, matching the id types used by
            // getOrderList and getStaffList.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /*
    * 获取验证码
    * */
    @Override
    public JsonResultEntity getValidateCode(String phone) {
        // Uses the raw JsonResultEntity type and returns only the code and message of the send
        // request; the phone number is the only key in the body.
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/validateCode/sendValidateCode.json";
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /*
    *用户登录
    * */
    @Override
    public JsonResultEntity<UserInfoEntity> userLogin(UserInfoEntity userInfo) {
        JsonResultEntity<UserInfoEntity> jsonResultEntity = new JsonResultEntity<UserInfoEntity>();
        try {
            String url = "https://server.example:8083/login/login.json";
            JSONObject json = new JSONObject();
            json.put("phone", userInfo.getPhone());
            json.put("password", userInfo.getPassword());
            json.put("os", userInfo.getOs());
            // The current session ID is kept in a local variable and the stored one is cleared
            // before posting, so the login request goes out with an empty stored "sessionID".
            String sessionId = LocalSharedPreferences.getSessionID(AppApplication.application);
            LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", "");
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
            // Compares the code already copied into the result, which holds the same value as the
            // raw response code.
            if ("000000".equals(jsonResultEntity.getCode())) {
                JSONObject jsonDatas = new JSONObject(JsonResultStr.getData()).getJSONObject("datas");
                // The new session ID is placed on the returned entity and not written to
                // preferences here, so after a successful login the stored "sessionID" stays empty
                // until the caller saves it.
                jsonResultEntity.setJsessionID(jsonDatas.getString("sessionId"));
                JSONObject jsonUser = jsonDatas.getJSONObject("user");
                Gson gson = new Gson();
                // The user bean comes from datas.user; both "sessionId" and "user" are required,
                // and a missing one throws after the code has already been set.
                UserInfoEntity userInfoEntity = gson.fromJson(jsonUser.toString(), UserInfoEntity.class);
                jsonResultEntity.setData(userInfoEntity);
            } else {
                // For any code other than "000000" the earlier session ID is written back, so a
                // failed login leaves the previous session in place.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", sessionId);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

        return jsonResultEntity;
    }

    /**
     * 核对验证码
     */
    @Override
    public JsonResultEntity checkVerificationCode(String phone, String code) {
        // Sends the phone and the code entered by the user and returns only the server's code and
        // message; any meaning of the result is read from that code by the caller.
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/validateCode/submitValidateCode.json";
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("code", code);
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());

        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

        return jsonResultEntity;
    }

    /**
     * 注册
     */
    @Override
    public JsonResultEntity registerUser(String phone, String pwd) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/register/register.json";
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("password", pwd);
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
            // Unlike the other methods, this one copies the session ID from the raw response onto
            // the result, whatever the code is, so a caller can pick it up straight after
            // registering.
            jsonResultEntity.setJsessionID(JsonResultStr.getJsessionID());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

        return jsonResultEntity;

    }

    /**
     * 重置密码
     */
    @Override
    public JsonResultEntity resetPwd(String phone, String newpassword) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/login/resetPwd.json";
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            // The new password is sent under "password" and no old password is sent; updatePwd is
            // the variant that sends both the old and the new one.
            json.put("password", newpassword);
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());

        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

        return jsonResultEntity;

    }

    /**
     * 核对账号
     */
    @Override
    public JsonResultEntity checkAccount(String phone) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            // Posts only the phone number; the outcome is carried entirely by the returned code
            // and message.
            String url = "https://server.example:8083/login/checkAccount.json";
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }


    /*
    * 获取用户信息
    * */
    @Override
    public boolean getUserInfo() {
        // Returns true only after every profile field has been written to preferences; a
        // non-"000000" code or any exception leaves it false.
        boolean success = false;
        try {
            String url = "https://server.example:8083/login/login.json";
            JSONObject json = new JSONObject();
            // Logs in again with the phone and password kept in preferences and a fixed "os" value
            // of "2", instead of taking a UserInfoEntity as userLogin does.
            json.put("phone", LocalSharedPreferences.getPhone(AppApplication.application));
            json.put("password", LocalSharedPreferences.getUserPwd(AppApplication.application));
            json.put("os", "2");
            // Same save-clear-restore handling as userLogin: the stored session is emptied for the
            // request and put back only when the code is not "000000".
            String sessionId = LocalSharedPreferences.getSessionID(AppApplication.application);
            LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", "");
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            if ("000000".equals(JsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(JsonResultStr.getData()).getJSONObject("datas");
                JSONObject jsonUser = jsonDatas.getJSONObject("user");
                Gson gson = new Gson();
                UserInfoEntity userInfoEntity = gson.fromJson(jsonUser.toString(), UserInfoEntity.class);
                // Unlike userLogin, the new session ID is stored in preferences here, so later
                // requests can use it without the caller doing anything.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", jsonDatas.getString("sessionId"));
                // Each image URL is ServerUtils.imgPrefix followed by the stored path; by Java
                // string concatenation a null path produces the prefix followed by the text
                // "null".
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "logoAttachmentUrl", ServerUtils.imgPrefix + userInfoEntity.getLogoAttachmentPath());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "company_name", userInfoEntity.getName());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "comment_phone", userInfoEntity.getPhone());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "yyzzAttachmentUrl", ServerUtils.imgPrefix + userInfoEntity.getYyzzAttachmentPath());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "cityAddress", userInfoEntity.getCityAddress());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "address", userInfoEntity.getAddress());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "linkman", userInfoEntity.getLinkman());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "linkphone", userInfoEntity.getLinkphone());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "payman", userInfoEntity.getPayMan());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "bankNo", userInfoEntity.getBankNo());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "email", userInfoEntity.getEmail());
                // setPreferenStr takes a String here, so getState on UserInfoEntity has to return
                // a String for this call to compile.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "state", userInfoEntity.getState());
                // "uploadLogoUrl" and "uploadBusUrl" receive the same values as
                // "logoAttachmentUrl" and "yyzzAttachmentUrl", so both pairs of keys hold equal
                // values after this method.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "uploadLogoUrl", ServerUtils.imgPrefix + userInfoEntity.getLogoAttachmentPath());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "uploadBusUrl", ServerUtils.imgPrefix + userInfoEntity.getYyzzAttachmentPath());

                // These three keys are also written by getShopBank ("idCard" and "bankName" there,
                // along with "payman"), so whichever of the two runs last decides the stored
                // values.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "shopBankId", userInfoEntity.getShopBankId());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "idCard", userInfoEntity.getIdCard());
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "bankName", userInfoEntity.getBankName());

                // Set only after all preference writes have finished; if any getter or write
                // throws first, the flag stays false even though some keys may already hold new
                // values.
                success = true;

            } else {
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", sessionId);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return success;
    }

    /**
     * 绑定银行
     */
    @Override
    public JsonResultEntity bindShopBank(JSONObject json) {
        // The caller builds the whole request body; this method only posts it and reads the reply.
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/register/bindShopBank.json";
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
            if ("000000".equals(jsonResultEntity.getCode())) {
                // The new bank record's "shopBankId" is returned through the result's id field,
                // not its data, and is read only when the code is "000000".
                jsonResultEntity.setId(new JSONObject(JsonResultStr.getData()).getJSONObject("datas").getString("shopBankId"));
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 保存注册信息
     */
    @Override
    public JsonResultEntity saveCompanyInfo(JSONObject json) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/register/saveCompanyInfo.json";
            // The caller-built registration body is posted unchanged and only the code and message
            // come back.
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));

        }
        return jsonResultEntity;
    }


    /**
     * 获取银行信息并保存到本地
     */
    @Override
    public void getShopBank(JSONObject json) {
        // Returns nothing: the result entity is local and is used only to test the code, so a
        // caller cannot see whether the request succeeded.
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/register/getShopBank.json";
            JsonResultEntity<String> JsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(JsonResultStr.getCode());
            jsonResultEntity.setMessage(JsonResultStr.getMessage());
            if ("000000".equals(jsonResultEntity.getCode())) {
                JSONObject jsonDatas = new JSONObject(JsonResultStr.getData()).getJSONObject("datas");
                // The three keys are written one at a time in this order; if "sbankName" is
                // missing, "payman" has already been updated, the later writes are skipped and the
                // exception is only logged.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "payman", jsonDatas.getString("payMan"));
                // The response key "sbankName" is stored under the local key "bankName", the same
                // key getUserInfo fills from getBankName.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "bankName", jsonDatas.getString("sbankName"));
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "idCard", jsonDatas.getString("idCard"));
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

    }

    /**
     * 获取商家大类列表
     */
    @Override
    public JsonResultEntity<List<CategoryEntity>> getMerchantCategoryList() {
        JsonResultEntity<List<CategoryEntity>> jsonResultEntity = new JsonResultEntity<List<CategoryEntity>>();
        try {
            String url = "https://server.example:8083/register/getMerchantCategoryList.json";
            // A null body is passed, so this request carries no parameters; what doPost sends for
            // null is defined in ServerUtils.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, null);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // "shopCategoryList" is required; if it is absent, getJSONArray throws, the error
                // is logged and the result keeps the code with no data.
                JSONArray jsonArray = jsonDatas.getJSONArray("shopCategoryList");
                int len = jsonArray.length();
                List<CategoryEntity> categoryEntitys = new ArrayList<CategoryEntity>();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonCategory = jsonArray.getJSONObject(i);
                    Gson gson = new Gson();
                    categoryEntitys.add(gson.fromJson(jsonCategory.toString(), CategoryEntity.class));
                }
                jsonResultEntity.setData(categoryEntitys);
                return jsonResultEntity;
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取城市大类列表
     *
     * @param cityId 城市ID
     */
    @Override
    public JsonResultEntity<List<CategoryEntity>> getCategoryListByCity(String cityId) {
        JsonResultEntity<List<CategoryEntity>> jsonResultEntity = new JsonResultEntity<List<CategoryEntity>>();
        try {
            String url = "https://server.example:8083/register/getCategoryListByCity.json";
            JSONObject json = new JSONObject();
            json.put("cityId", cityId);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // Unlike getMerchantCategoryList, a missing or JSON-null "cityCategoryList" is not
                // an error: the method returns the "000000" code with data left null, so callers
                // must test the data for null.
                if (!jsonDatas.isNull("cityCategoryList")) {
                    JSONArray jsonArray = jsonDatas.getJSONArray("cityCategoryList");
                    int len = jsonArray.length();
                    List<CategoryEntity> categoryEntitys = new ArrayList<CategoryEntity>();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonCategory = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        categoryEntitys.add(gson.fromJson(jsonCategory.toString(), CategoryEntity.class));
                    }
                    jsonResultEntity.setData(categoryEntitys);
                    // Returns the filled list; an empty array yields an empty list rather than
                    // null, which the caller can tell apart from the null case above.
                    return jsonResultEntity;
                }
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 退出登录
     */
    @Override
    public JsonResultEntity logout() {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            // Posts with no body and relies on the session the request carries to identify the
            // user being logged out.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost("https://server.example:8083/setting/logout.json", null);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                // The stored session ID is cleared only for the code "000000"; on any other code
                // or on an exception the old session stays stored.
                LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", "");
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newpassword 新密码
     */
    @Override
    public JsonResultEntity updatePwd(String oldPassword, String newpassword) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/setting/updatePwd.json";
            JSONObject json = new JSONObject();
            // The parameter newpassword is sent under the camel-case key "newPassword", while
            // resetPwd sends its new password under "password".
            json.put("oldPassword", oldPassword);
            json.put("newPassword", newpassword);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());

        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }

        return jsonResultEntity;
    }

    /**
     * 设置邮箱
     */
    @Override
    public JsonResultEntity settingEmail(String email) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/setting/settingEmail.json";
            JSONObject json = new JSONObject();
            // Sends a single "email" key and returns only code and message; the local "email"
            // preference is not updated here.
            json.put("email", email);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取消息列表
     */
    @Override
    public JsonResultEntity<List<InformationEntity>> getMessageList(JSONObject json) {
        JsonResultEntity<List<InformationEntity>> jsonResultEntity = new JsonResultEntity<List<InformationEntity>>();
        try {
            String url = "https://server.example:8083/message/getMessageList.json";
            // The caller builds the body, so any paging keys for the message list are set outside
            // this class.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // A missing or JSON-null "messageList" leaves data null with the "000000" code,
                // just as getCategoryListByCity does.
                if (!jsonDatas.isNull("messageList")) {
                    JSONArray jsonMessage = jsonDatas.getJSONArray("messageList");
                    Gson gson = new Gson();
                    // The whole array is mapped in one call; the anonymous TypeToken subclass
                    // keeps the generic List element type, which Gson needs because a plain List
                    // class would lose InformationEntity.
                    List<InformationEntity> informationEntityList = gson.fromJson(jsonMessage.toString(),
                            new TypeToken<List<InformationEntity>>() {
                            }.getType());
                    jsonResultEntity.setData(informationEntityList);
                }
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取订单财务相关信息
     */
    @Override
    public JsonResultEntity<OrderFinanceInfoEntity> getOrderFinanceInfo() {
        JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity = new JsonResultEntity<OrderFinanceInfoEntity>();
        try {
            // Posts with no body and maps the whole "datas" object onto OrderFinanceInfoEntity, so
            // the server's top-level keys must match that bean's fields.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost("https://server.example:8083/finance/getOrderFinanceInfo.json", null);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                Gson gson = new Gson();
                OrderFinanceInfoEntity orderFinanceInfoEntity = gson.fromJson(jsonDatas.toString(), OrderFinanceInfoEntity.class);
                jsonResultEntity.setData(orderFinanceInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取订单财务状况列表
     */
    @Override
    public JsonResultEntity<OrderFinanceInfoEntity> getOrderFinanceList(JSONObject json) {
        JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity = new JsonResultEntity<OrderFinanceInfoEntity>();
        try {
            String url = "https://server.example:8083/finance/getOrderFinanceList.json";
            // Returns the same bean type as getOrderFinanceInfo but with a caller-built body,
            // again mapping the whole "datas" object.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                Gson gson = new Gson();
                OrderFinanceInfoEntity orderFinanceInfoEntity = gson.fromJson(jsonDatas.toString(), OrderFinanceInfoEntity.class);
                jsonResultEntity.setData(orderFinanceInfoEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取员工状况
     */
    @Override
    public JsonResultEntity<StaffConditionEntity> getStaffByAleph() {
        JsonResultEntity<StaffConditionEntity> jsonResultEntity = new JsonResultEntity<StaffConditionEntity>();
        try {
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost("https://server.example:8083/finance/getStaffByAleph.json", null);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // A missing or null "staffList" leaves data null; when it is present it is read as
                // a single object, not an array, and mapped onto StaffConditionEntity.
                if (!jsonDatas.isNull("staffList")) {
                    JSONObject jsonStaff = jsonDatas.getJSONObject("staffList");
                    Gson gson = new Gson();
                    StaffConditionEntity staffConditionEntity = gson.fromJson(jsonStaff.toString(), StaffConditionEntity.class);
                    jsonResultEntity.setData(staffConditionEntity);
                }
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取可提现金额
     */
    @Override
    public JsonResultEntity<OrderFinanceEntity> getWithdrawAmount() {
        JsonResultEntity<OrderFinanceEntity> jsonResultEntity = new JsonResultEntity<OrderFinanceEntity>();
        try {
            // Posts with no body and maps the whole "datas" object onto OrderFinanceEntity.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost("https://server.example:8083/finance/getWithdrawAmount.json", null);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                Gson gson = new Gson();
                OrderFinanceEntity orderFinanceEntity = gson.fromJson(jsonDatas.toString(), OrderFinanceEntity.class);
                jsonResultEntity.setData(orderFinanceEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 提现
     */
    @Override
    public JsonResultEntity doWithdraw(String amount) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/finance/doWithdraw.json";
            JSONObject json = new JSONObject();
            // The amount is sent as a String exactly as given, so any formatting or checking of
            // the number happens before this call.
            json.put("amount", amount);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 打印账单
     */
    @Override
    public JsonResultEntity doPrintReport(JSONObject json) {
        JsonResultEntity jsonResultEntity = new JsonResultEntity();
        try {
            String url = "https://server.example:8083/finance/doPrintReport.json";
            // Posts the caller-built body and returns only code and message; no report content is
            // read from the response.
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取最新一条消息
     */
    @Override
    public JsonResultEntity<String> getNewMessage(String id) {
        JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
        try {
            String url = "https://server.example:8083/message/getNewMessage.json";
            JSONObject json = new JSONObject();
            json.put("id", id);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");
                // The newest message is read as a String and placed in data; when "newMessage" is
                // absent or JSON null, data stays null while the code can still be "000000".
                if (!jsonDatas.isNull("newMessage")) {
                    String newMessage = jsonDatas.getString("newMessage");
                    jsonResultEntity.setData(newMessage);
                }
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 获取超市订单列表
     *
     * @param orderState 订单状态
     * @param id         分页Id
     * @param pageSize   页面大小
     */
    @Override
    public JsonResultEntity<StoreOrderManageEntity> getStoreOrderList(int orderState, long id, int pageSize) {
        JsonResultEntity<StoreOrderManageEntity> jsonResultEntity = new JsonResultEntity<StoreOrderManageEntity>();
        try {
            String url = "https://server.example:8083/storeOrder/getStoreOrderList.json";
            JSONObject json = new JSONObject();
            json.put("orderState", orderState);
            json.put("id", id);
            json.put("pageSize", pageSize);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                JSONObject jsonDatas = new JSONObject(jsonResultStr.getData()).getJSONObject("datas");

                StoreOrderManageEntity storeOrderManageEntity = new StoreOrderManageEntity();
                // The counts come from "compeledOrderCount" and "sendOrderCount" and are stored
                // through setCompleting and setSendOrdering, so this screen can reuse the same
                // fields as getOrderList with different server keys.
                storeOrderManageEntity.setCompleting(jsonDatas.getInt("compeledOrderCount"));
                storeOrderManageEntity.setSendOrdering(jsonDatas.getInt("sendOrderCount"));

                // Each element of "storeOrderList" is mapped onto StoreOrderEntity and appended in
                // array order; an empty array leaves the order list empty.
                JSONArray jsonOrders = jsonDatas.getJSONArray("storeOrderList");
                int len = jsonOrders.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonOrder = jsonOrders.getJSONObject(i);
                    Gson gson = new Gson();
                    storeOrderManageEntity.getOrders().add(gson.fromJson(jsonOrder.toString(), StoreOrderEntity.class));
                }
                jsonResultEntity.setData(storeOrderManageEntity);
                return jsonResultEntity;
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 超市订单详情
     *
     * @param id 订单号
     */
    @Override
    public JsonResultEntity<StoreOrderEntity> getStoreOrderDetail(long id) {
        JsonResultEntity<StoreOrderEntity> jsonResultEntity = new JsonResultEntity<StoreOrderEntity>();
        try {
            String url = "https://server.example:8083/storeOrder/getStoreOrderDetail.json";
            JSONObject json = new JSONObject();
            json.put("id", id);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
            if ("000000".equals(jsonResultStr.getCode())) {
                // The order sits under datas.storeOrder and is mapped onto the same
                // StoreOrderEntity type used for the list items.
                JSONObject storeOrder = new JSONObject(jsonResultStr.getData()).getJSONObject("datas").getJSONObject("storeOrder");
                Gson gson = new Gson();
                StoreOrderEntity storeOrderEntity = gson.fromJson(storeOrder.toString(), StoreOrderEntity.class);
                jsonResultEntity.setData(storeOrderEntity);
            }
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 修改超市订单状态
     *
     * @param id         订单号
     * @param orderState 修改状态参数
     */
    @Override
    public JsonResultEntity<String> updateStoreOrderStatus(long id, int orderState) {
        JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
        try {
            String url = "https://server.example:8083/storeOrder/updateStoreOrderStatus.json";
            JSONObject json = new JSONObject();
            json.put("id", id);
            // The new state is sent as an int next to the order id; only the returned code and
            // message tell the caller whether it was accepted.
            json.put("orderState", orderState);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }

    /**
     * 订单退款
     *
     * @param id 订单号
     */
    @Override
    public JsonResultEntity<String> orderRefund(long id) {
        JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
        try {
            String url = "https://server.example:8083/storeOrder/orderRefund.json";
            JSONObject json = new JSONObject();
            // Sends only the order id; the result carries code and message and its data is never
            // set.
            json.put("id", id);
            JsonResultEntity<String> jsonResultStr = ServerUtils.doPost(url, json);
            jsonResultEntity.setCode(jsonResultStr.getCode());
            jsonResultEntity.setMessage(jsonResultStr.getMessage());
        } catch (Exception e) {
            LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
        }
        return jsonResultEntity;
    }
}
