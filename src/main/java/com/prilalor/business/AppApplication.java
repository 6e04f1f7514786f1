/*
 * Application entry point that keeps a static reference to itself and, on creation, starts a
 * background thread that loads the full address list from AddressDataBaseHelper into the inherited
 * provinceList field.
 */
package com.prilalor.business;

import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.net.AddressDataBaseHelper;

import java.util.HashMap;
import java.util.Map;

public class AppApplication extends BaseApplication {
    public static AppApplication application;


    public static Map<String, Object> objectMap = new HashMap<String, Object>();

    public static BaseApplication getInstance() {
        return getApplicationInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("------------------版本信息：2015-12-28(V1.0.0)版本开发");

        // Set before the thread starts, because InitAddressData passes application to
        // AddressDataBaseHelper.getInstance.
        application = this;
        login = new LoginActivity();

        // 初始化省市区的数据
        InitAddressData initAddressData = new InitAddressData();
        // onCreate returns without waiting, so provinceList is only assigned once run finishes on
        // the background thread.
        initAddressData.start();

    }

    public static AppApplication getApplicationInstance() {
        return application;
    }

    class InitAddressData extends Thread {

        @Override
        public void run() {
            super.run();
            AddressDataBaseHelper addressDataBaseHelper = AddressDataBaseHelper.getInstance(application);
            // 初始化所有省市区
            provinceList = addressDataBaseHelper.getAllAddressLists();
        }

    }
}
