/*
 * Loads the whole province, city and district tree from a raw JSON resource with Gson each time
 * getAllAddressLists is called, and does not cache the result. The singleton keeps the Context
 * passed to its first getInstance call.
 */
package com.prilalor.lib.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilalor.lib.R;
import com.prilalor.lib.bean.ProvinceEntity;
import com.prilalor.lib.utils.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 省市区数据，来自res/raw/address.json
 */
public class AddressDataBaseHelper {
	private static AddressDataBaseHelper instance;
	private Context mContext;

	private AddressDataBaseHelper(Context context) {
		mContext = context;
	}

	public static synchronized AddressDataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AddressDataBaseHelper(context);
		}
		return instance;
	}

	/**
	 * 获取所有省，每个省带它的市，每个市带它的区
	 */
	public List<ProvinceEntity> getAllAddressLists() {
		Reader reader = new InputStreamReader(mContext.getResources().openRawResource(R.raw.address),
				StandardCharsets.UTF_8);
		try {
			// The anonymous TypeToken keeps the generic List<ProvinceEntity> type, which a plain
			// class literal would lose. A parse error is not caught here and reaches the caller.
			return new Gson().fromJson(reader, new TypeToken<List<ProvinceEntity>>() {}.getType());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// A close failure is only logged, and the list already parsed is still returned.
				LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
			}
		}
	}
}
